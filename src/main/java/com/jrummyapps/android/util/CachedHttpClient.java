/*
 * Shares one lazily built OkHttp client with a disk cache and runs requests under an integer cache
 * policy, either blocking or by callback. Policies 2 and 3 retry by calling the same method again
 * with policy 0 or 1, so a fallback adds at most one extra request.
 */
package com.jrummyapps.android.util;

import com.jrummyapps.android.app.AppContextHolder;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CachedHttpClient {

  /**
   * Built during class initialization, so AppContextHolder must already hold a context the first
   * time this class is touched.
   */
  public static final File cacheDir = new File(AppContextHolder.getContext().getCacheDir(), "okhttp-cache");

  /**
   * volatile makes the unlocked check in getClient see a fully built client.
   */
  private static volatile OkHttpClient client;

  public static OkHttpClient getClient() {
    // The outer check skips the lock once a client exists, and the inner check stops two racing
    // threads from each building one.
    if (client == null) {
      synchronized (CachedHttpClient.class) {
        if (client == null) {
          client = createClient();
        }
      }
    }
    return client;
  }

  private static OkHttpClient createClient() {
    // The cache holds up to 10 * 1024 * 1024 = 10,485,760 bytes; reads may take 30 seconds,
    // connects and writes 10.
    return new OkHttpClient.Builder()
        .cache(new Cache(cacheDir, 10 * 1024 * 1024))
        .connectTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build();
  }

  public static Response execute(Request request, int cachePolicy) throws IOException {
    return executeWithPolicy(getClient(), request, cachePolicy);
  }

  /**
   * Cache policies: 0 network only, 1 cache only, 2 cache first and network when the cache
   * answers 504, 3 network first and cache when the network fails.
   */
  public static Response executeWithPolicy(OkHttpClient client, Request request, int cachePolicy) throws IOException {
    Response resp;
    switch (cachePolicy) {
      case 0:
        resp = client.newCall(request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build()).execute();
        break;
      case 1:
        resp = client.newCall(request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()).execute();
        break;
      case 2:
        resp = client.newCall(request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()).execute();
        // With FORCE_CACHE, OkHttp answers 504 when the cache cannot satisfy the request, and that
        // is the signal to go to the network.
        if (resp.code() == 504) {
          resp = executeWithPolicy(client, request, 0);
        }
        break;
      case 3:
        try {
          // The request keeps its own cache headers here; both exception types become null so the
          // cache fallback below still runs.
          resp = client.newCall(request).execute();
        } catch (IOException | IllegalStateException e) {
          resp = null;
        }

        if (resp == null || !resp.isSuccessful()) {
          if (resp != null) {
            // Closing the unused response frees its body and connection before the cache-only
            // retry, which may itself return 504 if nothing is cached.
            resp.close();
          }
          resp = executeWithPolicy(client, request, 1);
        }

        break;
      default:
        resp = client.newCall(request).execute();
    }

    return resp;
  }

  public static void enqueue(Request request, int cachePolicy, Callback callback) {
    enqueueWithPolicy(getClient(), request, cachePolicy, callback);
  }

  public static void enqueueWithPolicy(final OkHttpClient client,
                                       final Request request,
                                       int cachePolicy,
                                       final Callback callback) {
    switch (cachePolicy) {
      case 0:
        client.newCall(request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build()).enqueue(callback);
        break;
      case 1:
        client.newCall(request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()).enqueue(callback);
        break;
      case 2:
        client.newCall(request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()).enqueue(new Callback() {
          @Override
          public void onFailure(Call call, IOException e) {
            callback.onFailure(call, e);
          }

          @Override
          public void onResponse(Call call, Response resp) throws IOException {
            // This is the same 504 test as the blocking path; the network retry reports to the
            // caller's callback.
            if (resp.code() == 504) {
              enqueueWithPolicy(client, request, 0, callback);
            } else {
              callback.onResponse(call, resp);
            }
          }
        });
        break;
      case 3:
        client.newCall(request).enqueue(new Callback() {
          @Override
          public void onFailure(Call call, IOException error) {
            // The network error is dropped, and the caller sees only the cache-only result through
            // the same callback.
            enqueueWithPolicy(client, request, 1, callback);
          }

          @Override
          public void onResponse(Call call, Response resp) throws IOException {
            if (resp == null || !resp.isSuccessful()) {
              if (resp != null) {
                resp.close();
              }
              enqueueWithPolicy(client, request, 1, callback);
            } else {
              callback.onResponse(call, resp);
            }
          }
        });
        break;
      default:
        client.newCall(request).enqueue(callback);
    }
  }
}
