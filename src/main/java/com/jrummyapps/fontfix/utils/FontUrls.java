package com.jrummyapps.fontfix.utils;

import com.jrummyapps.android.prefs.PrefsManager;
import com.jrummyapps.fontfix.models.FontInfo;

public class FontUrls {

  /**
   * FontListLoader swaps this for a mirror after a 504. The change is in memory only and resets
   * when the process restarts.
   */
  private static String baseUrl = "https://dl.fonts.example/freefonts/";

  /**
   * Read once when the class loads. setFontWebsite changes only this in-memory value.
   */
  private static String fontWebsite = PrefsManager.getInstance()
      .getString("font_website", "googlefonts");

  public static String getBaseUrl() {
    return baseUrl;
  }

  public static void setBaseUrl(String url) {
    FontUrls.baseUrl = url;
  }

  public static String getFontWebsite() {
    return fontWebsite;
  }

  public static void setFontWebsite(String fontWebsite) {
    FontUrls.fontWebsite = fontWebsite;
  }

  /**
   * baseUrl must end with "/", because no separator is added here.
   */
  public static String getFontsRootUrl() {
    return getBaseUrl() + FontUrls.getFontWebsite() + "/";
  }

  /**
   * Gets the font Json file url depending on whether or not the paid version is used.
   *
   * @param isPaidVersion
   *     is the paid version installed
   * @return The fonts.json url
   */
  public static String getFontsJsonUrl(boolean isPaidVersion) {
    if (isPaidVersion) return getFontsRootUrl() + "fonts-paid.json";
    else return getFontsRootUrl() + "fonts.json";
  }

  public static String getExclusiveFontsUrl() {
    return FontUrls.getFontsRootUrl() + "fonts-exclusive.json";
  }

  /**
   * Gets the url to download a font for a specific font.
   *
   * @param info
   *     The font
   * @param variant
   *     The font variant
   * @return The url
   */
  public static String getFontUrl(FontInfo info, String variant) {
    // The variant argument becomes the file name segment. The folder segment is always the
    // preferred variant.
    return getFontFileUrl(info, info.getPreferredVariant(), variant);
  }

  public static String getFontFileUrl(FontInfo info, String variant, String fileName) {
    // The variant "url" returns info.getUrlVariant() and ignores fileName. Otherwise the result is
    // root + folder + "/" + variant + "/" + fileName.
    return variant.equals("url")
        ? info.getUrlVariant()
        : FontUrls.getFontsRootUrl() + info.getFoldername() + "/" + variant + "/" + fileName;
  }

}
