package com.jrummyapps.fontfix.tasks;

/**
 * Receives an {@link AsyncLoader}'s result, or the error that ended its load, on the main thread.
 */
public interface LoaderCallback<T> {

  /**
   * error is null on success; when error is set, result is null.
   */
  void onResult(T result, Exception error);
}
