// Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher (com.firebase.jobdispatcher), which no
// registry here serves: it builds jobs and hands them to its driver, which schedules them through
// the framework's JobScheduler.
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {
  public static final int SCHEDULE_RESULT_SUCCESS = 0;
  public static final int SCHEDULE_RESULT_UNKNOWN_ERROR = 1;

  private final GooglePlayDriver driver;

  public FirebaseJobDispatcher(GooglePlayDriver driver) {
    this.driver = driver;
  }

  public Job.Builder newJobBuilder() {
    return new Job.Builder();
  }

  public int schedule(Job job) {
    // Unlike the library, which returns a no-driver result when its driver is unavailable, this
    // stub hands every job straight to the driver.
    return driver.schedule(job);
  }
}
