/*
 * Outcome of a font scan. It holds the fonts found and any exception the scan raised.
 */
package com.jrummyapps.fontfix.events;

import com.jrummyapps.fontfix.models.FontInfo;

import java.util.ArrayList;

public class FontScanResult {

    public final ArrayList<FontInfo> fontInfos;

    public final Exception error;

    public FontScanResult(ArrayList<FontInfo> fontInfos, Exception error) {
        this.fontInfos = fontInfos;
        this.error = error;
    }
}
