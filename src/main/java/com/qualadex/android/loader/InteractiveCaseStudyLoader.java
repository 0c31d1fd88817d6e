/*
 * Loads the interactive case study for a navigation item. The grouping with the item's resource id
 * is read from the local store and passed to InteractiveCaseStudyHelper.loadCaseStudyInfo. A
 * non-null result is kept so restarts reuse it; a null result leaves the field empty, so the next
 * start loads again.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.InteractiveCaseStudyHelper;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.NavigationItemAsset;

public class InteractiveCaseStudyLoader extends AsyncTaskLoader<InteractiveCaseStudyHelper.CaseStudyInfo> {

    private NavigationItemAsset mNavigationItemAsset;
    private InteractiveCaseStudyHelper.CaseStudyInfo mCaseStudyInfo;

    public InteractiveCaseStudyLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);

        Debug.v();

        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    protected void onStartLoading() {
        if (mCaseStudyInfo == null) {
            forceLoad();
        }
    }

    @Override
    @Nullable
    public InteractiveCaseStudyHelper.CaseStudyInfo loadInBackground() {
        Debug.v();

        Context context = getContext();
        GroupingAsset groupingAsset = AssetHelper.loadGrouping(context, mNavigationItemAsset.getResourceId());

        Debug.v("groupingAsset: %s", groupingAsset);

        // Stored before returning so onStartLoading can skip the next load.
        mCaseStudyInfo = InteractiveCaseStudyHelper.loadCaseStudyInfo(context, groupingAsset);

        return mCaseStudyInfo;
    }
}
