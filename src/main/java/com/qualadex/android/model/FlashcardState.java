/*
 * Holds one flashcard answer record and moves it between three forms: a database row read through
 * a Cursor, ContentValues written to the flashcard_states content URI, and a Parcel. The
 * Gson-exposed fields carry the record, while bookmarked is only derived from a joined bookmarks
 * column and is never put in ContentValues, written to the Parcel or exposed. raw_answer_data is
 * JSON text that is parsed on demand into one of four entry types, and each parser falls back to
 * an empty instance. Parcel writing and reading must keep the same field order after BaseState's
 * own fields.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.qualadex.android.Debug;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

@Api(path = "flashcard_states")
public class FlashcardState extends BaseState {

    /**
     * Aliased name for a bookmark's id.
     */
    public static final String BOOKMARKED_ID = "bookmarked_id";

    /**
     * {@link Cursor} projection for querying flashcard states.
     */
    public static final String[] PROJECTION = new String[] {
            "flashcard_states._id",
            "flashcard_states.flashcard_id",
            "flashcard_states.category_id",
            "flashcard_states.flashcard_status_id",
            "flashcard_states.raw_answer_data",
            "flashcard_states.time_in_seconds",
            "flashcard_states.mobile_created_at",
            "flashcard_states.last_reset_at",
            "flashcard_states.correct"
    };

    /**
     * {@link Cursor} projection for querying flashcard states with a bookmarked value.
     */
    public static final String[] PROJECTION_BOOKMARKS = new String[] {
            "flashcard_states._id",
            "flashcard_states.flashcard_id",
            "flashcard_states.category_id",
            "flashcard_states.flashcard_status_id",
            "flashcard_states.raw_answer_data",
            "flashcard_states.time_in_seconds",
            "flashcard_states.mobile_created_at",
            "flashcard_states.last_reset_at",
            "flashcard_states.correct",
            "bookmarks._id AS bookmarked_id"
    };

    /**
     * Parcel round-trip carries what BaseState writes plus the fields declared here, except
     * bookmarked, which comes back at its default.
     */
    public static final Parcelable.Creator<FlashcardState> CREATOR = new Parcelable.Creator<FlashcardState>() {

        @Override
        public FlashcardState createFromParcel(Parcel in) {
            return new FlashcardState(in);
        }

        @Override
        public FlashcardState[] newArray(int size) {
            return new FlashcardState[size];
        }
    };

    @Expose
    private int flashcard_id;
    @Expose
    private int category_id;
    @Expose
    private int flashcard_status_id;
    @Expose
    private String raw_answer_data;
    @Expose
    private int time_in_seconds;
    /**
     * Serialized through EmptyOrZeroValueAsJsonNullSerializer rather than Gson's default long
     * handling; 0 is also what the field holds when a cursor has no last_reset_at column.
     */
    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private long last_reset_at;
    /**
     * Boxed so it has three states: null, true and false. The Cursor constructor maps SQL NULL to
     * null, 1 to true and any other integer to false, so a stored 2 reads back as false.
     */
    @Expose
    private Boolean correct;
    // extra data for ease
    private boolean bookmarked;
    /**
     * Both public constructors start this as an empty array, so a fresh or cursor-built state
     * returns a non-null array; setAnswerIds can still store null, which Parcel writes and reads
     * back as null.
     */
    @Expose
    private int[] answer_ids;

    public FlashcardState() {
        answer_ids = new int[0];
    }

    /**
     * Reads in exactly the order writeToParcel writes; bookmarked is not in the parcel, so it
     * comes back false.
     */
    protected FlashcardState(Parcel in) {
        super(in);
        flashcard_id = in.readInt();
        category_id = in.readInt();
        flashcard_status_id = in.readInt();
        raw_answer_data = in.readString();
        time_in_seconds = in.readInt();
        last_reset_at = in.readLong();
        // readValue with the Boolean class loader pairs with writeValue and keeps null distinct
        // from false.
        correct = (Boolean) in.readValue(Boolean.class.getClassLoader());
        answer_ids = in.createIntArray();
    }

    /**
     * Returns 0; the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int[] getAnswerIds() {
        return answer_ids;
    }

    public boolean getBookmarked() {
        return bookmarked;
    }

    public int getCategoryId() {
        return category_id;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from BaseState's values and adds this class's columns; mobile_created_at comes
        // from the BaseState getter, and answer_ids and bookmarked are not stored as columns.
        ContentValues values = super.getContentValues();
        values.put("flashcard_id", flashcard_id);
        values.put("category_id", category_id);
        values.put("flashcard_status_id", flashcard_status_id);
        values.put("raw_answer_data", raw_answer_data);
        values.put("time_in_seconds", time_in_seconds);
        values.put("mobile_created_at", getMobileCreatedAt());
        // A null Boolean is put as SQL NULL, so an unset answer stays distinct from false in the
        // row.
        values.put("correct", correct);
        values.put("last_reset_at", last_reset_at);
        return values;
    }

    public Boolean getCorrect() {
        return correct;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.FlashcardStates.CONTENT_URI;
    }

    public int getFlashcardId() {
        return flashcard_id;
    }

    public int getFlashcardStatusId() {
        return flashcard_status_id;
    }

    public long getLastResetAt() {
        return last_reset_at;
    }

    public String getRawAnswerData() {
        return raw_answer_data;
    }

    /**
     * Attempt to parse {@link #raw_answer_data} data to {@link HotspotEntry}. If {@link #raw_answer_data} data
     * cannot be converted, then return an empty {@link HotspotEntry}.
     */
    @NonNull
    public HotspotEntry getRawAnswerDataAsHotspotEntry() {
        // Gson returns null for null or empty input and throws for malformed JSON; the exception
        // is logged and swallowed, and both cases end in a new empty entry, so callers never get
        // null. Each call parses afresh, so changes to the returned object are not written back to
        // raw_answer_data.
        HotspotEntry hotspotEntry = null;

        try {
            hotspotEntry = new Gson().fromJson(raw_answer_data, HotspotEntry.class);
        } catch (Exception e) {
            Debug.v("Invalid raw answer data: %s", e);
        }

        if (hotspotEntry == null) {
            hotspotEntry = new HotspotEntry();
        }

        return hotspotEntry;
    }

    /**
     * Attempt to parse {@link #raw_answer_data} data to {@link MatrixGridEntry}. If {@link #raw_answer_data} data
     * cannot be converted, then return an empty {@link MatrixGridEntry}.
     */
    @NonNull
    public MatrixGridEntry getRawAnswerDataAsMatrixGridEntry() {
        MatrixGridEntry matrixGridEntry = null;

        try {
            matrixGridEntry = new Gson().fromJson(raw_answer_data, MatrixGridEntry.class);
        } catch (Exception e) {
            Debug.v("Invalid raw answer data: %s", e);
        }

        if (matrixGridEntry == null) {
            // The matrix fallback is built around an empty list instead of a no-argument
            // constructor.
            matrixGridEntry = new MatrixGridEntry(new ArrayList<>());
        }

        return matrixGridEntry;
    }

    /**
     * Attempt to parse {@link #raw_answer_data} data to {@link AnswerNumericEntry}. If {@link #raw_answer_data}
     * data cannot be converted, then return an empty {@link AnswerNumericEntry}.
     */
    @NonNull
    public AnswerNumericEntry getRawAnswerDataAsNumericEntry() {
        AnswerNumericEntry numericEntry = null;

        try {
            numericEntry = new Gson().fromJson(raw_answer_data, AnswerNumericEntry.class);
        } catch (Exception e) {
            Debug.v("Invalid raw answer data: %s", e);
        }

        if (numericEntry == null) {
            numericEntry = new AnswerNumericEntry();
        }

        return numericEntry;
    }

    /**
     * Attempt to parse {@link #raw_answer_data} data to {@link OrderedResponseEntry}. If {@link #raw_answer_data}
     * data cannot be converted, then return an empty {@link OrderedResponseEntry}.
     */
    @NonNull
    public OrderedResponseEntry getRawAnswerDataAsOrderedResponseEntry() {
        // Same parse-or-empty pattern as the hotspot and numeric parsers, with
        // OrderedResponseEntry as the target.
        OrderedResponseEntry orderedResponseEntry = null;

        try {
            orderedResponseEntry = new Gson().fromJson(raw_answer_data, OrderedResponseEntry.class);
        } catch (Exception e) {
            Debug.v("Invalid raw answer data: %s", e);
        }

        if (orderedResponseEntry == null) {
            orderedResponseEntry = new OrderedResponseEntry();
        }

        return orderedResponseEntry;
    }

    public int getTimeInSeconds() {
        return time_in_seconds;
    }

    public void setAnswerIds(int[] answer_ids) {
        this.answer_ids = answer_ids;
    }

    public void setCategoryId(int category_id) {
        this.category_id = category_id;
    }

    public void setCorrect(Boolean correct) {
        this.correct = correct;
    }

    public void setFlashcardId(int flashcard_id) {
        this.flashcard_id = flashcard_id;
    }

    public void setFlashcardStatusId(int flashcard_status_id) {
        this.flashcard_status_id = flashcard_status_id;
    }

    public void setLastResetAt(long last_reset_at) {
        this.last_reset_at = last_reset_at;
    }

    public void setRawAnswerData(String raw_answer_data) {
        this.raw_answer_data = raw_answer_data;
    }

    public void setTimeInSeconds(int time_in_seconds) {
        this.time_in_seconds = time_in_seconds;
    }

    /**
     * Writes the fields declared here after BaseState, in the order the Parcel constructor reads
     * them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields go first because the Parcel constructor calls super(in) before
        // reading anything here.
        super.writeToParcel(dest, flags);
        dest.writeInt(flashcard_id);
        dest.writeInt(category_id);
        dest.writeInt(flashcard_status_id);
        dest.writeString(raw_answer_data);
        dest.writeInt(time_in_seconds);
        dest.writeLong(last_reset_at);
        // writeValue, not a primitive write, so a null correct survives the round trip.
        dest.writeValue(correct);
        dest.writeIntArray(answer_ids);
    }

    /**
     * Every column is optional: getColumnIndex returns -1 when the projection lacks it, and the
     * field then keeps its default (0, null or false).
     */
    public FlashcardState(Cursor cursor) {
        super(cursor);
        answer_ids = new int[0];

        // flashcard state columns
        int flashcardIdIndex = cursor.getColumnIndex("flashcard_id");
        if (flashcardIdIndex != -1) {
            this.flashcard_id = cursor.getInt(flashcardIdIndex);
        }

        int categoryIdIndex = cursor.getColumnIndex("category_id");
        if (categoryIdIndex != -1) {
            this.category_id = cursor.getInt(categoryIdIndex);
        }

        int flashcardStatusIdIndex = cursor.getColumnIndex("flashcard_status_id");
        if (flashcardStatusIdIndex != -1) {
            this.flashcard_status_id = cursor.getInt(flashcardStatusIdIndex);
        }

        int rawAnswerDataIndex = cursor.getColumnIndex("raw_answer_data");
        if (rawAnswerDataIndex != -1) {
            this.raw_answer_data = cursor.getString(rawAnswerDataIndex);
        }

        int timeInSecondsIndex = cursor.getColumnIndex("time_in_seconds");
        if (timeInSecondsIndex != -1) {
            this.time_in_seconds = cursor.getInt(timeInSecondsIndex);
        }

        int correctIndex = cursor.getColumnIndex("correct");
        if (correctIndex != -1) {
            // For example, a NULL cell gives null, 1 gives true and 0 gives false.
            this.correct = (cursor.isNull(correctIndex)) ? null : cursor.getInt(correctIndex) == 1;
        }

        int lastResetAtIndex = cursor.getColumnIndex("last_reset_at");
        if (lastResetAtIndex != -1) {
            this.last_reset_at = cursor.getLong(lastResetAtIndex);
        }

        // bookmark data
        int bookmarkedIndex = cursor.getColumnIndex(BOOKMARKED_ID);
        // True only when the cursor has a bookmarked_id column, as PROJECTION_BOOKMARKS supplies,
        // and its value is non-NULL; with PROJECTION the column is absent and bookmarked stays
        // false.
        if (bookmarkedIndex != -1) {
            this.bookmarked = !cursor.isNull(bookmarkedIndex);
        }
    }
}
