/*
 * Holds a snapshot of seven numeric figures and a list of view segments, and converts it between
 * three forms. The forms are JSON through the Gson-exposed fields, a content-provider row through
 * getContentValues and the Cursor constructor, and an Android Parcel through writeToParcel and the
 * Parcel constructor. The segment list has no column shape of its own, so it is stored in the
 * database as one JSON text column. In the row and Parcel forms the base class's data is handled
 * first, and the Parcel read order must mirror the write order field for field.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.ui.PossibilityOfPassingView;

import java.util.ArrayList;
import java.util.Objects;

@Api(path = "pop")
public class PossibilityOfPassingState extends BaseState {
    /**
     * Kept as a long in every form (putLong-style ContentValues entry, writeLong/readLong,
     * getLong), while the other six figures are ints.
     */
    @Expose
    private long calculated_at;
    @Expose
    private int confidence;
    @Expose
    private int next_adjustment;
    @Expose
    private int possibility_of_passing;
    @Expose
    private int questions_answered;
    @Expose
    private int questions_considered;
    @Expose
    private int total_adjustments;
    /**
     * Starts as an empty list, so getContentValues writes "[]" for a new instance and the Parcel
     * constructor has a list ready for readTypedList to fill.
     */
    @Expose
    private ArrayList<PossibilityOfPassingView.Segment> segments = new ArrayList<>();

    /**
     * Table-qualified names of this class's eight columns, in field order, usable where a query
     * spans several tables; getContentValues and the Cursor constructor use the bare names after
     * the dot.
     */
    public static final String[] PROJECTION = {"possibility_of_passing.calculated_at",
            "possibility_of_passing.confidence", "possibility_of_passing.next_adjustment",
            "possibility_of_passing.possibility_of_passing", "possibility_of_passing.questions_answered",
            "possibility_of_passing.questions_considered", "possibility_of_passing.total_adjustments",
            "possibility_of_passing.segments"};

    public PossibilityOfPassingState() {
    }

    /**
     * Compares all eight fields; segments goes through Objects.equals, so two null lists match and
     * element comparison is left to the Segment type. hashCode hashes the same eight fields, so
     * equal objects hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PossibilityOfPassingState that = (PossibilityOfPassingState) o;
        return calculated_at == that.calculated_at
                && confidence == that.confidence
                && next_adjustment == that.next_adjustment
                && possibility_of_passing == that.possibility_of_passing
                && questions_answered == that.questions_answered
                && questions_considered == that.questions_considered
                && total_adjustments == that.total_adjustments
                && Objects.equals(segments, that.segments);
    }

    public long getCalculatedAt() {
        return calculated_at;
    }

    public int getConfidence() {
        return confidence;
    }

    /**
     * Adds this class's columns to the base class's values; the segment list becomes a JSON array
     * string, which the Cursor constructor decodes from the same "segments" column, so the two
     * names must change together.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("calculated_at", calculated_at);
        contentValues.put("confidence", confidence);
        contentValues.put("next_adjustment", next_adjustment);
        contentValues.put("possibility_of_passing", possibility_of_passing);
        contentValues.put("questions_answered", questions_answered);
        contentValues.put("questions_considered", questions_considered);
        contentValues.put("total_adjustments", total_adjustments);
        contentValues.put("segments", new Gson().toJson(segments));
        return contentValues;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PossibilityOfPassingState.CONTENT_URI;
    }

    public int getNextAdjustment() {
        return next_adjustment;
    }

    public int getPossibilityOfPassing() {
        return possibility_of_passing;
    }

    public int getQuestionsAnswered() {
        return questions_answered;
    }

    public int getQuestionsConsidered() {
        return questions_considered;
    }

    /**
     * Returns the list this object holds, not a copy, so changes a caller makes to it also change
     * this state, its equality and its hash.
     */
    public ArrayList<PossibilityOfPassingView.Segment> getSegments() {
        return segments;
    }

    public int getTotalAdjustments() {
        return total_adjustments;
    }

    @Override
    public int hashCode() {
        return Objects.hash(calculated_at, confidence, next_adjustment, possibility_of_passing, questions_answered, questions_considered, total_adjustments, segments);
    }

    public void setCalculatedAt(long calculated_at) {
        this.calculated_at = calculated_at;
    }

    public void setConfidence(int confidence) {
        this.confidence = confidence;
    }

    public void setNextAdjustment(int next_adjustment) {
        this.next_adjustment = next_adjustment;
    }

    public void setPossibilityOfPassing(int possibility_of_passing) {
        this.possibility_of_passing = possibility_of_passing;
    }

    public void setQuestionsAnswered(int questions_answered) {
        this.questions_answered = questions_answered;
    }

    public void setQuestionsConsidered(int questions_considered) {
        this.questions_considered = questions_considered;
    }

    public void setSegments(ArrayList<PossibilityOfPassingView.Segment> segments) {
        this.segments = segments;
    }

    public void setTotalAdjustments(int total_adjustments) {
        this.total_adjustments = total_adjustments;
    }

    //region Parcelable implementation

    protected PossibilityOfPassingState(Parcel in) {
        // The base class reads its share first, matching writeToParcel, which writes the base data
        // before these fields.
        super(in);
        calculated_at = in.readLong();
        confidence = in.readInt();
        next_adjustment = in.readInt();
        possibility_of_passing = in.readInt();
        questions_answered = in.readInt();
        questions_considered = in.readInt();
        total_adjustments = in.readInt();
        // Field initialisers run after super(in) and before this line, so segments is already a
        // fresh empty list that readTypedList fills in place.
        in.readTypedList(segments, PossibilityOfPassingView.Segment.CREATOR);
    }

    @Override
    public int describeContents() {
        // No special contents such as file descriptors are held.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract for the Parcel constructor: base data, one long, six
        // ints, then the typed segment list; adding, removing or reordering a field must be done
        // on both sides.
        super.writeToParcel(dest, flags);
        dest.writeLong(calculated_at);
        dest.writeInt(confidence);
        dest.writeInt(next_adjustment);
        dest.writeInt(possibility_of_passing);
        dest.writeInt(questions_answered);
        dest.writeInt(questions_considered);
        dest.writeInt(total_adjustments);
        dest.writeTypedList(segments);
    }

    public static final Parcelable.Creator<PossibilityOfPassingState> CREATOR = new Parcelable.Creator<PossibilityOfPassingState>() {
        @Override
        public PossibilityOfPassingState createFromParcel(Parcel in) {
            return new PossibilityOfPassingState(in);
        }

        @Override
        public PossibilityOfPassingState[] newArray(int size) {
            return new PossibilityOfPassingState[size];
        }
    };

    //endregion

    public PossibilityOfPassingState(Cursor cursor) {
        super(cursor);
        int index = -1;
        // getColumnIndex returns -1 when the cursor lacks a column, so a projection holding only
        // some columns leaves the rest at their defaults, 0 and the empty segment list.
        if ((index = cursor.getColumnIndex("calculated_at")) != -1) {
            calculated_at = cursor.getLong(index);
        }
        if ((index = cursor.getColumnIndex("confidence")) != -1) {
            confidence = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("next_adjustment")) != -1) {
            next_adjustment = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("possibility_of_passing")) != -1) {
            possibility_of_passing = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("questions_answered")) != -1) {
            questions_answered = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("questions_considered")) != -1) {
            questions_considered = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("total_adjustments")) != -1) {
            total_adjustments = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("segments")) != -1) {
            // The TypeToken carries the full generic type ArrayList<Segment>, which a class
            // literal can't express because of erasure, so Gson builds Segment elements; if the
            // column holds SQL NULL, getString gives null and Gson returns null, which replaces
            // the empty list.
            segments = new Gson().fromJson(cursor.getString(index), new TypeToken<ArrayList<PossibilityOfPassingView.Segment>>() {
            }.getType());
        }
    }
}
