/*
 * Links a purchase order to an asset whose inherited id is stored as app_dashboard_id, so each
 * object stands for one row keyed by that pair. It writes only those two columns, and the insert
 * inherited from Purchasable uses them as is. Its delete operation matches the row by both
 * columns.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

@Api(path = "purchasables", params = "purchasable=app_dashboard", deltas = false)
public class PurchasableAppDashboard extends Purchasable {
    public PurchasableAppDashboard() {
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentProviderOperation.Builder operation = ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("purchase_order_id=? AND app_dashboard_id=?",
                        new String[]{String.valueOf(purchase_order_id), String.valueOf(id)});
        operations.add(operation.build());

        return operations;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("purchase_order_id", purchase_order_id);
        contentValues.put("app_dashboard_id", id);
        return contentValues;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PurchaseOrdersAppDashboards.CONTENT_URI;
    }

    //region Parcelable implementation

    private PurchasableAppDashboard(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<PurchasableAppDashboard> CREATOR = new Parcelable.Creator<PurchasableAppDashboard>() {
        @Override
        public PurchasableAppDashboard createFromParcel(Parcel in) {
            return new PurchasableAppDashboard(in);
        }

        @Override
        public PurchasableAppDashboard[] newArray(int size) {
            return new PurchasableAppDashboard[size];
        }
    };

    //endregion
}
