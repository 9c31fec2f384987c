/*
 * Exposes a BillingProcessor through one getter to code that holds only this interface.
 */
package com.jrummyapps.fontfix.utils;

public interface BillingClientProvider {

    com.anjlab.android.iab.v3.BillingProcessor getBillingClient();
}
