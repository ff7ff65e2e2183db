/*
 * Used both for final results and, in DownloadTask, for repeated percent updates.
 */
package com.ixneren.common;

/**
 * Receives the result of an asynchronous operation.
 */
public interface Callback<T> {
  void onResult(T result);
}
