package com.jrummyapps.fontfix.events;

import com.jrummyapps.fontfix.models.FontDetails;
import com.jrummyapps.fontfix.models.FontInfo;

/**
 * Pairs a {@link FontInfo} with its accompanying {@link FontDetails}.
 */
public class FontDetailsPair {

    /**
     * Fields are final; the instance is only set through the constructor.
     */
    public final FontInfo info;
    public final FontDetails details;

    public FontDetailsPair(FontInfo info, FontDetails details) {
        this.info = info;
        this.details = details;
    }
}
