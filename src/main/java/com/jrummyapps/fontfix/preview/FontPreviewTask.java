/*
 * Loads the typeface for a font's preview row on a background thread and applies it on the main
 * thread. doInBackground uses the installed file of the preferred variant, then the preview file,
 * and downloads the preview file when that is absent too. onPostExecute sets the typeface only if
 * the view is still alive and its tag is a WeakReference to this very task, so a view recycled for
 * another font is left alone.
 */
package com.jrummyapps.fontfix.preview;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.widget.TextView;

import com.jrummyapps.android.util.CachedHttpClient;
import com.jrummyapps.android.util.TypefaceCache;
import com.jrummyapps.fontfix.models.FontInfo;

import java.io.File;
import java.lang.ref.WeakReference;

import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Shows a font's name in the font itself: uses its downloaded file, else its preview file,
 * fetched from the font server when missing. The view gets the typeface only while this task is
 * still the one in its tag.
 */
public class FontPreviewTask extends AsyncTask<FontInfo, Void, Typeface> {

  private final WeakReference<TextView> viewReference;

  private volatile FontInfo fontInfo;

  public FontPreviewTask(TextView view) {
    viewReference = new WeakReference<>(view);
  }

  public FontInfo getFontInfo() {
    return fontInfo;
  }

  @Override protected Typeface doInBackground(FontInfo... params) {
    // Kept so getFontInfo can tell which font this task loads; volatile because it is written on
    // the background thread and read from others.
    fontInfo = params[0];
    File file = fontInfo.getFontFile(fontInfo.getPreferredVariant());
    if (!file.exists()) {
      file = fontInfo.getPreviewFontFile();
      if (!file.exists() && !download(fontInfo.getFontUrl(fontInfo.getPreferredVariant()), file)) {
        return null;
      }
    }
    // A task cancelled during the download skips decoding the file.
    return isCancelled() ? null : TypefaceCache.loadFileTypeface(file);
  }

  private static boolean download(String url, File file) {
    // The body goes to a .part file that is renamed into place only after a full write, so a
    // failed download never leaves a partial file that the exists() check would later accept as
    // the preview.
    File part = new File(file.getPath() + ".part");
    try {
      Response response = CachedHttpClient.execute(new Request.Builder().url(url).build(), 2);
      if (!response.isSuccessful()) return false;
      file.getParentFile().mkdirs();
      BufferedSink sink = Okio.buffer(Okio.sink(part));
      sink.writeAll(response.body().source());
      sink.close();
      return part.renameTo(file);
    } catch (Exception e) {
      // Removes the partial file on any failure, including a failed mkdirs or write.
      part.delete();
      return false;
    }
  }

  @Override protected void onPostExecute(Typeface typeface) {
    TextView view = viewReference.get();
    if (typeface != null && view != null && view.getTag() instanceof WeakReference
        && ((WeakReference<?>) view.getTag()).get() == this) {
      view.setTypeface(typeface);
    }
  }
}
