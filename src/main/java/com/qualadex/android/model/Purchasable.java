/*
 * Abstract base for assets tied to a purchase order: it adds the purchase order id and makes it
 * part of equality and hashing. It supplies the insert operation for its subclasses, which take
 * the target URI and the column values from each subclass's own getDatabaseUri and
 * getContentValues.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

public abstract class Purchasable extends BaseAsset {
    @Expose
    protected int purchase_order_id;

    public Purchasable() {
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentProviderOperation.Builder operation = ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues());
        operations.add(operation.build());

        return operations;
    }

    @Override
    public int describeContents() {
        // No special objects such as file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        Purchasable that = (Purchasable) o;
        return purchase_order_id == that.purchase_order_id;
    }

    public int getPurchaseOrderId() {
        return purchase_order_id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), purchase_order_id);
    }

    public void setPurchaseOrderId(int purchase_order_id) {
        this.purchase_order_id = purchase_order_id;
    }

    //region Parcelable implementation

    protected Purchasable(Parcel in) {
        super(in);
    }

    //endregion
}
