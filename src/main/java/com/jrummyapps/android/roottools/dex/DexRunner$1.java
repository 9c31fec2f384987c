/*
 * Declares an empty package-private class that has no fields or methods.
 */
package com.jrummyapps.android.roottools.dex;

class DexRunner$1 {
}
