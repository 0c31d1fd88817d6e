/*
 * Moves one checklist item between api JSON, cursor rows of PROJECTION and content provider
 * operations. The cursor constructor reads only id, action and display name from aliased columns
 * and builds a NavigationItemAsset from the same row. checklist_id, navigation_item_id, value and
 * sort_order are not read there, so on such an item they keep their default 0. ChecklistAsset
 * calls setChecklistId before it collects this item's insert operations, so each inserted row
 * points at its parent.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * One item of a checklist: an action to do (completed once its count reaches value) and the
 * navigation item that leads to it. Synced inside its {@link ChecklistAsset}.
 */
public class ChecklistItemAsset extends BaseAsset {

    /**
     * The item's columns under aliases, then all columns of its navigation item under their own
     * names for the NavigationItemAsset cursor constructor.
     */
    public static final String[] PROJECTION = new String[]{
            "checklist_items.id AS checklist_item_id",
            "checklist_items.action AS checklist_item_action",
            "checklist_items.display_name AS checklist_item_display_name",
            "navigation_items.*"
    };

    /**
     * ChecklistAsset overwrites this with its own id before inserting, whatever value the JSON
     * held.
     */
    @Expose
    private int checklist_id;
    @Expose
    private int navigation_item_id;
    @Expose
    private String action;
    @Expose
    private int value;
    @Expose
    private String display_name;
    @Expose
    private int sort_order;

    private NavigationItemAsset navigationItemAsset;

    public ChecklistItemAsset() {
    }

    /**
     * Reads a row of {@link #PROJECTION}.
     */
    public ChecklistItemAsset(Cursor cursor) {
        // There is no super(cursor) call; id comes from the checklist_item_id alias because the
        // plain columns of this row, id among them, belong to navigation_items.*.
        int index = cursor.getColumnIndex("checklist_item_id");
        if (index != -1) {
            id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("checklist_item_action");
        if (index != -1) {
            action = cursor.getString(index);
        }

        index = cursor.getColumnIndex("checklist_item_display_name");
        if (index != -1) {
            display_name = cursor.getString(index);
        }

        // Built for every row from the navigation_items.* columns under their own names, so it
        // never sees the item's aliased columns.
        navigationItemAsset = new NavigationItemAsset(cursor);
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes this item alone. ChecklistAsset removes all items of a checklist with its own
        // selection on checklist_id.
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // A single insert. ChecklistAsset runs its delete of the old items earlier in the same
        // operation list.
        operations.add(ContentProviderOperation
                .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAction() {
        return action;
    }

    @Override
    public ContentValues getContentValues() {
        // All six fields are written. On an item built from a cursor, the four fields that cursor
        // does not fill are written as 0.
        ContentValues values = super.getContentValues();
        values.put("checklist_id", checklist_id);
        values.put("navigation_item_id", navigation_item_id);
        values.put("action", action);
        values.put("value", value);
        values.put("display_name", display_name);
        values.put("sort_order", sort_order);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ChecklistItems.CONTENT_URI;
    }

    public String getDisplayName() {
        return display_name;
    }

    public NavigationItemAsset getNavigationItemAsset() {
        return navigationItemAsset;
    }

    /**
     * Must be called before createInsertDatabaseOperations, or the row is inserted with the
     * checklist_id from the JSON, or 0.
     */
    public void setChecklistId(int checklistId) {
        checklist_id = checklistId;
    }
}
