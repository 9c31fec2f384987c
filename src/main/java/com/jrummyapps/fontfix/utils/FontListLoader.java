/*
 * Downloads a JSON array of FontInfo on a loader background thread and returns it as a list, or
 * null on any failure. If the default font host answers with a 504 while the device is online, the
 * app-wide base URL in FontUrls is switched to a mirror and the request is retried once.
 */
package com.jrummyapps.fontfix.utils;

import com.crash.reporting.CrashReporter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jrummyapps.android.logging.EventLogger;
import com.jrummyapps.android.util.CachedHttpClient;
import com.jrummyapps.android.util.NetworkUtils;
import com.jrummyapps.fontfix.models.FontInfo;
import com.jrummyapps.fontfix.tasks.AsyncLoader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class FontListLoader extends AsyncLoader {

  private String url;
  private boolean refresh;

  public FontListLoader(String url) {
    this.url = url;
  }

  public FontListLoader setRefresh(boolean refresh) {
    this.refresh = refresh;
    return this;
  }

  @Override
  public Object loadInBackground() {
    return loadFonts();
  }

  public ArrayList<FontInfo> loadFonts() {
    try {
      Request request = new Request.Builder().url(url).build();
      // The refresh flag only selects which cache policy is passed to CachedHttpClient.
      int cachePolicy = refresh ? 3 : 2;
      Response response = CachedHttpClient.execute(request, cachePolicy);
      if (response.code() == 504 && NetworkUtils.isConnected() && url.startsWith("https://dl.fonts.example/freefonts/")) {
        String newBaseUrl = "https://raw.githubusercontent.com/fontmirror/FreeFonts/master/";
        FontUrls.setBaseUrl(newBaseUrl);
        // Because the field itself is rewritten, later loads from this instance go straight to the
        // mirror.
        url = url.replace("https://dl.fonts.example/freefonts/", newBaseUrl);
        response.close();
        request = new Request.Builder().url(url).build();
        response = CachedHttpClient.execute(request, cachePolicy);
        EventLogger.newEvent("Updated Base URL").send();
      }
      if (response.isSuccessful()) {
        Gson gson = new Gson();
        return (ArrayList<FontInfo>) gson.fromJson(response.body().string(), new TypeToken<List<FontInfo>>() {
        }.getType());
      } else {
        // A response that isn't successful is closed and logged with its status code and URL, then
        // falls through to return null.
        response.close();
        EventLogger.newEvent("Font Info Loading Error").putParam("code", response.code()).putParam("url", url)
            .send();
      }
    } catch (Exception e) {
      CrashReporter.logException(e);
    }
    return null;
  }

}
