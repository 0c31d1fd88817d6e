/*
 * Holds a user's progress on one checklist and moves it between api JSON, cursor rows and
 * ContentValues. The completed item ids are a list in memory and one comma-joined string in the
 * row: getContentValues joins them and the cursor constructor splits them back. The no-arg
 * constructor stamps created_at and updated_at with the same millisecond time. A successful add
 * and setCompleted move updated_at; setChecklistId and setUserId leave it as it was.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * The items of one checklist the user has completed, and whether the whole checklist is done.
 * Every change moves updated_at (milliseconds), which is how an upload knows the row it sent.
 */
@Api(path = "checklist_states")
public class ChecklistState extends BaseState {
    @Expose
    private int checklist_id;

    @Expose
    private int user_id;

    /**
     * Kept free of duplicates by addCompletedChecklistItemId.
     */
    @Expose
    private ArrayList<Integer> completed_checklist_item_ids = new ArrayList<>();

    @Expose
    private boolean completed;

    @Expose
    private long created_at;

    @Expose
    private long updated_at;

    /**
     * Both stamps share one clock reading, so a new state has created_at equal to updated_at.
     */
    public ChecklistState() {
        created_at = System.currentTimeMillis();
        updated_at = created_at;
    }

    /**
     * Adding 7 to [3] gives [3, 7] and a new updated_at; adding 7 again changes nothing, not even
     * the time.
     */
    public void addCompletedChecklistItemId(int checklistItemId) {
        if (!completed_checklist_item_ids.contains(checklistItemId)) {
            completed_checklist_item_ids.add(checklistItemId);
            updated_at = System.currentTimeMillis();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the live list, so changes made through it reach getContentValues but do not move
     * updated_at.
     */
    @NonNull
    public ArrayList<Integer> getCompletedChecklistItemIds() {
        return completed_checklist_item_ids;
    }

    /**
     * The completed item ids are stored comma separated.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("checklist_id", checklist_id);
        // [3, 7] is stored as "3,7"; an empty list is stored as an empty string, which the cursor
        // constructor reads back as no ids.
        values.put("completed_checklist_item_ids", TextUtils.join(",", completed_checklist_item_ids));
        // The boolean is stored as 1 or 0, which the cursor constructor reads back by comparing
        // with 1.
        values.put("completed", completed);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ChecklistStates.CONTENT_URI;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setChecklistId(int checklist_id) {
        this.checklist_id = checklist_id;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
        // Moves even when the flag does not change.
        updated_at = System.currentTimeMillis();
    }

    /**
     * Only sent to the api; the table keeps the owner in its own user_id column.
     */
    public void setUserId(int user_id) {
        this.user_id = user_id;
    }

    /**
     * Unlike the no-arg constructor, this one stamps no time, so a row without created_at or
     * updated_at leaves that field 0.
     */
    public ChecklistState(Cursor cursor) {
        super(cursor);

        int checklistIdIndex = cursor.getColumnIndex("checklist_id");
        if (checklistIdIndex != -1) {
            checklist_id = cursor.getInt(checklistIdIndex);
        }

        int completedItemIdsIndex = cursor.getColumnIndex("completed_checklist_item_ids");
        if (completedItemIdsIndex != -1 && !cursor.isNull(completedItemIdsIndex)) {
            // "3,7" gives 3 and 7; a piece that is not a number makes Integer.valueOf throw
            // NumberFormatException.
            for (String itemId : TextUtils.split(cursor.getString(completedItemIdsIndex), ",")) {
                completed_checklist_item_ids.add(Integer.valueOf(itemId));
            }
        }

        int completedIndex = cursor.getColumnIndex("completed");
        if (completedIndex != -1) {
            // Any stored value other than 1 reads as false.
            completed = cursor.getInt(completedIndex) == 1;
        }

        int createdAtIndex = cursor.getColumnIndex("created_at");
        if (createdAtIndex != -1) {
            created_at = cursor.getLong(createdAtIndex);
        }

        int updatedAtIndex = cursor.getColumnIndex("updated_at");
        if (updatedAtIndex != -1) {
            updated_at = cursor.getLong(updatedAtIndex);
        }
    }
}
