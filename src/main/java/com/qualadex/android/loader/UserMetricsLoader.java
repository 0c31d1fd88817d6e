/*
 * Loads the active user's per-day answered-question counts from the content provider on the
 * loader's background thread. onStartLoading always calls forceLoad, so every start queries again.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;

import java.util.HashMap;

/**
 * Loads the active user's number of questions answered per day, keyed by the date string.
 */
public class UserMetricsLoader extends AsyncTaskLoader<HashMap<String, Integer>> {

    public UserMetricsLoader(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public HashMap<String, Integer> loadInBackground() {
        Debug.v();
        Context context = getContext();
        // Loads the active user's asset first, then queries the counts for that user.
        return AssetHelper.loadQuestionsAnsweredCounts(context.getContentResolver(), AssetHelper.loadUser(context, UserHelper.getActiveUser(context)));
    }
}
