package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * A checklist of actions for users of a classification (or all users), shown in a given context;
 * the user's progress is its {@link ChecklistState}. Its items come inside its JSON.
 */
@Api(path = "checklists")
public class ChecklistAsset extends BaseAsset {

    /**
     * The checklist with all columns of the user's state, if any.
     */
    public static final String[] PROJECTION_WITH_STATE = new String[]{
            "checklists.id",
            "checklists.display_name",
            "checklists.context",
            "checklist_states.*"
    };

    /**
     * As {@link #PROJECTION_WITH_STATE}, plus the id of the checklist item the query matched.
     */
    public static final String[] PROJECTION_WITH_STATE_AND_CHECKLIST_ITEM_ID = new String[]{
            "checklists.id",
            "checklists.display_name",
            "checklists.context",
            "checklist_states.*",
            "checklist_items.id AS checklist_item_id"
    };

    @Expose
    private String display_name;
    @Expose
    private String context;
    /**
     * Null (stored as NULL) for a checklist of every classification.
     */
    @Expose
    private Integer classification_id;
    @Expose
    private ArrayList<ChecklistItemAsset> checklist_items = new ArrayList<>();

    private ChecklistState checklistState;
    private int completedChecklistItemId;

    public ChecklistAsset() {
    }

    /**
     * Reads a row of one of the projections; the state is set when the row has one.
     */
    public ChecklistAsset(Cursor cursor) {
        super(cursor);

        int index = cursor.getColumnIndex("display_name");
        if (index != -1) {
            display_name = cursor.getString(index);
        }

        index = cursor.getColumnIndex("context");
        if (index != -1) {
            context = cursor.getString(index);
        }

        // Present only with PROJECTION_WITH_STATE_AND_CHECKLIST_ITEM_ID; otherwise the id stays 0.
        index = cursor.getColumnIndex("checklist_item_id");
        if (index != -1) {
            completedChecklistItemId = cursor.getInt(index);
        }

        // A row without a state has a NULL checklist_id, so the state stays null instead of
        // becoming an empty one with checklist_id 0.
        index = cursor.getColumnIndex("checklist_id");
        if (index != -1 && !cursor.isNull(index)) {
            checklistState = new ChecklistState(cursor);
        }
    }

    /**
     * Deletes the checklist and its items.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        // The items are matched by checklist_id, so they go even when the checklist row itself is
        // missing.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.ChecklistItems.CONTENT_URI))
                .withSelection("checklist_id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    /**
     * Inserts the checklist and replaces its items with the ones it came with.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // The deletes come first in the batch, so a re-sent checklist replaces its old row and
        // drops items it no longer has instead of clashing on the id.
        ArrayList<ContentProviderOperation> operations = createDeleteDatabaseOperations();
        operations.add(ContentProviderOperation
                .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        for (ChecklistItemAsset checklistItem : checklist_items) {
            // Overwrites whatever checklist_id the item carried, so every inserted item points at
            // this checklist.
            checklistItem.setChecklistId(id);
            operations.addAll(checklistItem.createInsertDatabaseOperations());
        }
        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ArrayList<ChecklistItemAsset> getChecklistItems() {
        return checklist_items;
    }

    public ChecklistState getChecklistState() {
        return checklistState;
    }

    /**
     * The item a query by action matched, 0 if none.
     */
    public int getCompletedChecklistItemId() {
        return completedChecklistItemId;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("display_name", display_name);
        values.put("context", context);
        values.put("classification_id", classification_id);
        return values;
    }

    public String getContext() {
        return context;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Checklists.CONTENT_URI;
    }

    public String getDisplayName() {
        return display_name;
    }

    /**
     * Must not be null: createInsertDatabaseOperations iterates the list.
     */
    public void setChecklistItems(ArrayList<ChecklistItemAsset> checklistItems) {
        checklist_items = checklistItems;
    }
}
