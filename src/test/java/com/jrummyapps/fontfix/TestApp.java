package com.jrummyapps.fontfix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jrummyapps.android.util.CachedHttpClient;
import com.jrummyapps.fontfix.fontlist.MainFontListFragment;
import com.jrummyapps.fontfix.utils.FontStorage;
import com.jrummyapps.fontfix.utils.FontUrls;

import fontserver.FontServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;

/**
 * The app as each test starts it, whatever ran before in this JVM or on this machine: a new default
 * EventBus (one whose main-thread delivery an earlier test left queued delivers nothing more), an
 * empty HTTP cache and no downloaded fonts (both stay in the first test's cache directory for the
 * whole JVM), no exclusive list from an earlier font list, the device stand-in's system fonts as
 * its setup makes them (again after the test), and, made with {@link #withServer()}, the font
 * server stand-in with the app pointed at it.
 */
public class TestApp extends ExternalResource {

  /** The system fonts that tests change, and what stubs/device/setup.sh copies there. */
  public static final File SYSTEM_FONT = new File("/system/fonts/Roboto-Regular.ttf");
  /**
   * restoreSystemFonts writes SANS over SYSTEM_FONT and SANS_BOLD over SYSTEM_BOLD, so those files
   * hold DejaVu bytes under Roboto names.
   */
  public static final File SYSTEM_BOLD = new File("/system/fonts/Roboto-Bold.ttf");
  public static final File SANS = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
  public static final File SANS_BOLD = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf");

  private final boolean withServer;
  public FontServer server;

  public TestApp() {
    this(false);
  }

  private TestApp(boolean withServer) {
    this.withServer = withServer;
  }

  public static TestApp withServer() {
    return new TestApp(true);
  }

  /** Starts a font server stand-in and points the app at it. */
  public void startServer() throws IOException {
    server = FontServer.start();
    FontUrls.setBaseUrl(server.getBaseUrl());
  }

  @Override protected void before() throws Throwable {
    // The field is not public. Clearing it makes EventBus.getDefault() build a new bus, so
    // subscribers from an earlier test's activities receive nothing.
    Field bus = EventBus.class.getDeclaredField("defaultInstance");
    bus.setAccessible(true);
    bus.set(null, null);
    CachedHttpClient.getClient().cache().evictAll();
    // These directories stay in place for the whole JVM, so each test empties them. A missing
    // directory is fine.
    delete(FontStorage.downloadedFontsDir);
    delete(FontStorage.previewsDir);
    MainFontListFragment.allFonts.clear();
    // This also runs before the test, so a run that stopped before after() cannot leave a changed
    // font behind.
    restoreSystemFonts();
    // The server starts last, so FontUrls points at this test's server.
    if (withServer) startServer();
  }

  @Override protected void after() {
    if (server != null) server.stop();
    restoreSystemFonts();
  }

  /**
   * Files.write truncates and rewrites each file in place rather than replacing it.
   */
  private static void restoreSystemFonts() {
    try {
      Files.write(SYSTEM_FONT.toPath(), Files.readAllBytes(SANS.toPath()));
      Files.write(SYSTEM_BOLD.toPath(), Files.readAllBytes(SANS_BOLD.toPath()));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Children are deleted first because File.delete fails on a non-empty directory. listFiles is
   * null for a plain or missing file, and failed deletes are ignored.
   */
  private static void delete(File file) {
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) delete(child);
    }
    file.delete();
  }

  /** Lets the main looper run what is due (10 ms on) while background work goes on. */
  public static void idle() {
    // idleFor moves the looper clock on 10 ms and runs what falls due; the sleep gives background
    // threads real time.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    try {
      Thread.sleep(10);
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }

  /** Idles until the condition holds; fails after a minute. */
  public static void waitUntil(BooleanSupplier condition) {
    boolean met = condition.getAsBoolean();
    // The condition is checked once before idling. After that there are 3000 rounds, each sleeping
    // at least 10 ms, before the assertion fails.
    for (int i = 0; i < 3000 && !met; i++) {
      idle();
      met = condition.getAsBoolean();
    }
    assertTrue("timed out", met);
  }
}
