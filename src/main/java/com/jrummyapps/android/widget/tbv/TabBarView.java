package com.jrummyapps.android.widget.tbv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one per page of a ViewPager, showing the icon its adapter gives for the page. A
 * strip under the tabs follows the pager as it scrolls; a click on a tab shows its page.
 */
public class TabBarView extends LinearLayout {

  public interface ColorProvider {

    int getIconResId(int position);
  }

  private final Paint stripPaint = new Paint();
  private int stripHeight;
  private ViewPager.OnPageChangeListener delegate;
  private int position;
  private float positionOffset;

  public TabBarView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setWillNotDraw(false);
  }

  public void setStripHeight(int stripHeight) {
    this.stripHeight = stripHeight;
    invalidate();
  }

  public void setStripColor(int color) {
    stripPaint.setColor(color);
    invalidate();
  }

  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    delegate = listener;
  }

  public void setViewPager(final ViewPager viewPager) {
    removeAllViews();
    PagerAdapter adapter = viewPager.getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      final int page = i;
      TabIndicator tab = new TabIndicator(getContext());
      tab.setImageResource(((ColorProvider) adapter).getIconResId(i));
      tab.setContentDescription(adapter.getPageTitle(i));
      tab.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          viewPager.setCurrentItem(page);
        }
      });
      addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }
    position = viewPager.getCurrentItem();
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int page, float offset, int offsetPixels) {
        position = page;
        positionOffset = offset;
        invalidate();
        if (delegate != null) {
          delegate.onPageScrolled(page, offset, offsetPixels);
        }
      }

      @Override
      public void onPageSelected(int page) {
        if (delegate != null) {
          delegate.onPageSelected(page);
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {
        if (delegate != null) {
          delegate.onPageScrollStateChanged(state);
        }
      }
    });
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // the tabs share all the width that the action bar offers
    if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
      widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  public TabIndicator getTab(int position) {
    return (TabIndicator) getChildAt(position);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    View tab = getChildAt(position);
    if (tab == null) {
      return;
    }
    float left = tab.getLeft() + positionOffset * tab.getWidth();
    canvas.drawRect(left, getHeight() - stripHeight, left + tab.getWidth(), getHeight(), stripPaint);
  }
}
