/*
 * Tests a download request's run through the Downloader service on Robolectric, against the test
 * font server. The test instance registers on the default EventBus around each test and records
 * completed, removed, cancelled and finished events in events, and each progress notification's
 * text in progressTexts. start clears events and starts the service from the intent the request
 * sent, and finish waits until the service stops itself. The hold latch and cancelOnProgress let a
 * test pause or cancel a download from inside its progress event, on the download's thread.
 */
package com.jrummyapps.android.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jrummyapps.android.downloader.activities.DownloadDialogActivity;
import com.jrummyapps.android.downloader.events.DownloadAddedEvent;
import com.jrummyapps.android.downloader.events.DownloadCancelledEvent;
import com.jrummyapps.android.downloader.events.DownloadCompletedEvent;
import com.jrummyapps.android.downloader.events.DownloadProgressEvent;
import com.jrummyapps.android.downloader.events.DownloadRemovedEvent;
import com.jrummyapps.android.downloader.events.DownloadRequestFinishedEvent;
import com.jrummyapps.fontfix.TestApp;

import fontserver.FontServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A DownloadRequest run by the Downloader service and its DownloadThread. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

  @Rule public final TestApp test = TestApp.withServer();

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Synchronized because subscribers run on whichever thread posts the event, which can be the
   * download thread.
   */
  private final List<Object> events = Collections.synchronizedList(new ArrayList<>());
  private final List<String> progressTexts = new ArrayList<>();
  private boolean cancelOnProgress;
  /** Holds the download at its first progress, while the test looks at it. */
  private volatile CountDownLatch hold;
  /**
   * Set just before the subscriber blocks, so a test can wait until the download thread is parked
   * on the latch.
   */
  private volatile boolean held;

  @Subscribe public void onEvent(DownloadCompletedEvent event) {
    events.add(event);
  }

  @Subscribe public void onEvent(DownloadRemovedEvent event) {
    events.add(event);
  }

  @Subscribe public void onEvent(DownloadCancelledEvent event) {
    events.add(event);
  }

  @Subscribe public void onEvent(DownloadRequestFinishedEvent event) {
    events.add(event);
  }

  /** The user presses Cancel while the file comes in (on the download's own thread). */
  @Subscribe(threadMode = ThreadMode.POSTING) public void onEvent(DownloadProgressEvent event) throws InterruptedException {
    if (cancelOnProgress) event.download.markCancelled();
    // Read once into a local: the test sets hold to null after counting down, and the subscriber
    // must await the same latch it checked.
    CountDownLatch latch = hold;
    if (latch != null) {
      held = true;
      latch.await();
    }
  }

  /** The progress notification, as the notifier has just posted it. */
  @Subscribe(threadMode = ThreadMode.MAIN, priority = -1) public void onEvent(DownloadAddedEvent event) {
    // Priority -1 places this after default-priority main-thread subscribers; each added download
    // appends one text, so a request of two files gives two entries.
    Notification notification = notifications().getNotification(event.request.requestId);
    progressTexts.add(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
  }

  @Before public void setUp() {
    EventBus.getDefault().register(this);
  }

  @After public void tearDown() {
    // The default EventBus is shared by every test in the process; without this, earlier test
    // instances would keep recording events.
    EventBus.getDefault().unregister(this);
  }

  private org.robolectric.shadows.ShadowNotificationManager notifications() {
    return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
  }

  private Download download(String file) {
    // Builds the server path from the file name: "DejaVuSansMono.ttf" loses ".ttf" and is
    // lower-cased to "dejavusansmono", giving
    // googlefonts/dejavusansmono/regular/DejaVuSansMono.ttf.
    String folder = file.replaceFirst("\\.ttf$", "").toLowerCase();
    return new Download.DownloadBuilder(test.server.getBaseUrl() + "googlefonts/" + folder + "/regular/" + file)
        .setName(file).setFileName(file).setDestination(new File(app.getCacheDir(), "downloads/" + file)).build();
  }

  /** Starts the service the request asks for, as the system would. */
  private Downloader start(DownloadRequest request) {
    events.clear();
    request.start(app);
    // request.start only asks for the service; Robolectric records the intent, and the test builds
    // the service from it and delivers it with start id 1.
    Intent intent = shadowOf(app).getNextStartedService();
    assertEquals(Downloader.class.getName(), intent.getComponent().getClassName());
    return Robolectric.buildService(Downloader.class, intent).create().startCommand(0, 1).get();
  }

  /** Waits for the service to stop itself, once the request's last event has reached the main thread. */
  private void finish(Downloader service) throws Exception {
    TestApp.waitUntil(() -> shadowOf(service).isStoppedBySelf());
    // The finished event must come after every per-file event.
    assertTrue(events.get(events.size() - 1) instanceof DownloadRequestFinishedEvent);
  }

  private DownloadRequest run(DownloadRequest request) throws Exception {
    finish(start(request));
    return request;
  }

  /** The details dialog of a download, as DownloadDialogActivity shows it for the intent. */
  private AlertDialog details(Activity activity) {
    return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("ManageDownloadDialog")).getDialog();
  }

  @Test public void downloadsEachFileOfARequestAndNotifies() throws Exception {
    Download sans = download("DejaVuSans.ttf");
    Download mono = download("DejaVuSansMono.ttf");
    // One request of two downloads, sans first and mono second, so the notification counts them as
    // 1/2 and then 2/2.
    DownloadRequest request = sans.toBuilder().addDownload(mono).build();
    // A part left by an earlier try: the server sends the whole file, which takes its place.
    File part = new File(sans.getDestinationFile().getPath() + ".download");
    part.getParentFile().mkdirs();
    // 1000 zero bytes under the .download name used for a part file; the byte comparison below
    // proves the server's whole file replaced them rather than being added to them.
    Files.write(part.toPath(), new byte[1000]);
    hold = new CountDownLatch(1);
    Downloader service = start(request);
    // Waits until the first download is parked in the progress subscriber and its progress text is
    // recorded.
    TestApp.waitUntil(() -> held && !progressTexts.isEmpty());
    // A tap on the progress notification opens the download's details, with Stop while it runs.
    Notification progress = notifications().getNotification(request.requestId);
    Intent tap = shadowOf(progress.contentIntent).getSavedIntent();
    AlertDialog details = details(Robolectric.buildActivity(DownloadDialogActivity.class, tap).setup().get());
    assertEquals("DejaVuSans.ttf", ((TextView) details.findViewById(R.id.file)).getText().toString());
    assertEquals("Stop", details.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    hold.countDown();
    // Cleared after the release so the second file's progress events do not wait.
    hold = null;
    finish(service);
    assertEquals("Open", details.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    // One DownloadCompletedEvent per file plus the finished event that finish checked is last.
    assertEquals(3, events.size());
    assertTrue(events.get(0) instanceof DownloadCompletedEvent);
    assertTrue(events.get(1) instanceof DownloadCompletedEvent);
    assertArrayEquals(Files.readAllBytes(new File(FontServer.FONTS, "DejaVuSans.ttf").toPath()),
        Files.readAllBytes(sans.getDestinationFile().toPath()));
    assertFalse(new File(sans.getDestinationFile().getPath() + ".download").exists());
    assertEquals(FontServer.FONTS.toPath().resolve("DejaVuSansMono.ttf").toFile().length(), mono.getDestinationFile().length());
    assertEquals(List.of("In progress 1/2", "In progress 2/2"), progressTexts);
    Notification complete = notifications().getNotification(request.getCompletedNotificationId());
    assertEquals("Download complete", complete.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
  }

  @Test public void aFileAlreadyThereOrCancelledIsNotReportedAsDownloaded() throws Exception {
    Download sans = download("DejaVuSans.ttf");
    run(sans.toBuilder().build());
    // Kept so the second run can be shown not to rewrite the file.
    long modified = sans.getDestinationFile().lastModified();
    // The same file again: it is there, so it is complete, once.
    run(download("DejaVuSans.ttf").toBuilder().build());
    // Two events: a single completed event marked alreadyDownloaded, then the finished event.
    assertEquals(2, events.size());
    assertTrue(((DownloadCompletedEvent) events.get(0)).alreadyDownloaded);
    assertEquals(modified, sans.getDestinationFile().lastModified());

    // From here on, each progress event cancels its download on the download thread.
    cancelOnProgress = true;
    Download mono = download("DejaVuSansMono.ttf");
    DownloadRequest request = run(mono.toBuilder().build());
    // Again two events, now a cancelled event then the finished one, and no file is left at the
    // destination.
    assertEquals(2, events.size());
    assertTrue(events.get(0) instanceof DownloadCancelledEvent);
    assertFalse(mono.getDestinationFile().exists());
    Notification cancelled = notifications().getNotification(request.getCancelledNotificationId());
    assertEquals("Download cancelled", cancelled.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    // Nor is it taken up again when the device starts.
    Downloader boot = Robolectric.buildService(Downloader.class, new Intent().putExtra("resume_downloads", true)).create().startCommand(0, 1).get();
    // Waits for either outcome, so a wrongly started service fails the next assertion instead of
    // timing out.
    TestApp.waitUntil(() -> shadowOf(boot).isStoppedBySelf() || shadowOf(app).peekNextStartedService() != null);
    assertNull(shadowOf(app).peekNextStartedService());

    // A file the server does not have is reported unsuccessful, not complete.
    DownloadRequest missing = run(download("Missing.ttf").toBuilder().build());
    Notification failed = notifications().getNotification(missing.getFailedNotificationId());
    assertEquals("Download unsuccessful", failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertNull(notifications().getNotification(missing.getCompletedNotificationId()));
  }

  @Test public void theDetailsOfADownloadFollowItToItsEnd() throws Exception {
    Download sans = download("DejaVuSans.ttf");
    DownloadRequest first = sans.toBuilder().build();
    // Every download in this test stops at its first progress event until the latch is released,
    // including the second request's.
    hold = new CountDownLatch(1);
    Downloader service = start(first);
    Downloader other = start(download("DejaVuSansMono.ttf").toBuilder().build());
    // One progress text per request shows both are running.
    TestApp.waitUntil(() -> progressTexts.size() == 2);
    // The first request's notification opens its own download while a second one runs.
    Intent tap = shadowOf(notifications().getNotification(first.requestId).contentIntent).getSavedIntent();
    AlertDialog tapped = details(Robolectric.buildActivity(DownloadDialogActivity.class, tap).setup().get());
    // A copy through a Parcel, as saved state keeps it, still runs, and opens the file once complete.
    Parcel parcel = Parcel.obtain();
    sans.writeToParcel(parcel, 0);
    // Rewinds to the start before reading back what was just written.
    parcel.setDataPosition(0);
    Intent intent = new Intent(app, DownloadDialogActivity.class).putExtra("download", Download.CREATOR.createFromParcel(parcel));
    Activity activity = Robolectric.buildActivity(DownloadDialogActivity.class, intent).setup().get();
    AlertDialog details = details(activity);
    // Read while the download is still held, so the remaining time is that of a running download,
    // which must not be N/A.
    String remaining = ((TextView) details.findViewById(R.id.remaining)).getText().toString();
    hold.countDown();
    hold = null;
    finish(service);
    finish(other);
    assertEquals("DejaVuSans.ttf", ((TextView) tapped.findViewById(R.id.file)).getText().toString());
    assertNotEquals("N/A", remaining);
    // Once the download is complete, the positive button opens the file; the started activity's
    // data is the destination file's Uri.
    details.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    TestApp.idle();
    assertEquals(Uri.fromFile(sans.getDestinationFile()), shadowOf(activity).getNextStartedActivity().getData());
  }
}
