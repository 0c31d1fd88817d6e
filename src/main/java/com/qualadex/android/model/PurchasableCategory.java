/*
 * Turns one category unlocked by a purchase order into a row of the PurchaseOrdersCategories join
 * table, keyed by the pair of purchase_order_id and the asset's id instead of id alone. Deletion
 * and the stored values use that same pair, so a join row is found the way it was written.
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
 * A category unlocked by a purchase order; the list is replaced on every sync.
 */
@Api(path = "purchasables", params = "purchasable=category", deltas = false)
public class PurchasableCategory extends Purchasable {
    public PurchasableCategory() {
    }

    /**
     * Both ids must match, so only this order's link goes: for order 3 and category 9 the row (3,
     * 9) is deleted, while (4, 9) is kept.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("purchase_order_id=? AND category_id=?",
                        new String[]{String.valueOf(purchase_order_id), String.valueOf(id)})
                .build());
        return operations;
    }

    /**
     * Only the two ids of the join row; the asset id is stored as category_id.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("purchase_order_id", purchase_order_id);
        contentValues.put("category_id", id);
        return contentValues;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PurchaseOrdersCategories.CONTENT_URI;
    }
}
