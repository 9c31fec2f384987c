package com.jrummyapps.fontfix.activities.base;

import android.app.Fragment;
import android.os.Bundle;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.jrummyapps.android.theme.activities.BaseActivity;
import com.jrummyapps.fontfix.fontlist.FontListFragment2;
import com.jrummyapps.fontfix.utils.BillingClientProvider;

/**
 * Hosts the font list, lets it take back presses first, and holds the billing client that the
 * list and its dialogs buy through.
 */
public class BaseFontListActivity extends BaseActivity
    implements BillingClientProvider, BillingProcessor.IBillingHandler {

  private BillingProcessor billingProcessor;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    billingProcessor = new BillingProcessor(this, this);
    if (savedInstanceState == null) {
      getFragmentManager()
          .beginTransaction()
          .add(android.R.id.content, new FontListFragment2())
          .commit();
    }
    billingProcessor.initialize();
  }

  @Override
  public void onBackPressed() {
    Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
    if (fragment instanceof FontListFragment2 && ((FontListFragment2) fragment).onBackPressed()) {
      return;
    }
    super.onBackPressed();
  }

  @Override
  public BillingProcessor getBillingClient() {
    return billingProcessor;
  }

  @Override
  public void onProductPurchased(String productId, TransactionDetails details) {
  }

  @Override
  public void onBillingInitialized() {
  }
}
