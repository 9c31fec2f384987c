/*
 * Keeps in-app purchase state as boolean preference flags and passes billing outcomes to the
 * default EventBus. A purchase request sets a ready-to-buy flag and then starts the
 * BillingProcessor purchase flow. onProductPurchased takes the id and transaction of a finished
 * purchase, stores the flag for a known id, clears ready-to-buy and posts events. restorePurchases
 * rebuilds the flags from what the processor reports as owned, and the getters read them back.
 */
package com.jrummyapps.fontfix.utils.billing;

import android.app.Activity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.jrummyapps.android.logging.EventLogger;
import com.jrummyapps.android.prefs.PrefsManager;
import com.jrummyapps.fontfix.events.PlaceholderResult;
import com.jrummyapps.fontfix.utils.FontPack;

import org.greenrobot.eventbus.EventBus;

public abstract class PurchaseHelper {

  // Stores every owned product from the billing processor in the preferences
  public static void restorePurchases(BillingProcessor bp) {
    // Flags are only set to true here, so a product the processor no longer reports as owned keeps
    // whatever flag was stored before.
    if (bp.isPurchased("fontfix_ad_free_version")) {
      PrefsManager.getInstance().edit().putBoolean("fontfix_ad_free_version", true).apply();
    }
    if (bp.isPurchased("fontfix_premium_version")) {
      PrefsManager.getInstance().edit().putBoolean("fontfix_premium_version", true).apply();
    }
    if (bp.isPurchased("creativefabrica")) {
      PrefsManager.getInstance().edit().putBoolean("creativefabrica", true).apply();
      // The exclusive pack product also unlocks FontPack.EXCLUSIVE_PACK under that pack's own
      // purchase key, so both flags are written.
      PrefsManager.getInstance().edit().putBoolean(FontPack.EXCLUSIVE_PACK.getPurchaseKey(), true).apply();
    }
    // Posted whether or not anything was owned, so listeners can refresh after every restore.
    EventBus.getDefault().post(new PlaceholderResult());
  }

  public static boolean isAdFree() {
    // Either the ad-free or the premium product removes ads.
    return PrefsManager.getInstance().getBoolean("fontfix_ad_free_version", false)
        || PrefsManager.getInstance().getBoolean("fontfix_premium_version", false);
  }

  public static boolean isExclusivePackOwned() {
    return PrefsManager.getInstance().getBoolean("creativefabrica", false);
  }

  public static boolean isReadyToBuy() {
    return PrefsManager.getInstance().getBoolean("ready_to_buy", false);
  }

  public static void setReadyToBuy(boolean readyToBuy) {
    PrefsManager.getInstance().setBoolean("ready_to_buy", readyToBuy);
  }

  /**
   * Only the three known ids set a flag and clear ready-to-buy. An unknown id still logs and posts
   * both events and leaves ready-to-buy as it was.
   */
  public static void onProductPurchased(Activity activity, String productId, TransactionDetails details) {
    boolean success = false;
    EventLogger.newEvent("Purchased Product").put("product_id", productId).send();
    if (productId.equals("fontfix_ad_free_version")) {
      PrefsManager.getInstance().edit().putBoolean("fontfix_ad_free_version", true).apply();
      success = true;
    } else if (productId.equals("fontfix_premium_version")) {
      PrefsManager.getInstance().edit().putBoolean("fontfix_premium_version", true).apply();
      success = true;
    } else if (productId.equals("creativefabrica")) {
      PrefsManager.getInstance().edit().putBoolean("creativefabrica", true).apply();
      PrefsManager.getInstance().edit().putBoolean(FontPack.EXCLUSIVE_PACK.getPurchaseKey(), true).apply();
      success = true;
    }
    if (success) {
      setReadyToBuy(false);
    }
    EventBus.getDefault().post(new PlaceholderResult());
    EventBus.getDefault().post(new PurchaseEvent(productId, details));
  }

  public static void requestRemoveAds(Activity activity, BillingProcessor billingProcessor) {
    // Set before the billing flow starts, so the flag marks a purchase in progress until a
    // successful onProductPurchased clears it.
    setReadyToBuy(true);
    // The boolean tells whether the purchase flow was launched, not whether the product was
    // bought; the outcome comes later through onProductPurchased.
    boolean success = billingProcessor.purchase(activity, "fontfix_ad_free_version");
    EventLogger.newEvent("Request Remove Ads").put("result", success).send();
  }

  public static void requestExclusivePackPurchase(Activity activity, BillingProcessor billingProcessor) {
    setReadyToBuy(true);
    boolean success = billingProcessor.purchase(activity, "creativefabrica");
    EventLogger.newEvent("Request Remove Ads").put("result", success).send();
  }

  public static String getPriceOrDefault(BillingProcessor billingProcessor, String productId, String defaultPrice) {
    SkuDetails skuDetails = billingProcessor.getPurchaseListingDetails(productId);
    // Null listing details for the id fall back to the caller's defaultPrice; otherwise the
    // store's price text is returned.
    if (skuDetails != null) {
      return skuDetails.priceText;
    } else {
      return defaultPrice;
    }
  }

  public static void postBillingReadyEvent() {
    EventBus.getDefault().post(new BillingReadyEvent());
  }

  /**
   * Carries the purchased id and its transaction to subscribers, and is posted for every id, known
   * or not.
   */
  public static class PurchaseEvent {
    public final String productId;
    public final TransactionDetails details;

    public PurchaseEvent(String productId, TransactionDetails details) {
      this.productId = productId;
      this.details = details;
    }
  }

  public static class BillingReadyEvent {

  }
}
