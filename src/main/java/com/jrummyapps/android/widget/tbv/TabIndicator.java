package com.jrummyapps.android.widget.tbv;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.ImageView;

/**
 * One tab of a {@link TabBarView}: the page's icon, tinted with the tab's colour.
 */
public class TabIndicator extends ImageView {

  public TabIndicator(Context context) {
    super(context);
    setScaleType(ScaleType.CENTER);
  }

  public void setColor(int color) {
    setColorFilter(color, PorterDuff.Mode.SRC_IN);
  }

  public void resetColor() {
    clearColorFilter();
  }
}
