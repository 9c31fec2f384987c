package com.jrummyapps.android.files.icons;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import com.jrummyapps.android.drawables.CircleIconDrawable;
import com.jrummyapps.android.files.FileProxy;

/**
 * An {@link IconProvider} that caches its icons by resource id.
 */
public class CachedIconProvider extends BaseIconProvider {

  @Override
  public Drawable getIcon(FileProxy file) {
    // The cache key is the resource id alone, so a cached icon of another colour (a TAR file's
    // #5D4037 for a ZIP file, or a folder colour the theme has since changed) is made again.
    @DrawableRes int resId = getIconRes(file);
    Drawable drawable = drawableCache.get(resId);
    int color = getColor(file);
    if (drawable == null || ((CircleIconDrawable) drawable).getPaint().getColor() != color) {
      // The glyph is always drawn white.
      drawable = createDrawable(resId, color, Color.WHITE);
      drawableCache.put(resId, drawable);
    }
    return drawable;
  }

  @Override
  public Drawable createDrawable(@DrawableRes int resId, @ColorInt int backgroundColor, @ColorInt int foregroundColor) {
    return new CircleIconDrawable(loadDrawable(resId), backgroundColor, foregroundColor);
  }
}
