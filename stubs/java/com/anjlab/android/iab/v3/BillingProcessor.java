package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the anjlab in-app billing library's BillingProcessor. There is no store here:
 * nothing is owned, no price is listed, and a purchase request fails. Only a test's own call to
 * completePurchase may make a purchase.
 */
public class BillingProcessor {

  public interface IBillingHandler {
    void onProductPurchased(String productId, TransactionDetails details);

    void onBillingInitialized();
  }

  private final IBillingHandler handler;
  private final Set<String> owned = new HashSet<>();

  public BillingProcessor(Context context, IBillingHandler handler) {
    this.handler = handler;
  }

  /** Tells the handler that billing is ready (the owner calls it once the processor is held). */
  public void initialize() {
    handler.onBillingInitialized();
  }

  public boolean isPurchased(String productId) {
    return owned.contains(productId);
  }

  public boolean purchase(Activity activity, String productId) {
    // Always false and no purchase screen opens, unlike the library, which opens Google Play's.
    return false;
  }

  public SkuDetails getPurchaseListingDetails(String productId) {
    return null;
  }

  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    return false;
  }

  /** For tests only: completes a purchase of the product as the store would. */
  public void completePurchase(String productId) {
    owned.add(productId);
    handler.onProductPurchased(productId, new TransactionDetails(productId));
  }
}
