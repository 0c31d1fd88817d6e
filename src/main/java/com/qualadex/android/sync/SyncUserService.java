/*
 * Runs user-data uploads in the background through JobIntentService. Callers enqueue an Intent
 * that carries only a work type. onHandleWork then loads the active user and, only when that user
 * has an authentication token, runs either the full state upload or the purchase-receipt upload
 * through SyncUtils. Any exception is caught and printed, so a failed upload ends the job without
 * rethrowing. The success flag is only logged.
 */
package com.qualadex.android.sync;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.UserAsset;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * An {@link JobIntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class SyncUserService extends JobIntentService {

    /**
     * Both enqueueWork overloads pass this same id, so every request from this class goes to the
     * one JobIntentService job.
     */
    private static final int JOB_ID = 1000;

    // Extras
    private static final String WORK_TYPE = "work_type";

    // Work types
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            WorkType.UPLOAD_ALL,
            WorkType.UPLOAD_PURCHASE_RECEIPTS
    })
    public @interface WorkType {
        // Also the fallback in onHandleWork when the Intent has no work-type extra.
        int UPLOAD_ALL = 0;
        int UPLOAD_PURCHASE_RECEIPTS = 1;
    }

    /**
     * The Intent needs no component, because JobIntentService.enqueueWork is given the service
     * class directly; only the work-type extra matters.
     */
    private static Intent createIntent(@WorkType int workType) {
        Intent intent = new Intent();
        intent.putExtra(WORK_TYPE, workType);
        return intent;
    }

    /**
     * Handy way to start the worker service.
     *
     * @param context the context
     */
    public static void enqueueWork(Context context) {
        Debug.v();

        // Behaves like enqueueWork(context, WorkType.UPLOAD_ALL), apart from the log line.
        enqueueWork(context, SyncUserService.class, JOB_ID, createIntent(WorkType.UPLOAD_ALL));
    }

    public static void enqueueWork(@NonNull Context context, @WorkType int workType) {
        Debug.v("workType: %d", workType);

        enqueueWork(context, SyncUserService.class, JOB_ID, createIntent(workType));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Debug.v("Work completed");
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Debug.v("intent: %s", intent);

        // Covers user loading as well as the upload, so a failure at any step ends up in the catch
        // below.
        try {
            // App context
            Context context = getApplicationContext();

            // Verify authenticated user
            UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
            Debug.v("user: %s", user);

            // Stays false when there is no user or no token, so a skipped run is logged as
            // unsuccessful.
            boolean successful = false;

            // Only send data for an authenticated user
            if (user != null && user.getAuthenticationToken() != null) {
                // Get the desired work type
                final int workType = intent.getIntExtra(WORK_TYPE, WorkType.UPLOAD_ALL);
                Debug.v("workType: %s", workType);
                // A work type matching neither case runs nothing and leaves successful false.
                switch (workType) {
                    case WorkType.UPLOAD_ALL: {
                        // Perform all user data upload
                        Debug.v("Starting all user data upload.");

                        successful = SyncUtils.uploadStatesNetworkRequest(context, user);
                        break;
                    }
                    case WorkType.UPLOAD_PURCHASE_RECEIPTS: {
                        // Perform user purchase receipts upload only
                        Debug.v("Starting user purchase receipts upload.");

                        // The receipt upload returns a result object; only its successful field is
                        // used here.
                        successful = SyncUtils.uploadPurchaseReceipts(context, user).successful;
                        break;
                    }
                }
            }
            Debug.v("successful: %b", successful);
        } catch (Exception e) {
            // The exception is printed and swallowed, so the job finishes normally and is not
            // retried here.
            e.printStackTrace();
        }
    }
}
