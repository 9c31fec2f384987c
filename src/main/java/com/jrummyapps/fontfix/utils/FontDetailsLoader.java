/*
 * Loader that fetches a font variant's info.json, parses it with Gson into FontDetails and posts
 * it on the default EventBus. The background step runs fetchDetails, and deliverResult hands its
 * value to deliverDetails. PREVIEW posts the details alone, while LIST posts them paired with
 * their FontInfo so list subscribers can tell which font they belong to. A failed request or parse
 * yields null, and nothing is posted.
 */
package com.jrummyapps.fontfix.utils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.jrummyapps.android.util.CachedHttpClient;
import com.jrummyapps.fontfix.events.FontDetailsPair;
import com.jrummyapps.fontfix.models.FontDetails;
import com.jrummyapps.fontfix.models.FontInfo;
import com.jrummyapps.fontfix.tasks.AsyncLoader;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Request;
import okhttp3.Response;

public class FontDetailsLoader extends AsyncLoader {

    private final FontInfo fontInfo;
    private final String variant;
    private final LoadMode loadMode;

    public FontDetailsLoader(FontInfo fontInfo, String variant, LoadMode loadMode) {
        this.fontInfo = fontInfo;
        this.variant = variant;
        this.loadMode = loadMode;
    }

    public FontDetails fetchDetails() {
        try {
            String url = FontUrls.getFontFileUrl(fontInfo, variant, "info.json");
            // Policy 2: the cached answer first, the network when nothing is cached.
            Response response = CachedHttpClient.execute(new Request.Builder().url(url).build(), 2);
            // On success, body().string() reads the body and closes it; other responses are closed
            // here and give null.
            if (response.isSuccessful()) {
                Gson gson = new Gson();
                return gson.fromJson(response.body().string(), FontDetails.class);
            }
            response.close();
        } catch (Exception e) {
            // Network and parse errors are only reported, and the method returns null.
            Crashlytics.logException(e);
        }

        return null;
    }

    public void deliverDetails(FontDetails details) {
        // No event is posted for null, so subscribers get no failure signal.
        if (details != null) {
            switch (loadMode) {
                case PREVIEW:
                    EventBus.getDefault().post(details);
                    break;
                case LIST:
                    EventBus.getDefault().post(new FontDetailsPair(fontInfo, details));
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
        // The cast holds because loadInBackground returns only FontDetails or null.
        deliverDetails((FontDetails) result);
    }

    public enum LoadMode {
        PREVIEW,
        LIST
    }
}
