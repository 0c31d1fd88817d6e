/*
 * Pairs the chosen filter State with the label shown for it and parcels both. A new instance
 * starts at ALL with the unanswered-filter label loaded from resources.
 */
package com.qualadex.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.qualadex.android.R;

/**
 * The filter picked on a category list and the label describing it; starts on unanswered cards.
 */
public class FilterState implements Parcelable {

    public enum State {
        ALL, CORRECT, INCORRECT, RED, YELLOW, GREEN, SAVED
    }

    public State state = State.ALL;
    public String selectedText;

    public FilterState(@NonNull Context context) {
        selectedText = context.getString(R.string.filter_unanswered);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The state is stored by ordinal, so reordering or inserting State constants changes how
        // existing parcels are read; for example, SAVED is written as 6.
        dest.writeInt(state.ordinal());
        dest.writeString(selectedText);
    }

    protected FilterState(Parcel in) {
        // The saved ordinal indexes values() directly. A number outside the range of State throws
        // ArrayIndexOutOfBoundsException.
        state = State.values()[in.readInt()];
        selectedText = in.readString();
    }

    public static final Parcelable.Creator<FilterState> CREATOR = new Parcelable.Creator<FilterState>() {
        @Override
        public FilterState createFromParcel(Parcel in) {
            return new FilterState(in);
        }

        @Override
        public FilterState[] newArray(int size) {
            return new FilterState[size];
        }
    };
}
