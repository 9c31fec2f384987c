/*
 * Base for background tasks that run a file command and finish with a RootCommandResult;
 * subclasses supply doInBackground.
 */
package com.jrummyapps.android.fileproperties.tasks;

import android.os.AsyncTask;

import com.jrummyapps.android.files.LocalFile;

public abstract class RootCommandTask extends AsyncTask<Void, Void, RootCommandTask.RootCommandResult> {

  /**
   * Pairs the target file with whether its command reported success.
   */
  public static class RootCommandResult {

    public final LocalFile file;
    public final boolean succeeded;

    public RootCommandResult(LocalFile file, boolean succeeded) {
      this.file = file;
      this.succeeded = succeeded;
    }
  }
}
