package com.mopub.nativeads;

/**
 * Stand-in for the MoPub SDK's native ad renderer type (the ad adapter takes any of them).
 */
public interface MoPubAdRenderer {
}
