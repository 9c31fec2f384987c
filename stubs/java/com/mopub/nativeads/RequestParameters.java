package com.mopub.nativeads;

import java.util.EnumSet;

/**
 * Stand-in for the MoPub SDK's native ad request parameters: no request is ever sent.
 */
public class RequestParameters {

  public enum NativeAdAsset {
    TITLE, TEXT, ICON_IMAGE, CALL_TO_ACTION_TEXT
  }

  public static class Builder {

    public Builder desiredAssets(EnumSet<NativeAdAsset> assets) {
      return this;
    }

    public RequestParameters build() {
      return new RequestParameters();
    }
  }
}
