/*
 * Fetches one flashcard's discussion thread from the web service and groups it into top-level
 * comments with their replies. loadInBackground requests the flashcard's discussions as the active
 * user. createDiscussionData builds the tree from each entry's path. The result is wrapped in
 * DiscussionData, which also caps how many top-level comments are shown, and it is kept so a
 * restarted loader does not send the request again.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.ResponseData;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DiscussionLoader extends AsyncTaskLoader<DiscussionLoader.DiscussionData> {

    private final FlashcardAsset mFlashcardAsset;
    /**
     * Last result, set only by loadInBackground and checked by onStartLoading to skip reloading.
     */
    private DiscussionData mDiscussionData;

    public DiscussionLoader(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset) {
        super(context);

        Debug.v();

        mFlashcardAsset = flashcardAsset;
    }

    /**
     * Returns top-level comments, highest id first, each holding its replies oldest first; an
     * unsuccessful response gives an empty list. Path "42" on entry 42 makes a top-level item and
     * path "42.57" puts entry 57 under 42; deeper, empty or non-numeric paths, and replies whose
     * top-level entry is absent, are left out.
     */
    @NonNull
    private ArrayList<DiscussionAsset> createDiscussionData(@NonNull Response response) {
        Debug.v();

        ArrayList<DiscussionAsset> assets = new ArrayList<>();
        SparseArray<DiscussionAsset> discussionSparseArray = new SparseArray<>();
        int discussionId;
        int topLevelPathId;

        if (response.successful) {
            ResponseData responseData = AssetFactory.createAssetsFromResponse(DiscussionAsset.class, response.content);
            List<DiscussionAsset> discussionAssets = responseData.assets;
            // Oldest first, so a top-level entry is normally stored before its replies, which
            // attach only to entries already in the sparse array.
            discussionAssets.sort((o1, o2) -> Long.compare(o1.getCreatedAt(), o2.getCreatedAt()));

            for (DiscussionAsset discussionAsset : discussionAssets)
            {
                discussionAsset.flashcardAsset = mFlashcardAsset;

                discussionId = discussionAsset.getId();
                String path = discussionAsset.getPath();
                topLevelPathId = 0;

                if (!TextUtils.isEmpty(path)) {
                    try {
                        String[] stringArray = path.split("\\.");
                        // Paths with more than two segments keep topLevelPathId at 0 and are
                        // skipped.
                        if (stringArray.length <= 2) {
                            topLevelPathId = Integer.parseInt(stringArray[0]);
                        }
                    } catch (Exception e) {}
                }

                Debug.v("id: %d, topLevelPathId: %d, path: %s", discussionId, topLevelPathId, path);

                if (topLevelPathId != 0)
                {
                    if (discussionId == topLevelPathId)
                    {
                        discussionAsset.isTopLevel = true;
                        discussionAsset.isExpanded = true;

                        discussionSparseArray.put(discussionId, discussionAsset);
                    }
                    else
                    {
                        DiscussionAsset topLevelDiscussion = discussionSparseArray.get(topLevelPathId);
                        if (topLevelDiscussion != null)
                        {
                            topLevelDiscussion.replies.add(discussionAsset);

                            discussionAsset.parentDisplayName = topLevelDiscussion.getDisplayName();
                            discussionAsset.parentMessage = topLevelDiscussion.getMessage();
                        }
                    }
                }
            }
        }

        // SparseArray iterates by ascending key, and the reverse below turns that into descending
        // id: top-level ids 3, 8, 12 come out as 12, 8, 3.
        for (int i = 0, size = discussionSparseArray.size(); i < size; i++)
        {
            assets.add(discussionSparseArray.valueAt(i));
        }

        Collections.reverse(assets);

        return assets;
    }

    @Override
    protected void onStartLoading() {
        Debug.v();

        // Only a missing result triggers a load; restarts reuse the kept DiscussionData.
        if (mDiscussionData == null) {
            forceLoad();
        }
    }

    @Override
    public DiscussionData loadInBackground() {
        Debug.v();

        Context context = getContext();

        // The flashcard id is sent as resource_id with resource_type "flashcard".
        String type = "flashcard";
        int destinationId = mFlashcardAsset.getId();

        Debug.v("type: %s, id: %d", type, destinationId);

        Api api = DiscussionAsset.class.getAnnotation(Api.class);
        String baseApiPath = "https://web-service.example/api/v3";
        String requestUrl = Uri.parse(baseApiPath).buildUpon()
                .appendEncodedPath(api.path())
                .appendQueryParameter("resource_type", type)
                .appendQueryParameter("resource_id", String.valueOf(destinationId))
                .build()
                .toString();

        UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));

        Response response = new NetworkClient.Builder(context)
                .setMethod(NetworkClient.Method.GET)
                .setUserAsset(userAsset)
                .setUrl(requestUrl)
                .buildAndRunSynchronously();

        ArrayList<DiscussionAsset> discussionAssets = createDiscussionData(response);

        // Kept even when the request failed, so an empty thread is not fetched again on restart.
        mDiscussionData = new DiscussionData(discussionAssets, mFlashcardAsset);

        return mDiscussionData;
    }

    public static class DiscussionData {

        private static final int DEFAULT_COMMENTS_VISIBLE_COUNT = 10;

        public final ArrayList<DiscussionAsset> discussionAssets;
        public FlashcardAsset flashcardAsset;
        public boolean isExpanded = true;
        public int numVisibleComments;

        public DiscussionData(@NonNull ArrayList<DiscussionAsset> discussionAssets,
                              @NonNull FlashcardAsset flashcardAsset) {
            this.discussionAssets = discussionAssets;
            this.flashcardAsset = flashcardAsset;
            // Caps the initial count at 10: four items give 4, twenty-five give 10.
            numVisibleComments = Math.min(DEFAULT_COMMENTS_VISIBLE_COUNT, discussionAssets.size());
        }

        public int getVisibleCommentsCount() {
            int count = 0;

            for (int i = 0; i < numVisibleComments; i++) {
                DiscussionAsset topLevelDiscussionAsset = discussionAssets.get(i);

                // An expanded item counts itself plus its replies, and a collapsed one counts 1:
                // three shown items, the first expanded with 2 replies, give 3 + 1 + 1 = 5.
                count += (topLevelDiscussionAsset.isExpanded) ? topLevelDiscussionAsset.replies.size() + 1 : 1;
            }

            return count;
        }
    }
}
