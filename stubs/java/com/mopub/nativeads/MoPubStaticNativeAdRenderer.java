package com.mopub.nativeads;

/**
 * Stand-in for the MoPub SDK's static native ad renderer: no ad comes to render.
 */
public class MoPubStaticNativeAdRenderer implements MoPubAdRenderer {

  public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
  }
}
