/*
 * Event that wraps a single FontPack for subscribers.
 */
package com.jrummyapps.fontfix.events;

import com.jrummyapps.fontfix.utils.FontPack;

public class FontFileEvent {

    public final FontPack file;

    public FontFileEvent(FontPack file) {
        this.file = file;
    }
}
