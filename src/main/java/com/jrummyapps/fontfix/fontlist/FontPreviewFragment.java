/*
 * Shows a font file at five text sizes using a saved sample sentence. newInstance stores the file
 * in the arguments, onViewCreated loads its typeface through a cache and applies it with the
 * stored text, and setPangramText saves new text and puts it into the same five views.
 */
package com.jrummyapps.fontfix.fontlist;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdaza.font.installer.R;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.prefs.PrefsManager;
import com.jrummyapps.android.ui.fragments.BaseFragment;
import com.jrummyapps.android.util.TypefaceCache;
import com.jrummyapps.fontfix.utils.PangramText;

public class FontPreviewFragment extends BaseFragment {

  /**
   * The file travels as a Parcelable argument under "file", so it survives fragment recreation,
   * and onViewCreated reads it back from there.
   */
  public static FontPreviewFragment newInstance(LocalFile font) {
    FontPreviewFragment fragment = new FontPreviewFragment();
    Bundle args = new Bundle();
    args.putParcelable("file", font);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_fontpreview, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    LocalFile font = getArguments().getParcelable("file");
    Typeface typeface = TypefaceCache.loadFileTypeface(font);
    // Falls back to the English sample when no text has been stored under "pangram_text".
    String pangramText = PrefsManager.getInstance().getString("pangram_text", PangramText.English.text);

    int[] textViewIds = new int[] { R.id.pangram_xlarge, R.id.pangram_large, R.id.pangram_medium, R.id.pangram_small, R.id.pangram_tiny };

    for (int id : textViewIds) {
      TextView textView = findView(id);
      textView.setTypeface(typeface);
      textView.setText(pangramText);
    }
  }

  /**
   * Only the text changes; the typeface set in onViewCreated stays. The views are looked up on
   * each call, so this works only after the view has been created.
   */
  public void setPangramText(String text) {
    PangramText.saveSample(text);

    int[] textViewIds = new int[] { R.id.pangram_xlarge, R.id.pangram_large, R.id.pangram_medium, R.id.pangram_small, R.id.pangram_tiny };
    for (int id : textViewIds) {
      TextView textView = findView(id);
      textView.setText(text);
    }
  }
}
