package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the MoPub SDK's banner view. There is no ad network here: it loads no ad and
 * reports that through the listener the code gives.
 */
public class MoPubView extends FrameLayout {

  public interface BannerAdListener {
    void onBannerLoaded(MoPubView banner);

    void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

    void onBannerClicked(MoPubView banner);

    void onBannerExpanded(MoPubView banner);

    void onBannerCollapsed(MoPubView banner);
  }

  private BannerAdListener listener;

  public MoPubView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setAdUnitId(String adUnitId) {
  }

  public void setBannerAdListener(BannerAdListener listener) {
    this.listener = listener;
  }

  /**
   * Always fails with NO_FILL here; MoPub fetches an ad.
   */
  public void loadAd() {
    if (listener != null) {
      listener.onBannerFailed(this, MoPubErrorCode.NO_FILL);
    }
  }

  public void destroy() {
    listener = null;
  }
}
