/*
 * Abstract activity that shows subclass-supplied fragments in a ViewPager, with a tab bar placed
 * as the action bar's custom view. Subclasses provide the pages, titles, icons, page colors and
 * strip colors; the page count is the length of the title array. While the user swipes,
 * onPageScrolled blends the current and next page colors into the strip, action bar, status bar
 * and, if enabled, the navigation bar, and onPageSelected recolors the tab indicators. At creation
 * the pager's overscroll glow is tinted through reflection on its private edge fields.
 */
package com.jrummyapps.android.tabs;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import androidx.core.widget.EdgeEffectCompat;
import androidx.appcompat.app.ActionBar;
import android.view.View;
import android.widget.EdgeEffect;

import com.jrummyapps.android.res.R;
import com.jrummyapps.android.theme.ThemeManager;
import com.jrummyapps.android.theme.activities.BaseActivity;
import com.jrummyapps.android.theme.tint.ThemeBuilder;
import com.jrummyapps.android.ui.utils.EdgeColorUtils;
import com.jrummyapps.android.util.Reflection;
import com.jrummyapps.android.util.ColorUtils;
import com.jrummyapps.android.util.DisplayUtils;
import com.jrummyapps.android.widget.tbv.TabBarView;
import com.jrummyapps.android.widget.tbv.TabIndicator;

public abstract class TabbedPagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

  private ViewPager viewPager;

  private TabBarView tabBar;

  private ThemeBuilder tintHelper;

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(getLayoutResId());
    tintHelper = new ThemeBuilder(this);

    viewPager = (ViewPager) findViewById(R.id.pager);

    TabPagerAdapter pagerAdapter = new TabPagerAdapter(getFragmentManager());
    View tabbarView = getLayoutInflater().inflate(R.layout.tabbarview, null);
    tabBar = (TabBarView) tabbarView.findViewById(R.id.tab_bar);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    actionBar.setCustomView(tabbarView);

    viewPager.setPageMargin(DisplayUtils.dpToPx(3f));
    viewPager.setAdapter(pagerAdapter);
    // The limit equals the page count, so every page stays alive and fragments are not recreated
    // when the user switches tabs.
    viewPager.setOffscreenPageLimit(getPageCount());

    // fix glowing edges on pre L
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      EdgeColorUtils.setEdgeGlowColor(viewPager, getThemeManager().getPrimaryColor());
    }

    tabBar.setStripHeight(DisplayUtils.dpToPx(4f));
    tabBar.setStripColor(getStripColor(0));
    tabBar.setOnPageChangeListener(this);
    tabBar.setViewPager(viewPager);
    // Highlights the tab for the pager's current item, which is page 0 on a freshly created pager.
    selectTab(viewPager.getCurrentItem());
    applyEdgeColors();
  }

  @Override
  public int getNavigationBarColor() {
    return getThemeManager().getNavigationBarColor();
  }

  protected int getLayoutResId() {
    return R.layout.viewpager;
  }

  protected void selectTab(int position) {
    // on light pages the inactive tabs are drawn grey
    boolean isLightPage = !ColorUtils.isDarkColor(getPageColor(viewPager.getCurrentItem()), 0.75);
    TabIndicator[] tabs = getTabIndicators();
    for (TabIndicator tab : tabs) {
      if (isLightPage) {
        tab.setColor(0xFF616161);
      } else {
        tab.resetColor();
      }
      // Every tab is first dimmed to alpha 204, about 80% opacity; then only the selected tab is
      // made fully opaque in its strip color, so exactly one tab stands out.
      tab.setAlpha(204);
    }
    tabs[position].setColor(getStripColor(position));
    tabs[position].setAlpha(255);
  }

  protected void onTabScrolled(int position, float positionOffset) {
    // Example: position 1 with offset 0.4 blends the colors of pages 1 and 2 by the ratio 0.4. On
    // the last page, or at offset 0, both colors come from the same page, so the blend yields that
    // page's color unchanged.
    int nextPosition = position;
    if (position < getPageCount() - 1 && positionOffset != 0) {
      nextPosition++;
    }

    int color1 = getPageColor(position);
    int color2 = getPageColor(nextPosition);

    int sColor1 = getStripColor(position);
    int sColor2 = getStripColor(nextPosition);

    int color = ColorUtils.blendColors(positionOffset, color1, color2);
    int sColor = ColorUtils.blendColors(positionOffset, sColor1, sColor2);
    int statusBarColor = ColorUtils.darken(color, 0.85f);

    tabBar.setStripColor(sColor);

    tintHelper.setActionBarColor(color);
    tintHelper.setStatusBarColor(statusBarColor);

    ThemeManager themeManager = getThemeManager();
    if (themeManager.shouldColorNavigationBar()) {
      // On the first page, when the theme's primary color is light by the 0.75 threshold, the
      // navigation bar is set to black instead of the blended color.
      if (position == 0 && !ThemeManager.isDarkColor(themeManager.getPrimaryColor(), 0.75)) {
        tintHelper.setNavigationBarColor(Color.BLACK);
      } else {
        tintHelper.setNavigationBarColor(color);
      }
    }
  }

  public TabIndicator[] getTabIndicators() {
    TabIndicator[] tabs = new TabIndicator[getPageCount()];
    for (int i = 0; i < getPageCount(); i++) {
      tabs[i] = tabBar.getTab(i);
    }
    return tabs;
  }

  protected void applyEdgeColors() {
    // tint the overscroll glow through the pager's private edge effects
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ||
        getThemeManager().getPrimaryColor() != getPageColor(0)) {
      try {
        // Failures are swallowed by the empty catch, leaving the default glow. Examples are a
        // field missing under this name or a value of another type.
        EdgeEffectCompat mEdgeGlowLeft =
            Reflection.getFieldValue(viewPager, "mLeftEdge");
        EdgeEffect mEdgeEffect =
            Reflection.getFieldValue(mEdgeGlowLeft, "mEdgeEffect");
        EdgeColorUtils.setEdgeEffectColor(mEdgeEffect, getPageColor(0));
      } catch (Exception e) {
      }
    }
    // The right edge is tinted only when the last page's color differs from the primary color;
    // unlike the left edge, there is no SDK version check.
    if (getThemeManager().getPrimaryColor() != getPageColor(getPageCount() - 1)) {
      try {
        EdgeEffectCompat mEdgeGlowRight =
            Reflection.getFieldValue(viewPager, "mRightEdge");
        EdgeEffect mEdgeEffect =
            Reflection.getFieldValue(mEdgeGlowRight, "mEdgeEffect");
        EdgeColorUtils.setEdgeEffectColor(mEdgeEffect, getPageColor(getPageCount() - 1));
      } catch (Exception e) {
      }
    }
  }

  protected abstract int getPageColor(int position);

  protected abstract int getStripColor(int position);

  protected abstract Fragment createPage(int position);

  /**
   * getIconResId indexes the icon array with the same positions, so getIconResIds must return at
   * least as many entries as getTitleResIds.
   */
  public int getPageCount() {
    return getTitleResIds().length;
  }

  protected abstract int[] getTitleResIds();

  protected abstract int[] getIconResIds();

  public int getTitleResId(int position) {
    return getTitleResIds()[position];
  }

  public int getIconResId(int position) {
    return getIconResIds()[position];
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    onTabScrolled(position, positionOffset);
  }

  @Override
  public void onPageSelected(int position) {
    selectTab(position);
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  /**
   * Adapter that creates pages through createPage and passes titles and icon resources from the
   * activity to the tab bar, which reads icons through the ColorProvider interface.
   */
  protected class TabPagerAdapter extends androidx.legacy.app.FragmentPagerAdapter implements TabBarView.ColorProvider {

    protected TabPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      // FragmentPagerAdapter calls this only when it has no fragment yet for the position, so
      // createPage should return a new instance each time.
      return createPage(position);
    }

    @Override
    public int getCount() {
      return getPageCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return getString(getTitleResId(position));
    }

    @Override
    public int getIconResId(int position) {
      return TabbedPagerActivity.this.getIconResId(position);
    }
  }
}
