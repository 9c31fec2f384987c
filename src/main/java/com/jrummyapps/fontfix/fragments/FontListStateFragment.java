package com.jrummyapps.fontfix.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Parcelable;

import com.jrummyapps.fontfix.models.FontInfo;

import java.util.ArrayList;

/**
 * A headless fragment, kept across configuration changes, that holds the font list screen's
 * fonts, grid position, filter, sort and tags.
 */
public class FontListStateFragment extends Fragment {

  /**
   * Null until setFonts is called. The stored list itself is handed out, so callers' changes show
   * here too.
   */
  private ArrayList<FontInfo> fonts;
  private Parcelable listState;
  private boolean loaded;
  private int filterMode;
  private int sortMode;
  private ArrayList<String> tags;
  private String filterTag;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Retaining keeps these fields across rotation without parceling the font list. Nothing is
    // written to a Bundle, so after process death every field is back to null, false or 0.
    setRetainInstance(true);
  }

  public ArrayList<FontInfo> getFonts() {
    return fonts;
  }

  public void setFonts(ArrayList<FontInfo> fonts) {
    this.fonts = fonts;
  }

  public Parcelable getListState() {
    return listState;
  }

  public void setListState(Parcelable listState) {
    this.listState = listState;
  }

  public boolean isLoaded() {
    return loaded;
  }

  public void setLoaded(boolean loaded) {
    this.loaded = loaded;
  }

  public int getFilterMode() {
    return filterMode;
  }

  public void setFilterMode(int filterMode) {
    this.filterMode = filterMode;
  }

  public int getSortMode() {
    return sortMode;
  }

  public void setSortMode(int sortMode) {
    this.sortMode = sortMode;
  }

  public ArrayList<String> getTags() {
    return tags;
  }

  public void setTags(ArrayList<String> tags) {
    this.tags = tags;
  }

  public String getFilterTag() {
    return filterTag;
  }

  public void setFilterTag(String filterTag) {
    this.filterTag = filterTag;
  }
}
