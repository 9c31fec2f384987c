/*
 * Non-instantiable holder for an empty static nested CommandBuilder class.
 */
package com.jrummyapps.android.roottools.dex;

public class DexRunner {

  private DexRunner() {
    throw new AssertionError();
  }

  public static class CommandBuilder {
  }

}
