package com.jrummyapps.android.ui.utils;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.widget.AbsListView;

/**
 * Tints the overscroll glow of lists before Android 5.0, where the glow is drawn from two system
 * drawables that all lists share.
 */
public class LegacyTintUtils {

  public static void applyTint(AbsListView listView, int color) {
    Resources res = listView.getResources();
    for (String name : new String[]{"overscroll_glow", "overscroll_edge"}) {
      int id = res.getIdentifier(name, "drawable", "android");
      // getIdentifier returns 0 when the platform has no drawable of that name, and that name is
      // then skipped.
      if (id != 0) {
        res.getDrawable(id).setColorFilter(color, PorterDuff.Mode.SRC_IN);
      }
    }
  }
}
