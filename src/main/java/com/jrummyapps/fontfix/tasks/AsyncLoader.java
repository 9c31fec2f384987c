package com.jrummyapps.fontfix.tasks;

import com.jrummyapps.android.app.AppContextHolder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a load on a background thread and hands its result to the main thread: to the callback
 * when one is set, else to {@link #deliverResult}. A subclass does its work in one of
 * computeResult, loadInBackground, load or doInBackground (each calls the next by default).
 */
public abstract class AsyncLoader<T> {

  /**
   * Each execute runs on its own pooled thread; idle threads are reused.
   */
  private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

  private volatile boolean cancelled;

  private LoaderCallback<T> callback;

  @SuppressWarnings("unchecked")
  public T computeResult() {
    return (T) loadInBackground();
  }

  public Object loadInBackground() {
    return load();
  }

  public Object load() {
    return doInBackground();
  }

  public Object doInBackground() {
    return null;
  }

  public void deliverResult(T result) {
  }

  public AsyncLoader<T> setCallback(LoaderCallback<T> callback) {
    this.callback = callback;
    return this;
  }

  public void execute() {
    // Every call starts another independent run.
    EXECUTOR.execute(new Runnable() {
      @Override public void run() {
        T result = null;
        Exception error = null;
        try {
          result = computeResult();
        } catch (Exception e) {
          error = e;
        }
        final T finalResult = result;
        final Exception finalError = error;
        AppContextHolder.getMainHandler().post(new Runnable() {
          @Override public void run() {
            // Cancelling only suppresses delivery. The background work runs to its end, and
            // mayInterruptIfRunning is ignored.
            if (cancelled) return;
            // The callback is read at delivery time, so one set after execute still receives the
            // result.
            if (callback != null) {
              callback.onResult(finalResult, finalError);
            } else {
              deliverResult(finalResult);
            }
          }
        });
      }
    });
  }

  public void start() {
    execute();
  }

  public void cancel(boolean mayInterruptIfRunning) {
    cancelled = true;
  }

  public boolean isCancelled() {
    return cancelled;
  }
}
