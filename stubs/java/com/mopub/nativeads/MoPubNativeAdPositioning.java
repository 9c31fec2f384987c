package com.mopub.nativeads;

/**
 * Stand-in for the MoPub SDK's ad positioning: there is no ad server to ask for positions.
 */
public class MoPubNativeAdPositioning {

  public static MoPubServerPositioning serverPositioning() {
    return new MoPubServerPositioning();
  }

  public static class MoPubServerPositioning {
  }
}
