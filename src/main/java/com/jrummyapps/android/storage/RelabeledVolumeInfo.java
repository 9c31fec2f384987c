/*
 * Copies a volume's type and state but stores the given label where the path would be.
 */
package com.jrummyapps.android.storage;

public class RelabeledVolumeInfo extends BasicVolumeInfo {

  private final BasicVolumeInfo base;

  public RelabeledVolumeInfo(BasicVolumeInfo base, String label) {
    super(base.getType(), base.getState(), label);
    this.base = base;
  }

}
