// Stand-in for Firebase JobDispatcher's JobTrigger (com.firebase.jobdispatcher): when a job may run.
package com.firebase.jobdispatcher;

public class JobTrigger {

  /**
   * The job runs between windowStart and windowEnd seconds from now (for a recurring job: once in
   * every windowEnd seconds, within the last windowEnd - windowStart seconds of the period).
   */
  public static final class ExecutionWindowTrigger extends JobTrigger {
    private final int windowStart;
    private final int windowEnd;

    ExecutionWindowTrigger(int windowStart, int windowEnd) {
      this.windowStart = windowStart;
      this.windowEnd = windowEnd;
    }

    public int getWindowStart() {
      return windowStart;
    }

    public int getWindowEnd() {
      return windowEnd;
    }
  }
}
