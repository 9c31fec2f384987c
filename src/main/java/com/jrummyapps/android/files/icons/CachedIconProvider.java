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
    // The cache key is the resource id alone, so the colour of the first file seen for a glyph is
    // kept. For example, if a TAR file (#5D4037) is drawn first, later ZIP files reuse that brown
    // icon.
    @DrawableRes int resId = getIconRes(file);
    Drawable drawable = drawableCache.get(resId);
    if (drawable == null) {
      int color = getColor(file);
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
