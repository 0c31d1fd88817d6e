/*
 * Holds one promoted app's icon url, promotional image url and call-to-action link, with an
 * integer id, and moves them between a database cursor, ContentValues and a Parcel. The cursor
 * constructor and getContentValues share column names, with the id kept as _id, so a row written
 * from getContentValues reads back through the cursor constructor. The Parcel constructor reads
 * the fields in the order that writeToParcel writes them.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * Another app promoted on the cross-sell screen. It arrives inside the app asset and is stored
 * in cross_sells under its id as _id.
 */
public class CrossSellAsset extends Asset {

    /**
     * Rebuilds instances through the protected Parcel constructor, so the read order there must
     * stay in step with writeToParcel.
     */
    public static final Parcelable.Creator<CrossSellAsset> CREATOR = new Parcelable.Creator<CrossSellAsset>() {
        public CrossSellAsset createFromParcel(Parcel in) {
            return new CrossSellAsset(in);
        }

        public CrossSellAsset[] newArray(int size) {
            return new CrossSellAsset[size];
        }
    };

    @Expose
    private int id;

    @Expose
    private String app_icon_url;

    @Expose
    private String app_promotional_image_url;

    @Expose
    private String cta_link;

    public CrossSellAsset() {
    }

    /**
     * Each column is looked up by name and read only when the cursor has it. A projection without
     * some column leaves that field at its default, 0 for the id and null for the strings.
     */
    public CrossSellAsset(Cursor cursor) {
        int column = cursor.getColumnIndex("_id");
        if (column != -1) id = cursor.getInt(column);
        column = cursor.getColumnIndex("app_icon_url");
        if (column != -1) app_icon_url = cursor.getString(column);
        column = cursor.getColumnIndex("app_promotional_image_url");
        if (column != -1) app_promotional_image_url = cursor.getString(column);
        column = cursor.getColumnIndex("cta_link");
        if (column != -1) cta_link = cursor.getString(column);
    }

    /**
     * The order is id, icon url, promotional image url, then cta link. Changing it here without
     * changing writeToParcel would shift every string into the wrong field.
     */
    protected CrossSellAsset(Parcel in) {
        id = in.readInt();
        app_icon_url = in.readString();
        app_promotional_image_url = in.readString();
        cta_link = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAppIconUrl() {
        return app_icon_url;
    }

    public String getAppPromotionalImageUrl() {
        return app_promotional_image_url;
    }

    /**
     * The keys match the names the cursor constructor looks for. A null string field is put as a
     * null value, not skipped.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("app_icon_url", app_icon_url);
        values.put("app_promotional_image_url", app_promotional_image_url);
        values.put("cta_link", cta_link);
        return values;
    }

    public String getCtaLink() {
        return cta_link;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(app_icon_url);
        dest.writeString(app_promotional_image_url);
        dest.writeString(cta_link);
    }
}
