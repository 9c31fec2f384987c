/*
 * Posted by BaseDao.postChange; value holds the changed table's name.
 */
package com.jrummyapps.android.db;

public final class TableChangedEvent {

  public final String value;

  public TableChangedEvent(String value) {
    this.value = value;
  }

}
