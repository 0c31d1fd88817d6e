package com.qualadex.android.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.qualadex.android.ChecklistHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.InteractiveCaseStudyHelper;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.InteractiveCaseStudyLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;

import java.util.HashMap;

/**
 * Reads an interactive case study: a grouping of topics ({@code interactive_case_study}) opens on
 * the first topic not viewed yet; a Case Study topic ({@code topic}) opens as it is. The topics
 * link to each other and open here.
 */
public class InteractiveCaseStudyActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<InteractiveCaseStudyHelper.CaseStudyInfo> {

    @Nullable
    private InteractiveCaseStudyHelper.CaseStudyInfo mCaseStudyInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("interactive_case_study".equals(mNavigationItemAsset.getNavigationDestination())) {
            LoaderManager.getInstance(this).initLoader(0, null, this);
        }
    }

    @Override
    protected void showNavigationItem(@NonNull NavigationItemAsset navigationItemAsset) {
        // The grouping's first topic is shown once the case study is loaded.
        if (!"interactive_case_study".equals(navigationItemAsset.getNavigationDestination())) {
            super.showNavigationItem(navigationItemAsset);
        }
    }

    /**
     * Shows the topic's place in the case study.
     */
    public void updateUI(int topicId) {
        Debug.v("topicId: %d", topicId);
        if (mCaseStudyInfo != null && getSupportActionBar() != null) {
            for (int index = 0; index < mCaseStudyInfo.topicAssets.size(); index++) {
                if (mCaseStudyInfo.topicAssets.get(index).getId() == topicId) {
                    getSupportActionBar().setSubtitle(getString(R.string.x_of_y, index + 1, mCaseStudyInfo.topicAssets.size()));
                }
            }
        }
    }

    /**
     * The case study is complete once each of its topics has been shown.
     */
    public void setCurrentTopic(@NonNull TopicAsset topicAsset) {
        Debug.v(topicAsset);
        setToolbarTitle(topicAsset.getTitle());
        if (mCaseStudyInfo != null) {
            mCaseStudyInfo.viewedTopicIds.add(topicAsset.getId());
            if (mCaseStudyInfo.viewedTopicIds.size() == mCaseStudyInfo.topicAssets.size()) {
                ChecklistHelper.completedChecklistAction(this, "Complete Interactive Case Study");
            }
        }
    }

    /**
     * @param nextTopicId The topic opened from the current one, or 0 for another asset.
     */
    public void trackInteractiveCaseStudyEvent(int topicId, int nextTopicId) {
        HashMap<String, String> properties = new HashMap<>();
        if (mCaseStudyInfo != null) {
            properties.put(getString(R.string.activities_property_case_study_id), String.valueOf(mCaseStudyInfo.groupingAsset.getId()));
        }
        properties.put(getString(R.string.activities_property_topic_id), String.valueOf(topicId));
        properties.put(getString(R.string.activities_property_next_topic_id), String.valueOf(nextTopicId));
        Analytics.getInstance().trackEvent(R.string.activities_event_progressed_case_study, properties);
    }

    @NonNull
    @Override
    public Loader<InteractiveCaseStudyHelper.CaseStudyInfo> onCreateLoader(int id, @Nullable Bundle args) {
        return new InteractiveCaseStudyLoader(this, mNavigationItemAsset);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<InteractiveCaseStudyHelper.CaseStudyInfo> loader, InteractiveCaseStudyHelper.CaseStudyInfo data) {
        if (data == null || data.topicAssets.isEmpty()) {
            finish();
            return;
        }
        mCaseStudyInfo = data;
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            TopicAsset topicAsset = data.topicAssets.get(0);
            for (TopicAsset caseStudyTopic : data.topicAssets) {
                if (!data.viewedTopicIds.contains(caseStudyTopic.getId())) {
                    topicAsset = caseStudyTopic;
                    break;
                }
            }
            NavigationItemAsset topicNavigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
            topicNavigationItemAsset.setNavigationDestination("topic");
            topicNavigationItemAsset.setResourceId(topicAsset.getId());
            topicNavigationItemAsset.setExtraParcelable(topicAsset);
            super.showNavigationItem(topicNavigationItemAsset);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<InteractiveCaseStudyHelper.CaseStudyInfo> loader) {
    }
}
