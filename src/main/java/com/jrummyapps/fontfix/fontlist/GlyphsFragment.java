package com.jrummyapps.fontfix.fontlist;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.valdaza.font.installer.R;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.ui.fragments.BaseFragment;
import com.jrummyapps.android.util.TypefaceCache;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows every character that a font file has a glyph for, each drawn in the font.
 */
public class GlyphsFragment extends BaseFragment {

  public static GlyphsFragment newInstance(LocalFile font) {
    GlyphsFragment fragment = new GlyphsFragment();
    Bundle args = new Bundle();
    args.putParcelable("file", font);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_glyphs, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    LocalFile font = getArguments().getParcelable("file");
    final Typeface typeface = TypefaceCache.loadFileTypeface(font);
    List<String> characters = new ArrayList<>();
    try {
      characters = getCharacters(font);
    } catch (IOException | IndexOutOfBoundsException e) {
      Log.e("GlyphsFragment", "Error reading the characters of " + font, e);
    }
    GridView gridView = findView(R.id.glyphs);
    gridView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_glyph, characters) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) super.getView(position, convertView, parent);
        textView.setTypeface(typeface);
        return textView;
      }
    });
  }

  /**
   * The visible characters that the font's 'cmap' table maps to a glyph, read from its Unicode
   * subtable of format 4 (the Basic Multilingual Plane).
   */
  public static List<String> getCharacters(File file) throws IOException {
    byte[] bytes = new byte[(int) file.length()];
    RandomAccessFile in = new RandomAccessFile(file, "r");
    try {
      in.readFully(bytes);
    } finally {
      in.close();
    }
    ByteBuffer data = ByteBuffer.wrap(bytes);
    List<String> characters = new ArrayList<>();
    for (int i = 0; i < u16(data, 4); i++) {
      if (data.getInt(12 + 16 * i) != 0x636D6170) { // 'cmap'
        continue;
      }
      int cmap = data.getInt(12 + 16 * i + 8);
      for (int j = 0; j < u16(data, cmap + 2); j++) {
        int table = cmap + data.getInt(cmap + 8 + 8 * j);
        if (u16(data, table) != 4) {
          continue;
        }
        int segments = u16(data, table + 6) / 2;
        int ends = table + 14;
        int starts = ends + 2 * segments + 2;
        int deltas = starts + 2 * segments;
        int rangeOffsets = deltas + 2 * segments;
        for (int s = 0; s < segments; s++) {
          int start = u16(data, starts + 2 * s);
          int rangeOffset = u16(data, rangeOffsets + 2 * s);
          for (int c = start; c <= u16(data, ends + 2 * s) && c != 0xFFFF; c++) {
            int glyph = rangeOffset == 0 ? c
                : u16(data, rangeOffsets + 2 * s + rangeOffset + 2 * (c - start));
            // Glyph 0 is the font's "missing character" box.
            if (glyph != 0 && ((glyph + u16(data, deltas + 2 * s)) & 0xFFFF) != 0
                && !Character.isISOControl(c) && !Character.isWhitespace(c)) {
              characters.add(String.valueOf((char) c));
            }
          }
        }
        return characters;
      }
    }
    return characters;
  }

  private static int u16(ByteBuffer data, int offset) {
    return data.getShort(offset) & 0xFFFF;
  }
}
