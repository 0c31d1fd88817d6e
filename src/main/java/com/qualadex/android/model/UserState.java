/*
 * Holds the user's longest streak and maps it between Gson JSON, content values for user_states
 * and a Cursor. In every direction BaseState handles the shared columns first, then this class
 * adds its own.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * A user's streak record, stored in user_states and sent under user_states.
 */
@Api(path = "user_states")
public class UserState extends BaseState {
    @Expose
    private int longest_streak;

    public UserState() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        // Adds only longest_streak on top of the base values; unlike TopicState and UserQuizAsset,
        // no deleted flag is written here.
        values.put("longest_streak", longest_streak);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.UserStates.CONTENT_URI;
    }

    public int getLongestStreak() {
        return longest_streak;
    }

    public void setLongestStreak(int longest_streak) {
        this.longest_streak = longest_streak;
    }

    public UserState(Cursor cursor) {
        super(cursor);

        // When the projection lacks the column, the streak stays 0.
        int longestStreakIndex = cursor.getColumnIndex("longest_streak");
        if (longestStreakIndex != -1) {
            longest_streak = cursor.getInt(longestStreakIndex);
        }
    }
}
