/*
 * Fetches one asset-view record over the network on the loader's worker thread. The request URL is
 * built from a fixed base, the API path read from the Api annotation on the AssetViewAsset class,
 * and the asset id and type as query parameters. The request runs synchronously, and the body is
 * parsed into the model only when the response reports success; otherwise the result is null.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.Debug;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.AssetViewAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

public class AssetViewLoader extends AsyncTaskLoader<AssetViewAsset> {

    private final int mAssetId;
    private final String mAssetType;

    public AssetViewLoader(@NonNull Context context, int assetId, String assetType) {
        super(context);
        Debug.v();
        mAssetId = assetId;
        mAssetType = assetType;
    }

    @Nullable
    @Override
    public AssetViewAsset loadInBackground() {
        Debug.v("assetId: %d, assetType: %s", mAssetId, mAssetType);
        AssetViewAsset assetViewAsset = null;
        // A null type is still sent as an empty asset_type parameter rather than left out. A
        // non-null type is lower-cased with the default locale, so "Video" is sent as "video".
        Response response = new NetworkClient.Builder(getContext())
                .setUrl(Uri.parse("https://service.example/api/v3").buildUpon()
                        .appendEncodedPath(AssetViewAsset.class.getAnnotation(Api.class).path())
                        .appendQueryParameter("asset_id", String.valueOf(mAssetId))
                        .appendQueryParameter("asset_type", mAssetType != null ? mAssetType.toLowerCase() : "")
                        .toString())
                .buildAndRunSynchronously();
        Debug.v("response: %s", response);
        // Unsuccessful responses are not parsed, and the method returns the initial null.
        if (response.successful) {
            assetViewAsset = AssetFactory.createAssetFromResponse(AssetViewAsset.class,
                    response.content);
        }
        Debug.v("assetViewAsset: %s", assetViewAsset);
        return assetViewAsset;
    }
}
