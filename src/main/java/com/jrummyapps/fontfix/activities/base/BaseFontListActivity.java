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
import com.jrummyapps.fontfix.events.FontItemBuilder;
import com.jrummyapps.fontfix.fontlist.FontListFragment2;
import com.jrummyapps.fontfix.utils.BillingClientProvider;
import com.jrummyapps.fontfix.utils.FontInstallTask;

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
  }

  @Override
  public void onBillingInitialized() {
  }
}
