package com.jrummyapps.fontfix.models;

import com.valdaza.font.installer.R;

/**
 * The font list's filters, in the order of the list's filter modes (0 all, 1 downloaded,
 * 2 favorites).
 */
public enum FilterMode {
  /**
   * Keep this order: ordinals 0, 1 and 2 are the list's filter modes.
   */
  ALL(R.string.all_fonts),
  DOWNLOADED(R.string.downloaded),
  FAVORITES(R.string.favorites);

  private final int titleRes;

  FilterMode(int titleRes) {
    this.titleRes = titleRes;
  }

  public int getTitleRes() {
    return titleRes;
  }
}
