/*
 * Holds one study goal choice, read from JSON through @Expose and passed as a Parcelable.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * A suggested daily study goal from the today widget's config: the number of questions and a
 * text such as "15 min".
 */
public class StudyGoalOption implements Parcelable {

    public static final Creator<StudyGoalOption> CREATOR = new Creator<StudyGoalOption>() {
        @Override
        public StudyGoalOption createFromParcel(Parcel in) {
            return new StudyGoalOption(in);
        }

        @Override
        public StudyGoalOption[] newArray(int size) {
            return new StudyGoalOption[size];
        }
    };

    @Expose
    public int goal;

    @Expose
    public String time_estimate;

    public StudyGoalOption() {
    }

    /**
     * Reads goal then time_estimate, the order writeToParcel uses; a changed order on one side
     * breaks the other.
     */
    protected StudyGoalOption(Parcel in) {
        goal = in.readInt();
        time_estimate = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(goal);
        dest.writeString(time_estimate);
    }
}
