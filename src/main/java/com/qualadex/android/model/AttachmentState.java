/*
 * Holds playback state for one attachment: its id, elapsed seconds, an optional current timestamp
 * in seconds and a total time. The same fields move between a database cursor row, ContentValues
 * for writing, a Parcel, and Gson JSON through the @Expose fields. Every path runs the BaseState
 * step first, so the base columns and parcel values come before this class's own. The parcel
 * reader must consume values in the order writeToParcel produces them.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

@Api(path = "attachment_states")
public class AttachmentState extends BaseState {
    @Expose
    private int attachment_id;

    @Expose
    private int elapsed_seconds;

    /**
     * Boxed so that having no timestamp is distinct from zero; the null survives the cursor,
     * ContentValues and Parcel paths.
     */
    @Expose
    private Integer current_timestamp;

    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private int total_time;

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    public int getAttachmentId() {
        return attachment_id;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("attachment_id", attachment_id);
        values.put("elapsed_seconds", elapsed_seconds);
        // A null timestamp is stored as SQL NULL.
        values.put("current_timestamp", current_timestamp);
        values.put("total_time", total_time);

        return values;
    }

    @Nullable
    public Integer getCurrentTimestamp() {
        return current_timestamp;
    }

    @Nullable
    public Long getCurrentTimestampAsMillis() {
        // Converts seconds to milliseconds, e.g. 75 becomes 75000; null stays null instead of
        // turning into 0.
        return current_timestamp != null ? TimeUnit.SECONDS.toMillis(current_timestamp) : null;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.AttachmentStates.CONTENT_URI;
    }

    public int getElapsedSeconds() {
        return elapsed_seconds;
    }

    public int getTotalTime() {
        return total_time;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), attachment_id, elapsed_seconds, current_timestamp, total_time);
    }

    public void setAttachmentId(int attachment_id) {
        this.attachment_id = attachment_id;
    }

    public void setCurrentTimestamp(@Nullable Integer currentTimestamp) {
        this.current_timestamp = currentTimestamp;
    }

    public void setElapsedSeconds(int elapsed_seconds) {
        this.elapsed_seconds = elapsed_seconds;
    }

    public void setTotalTime(int total_time) {
        this.total_time = total_time;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(attachment_id);
        dest.writeInt(elapsed_seconds);
        // Written as a Serializable because writeInt cannot carry null; the reader casts it back
        // to Integer.
        dest.writeSerializable(current_timestamp);
        dest.writeInt(total_time);
    }

    public AttachmentState() {

    }

    /**
     * Each column is optional: an index of -1 leaves the field at its default, so a partial
     * projection still yields an object.
     */
    public AttachmentState(Cursor cursor) {
        super(cursor);

        int attachmentIdIndex = cursor.getColumnIndex("attachment_id");
        if (attachmentIdIndex != -1) {
            attachment_id = cursor.getInt(attachmentIdIndex);
        }
        int elapsedSecondsIndex = cursor.getColumnIndex("elapsed_seconds");
        if (elapsedSecondsIndex != -1) {
            elapsed_seconds = cursor.getInt(elapsedSecondsIndex);
        }
        int currentTimestampIndex = cursor.getColumnIndex("current_timestamp");
        if (currentTimestampIndex != -1) {
            // A NULL column leaves current_timestamp null instead of reading it as a number.
            if (!cursor.isNull(currentTimestampIndex)) {
                current_timestamp = cursor.getInt(currentTimestampIndex);
            }
        }
        int totalTimeIndex = cursor.getColumnIndex("total_time");
        if (totalTimeIndex != -1) {
            total_time = cursor.getInt(totalTimeIndex);
        }
    }

    /**
     * Reads the four values in the same order writeToParcel wrote them, after BaseState has
     * consumed its own.
     */
    private AttachmentState(Parcel in) {
        super(in);

        attachment_id = in.readInt();
        elapsed_seconds = in.readInt();
        current_timestamp = (Integer) in.readSerializable();
        total_time = in.readInt();
    }

    /**
     * Parcelable lookup point that rebuilds instances through the private Parcel constructor.
     */
    public static final Parcelable.Creator<AttachmentState> CREATOR = new Parcelable.Creator<AttachmentState>() {
        @Override
        public AttachmentState createFromParcel(Parcel in) {
            return new AttachmentState(in);
        }

        @Override
        public AttachmentState[] newArray(int size) {
            return new AttachmentState[size];
        }
    };
}
