/*
 * Fetches the community activity counts with a synchronous request sent as the active user and
 * parses the reply into a SocialProofAsset. onStartLoading always calls forceLoad, so each start
 * issues a new request.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.SocialProofAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

/**
 * Loads the community activity counts from the server ({@code GET social_proof}); null when the
 * request fails.
 */
public class SocialProofLoader extends AsyncTaskLoader<SocialProofAsset> {

    public SocialProofLoader(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Nullable
    @Override
    public SocialProofAsset loadInBackground() {
        Context context = getContext();
        // Blocking is acceptable here because loadInBackground runs on the loader's worker thread.
        Response response = new NetworkClient.Builder(context)
                .setUrl("https://web-service.example/api/v3/social_proof")
                .setUserAsset(AssetHelper.loadUser(context, UserHelper.getActiveUser(context)))
                .buildAndRunSynchronously();
        Debug.v("response: %s", response.status);
        try {
            // An unsuccessful response and a reply that fails to parse both yield null, so
            // consumers must handle a missing result.
            return response.successful ? AssetFactory.createAssetFromResponse(SocialProofAsset.class, response.content) : null;
        } catch (Exception e) {
            Debug.v(e);
            return null;
        }
    }
}
