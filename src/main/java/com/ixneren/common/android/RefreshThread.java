/*
 * Runs one remote-config refresh job off the main thread at background priority. It builds the
 * config URL from the server base URL and the app's config path, inserting the test path when the
 * job's "kudc" extra is true. It then downloads the config and reports back to the job service
 * exactly once, asking for a retry when the download returns false.
 */
package com.ixneren.common.android;

import android.os.Bundle;
import android.os.Process;

import app.resources.generated.android.values.R;

import com.firebase.jobdispatcher.JobParameters;
import com.ixneren.common.FileUtils;

class RefreshThread extends Thread {
    final IxnerenRemoteConfigRefreshJobService service;
    final JobParameters job;

    RefreshThread(IxnerenRemoteConfigRefreshJobService service, String name, JobParameters job) {
        super(name);
        this.service = service;
        this.job = job;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        String url;
        String baseUrl = service.getString(R.string.server_base_url);

        // For a base B and config path P this joins B with P; with the test extra set it becomes
        // B, then test path T, then P.
        url = FileUtils.joinPath(baseUrl, ConfigKeys.getRemoteConfigPath(service.getApplicationContext()));
        boolean onlyIfMeteredDisabled = false;
        Bundle extras = job.getExtras();
        if (extras != null) {
            if (extras.getBoolean("kudc", false)) {
                baseUrl = FileUtils.joinPath(baseUrl, service.getString(R.string.remote_config_test_path));
                url = FileUtils.joinPath(baseUrl, ConfigKeys.getRemoteConfigPath(service.getApplicationContext()));
            }

            onlyIfMeteredDisabled = extras.getBoolean("kilmt", false);
        }

        boolean success;
        try {
            success = service.downloadConfig(url, onlyIfMeteredDisabled);
        } catch (Throwable t) {
            // On failure the job finishes without a retry
            DebugLog.logError(IxnerenRemoteConfigRefreshJobService.TAG, "JobFinished: retry? " + false);
            service.jobFinished(job, false);
            // Rethrown only after jobFinished, so the job is still closed out.
            throw t;
        }
        boolean shouldRetry = !success;
        DebugLog.logError(IxnerenRemoteConfigRefreshJobService.TAG, "JobFinished: retry? " + shouldRetry);
        service.jobFinished(job, shouldRetry);
    }
}
