package com.jrummyapps.fontfix.fragments;

import android.app.Fragment;
import android.os.Bundle;

import com.jrummyapps.fontfix.models.FontInfo;
import com.jrummyapps.fontfix.utils.FontPack;

import java.util.ArrayList;

/**
 * Keeps the font pack shown by PackageFontsDialog and its fonts while the activity is recreated.
 */
public class PackageDataFragment extends Fragment {

  private FontPack fontPack;
  private ArrayList<FontInfo> fonts;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Retained, this instance outlives activity recreation, so the pack and fonts set here are
    // still there for the new dialog instead of starting out null.
    setRetainInstance(true);
  }

  public FontPack getFontPack() {
    return fontPack;
  }

  public void setFontPack(FontPack fontPack) {
    this.fontPack = fontPack;
  }

  public ArrayList<FontInfo> getFonts() {
    return fonts;
  }

  public void setFonts(ArrayList<FontInfo> fonts) {
    this.fonts = fonts;
  }
}
