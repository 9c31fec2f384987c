/*
 * Tests CrossPromoActivity against a JSON config that is written to a temporary file and named by
 * the "remote.config.file" system property. The grid shows one cell for each app in "rootapps",
 * and a "rootapps" value that is not a valid list gives an empty grid. Tapping an app's download
 * view starts ACTION_VIEW on its link and schedules an RTC_WAKEUP alarm aimed at
 * InstalledEventReceiver. When that receiver runs, it logs under "Answers" only once the package
 * is installed. openWithConfig does the shared setup, and the property is cleared after each test.
 */
package com.jrummyapps.fontfix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.widget.GridView;
import android.widget.TextView;

import com.jrummyapps.fontfix.receivers.InstalledEventReceiver;
import com.valdaza.font.installer.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/** The promo screen shows the apps of the "rootapps" config; a tap opens one and checks later. */
@RunWith(RobolectricTestRunner.class)
public class CrossPromoActivityTest {

  /**
   * Two apps. The second one's link and package name are what the tap test expects to see.
   */
  private static final String TWO_APPS = "{\"rootapps\": ["
      + "{\"packageName\": \"com.example.one\", \"name\": \"App One\", \"description\": \"First\","
      + " \"link\": \"https://example.com/one\"},"
      + "{\"packageName\": \"com.example.two\", \"name\": \"App Two\", \"description\": \"Second\","
      + " \"link\": \"https://example.com/two\"}]}";

  /**
   * System properties last for the whole JVM, so without this a later test would still read this
   * test's config file.
   */
  @After public void clearConfig() {
    System.clearProperty("remote.config.file");
  }

  /**
   * The property is set before the activity is created, so it is in place when the activity
   * starts. The idle runs work posted to the main thread. measure(0, 0) passes UNSPECIFIED specs,
   * and the layout to 1080x1920 makes the grid create its child views, which getChildCount and
   * getChildAt need.
   */
  private GridView openWithConfig(String json) throws Exception {
    File config = File.createTempFile("config", ".json");
    config.deleteOnExit();
    Files.write(config.toPath(), json.getBytes("UTF-8"));
    System.setProperty("remote.config.file", config.getPath());
    CrossPromoActivity activity = Robolectric.setupActivity(CrossPromoActivity.class);
    shadowOf(Looper.getMainLooper()).idle();
    GridView grid = activity.findViewById(R.id.list);
    grid.measure(0, 0);
    grid.layout(0, 0, 1080, 1920);
    return grid;
  }

  @Test public void gridShowsTheConfiguredAppsAndNoneForBadConfig() throws Exception {
    GridView grid = openWithConfig(TWO_APPS);
    // The child count equals the number of apps only because the 1080x1920 layout has room for
    // both cells.
    assertEquals(2, grid.getChildCount());
    assertEquals("App One", ((TextView) grid.getChildAt(0).findViewById(R.id.app_name)).getText());
    assertEquals("App Two", ((TextView) grid.getChildAt(1).findViewById(R.id.app_name)).getText());

    // Here "rootapps" is a string rather than an array. The test expects an empty adapter, not an
    // exception.
    assertEquals(0, openWithConfig("{\"rootapps\": \"[{not json\"}").getCount());
  }

  @Test public void tapOpensTheLinkAndTheAlarmChecksTheInstall() throws Exception {
    GridView grid = openWithConfig(TWO_APPS);
    // Child 1 is "App Two", so the link and package name asserted below belong to that app.
    grid.getChildAt(1).findViewById(R.id.download_tv).performClick();

    Context context = grid.getContext();
    // The grid's context is the activity itself, so the activity's shadow has recorded the started
    // intent.
    Intent started = shadowOf((android.app.Activity) context).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    assertEquals(Uri.parse("https://example.com/two"), started.getData());

    AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
    assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
    // The alarm carries a PendingIntent; its saved intent shows where the alarm will deliver.
    Intent check = shadowOf(alarm.operation).getSavedIntent();
    assertEquals(InstalledEventReceiver.class.getName(), check.getComponent().getClassName());
    // getReceiverInfo throws if the component is not declared, so this also checks that the
    // receiver is in the manifest.
    assertNotNull(context.getPackageManager().getReceiverInfo(
        new ComponentName(context, InstalledEventReceiver.class), 0));

    // Not installed: nothing is logged; installed: the install is logged.
    ShadowLog.clear();
    // The receiver is called directly with the alarm's intent, instead of waiting for the alarm to
    // fire.
    new InstalledEventReceiver().onReceive(context, check);
    assertTrue(ShadowLog.getLogsForTag("Answers").isEmpty());
    PackageInfo installed = new PackageInfo();
    installed.packageName = "com.example.two";
    // Installs the package in the shadow package manager. The second delivery of the same intent
    // should then log exactly one install.
    shadowOf(context.getPackageManager()).installPackage(installed);
    new InstalledEventReceiver().onReceive(context, check);
    List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Answers");
    assertEquals(1, logs.size());
    // The logged message is passed as the failure text, so a mismatch shows what was actually
    // logged.
    assertTrue(logs.get(0).msg, logs.get(0).msg.contains("App Two (com.example.two)=installed"));
  }
}
