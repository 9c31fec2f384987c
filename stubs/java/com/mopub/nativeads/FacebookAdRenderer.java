/*
 * Ids and binder are ignored, unlike the MoPub adapter, which keeps them to fill views.
 */
package com.mopub.nativeads;

/**
 * Stand-in for the MoPub Facebook adapter's native ad renderer: no ad comes to render.
 */
public class FacebookAdRenderer implements MoPubAdRenderer {

  public FacebookAdRenderer(FacebookViewBinder viewBinder) {
  }

  public static class FacebookViewBinder {

    public static class Builder {

      public Builder(int layoutId) {
      }

      public Builder titleId(int id) {
        return this;
      }

      public Builder textId(int id) {
        return this;
      }

      public Builder mediaViewId(int id) {
        return this;
      }

      public Builder adIconViewId(int id) {
        return this;
      }

      public Builder adChoicesRelativeLayoutId(int id) {
        return this;
      }

      public Builder callToActionId(int id) {
        return this;
      }

      public FacebookViewBinder build() {
        return new FacebookViewBinder();
      }
    }
  }
}
