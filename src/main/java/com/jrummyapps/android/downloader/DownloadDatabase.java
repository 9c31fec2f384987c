/*
 * Singleton spec for the downloads.db SQLite database at schema version 1; createHelper registers
 * the download table before it builds a helper with the application context.
 */
package com.jrummyapps.android.downloader;

import com.jrummyapps.android.app.AppContextHolder;
import com.jrummyapps.android.db.DatabaseHelper;
import com.jrummyapps.android.db.DatabaseSpec;

public class DownloadDatabase extends DatabaseSpec {

  public static final DownloadDatabase INSTANCE = new DownloadDatabase();

  private DownloadDatabase() {
  }

  @Override
  public String getName() {
    return "downloads.db";
  }

  @Override
  public int getVersion() {
    return 1;
  }

  @Override
  protected DatabaseHelper createHelper() {
    addTable(new DownloadTable());
    return new DatabaseHelper(AppContextHolder.getContext(), this);
  }
}
