package com.jrummyapps.fontfix.activities;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.jrummyapps.fontfix.models.FontInfo;
import com.jrummyapps.fontfix.utils.FontUrls;

import fontserver.FontServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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

  @Test public void launch() throws Exception {
    FontServer server = FontServer.start();
    try {
      FontUrls.setBaseUrl(server.getBaseUrl());
      ActivityController<FontListActivity> controller =
          Robolectric.buildActivity(FontListActivity.class).setup().visible();
      GridView grid = controller.get().findViewById(android.R.id.list);
      // the list, its previews and the names' typefaces load in the background
      for (int i = 0; i < 300 && grid.getAdapter().getCount() <= grid.getNumColumns(); i++) {
        idle(20);
      }
      idle(2000);
      System.out.println("Fonts shown:");
      for (int i = 0; i < grid.getAdapter().getCount(); i++) {
        Object item = grid.getAdapter().getItem(i);
        if (item instanceof FontInfo) {
          System.out.println("  " + ((FontInfo) item).name);
        }
      }
      View screen = controller.get().getWindow().getDecorView();
      Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
          Bitmap.Config.ARGB_8888);
      screen.draw(new Canvas(bitmap));
      File file = new File(System.getProperty("screenshot", "target/font-list.png"));
      try (FileOutputStream out = new FileOutputStream(file)) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("Screenshot: " + file.getAbsolutePath());
    } finally {
      server.stop();
    }
  }

  private static void idle(long millis) throws InterruptedException {
    for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      Thread.sleep(10);
    }
  }
}
