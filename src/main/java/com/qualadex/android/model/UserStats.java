package com.qualadex.android.model;

import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;

import java.util.ArrayList;

/**
 * The user's statistics as downloaded from the api; only read, never sent or parcelled.
 */
@Api(path = "user_stats")
public class UserStats extends Asset {
    /**
     * The field name differs, so the JSON key must be given; Gson leaves it null when the response
     * lacks it.
     */
    @Expose
    @SerializedName("questions_answered_count_states")
    public ArrayList<QuestionsAnsweredCountState> questionsAnsweredCountStates;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, so the statistics do not survive parcelling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
