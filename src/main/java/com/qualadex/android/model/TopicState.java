/*
 * Maps the user's status for one topic between Gson JSON, content values for topic_states and a
 * Cursor. The Cursor constructor reads only the columns that the projection contains, so a partial
 * projection still works and missing fields keep their Java defaults. getContentValues also writes
 * the deleted flag, which the Cursor constructor reads back as 1 meaning true.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * What the user did with a topic ("viewed"), stored in topic_states; the latest viewed row per
 * topic is what the topic lists join on.
 */
@Api(path = "topic_states")
public class TopicState extends BaseState {
    @Expose
    private int topic_id;

    @Expose
    private String status;

    public TopicState() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("topic_id", topic_id);
        values.put("status", status);
        // The boolean is stored through ContentValues, and the Cursor constructor counts only 1 as
        // deleted when it reads the row back.
        values.put("deleted", isDeleted());
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.TopicStates.CONTENT_URI;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTopicId(int topic_id) {
        this.topic_id = topic_id;
    }

    public TopicState(Cursor cursor) {
        super(cursor);

        // getColumnIndex returns -1 when the column is not selected; topic_id then stays 0.
        int topicIdIndex = cursor.getColumnIndex("topic_id");
        if (topicIdIndex != -1) {
            topic_id = cursor.getInt(topicIdIndex);
        }

        int statusIndex = cursor.getColumnIndex("status");
        if (statusIndex != -1) {
            status = cursor.getString(statusIndex);
        }

        int deletedIndex = cursor.getColumnIndex("deleted");
        if (deletedIndex != -1) {
            // Only a stored value of 1 marks the state deleted; any other integer leaves it not
            // deleted.
            setDeleted(cursor.getInt(deletedIndex) == 1);
        }
    }
}
