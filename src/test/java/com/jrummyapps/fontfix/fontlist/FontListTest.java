/*
 * Robolectric tests of the font list screen, driven through FontListScreen, against fonts served
 * by the TestApp server. They check what the grid shows on start, how the filter, tag, sort and
 * search menu items narrow and reorder it, which screens the menu opens, and a failed load
 * followed by pull to refresh. Each test starts a fresh screen, and the last one stops the server
 * before starting. Expected names are compared as ordered lists, so a change to the default rank
 * order breaks these tests as well.
 */
package com.jrummyapps.fontfix.fontlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.jrummyapps.android.preferences.activities.MainPreferenceActivity;
import com.jrummyapps.fontfix.TestApp;
import com.jrummyapps.fontfix.activities.CrossPromoActivity;
import com.jrummyapps.fontfix.activities.FontBackupActivity;
import com.jrummyapps.fontfix.models.FontInfo;
import com.valdaza.font.installer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app starts on the font server's fonts; its filters, tags, sorts and search narrow them. */
@RunWith(RobolectricTestRunner.class)
public class FontListTest {

  /**
   * The grid's default rank order, in which fonts with more variants come first.
   */
  private static final List<String> FREE_FONTS =
      Arrays.asList("DejaVu Sans", "DejaVu Serif", "DejaVu Sans Light", "DejaVu Sans Mono");

  @Rule public final TestApp app = TestApp.withServer();

  @Test public void startsOnTheServersFonts() {
    FontListScreen screen = new FontListScreen().start();
    // names only collects FontInfo items, so the pack cards that head the grid are left out.
    assertEquals(FREE_FONTS, screen.names());
    // each cell names its font; the pack cards head the grid
    screen.grid().measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    screen.grid().layout(0, 0, 720, 4000);
    // Child index is the adapter position minus the first visible position, as the grid only holds
    // views for visible rows.
    int first = screen.position("DejaVu Sans") - screen.grid().getFirstVisiblePosition();
    TextView name = screen.grid().getChildAt(first).findViewById(R.id.font_name);
    assertEquals("DejaVu Sans", name.getText().toString());
    assertEquals(View.VISIBLE, screen.activity().findViewById(R.id.package_exclusive).getVisibility());
    // the exclusive list is loaded too, for the exclusive pack
    List<String> exclusive = new ArrayList<>();
    // allFonts is a static field, filled by the load that runs beside the main list; it is sorted
    // before comparing because its order is not checked.
    for (FontInfo info : MainFontListFragment.allFonts) {
      exclusive.add(info.name);
    }
    Collections.sort(exclusive);
    assertEquals(Arrays.asList("DejaVu Sans Condensed", "DejaVu Serif Condensed"), exclusive);
  }

  @Test public void filtersTagsSortsAndSearch() throws Exception {
    FontListScreen screen = new FontListScreen().start();
    TextView label = screen.activity().findViewById(R.id.filter_name_fixed);

    // nothing downloaded; then one font's file is there
    FontInfo mono = screen.font("DejaVu Sans Mono");
    screen.select(R.id.action_filter_downloaded);
    assertEquals(Collections.emptyList(), screen.names());
    assertEquals("Filter: Downloaded", label.getText().toString());
    assertEquals(View.VISIBLE, label.getVisibility());
    // An empty file at the preferred variant's path is enough for the font to count as downloaded.
    File file = mono.getFontFile(mono.getPreferredVariant());
    file.getParentFile().mkdirs();
    assertTrue(file.createNewFile());
    // The filter is selected again so that it reads the files anew; the grid stays empty until
    // then.
    screen.select(R.id.action_filter_downloaded);
    assertEquals(Collections.singletonList("DejaVu Sans Mono"), screen.names());
    // back clears the filter before it leaves
    screen.activity().onBackPressed();
    assertEquals(FREE_FONTS, screen.names());
    assertEquals(View.GONE, label.getVisibility());
    // The first back press only clears the filter and does not close the activity.
    assertFalse(screen.activity().isFinishing());

    // tags come from the fonts' categories and classifications, sorted
    SubMenu tags = screen.menu().findItem(R.id.action_filter_tags).getSubMenu();
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < tags.size(); i++) {
      titles.add(tags.getItem(i).getTitle().toString());
    }
    // Six tags, sorted A to Z.
    assertEquals(Arrays.asList("bold", "italic", "light", "monospace", "sans-serif", "serif"), titles);
    // The tag items' ids are their indices in this sorted list, so "serif" is selected with id 5.
    screen.select(titles.indexOf("serif"));
    assertEquals(Collections.singletonList("DejaVu Serif"), screen.names());
    assertEquals("Filter: serif", label.getText().toString());
    // A new tag replaces the previous one rather than adding to it: bold matches both DejaVu Sans
    // and DejaVu Serif.
    screen.select(titles.indexOf("bold"));
    assertEquals(Arrays.asList("DejaVu Sans", "DejaVu Serif"), screen.names());

    // sorts: A to Z, then back to rank (more variants first)
    screen.select(R.id.action_sort_alpha);
    // The alphabetical sort keeps the bold filter in place.
    assertEquals(Arrays.asList("DejaVu Sans", "DejaVu Serif"), screen.names());
    // Back clears the filter but keeps the sort, so all four fonts show from A to Z.
    screen.activity().onBackPressed();
    assertEquals(Arrays.asList("DejaVu Sans", "DejaVu Sans Light", "DejaVu Sans Mono",
        "DejaVu Serif"), screen.names());
    screen.select(R.id.action_sort_rank);
    assertEquals(FREE_FONTS, screen.names());

    // search narrows by name, ignoring case, and drops the active filter
    screen.select(R.id.action_filter_favorites);
    MenuItem search = screen.menu().findItem(R.id.action_search);
    search.expandActionView();
    ((SearchView) search.getActionView()).setQuery("SANS", false);
    TestApp.idle();
    assertEquals(Arrays.asList("DejaVu Sans", "DejaVu Sans Light", "DejaVu Sans Mono"),
        screen.names());
    assertEquals(View.GONE, label.getVisibility());
    ((SearchView) search.getActionView()).setQuery("", false);
    assertEquals(FREE_FONTS, screen.names());

    // with no filter left, back leaves
    screen.activity().onBackPressed();
    // The second back press, with no filter left, closes the activity.
    assertTrue(screen.activity().isFinishing());
  }

  @Test public void menuOpensTheOtherScreens() {
    // a device whose settings have a display screen
    ComponentName display = new ComponentName("com.android.settings",
        "com.android.settings.DisplaySettings");
    // The display settings activity is registered with a MAIN filter so that it resolves and the
    // font size item can open it.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .addActivityIfNotPresent(display);
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .addIntentFilterForActivity(display, new IntentFilter(Intent.ACTION_MAIN));
    FontListScreen screen = new FontListScreen().start();
    ShadowActivity activity = shadowOf(screen.activity());
    assertTrue(screen.menu().findItem(R.id.action_backups).isVisible()); // su is there
    // getNextStartedActivity returns started intents in order, so each check matches the select
    // just before it.
    screen.select(R.id.action_settings);
    assertEquals(MainPreferenceActivity.class.getName(),
        activity.getNextStartedActivity().getComponent().getClassName());
    screen.select(R.id.action_backups);
    assertEquals(FontBackupActivity.class.getName(),
        activity.getNextStartedActivity().getComponent().getClassName());
    screen.select(R.id.action_promo);
    assertEquals(CrossPromoActivity.class.getName(),
        activity.getNextStartedActivity().getComponent().getClassName());
    // The font size item is shown because the display settings activity resolves.
    assertTrue(screen.menu().findItem(R.id.action_font_size).isVisible());
    screen.select(R.id.action_font_size);
    assertEquals(display, activity.getNextStartedActivity().getComponent());
    screen.select(R.id.action_feedback);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test public void showsTheErrorWhenTheListCannotBeLoadedAndPullToRefreshReloads() throws Exception {
    // Stopping the server first makes the first load fail; with an empty grid, start does not wait
    // for allFonts.
    app.server.stop();
    FontListScreen screen = new FontListScreen().start();
    assertEquals(Collections.emptyList(), screen.names());
    assertEquals(screen.activity().getString(R.string.font_loading_error_message),
        ShadowToast.getTextOfLatestToast());
    View logo = screen.activity().findViewById(R.id.svg_logo_background);
    // The logo background shows while the grid is empty.
    assertEquals(View.VISIBLE, logo.getVisibility());

    app.startServer();
    // The refresh listener is called directly instead of through a swipe gesture.
    screen.fragment().onRefresh(); // the pull's listener
    // The reload finishes in the background, so the test waits until the grid fills.
    TestApp.waitUntil(() -> !screen.names().isEmpty());
    assertEquals(FREE_FONTS, screen.names());
    assertEquals(View.GONE, logo.getVisibility());
  }
}
