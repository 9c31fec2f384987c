package com.jrummyapps.fontfix.activities.base;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.files.LocalFileIntents;
import com.jrummyapps.android.files.picker.FilePickerDialog;
import com.jrummyapps.android.permissions.PermissionManager;
import com.jrummyapps.android.prefs.PrefsManager;
import com.jrummyapps.android.theme.activities.BaseActivity;
import com.jrummyapps.fontfix.activities.FontInstallActivity;
import com.jrummyapps.fontfix.dialogs.CustomizableUpgradeDialog;
import com.jrummyapps.fontfix.dialogs.ExclusiveFontsDialog;
import com.jrummyapps.fontfix.dialogs.ExclusiveFontsSaleDialog;
import com.jrummyapps.fontfix.dialogs.PromoGameDialog;
import com.jrummyapps.fontfix.events.FontFileEvent;
import com.jrummyapps.fontfix.events.FontItemBuilder;
import com.jrummyapps.fontfix.events.RewardedVideoShownEvent;
import com.jrummyapps.fontfix.fontlist.MainFontListFragment;
import com.jrummyapps.fontfix.utils.BillingClientProvider;
import com.jrummyapps.fontfix.utils.FontInstallTask;
import com.jrummyapps.fontfix.utils.PromoHelper;
import com.jrummyapps.fontfix.utils.billing.PurchaseHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts the font list, lets it take back presses first, and holds the billing client that the
 * list and its dialogs buy through.
 */
public class BaseFontListActivity extends BaseActivity
    implements BillingClientProvider, BillingProcessor.IBillingHandler,
    FilePickerDialog.FileSelectionListener {

  private static final int REQUEST_INSTALL_FONT = 1;

  private BillingProcessor billingProcessor;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
    billingProcessor = new BillingProcessor(this, this);
    if (savedInstanceState == null) {
      getFragmentManager()
          .beginTransaction()
          .add(android.R.id.content, new MainFontListFragment())
          .commit();
      PromoHelper.incrementLaunchCount(this);
      // The promotions of this launch are offered once the list is in front.
      getWindow().getDecorView().post(new Runnable() {
        @Override
        public void run() {
          showPromotion();
        }
      });
    }
    billingProcessor.initialize();
  }

  @Override
  protected void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  private void showPromotion() {
    if (PromoHelper.isUpdateSaleActive(this)) {
      CustomizableUpgradeDialog.showDialog(this);
    } else if (PromoHelper.shouldShowAspenPromo(this)) {
      PromoGameDialog.showPromoDialog(this);
    } else if (PromoHelper.shouldShowExclusiveFontsSalePromo(this)) {
      ExclusiveFontsSaleDialog.showDialog(this);
    } else if (PromoHelper.shouldShowExclusiveFontsPromo(this)) {
      ExclusiveFontsDialog.showDialog(this);
    }
  }

  /** A pack's Download unlocks it after its rewarded video; there are no video ads here. */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(FontFileEvent event) {
    EventBus.getDefault().post(new RewardedVideoShownEvent(event.file));
  }

  @Override
  public void onBackPressed() {
    Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
    if (fragment instanceof MainFontListFragment && ((MainFontListFragment) fragment).onBackPressed()) {
      return;
    }
    super.onBackPressed();
  }

  /** A font file picked from storage (the list's FAB) is previewed by FontInstallActivity. */
  @Override
  public void onFileSelected(LocalFile file) {
    PrefsManager.getInstance().putString("font_picker_last_directory", file.getParent());
    Intent intent = new Intent(this, FontInstallActivity.class);
    intent.putExtra("com.jrummyapps.FILE", (Parcelable) file);
    startActivityForResult(intent, REQUEST_INSTALL_FONT);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
      return;
    }
    if (requestCode == REQUEST_INSTALL_FONT && resultCode == RESULT_OK) {
      new FontInstallTask(new FontItemBuilder()
          .setLocalFile(LocalFileIntents.getFileFromIntent(data))
          .setName(data.getStringExtra("font_name"))).execute();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (!PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults)) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  public BillingProcessor getBillingClient() {
    return billingProcessor;
  }

  @Override
  public void onProductPurchased(String productId, TransactionDetails details) {
    PurchaseHelper.onProductPurchased(this, productId, details);
  }

  @Override
  public void onBillingInitialized() {
    PurchaseHelper.restorePurchases(billingProcessor);
    PurchaseHelper.postBillingReadyEvent();
  }
}
