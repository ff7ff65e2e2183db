// Stand-in for Firebase JobDispatcher's JobParameters (com.firebase.jobdispatcher): the job the
// framework started, with the extras it was scheduled with.
package com.firebase.jobdispatcher;

import android.os.Bundle;
import android.os.PersistableBundle;

/**
 * The library's JobParameters is an interface that also gives the job's tag.
 */
public class JobParameters {
  final android.app.job.JobParameters params;

  JobParameters(android.app.job.JobParameters params) {
    this.params = params;
  }

  public Bundle getExtras() {
    PersistableBundle extras = params.getExtras();
    return extras == null ? null : new Bundle(extras);
  }
}
