package com.jrummyapps.fontfix.utils;

import com.jrummyapps.fontfix.utils.billing.PurchaseHelper;

/**
 * The purchase state and requests of PurchaseHelper, for the app's screens.
 */
public class FontBaseActivity extends PurchaseHelper {

  /** Whether the font list is the paid one: true once the exclusive fonts are owned. */
  public static boolean getFontListType() {
    return isExclusivePackOwned();
  }
}
