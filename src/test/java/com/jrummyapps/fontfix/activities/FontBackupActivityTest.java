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

import com.jrummyapps.fontfix.dialogs.FontInstallErrorDialog;
import com.jrummyapps.fontfix.dialogs.RebootDialog;
import com.jrummyapps.fontfix.models.FontBackup;
import com.valdaza.font.installer.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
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

  private static final File SYSTEM_FONT = new File("/system/fonts/Roboto-Regular.ttf");

  private byte[] original;
  private FontBackupActivity activity;
  private GridView grid;

  @Before public void keepTheSystemFont() throws Exception {
    original = Files.readAllBytes(SYSTEM_FONT.toPath());
  }

  @After public void putTheSystemFontBack() throws Exception {
    Files.write(SYSTEM_FONT.toPath(), original);
  }

  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      Thread.sleep(10);
    }
    assertTrue(condition.getAsBoolean());
  }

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
    grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
    grid.layout(0, 0, 720, 2000);
    waitFor(() -> activity.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
    assertEquals(0, rows());
    activity.findViewById(R.id.fab).performClick();
    waitFor(() -> rows() == 1);
    return row(0);
  }

  /** Taps the backup's row and presses a button of the dialog that opens. */
  private void press(int button) {
    grid.performItemClick(null, grid.getNumColumns(), 0);
    shadowOf(Looper.getMainLooper()).idle();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
  }

  private DialogFragment dialog(String tag) {
    return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
  }

  @Test public void backupAddsARowForTheDefaultFont() throws Exception {
    FontBackup backup = backUp();
    assertEquals("Roboto-Regular.ttf", backup.filename);
    assertArrayEquals(original, Files.readAllBytes(backup.getTtf().toPath()));

    grid.layout(0, 0, 720, 2000);
    View row = grid.getChildAt(grid.getNumColumns());
    TextView name = row.findViewById(R.id.font_name);
    assertTrue(name.getText().toString().startsWith("DejaVu"));
    assertEquals(backup.fontname, name.getText().toString());
    ImageView picture = row.findViewById(R.id.image);
    waitFor(() -> picture.getDrawable() != null); // the "Aa" drawn in the font
  }

  @Test public void restorePutsTheBackedUpBytesBack() throws Exception {
    FontBackup backup = backUp();
    Files.write(SYSTEM_FONT.toPath(), new byte[] {0}); // the font changed since the backup

    press(DialogInterface.BUTTON_POSITIVE);
    waitFor(() -> dialog("restored-backup-dialog") != null);
    assertTrue(dialog("restored-backup-dialog") instanceof RebootDialog);
    assertArrayEquals(original, Files.readAllBytes(SYSTEM_FONT.toPath()));
    assertEquals(1, rows());
    assertTrue(backup.getTtf().exists());
  }

  @Test public void deleteRemovesTheRowAndItsFiles() throws Exception {
    FontBackup backup = backUp();
    File directory = backup.getTtf().getParentFile();

    press(DialogInterface.BUTTON_NEUTRAL);
    waitFor(() -> rows() == 0);
    assertFalse(directory.exists());
    assertArrayEquals(original, Files.readAllBytes(SYSTEM_FONT.toPath()));
  }

  @Test public void failedRestoreShowsTheErrorAndLeavesTheFont() throws Exception {
    FontBackup backup = backUp();
    assertTrue(backup.getTtf().delete());

    press(DialogInterface.BUTTON_POSITIVE);
    waitFor(() -> dialog("restored-backup-dialog") != null);
    assertTrue(dialog("restored-backup-dialog") instanceof FontInstallErrorDialog);
    assertArrayEquals(original, Files.readAllBytes(SYSTEM_FONT.toPath()));
  }
}
