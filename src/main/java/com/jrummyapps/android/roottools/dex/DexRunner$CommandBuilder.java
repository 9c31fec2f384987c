package com.jrummyapps.android.roottools.dex;

/**
 * Holds no members and adds no behavior.
 */
public class DexRunner$CommandBuilder {
}
