/*
 * Turns one attachment unlocked by a purchase order into a row of the PurchaseOrdersAttachments
 * join table, keyed by the pair of purchase_order_id and the asset's id rather than by id alone.
 * Deletion and the stored values both use that pair, so a join row is found the same way it was
 * written.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * An attachment unlocked by a purchase order; the list is replaced on every sync.
 */
@Api(path = "purchasables", params = "purchasable=attachment", deltas = false)
public class PurchasableAttachment extends Purchasable {
    public PurchasableAttachment() {
    }

    /**
     * Matches both ids, so only this order's link is removed: for order 7 and attachment 42 the
     * row (7, 42) goes, while (8, 42) stays.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("purchase_order_id=? AND attachment_id=?",
                        new String[]{String.valueOf(purchase_order_id), String.valueOf(id)})
                .build());
        return operations;
    }

    /**
     * Only the two ids of the join row; the asset id is stored as attachment_id.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("purchase_order_id", purchase_order_id);
        contentValues.put("attachment_id", id);
        return contentValues;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PurchaseOrdersAttachments.CONTENT_URI;
    }
}
