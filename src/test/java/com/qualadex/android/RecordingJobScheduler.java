package com.qualadex.android;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * Robolectric's JobScheduler, keeping the work items that JobIntentServices enqueue (Robolectric
 * drops them) so that {@link AppHost} can hand them to the service as the platform does.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class RecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        // The list is shared with AppHost, so each addition holds its lock.
        synchronized (AppHost.sEnqueuedWork) {
            // The job is kept with its work item so both can be handed to the service.
            AppHost.sEnqueuedWork.add(new Object[]{job, work});
        }
        // Callers see the work as accepted, as on a device.
        return android.app.job.JobScheduler.RESULT_SUCCESS;
    }
}
