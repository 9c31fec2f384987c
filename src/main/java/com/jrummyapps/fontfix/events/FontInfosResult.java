/*
 * Result of a font info load. It holds the list and any exception raised while producing it.
 */
package com.jrummyapps.fontfix.events;

import com.jrummyapps.fontfix.models.FontInfo;

import java.util.ArrayList;

public class FontInfosResult {

    public final ArrayList<FontInfo> fontInfos;

    public final Exception error;

    public FontInfosResult(ArrayList<FontInfo> fontInfos, Exception error) {
        this.fontInfos = fontInfos;
        this.error = error;
    }
}
