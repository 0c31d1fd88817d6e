package com.qualadex.android.model;

import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;

import java.util.HashMap;

/**
 * The user's whole profile as key to value, as downloaded from and put to the api; stored locally
 * one {@link UserProfileStateEntry} per key. Never parcelled.
 */
@Api(path = "user_profile")
public class UserProfileState extends Asset {
    /**
     * Keyed by user_profile_column_name, with values in the same text form the entries keep.
     */
    @Expose
    public HashMap<String, String> user_profile;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, so the profile map does not survive parcelling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
