/*
 * Starts one FontPreviewTask per TextView on the shared AsyncTask thread pool. A weak reference to
 * the task is kept in the view's tag, so the next load on a reused view can find the task still
 * running there.
 */
package com.jrummyapps.fontfix.utils;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.jrummyapps.fontfix.models.FontInfo;
import com.jrummyapps.fontfix.preview.FontPreviewTask;

import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

/**
 * Loads a font preview in the background.
 */
public class FontPreviewLoader {

    public static void load(FontInfo fontInfo, TextView view) {
        if (shouldStartLoad(fontInfo, view)) {
            try {
                FontPreviewTask task = new FontPreviewTask(view);
                view.setTag(new WeakReference<>(task));
                // If the pool rejects the task, the preview is skipped and only logged.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fontInfo);
            } catch (RejectedExecutionException e) {
                Log.i("FontPreviewLoader", "Rejected task for font " + fontInfo.name);
            }
        }
    }

    /**
     * A live task for a font with the same name means nothing new starts. A task for a different
     * font is cancelled with interruption and a new one starts. A cleared reference, or a tag of
     * any other type, lets the load go ahead.
     */
    private static boolean shouldStartLoad(FontInfo fontInfo, TextView view) {
        Object tag = view.getTag();
        if (tag instanceof WeakReference) {
            @SuppressWarnings("unchecked")
            FontPreviewTask task = ((WeakReference<FontPreviewTask>) tag).get();
            if (task != null) {
                if (task.getFontInfo() != null && task.getFontInfo().name.equals(fontInfo.name)) {
                    // This same fontInfo is already being loaded
                    return false;
                } else {
                    // Looks like we are loading a different fontInfo. Cancel that loader
                    task.cancel(true);
                }
            }
        }
        return true;
    }
}
