// Stand-in for Firebase JobDispatcher's JobService (com.firebase.jobdispatcher): a framework
// JobService (declare it in the manifest with android.permission.BIND_JOB_SERVICE) that hands each
// job the framework starts or stops on to the Firebase-style callbacks.
package com.firebase.jobdispatcher;

/**
 * Extends the framework JobService; the library's JobService is a plain Service that its driver
 * binds.
 */
public abstract class JobService extends android.app.job.JobService {

  /**
   * @return true while work for the job goes on after this returns; call jobFinished when done.
   */
  public abstract boolean onStartJob(JobParameters job);

  /**
   * @return true to have the job run again.
   */
  public abstract boolean onStopJob(JobParameters job);

  @Override
  public final boolean onStartJob(android.app.job.JobParameters params) {
    return onStartJob(new JobParameters(params));
  }

  @Override
  public final boolean onStopJob(android.app.job.JobParameters params) {
    return onStopJob(new JobParameters(params));
  }

  public final void jobFinished(JobParameters job, boolean needsReschedule) {
    jobFinished(job.params, needsReschedule);
  }
}
