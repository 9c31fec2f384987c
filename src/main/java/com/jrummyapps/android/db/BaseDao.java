/*
 * Generic SQLite data access: subclasses map a model to and from rows and supply the databases,
 * while this code builds WHERE clauses from a model and runs queries, inserts and updates. A model
 * matches by rowid when its id is positive, otherwise by all its non-empty column values. A
 * successful insert or update can post a TableChangedEvent for the table. Errors are caught and
 * returned as empty lists, non-positive ids or false.
 */
package com.jrummyapps.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDao<T extends Entity> {

  public abstract String getTableName();

  public abstract T fromCursor(Cursor cursor);

  public abstract ContentValues toContentValues(T model);

  protected abstract void onCreateTable(SQLiteDatabase db);

  protected abstract void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion);

  public abstract SQLiteDatabase getReadableDatabase();

  public abstract SQLiteDatabase getWritableDatabase();

  /**
   * Subscribers on the default EventBus receive the table name as TableChangedEvent.value.
   */
  public static void postChange(String tableName) {
    EventBus.getDefault().post(new TableChangedEvent(tableName));
  }

  public String getSelectQuery() {
    return "SELECT * FROM " + getTableName();
  }

  /**
   * A positive id selects by rowid alone. Otherwise every non-empty column must match; a model
   * with only empty values selects no row.
   */
  protected WhereClause buildWhere(T model) {
    WhereClause whereClause = new WhereClause();
    if (model.getId() > 0) {
      whereClause.selection = "rowid=" + model.getId();
      whereClause.args = null;
    } else {
      ContentValues values = toContentValues(model);
      removeEmptyValues(values);

      StringBuilder selection = new StringBuilder();
      List<String> argsList = new ArrayList<>();

      int valuesCount = values.size();
      int currentIndex = 1;

      // Numbers are inlined and other values are bound as ?, in key-set order. For example,
      // {name="a", size=5} gives "name=? AND size=5" with args ["a"].
      for (String key : values.keySet()) {
        Object v = values.get(key);

        selection.append(key).append('=');
        if (v instanceof Number) {
          selection.append(v.toString());
        } else {
          selection.append('?');
          argsList.add(v.toString());
        }

        // currentIndex starts at 1, so " AND " follows every term except the last.
        if (currentIndex++ < valuesCount) {
          selection.append(" AND ");
        }
      }

      whereClause.selection = selection.length() > 0 ? selection.toString() : "0";
      whereClause.args = argsList.toArray(new String[argsList.size()]);
    }
    return whereClause;
  }

  public long insert(T model, boolean shouldPostChange) {
    long newId = 0;
    try {
      // A matching row blocks the insert and 0 is returned. A failed query returns an empty list,
      // so it does not block the insert.
      List<T> existingModels = query(model);
      if (existingModels.size() > 0) {
        return newId;
      }

      ContentValues values = toContentValues(model);
      newId = getWritableDatabase().insertWithOnConflict(getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);

      // insertWithOnConflict reports failure as -1, which is returned without setting the id or
      // posting a change.
      if (newId <= 0) {
        return newId;
      }
    } catch (Exception e) {
      return newId;
    }
    // Writing the id back makes later queries and updates on this model select its row by rowid.
    model.setId(newId);
    if (shouldPostChange) {
      postChange(getTableName());
    }
    return newId;
  }

  public long insert(T model) {
    return insert(model, true);
  }

  public List<T> query(T model) {
    List<T> models = new ArrayList<>();
    Cursor cursor = null;

    try {
      SQLiteDatabase db = getReadableDatabase();
      if (model == null) {
        cursor = db.rawQuery(getSelectQuery(), null);
      } else {
        WhereClause whereClause = buildWhere(model);
        // The clause is appended to getSelectQuery, so an override of that method must end where
        // WHERE can follow.
        cursor = db.rawQuery(getSelectQuery() + " WHERE " + whereClause.selection, whereClause.args);
      }

      while (cursor.moveToNext()) {
        models.add(fromCursor(cursor));
      }
    } catch (Throwable e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        try {
          cursor.close();
        } catch (Exception ignored) {
        }
      }
    }

    return models;
  }

  public List<T> findAll() {
    return query(null);
  }

  /**
   * All updates run in one transaction. The result reflects only the last model, so an empty list
   * gives false. An exception returns false, and because setTransactionSuccessful was not reached,
   * endTransaction rolls everything back. Events are posted per updated model, before the commit.
   */
  public boolean updateAll(List<T> models, boolean shouldPostChange) {
    boolean success = false;
    SQLiteDatabase database = null;

    try {
      database = getWritableDatabase();
      database.beginTransaction();
      for (T model : models) {
        ContentValues values = toContentValues(model);
        WhereClause whereClause = buildWhere(model);
        // The values come from the whole model, but the where clause uses the rowid or only the
        // non-empty values.
        success = database.updateWithOnConflict(getTableName(), values, whereClause.selection, whereClause.args, SQLiteDatabase.CONFLICT_REPLACE) > 0;
        if (success && shouldPostChange) {
          postChange(getTableName());
        }
      }
      database.setTransactionSuccessful();
    } catch (Exception e) {
      return false;
    } finally {
      if (database != null && database.inTransaction()) {
        database.endTransaction();
      }
    }

    return success;
  }

  public boolean update(T model) {
    return update(model, true);
  }

  public boolean update(T model, boolean shouldPostChange) {
    List<T> models = new ArrayList<>();
    models.add(model);
    return updateAll(models, shouldPostChange);
  }

  /**
   * Removes nulls, empty strings, and Integer or Long zeros so they don't constrain buildWhere.
   * Keys are copied first so the map isn't changed while its key set is iterated.
   */
  private void removeEmptyValues(ContentValues values) {
    ArrayList<String> safeSet = new ArrayList<>();
    safeSet.addAll(values.keySet());
    for (String key : safeSet) {
      Object value = values.get(key);
      if (value == null) {
        values.remove(key);
      } else if (value instanceof String && TextUtils.isEmpty((String) value)) {
        values.remove(key);
      } else if (value instanceof Integer && (Integer) value == 0) {
        values.remove(key);
      } else if (value instanceof Long && (Long) value == 0 ) {
        values.remove(key);
      }
    }
  }

}
