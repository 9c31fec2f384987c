/*
 * Maps Download objects to rows of an SQLite table named "downloads" and back, on top of BaseDao.
 * onCreateTable declares the columns, toContentValues flattens a Download into them, buildWhere
 * picks rows by URL, and fromCursor turns a row back into a Download.
 */
package com.jrummyapps.android.downloader;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jrummyapps.android.db.BaseDao;
import com.jrummyapps.android.db.WhereClause;

public class DownloadTable extends BaseDao<Download> {

  @Override
  protected void onCreateTable(SQLiteDatabase db) {
    // Columns are named without types, so SQLite keeps each value in whatever type it was put
    // with. The twenty names here must match the keys written in toContentValues.
    String query = String.format(
        "CREATE TABLE %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s)",
        getTableName(),
        "ID",
        "URL",
        "FILENAME",
        "NAME",
        "DESTINATION_TEMP",
        "DESTINATION_FILE",
        "MD5SUM",
        "REDOWNLOAD",
        "RESUME_ON_BOOT",
        "CONNECTION_TIMEOUT",
        "READ_TIMEOUT",
        "MAX_RETRIES",
        "BUFFER_SIZE",
        "CONTENT_LENGTH",
        "START_TIME",
        "END_TIME",
        "CANCELLED",
        "ERROR_CODE",
        "STATUS",
        "NOTIFICATION_VISIBILITY"
    );
    db.execSQL(query);
  }

  @Override
  protected void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

  }

  /**
   * Returns a WhereClause containing the query and args to search by Download URL.
   *
   * @param download The Download to query for.
   * @return The WhereClause to search by Download URL.
   */
  @Override
  protected WhereClause buildWhere(Download download) {
    // The URL is the lookup key, so two Downloads with the same URL match the same rows.
    WhereClause where = new WhereClause();
    where.selection = "URL=?";
    where.args = new String[]{download.url.toString()};
    return where;
  }

  @Override
  public ContentValues toContentValues(Download download) {
    ContentValues values = new ContentValues();
    values.put("ID", download.id);
    values.put("NAME", download.name);
    values.put("URL", download.url.toString());
    values.put("FILENAME", download.fileName);
    values.put("NAME", download.name);
    // getAbsolutePath is called on both files, so tempFile and destinationFile must be set first;
    // a null one throws NullPointerException.
    values.put("DESTINATION_TEMP", download.tempFile.getAbsolutePath());
    values.put("DESTINATION_FILE", download.destinationFile.getAbsolutePath());
    values.put("MD5SUM", download.md5Sum);
    // Booleans are stored as 1 or 0, here and for CANCELLED and RESUME_ON_BOOT.
    values.put("REDOWNLOAD", download.redownload ? 1 : 0);
    values.put("CONNECTION_TIMEOUT", download.connectionTimeout);
    values.put("READ_TIMEOUT", download.readTimeout);
    values.put("MAX_RETRIES", download.maxRetries);
    values.put("BUFFER_SIZE", download.bufferSize);
    // The column is named CONTENT_LENGTH but holds totalBytes, which DownloadThread sets to -1
    // when the server gives no usable Content-Length.
    values.put("CONTENT_LENGTH", download.totalBytes);
    values.put("START_TIME", download.startTime);
    values.put("END_TIME", download.endTime);
    values.put("CANCELLED", download.cancelled ? 1 : 0);
    values.put("RESUME_ON_BOOT", download.resumeOnBoot ? 1 : 0);
    values.put("ERROR_CODE", download.errorCode);
    values.put("STATUS", download.status);
    values.put("NOTIFICATION_VISIBILITY", download.notificationVisibility);
    return values;
  }

  @Override
  public Download fromCursor(Cursor cursor) {
    // Reading the columns back is left to the Download constructor that takes a Cursor.
    return new Download(cursor);
  }

  @Override
  public String getTableName() {
    return "downloads";
  }

  @Override
  public SQLiteDatabase getReadableDatabase() {
    // Both accessors go through the helper of DownloadDatabase, so this table lives in the same
    // database as the other tables it holds.
    return DownloadDatabase.INSTANCE.getHelper().getReadableDatabase();
  }

  @Override
  public SQLiteDatabase getWritableDatabase() {
    return DownloadDatabase.INSTANCE.getHelper().getWritableDatabase();
  }
}
