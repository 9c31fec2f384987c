package io.fabric.sdk.android;

/**
 * Stand-in for Fabric, the kit host of Crashlytics and Answers. Nothing here sets Fabric up, so
 * it reports that it is not initialized.
 */
public class Fabric {

  /**
   * Always false, unlike Fabric after setup.
   */
  public static boolean isInitialized() {
    return false;
  }
}
