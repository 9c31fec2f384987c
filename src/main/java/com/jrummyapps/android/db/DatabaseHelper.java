/*
 * Opens the database that a DatabaseSpec names and versions, and hands table creation and upgrades
 * to each DAO registered in that spec.
 */
package com.jrummyapps.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

  private final DatabaseSpec spec;

  public DatabaseHelper(Context context, DatabaseSpec spec) {
    super(context, spec.getName(), null, spec.getVersion());
    this.spec = spec;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // Visits the DAOs registered when creation runs, in map order rather than registration order.
    for (BaseDao table : spec.tables.values()) {
      table.onCreateTable(db);
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    for (BaseDao table : spec.tables.values()) {
      table.onUpgradeTable(db, oldVersion, newVersion);
    }
  }

}
