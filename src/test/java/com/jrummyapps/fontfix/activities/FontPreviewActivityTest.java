/*
 * Tests FontPreviewActivity as the font list starts it, with TestApp's font server running. open
 * and show build the activity from the intent the list activity recorded, then wait until its
 * ViewPager has an adapter or the activity is finishing. page moves the pager to a position and
 * returns that position's fragment: 0 is the info page, 1 the preview and 2 the glyphs. infoRows
 * turns the info page's two tables into a label-to-value map. The tests cover the file info,
 * downloading a variant, the chart being redrawn, a new sample text, and FileInformation called
 * directly.
 */
package com.jrummyapps.fontfix.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jrummyapps.android.charts.PieChart;
import com.jrummyapps.android.fileproperties.models.FileMeta;
import com.jrummyapps.android.fileproperties.tasks.FileInformation;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.prefs.PrefsManager;
import com.jrummyapps.fontfix.TestApp;
import com.jrummyapps.fontfix.fontlist.FontListScreen;
import com.jrummyapps.fontfix.models.FontDetails;
import com.jrummyapps.fontfix.models.FontInfo;
import com.jrummyapps.fontfix.utils.FragmentLookup;
import com.valdaza.font.installer.R;

import fontserver.FontServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A tapped font opens FontPreviewActivity with its file's info, preview and glyph pages. */
@RunWith(RobolectricTestRunner.class)
public class FontPreviewActivityTest {

  /**
   * withServer starts the font server in the rule's before step and stops it in after, so each
   * test gets a fresh server.
   */
  @Rule public final TestApp app = TestApp.withServer();

  /** Starts the font's preview from the font list, and waits for its pages or its end. */
  private static FontPreviewActivity open(FontListScreen list, String font, String variant) {
    // start only records the intent on the list activity; the intent is read back here and the
    // preview is built from it.
    FontPreviewActivity.start(list.activity(), list.font(font), variant);
    return show(shadowOf(list.activity()).getNextStartedActivity());
  }

  /**
   * The pages appear only after background loading. A failed download finishes the activity
   * instead, so either outcome ends the wait, and the idle then runs the work that followed it.
   */
  private static FontPreviewActivity show(Intent intent) {
    FontPreviewActivity activity = Robolectric.buildActivity(FontPreviewActivity.class, intent).setup().get();
    ViewPager pager = activity.findViewById(R.id.pager);
    TestApp.waitUntil(() -> pager.getAdapter() != null || activity.isFinishing());
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  /**
   * Selecting the page and idling lets the pager create that position's fragment before the
   * lookup.
   */
  private static <T extends Fragment> T page(FontPreviewActivity activity, int position) {
    ViewPager pager = activity.findViewById(R.id.pager);
    pager.setCurrentItem(position);
    shadowOf(Looper.getMainLooper()).idle();
    return FragmentLookup.findFragment(activity.getSupportFragmentManager(), pager, position);
  }

  /** The info page's rows (label to value), once its file information has arrived. */
  private static Map<String, String> infoRows(FontPreviewActivity activity) {
    // Only the file-information table is waited for; the properties table is read as it stands at
    // that moment.
    Fragment info = page(activity, 0);
    TableLayout fontTable = info.getView().findViewById(R.id.table_file_information);
    TestApp.waitUntil(() -> fontTable.getChildCount() > 0);
    Map<String, String> rows = new HashMap<>();
    // Both tables go into one map. A label that appears in both keeps the value from
    // file_information, because it is put last.
    for (int id : new int[] {R.id.table_properties, R.id.table_file_information}) {
      TableLayout table = info.getView().findViewById(id);
      for (int i = 0; i < table.getChildCount(); i++) {
        TableRow row = (TableRow) table.getChildAt(i);
        // Column 0 holds the label and column 1 the value.
        rows.put(((TextView) row.getChildAt(0)).getText().toString(), ((TextView) row.getChildAt(1)).getText().toString());
      }
    }
    return rows;
  }

  /**
   * Builds the same label-to-value map from FileInformation's results; a repeated label keeps its
   * last value.
   */
  private static Map<String, String> rows(List<FileMeta> metas) {
    Map<String, String> rows = new HashMap<>();
    for (FileMeta meta : metas) rows.put(meta.label, meta.value);
    return rows;
  }

  @Test public void aTappedFontShowsItsFileOnThePagesAndOffersItsInstall() {
    FontListScreen list = new FontListScreen().start();
    int position = list.position("DejaVu Sans");
    File file = list.font("DejaVu Sans").getFontFile("regular");
    // Taps the grid cell as a user would, rather than calling start, so the list's own click
    // handling is tested too.
    list.grid().performItemClick(null, position, position);
    FontPreviewActivity activity = show(shadowOf(list.activity()).getNextStartedActivity());
    assertEquals("DejaVu Sans", activity.getTitle().toString());

    Map<String, String> info = infoRows(activity);
    assertEquals("DejaVu Sans", info.get("Font name"));
    assertEquals(file.getAbsolutePath(), info.get("Path"));

    Fragment preview = page(activity, 1);
    TextView pangram = preview.getView().findViewById(R.id.pangram_xlarge);
    assertTrue(pangram.getText().length() > 0);
    assertNotNull(pangram.getTypeface());

    Fragment glyphs = page(activity, 2);
    GridView grid = glyphs.getView().findViewById(R.id.glyphs);
    // A full font yields well over a thousand glyph cells, and the grid begins with "!".
    assertTrue(grid.getAdapter().getCount() > 1000);
    assertEquals("!", grid.getAdapter().getItem(0));

    shadowOf(activity).clickMenuItem(R.id.action_install);
    // The install dialog is added asynchronously, so the test waits for its tag.
    TestApp.waitUntil(() -> activity.getFragmentManager().findFragmentByTag("FontInstallDialog") != null);
    Bundle install = activity.getFragmentManager().findFragmentByTag("FontInstallDialog").getArguments();
    // The dialog's arguments carry the chosen variant and the font file it would install.
    assertEquals("regular", install.<FontDetails>getParcelable("font_details").variant);
    assertEquals(file.getAbsolutePath(), install.<LocalFile>getParcelable("font_file").getAbsolutePath());
  }

  @Test public void theVariantsFileIsDownloadedWhenMissingAndKeptWhenThere() throws Exception {
    FontListScreen list = new FontListScreen().start();
    FontInfo sans = list.font("DejaVu Sans");
    // The "700" variant's file is expected to be fetched from the server and to match the server's
    // DejaVuSans-Bold.ttf byte for byte.
    File bold = sans.getFontFile("700");
    assertEquals("DejaVu Sans Bold", infoRows(open(list, "DejaVu Sans", "700")).get("Font name"));
    assertArrayEquals(Files.readAllBytes(new File(FontServer.FONTS, "DejaVuSans-Bold.ttf").toPath()),
        Files.readAllBytes(bold.toPath()));

    // Places DejaVu Serif bytes at the italic variant's path. The expected name "DejaVu Serif"
    // shows that an existing file is used as it is, not downloaded again. mkdirs is called because
    // the variant's directory may not exist yet.
    File italic = sans.getFontFile("italic");
    italic.getParentFile().mkdirs();
    Files.copy(new File(FontServer.FONTS, "DejaVuSerif.ttf").toPath(), italic.toPath(),
        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    assertEquals("DejaVu Serif", infoRows(open(list, "DejaVu Sans", "italic")).get("Font name"));

    // With the file gone and the server stopped, the download fails. The activity finishes and
    // shows the toast.
    italic.delete();
    app.server.stop();
    FontPreviewActivity failed = open(list, "DejaVu Sans", "italic");
    assertTrue(failed.isFinishing());
    assertEquals("Download unsuccessful", ShadowToast.getTextOfLatestToast());
  }

  /**
   * Native graphics make chart.draw produce real pixels, so the comparison below means something.
   */
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  @Test public void theInfoPagesChartIsDrawnAgainWhenThePagerBringsThePageBack() {
    FontPreviewActivity activity = open(new FontListScreen().start(), "DejaVu Sans", "regular");
    TextView item = page(activity, 0).getView().findViewById(R.id.text_item);
    // Filled text on the info page shows that its data has arrived before the pager moves away.
    TestApp.waitUntil(() -> item.getText().length() > 0);
    ViewPager pager = activity.findViewById(R.id.pager);
    // Jumps to page 2 and back without animation. Page 2 is further from page 0 than the pager's
    // default offscreen limit of one page, so page 0 can be rebuilt.
    pager.setCurrentItem(2, false);
    pager.setCurrentItem(0, false);
    shadowOf(Looper.getMainLooper()).idle();

    PieChart chart = page(activity, 0).getView().findViewById(R.id.piechart);
    // A blank bitmap of the chart's size serves as the reference; the drawn copy must differ from
    // it, meaning something was painted.
    Bitmap blank = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
    Bitmap drawn = blank.copy(Bitmap.Config.ARGB_8888, true);
    chart.draw(new Canvas(drawn));
    assertFalse(drawn.sameAs(blank));
  }

  @Test public void aNewSampleTextReachesThePreviewPage() {
    FontPreviewActivity activity = open(new FontListScreen().start(), "DejaVu Serif", "regular");
    // The menu item opens PangramDialog, and the idle shows it.
    shadowOf(activity).clickMenuItem(R.id.action_pangram);
    shadowOf(Looper.getMainLooper()).idle();
    DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("PangramDialog");
    AlertDialog alert = (AlertDialog) dialog.getDialog();
    ((TextView) alert.findViewById(R.id.pangram)).setText("Sphinx of black quartz, judge my vow");
    alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    Fragment preview = page(activity, 1);
    // Both preview sizes must show the new text.
    for (int id : new int[] {R.id.pangram_xlarge, R.id.pangram_tiny}) {
      assertEquals("Sphinx of black quartz, judge my vow",
          ((TextView) preview.getView().findViewById(id)).getText().toString());
    }
    // The text is also saved under "pangram_text".
    assertEquals("Sphinx of black quartz, judge my vow", PrefsManager.getInstance().getString("pangram_text", null));
  }

  /**
   * Calls FileInformation directly on a temporary copy, with a fixed mode, owner id and group id.
   */
  @Test public void fileInfoRowsTellTheFilesOwnerGroupAndFont() throws Exception {
    File file = File.createTempFile("font", ".ttf");
    file.deleteOnExit();
    Files.copy(new File(FontServer.FONTS, "DejaVuSans-Bold.ttf").toPath(), file.toPath(),
        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rw-r-----"));
    Files.setAttribute(file.toPath(), "unix:uid", 1234);
    Files.setAttribute(file.toPath(), "unix:gid", 5678);

    Map<String, String> rows = rows(FileInformation.getFileInfo(file));
    assertEquals(file.getAbsolutePath(), rows.get("Path"));
    // rw-r----- is 640 in octal: rw- is 6, r-- is 4, --- is 0.
    assertEquals("-rw-r-----/640", rows.get("Permissions"));
    // Only the numeric id before the slash is checked.
    assertTrue(rows.get("UID"), rows.get("UID").startsWith("1234/"));
    assertTrue(rows.get("GID"), rows.get("GID").startsWith("5678/"));

    Map<String, String> font = rows(FileInformation.getFontInfo(file));
    assertEquals("DejaVu Sans Bold", font.get("Font name"));
    assertEquals("DejaVuSans-Bold", font.get("PostScript name"));
    // 700 is the OS/2 weight class of the bold face.
    assertEquals("700", font.get("Weight class"));
  }
}
