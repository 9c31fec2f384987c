package com.c.a;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the app-icon loader the receivers call under this (obfuscated) name: an app's icon
 * drawn into a bitmap of the icon's size.
 */
public class b_2 {

  private final Context context;

  private b_2(Context context) {
    this.context = context;
  }

  public static b_2 a(Context context) {
    return new b_2(context);
  }

  public Bitmap a(ApplicationInfo info) {
    Drawable icon = info.loadIcon(context.getPackageManager());
    int size = Math.max(1, Math.max(icon.getIntrinsicWidth(), icon.getIntrinsicHeight()));
    Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    icon.setBounds(0, 0, size, size);
    icon.draw(new Canvas(bitmap));
    return bitmap;
  }
}
