/*
 * Makes sure the file for each font's preferred variant is on disk, downloading it when absent,
 * then loads a Typeface from each file. loadTypefaces builds its list in the same order as the
 * FontInfo list, so index i of one matches index i of the other. postTypefaces sends both lists
 * together as a FontListsPair on the default EventBus.
 */
package com.jrummyapps.fontfix.utils;

import android.graphics.Typeface;

import com.jrummyapps.android.logging.EventLogger;
import com.jrummyapps.android.util.CachedHttpClient;
import com.jrummyapps.android.util.TypefaceCache;
import com.jrummyapps.fontfix.events.FontListsPair;
import com.jrummyapps.fontfix.models.FontInfo;
import com.jrummyapps.fontfix.tasks.AsyncLoader;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

public class TypefaceLoader extends AsyncLoader<List<Typeface>> {

    private final List<FontInfo> fontInfos;

    public TypefaceLoader(List<FontInfo> fontInfos) {
        this.fontInfos = fontInfos;
    }

    @Override
    public List<Typeface> computeResult() {
        return loadTypefaces();
    }

    @Override
    public void deliverResult(List<Typeface> result) {
        postTypefaces(result);
    }

    public List<Typeface> loadTypefaces() {
        List<Typeface> typefaces = new ArrayList<>();
        for (FontInfo fontInfo : fontInfos) {
            // A file that is already present is reused as it is and is never downloaded again.
            File file = fontInfo.getFontFile(fontInfo.getPreferredVariant());
            if (!file.exists()) {
                try {
                    // create the parent directory
                    File parent = file.getParentFile();
                    // If mkdirs returns false, the directory could not be made, and the whole load
                    // ends through the catch below.
                    if (parent != null && !parent.exists() && !parent.mkdirs()){
                        throw new IOException("Error creating directory");
                    }

                    // create the cache control
                    CacheControl control = new CacheControl.Builder().noCache().noStore().build();

                    // build the request
                    Request request = new Request.Builder()
                            .url(fontInfo.getFontUrl(fontInfo.getPreferredVariant()))
                            .cacheControl(control)
                            .build();
                    // The call blocks the current thread until the response arrives.
                    Response response = CachedHttpClient.getClient().newCall(request).execute();
                    // Cancellation or a non-2xx status abandons every font, including ones already
                    // loaded, and returns null. The logged code is the HTTP status, for example
                    // 404, even when cancellation was the cause.
                    if (isCancelled() || !response.isSuccessful()) {
                        EventLogger.newEvent("Font Download Error")
                                .putParam("code", response.code())
                                .send();
                        response.close();
                        return null;
                    }

                    // write the file
                    BufferedSink sink = Okio.buffer(Okio.sink(file));
                    sink.writeAll(response.body().source());
                    sink.close();
                } catch (Exception e) {
                    // A partly written file would later be taken for a downloaded font.
                    file.delete();
                    // Any other failure, such as a failed write, also makes the result for all
                    // fonts null.
                    return null;
                }
            }

            // create and load the typeface
            typefaces.add(TypefaceCache.loadFileTypeface(file));
        }
        return typefaces;
    }

    /**
     * typefaces may be null when a download failed.
     */
    public void postTypefaces(List<Typeface> typefaces) {
        EventBus.getDefault().post(new FontListsPair(fontInfos, typefaces));
    }
}
