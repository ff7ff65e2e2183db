// Stand-in for Firebase JobDispatcher's Trigger (com.firebase.jobdispatcher): makes job triggers.
package com.firebase.jobdispatcher;

public final class Trigger {

  public static JobTrigger.ExecutionWindowTrigger executionWindow(int windowStart, int windowEnd) {
    if (windowStart < 0 || windowEnd < windowStart) {
      throw new IllegalArgumentException("bad window " + windowStart + ".." + windowEnd);
    }
    return new JobTrigger.ExecutionWindowTrigger(windowStart, windowEnd);
  }
}
