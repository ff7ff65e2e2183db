// Stand-in for Firebase JobDispatcher's RetryStrategy (com.firebase.jobdispatcher): how a job that
// asks to be retried is backed off. Only the exponential default is used.
package com.firebase.jobdispatcher;

/**
 * Holds no retry policy or maximum backoff, unlike the library's class.
 */
public final class RetryStrategy {
  public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(30);

  final int initialBackoffSeconds;

  private RetryStrategy(int initialBackoffSeconds) {
    this.initialBackoffSeconds = initialBackoffSeconds;
  }
}
