package com.mopub.mobileads;

/**
 * Stand-in for the MoPub SDK's ad error codes: the only one given here is that no ad was found.
 */
public enum MoPubErrorCode {
  /**
   * MoPub defines many more codes.
   */
  NO_FILL
}
