/*
 * Robolectric tests of the long-press dialog on a grid font. longPress calls the grid's long-click
 * listener directly and returns the latest dialog; rows reads each row's title; tap clicks the row
 * with a given title. The tests check that a favourite survives an app restart and can be removed,
 * and that the Variants row lists the server's variants in weight order and opens the one chosen.
 */
package com.jrummyapps.fontfix.fontlist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jrummyapps.fontfix.TestApp;
import com.jrummyapps.fontfix.activities.FontPreviewActivity;
import com.jrummyapps.fontfix.models.FontInfo;
import com.valdaza.font.installer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A long press on a font offers its preview, favouriting it, and its variants. */
@RunWith(RobolectricTestRunner.class)
public class FontLongPressTest {

  @Rule public final TestApp app = TestApp.withServer();

  /** Long-presses the named font and returns the dialog that opens. */
  private static AlertDialog longPress(FontListScreen screen, String name) {
    GridView grid = screen.grid();
    int position = screen.position(name);
    // The listener gets a null view and the position as the id; TestApp.idle lets the dialog show
    // so getLatestDialog returns it.
    grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
    TestApp.idle();
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  private static List<String> rows(AlertDialog dialog) {
    ListView list = dialog.getListView();
    ListAdapter adapter = list.getAdapter();
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < adapter.getCount(); i++) {
      // Each row is built afresh through adapter.getView, and its title is read from R.id.title.
      rows.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.title)).getText().toString());
    }
    return rows;
  }

  private static void tap(AlertDialog dialog, String row) {
    // The clicked position is the row's index in the list that rows returns.
    dialog.getListView().performItemClick(null, rows(dialog).indexOf(row), 0);
    TestApp.idle();
  }

  @Test public void favouriteShowsUnderFavouritesFilter() {
    FontListScreen screen = new FontListScreen().start();
    tap(longPress(screen, "DejaVu Serif"), "Favorite");
    screen.select(R.id.action_filter_favorites);
    assertEquals(Collections.singletonList("DejaVu Serif"), screen.names());

    // still a favourite when the app is started again; unfavouriting takes it off the filter
    screen.controller.pause().stop().destroy();
    screen = new FontListScreen().start();
    screen.select(R.id.action_filter_favorites);
    assertEquals(Collections.singletonList("DejaVu Serif"), screen.names());
    // For a favourite font the row reads Unfavorite instead of Favorite.
    tap(longPress(screen, "DejaVu Serif"), "Unfavorite");
    screen.select(R.id.action_filter_favorites);
    assertEquals(Collections.emptyList(), screen.names());
  }

  @Test public void variantsAreSortedByWeightUprightFirst() {
    FontListScreen screen = new FontListScreen().start();
    // one variant: no variants row; preview opens that variant
    AlertDialog dialog = longPress(screen, "DejaVu Sans Mono");
    // With a single variant there is no Variants row.
    assertEquals(Arrays.asList("Preview", "Favorite"), rows(dialog));
    tap(dialog, "Preview");
    Intent preview = shadowOf(screen.activity()).getNextStartedActivity();
    assertEquals(FontPreviewActivity.class.getName(), preview.getComponent().getClassName());
    // Preview passes that variant as the font_variant extra.
    assertEquals("regular", preview.getStringExtra("font_variant"));

    // the server lists DejaVu Sans's variants as 700, italic, regular
    dialog = longPress(screen, "DejaVu Sans");
    assertEquals(Arrays.asList("Preview", "Favorite", "Variants"), rows(dialog));
    tap(dialog, "Variants");
    AlertDialog variants = (AlertDialog) ShadowDialog.getLatestDialog();
    // Regular and italic sort before 700, and the upright form comes before the italic at the same
    // weight: 700, italic, regular become Normal, Normal (Italic), Bold.
    assertEquals(Arrays.asList("Normal", "Normal (Italic)", "Bold"), rows(variants));
    tap(variants, "Bold");
    preview = shadowOf(screen.activity()).getNextStartedActivity();
    assertEquals("DejaVu Sans", preview.<FontInfo>getParcelableExtra("font_info").name);
    // The extra holds the server's variant name, "700", not the row label "Bold".
    assertEquals("700", preview.getStringExtra("font_variant"));
  }
}
