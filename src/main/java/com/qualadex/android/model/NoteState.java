/*
 * Holds a user's note as sync state and moves it between JSON (the @Expose fields), the notes
 * table and a Parcel. The full constructor builds a new or edited note. getContentValues writes it
 * for the database, and the Cursor constructor reads it back, turning the empty-string types
 * stored there back into null. Only content and updated_at have setters, so the note's target and
 * context stay fixed once it is built.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * A user's note on an asset, optionally within a context asset, like a bookmark. Times are in
 * milliseconds; updated_at marks an edit for upload.
 */
@Api(path = "notes")
public class NoteState extends BaseState {
    /**
     * Table-qualified names keep each column unambiguous when the query also reads another table
     * that has the same column names, such as _id.
     */
    public static final String[] PROJECTION = new String[]{
            "notes._id",
            "notes.notable_id",
            "notes.notable_type",
            "notes.context_id",
            "notes.context_type",
            "notes.content",
            "notes.updated_at",
            "notes.created_at",
            "notes.mobile_created_at",
            "notes.deleted",
    };

    @Expose
    private int notable_id;

    @Expose
    private String notable_type;

    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private int context_id;

    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private String context_type;

    @Expose
    private String content;

    @Expose
    private long updated_at;

    @Expose
    private long created_at;

    /**
     * A note without a context can pass 0 and null. getContentValues then stores 0 and an empty
     * string.
     */
    public NoteState(int notableId, String notableType, int contextId, String contextType, String content,
                     long updatedAt, long createdAt, boolean deleted) {
        notable_id = notableId;
        notable_type = notableType;
        context_id = contextId;
        context_type = contextType;
        this.content = content;
        updated_at = updatedAt;
        created_at = createdAt;
        setDeleted(deleted);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getContent() {
        return content;
    }

    /**
     * Null types are stored as empty strings, which the note lookup matches and the Cursor
     * constructor turns back into null.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("notable_id", notable_id);
        values.put("notable_type", notable_type != null ? notable_type : "");
        values.put("context_id", context_id);
        values.put("context_type", context_type != null ? context_type : "");
        values.put("content", content);
        values.put("updated_at", updated_at);
        values.put("created_at", created_at);
        // The Boolean is stored in SQLite as 1 or 0; the Cursor constructor treats only 1 as
        // deleted.
        values.put("deleted", isDeleted());
        return values;
    }

    public int getContextId() {
        return context_id;
    }

    public String getContextType() {
        return context_type;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Notes.CONTENT_URI;
    }

    public int getNotableId() {
        return notable_id;
    }

    public String getNotableType() {
        return notable_type;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * setContent does not touch this, so a caller that edits the content must set it too, or the
     * edit keeps its old time.
     */
    public void setUpdatedAt(long updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * Every field is parcelled, because the note dialog saves the state it got in its arguments.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(notable_id);
        dest.writeString(notable_type);
        dest.writeInt(context_id);
        dest.writeString(context_type);
        dest.writeString(content);
        dest.writeLong(updated_at);
        dest.writeLong(created_at);
        // Written as one byte, 1 or 0; the Parcel constructor reads any non-zero byte as deleted.
        dest.writeByte((byte) (isDeleted() ? 1 : 0));
    }

    public NoteState(Cursor cursor) {
        super(cursor);

        // getColumnIndex gives -1 when the cursor lacks a column, and the field then keeps its
        // default of 0 or null.
        int notableIdIndex = cursor.getColumnIndex("notable_id");
        if (notableIdIndex != -1) {
            notable_id = cursor.getInt(notableIdIndex);
        }

        int notableTypeIndex = cursor.getColumnIndex("notable_type");
        if (notableTypeIndex != -1) {
            String notableType = cursor.getString(notableTypeIndex);
            // A type saved as an empty string comes back as null, the same value the note was
            // built with.
            notable_type = TextUtils.isEmpty(notableType) ? null : notableType;
        }

        int contextIdIndex = cursor.getColumnIndex("context_id");
        if (contextIdIndex != -1) {
            context_id = cursor.getInt(contextIdIndex);
        }

        int contextTypeIndex = cursor.getColumnIndex("context_type");
        if (contextTypeIndex != -1) {
            String contextType = cursor.getString(contextTypeIndex);
            context_type = TextUtils.isEmpty(contextType) ? null : contextType;
        }

        int contentIndex = cursor.getColumnIndex("content");
        if (contentIndex != -1) {
            content = cursor.getString(contentIndex);
        }

        int updatedAtIndex = cursor.getColumnIndex("updated_at");
        if (updatedAtIndex != -1) {
            updated_at = cursor.getLong(updatedAtIndex);
        }

        int createdAtIndex = cursor.getColumnIndex("created_at");
        if (createdAtIndex != -1) {
            created_at = cursor.getLong(createdAtIndex);
        }

        int deletedIndex = cursor.getColumnIndex("deleted");
        if (deletedIndex != -1) {
            // Any value other than 1, including 0, reads as not deleted.
            setDeleted(cursor.getInt(deletedIndex) == 1);
        }
    }

    protected NoteState(Parcel in) {
        // Reads must follow writeToParcel's exact order after the base fields: id, type, context
        // id, context type, content, the two times, then the deleted byte.
        super(in);
        notable_id = in.readInt();
        notable_type = in.readString();
        context_id = in.readInt();
        context_type = in.readString();
        content = in.readString();
        updated_at = in.readLong();
        created_at = in.readLong();
        setDeleted(in.readByte() != 0);
    }

    /**
     * Rebuilds notes through the protected Parcel constructor, for example the state a dialog gets
     * back from its saved arguments.
     */
    public static final Parcelable.Creator<NoteState> CREATOR = new Parcelable.Creator<NoteState>() {
        @Override
        public NoteState createFromParcel(Parcel in) {
            return new NoteState(in);
        }

        @Override
        public NoteState[] newArray(int size) {
            return new NoteState[size];
        }
    };
}
