/*
 * Pairs a FontInfo with a Typeface, so both can be delivered together in one event.
 */
package com.jrummyapps.fontfix.events;

import android.graphics.Typeface;

import com.jrummyapps.fontfix.models.FontInfo;

public class FontTypefacePair {

    public final FontInfo info;

    public final Typeface typeface;

    public FontTypefacePair(FontInfo info, Typeface typeface) {
        this.info = info;
        this.typeface = typeface;
    }
}
