/*
 * Model with a rowid; BaseDao treats a positive id as a stored row.
 */
package com.jrummyapps.android.db;

public interface Entity {

  public long getId();

  public <T extends Entity> T setId(long id);

}
