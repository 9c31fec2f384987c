package com.mopub.nativeads;

/**
 * Stand-in for the MoPub SDK's native ad view binder: no ad comes to bind.
 */
public class ViewBinder {

  public static class Builder {

    /**
     * Ids ignored; MoPub's builder keeps them.
     */
    public Builder(int layoutId) {
    }

    public Builder titleId(int id) {
      return this;
    }

    public Builder textId(int id) {
      return this;
    }

    public Builder mainImageId(int id) {
      return this;
    }

    public Builder iconImageId(int id) {
      return this;
    }

    public Builder callToActionId(int id) {
      return this;
    }

    public Builder privacyInformationIconImageId(int id) {
      return this;
    }

    public ViewBinder build() {
      return new ViewBinder();
    }
  }
}
