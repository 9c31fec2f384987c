package com.jrummyapps.android.files.icons;

import android.graphics.drawable.Drawable;
import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import com.jrummyapps.android.files.FileProxy;

/**
 * Provides icons used for files
 */
public interface IconProvider {

  /**
   * Get the drawable to use an icon for this given file.
   *
   * @param file the file
   * @return the drawable icon
   */
  Drawable getIcon(FileProxy file);

  /**
   * Get the drawable resource to use as an icon for the given file.
   *
   * @param file the file
   * @return the drawable resource id of the icon
   */
  @DrawableRes
  int getIconRes(FileProxy file);

  /**
   * Create a drawable to be used as an icon with the specified background and foreground colors.
   *
   * @param resId the resource id of the icon
   * @param bgColor the color of the icon's background
   * @param stroke the color of the icon's foreground
   * @return a new drawable with the specified attributes
   */
  Drawable createDrawable(@DrawableRes int resId, @ColorInt int bgColor, @ColorInt int stroke);
}
