/*
 * Tests FontBackupActivity against the system font file, which TestApp fills with DejaVu Sans
 * before and after each test. backUp opens the screen, waits for loading to finish, presses the
 * fab and returns the single new backup. press taps that backup's row and presses a dialog button:
 * positive restores and neutral deletes. The tests check the backed-up bytes, the row's name and
 * picture, the system font's bytes, and which dialog appears under the "restored-backup-dialog"
 * tag after a restore: RebootDialog on success, FontInstallErrorDialog on failure.
 */
package com.jrummyapps.fontfix.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jrummyapps.fontfix.TestApp;
import com.jrummyapps.fontfix.dialogs.FontInstallErrorDialog;
import com.jrummyapps.fontfix.dialogs.RebootDialog;
import com.jrummyapps.fontfix.models.FontBackup;
import com.valdaza.font.installer.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The Backups screen backs up the device's default font, restores it and deletes it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real font metrics for the rows' "Aa" picture
public class FontBackupActivityTest {

  private static final File SYSTEM_FONT = TestApp.SYSTEM_FONT;

  @Rule public final TestApp app = new TestApp();

  /**
   * The bytes TestApp copies into the system font, and so what a backup taken at the start must
   * contain.
   */
  private byte[] original;
  private FontBackupActivity activity;
  private GridView grid;

  @Before public void readTheDefaultFont() throws Exception {
    original = Files.readAllBytes(TestApp.SANS.toPath()); // as the device stand-in holds it
  }

  /**
   * The first getNumColumns adapter positions hold no backups, so backup i sits at getNumColumns()
   * + i. For example, with 2 columns and one backup the count is 3, and rows() returns 1.
   */
  private int rows() {
    return grid.getAdapter().getCount() - grid.getNumColumns();
  }

  private FontBackup row(int i) {
    return (FontBackup) grid.getAdapter().getItem(grid.getNumColumns() + i);
  }

  /** Opens the screen and backs up the default font with its button; returns the new backup. */
  private FontBackup backUp() throws Exception {
    activity = Robolectric.setupActivity(FontBackupActivity.class);
    grid = activity.findViewById(android.R.id.list);
    // Exact 720x2000 specs and a matching layout give the grid real child views, which the tests
    // later read.
    grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
    grid.layout(0, 0, 720, 2000);
    // Waits for the first load to finish, so the empty check is not made while backups are still
    // being read.
    TestApp.waitUntil(() -> activity.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
    assertEquals(0, rows());
    activity.findViewById(R.id.fab).performClick();
    // The backup is made off the main thread, so the test waits for the row to appear.
    TestApp.waitUntil(() -> rows() == 1);
    return row(0);
  }

  /** Taps the backup's row and presses a button of the dialog that opens. */
  private void press(int button) {
    // Position getNumColumns is the first backup. A null view and id 0 are enough for the grid's
    // click listener.
    grid.performItemClick(null, grid.getNumColumns(), 0);
    // Runs the posted work that shows the row's dialog before its button is read.
    shadowOf(Looper.getMainLooper()).idle();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
  }

  /**
   * The dialogs live in the framework fragment manager, not the support one, and are found by tag.
   */
  private DialogFragment dialog(String tag) {
    return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
  }

  @Test public void backupAddsARowForTheDefaultFont() throws Exception {
    FontBackup backup = backUp();
    assertEquals("Roboto-Regular.ttf", backup.filename);
    assertArrayEquals(original, Files.readAllBytes(backup.getTtf().toPath()));

    // Lays the grid out again so the row added after the first layout gets a view.
    grid.layout(0, 0, 720, 2000);
    View row = grid.getChildAt(grid.getNumColumns());
    TextView name = row.findViewById(R.id.font_name);
    // The row shows the name read from the font itself ("DejaVu Sans"), not the file name
    // "Roboto-Regular.ttf".
    assertEquals("DejaVu Sans", name.getText().toString());
    assertEquals(backup.fontname, name.getText().toString());
    ImageView picture = row.findViewById(R.id.image);
    // The picture is drawn in the background, so the test waits for it.
    TestApp.waitUntil(() -> picture.getDrawable() != null); // the "Aa" drawn in the font
  }

  @Test public void restorePutsTheBackedUpBytesBack() throws Exception {
    FontBackup backup = backUp();
    // Overwrites the font with a single byte, so only a real restore can bring the original bytes
    // back.
    Files.write(SYSTEM_FONT.toPath(), new byte[] {0}); // the font changed since the backup

    press(DialogInterface.BUTTON_POSITIVE);
    // Success and failure both show a dialog under this tag; its class tells which one happened.
    TestApp.waitUntil(() -> dialog("restored-backup-dialog") != null);
    assertTrue(dialog("restored-backup-dialog") instanceof RebootDialog);
    assertArrayEquals(original, Files.readAllBytes(SYSTEM_FONT.toPath()));
    assertEquals(1, rows());
    // A restore keeps both the row and the backup's file.
    assertTrue(backup.getTtf().exists());
  }

  @Test public void deleteRemovesTheRowAndItsFiles() throws Exception {
    FontBackup backup = backUp();
    File directory = backup.getTtf().getParentFile();

    press(DialogInterface.BUTTON_NEUTRAL);
    TestApp.waitUntil(() -> rows() == 0);
    // Deleting removes the backup's whole directory and leaves the system font untouched.
    assertFalse(directory.exists());
    assertArrayEquals(original, Files.readAllBytes(SYSTEM_FONT.toPath()));
  }

  @Test public void failedRestoreShowsTheErrorAndLeavesTheFont() throws Exception {
    FontBackup backup = backUp();
    // With the backed-up file gone, the restore has nothing to copy.
    assertTrue(backup.getTtf().delete());

    press(DialogInterface.BUTTON_POSITIVE);
    TestApp.waitUntil(() -> dialog("restored-backup-dialog") != null);
    assertTrue(dialog("restored-backup-dialog") instanceof FontInstallErrorDialog);
    assertArrayEquals(original, Files.readAllBytes(SYSTEM_FONT.toPath()));
  }
}
