package com.jrummyapps.fontfix.utils;

import android.app.Activity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.jrummyapps.fontfix.utils.billing.PurchaseHelper;

/**
 * The purchase state and requests of PurchaseHelper, for the app's screens.
 */
public class FontBaseActivity extends PurchaseHelper {

  /** Whether the font list is the paid one: true once the exclusive fonts are owned. */
  public static boolean getFontListType() {
    return isExclusivePackOwned();
  }

  /** Whether the ads are removed (the ad-free or the premium version is owned). */
  public static boolean isPremium() {
    return isAdFree();
  }

  /** The ad-free card's purchase: removes the ads. */
  public static void purchasePremium(Activity activity, BillingProcessor billingProcessor) {
    requestRemoveAds(activity, billingProcessor);
  }
}
