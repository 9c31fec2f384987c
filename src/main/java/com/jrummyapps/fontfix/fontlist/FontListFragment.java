/*
 * Provides the shared screen for font lists: a grid with a header of purchasable pack cards,
 * pull-to-refresh, a floating action button, a banner ad and an animated logo for empty states.
 * onViewCreated binds views by id, sets the ad unit, inflates the pack header and hooks up scroll
 * callbacks, after which subclasses attach their adapter and fill the grid. Clicks on pack cards,
 * the ad-free card and the FAB go to empty protected hooks that subclasses override. The fragment
 * stays registered on the default event bus from onCreate to onDestroy, so subclass subscriber
 * methods receive events. Visibility helpers switch between the loading, content and logo states.
 */
package com.jrummyapps.fontfix.fontlist;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.cardview.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.jaredrummler.android.widget.AnimatedSvgView;
import com.valdaza.font.installer.R;
import com.jrummyapps.android.animation.ViewAnimation;
import com.jrummyapps.android.prefs.PrefsManager;
import com.jrummyapps.android.ui.fragments.ThemedFragment;
import com.jrummyapps.android.ui.utils.LegacyTintUtils;
import com.jrummyapps.android.widget.cpb.CircularProgressBar;
import com.jrummyapps.android.widget.observablescrollview.ObservableGridView;
import com.jrummyapps.android.widget.observablescrollview.ScrollState;
import com.jrummyapps.android.widget.observablescrollview.ScrollViewCallbacks;
import com.jrummyapps.fontfix.logo.LogoAnimations;
import com.jrummyapps.fontfix.utils.FastScrollHelper;
import com.jrummyapps.fontfix.utils.FontBaseActivity;
import com.jrummyapps.fontfix.utils.FontPack;
import com.jrummyapps.fontfix.utils.ViewUtils;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import org.greenrobot.eventbus.EventBus;

public class FontListFragment extends ThemedFragment
  implements ScrollViewCallbacks {

  /**
   * Views found in onViewCreated. They are null before that point, so subclasses may use them only
   * after calling super.onViewCreated.
   */
  protected SwipeRefreshLayout swipeRefresh;
  protected CircularProgressBar progressBar;
  protected ObservableGridView gridView;
  protected AnimatedSvgView logoBackground;
  protected AnimatedSvgView logo;
  protected FloatingActionButton fab;
  /**
   * The pack cards and their buttons come from the header inflated in setupPackages, not from the
   * fragment layout.
   */
  protected CardView exclusivePackCard;
  protected CardView adsPackCard;
  protected CardView modernPackCard;
  protected CardView playfulPackCard;
  protected TextView exclusivePackButton;
  protected TextView adsPackButton;
  protected TextView modernPackButton;
  protected TextView playfulPackButton;
  protected MoPubView adView;
  protected RelativeLayout contentLayout;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registration happens in onCreate and removal in onDestroy, so the subscription outlives any
    // single view that is destroyed and recreated in between.
    EventBus.getDefault().register(this);
    // Lets subclasses such as BackupListFragment add their own items in onCreateOptionsMenu.
    setHasOptionsMenu(true);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_fontlist, parent, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    swipeRefresh = findView(R.id.swipe_refresh_layout);
    progressBar = findView(R.id.progress_bar);
    gridView = findView(android.R.id.list);
    logo = findView(R.id.svg_logo);
    logoBackground = findView(R.id.svg_logo_background);
    fab = findView(R.id.fab);
    contentLayout = findView(R.id.relative_layout);
    adView = findView(R.id.ad_view);

    // The ad unit is chosen by the isTablet boolean resource, which selects between two banner id
    // strings.
    boolean isTablet = getResources().getBoolean(R.bool.isTablet);
    String bannerId = isTablet ? getString(R.string.mopub_banner_tablet_id) : getString(R.string.mopub_banner_id);
    adView.setAdUnitId(bannerId);

    // The header is added here, before any subclass sets its adapter after super.onViewCreated
    // returns.
    setupPackages();

    gridView.setScrollViewCallbacks(this);

    // The FAB is hidden when a subclass opts out through shouldShowFab. The click listener is
    // still attached, but onUpOrCancelMotionEvent returns early, so the button is never shown
    // again.
    if (!shouldShowFab()) {
      fab.setVisibility(View.GONE);
    }

    fab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onFabClick();
      }
    });

    // On releases older than Lollipop, the grid is tinted with the primary colour through the
    // legacy helper; newer releases skip this.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      LegacyTintUtils.applyTint(gridView, getColorScheme().getPrimaryColor());
    }

    loadAds();
  }

  /**
   * Ad-free users get neither a listener nor an ad request. Otherwise the banner is shown only
   * after a successful load and hidden on failure; clicks, expansion and collapse change nothing
   * here.
   */
  private void loadAds() {
    if (!FontBaseActivity.isAdFree()) {
      adView.setBannerAdListener(new MoPubView.BannerAdListener() {
        @Override
        public void onBannerLoaded(MoPubView moPubView) {
          adView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
          adView.setVisibility(View.GONE);
        }

        @Override
        public void onBannerClicked(MoPubView moPubView) {
        }

        @Override
        public void onBannerExpanded(MoPubView moPubView) {
        }

        @Override
        public void onBannerCollapsed(MoPubView moPubView) {
        }
      });
      adView.loadAd();
    }
  }

  @Override
  public void onDestroyView() {
    // The banner is released together with the view, and loadAds sets it up again for each new
    // view.
    adView.destroy();
    super.onDestroyView();
  }

  public void setupPackages() {
    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
      Context.LAYOUT_INFLATER_SERVICE);
    // Inflated with no parent and attached to the grid as its header at the end of this method.
    LinearLayout packages = (LinearLayout) inflater.inflate(R.layout.packages, null);
    exclusivePackCard = (CardView) packages.findViewById(R.id.package_exclusive);
    adsPackCard = (CardView) packages.findViewById(R.id.package_ads);
    modernPackCard = (CardView) packages.findViewById(R.id.package_modern);
    playfulPackCard = (CardView) packages.findViewById(R.id.package_playful);

    exclusivePackButton = (TextView) packages.findViewById(R.id.exclusive_package_btn);
    adsPackButton = (TextView) packages.findViewById(R.id.ads_package_btn);
    modernPackButton = (TextView) packages.findViewById(R.id.first_package_btn);
    playfulPackButton = (TextView) packages.findViewById(R.id.second_package_btn);

    // All four buttons share the same effect drawable; the two badge views below get a different
    // background.
    ViewUtils.setDrawableBackground(exclusivePackButton, R.drawable.bg_button_effect_package, true);
    ViewUtils.setDrawableBackground(adsPackButton, R.drawable.bg_button_effect_package, true);
    ViewUtils.setDrawableBackground(modernPackButton, R.drawable.bg_button_effect_package, true);
    ViewUtils.setDrawableBackground(playfulPackButton, R.drawable.bg_button_effect_package, true);

    TextView gold = (TextView) packages.findViewById(R.id.first_package_budge);
    TextView gold2 = (TextView) packages.findViewById(R.id.second_package_budge);

    ViewUtils.setDrawableBackground(gold, R.drawable.package_yellow_bg, false);
    ViewUtils.setDrawableBackground(gold2, R.drawable.package_yellow_bg, false);

    exclusivePackCard.setCardBackgroundColor(Color.WHITE);
    adsPackCard.setCardBackgroundColor(Color.WHITE);
    modernPackCard.setCardBackgroundColor(Color.WHITE);
    playfulPackCard.setCardBackgroundColor(Color.WHITE);

    exclusivePackCard.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Only the exclusive and ad-free cards log an analytics event before dispatching; the
        // modern and playful cards go straight to onPackSelected.
        Answers.getInstance().logCustom(createAnalyticsEvent("creative_fabrica_font", "card_click"));
        onPackSelected(FontPack.EXCLUSIVE_PACK);
      }
    });
    adsPackCard.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Answers.getInstance().logCustom(createAnalyticsEvent("ad_free_card", "card_click"));
        onAdFreeSelected();
      }
    });
    modernPackCard.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onPackSelected(FontPack.MODERN_PACK);
      }
    });
    playfulPackCard.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onPackSelected(FontPack.PLAYFUL_PACK);
      }
    });

    // Visibility is set before the header is attached. The method is protected, so subclasses can
    // call it again to refresh the cards.
    updatePackageVisibility();

    gridView.addHeaderView(packages);
  }

  /**
   * Each pack card is bound to its purchase state, and the ad-free card is hidden once the app is
   * ad-free.
   */
  protected void updatePackageVisibility() {
    bindPackageCard(exclusivePackCard, exclusivePackButton, FontPack.EXCLUSIVE_PACK);
    bindPackageCard(modernPackCard, modernPackButton, FontPack.MODERN_PACK);
    bindPackageCard(playfulPackCard, playfulPackButton, FontPack.PLAYFUL_PACK);
    adsPackCard.setVisibility(FontBaseActivity.isAdFree() ? View.GONE : View.VISIBLE);
  }

  private void bindPackageCard(CardView cardView, TextView buttonView, FontPack pack) {
    // Card state is only adjusted for MainFontListFragment. Other subclasses keep the layout's
    // default visibility.
    if (this instanceof MainFontListFragment) {
      MainFontListFragment fragment = (MainFontListFragment) this;
      // Three outcomes: not purchased shows the card; purchased but not installed shows it with a
      // download label on its button; purchased and installed hides it. The purchase flag reads as
      // false when nothing was stored.
      if (PrefsManager.getInstance().getBoolean(pack.getPurchaseKey(), false)) {
        if (fragment.isPackInstalled(pack)) {
          cardView.setVisibility(View.GONE);
        } else {
          buttonView.setText(R.string.bundle_download_now);
          cardView.setVisibility(View.VISIBLE);
        }
      } else {
        cardView.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * The category is both the event name and the attribute key, and the action is the value. For
   * example, ("ad_free_card", "card_click") yields an event named ad_free_card carrying
   * ad_free_card=card_click.
   */
  private CustomEvent createAnalyticsEvent(String category, String action) {
    return new CustomEvent(category).putCustomAttribute(category, action);
  }

  /**
   * Called when a font pack card is clicked.
   */
  protected void onPackSelected(FontPack pack) {
  }

  /**
   * Called when the ad-free card is clicked.
   */
  protected void onAdFreeSelected() {
  }

  /**
   * Hides all four cards but leaves the header view in the grid, so its cells still count in
   * adapter positions.
   */
  protected void hidePackages() {
    exclusivePackCard.setVisibility(View.GONE);
    adsPackCard.setVisibility(View.GONE);
    modernPackCard.setVisibility(View.GONE);
    playfulPackCard.setVisibility(View.GONE);
  }

  @Override
  public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
  }

  @Override
  public void onDownMotionEvent() {
  }

  @Override
  public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    // Nothing to do when there is no FAB or the subclass has disabled it.
    if (fab == null || !shouldShowFab()) {
      return;
    }

    // While the fast-scroll helper reports state 2, the FAB is left as it is.
    if (FastScrollHelper.getFastScrollState(gridView) == 2) {
      return;
    }

    // Scrolling up hides the button and scrolling down brings it back. Each branch checks isShown
    // first, so a visible button is not shown twice, and other scroll states leave it unchanged.
    if (scrollState == ScrollState.UP) {
      if (fab.isShown()) {
        fab.hide();
      }
    } else if (scrollState == ScrollState.DOWN) {
      if (!fab.isShown()) {
        fab.show();
      }
    }
  }

  /**
   * Called when the FAB is clicked.
   */
  public void onFabClick() {
  }

  /**
   * Whether or not to show the floating action button.
   */
  public boolean shouldShowFab() {
    // The default keeps the FAB. Subclasses return false to hide it in onViewCreated and stop the
    // scroll-driven toggling.
    return true;
  }

  /**
   * Switches to the empty-state logo. The check on logoBackground makes a repeat call do nothing
   * while the logo is already up, so the animations are not restarted; showBackups hides both logo
   * views, which makes the next call run again.
   */
  protected void showLogoAnimation() {
    if (progressBar.getVisibility() == View.VISIBLE) {
      progressBar.setVisibility(View.GONE);
    }

    if (logoBackground.getVisibility() != View.VISIBLE) {
      // The foreground glyphs start 500 ms after the background, which is set up, started and
      // faded in right away below. Both use the same trace residue colour.
      logo.postDelayed(new Runnable() {
        @Override
        public void run() {
          // Glyphs, viewport and colours all come from the LogoAnimations data, and
          // rebuildGlyphData runs after every setter and before start.
          LogoAnimations.LogoAnimation logoAnim = LogoAnimations.getLogo();
          logo.setGlyphStrings(logoAnim.glyphs);
          logo.setViewportSize(logoAnim.size.x, logoAnim.size.y);
          logo.setFillColors(logoAnim.colors);
          logo.setTraceColors(logoAnim.colors);
          logo.setTraceResidueColor(0x39000000);
          logo.rebuildGlyphData();
          logo.setVisibility(View.VISIBLE);
          logo.start();
        }
      }, 500);

      LogoAnimations.LogoAnimation backgroundAnim = LogoAnimations.getLogoBackground();
      logoBackground.setVisibility(View.VISIBLE);
      logoBackground.setGlyphStrings(backgroundAnim.glyphs);
      logoBackground.setViewportSize(backgroundAnim.size.x, backgroundAnim.size.y);
      logoBackground.setFillColors(backgroundAnim.colors);
      logoBackground.setTraceColors(backgroundAnim.colors);
      logoBackground.setTraceResidueColor(0x39000000);
      logoBackground.rebuildGlyphData();
      logoBackground.start();
      ViewAnimation.FADE_IN.animate(logoBackground);
    }
  }

  /**
   * Loading and content are exclusive states: each helper shows one of the content layout and the
   * progress bar and hides the other.
   */
  protected void showLoading() {
    contentLayout.setVisibility(View.GONE);
    progressBar.setVisibility(View.VISIBLE);
  }

  protected void showContent() {
    contentLayout.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.GONE);
  }

}
