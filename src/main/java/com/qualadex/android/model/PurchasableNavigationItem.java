/*
 * Turns one navigation item unlocked by a purchase order into a row of the
 * PurchaseOrdersNavigationItems join table, keyed by the pair of purchase_order_id and the asset's
 * id rather than by id alone. Deletion and the stored values use that same pair, so a join row is
 * found exactly as it was written.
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
 * A navigation item unlocked by a purchase order; the list is replaced on every sync.
 */
@Api(path = "purchasables", params = "purchasable=navigation_item", deltas = false)
public class PurchasableNavigationItem extends Purchasable {
    public PurchasableNavigationItem() {
    }

    /**
     * Both ids must match, so only this order's link is removed: for order 5 and item 11 the row
     * (5, 11) goes, while (1, 11) stays.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("purchase_order_id=? AND navigation_item_id=?",
                        new String[]{String.valueOf(purchase_order_id), String.valueOf(id)})
                .build());
        return operations;
    }

    /**
     * Only the two ids of the join row; the asset id is stored as navigation_item_id.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("purchase_order_id", purchase_order_id);
        contentValues.put("navigation_item_id", id);
        return contentValues;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PurchaseOrdersNavigationItems.CONTENT_URI;
    }
}
