package com.jaredrummler.truetype;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the maker's TrueType font reader: a font file's name and weight, read by
 * TrueTypeFile.
 */
public class TrueTypeFont extends TrueTypeFile {

  private TrueTypeFont(File file) throws IOException {
    super(file);
  }

  public static TrueTypeFont read(File file) throws IOException {
    return new TrueTypeFont(file);
  }

  public int getWeight() {
    return getWeightClass();
  }
}
