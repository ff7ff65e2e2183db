/*
 * Wraps a CountDownLatch of count one: the first release opens it for good, later releases do
 * nothing, and any number of threads may wait on it.
 */
package com.ixneren.common.concurrency;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A gate that opens once: await blocks until release is called, and returns at once afterwards.
 */
public class Latch {
  private final CountDownLatch latch = new CountDownLatch(1);

  public void release() {
    latch.countDown();
  }

  public boolean isReleased() {
    return latch.getCount() == 0;
  }

  public void await() throws InterruptedException {
    latch.await();
  }

  /**
   * Waits at most timeoutMillis; returns whether the latch was released.
   */
  public boolean await(long timeoutMillis) throws InterruptedException {
    // A timeout of zero or less checks the state without waiting.
    return latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
  }
}
