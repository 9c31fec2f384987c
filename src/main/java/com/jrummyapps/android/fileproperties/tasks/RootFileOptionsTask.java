/*
 * Runs a FileCommands command built from a primary and a secondary argument on one file,
 * optionally recursive, in the background. onPostExecute then posts the RootCommandResult on the
 * default EventBus from the main thread.
 */
package com.jrummyapps.android.fileproperties.tasks;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.roottools.commands.FileCommands;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class RootFileOptionsTask extends RootCommandTask {

  private final LocalFile file;
  private final boolean recursive;
  private final String primaryArg;
  private final String secondaryArg;

  public RootFileOptionsTask(LocalFile file, boolean recursive, String primaryArg, String secondaryArg) {
    this.file = file;
    this.recursive = recursive;
    this.primaryArg = primaryArg;
    this.secondaryArg = secondaryArg;
  }

  @Override
  protected RootCommandResult doInBackground(Void... params) {
    // The file is wrapped in a one-element array because executeWithArgs takes an array of files;
    // its boolean becomes succeeded.
    boolean result = FileCommands.executeWithArgs(primaryArg, secondaryArg, recursive, new File[]{file});
    return new RootCommandResult(file, result);
  }

  @Override
  protected void onPostExecute(RootCommandResult result) {
    EventBus.getDefault().post(result);
  }
}
