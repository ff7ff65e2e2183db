// Stand-in for Firebase JobDispatcher's GooglePlayDriver (com.firebase.jobdispatcher): instead of
// Google Play services it schedules each job with the framework's JobScheduler, so the job's
// service must be a framework JobService declared in the app's manifest with
// android.permission.BIND_JOB_SERVICE. A job's tag gives its JobScheduler id.
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;

public class GooglePlayDriver {
  private final Context context;

  public GooglePlayDriver(Context context) {
    this.context = context.getApplicationContext();
  }

  int schedule(Job job) {
    JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    int id = job.tag.hashCode();
    if (!job.replaceCurrent && scheduler.getPendingJob(id) != null) {
      return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
    }
    JobInfo.Builder info = new JobInfo.Builder(id, new ComponentName(context, job.service));
    JobTrigger.ExecutionWindowTrigger window = job.trigger;
    if (job.recurring) {
      info.setPeriodic(window.getWindowEnd() * 1000L, (window.getWindowEnd() - window.getWindowStart()) * 1000L);
    } else {
      info.setMinimumLatency(window.getWindowStart() * 1000L);
      info.setOverrideDeadline(window.getWindowEnd() * 1000L);
    }
    info.setPersisted(job.lifetime == Lifetime.FOREVER);
    for (int constraint : job.constraints) {
      if (constraint == Constraint.ON_ANY_NETWORK) {
        info.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
      }
    }
    if (job.retryStrategy != null) {
      info.setBackoffCriteria(job.retryStrategy.initialBackoffSeconds * 1000L, JobInfo.BACKOFF_POLICY_EXPONENTIAL);
    }
    if (job.extras != null) {
      info.setExtras(toPersistable(job.extras));
    }
    // The library's driver reports success once it has sent the request to Google Play services;
    // this one passes on JobScheduler's own result, so a rejected job gives the unknown-error
    // code.
    return scheduler.schedule(info.build()) == JobScheduler.RESULT_SUCCESS
        ? FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS : FirebaseJobDispatcher.SCHEDULE_RESULT_UNKNOWN_ERROR;
  }

  /**
   * JobScheduler keeps only persistable values: booleans, numbers and strings.
   */
  private static PersistableBundle toPersistable(Bundle extras) {
    PersistableBundle bundle = new PersistableBundle();
    for (String key : extras.keySet()) {
      Object value = extras.get(key);
      if (value instanceof Boolean) {
        bundle.putBoolean(key, (Boolean) value);
      } else if (value instanceof Integer) {
        bundle.putInt(key, (Integer) value);
      } else if (value instanceof Long) {
        bundle.putLong(key, (Long) value);
      } else if (value instanceof Double) {
        bundle.putDouble(key, (Double) value);
      } else if (value instanceof String) {
        bundle.putString(key, (String) value);
      } else {
        throw new IllegalArgumentException("extra " + key + " can't be persisted: " + value);
      }
    }
    return bundle;
  }
}
