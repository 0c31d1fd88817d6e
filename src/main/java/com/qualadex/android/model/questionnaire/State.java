/*
 * Records one answer in a questionnaire: which question, when, and the response text. Instances
 * can be built empty, from explicit values, from a Parcel, or from the current row of a database
 * Cursor. Equality over all three fields lets lists of them, as held by Question and
 * QuestionnaireUserState, compare by content.
 */
package com.qualadex.android.model.questionnaire;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.Debug;
import com.qualadex.android.model.Asset;

import java.util.Objects;

public class State extends Asset implements Parcelable {

    @Expose private long        timestamp;
    @Expose private int         question_id;
    @Expose private String      response;

    public static final Creator<State> CREATOR = new Creator<State>() {
        public State createFromParcel(Parcel in) {
            return new State(in);
        }

        public State[] newArray(int size) {
            return new State[size];
        }
    };

    /**
     * Holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeInt(question_id);
        dest.writeString(response);
    }

    public State() {
        super();
        Debug.v();
    }

    /**
     * Takes question_id before timestamp, which differs from the field and parcel order, so
     * callers must pass them in this sequence.
     */
    public State(int question_id, long timestamp, String response)
    {
        super();
        Debug.v();
        this.question_id = question_id;
        this.timestamp = timestamp;
        this.response = response;
    }

    /**
     * Reads timestamp, question_id, then response, mirroring writeToParcel; State.CREATOR uses
     * this constructor when typed lists are rebuilt.
     */
    protected State(Parcel in) {
        timestamp = in.readLong();
        question_id = in.readInt();
        response = in.readString();
    }

    /**
     * Reads from whatever row the cursor is already positioned on; moving the cursor is the
     * caller's job.
     */
    public State(Cursor cursor)
    {
        super();

        int index;

        // getColumnIndex returns -1 for a column the query did not select, and the field then
        // keeps its default. For example, a cursor lacking question_id yields question_id 0, and
        // one lacking response yields a null response.
        index = cursor.getColumnIndex("timestamp");
        if (index != -1)
        {
            timestamp = cursor.getLong(index);
        }

        index = cursor.getColumnIndex("question_id");
        if (index != -1)
        {
            question_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("response");
        if (index != -1)
        {
            response = cursor.getString(index);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        State state = (State) o;
        return timestamp == state.timestamp &&
                question_id == state.question_id &&
                Objects.equals(response, state.response);
    }

    @Override
    public int hashCode() {
        return Objects.hash(timestamp, question_id, response);
    }

    public int getQuestionId()
    {
        return question_id;
    }

    public String getResponse()
    {
        return response;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setQuestionId(int question_id)
    {
        this.question_id = question_id;
    }

    public void setResponse(String response)
    {
        this.response = response;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }
}
