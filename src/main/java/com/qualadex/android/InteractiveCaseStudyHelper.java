package com.qualadex.android;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * An interactive case study is a grouping of topics read in order; the user's progress is the
 * topics viewed.
 */
public class InteractiveCaseStudyHelper {

    /**
     * A case study with its topics (in grouping order) and the ids of those the user viewed.
     */
    public static class CaseStudyInfo {
        public GroupingAsset groupingAsset;
        public ArrayList<TopicAsset> topicAssets;
        /**
         * The set starts empty rather than null, so it can be read even when nothing was viewed.
         */
        public HashSet<Integer> viewedTopicIds = new HashSet<>();
    }

    /**
     * Loads the case study and sets the grouping's state: 1 not started, 2 in progress, 4 all
     * topics viewed (unchanged when it has no topics).
     *
     * @return The case study, or null for a null grouping.
     */
    @Nullable
    public static CaseStudyInfo loadCaseStudyInfo(@NonNull Context context, @Nullable GroupingAsset groupingAsset) {
        if (groupingAsset == null) {
            return null;
        }
        CaseStudyInfo caseStudyInfo = new CaseStudyInfo();
        caseStudyInfo.groupingAsset = groupingAsset;
        caseStudyInfo.topicAssets = AssetHelper.loadTopicsForGroupingId(context, groupingAsset.getId());

        // This reads the topic_id of every topic state of the active user, not just this
        // grouping's. The loop below filters them.
        Cursor cursor = context.getContentResolver().query(
                DatabaseContractHelper.addOverrideUserId(DatabaseContract.TopicStates.CONTENT_URI, String.valueOf(UserHelper.getActiveUser(context))),
                new String[]{"topic_id"}, null, null, null);
        HashSet<Integer> viewedIds = new HashSet<>();
        // A null cursor counts as no topics viewed.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                viewedIds.add(cursor.getInt(0));
            }
            cursor.close();
        }
        for (TopicAsset topicAsset : caseStudyInfo.topicAssets) {
            // Only this grouping's topics are kept, so views of other topics don't change its
            // state.
            if (viewedIds.contains(topicAsset.getId())) {
                caseStudyInfo.viewedTopicIds.add(topicAsset.getId());
            }
        }

        int viewed = caseStudyInfo.viewedTopicIds.size();
        if (!caseStudyInfo.topicAssets.isEmpty()) {
            // With 5 topics: 0 viewed gives 1, 3 viewed gives 2, and 5 viewed gives 4.
            groupingAsset.setState(viewed == 0 ? 1 : viewed == caseStudyInfo.topicAssets.size() ? 4 : 2);
        }
        Debug.v("grouping: %d, topics: %d, viewed: %d", groupingAsset.getId(), caseStudyInfo.topicAssets.size(), viewed);
        return caseStudyInfo;
    }
}
