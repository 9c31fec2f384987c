/*
 * Tests the file picker that the font list's fab opens, starting from external storage, where
 * setUp creates "Fonts" holding a DejaVu Serif copy. The helpers read the picker's title, rows and
 * icon colours. waitForListing idles until the wanted directory is listed, granting each new
 * storage permission request along the way. The tests cover installing a picked file through
 * FontInstallActivity, the warning and the reboot prompt; distinct icon colours; a permission
 * request after a declined rationale that does not block the main thread; sort order, "..", cancel
 * and the remembered last directory; and the scroll position being restored.
 */
package com.jrummyapps.fontfix.fontlist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ShapeDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.permissions.PermissionManager;
import com.jrummyapps.android.prefs.PrefsManager;
import com.jrummyapps.fontfix.TestApp;
import com.jrummyapps.fontfix.activities.FontInstallActivity;
import com.valdaza.font.installer.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The list's button opens the file picker; a font file picked in it is installed as a system font. */
@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {

  /**
   * The picker titles the storage root "Internal Storage" and appends "/" plus the name for each
   * directory below it.
   */
  private static final String STORAGE = "Internal Storage";
  private static final String FONTS = STORAGE + "/Fonts";
  private static final File SERIF = new File("/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf");

  @Rule public final TestApp app = TestApp.withServer();

  private FontListScreen screen;
  private File fonts;
  /**
   * The last request already granted. getLastRequestedPermission keeps returning the same request,
   * so this field makes sure each request is answered only once.
   */
  private ShadowActivity.PermissionsRequest answered;

  @Before public void setUp() throws Exception {
    fonts = new File(Environment.getExternalStorageDirectory(), "Fonts");
    // mkdirs returns true only if the directory did not exist yet, so each test must start from
    // empty storage.
    assertTrue(fonts.mkdirs());
    Files.copy(SERIF.toPath(), new File(fonts, "serif.ttf").toPath());
    // The list starts only after the file is in place.
    screen = new FontListScreen().start();
  }

  private DialogFragment dialog(String tag) {
    return (DialogFragment) screen.activity().getFragmentManager().findFragmentByTag(tag);
  }

  private DialogFragment picker() {
    return dialog("FilePickerDialog");
  }

  private DialogFragment waitForDialog(String tag) {
    TestApp.waitUntil(() -> dialog(tag) != null);
    return dialog(tag);
  }

  private ListView list() {
    return picker().getDialog().findViewById(android.R.id.list);
  }

  private String title() {
    return ((TextView) picker().getDialog().findViewById(R.id.title)).getText().toString();
  }

  private List<String> rows() {
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < list().getAdapter().getCount(); i++) {
      // Rows are LocalFile items; only their names are compared.
      rows.add(((LocalFile) list().getAdapter().getItem(i)).getName());
    }
    return rows;
  }

  /** Opens the picker with the list's button and waits for it to list the titled directory. */
  private void openPicker(String title) {
    screen.activity().findViewById(R.id.fab).performClick();
    waitForListing(title);
  }

  /** Waits for the picker to list the titled directory; grants storage access when it asks. */
  private void waitForListing(String title) {
    // Up to 3000 rounds of idle, each sleeping 10 ms, so roughly 30 s at most. The loop stops once
    // the picker exists and shows the wanted title.
    for (int i = 0; i < 3000 && !(picker() != null && title.equals(title())); i++) {
      TestApp.idle();
      ShadowActivity.PermissionsRequest request =
          shadowOf(screen.activity()).getLastRequestedPermission();
      // Identity comparison: only a request object not seen before gets a grant.
      if (request != null && request != answered) {
        answered = request;
        // Takes the recorded permission screen off the queue, so later getNextStartedActivity
        // calls see only the intents the test expects.
        shadowOf(screen.activity()).getNextStartedActivity(); // the system's permission screen
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            Arrays.asList(request.requestedPermissions));
        // Grants the permission in the shadow application first, then delivers the result to the
        // activity, as the system would.
        shadowOf(screen.activity().getApplication()).grantPermissions(request.requestedPermissions);
        screen.activity().onRequestPermissionsResult(request.requestCode,
            request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
      }
    }
    assertEquals(title, title());
  }

  private int iconColor(String name) {
    int position = rows().indexOf(name);
    // getView builds a fresh row for the name's position; its icon is a ShapeDrawable whose paint
    // colour is the value compared.
    ImageView image = list().getAdapter().getView(position, null, list()).findViewById(R.id.image);
    return ((ShapeDrawable) image.getDrawable()).getPaint().getColor();
  }

  private void tap(String name) {
    int position = rows().indexOf(name);
    list().performItemClick(null, position, position);
    TestApp.idle();
  }

  @Test public void pickedFontFileIsInstalledAsTheSystemFont() throws Exception {
    openPicker(STORAGE);
    tap("Fonts");
    waitForListing(FONTS);
    tap("serif.ttf");
    // With serif.ttf chosen, the select button starts FontInstallActivity for a result.
    picker().getDialog().findViewById(R.id.button_select).performClick();
    TestApp.idle();

    ShadowActivity.IntentForResult request =
        shadowOf(screen.activity()).getNextStartedActivityForResult();
    assertEquals(FontInstallActivity.class.getName(), request.intent.getComponent().getClassName());
    // the host opens the preview over the list, and hands its result back to the list
    screen.controller.pause();
    ActivityController<FontInstallActivity> preview =
        Robolectric.buildActivity(FontInstallActivity.class, request.intent).setup();
    TextView title = preview.get().findViewById(R.id.dialog_title);
    assertEquals("DejaVu Serif", title.getText().toString());
    preview.get().findViewById(R.id.positive_button).performClick();
    // The positive button must end the preview with RESULT_OK; its result intent is then handed to
    // the list.
    assertEquals(Activity.RESULT_OK, shadowOf(preview.get()).getResultCode());
    preview.pause();
    shadowOf(screen.activity()).receiveResult(request.intent, Activity.RESULT_OK,
        shadowOf(preview.get()).getResultIntent());
    screen.controller.resume();
    preview.stop().destroy();

    // After the result, the list shows a warning. Confirming it installs the font and brings up
    // the reboot prompt, and the system font then holds the Serif bytes.
    AlertDialog warning = (AlertDialog) waitForDialog("FontWarningDialog").getDialog();
    warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    assertNotNull(waitForDialog("RebootPromptDialog"));
    assertArrayEquals(Files.readAllBytes(SERIF.toPath()), Files.readAllBytes(TestApp.SYSTEM_FONT.toPath()));
  }

  @Test public void filesSharingAGlyphKeepTheirOwnColors() throws Exception {
    File storage = Environment.getExternalStorageDirectory();
    for (String name : new String[] {"fonts.tar", "fonts.zip"}) {
      // Both files have the same content and differ only by extension; the test expects each to
      // get its own icon colour.
      Files.copy(SERIF.toPath(), new File(storage, name).toPath());
    }
    openPicker(STORAGE);
    assertNotEquals(iconColor("fonts.tar"), iconColor("fonts.zip"));
  }

  @Test public void storageAccessAfterADeclinedRationaleAndWhileThePickerWaitsForIt() throws Exception {
    // a rationale for storage access is shown and declined
    shadowOf(screen.activity().getPackageManager())
        .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
    // The rationale is reported as needed, and the callback never calls proceed, so this first
    // request stays unanswered.
    PermissionManager permissions = PermissionManager.getInstance();
    permissions.requestPermissionsWithCallback(new PermissionManager.PermissionCallback() {
      @Override public void onRationaleNeeded(PermissionManager.ProceedCallback proceed, String... names) {}
      @Override public void onResult(PermissionManager.PermissionResult result) {}
    }, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    // the picker still asks the system for it, and its listing waits for the answer
    screen.activity().findViewById(R.id.fab).performClick();
    // Waits until the picker has asked the system for the permission or has already listed
    // storage.
    TestApp.waitUntil(() -> shadowOf(screen.activity()).getLastRequestedPermission() != null
        || picker() != null && STORAGE.equals(title()));
    ShadowActivity.PermissionsRequest asked = shadowOf(screen.activity()).getLastRequestedPermission();
    assertNotNull(asked);

    // the main thread asks for it meanwhile; if it is stuck, the request is answered after 5 s
    CountDownLatch returned = new CountDownLatch(1);
    AtomicBoolean stuck = new AtomicBoolean();
    Thread answerLate = new Thread(() -> {
      try {
        if (!returned.await(5, TimeUnit.SECONDS)) {
          stuck.set(true);
          permissions.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
              new int[] {PackageManager.PERMISSION_DENIED});
        }
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    });
    answerLate.start();
    // This call runs on the test's main thread while the picker's request is still pending; the
    // test expects it to return true.
    assertTrue(permissions.requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    returned.countDown();
    answerLate.join();
    // A true flag means the call returned only because of the late denial.
    assertFalse("the main thread waited for the picker's request", stuck.get());
    // After all this, the picker still lists storage once the permission is granted.
    waitForListing(STORAGE);
  }

  @Test public void pickerListsSortedStartsInTheLastDirectoryAndCancels() throws Exception {
    File storage = Environment.getExternalStorageDirectory();
    assertTrue(new File(storage, "zeta").mkdir());
    for (String name : new String[] {"font10.ttf", "Font9.ttf", "alpha.ttf"}) {
      Files.copy(SERIF.toPath(), new File(storage, name).toPath());
    }
    // directories first, then files, in natural order; ".." leads back up
    openPicker(STORAGE);
    // Directories come first, then files. Case is ignored and numbers compare by value, so
    // "Font9.ttf" comes before "font10.ttf". ".." leads even at the storage root.
    assertEquals(Arrays.asList("..", "Fonts", "zeta", "alpha.ttf", "Font9.ttf", "font10.ttf"), rows());
    tap("Fonts");
    waitForListing(FONTS);
    assertEquals(Arrays.asList("..", "serif.ttf"), rows());
    tap("..");
    waitForListing(STORAGE);

    // cancel closes the picker and picks nothing
    picker().getDialog().findViewById(R.id.button_cancel).performClick();
    // Runs main-thread work due within one second, so the dismissed dialog fragment is removed
    // before the checks.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertNull(picker());
    assertNull(shadowOf(screen.activity()).getNextStartedActivity());
    // Cancelling saves no last directory.
    assertNull(PrefsManager.getInstance().getString("font_picker_last_directory"));

    // a second tap on a file picks it; its directory is where the picker opens next
    openPicker(STORAGE);
    tap("Fonts");
    waitForListing(FONTS);
    // The first tap selects the file and the second picks it.
    tap("serif.ttf");
    tap("serif.ttf");
    Intent started = shadowOf(screen.activity()).getNextStartedActivity();
    assertEquals(FontInstallActivity.class.getName(), started.getComponent().getClassName());
    // The picked file's directory is stored, so the next open starts there.
    assertEquals(fonts.getPath(), PrefsManager.getInstance().getString("font_picker_last_directory"));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    openPicker(FONTS);
    assertEquals(Arrays.asList("..", "serif.ttf"), rows());
  }

  @Test public void pickerReturnsToWhereADirectoryWasScrolled() throws Exception {
    File storage = Environment.getExternalStorageDirectory();
    // Forty files make the list long enough to scroll.
    for (int i = 0; i < 40; i++) {
      Files.copy(SERIF.toPath(), new File(storage, "font" + i + ".ttf").toPath());
    }
    openPicker(STORAGE);
    // Puts item 20 at the top, moved 15 px above the list's edge, so both the position and the
    // offset must be restored.
    list().setSelectionFromTop(20, -15);
    TestApp.idle();
    tap("Fonts");
    waitForListing(FONTS);
    tap("..");
    waitForListing(STORAGE);
    TestApp.idle();
    // Going into "Fonts" and back returns to the same item and pixel offset.
    assertEquals(20, list().getFirstVisiblePosition());
    assertEquals(-15, list().getChildAt(0).getTop());
  }
}
