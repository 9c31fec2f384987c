/*
 * Checks FlipFontPackageReceiver against package broadcasts. This app's own update and an unknown
 * package post no notification. A FlipFont package's install posts notification 167, whose content
 * intent opens the settings font-list activity. Install and full removal each publish an event
 * carrying the package name on the default EventBus. The test registers itself in setUp and
 * unregisters in tearDown, and collects both event types into one list, so order across types is
 * checked too.
 */
package com.jrummyapps.fontfix.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.jrummyapps.fontfix.TestApp;
import com.jrummyapps.fontfix.events.NameResult;
import com.jrummyapps.fontfix.events.StatusEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** A FlipFont font package added to or removed from a device with FlipFont font settings. */
@RunWith(RobolectricTestRunner.class)
public class FlipFontPackageReceiverTest {

  private static final String FONT = "com.monotype.android.font.dejavu";

  @Rule public final TestApp app = new TestApp();

  /**
   * Both subscriber methods append to this one list, so it records events in delivery order,
   * whichever type they are.
   */
  private final List<Object> events = new ArrayList<>();

  @Subscribe public void onEvent(NameResult event) {
    events.add(event.text);
  }

  @Subscribe public void onEvent(StatusEvent event) {
    events.add(event.message);
  }

  @Before public void setUp() {
    // EventBus accepts the registration because the two onEvent methods carry @Subscribe.
    EventBus.getDefault().register(this);
  }

  @After public void tearDown() {
    EventBus.getDefault().unregister(this);
  }

  /** The system's part: the broadcast goes to the receiver that the manifest names for it. */
  private static void deliver(Intent intent) {
    Application app = RuntimeEnvironment.getApplication();
    // Resolves the intent against the manifest Robolectric loaded. get(0) throws when nothing
    // matches, so an intent the manifest does not route to the receiver fails here before
    // onReceive runs.
    List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
    assertEquals(FlipFontPackageReceiver.class.getName(), receivers.get(0).activityInfo.name);
    // Each delivery uses a new receiver, so no instance field carries over between broadcasts.
    new FlipFontPackageReceiver().onReceive(app, intent);
  }

  @Test public void anAddedFlipFontPackageIsAnnouncedAndItsRemovalPosted() {
    Application app = RuntimeEnvironment.getApplication();
    // Makes the package manager know the settings font-list activity, which the notification's
    // content intent is later expected to name.
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(
        new ComponentName("com.android.settings", "com.android.settings.flipfont.FontListProgressActivity"));
    PackageInfo font = new PackageInfo();
    font.packageName = FONT;
    font.applicationInfo = new ApplicationInfo();
    font.applicationInfo.packageName = FONT;
    font.applicationInfo.nonLocalizedLabel = "DejaVu FlipFont";
    // Only FONT is installed. The com.example.other package of the next step is unknown to the
    // package manager.
    shadowOf(app.getPackageManager()).installPackage(font);
    ShadowNotificationManager notifications =
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    // This app's own update carries no package: nothing happens.
    deliver(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
    deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
    // A size of 0 covers both broadcasts above.
    assertEquals(0, notifications.size());

    deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + FONT)));
    Notification notification = notifications.getNotification(167);
    assertEquals("Tap to apply the font", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertEquals("com.android.settings.flipfont.FontListProgressActivity",
        shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    // Exactly one event on install, and its text or message is the package name.
    assertEquals(List.of(FONT), events);

    deliver(new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:" + FONT)));
    // Full removal adds a second event with the same package name.
    assertEquals(List.of(FONT, FONT), events);
  }
}
