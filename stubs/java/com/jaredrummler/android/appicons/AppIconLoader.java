package com.jaredrummler.android.appicons;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the app-icon loader that FlipFontPackageReceiver calls: an app's icon drawn into a
 * bitmap of the icon's size.
 */
public class AppIconLoader {

  private final Context context;

  private AppIconLoader(Context context) {
    this.context = context;
  }

  public static AppIconLoader with(Context context) {
    return new AppIconLoader(context);
  }

  public Bitmap load(ApplicationInfo info) {
    Drawable icon = info.loadIcon(context.getPackageManager());
    int size = Math.max(1, Math.max(icon.getIntrinsicWidth(), icon.getIntrinsicHeight()));
    Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    icon.setBounds(0, 0, size, size);
    icon.draw(new Canvas(bitmap));
    return bitmap;
  }
}
