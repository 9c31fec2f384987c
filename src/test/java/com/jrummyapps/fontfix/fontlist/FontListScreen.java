package com.jrummyapps.fontfix.fontlist;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;

import com.jrummyapps.fontfix.activities.FontListActivity;
import com.jrummyapps.fontfix.models.FontInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The font list as a user sees it in the tests: started, its grid's fonts, its menu. */
class FontListScreen {

  final ActivityController<FontListActivity> controller =
      Robolectric.buildActivity(FontListActivity.class);

  FontListScreen start() {
    controller.setup().visible();
    for (int i = 0; i < 500 && !loaded(); i++) {
      idle();
    }
    return this;
  }

  private boolean loaded() {
    FontListFragment2 fragment = fragment();
    return fragment != null && fragment.progressBar.getVisibility() != android.view.View.VISIBLE;
  }

  FontListActivity activity() {
    return controller.get();
  }

  FontListFragment2 fragment() {
    return (FontListFragment2) activity().getFragmentManager().findFragmentById(android.R.id.content);
  }

  GridView grid() {
    return activity().findViewById(android.R.id.list);
  }

  /** The names of the fonts in the grid, in its order. */
  List<String> names() {
    List<String> names = new ArrayList<>();
    for (int i = 0; i < grid().getAdapter().getCount(); i++) {
      Object item = grid().getAdapter().getItem(i);
      if (item instanceof FontInfo) {
        names.add(((FontInfo) item).name);
      }
    }
    return names;
  }

  /** The grid position of the named font. */
  int position(String name) {
    for (int i = 0; i < grid().getAdapter().getCount(); i++) {
      Object item = grid().getAdapter().getItem(i);
      if (item instanceof FontInfo && ((FontInfo) item).name.equals(name)) {
        return i;
      }
    }
    throw new AssertionError(name + " is not in the grid");
  }

  Menu menu() {
    Toolbar toolbar = activity().findViewById(androidx.appcompat.R.id.action_bar);
    return toolbar.getMenu();
  }

  /** Picks a menu item (also one in a submenu) as a tap on it would. */
  void select(int id) {
    menu().performIdentifierAction(id, 0);
    idle();
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    try {
      Thread.sleep(10);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }
}
