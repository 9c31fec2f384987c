/*
 * Reads the private EdgeEffect fields of a list or pager by reflection and sets their colour. A
 * field value that comes back null is skipped by setEdgeEffectColor rather than failing.
 */
package com.jrummyapps.android.ui.utils;

import android.widget.AbsListView;
import android.widget.EdgeEffect;

import androidx.viewpager.widget.ViewPager;

import com.jrummyapps.android.util.Reflection;

/**
 * Colours the glow that a list or pager shows when it is pulled past its ends.
 */
public class EdgeColorUtils {

  public static void setEdgeGlowColor(AbsListView listView, int color) {
    // The top and bottom glows are both coloured so the effect matches at either end.
    setEdgeEffectColor(Reflection.<EdgeEffect>getFieldValue(listView, "mEdgeGlowTop"), color);
    setEdgeEffectColor(Reflection.<EdgeEffect>getFieldValue(listView, "mEdgeGlowBottom"), color);
  }

  public static void setEdgeGlowColor(ViewPager viewPager, int color) {
    setEdgeEffectColor(Reflection.<EdgeEffect>getFieldValue(viewPager, "mLeftEdge"), color);
    setEdgeEffectColor(Reflection.<EdgeEffect>getFieldValue(viewPager, "mRightEdge"), color);
  }

  public static void setEdgeEffectColor(EdgeEffect edgeEffect, int color) {
    if (edgeEffect != null) {
      edgeEffect.setColor(color);
    }
  }
}
