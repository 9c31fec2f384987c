/*
 * Adds ads and billing on top of the browser. onCreate reads a stored boolean to decide whether
 * ads are shown, starts a billing service with a registered observer, and loads a banner by one of
 * three routes. When ads are on, the options menu gains item 153, which opens a dialog of two
 * purchasable items whose clicks go to RemoveAdsClickListener with the matching entries of the
 * packages array. onStart registers the observer again, and onDestroy unregisters it, unbinds
 * billing and destroys the ad view.
 */
package com.valdaza.file.manager.lite;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valdaza.ads.AdController;
import com.valdaza.ads.AdSupport;
import com.valdaza.apps.Drawables;
import com.valdaza.apps.Ids;
import com.valdaza.apps.Strings;
import com.valdaza.apps.dialog.DialogBuilder;
import com.valdaza.apps.dialog.DialogItem;
import com.valdaza.billing.BillingService;
import com.valdaza.billing.ObserverRegistry;
import com.valdaza.file.manager.RootBrowser;

import java.util.ArrayList;
import java.util.List;

public class RootBrowserLite extends RootBrowser {

	protected SharedPreferences sharedPreferences;
	BillingService billingService;
	BillingObserver billingListener;

	boolean purchased;

	/**
	 * One Handler shared by all instances and given to the billing observer.
	 */
	private static final Handler handler = new Handler();

	com.valdaza.ads.AdController adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(RootBrowserLite.this);
		// The stored key is inverted: true there turns ads off. The field is static, so the value
		// written by the latest onCreate is also what onCreateOptionsMenu reads.
		adsEnabled = !sharedPreferences.getBoolean(
				"ic_remove_ads_in_root_browser", false);

		billingListener = new BillingObserver(this, handler);
		billingService = new BillingService();
		billingService.setContext(this);
		ObserverRegistry.register(billingListener);
		purchased = billingService.checkBillingSupported();

		/**
		 * Load the ads
		 */
		if (adsEnabled) {
			adView = new AdController(RootBrowserLite.this, Ids.ad_layout,
					Drawables.ad_banner);

			// Two package names get the default ad; otherwise a network ad is used when AdSupport
			// reports it is available, and a local image when it is not.
			if (getPackageName().equals("com.sampledev.liberty.toolbox")
					|| getPackageName().equals("com.sampledev.root.browserfree"))
				adView.loadDefault();
			else if (AdSupport.isAvailable(RootBrowserLite.this))
				adView.loadAd("YOUR_AD_UNIT_ID");
			else
				adView.loadImage(Drawables.ad_banner);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (adsEnabled) {
			// Id 153 must match the case in onOptionsItemSelected.
			MenuItem remove_ads = menu.add(0, 153, 0,
					getString(Strings.remove_ads));
			remove_ads.setShowAsAction(8);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case 153:
			// packages, names, descriptions and drawables are parallel arrays: dialog row i uses
			// entry i of each, and the loop runs to names.length, so every array needs at least
			// that many entries.
			String[] packages = { "com.sampledev.liberty.toolboxpro", "remove_ads_in_root_browser" };
			String[] names = { getString(Strings.liberty_toolbox_donate), getString(Strings.remove_ads_in_root_browser_name) };
			String[] descriptions = { getString(Strings.remove_ads_toolbox_desc),
					getString(Strings.remove_ads_browser_desc) };

			Bitmap icon = Bitmap.createScaledBitmap(((BitmapDrawable) getResources()
					.getDrawable(com.valdaza.apps.Drawables.ic_remove_ads)).getBitmap(), 40, 40, true);

			Drawable drawables[] = {
				getResources().getDrawable(com.valdaza.apps.Drawables.ic_toolbox_pro),
				getResources().getDrawable(com.valdaza.apps.Drawables.ic_root_browser) };
			List<DialogItem> appList = new ArrayList<DialogItem>();

			for (int i = 0; i < names.length; i++) {
				appList.add(new DialogItem(
						drawables[i], names[i], descriptions[i]));
			}

			// Back presses and outside touches cannot dismiss the dialog, so it closes only
			// through the Close button or an item's listener.
			new DialogBuilder(this)
					.setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.setIcon(Drawables.ic_remove_ads)
					.setTitle(Strings.remove_ads)
					.setItems(appList, new RemoveAdsClickListener(this, packages))
					.setNegativeButton(Strings.close, new CloseClickListener(this))
					.show();

			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		BillingObserver observer = billingListener;
		// Runs after super.onDestroy, so the browser's cleanup happens before billing shuts down.
		ObserverRegistry.unregister();
		billingService.unbind();

		if (adView != null)
			adView.destroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registers again on every start, so a return from the background brings the observer back
		// after any unregistration.
		ObserverRegistry.register(billingListener);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public static boolean adsEnabled = true;
}
