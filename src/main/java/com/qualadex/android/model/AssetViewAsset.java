package com.qualadex.android.model;

import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;

/**
 * How often an asset was viewed by all users, fetched live for its description.
 */
@Api(path = "asset_views")
public class AssetViewAsset extends Asset {
    /**
     * Count over all users, not only the current one.
     */
    @Expose
    public long total_views;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the count is written, with none of the Asset fields.
        dest.writeLong(total_views);
    }
}
