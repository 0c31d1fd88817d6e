/*
 * Holds one user-profile configuration entry: a column name, a display name, a sort position and a
 * data type, linked to a classification id. It extends BaseAsset and adds its own five fields to
 * each of the parent's conversions. The Cursor constructor, getContentValues, the Parcel
 * constructor and writeToParcel each handle the parent first and then these fields. The insert and
 * delete builders wrap the values or the id into a single content-provider operation against this
 * table's CONTENT_URI.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.StringDef;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Objects;

@Api(path = "user_profile_configurations", deltas = false)
public class UserProfileConfigurationAsset extends BaseAsset {

    // Public Static Fields

    public static final String[] PROJECTION = new String[]{
            // Base Asset.
            "user_profile_configuration.id",
            // User Profile Configuration Asset.
            "user_profile_configuration.classification_id",
            "user_profile_configuration.user_profile_column_name",
            "user_profile_configuration.display_name",
            "user_profile_configuration.sort_order",
            "user_profile_configuration.data_type",
    };

    // End Public Static Fields

    @Expose
    private int classification_id;

    @Expose
    private String user_profile_column_name;

    @Expose
    private String display_name;

    /**
     * Kept in the column sort_order rather than order, and both the Cursor constructor and
     * getContentValues use that column name.
     */
    @Expose
    private int order;

    /**
     * Has source retention only, so lint checks callers of setDataType and getDataType. Nothing
     * stops the Cursor or Parcel constructors from loading some other string.
     */
    @StringDef({
            DataType.NUMBER,
            DataType.DATE,
            DataType.STATUS,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface DataType {
        String NUMBER = "number";
        String DATE = "date";
        String STATUS = "status";
    }

    @Expose
    @DataType
    private String data_type;

    // Constructors

    public UserProfileConfigurationAsset() {
    }

    /**
     * The parent's columns are read first through super(cursor). Each of the five columns here is
     * optional, and a missing one leaves its field at 0 or null.
     */
    public UserProfileConfigurationAsset(Cursor cursor) {
        super(cursor);

        int columnIndex;

        columnIndex = cursor.getColumnIndex("classification_id");
        if (columnIndex != -1) classification_id = cursor.getInt(columnIndex);

        columnIndex = cursor.getColumnIndex("user_profile_column_name");
        if (columnIndex != -1) user_profile_column_name = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndex("display_name");
        if (columnIndex != -1) display_name = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndex("sort_order");
        if (columnIndex != -1) order = cursor.getInt(columnIndex);

        columnIndex = cursor.getColumnIndex("data_type");
        if (columnIndex != -1) data_type = cursor.getString(columnIndex);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, after the parent's share.
     * Swapping any two reads would shift every later value.
     */
    public UserProfileConfigurationAsset(Parcel in) {
        super(in);
        classification_id = in.readInt();
        user_profile_column_name = in.readString();
        display_name = in.readString();
        order = in.readInt();
        data_type = in.readString();
    }

    // End Constructors

    // Overridden Public Methods

    @Override
    public ContentValues getContentValues() {
        // Starts from the parent's values and then adds these five columns on top.
        ContentValues values = super.getContentValues();
        values.put("classification_id", classification_id);
        values.put("user_profile_column_name", user_profile_column_name);
        values.put("display_name", display_name);
        values.put("sort_order", order);
        values.put("data_type", data_type);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.UserProfileConfigurations.CONTENT_URI;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes the row whose id column equals this object's inherited id, bound as a string
        // argument, through the URI returned by
        // DatabaseContractHelper.setUriAsCalledFromSyncAdapter. The list holds just this one
        // operation.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri())).
                withSelection("id=?", new String[]{String.valueOf(id)}).build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Builds a single insert from getContentValues, so any column added there is inserted as
        // well.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return operations;
    }

    // Object

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The parent's state must match too, and then all five fields; Objects.equals counts two
        // nulls as equal.
        if (!super.equals(o)) return false;
        UserProfileConfigurationAsset that = (UserProfileConfigurationAsset) o;
        return classification_id == that.classification_id &&
                order == that.order &&
                Objects.equals(user_profile_column_name, that.user_profile_column_name) &&
                Objects.equals(display_name, that.display_name) &&
                Objects.equals(data_type, that.data_type);
    }

    @Override
    public int hashCode() {
        // Combines the parent's hash with the same five fields equals compares, so equal objects
        // get equal hashes.
        return Objects.hash(super.hashCode(), classification_id, user_profile_column_name, display_name, order, data_type);
    }

    // Parcelable

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the parent's fields first, because the Parcel constructor calls super(in) before
        // reading these.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.classification_id);
        dest.writeString(this.user_profile_column_name);
        dest.writeString(this.display_name);
        dest.writeInt(this.order);
        dest.writeString(this.data_type);
    }

    public static final Parcelable.Creator<UserProfileConfigurationAsset> CREATOR = new Parcelable.Creator<UserProfileConfigurationAsset>() {
        @Override
        public UserProfileConfigurationAsset createFromParcel(Parcel in) {
            return new UserProfileConfigurationAsset(in);
        }

        @Override
        public UserProfileConfigurationAsset[] newArray(int size) {
            return new UserProfileConfigurationAsset[size];
        }
    };

    // End Overridden Public Methods

    // Public Methods

    public int getClassificationId() {
        return classification_id;
    }

    @DataType
    public String getDataType() {
        return data_type;
    }

    public String getDisplayName() {
        return display_name;
    }

    public int getOrder() {
        return order;
    }

    public String getUserProfileColumnName() {
        return user_profile_column_name;
    }

    public void setClassificationId(int classification_id) {
        this.classification_id = classification_id;
    }

    /**
     * The annotation is checked only at compile time, so a string outside the listed values is
     * stored as given.
     */
    public void setDataType(@DataType String data_type) {
        this.data_type = data_type;
    }

    public void setDisplayName(String display_name) {
        this.display_name = display_name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setUserProfileColumnName(String user_profile_column_name) {
        this.user_profile_column_name = user_profile_column_name;
    }

    // End Public Methods

}
