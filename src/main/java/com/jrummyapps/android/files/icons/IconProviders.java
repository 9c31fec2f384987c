/*
 * Hands out one process-wide provider: the singleton is built when the class loads and creates a
 * single CachedIconProvider that every caller shares.
 */
package com.jrummyapps.android.files.icons;

public class IconProviders {

  private static final IconProviders INSTANCE = new IconProviders();

  public static IconProviders getInstance() {
    return INSTANCE;
  }

  private IconProvider provider;

  private IconProviders() {
    provider = new CachedIconProvider();
  }

  public IconProvider getProvider() {
    return provider;
  }
}
