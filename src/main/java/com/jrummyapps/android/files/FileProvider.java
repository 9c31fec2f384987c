/*
 * Copies the rows from the support library provider's query into a MatrixCursor whose column list
 * gains the MediaStore data column when it is missing. A null result from the parent query is
 * logged and returned as null.
 */
package com.jrummyapps.android.files;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.MediaColumns;

import com.jrummyapps.android.app.AppContextHolder;
import com.jrummyapps.android.util.Logger;

import java.util.Arrays;

/**
 * Lets {@link Cursor}s returned by this provider always have a "_data" column.
 */
public class FileProvider extends androidx.core.content.FileProvider {

  /**
   * Computed once when the class is initialized, from the app's package name, so the context
   * holder must already have a context at that point.
   */
  public static final String authority = AppContextHolder.getContext().getPackageName() + ".fileprovider";

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

    Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);

    if (cursor == null) {
      Logger.log("Not able to apply workaround, super.query(...) returned null");
      return null;
    }

    String[] columNames = cursor.getColumnNames();

    String[] newColumnNames = ensureDataColumn(columNames);

    MatrixCursor result = new MatrixCursor(newColumnNames, cursor.getCount());

    // Read from old cursor and write it to the new one
    if (cursor.moveToFirst()) {
      do {
        MatrixCursor.RowBuilder row = result.newRow();

        // Only the original columns are copied, so an appended data column gets no value in any
        // row. Every value is read with getString and stored as text.
        for (int i = 0; i < columNames.length; i++) {
          row.add(cursor.getString(i));
        }
      } while (cursor.moveToNext());
    }

    // The source cursor is no longer needed because its rows now live in the MatrixCursor.
    cursor.close();

    return result;
  }

  private String[] ensureDataColumn(String[] columNames) {
    for (String columName : columNames) {
      if (MediaColumns.DATA.equals(columName)) {
        return columNames;
      }
    }

    // Append the data column at the end
    String[] result = Arrays.copyOf(columNames, columNames.length + 1);

    result[result.length - 1] = MediaColumns.DATA;

    return result;
  }
}
