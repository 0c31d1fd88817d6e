/*
 * Runs scheduled jobs by passing each job's extras to TransitionHelper on the calling thread. Both
 * callbacks return false: the work counts as finished when onStartJob returns, and a stopped job
 * is not rescheduled.
 */
package com.qualadex.android;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

public class JobSchedulerService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Debug.v("jobId: %s", params.getJobId());

        Context applicationContext = getApplicationContext();
        TransitionHelper.getInstance(applicationContext).processJobScheduler(params.getExtras());
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Debug.v("params: %s", params);

        return false;
    }
}
