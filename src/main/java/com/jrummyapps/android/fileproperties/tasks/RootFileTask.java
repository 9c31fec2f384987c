/*
 * Runs one named FileCommands command on a single file in the background and posts whether it
 * succeeded as a RootCommandResult on the default EventBus.
 */
package com.jrummyapps.android.fileproperties.tasks;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.roottools.commands.FileCommands;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class RootFileTask extends RootCommandTask {

  private final LocalFile file;
  private final String command;
  private final boolean recursive;

  public RootFileTask(LocalFile file, String command, boolean recursive) {
    this.file = file;
    this.command = command;
    this.recursive = recursive;
  }

  @Override
  protected RootCommandResult doInBackground(Void... params) {
    // The boolean from execute is reported as it is, with no retry or check added by this task.
    boolean result = FileCommands.execute(command, recursive, new File[]{file});
    return new RootCommandResult(file, result);
  }

  @Override
  protected void onPostExecute(RootCommandResult result) {
    EventBus.getDefault().post(result);
  }
}
