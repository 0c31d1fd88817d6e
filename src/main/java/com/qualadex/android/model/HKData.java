/*
 * Pulls three string fields out of a JSON object, and construction never throws: a null input, a
 * non-object, a missing key or a non-string value ends the filling at that point and leaves the
 * remaining fields null. toString renders the object back to JSON with Gson.
 */
package com.qualadex.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.qualadex.android.Debug;

public class HKData {

    @Expose
    private String content_id;
    @Expose
    private String content_thumbnail_url;
    @Expose
    private String content_title;

    public HKData(@Nullable JsonElement data) {
        Debug.v();

        try {
            // A null data argument throws here and is caught below. Fields are assigned one at a
            // time, so a missing content_title still leaves content_id and content_thumbnail_url
            // set.
            final JsonObject jsonObject = data.getAsJsonObject();

            this.content_id = jsonObject.get("content_id").getAsString();
            this.content_thumbnail_url = jsonObject.get("content_thumbnail_url").getAsString();
            this.content_title = jsonObject.get("content_title").getAsString();

        } catch (Exception ignored) {
        }
    }

    public String getContentId() {
        return content_id;
    }

    public String getContentThumbnailUrl() {
        return content_thumbnail_url;
    }

    public String getContentTitle() {
        return content_title;
    }

    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
