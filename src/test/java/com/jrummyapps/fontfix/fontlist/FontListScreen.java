package com.jrummyapps.fontfix.fontlist;

import android.view.Menu;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;

import com.jrummyapps.fontfix.TestApp;
import com.jrummyapps.fontfix.activities.FontListActivity;
import com.jrummyapps.fontfix.models.FontInfo;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The font list as a user sees it in the tests: started, its grid's fonts, its menu. */
public class FontListScreen {

  /**
   * Only the controller is built here; the activity is not created until start.
   */
  public final ActivityController<FontListActivity> controller =
      Robolectric.buildActivity(FontListActivity.class);

  /**
   * Starts the app on its font list and waits for the list to load (or fail), and then for the
   * exclusive list that loads beside it (allFonts, for the exclusive pack).
   */
  public FontListScreen start() {
    // setup runs the activity from create through resume, and visible attaches its window.
    controller.setup().visible();
    // The fragment is null until it is attached. The progress bar leaves VISIBLE whether the load
    // succeeds or fails.
    TestApp.waitUntil(() -> fragment() != null && fragment().progressBar.getVisibility() != View.VISIBLE);
    // When nothing loaded, the exclusive list would never fill, so that wait is skipped.
    if (!names().isEmpty()) {
      TestApp.waitUntil(() -> !MainFontListFragment.allFonts.isEmpty());
    }
    return this;
  }

  public FontListActivity activity() {
    return controller.get();
  }

  MainFontListFragment fragment() {
    return (MainFontListFragment) activity().getFragmentManager().findFragmentById(android.R.id.content);
  }

  public GridView grid() {
    return activity().findViewById(android.R.id.list);
  }

  /** The names of the fonts in the grid, in its order. */
  public List<String> names() {
    List<String> names = new ArrayList<>();
    for (int i = 0; i < grid().getAdapter().getCount(); i++) {
      Object item = grid().getAdapter().getItem(i);
      // The adapter also holds items other than fonts, such as the pack cards, so grid positions
      // and name indexes differ.
      if (item instanceof FontInfo) {
        names.add(((FontInfo) item).name);
      }
    }
    return names;
  }

  /** The grid position of the named font. */
  public int position(String name) {
    for (int i = 0; i < grid().getAdapter().getCount(); i++) {
      Object item = grid().getAdapter().getItem(i);
      if (item instanceof FontInfo && ((FontInfo) item).name.equals(name)) {
        return i;
      }
    }
    // Throws rather than returning -1, so a missing font fails with its name.
    throw new AssertionError(name + " is not in the grid");
  }

  /** The named font of the grid. */
  public FontInfo font(String name) {
    return (FontInfo) grid().getAdapter().getItem(position(name));
  }

  Menu menu() {
    Toolbar toolbar = activity().findViewById(androidx.appcompat.R.id.action_bar);
    return toolbar.getMenu();
  }

  /** Picks a menu item (also one in a submenu) as a tap on it would. */
  public void select(int id) {
    // performIdentifierAction also finds items inside submenus. The idle lets the work it posts
    // run before the grid is read.
    menu().performIdentifierAction(id, 0);
    TestApp.idle();
  }
}
