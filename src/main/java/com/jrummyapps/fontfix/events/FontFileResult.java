/*
 * Result that wraps a single FontPack for subscribers.
 */
package com.jrummyapps.fontfix.events;

import com.jrummyapps.fontfix.utils.FontPack;

public class FontFileResult {

    public final FontPack file;

    public FontFileResult(FontPack file) {
        this.file = file;
    }
}
