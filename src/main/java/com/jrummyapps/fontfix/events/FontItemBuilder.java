/*
 * Mutable holder for a font's info, details, local file, name and description. It is filled by
 * chained setters that each return this. toString returns only the name, so any view that renders
 * items through toString shows the name.
 */
package com.jrummyapps.fontfix.events;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.fontfix.models.FontDetails;
import com.jrummyapps.fontfix.models.FontInfo;

public class FontItemBuilder {

    public FontInfo fontInfo;
    public FontDetails fontDetails;
    public LocalFile localFile;
    public String name;
    public String description;

    public FontItemBuilder setFontInfo(FontInfo fontInfo) {
        this.fontInfo = fontInfo;
        return this;
    }

    public FontItemBuilder setFontDetails(FontDetails fontDetails) {
        this.fontDetails = fontDetails;
        return this;
    }

    public FontItemBuilder setLocalFile(LocalFile fontFile) {
        this.localFile = fontFile;
        return this;
    }

    public FontItemBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public FontItemBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    @Override
    public String toString() {
        // Returns null when setName was never called.
        return name;
    }
}
