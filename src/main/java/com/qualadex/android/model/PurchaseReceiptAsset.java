/*
 * Moves one purchase receipt between api objects, the content values of a purchase_receipts row
 * and a Parcel. Cursor rows are read through PROJECTION, and only the columns a cursor carries are
 * applied, so a partial projection leaves the other fields at their defaults. The free flag is
 * never stored or read from a cursor, yet it travels through a Parcel. Setters cover the values
 * the app fills in for a receipt it builds itself; the start, trial, renewal and activation values
 * have only getters.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.ExcludeSerialization;
import com.qualadex.android.provider.DatabaseContract;

/**
 * The user's receipt for one purchase order. The provider counts an order as owned while its
 * receipt has starts_at <= now and expires_at 0 (no end) or later than now; times are in
 * milliseconds. The start, trial, renewal and activation values are decided by the api, so they
 * are read from it but never sent back.
 */
@Api(path = "purchase_receipts")
public class PurchaseReceiptAsset extends BaseState {
    /**
     * Table-qualified, so it can be read from joins with purchase_orders.
     */
    public static final String[] PROJECTION = new String[]{
            "purchase_receipts._id",
            "purchase_receipts.purchase_order_id",
            "purchase_receipts.platform",
            "purchase_receipts.platform_receipt",
            "purchase_receipts.payment_method",
            "purchase_receipts.subscription_data",
            "purchase_receipts.purchased_at",
            "purchase_receipts.starts_at",
            "purchase_receipts.expires_at",
            "purchase_receipts.trial_mode",
            "purchase_receipts.auto_renew",
            "purchase_receipts.unrealized",
            "purchase_receipts.mobile_created_at",
    };

    /**
     * Holds the id of the purchase order this receipt is for; getContentValues stores it and both
     * constructors read it back.
     */
    @Expose
    private int purchase_order_id;

    @Expose
    private String platform;

    @Expose
    private String platform_receipt;

    @Expose
    private String payment_method;

    @Expose
    private String subscription_data;

    @Expose
    private long purchased_at;

    @Expose
    @ExcludeSerialization
    private long starts_at;

    /**
     * Unlike starts_at, this has a setter, so the app can move the end of access and store it
     * again through getContentValues.
     */
    @Expose
    private long expires_at;

    @Expose
    @ExcludeSerialization
    private boolean trial_mode;

    @Expose
    @ExcludeSerialization
    private boolean auto_renew;

    /**
     * A bought add-on whose access period has not been started yet.
     */
    @Expose
    @ExcludeSerialization
    private boolean unrealized;

    // extra data for ease
    private boolean free;

    /**
     * Used for receipts built in code, which the setters then fill, and usable by Gson when it
     * builds receipts from the api.
     */
    public PurchaseReceiptAsset() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every column is written, because saving replaces the whole row.
     */
    @Override
    public ContentValues getContentValues() {
        // free is not among these columns, so it never reaches the database.
        ContentValues values = super.getContentValues();
        values.put("purchase_order_id", purchase_order_id);
        values.put("platform", platform);
        values.put("platform_receipt", platform_receipt);
        values.put("payment_method", payment_method);
        values.put("subscription_data", subscription_data);
        values.put("purchased_at", purchased_at);
        values.put("starts_at", starts_at);
        values.put("expires_at", expires_at);
        // Booleans go in as booleans, and the Cursor constructor reads them back as true only for
        // a stored 1.
        values.put("trial_mode", trial_mode);
        values.put("auto_renew", auto_renew);
        values.put("unrealized", unrealized);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PurchaseReceipts.CONTENT_URI;
    }

    public long getExpiresAt() {
        return expires_at;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPlatformReceipt() {
        return platform_receipt;
    }

    public int getPurchaseOrderId() {
        return purchase_order_id;
    }

    public long getPurchasedAt() {
        return purchased_at;
    }

    public long getStartsAt() {
        return starts_at;
    }

    /**
     * The store's data of a subscription purchase (its purchase token).
     */
    public String getSubscriptionData() {
        return subscription_data;
    }

    public boolean isAutoRenew() {
        return auto_renew;
    }

    public boolean isTrialMode() {
        return trial_mode;
    }

    public boolean isUnrealized() {
        return unrealized;
    }

    /**
     * The new value reaches the database only once getContentValues is applied again.
     */
    public void setExpiresAt(long expires_at) {
        this.expires_at = expires_at;
    }

    /**
     * Marks a receipt loaded for a free (preview) order; not stored.
     */
    public void setFree(boolean free) {
        this.free = free;
    }

    /**
     * Each setter keeps the value as given; a null string becomes a null column when
     * getContentValues runs.
     */
    public void setPaymentMethod(String payment_method) {
        this.payment_method = payment_method;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPlatformReceipt(String platform_receipt) {
        this.platform_receipt = platform_receipt;
    }

    public void setPurchaseOrderId(int purchase_order_id) {
        this.purchase_order_id = purchase_order_id;
    }

    public void setPurchasedAt(long purchased_at) {
        this.purchased_at = purchased_at;
    }

    /**
     * The field order here must match the Parcel constructor; free is the last byte and the only
     * field that is parcelled but not stored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(purchase_order_id);
        dest.writeString(platform);
        dest.writeString(platform_receipt);
        dest.writeString(payment_method);
        dest.writeString(subscription_data);
        dest.writeLong(purchased_at);
        dest.writeLong(starts_at);
        dest.writeLong(expires_at);
        dest.writeByte((byte) (trial_mode ? 1 : 0));
        dest.writeByte((byte) (auto_renew ? 1 : 0));
        dest.writeByte((byte) (unrealized ? 1 : 0));
        dest.writeByte((byte) (free ? 1 : 0));
    }

    /**
     * Each column is applied only when present, so a projection without unrealized leaves it
     * false. This body reads neither _id nor mobile_created_at, and free stays false for receipts
     * built from a cursor.
     */
    public PurchaseReceiptAsset(Cursor cursor) {
        super(cursor);

        int purchaseOrderIdIndex = cursor.getColumnIndex("purchase_order_id");
        if (purchaseOrderIdIndex != -1) {
            purchase_order_id = cursor.getInt(purchaseOrderIdIndex);
        }

        int platformIndex = cursor.getColumnIndex("platform");
        if (platformIndex != -1) {
            platform = cursor.getString(platformIndex);
        }

        int platformReceiptIndex = cursor.getColumnIndex("platform_receipt");
        if (platformReceiptIndex != -1) {
            platform_receipt = cursor.getString(platformReceiptIndex);
        }

        int paymentMethodIndex = cursor.getColumnIndex("payment_method");
        if (paymentMethodIndex != -1) {
            payment_method = cursor.getString(paymentMethodIndex);
        }

        int subscriptionDataIndex = cursor.getColumnIndex("subscription_data");
        if (subscriptionDataIndex != -1) {
            subscription_data = cursor.getString(subscriptionDataIndex);
        }

        int purchasedAtIndex = cursor.getColumnIndex("purchased_at");
        if (purchasedAtIndex != -1) {
            purchased_at = cursor.getLong(purchasedAtIndex);
        }

        int startsAtIndex = cursor.getColumnIndex("starts_at");
        if (startsAtIndex != -1) {
            starts_at = cursor.getLong(startsAtIndex);
        }

        int expiresAtIndex = cursor.getColumnIndex("expires_at");
        if (expiresAtIndex != -1) {
            expires_at = cursor.getLong(expiresAtIndex);
        }

        int trialModeIndex = cursor.getColumnIndex("trial_mode");
        if (trialModeIndex != -1) {
            // A stored 1 reads as true; 0 or any other value reads as false.
            trial_mode = cursor.getInt(trialModeIndex) == 1;
        }

        int autoRenewIndex = cursor.getColumnIndex("auto_renew");
        if (autoRenewIndex != -1) {
            auto_renew = cursor.getInt(autoRenewIndex) == 1;
        }

        int unrealizedIndex = cursor.getColumnIndex("unrealized");
        if (unrealizedIndex != -1) {
            unrealized = cursor.getInt(unrealizedIndex) == 1;
        }
    }

    /**
     * Reads in the order writeToParcel writes, with the free byte last in both.
     */
    protected PurchaseReceiptAsset(Parcel in) {
        super(in);
        purchase_order_id = in.readInt();
        platform = in.readString();
        platform_receipt = in.readString();
        payment_method = in.readString();
        subscription_data = in.readString();
        purchased_at = in.readLong();
        starts_at = in.readLong();
        expires_at = in.readLong();
        trial_mode = in.readByte() != 0;
        auto_renew = in.readByte() != 0;
        unrealized = in.readByte() != 0;
        free = in.readByte() != 0;
    }

    /**
     * Every unparcelled receipt, including one nested in a PurchaseOrderAsset parcel, is rebuilt
     * through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<PurchaseReceiptAsset> CREATOR = new Parcelable.Creator<PurchaseReceiptAsset>() {
        @Override
        public PurchaseReceiptAsset createFromParcel(Parcel in) {
            return new PurchaseReceiptAsset(in);
        }

        @Override
        public PurchaseReceiptAsset[] newArray(int size) {
            return new PurchaseReceiptAsset[size];
        }
    };
}
