package com.jaredrummler.fonts;

import com.jaredrummler.truetype.TrueTypeFile;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the maker's font parser: reads a font file's names with TrueTypeFile.
 */
public class FontParser {

  public static TrueTypeFile parse(File file) throws IOException {
    return TrueTypeFile.parse(file);
  }
}
