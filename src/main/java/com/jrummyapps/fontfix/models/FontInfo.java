package com.jrummyapps.fontfix.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.fontfix.utils.FontStorage;
import com.jrummyapps.fontfix.utils.FontUrls;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A font of the font server's lists, parsed by Gson: its name, folder, rank, tags and variants
 * (each variant's file name on the server, without ".ttf"; the variant "url" holds a full URL).
 * A variant's file is at {@code <fonts root>/<folder>/<variant>/<file name>.ttf} and is
 * downloaded to {@code downloaded_fonts/<folder>/<file name>.ttf} in the cache.
 */
public class FontInfo implements Parcelable {

  public String name;
  public String foldername;
  public Integer rank;
  public ArrayList<String> categories;
  public ArrayList<String> classifications;
  public Map<String, String> variants;

  public FontInfo() {
  }

  protected FontInfo(Parcel in) {
    name = in.readString();
    foldername = in.readString();
    // readValue keeps a null rank null.
    rank = (Integer) in.readValue(Integer.class.getClassLoader());
    categories = in.createStringArrayList();
    classifications = in.createStringArrayList();
    // A LinkedHashMap keeps the entries in the order they are read, so the "first variant" is the
    // same after parceling.
    variants = new LinkedHashMap<>();
    in.readMap(variants, String.class.getClassLoader());
  }

  public String getFoldername() {
    return foldername;
  }

  /** "regular" when the font has it, else its first variant. */
  public String getPreferredVariant() {
    // Throws NoSuchElementException when variants is empty.
    return variants.containsKey("regular") ? "regular" : variants.keySet().iterator().next();
  }

  public String getUrlVariant() {
    return variants.get("url");
  }

  public String getFontUrl(String variant) {
    // For a variant that is not in the map this asks for "null.ttf".
    return FontUrls.getFontFileUrl(this, variant, variants.get(variant) + ".ttf");
  }

  public String getSmallPreviewUrl() {
    return FontUrls.getFontFileUrl(this, getPreferredVariant(), "preview.png");
  }

  public File getFontFile(String variant) {
    // Example: foldername "roboto" with "regular" mapped to "Roboto-Regular" gives
    // downloaded_fonts/roboto/Roboto-Regular.ttf.
    return new File(FontStorage.downloadedFontsDir, foldername + "/" + variants.get(variant) + ".ttf");
  }

  public LocalFile getFontFile() {
    return new LocalFile(getFontFile(getPreferredVariant()));
  }

  /** The preferred variant's file kept only to show the font's name in it. */
  public File getPreviewFontFile() {
    // One preview file per folder, whatever the variant.
    return new File(FontStorage.previewsDir, foldername + ".ttf");
  }

  /** The package of a variant's legacy FlipFont APK. */
  public String getLegacyPackageName(String variant) {
    // Example: "Open Sans-Bold" becomes com.monotype.android.font.opensansbold. Locale.ENGLISH
    // keeps the lowercasing the same on every device locale. A variant that is not in the map
    // throws NullPointerException.
    return "com.monotype.android.font."
        + variants.get(variant).replaceAll("[^A-Za-z0-9]", "").toLowerCase(Locale.ENGLISH);
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name);
    dest.writeString(foldername);
    dest.writeValue(rank);
    dest.writeStringList(categories);
    dest.writeStringList(classifications);
    dest.writeMap(variants);
  }

  @Override public int describeContents() {
    return 0;
  }

  public static final Creator<FontInfo> CREATOR = new Creator<FontInfo>() {
    @Override public FontInfo createFromParcel(Parcel in) {
      return new FontInfo(in);
    }

    @Override public FontInfo[] newArray(int size) {
      return new FontInfo[size];
    }
  };
}
