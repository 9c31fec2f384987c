package com.jrummyapps.android.util;

import com.jrummyapps.android.app.AppContextHolder;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import b.c;
import b.d;
import b.e;
import b.f;
import b.u;
import b.x;
import b.z;

public class CachedHttpClient {

  public static final File cacheDir = new File(AppContextHolder.getContext().getCacheDir(), "okhttp-cache");

  /**
   * volatile is required for the double-checked locking below; without it another thread could see
   * the reference before construction finishes.
   */
  private static volatile u client;

  public static u getClient() {
    if (client == null) {
      synchronized (CachedHttpClient.class) {
        // The second check inside the lock stops two threads that both saw null from each building
        // a client.
        if (client == null) {
          client = createClient();
        }
      }
    }
    return client;
  }

  private static u createClient() {
    return new u.a()
        .a(new c(cacheDir, 10 * 1024 * 1024))
        .a(10, TimeUnit.SECONDS)
        .c(10, TimeUnit.SECONDS)
        .b(30, TimeUnit.SECONDS)
        .a();
  }

  public static z execute(x request, int cachePolicy) throws IOException {
    return executeWithPolicy(getClient(), request, cachePolicy);
  }

  /**
   * Cache policies: 0 network only, 1 cache only, 2 cache first and network when the cache
   * answers 504, 3 network first and cache when the network fails.
   */
  public static z executeWithPolicy(u client, x request, int cachePolicy) throws IOException {
    z resp;
    switch (cachePolicy) {
      case 0:
        resp = client.a(request.e().a(d.a).a()).a();
        break;
      case 1:
        resp = client.a(request.e().a(d.b).a()).a();
        break;
      case 2:
        resp = client.a(request.e().a(d.b).a()).a();
        // The fallback happens at most once: policy 0 never recurses, so a 504 costs exactly one
        // extra request.
        if (resp.c() == 504) {
          resp = executeWithPolicy(client, request, 0);
        }
        break;
      case 3:
        try {
          resp = client.a(request).a();
        } catch (IOException | IllegalStateException e) {
          resp = null;
        }

        if (resp == null || !resp.d()) {
          resp = executeWithPolicy(client, request, 1);
        }

        break;
      // Any other policy number sends the request unchanged.
      default:
        resp = client.a(request).a();
    }

    return resp;
  }

  public static void enqueue(x request, int cachePolicy, f callback) {
    enqueueWithPolicy(getClient(), request, cachePolicy, callback);
  }

  public static void enqueueWithPolicy(final u client,
                                       final x request,
                                       int cachePolicy,
                                       final f callback) {
    switch (cachePolicy) {
      case 0:
        client.a(request.e().a(d.a).a()).a(callback);
        break;
      case 1:
        client.a(request.e().a(d.b).a()).a(callback);
        break;
      case 2:
        client.a(request.e().a(d.b).a()).a(new f() {
          @Override
          public void a(e e, IOException e1) {
            callback.a(e, e1);
          }

          @Override
          public void a(e e, z resp) {
            if (resp.c() == 504) {
              enqueueWithPolicy(client, request, 0, callback);
            } else {
              callback.a(e, resp);
            }
          }
        });
        break;
      case 3:
        client.a(request).a(new f() {
          @Override
          public void a(e e, IOException error) {
            callback.a(e, error);
          }

          @Override
          public void a(e e, z resp) {
            if (resp == null || !resp.d()) {
              enqueueWithPolicy(client, request, 1, callback);
            } else {
              callback.a(e, resp);
            }
          }
        });
        break;
      default:
        client.a(request).a(callback);
    }
  }
}
