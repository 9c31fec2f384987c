/*
 * Drives the font list screen under Robolectric through its pack cards and checks where each tap
 * leads: a dialog listing a locked pack's fonts, a download that writes font files and switches
 * the list's filter to downloaded fonts, or a purchase that leaves the pack locked. Each test gets
 * a freshly started FontListScreen from start(). The helpers look views up in its activity, click
 * and then call TestApp.idle(), and find dialogs by fragment tag. A pack counts as owned through a
 * PrefsManager boolean set before the tap, or through completePurchase on the activity's billing
 * client. Two tests change process-wide settings: the font base URL and the remote.config.file
 * system property, and only the property is cleared again.
 */
package com.jrummyapps.fontfix.fontlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jrummyapps.android.prefs.PrefsManager;
import com.jrummyapps.fontfix.TestApp;
import com.jrummyapps.fontfix.dialogs.PackageFontsDialog;
import com.jrummyapps.fontfix.models.FontInfo;
import com.jrummyapps.fontfix.utils.FontBaseActivity;
import com.jrummyapps.fontfix.utils.FontUrls;
import com.sun.net.httpserver.HttpServer;
import com.valdaza.font.installer.R;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pack cards above the list: locked packs offer their fonts, unlocked ones download them. */
@RunWith(RobolectricTestRunner.class)
public class FontPacksTest {

  /**
   * JUnit makes a new test instance for each test method, so each test runs under its own TestApp
   * rule, built by withServer().
   */
  @Rule public final TestApp app = TestApp.withServer();

  private FontListScreen screen;

  @Before public void start() {
    // The promotion test replaces this screen with a second one, started after it sets the config
    // property.
    screen = new FontListScreen().start();
  }

  private View view(int id) {
    return screen.activity().findViewById(id);
  }

  private void tap(int id) {
    view(id).performClick();
    // Idling after the click lets the assertions that follow read what the click set off, such as
    // a dialog that is already added.
    TestApp.idle();
  }

  private DialogFragment dialog(String tag) {
    // findFragmentByTag answers null when no fragment has the tag, and null passes the cast. The
    // unlocked-pack tests rely on this to assert that no dialog opened.
    return (DialogFragment) screen.activity().getFragmentManager().findFragmentByTag(tag);
  }

  private static List<String> names(GridView grid) {
    List<String> names = new ArrayList<>();
    for (int i = 0; i < grid.getAdapter().getCount(); i++) {
      Object item = grid.getAdapter().getItem(i);
      // Grid items may be FontInfo or other objects. FontInfo contributes its name field and
      // anything else its toString(), so both pack dialogs' grids compare as plain name lists.
      names.add(item instanceof FontInfo ? ((FontInfo) item).name : item.toString());
    }
    return names;
  }

  /** The files of the named fonts of the list, not downloaded yet. */
  private List<File> notDownloaded(String... names) {
    List<File> files = new ArrayList<>();
    for (String name : names) {
      files.add(screen.font(name).getFontFile());
      // Each file must be absent before the tap, so a later exists() check can only pass because
      // the tap wrote it.
      assertFalse(files.get(files.size() - 1).exists());
    }
    return files;
  }

  private void assertDownloadedAndShown(List<File> files, String... names) {
    // the list switches to the downloaded fonts
    TestApp.waitUntil(() -> view(R.id.filter_name_fixed).getVisibility() == View.VISIBLE);
    for (File file : files) {
      assertTrue(file.getPath(), file.exists());
    }
    // containsAll, not equals: the list may hold other fonts, and only the named ones must be
    // present.
    assertTrue(screen.names().containsAll(Arrays.asList(names)));
    // The expected label is filter_text formatted with the downloaded string, both taken from the
    // activity's resources, so the check follows the resources' wording in any locale.
    assertEquals(screen.activity().getString(R.string.filter_text, screen.activity().getString(R.string.downloaded)),
        ((TextView) view(R.id.filter_name_fixed)).getText().toString());
  }

  @Test public void lockedPackShowsItsFontsAndItsDownloadUnlocksIt() {
    tap(R.id.package_modern);
    DialogFragment dialog = dialog(PackageFontsDialog.TAG);
    assertEquals("Modern", ((TextView) dialog.getDialog().findViewById(R.id.pack_name)).getText());
    GridView grid = dialog.getDialog().findViewById(R.id.fonts_grid);
    // List equality compares element by element, so the grid must hold exactly these two names in
    // this order.
    assertEquals(Arrays.asList("DejaVu Sans", "DejaVu Sans Mono"), names(grid));

    // Download: the pack's rewarded video (no video ads here) unlocks it
    dialog.getDialog().findViewById(R.id.download).performClick();
    TestApp.idle();
    // The dialog has been removed by the time the posted work idles.
    assertFalse(dialog.isAdded());
    // The unlock is stored under keyModernPackPurchased. The Playful tests set the matching key
    // themselves so that they start already unlocked.
    assertTrue(PrefsManager.getInstance().getBoolean("keyModernPackPurchased", false));
    assertEquals(screen.activity().getString(R.string.bundle_download_now),
        ((TextView) view(R.id.first_package_btn)).getText().toString());
  }

  @Test public void unlockedPackDownloadsItsFontsAndShowsThem() throws Exception {
    // Writing the pref before the tap makes the pack owned, so the tap downloads directly and no
    // pack dialog is added, as the next assertions check.
    PrefsManager.getInstance().putBoolean("keyPlayfulPackPurchased", true);
    List<File> files = notDownloaded("DejaVu Serif", "DejaVu Sans Light");
    tap(R.id.package_playful);
    assertNull(dialog(PackageFontsDialog.TAG));
    assertDownloadedAndShown(files, "DejaVu Serif", "DejaVu Sans Light");
    // all its fonts are there now: the card goes
    assertEquals(View.GONE, view(R.id.package_playful).getVisibility());
  }

  @Test public void aDownloadCutOffMidwayLeavesNoFontFile() throws Exception {
    PrefsManager.getInstance().putBoolean("keyPlayfulPackPurchased", true);
    List<File> files = notDownloaded("DejaVu Serif", "DejaVu Sans Light");
    // the connection drops partway through each font file
    HttpServer dropping = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    dropping.createContext("/", exchange -> {
      // Each response declares a 100000-byte body but sends only 1000 zero bytes before closing,
      // so every font file ends 99000 bytes short.
      exchange.sendResponseHeaders(200, 100000);
      exchange.getResponseBody().write(new byte[1000]);
      exchange.close();
    });
    dropping.start();
    FontUrls.setBaseUrl("http://127.0.0.1:" + dropping.getAddress().getPort() + "/");
    tap(R.id.package_playful);
    // The test waits for the filter to switch, just as after a good download, before it checks
    // that neither truncated file was kept.
    TestApp.waitUntil(() -> view(R.id.filter_name_fixed).getVisibility() == View.VISIBLE);
    // stop(0) does not wait for open exchanges to finish.
    dropping.stop(0);
    for (File file : files) {
      assertFalse(file.getPath(), file.exists());
    }
  }

  @Test public void buyWithTheBillingStandInLeavesThePacksLocked() {
    tap(R.id.package_exclusive);
    DialogFragment dialog = dialog("ExclusiveFontsPackDialog");
    GridView grid = dialog.getDialog().findViewById(R.id.exclusive_fonts_grid);
    assertTrue(names(grid).containsAll(Arrays.asList("DejaVu Sans Condensed", "DejaVu Serif Condensed")));
    // the stand-in lists no price: the fallback shows
    assertEquals(screen.activity().getString(R.string.exclusive_fonts_price),
        ((TextView) dialog.getDialog().findViewById(R.id.tv_price)).getText().toString());

    // tv_action triggers the purchase. BillingProcessor.purchase here returns false and adds
    // nothing to its owned set, so neither pack becomes owned.
    dialog.getDialog().findViewById(R.id.tv_action).performClick();
    TestApp.idle();
    assertFalse(FontBaseActivity.isExclusivePackOwned());
    assertEquals(View.VISIBLE, view(R.id.package_exclusive).getVisibility());
    // Tapping the card again reopens the dialog, which shows that the failed purchase left the
    // pack locked.
    tap(R.id.package_exclusive);
    assertTrue(dialog("ExclusiveFontsPackDialog").isAdded());

    // the ad-free card's purchase fails as well
    tap(R.id.package_ads);
    assertFalse(FontBaseActivity.isPremium());
    assertEquals(View.VISIBLE, view(R.id.package_ads).getVisibility());
  }

  @Test public void purchaseSetByTheTestUnlocksTheExclusivePack() throws Exception {
    // completePurchase adds the product id to the processor's owned set and calls the handler's
    // onProductPurchased. It is the only path by which a product becomes owned here.
    screen.activity().getBillingClient().completePurchase("creativefabrica");
    // the paid list now holds the exclusive fonts too
    TestApp.waitUntil(() -> screen.names().contains("DejaVu Sans Condensed"));
    assertEquals(screen.activity().getString(R.string.bundle_download_now),
        ((TextView) view(R.id.exclusive_package_btn)).getText().toString());

    List<File> files = notDownloaded("DejaVu Sans Condensed", "DejaVu Serif Condensed");
    tap(R.id.package_exclusive);
    // Once the pack is owned, its card downloads at once instead of opening its dialog.
    assertNull(dialog("ExclusiveFontsPackDialog"));
    assertDownloadedAndShown(files, "DejaVu Sans Condensed", "DejaVu Serif Condensed");

    // The ad-free product id; once it is bought, the ads card is gone after idling.
    screen.activity().getBillingClient().completePurchase("fontfix_ad_free_version");
    TestApp.idle();
    assertEquals(View.GONE, view(R.id.package_ads).getVisibility());
  }

  @Test public void launchPromotionShowsOnlyWhenRemoteConfigTurnsItOn() throws Exception {
    // With no remote.config.file property set, FirebaseRemoteConfig.getBoolean parses "" and gives
    // false, so the first start shows no promotion.
    assertNull(dialog("ExclusiveFontsDialog"));

    File config = File.createTempFile("config", ".json");
    config.deleteOnExit();
    // The frequency is the JSON string "1". getString gives "1" and getLong parses it to 1, so a
    // string and a number read the same.
    Files.write(config.toPath(), ("{\"exclusive_fonts_active\": true, \"exclusive_fonts_frequency\": \"1\","
        + " \"exclusive_fonts_title\": \"Sale\"}").getBytes("UTF-8"));
    // FirebaseRemoteConfig.getInstance reads the file this property names on each call, so only a
    // screen started while it is set sees these values.
    System.setProperty("remote.config.file", config.getPath());
    try {
      screen = new FontListScreen().start();
    } finally {
      // Cleared in finally, so other tests get the defaults again even when start() throws.
      System.clearProperty("remote.config.file");
    }
    DialogFragment promo = dialog("ExclusiveFontsDialog");
    assertEquals("Sale", ((TextView) promo.getDialog().findViewById(R.id.tv_title)).getText());
  }
}
