/*
 * Fetches resume data from AppWidgetResumeHelper on a background thread whenever the loader
 * starts. The arguments are only logged, and no result is kept between loads.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.Debug;
import com.qualadex.android.appwidget.AppWidgetResumeHelper;

public class ResumeLoader extends AsyncTaskLoader<AppWidgetResumeHelper.ResumeData> {

    /*
     ******************
     * Public methods *
     ******************
     */

    public ResumeLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
        Debug.v("args: %s", args);
    }

    /*
     ********************
     * Lifecycle events *
     ********************
     */


    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        Debug.v();
        // Called on every start, so each start fetches fresh data instead of reusing the earlier
        // result.
        forceLoad();
    }

    @Override
    public AppWidgetResumeHelper.ResumeData loadInBackground() {
        Debug.v();
        return AppWidgetResumeHelper.getResumeData(getContext());
    }
}
