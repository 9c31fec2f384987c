/*
 * Animates grid items in as scrolling reveals them. It remembers the range of positions visible at
 * the previous scroll callback and animates any visible child whose position lies outside that
 * range. The first callback only records the range, so the initial items appear without animation.
 */
package com.jrummyapps.android.widget.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * A GridView whose items slide and fade in as scrolling brings them into view, unless the
 * transition effect is 0 (none).
 */
public class JazzyGridView extends GridView {

  private int transitionEffect;
  private int firstVisible = -1;
  private int lastVisible = -1;

  public JazzyGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOnScrollListener(new OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
      }

      @Override
      public void onScroll(AbsListView view, int first, int count, int total) {
        if (transitionEffect != 0 && firstVisible >= 0) {
          for (int i = 0; i < count && i < getChildCount(); i++) {
            int position = first + i;
            if (position < firstVisible || position > lastVisible) {
              // An item before the old range came in from the top, so it starts one item height
              // above and slides down; any other item starts below and slides up.
              animateIn(getChildAt(i), position < firstVisible);
            }
          }
        }
        firstVisible = first;
        lastVisible = first + count - 1;
      }
    });
  }

  public void setTransitionEffect(int transitionEffect) {
    this.transitionEffect = transitionEffect;
  }

  private void animateIn(View item, boolean fromTop) {
    item.setTranslationY(fromTop ? -item.getHeight() : item.getHeight());
    item.setAlpha(0f);
    item.animate().translationY(0f).alpha(1f).setDuration(400);
  }
}
