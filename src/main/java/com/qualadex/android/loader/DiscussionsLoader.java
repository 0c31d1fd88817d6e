/*
 * Fetches every discussion visible to the active user, with no resource filter, and orders it by
 * most recent update first. The request URL is the @Api path on DiscussionAsset with that
 * annotation's params string as the query. A successful result is kept so restarts reuse it. A
 * failed request returns null and leaves nothing cached, so the next start loads again.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.ResponseData;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

import java.util.ArrayList;

public class DiscussionsLoader extends AsyncTaskLoader<ArrayList<DiscussionAsset>> {

    private ArrayList<DiscussionAsset> mDiscussionAssets;

    public DiscussionsLoader(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (mDiscussionAssets == null) {
            forceLoad();
        }
    }

    @Override
    @Nullable
    public ArrayList<DiscussionAsset> loadInBackground() {
        Context context = getContext();

        Api api = DiscussionAsset.class.getAnnotation(Api.class);
        String baseApiPath = "https://web-service.example/api/v3";
        String requestUrl = Uri.parse(baseApiPath).buildUpon()
                .appendEncodedPath(api.path())
                .build()
                .toString();

        UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));

        Response response = new NetworkClient.Builder(context)
                .setMethod(NetworkClient.Method.GET)
                .setUserAsset(userAsset)
                .setUrl(requestUrl + "?" + api.params())
                .buildAndRunSynchronously();

        // Stays null when the response is unsuccessful, so callers receive null rather than an
        // empty list.
        ArrayList<DiscussionAsset> discussionAssets = null;

        if (response.successful) {
            ResponseData responseData = AssetFactory.createAssetsFromResponse(DiscussionAsset.class, response.content);
            // Copied into a new list before sorting, so the parsed assets list keeps its own
            // order.
            discussionAssets = new ArrayList<>(responseData.assets);
            // Arguments are swapped so larger updatedAt values sort first.
            discussionAssets.sort((o1, o2) -> Long.compare(o2.getUpdatedAt(), o1.getUpdatedAt()));
        }

        mDiscussionAssets = discussionAssets;

        return discussionAssets;
    }
}
