package com.jrummyapps.fontfix.utils;

import b.z;

import com.jrummyapps.android.util.NetworkUtils;
import com.jrummyapps.fontfix.events.FontDetailsPair;
import com.jrummyapps.fontfix.models.FontDetails;
import com.jrummyapps.fontfix.models.FontInfo;
import com.jrummyapps.fontfix.tasks.AsyncLoader;

import org.greenrobot.eventbus.EventBus;

public class FontDetailsLoader extends AsyncLoader {

    private final FontInfo fontInfo;
    private final String fontName;
    private final LoadMode loadMode;

    public FontDetailsLoader(FontInfo fontInfo, String fontName, LoadMode loadMode) {
        this.fontInfo = fontInfo;
        this.fontName = fontName;
        this.loadMode = loadMode;
    }

    /**
     * Returns null on any network, HTTP or parse failure; only successful responses are parsed
     * from info.json.
     */
    public FontDetails fetchDetails() {
        try {
            String url = FontUrls.getFontFileUrl(fontInfo, fontName, "info.json");
            // The 2 is passed to NetworkUtils.execute with the request.
            z response = NetworkUtils.execute(new b.x.a_2().a(url).a(), 2);
            if (response.d()) {
                com.google.a.f gson = new com.google.a.f();
                return gson.a(response.h().e(), FontDetails.class);
            }
        } catch (Exception e) {
            com.b.a.a_2.a(e);
        }

        return null;
    }

    public void deliverDetails(FontDetails details) {
        // A null result from a failed fetch posts no event.
        if (details != null) {
            switch (loadMode) {
                // PREVIEW posts the bare details, while LIST pairs them with the FontInfo so list
                // subscribers can tell which row they belong to.
                case PREVIEW:
                    EventBus.a().d(details);
                    break;
                case LIST:
                    EventBus.a().d(new FontDetailsPair(fontInfo, details));
                    break;
            }
        }
    }

    @Override
    public Object loadInBackground() {
        return fetchDetails();
    }

    @Override
    public void deliverResult(Object result) {
        deliverDetails((FontDetails) result);
    }

    public enum LoadMode {
        PREVIEW,
        LIST
    }
}
