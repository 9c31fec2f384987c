/*
 * Owns the helper and registers DAOs by table name; a second DAO with the same name replaces the
 * first.
 */
package com.jrummyapps.android.db;

import java.util.HashMap;
import java.util.Map;

public abstract class DatabaseSpec {

  protected final Map<String, BaseDao> tables = new HashMap<>();
  protected final DatabaseHelper helper;

  /**
   * This runs before subclass field initializers, so createHelper must not read subclass fields.
   */
  protected DatabaseSpec() {
    helper = createHelper();
  }

  protected abstract DatabaseHelper createHelper();

  public abstract String getName();

  public abstract int getVersion();

  public DatabaseHelper getHelper() {
    return helper;
  }

  public void addTable(BaseDao dao) {
    tables.put(dao.getTableName(), dao);
  }

  public <T extends BaseDao> T getTable(String tableName) {
    return (T) tables.get(tableName);
  }

}
