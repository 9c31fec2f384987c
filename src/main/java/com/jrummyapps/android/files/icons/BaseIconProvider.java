/*
 * Maps a file's type to an ARGB background colour and a drawable resource for its icon, and loads
 * drawables through the application context, leaving getIcon and createDrawable to subclasses.
 * Both per-file methods read the file's FileType and pass it to the matching switch, so the colour
 * and resource for one file always come from the same type. The drawableCache field is kept here
 * for subclasses to fill; CachedIconProvider keys it by resource id and rebuilds an entry when the
 * colour no longer matches.
 */
package com.jrummyapps.android.files.icons;

import android.graphics.drawable.Drawable;
import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import android.util.SparseArray;

import com.jrummyapps.android.app.AppContextHolder;
import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.FileType;
import com.jrummyapps.android.res.R;
import com.jrummyapps.android.theme.ThemeManager;

public abstract class BaseIconProvider implements IconProvider {

  /**
   * Starts empty, and nothing in this class reads or writes it; subclasses decide what the int key
   * means.
   */
  public final SparseArray<Drawable> drawableCache = new SparseArray<>();

  @ColorInt
  public int getColor(FileProxy file) {
    // The file must not be null; the colour depends only on its type, so two files of one type get
    // the same colour.
    return getColor(file.getFileType());
  }

  @ColorInt
  public int getColor(FileType fileType) {
    // A null fileType makes the enum switch throw a NullPointerException. Most colours are fixed,
    // but FOLDER asks the theme on each call, so its value can change while the app runs.
    switch (fileType) {

      case FOLDER:          return ThemeManager.getInstance().getFolderColor();
      case MSWORD:          return 0xFF2A3281; // #2A3281
      case MSEXCEL:         return 0xFF008A00; // #008A00
      case MSPOWERPOINT:    return 0xFFDB5A26; // #DB5A26
      case DOCUMENT:        return 0xFFFFA000; // #FFA000
      case AUDIO:           return 0xFFF44336; // #F44336
      case BITMAP:          return 0xFF53A857; // #53A857
      // Several types share one colour: BITMAP, VECTOR and CAMERA; WEB and SVG; SOURCE and SHELL;
      // SEVENZIP and ZIP.
      case VECTOR:          return 0xFF53A857; // #53A857
      case APK:             return 0xFFA4C639; // #A4C639
      case DATABASE:        return 0xFF00796B; // #00796B
      case TAR:             return 0xFF5D4037; // #5D4037
      case JAR:             return 0xFF3E2723; // #3E2723
      case SOURCE:          return 0xFF4183C4; // #4183C4
      case WEB:             return 0xFF455A64; // #455A64
      case SVG:             return 0xFF455A64; // #455A64
      case SYS:             return 0xFF34495E; // #34495E
      case TEXT:             return 0xFF0788FF; // #0788FF
      case VIDEO:            return 0xFFBB0000; // #BB0000
      case PDF:              return 0xFFEA4C3A; // #EA4C3A
      case SEVENZIP:        return 0xFF2C3E50; // #2C3E50
      case ZIP:             return 0xFF2C3E50; // #2C3E50
      case CAMERA:          return 0xFF53A857; // #53A857
      case FONT:             return 0xFFAFB42B; // #AFB42B
      case SPREADSHEET:     return 0xFF217346; // #217346
      case SHELL:           return 0xFF4183C4; // #4183C4
      case ARCHIVE:         return 0xFFA1887F; // #A1887F
      case RAR:             return 0xFF795548; // #795548

      // Any type without a case above falls back to this opaque colour.
      default: return 0xFF7F8C8D;

    }
  }

  @Override
  public int getIconRes(FileProxy file) {
    return getIconRes(file.getFileType());
  }

  /**
   * Get the drawable resource to use as an icon for the given file type.
   *
   * @param fileType the type of file
   * @return the drawable resource id of the icon
   */
  public int getIconRes(FileType fileType) {
    // The same null rule as getColor holds. TAR, JAR, SEVENZIP, ZIP, ARCHIVE and RAR all use the
    // zip icon, so a cache keyed by resource id gives them one shared slot even though their
    // colours differ.
    switch (fileType) {

      case FOLDER:          return R.drawable.ic_folder_white_24dp;
      case MSWORD:          return R.drawable.ic_file_word_box_white_24dp;
      case MSEXCEL:         return R.drawable.ic_file_excel_box_white_24dp;
      case MSPOWERPOINT:    return R.drawable.ic_file_powerpoint_box_white_24dp;
      case DOCUMENT:        return R.drawable.ic_file_document_box_white_24dp;
      case AUDIO:           return R.drawable.ic_music_box_white_24dp;
      case BITMAP:          return R.drawable.ic_image_white_24dp;
      case VECTOR:          return R.drawable.ic_image_white_24dp;
      case APK:             return R.drawable.ic_apk_box_white_24dp;
      case DATABASE:        return R.drawable.ic_database_white_24dp;
      case TAR:             return R.drawable.ic_zip_white_24dp;
      case JAR:             return R.drawable.ic_zip_white_24dp;
      case SOURCE:          return R.drawable.ic_code_array_white_24dp;
      case WEB:             return R.drawable.ic_web_white_24dp;
      case SVG:             return R.drawable.ic_web_white_24dp;
      case SYS:             return R.drawable.ic_file_document_box_white_24dp;
      case TEXT:            return R.drawable.ic_file_document_box_white_24dp;
      case VIDEO:           return R.drawable.ic_movie_white_24dp;
      case PDF:             return R.drawable.ic_file_pdf_box_white_24dp;
      case SEVENZIP:        return R.drawable.ic_zip_white_24dp;
      case ZIP:             return R.drawable.ic_zip_white_24dp;
      case CAMERA:          return R.drawable.ic_image_white_24dp;
      case FONT:            return R.drawable.ic_font_box_white_24dp;
      case SPREADSHEET:     return R.drawable.ic_spreadsheet_white_24dp;
      case SHELL:           return R.drawable.ic_code_array_white_24dp;
      case ARCHIVE:         return R.drawable.ic_zip_white_24dp;
      case RAR:             return R.drawable.ic_zip_white_24dp;

      // Types without a case get the generic file icon.
      default: return R.drawable.ic_file_white_24dp;

    }
  }

  /**
   * Load a drawable from the application context.
   *
   * @param resId the resource id of the drawable
   * @return the drawable
   */
  @NonNull
  protected Drawable loadDrawable(@DrawableRes int resId) {
    // Uses the context from AppContextHolder, so no activity is needed to load an icon.
    return ContextCompat.getDrawable(AppContextHolder.getContext(), resId);
  }
}
