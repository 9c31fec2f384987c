/*
 * Robolectric tests drive the install flow end to end and check the device files it leaves behind.
 * Each test first calls showInstallDialog for one downloaded font, then presses dialog buttons in
 * turn. The dialog helper polls the fragment manager by tag, so each step waits until the next
 * dialog is really shown. The cases are a full install with a reboot, a cancelled warning, a
 * failed FLIPFONT download, leaving the app mid-install, and a device without root. The events
 * list is filled by onEvent from the default EventBus, which setUp registers and tearDown
 * unregisters around each test.
 */
package com.jrummyapps.fontfix.fontlist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jrummyapps.android.downloader.Downloader;
import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.prefs.PrefsManager;
import com.jrummyapps.android.roottools.BinaryFinder;
import com.jrummyapps.fontfix.TestApp;
import com.jrummyapps.fontfix.dialogs.FontWarningDialog;
import com.jrummyapps.fontfix.events.FontListsPair;
import com.jrummyapps.fontfix.models.FontBackup;
import com.jrummyapps.fontfix.models.FontInfo;
import com.jrummyapps.fontfix.utils.DeviceInfo;
import com.valdaza.font.installer.R;
import com.jrummyapps.fontfix.utils.FontBackupHelper;
import com.jrummyapps.fontfix.utils.TypefaceLoader;
import com.jrummyapps.fontfix.utils.UrlClickMovement;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * "Install" on a font of the list: FontInstallDialog runs FontInstallTask against the font server
 * and device stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class FontInstallTest {

  /**
   * Built with withServer, so a started font list has fonts to load.
   */
  @Rule public final TestApp app = TestApp.withServer();

  /**
   * Set by showInstallDialog; fragment() and dialog() read it, so they only work after that call.
   */
  private Activity activity;
  /**
   * Cleared just before TypefaceLoader runs, so a non-empty list means a FontListsPair was posted
   * after that point.
   */
  private final List<Object> events = new ArrayList<>();

  /**
   * Only called while this instance is registered on the bus, which setUp does.
   */
  @Subscribe public void onEvent(FontListsPair pair) {
    events.add(pair);
  }

  @Before public void setUp() {
    // Registration must come before any loader runs, or its FontListsPair is never seen and the
    // wait in showInstallDialog finds nothing.
    EventBus.getDefault().register(this);
    // The downloader asks for storage access: the user grants it.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  @After public void tearDown() {
    // EventBus.getDefault is one bus per process, so an instance left registered would keep
    // receiving events from later tests.
    EventBus.getDefault().unregister(this);
  }

  private static byte[] bytes(File file) throws IOException {
    return Files.readAllBytes(file.toPath());
  }

  /**
   * Returns null until a fragment with that tag has been added to the activity's framework
   * FragmentManager.
   */
  private DialogFragment fragment(String tag) {
    return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
  }

  private AlertDialog dialog(String tag) {
    // Polls for both the fragment and its dialog, and looks the fragment up afresh on each poll.
    TestApp.waitUntil(() -> fragment(tag) != null && fragment(tag).getDialog() != null);
    return (AlertDialog) fragment(tag).getDialog();
  }

  /**
   * The font's file is downloaded (as a pack's fonts are); then "install now" on it in the list's
   * Downloaded filter loads its details (LIST), and MainFontListFragment shows FontInstallDialog.
   */
  private FontInfo showInstallDialog(String name) throws Exception {
    FontListScreen screen = new FontListScreen().start();
    activity = screen.activity();
    FontInfo font = screen.font(name);
    // Drops pairs posted while the list loaded, so the wait below only ends on this loader's
    // result.
    events.clear();
    new TypefaceLoader(Arrays.asList(font)).execute();
    TestApp.waitUntil(() -> !events.isEmpty());
    // With the file now present, the Downloaded filter leaves this font in the grid.
    screen.select(R.id.action_filter_downloaded);
    // The grid is laid out at 720 by 4000 so that it creates child views; getChildAt reads those
    // children.
    screen.grid().measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    screen.grid().layout(0, 0, 720, 4000);
    // Children are indexed from the first visible row: adapter position 3 with first visible
    // position 0 gives child 3.
    int cell = screen.position(name) - screen.grid().getFirstVisiblePosition();
    screen.grid().getChildAt(cell).findViewById(R.id.install_now).performClick();
    return font;
  }

  @Test public void installsAListedFontIntoSystemFontsAndRebootsOnRequest() throws Exception {
    FontInfo mono = showInstallDialog("DejaVu Sans Mono");
    AlertDialog install = dialog("FontInstallDialog");
    // The install dialog is titled with the font's name.
    assertEquals("DejaVu Sans Mono", ((TextView) install.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

    // The warning names the system file that will be replaced, Roboto-Regular.ttf unless another
    // is picked.
    AlertDialog warning = dialog("FontWarningDialog");
    TextView message = warning.findViewById(android.R.id.message);
    assertTrue(message.getText().toString().contains("Roboto-Regular.ttf"));
    // Its link lists the system fonts: another one may be picked.
    ((UrlClickMovement) message.getMovementMethod()).onLinkClicked("system_fonts");
    AlertDialog systemFonts = dialog("SystemFontsDialog");
    List<String> files = Arrays.asList(new File("/system/fonts").list());
    // The index comes from the File.list order of /system/fonts, which the picker's rows must
    // share for this click to land on Roboto-Bold.ttf.
    systemFonts.getListView().performItemClick(null, files.indexOf("Roboto-Bold.ttf"), 0);
    // The warning text changes as soon as a file is picked, before the picker is closed.
    assertTrue(message.getText().toString().contains("Roboto-Bold.ttf"));
    systemFonts.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

    // The reboot prompt appears only after the copy, so the files can be checked from here on.
    AlertDialog reboot = dialog("RebootPromptDialog");
    // The font went into the picked file, Roboto-Bold.ttf, while the default target
    // Roboto-Regular.ttf keeps its old bytes.
    assertArrayEquals(bytes(mono.getFontFile()), bytes(TestApp.SYSTEM_BOLD));
    assertArrayEquals(bytes(TestApp.SANS), bytes(TestApp.SYSTEM_FONT));
    FilePermission permission = new LocalFile(TestApp.SYSTEM_BOLD).getPermission();
    // The installed file is left with mode 644 and owner uid 0.
    assertEquals("644", permission.octalMode);
    assertEquals(0, permission.uid);
    List<FontBackup> backups = FontBackupHelper.getBackups();
    // Exactly one backup is made, of the replaced file, holding its bytes from before the install.
    assertEquals(1, backups.size());
    assertEquals("Roboto-Bold.ttf", backups.get(0).filename);
    assertArrayEquals(bytes(TestApp.SANS_BOLD), bytes(backups.get(0).getTtf()));

    // Deleted first so that the wait below only passes on a reboot line written after the click;
    // DEVICE_LOG must be set in the environment.
    File log = new File(System.getenv("DEVICE_LOG"));
    log.delete();
    reboot.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    TestApp.waitUntil(() -> {
      try {
        return log.exists() && new String(bytes(log)).contains("reboot");
      } catch (IOException e) {
        // A read error is rethrown unchecked, so it ends the test instead of counting as "not
        // yet".
        throw new UncheckedIOException(e);
      }
    });
  }

  @Test public void aCancelledWarningChangesNothingAndTheWarningCanBeTurnedOff() throws Exception {
    FontInfo serif = showInstallDialog("DejaVu Serif");
    dialog("FontInstallDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    dialog("FontWarningDialog").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    // The sleep and looper idle give any background work time to post and run, so the missing
    // reboot prompt means nothing was installed.
    Thread.sleep(200);
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(activity.getFragmentManager().findFragmentByTag("RebootPromptDialog"));
    assertArrayEquals(bytes(TestApp.SANS), bytes(TestApp.SYSTEM_FONT));
    assertTrue(FontBackupHelper.getBackups().isEmpty());

    // With this preference false, the install click leads straight to the reboot prompt and no
    // warning is shown.
    PrefsManager.getInstance().putBoolean("show_font_install_warning_dialog", false);
    showInstallDialog("DejaVu Serif");
    dialog("FontInstallDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    dialog("RebootPromptDialog");
    // Without a warning to pick another file, the font replaces the default target.
    assertArrayEquals(bytes(serif.getFontFile()), bytes(TestApp.SYSTEM_FONT));
  }

  @Test public void aFailedFlipFontDownloadIsReported() throws Exception {
    // In this mode the install goes through a download, shown by DownloadProgressDialog.
    PrefsManager.getInstance().putString("font_install_mode", "FLIPFONT");
    showInstallDialog("DejaVu Sans");
    dialog("FontInstallDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    dialog("DownloadProgressDialog");
    // Robolectric only records a started service, so the test takes the intent and runs Downloader
    // itself with flags 0 and start id 1.
    TestApp.waitUntil(() -> shadowOf(activity.getApplication()).peekNextStartedService() != null);
    Intent service = shadowOf(activity.getApplication()).getNextStartedService();
    assertEquals(Downloader.class.getName(), service.getComponent().getClassName());
    Downloader downloader = Robolectric.buildService(Downloader.class, service).create().startCommand(0, 1).get();
    // The service stopping itself marks the end of the failed download.
    TestApp.waitUntil(() -> shadowOf(downloader).isStoppedBySelf());
    assertEquals("Download unsuccessful", ShadowToast.getTextOfLatestToast());
    // On failure the progress dialog is removed and the system font stays as it was.
    assertNull(activity.getFragmentManager().findFragmentByTag("DownloadProgressDialog"));
    assertArrayEquals(bytes(TestApp.SANS), bytes(TestApp.SYSTEM_FONT));
  }

  @Test public void anInstallGoesOnWhenTheUserLeavesBeforeItsWarningShows() throws Exception {
    FontInfo serif = showInstallDialog("DejaVu Serif");
    dialog("FontInstallDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    activity.finish(); // the user leaves the app while the install starts
    // the font is copied, and the task leaves the bus when it is done
    TestApp.waitUntil(() -> TestApp.SYSTEM_FONT.length() == serif.getFontFile().length()
        && !EventBus.getDefault().hasSubscriberForEvent(FontWarningDialog.InstallWarningEvent.class));
    // Runs whatever is still queued before the bytes are compared.
    TestApp.idle();
    assertArrayEquals(bytes(serif.getFontFile()), bytes(TestApp.SYSTEM_FONT));
  }

  /** A device without root. */
  @Implements(BinaryFinder.class)
  public static class ShadowNoRoot {
    /**
     * Makes the root check report that the device has no root.
     */
    @Implementation public static boolean isRootAvailable() {
      return false;
    }
  }

  /**
   * The roottools package is instrumented so that Robolectric applies the shadow to BinaryFinder.
   */
  @Config(shadows = ShadowNoRoot.class, instrumentedPackages = "com.jrummyapps.android.roottools")
  @Test public void aDeviceWithoutRootGetsRootCheckDialog() throws Exception {
    showInstallDialog("DejaVu Sans");
    dialog("FontInstallDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AlertDialog rootCheck = dialog("RootCheckDialog");
    String text = ((TextView) rootCheck.findViewById(R.id.device_name)).getText().toString();
    // The text is passed as the failure message, so a mismatch shows what the dialog said.
    assertTrue(text, text.startsWith(DeviceInfo.getInstance().getDeviceName() + " is not rooted"));
    // The root check stops the flow before the warning dialog, and the system font is untouched.
    assertNull(activity.getFragmentManager().findFragmentByTag("FontWarningDialog"));
    assertArrayEquals(bytes(TestApp.SANS), bytes(TestApp.SYSTEM_FONT));
  }
}
