/*
 * Tests the Settings screen, MainPreferenceActivity, on Robolectric: how it is reached, its three
 * tabbed pages, the theme and accent colour choices and the open source licences list. The helpers
 * act as a user would: page moves the ViewPager and finds the page's fragment by its pager tag,
 * click performs a list item click on the row that holds a preference, and startNext checks and
 * builds the activity the last action asked for. find walks a view tree to reach views inside
 * dialogs.
 */
package com.jrummyapps.android.preferences.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.jrummyapps.android.preferences.fragments.HelpPreferenceFragment;
import com.jrummyapps.android.preferences.fragments.ThemePreferenceFragment;
import com.jrummyapps.android.theme.ColorTheme;
import com.jrummyapps.android.theme.ThemeManager;
import com.jrummyapps.android.util.CachedHttpClient;
import com.jrummyapps.android.widget.tbv.TabBarView;
import com.jrummyapps.fontfix.TestApp;
import com.jrummyapps.fontfix.activities.FontBackupActivity;
import com.jrummyapps.fontfix.fontlist.AboutFragment;
import com.jrummyapps.fontfix.fontlist.FontListScreen;
import com.valdaza.font.installer.R;

import okhttp3.Dispatcher;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

  @Rule public final TestApp test = TestApp.withServer();

  private final Application app = RuntimeEnvironment.getApplication();

  /** Starts Settings as the font list's Settings item does. */
  private MainPreferenceActivity openSettings() {
    Intent intent = new Intent(app, MainPreferenceActivity.class);
    return Robolectric.buildActivity(MainPreferenceActivity.class, intent).setup().get();
  }

  private PreferenceFragment page(MainPreferenceActivity activity, int position) {
    ViewPager pager = activity.findViewById(R.id.pager);
    pager.setCurrentItem(position);
    // Idles the main looper so the pager attaches the fragment for that position before it is
    // looked up.
    ShadowLooper.idleMainLooper();
    // A fragment pager adapter tags each page "android:switcher:<pager id>:<position>", so
    // position 1 is found under "android:switcher:<id>:1".
    return (PreferenceFragment) activity.getFragmentManager()
        .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
  }

  /** Clicks a preference through the list that shows it. */
  private void click(PreferenceFragment fragment, String key) {
    Preference preference = fragment.findPreference(key);
    ListView list = fragment.getView().findViewById(android.R.id.list);
    ListAdapter adapter = list.getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      // Compares by identity, since the adapter holds the Preference objects themselves; the
      // position is also passed as the row id.
      if (adapter.getItem(i) == preference) {
        list.performItemClick(null, i, i);
        return;
      }
    }
    // A preference that the list does not show, such as one on another page, fails the test here.
    throw new AssertionError(key + " is not listed");
  }

  private <T extends Activity> T startNext(Activity from, Class<T> type) {
    // Checks the started class before building it, so a wrong target fails on this assertion
    // rather than during setup.
    Intent next = shadowOf(from).getNextStartedActivity();
    assertEquals(type.getName(), next.getComponent().getClassName());
    return Robolectric.buildActivity(type, next).setup().get();
  }

  /**
   * Depth-first search that tests the view itself first, then each child in order; returns the
   * first match or null.
   */
  private static <T extends View> T find(View view, Class<T> type) {
    if (type.isInstance(view)) {
      return type.cast(view);
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        T found = find(((ViewGroup) view).getChildAt(i), type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  @Test
  public void settingsFromTheListShowSettingsAboutAndHelpTabs() {
    FontListScreen list = new FontListScreen().start();
    list.select(R.id.action_settings);
    MainPreferenceActivity activity = startNext(list.activity(), MainPreferenceActivity.class);
    TabBarView tabs = (TabBarView) activity.getSupportActionBar().getCustomView();
    // Three tabs, each named by its content description.
    assertEquals(3, tabs.getChildCount());
    assertEquals("Settings", tabs.getTab(0).getContentDescription());
    assertEquals("About", tabs.getTab(1).getContentDescription());
    assertEquals("Help", tabs.getTab(2).getContentDescription());

    assertTrue(page(activity, 0) instanceof ThemePreferenceFragment);
    // A tab click must move the pager, not only a swipe.
    tabs.getTab(1).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    PreferenceFragment about = page(activity, 1);
    assertTrue(about instanceof AboutFragment);
    // The version preference's summary shows the app's version, here 1.0.
    assertEquals("1.0", about.findPreference("version").getSummary());
    assertTrue(page(activity, 2) instanceof HelpPreferenceFragment);

    // the Backups screen's Settings item opens them too
    FontBackupActivity backups = Robolectric.setupActivity(FontBackupActivity.class);
    shadowOf(backups).clickMenuItem(R.id.action_settings);
    assertEquals(MainPreferenceActivity.class.getName(),
        shadowOf(backups).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void themeChooserPickChangesTheTheme() {
    // The controller is kept so the activity can be paused and resumed after the theme changes.
    ActivityController<MainPreferenceActivity> controller = Robolectric.buildActivity(
        MainPreferenceActivity.class, new Intent(app, MainPreferenceActivity.class)).setup();
    MainPreferenceActivity settings = controller.get();
    click(page(settings, 0), "application_theme");
    ColorPaletteChooserActivity chooser = startNext(settings, ColorPaletteChooserActivity.class);

    GridView grid = chooser.findViewById(android.R.id.list);
    // Index of the first palette entry with the DARK theme; the test needs at least one such
    // entry.
    int dark = -1;
    for (int i = 0; i < grid.getAdapter().getCount(); i++) {
      if (((ColorTheme) grid.getAdapter().getItem(i)).theme == ThemeManager.Theme.DARK) {
        dark = i;
        break;
      }
    }
    ColorTheme picked = (ColorTheme) grid.getAdapter().getItem(dark);
    // The theme starts light, so picking the dark entry is a real change.
    assertEquals(ThemeManager.Theme.LIGHT, ThemeManager.getTheme());
    grid.performItemClick(null, dark, dark);

    assertEquals(ThemeManager.Theme.DARK, ThemeManager.getTheme());
    assertEquals(picked.primaryColor, ThemeManager.getInstance().getPrimaryColor());
    assertTrue(picked.isSelected());
    // back on the settings screen, it is made again in the new theme
    controller.pause().resume();
    ShadowLooper.idleMainLooper();
    assertNotSame(settings, controller.get());
    assertEquals(R.style.Radiant_Dark, controller.get().getThemeResId());
  }

  @Test
  public void colorPreferenceChangeReachesThemeManager() {
    MainPreferenceActivity settings = openSettings();
    // Read first so the test can prove the picked preset differs from the current accent.
    int before = ThemeManager.getInstance().getAccentColor();
    click(page(settings, 0), "accent_color");

    // The accent preference opens a dialog; its grid of presets is found by searching the dialog's
    // window views.
    GridView presets = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class);
    int position = 1;
    int color = (Integer) presets.getAdapter().getItem(position);
    assertNotEquals(before, color);
    presets.performItemClick(null, position, position);

    assertEquals(color, ThemeManager.getInstance().getAccentColor());
    // Picking a preset also dismisses the dialog.
    assertTrue(!ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void licencesScreenListsTheRawFileEntries() throws Exception {
    // The rows look up their GitHub avatars on api.github.com: that goes to a proxy on this
    // machine that is not there, so they find none.
    try (ServerSocket closed = new ServerSocket(0)) {
      System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
    }
    System.setProperty("https.proxyHost", "127.0.0.1");
    try {
      MainPreferenceActivity settings = openSettings();
      click(page(settings, 1), "open_source_licenses");
      OpenSourceLibrariesActivity licences = startNext(settings, OpenSourceLibrariesActivity.class);

      List<String> expected = new ArrayList<>();
      try (InputStream in = app.getResources().openRawResource(R.raw.open_source_libraries)) {
        // The "\\A" delimiter makes next() return the whole stream as one token.
        JSONArray json = new JSONArray(new Scanner(in).useDelimiter("\\A").next());
        for (int i = 0; i < json.length(); i++) {
          expected.add(json.getJSONObject(i).getString("project"));
        }
      }
      // The screen is expected to list projects sorted by name, ignoring case.
      Collections.sort(expected, String.CASE_INSENSITIVE_ORDER);

      AdapterView<?> list = licences.findViewById(android.R.id.list);
      List<String> shown = new ArrayList<>();
      for (int i = 0; i < list.getAdapter().getCount(); i++) {
        // Rows are built straight from the adapter, so rows beyond the visible area are read too.
        View row = list.getAdapter().getView(i, null, list);
        shown.add(((android.widget.TextView) row.findViewById(R.id.title)).getText().toString());
      }
      assertEquals(expected, shown);
    } finally {
      Dispatcher lookups = CachedHttpClient.getClient().dispatcher();
      // Waits for the avatar lookups queued or running in the shared client to end before clearing
      // the proxy settings, so none runs without them.
      TestApp.waitUntil(() -> lookups.runningCallsCount() + lookups.queuedCallsCount() == 0);
      System.clearProperty("https.proxyHost");
      System.clearProperty("https.proxyPort");
    }
  }
}
