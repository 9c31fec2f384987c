/*
 * Selection text and bound arguments built by BaseDao.buildWhere for queries and updates.
 */
package com.jrummyapps.android.db;

public class WhereClause {
  public String selection;
  public String[] args;
}
