package com.jrummyapps.fontfix.events;

import android.graphics.Typeface;

import com.jrummyapps.fontfix.models.FontInfo;

import java.util.List;

/**
 * Holds a list of fonts and their accompanying Typeface objects.
 */
public class FontListsPair {

    /**
     * Both lists are expected to be index-aligned, one Typeface per FontInfo.
     */
    public final List<FontInfo> fontInfos;
    public final List<Typeface> typefaces;

    public FontListsPair(List<FontInfo> fontInfos, List<Typeface> typefaces) {
        this.fontInfos = fontInfos;
        this.typefaces = typefaces;
    }
}
