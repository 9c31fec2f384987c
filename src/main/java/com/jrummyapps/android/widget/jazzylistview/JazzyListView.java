package com.jrummyapps.android.widget.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView for the layouts that name it; its rows show without a transition effect.
 */
public class JazzyListView extends ListView {

  public JazzyListView(Context context, AttributeSet attrs) {
    // This is the only constructor, so the list is created from layouts.
    super(context, attrs);
  }
}
