package com.jrummyapps.fontfix.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jrummyapps.fontfix.TestApp;
import com.jrummyapps.fontfix.fontlist.FontListScreen;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: the font server stand-in, then FontListActivity pointed at it. Once the list
 * has loaded it prints the fonts shown and saves the screen to target/font-list.png (or the file
 * named by -Dscreenshot=...). Run: mvn test -Dtest=FontListLauncher
 * -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FontListLauncher {

  /**
   * The server starts before the test, with the app pointed at it.
   */
  @Rule public final TestApp app = TestApp.withServer();

  @Test public void launch() throws Exception {
    FontListScreen screen = new FontListScreen().start();
    // the previews and the names' typefaces load in the background
    for (int i = 0; i < 100; i++) {
      // This waits a fixed 100 rounds (at least 1 s of sleep), not a condition, so a slow load can
      // leave previews missing from the screenshot.
      TestApp.idle();
    }
    System.out.println("Fonts shown:");
    for (String name : screen.names()) {
      System.out.println("  " + name);
    }
    View view = screen.activity().getWindow().getDecorView();
    // At xhdpi the 360×640 dp screen is 720×1280 px.
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    // A relative path resolves against the working directory, which is where mvn runs.
    File file = new File(System.getProperty("screenshot", "target/font-list.png"));
    try (FileOutputStream out = new FileOutputStream(file)) {
      // PNG is lossless; the quality argument does not change it.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screenshot: " + file.getAbsolutePath());
  }
}
