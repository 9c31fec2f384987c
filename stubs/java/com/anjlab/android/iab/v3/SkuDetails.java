package com.anjlab.android.iab.v3;

/**
 * Stand-in for the anjlab billing library's product listing (the billing stand-in lists none).
 */
public class SkuDetails {

  public String priceText;
}
