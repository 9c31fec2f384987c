package com.jaredrummler.truetype;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's TrueType reader: reads a font file's names from its 'name' table
 * (full name, PostScript name, copyright notice, families) and its weight class from 'OS/2'.
 */
public class TrueTypeFile {

  private final Map<Integer, String> names = new HashMap<>();
  private final Map<Integer, Integer> nameRanks = new HashMap<>();
  private int weightClass;

  public static TrueTypeFile parse(File file) throws IOException {
    return new TrueTypeFile(file);
  }

  protected TrueTypeFile(File file) throws IOException {
    ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(file.toPath()));
    try {
      int numTables = u16(data, 4);
      for (int i = 0; i < numTables; i++) {
        int record = 12 + 16 * i;
        String tag = new String(data.array(), record, 4, StandardCharsets.ISO_8859_1);
        int offset = data.getInt(record + 8);
        if (tag.equals("name")) {
          readNames(data, offset);
        } else if (tag.equals("OS/2")) {
          weightClass = u16(data, offset + 4);
        }
      }
    } catch (IndexOutOfBoundsException e) {
      throw new IOException("Not a TrueType font: " + file, e);
    }
    if (names.isEmpty()) {
      throw new IOException("No font names in " + file);
    }
  }

  private static int u16(ByteBuffer data, int offset) {
    return data.getShort(offset) & 0xFFFF;
  }

  /** Keeps for each name id the English Windows string, else a Unicode one, else a Mac one. */
  private void readNames(ByteBuffer data, int table) {
    int count = u16(data, table + 2);
    int strings = table + u16(data, table + 4);
    for (int i = 0; i < count; i++) {
      int record = table + 6 + 12 * i;
      int platform = u16(data, record);
      int nameId = u16(data, record + 6);
      int rank = platform == 3 && u16(data, record + 4) == 0x409 ? 3
          : platform == 3 || platform == 0 ? 2 : platform == 1 ? 1 : 0;
      Integer known = nameRanks.get(nameId);
      if (rank == 0 || (known != null && known >= rank)) continue;
      names.put(nameId, new String(data.array(), strings + u16(data, record + 10),
          u16(data, record + 8), platform == 1 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_16BE));
      nameRanks.put(nameId, rank);
    }
  }

  public String getFontName() {
    return names.get(4);
  }

  public String getPostScriptName() {
    return names.get(6);
  }

  public String getNotice() {
    return names.get(0);
  }

  public int getWeightClass() {
    return weightClass;
  }

  /** The family (1), typographic family (16) and WWS family (21) names, each once. */
  public List<String> getFamilies() {
    List<String> families = new ArrayList<>();
    for (int id : new int[]{1, 16, 21}) {
      String family = names.get(id);
      if (family != null && !families.contains(family)) families.add(family);
    }
    return families;
  }
}
