package com.jrummyapps.fontfix.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcel;

import com.jrummyapps.android.util.CachedHttpClient;
import com.jrummyapps.fontfix.events.FontDetailsPair;
import com.jrummyapps.fontfix.events.FontListsPair;
import com.jrummyapps.fontfix.models.FontInfo;
import com.jrummyapps.fontfix.tasks.BackupTaskCallback;

import fontserver.FontServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The font server's lists, details and files reach the app through its loaders. */
@RunWith(RobolectricTestRunner.class)
public class FontLoadersTest {

  private FontServer server;
  private final List<Object> events = new ArrayList<>();

  @Subscribe public void onEvent(FontDetailsPair pair) {
    events.add(pair);
  }

  @Subscribe public void onEvent(FontListsPair pair) {
    events.add(pair);
  }

  @Before public void startServer() throws Exception {
    server = FontServer.start();
    FontUrls.setBaseUrl(server.getBaseUrl());
    EventBus.getDefault().register(this);
  }

  @After public void stopServer() {
    EventBus.getDefault().unregister(this);
    server.stop();
  }

  /** Runs the loader as FontListFragment2 does and waits for its callback on the main thread. */
  private ArrayList<FontInfo> load(String url) {
    final List<Object> results = new ArrayList<>();
    new FontListLoader(url).setCallback(new BackupTaskCallback<ArrayList<FontInfo>>() {
      @Override public void onResult(ArrayList<FontInfo> result, Exception error) {
        results.add(result);
      }
    }).execute();
    waitFor(results);
    return (ArrayList<FontInfo>) results.get(0);
  }

  private static void waitFor(List<?> results) {
    for (int i = 0; i < 1000 && results.isEmpty(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    assertTrue("no result", !results.isEmpty());
  }

  private static List<String> names(List<FontInfo> fonts) {
    List<String> names = new ArrayList<>();
    for (FontInfo font : fonts) names.add(font.name);
    return names;
  }

  private static FontInfo find(List<FontInfo> fonts, String name) {
    for (FontInfo font : fonts) if (font.name.equals(name)) return font;
    throw new AssertionError(name);
  }

  @Test public void listsLoadFromTheServer() {
    ArrayList<FontInfo> free = load(FontUrls.getFontsJsonUrl(false));
    assertEquals(Arrays.asList("DejaVu Sans", "DejaVu Sans Light", "DejaVu Sans Mono", "DejaVu Serif"),
        names(free));
    FontInfo sans = find(free, "DejaVu Sans");
    assertEquals(Arrays.asList("700", "italic", "regular"), new ArrayList<>(sans.variants.keySet()));
    assertEquals(Integer.valueOf(1), sans.rank);
    assertEquals(Arrays.asList("sans-serif"), sans.categories);
    assertEquals(Arrays.asList("bold", "italic"), sans.classifications);
    assertEquals(Arrays.asList("DejaVu Sans Condensed", "DejaVu Serif Condensed"),
        names(load(FontUrls.getExclusiveFontsUrl())));
    assertEquals(6, load(FontUrls.getFontsJsonUrl(true)).size());
  }

  @Test public void aBadAnswerOrADownServerGivesNoList() {
    assertNull(load(FontUrls.getFontsRootUrl() + "fonts-missing.json"));
    FontInfo sans = find(load(FontUrls.getFontsJsonUrl(false)), "DejaVu Sans");
    assertNull(load(sans.getFontUrl("regular")));
    server.stop();
    assertNull(load(FontUrls.getFontsJsonUrl(true)));
  }

  @Test public void fontInfoNamesItsFilesAndUrls() throws Exception {
    ArrayList<FontInfo> free = load(FontUrls.getFontsJsonUrl(false));
    FontInfo sans = find(free, "DejaVu Sans");
    assertEquals("regular", sans.getPreferredVariant());
    assertEquals("200", find(free, "DejaVu Sans Light").getPreferredVariant());
    assertEquals(new File(FontStorage.downloadedFontsDir, "dejavusans/DejaVuSans-Oblique.ttf"),
        sans.getFontFile("italic"));
    assertEquals(sans.getFontFile("regular").getPath(), sans.getFontFile().getPath());
    Response font = CachedHttpClient.execute(new Request.Builder().url(sans.getFontUrl("italic")).build(), 0);
    assertArrayEquals(Files.readAllBytes(new File(FontServer.FONTS, "DejaVuSans-Oblique.ttf").toPath()),
        font.body().bytes());
    Response preview = CachedHttpClient.execute(new Request.Builder().url(sans.getSmallPreviewUrl()).build(), 0);
    assertEquals("image/png", preview.header("Content-Type"));

    Parcel parcel = Parcel.obtain();
    sans.writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    FontInfo copy = FontInfo.CREATOR.createFromParcel(parcel);
    assertEquals(sans.variants, copy.variants);
    assertEquals(sans.getFontUrl("700"), copy.getFontUrl("700"));
    assertEquals(sans.classifications, copy.classifications);
  }

  @Test public void detailsAndPackTypefacesLoadFromTheServer() {
    ArrayList<FontInfo> free = load(FontUrls.getFontsJsonUrl(false));
    FontInfo serif = find(free, "DejaVu Serif");
    new FontDetailsLoader(serif, "700", FontDetailsLoader.LoadMode.LIST).start();
    waitFor(events);
    FontDetailsPair pair = (FontDetailsPair) events.remove(0);
    assertEquals(serif, pair.info);
    assertEquals("700", pair.details.variant);

    List<FontInfo> pack = Arrays.asList(serif, find(free, "DejaVu Sans Mono"));
    new TypefaceLoader(pack).execute();
    waitFor(events);
    FontListsPair typefaces = (FontListsPair) events.remove(0);
    assertEquals(2, typefaces.typefaces.size());
    assertNotNull(typefaces.typefaces.get(0));
    assertTrue(serif.getFontFile().exists());
  }
}
