/*
 * Runs FontListLoader against the test server's URLs and checks the FontInfo lists it yields. The
 * result is null for a missing JSON file, for a font file's URL, and once the server has stopped.
 * The tests also check preferred variants and a Parcel round trip. load() executes the loader,
 * waits until its callback has added a result, and returns that result, so a null there is what
 * the callback received.
 */
package com.jrummyapps.fontfix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.jrummyapps.fontfix.TestApp;
import com.jrummyapps.fontfix.models.FontInfo;
import com.jrummyapps.fontfix.tasks.LoaderCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The font server's lists reach the app through FontListLoader, as FontInfo. */
@RunWith(RobolectricTestRunner.class)
public class FontLoadersTest {

  @Rule public final TestApp app = TestApp.withServer();

  /** Runs the loader as MainFontListFragment does and waits for its callback on the main thread. */
  private ArrayList<FontInfo> load(String url) {
    final List<ArrayList<FontInfo>> results = new ArrayList<>();
    new FontListLoader(url).setCallback(new LoaderCallback<ArrayList<FontInfo>>() {
      @Override public void onResult(ArrayList<FontInfo> result, Exception error) {
        // The error argument is dropped: the tests judge a load only by whether its result is
        // null.
        results.add(result);
      }
    }).execute();
    TestApp.waitUntil(() -> !results.isEmpty());
    return results.get(0);
  }

  private static FontInfo find(List<FontInfo> fonts, String name) {
    for (FontInfo font : fonts) if (font.name.equals(name)) return font;
    // The AssertionError carries the missing name, so a renamed font in the server's list fails
    // with that name.
    throw new AssertionError(name);
  }

  @Test public void aBadAnswerOrADownServerGivesNoList() {
    assertNull(load(FontUrls.getFontsRootUrl() + "fonts-missing.json"));
    FontInfo sans = find(load(FontUrls.getFontsJsonUrl(false)), "DejaVu Sans");
    assertNull(load(sans.getFontUrl("regular")));
    // Stopping the server makes the next load fail to connect rather than receive a bad answer.
    app.server.stop();
    assertNull(load(FontUrls.getFontsJsonUrl(true)));
  }

  @Test public void aFontPrefersItsRegularVariantAndSurvivesAParcel() {
    ArrayList<FontInfo> free = load(FontUrls.getFontsJsonUrl(false));
    FontInfo sans = find(free, "DejaVu Sans");
    assertEquals("regular", sans.getPreferredVariant());
    assertEquals("200", find(free, "DejaVu Sans Light").getPreferredVariant());

    Parcel parcel = Parcel.obtain();
    sans.writeToParcel(parcel, 0);
    // The write leaves the position at the end, so it is rewound before createFromParcel reads the
    // same bytes back.
    parcel.setDataPosition(0);
    FontInfo copy = FontInfo.CREATOR.createFromParcel(parcel);
    assertEquals(sans.variants, copy.variants);
    assertEquals(sans.getFontUrl("700"), copy.getFontUrl("700"));
    assertEquals(sans.classifications, copy.classifications);
  }
}
