/*
 * Models a hotspot that is synced through the hotspots api path and stored under the Hotspots
 * content uri. It holds the owning flashcard's id, the image attachment, the reference width and
 * two corner points. It reads these from a cursor column by column, writes the base columns plus
 * seven hotspot columns into ContentValues, and builds single insert or delete operations on the
 * sync-adapter uri. v3_flashcard_id has no getter and only travels to and from the database.
 */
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
 * The image of a hotspot flashcard and the rectangle (x1, y1)-(x2, y2) to hit, in the pixels of
 * the image at its own width.
 */
@Api(path = "hotspots")
public class HotspotAsset extends BaseAsset {
    @Expose
    private int v3_flashcard_id;
    @Expose
    private int attachment_id;
    @Expose
    private int width;
    /**
     * HotspotEntry's hit test accepts x from x1 to x2 and y from y1 to y2, edges included. A point
     * can therefore only hit when x1 <= x2 and y1 <= y2; for example, x1 = 10 and x2 = 50 accept x
     * values 10 through 50.
     */
    @Expose
    private int x1;
    @Expose
    private int y1;
    @Expose
    private int x2;
    @Expose
    private int y2;

    public HotspotAsset() {
    }

    /**
     * The base columns are read by super. Every hotspot column is read only when present, and a
     * missing one stays 0.
     */
    public HotspotAsset(Cursor cursor) {
        super(cursor);

        int index = cursor.getColumnIndex("v3_flashcard_id");
        if (index != -1) {
            v3_flashcard_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("attachment_id");
        if (index != -1) {
            attachment_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("width");
        if (index != -1) {
            width = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("x1");
        if (index != -1) {
            x1 = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("y1");
        if (index != -1) {
            y1 = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("x2");
        if (index != -1) {
            x2 = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("y2");
        if (index != -1) {
            y2 = cursor.getInt(index);
        }
    }

    /**
     * Builds one delete operation that matches the row by this hotspot's id.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    /**
     * Builds one insert operation that uses the values from getContentValues.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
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

    public int getAttachmentId() {
        return attachment_id;
    }

    /**
     * The base class values come first, then the seven hotspot columns. Corners that were never
     * set are written as 0.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("v3_flashcard_id", v3_flashcard_id);
        values.put("attachment_id", attachment_id);
        values.put("width", width);
        values.put("x1", x1);
        values.put("y1", y1);
        values.put("x2", x2);
        values.put("y2", y2);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Hotspots.CONTENT_URI;
    }

    public int getWidth() {
        return width;
    }

    public int getX1() {
        return x1;
    }

    public int getX2() {
        return x2;
    }

    public int getY1() {
        return y1;
    }

    public int getY2() {
        return y2;
    }
}
