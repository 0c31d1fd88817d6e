/*
 * Carries a category between the API, the local content provider, cursors and parcels, plus extra
 * values that category queries join in. Gson fills the exposed columns, and getContentValues
 * writes them back. navigation_destination and the three category_state fields come only from
 * joined query columns, such as those named in the PROJECTION arrays, and are never written to the
 * categories table. The CategoryState and CategoryTypeAsset objects are attached by callers
 * through setters and are neither stored nor parcelled.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * A category of study content of one category type; categories nest through parent_category_id
 * (0 at the top) and are listed by number. Unpublished ones show only to previewers.
 */
@Api(path = "categories")
@AssetType(type = "Category")
public class CategoryAsset extends BaseAsset {

    /**
     * Creator the platform uses to rebuild categories through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<CategoryAsset> CREATOR = new Parcelable.Creator<CategoryAsset>() {
        @Override
        public CategoryAsset createFromParcel(Parcel in) {
            return new CategoryAsset(in);
        }

        @Override
        public CategoryAsset[] newArray(int size) {
            return new CategoryAsset[size];
        }
    };

    /**
     * For categories joined with their children; child_id is non-zero when there is a child.
     */
    public static final String[] PROJECTION_SUBCATEGORIES = new String[]{
            "categories.id",
            "categories.name",
            "categories.category_type_id",
            "categories.parent_category_id",
            "categories_child.id AS child_id"
    };

    /**
     * For the resume query, which joins the navigation item of the category type.
     */
    public static final String[] PROJECTION_RESUME = new String[]{
            "categories.id",
            "categories.name",
            "categories.category_type_id",
            "categories.parent_category_id",
            "navigation_items.navigation_destination"
    };

    @Expose
    private String name;
    @Expose
    private int number;
    @Expose
    private int category_type_id;
    @Expose
    private int parent_category_id;
    @Expose
    private boolean published;
    @Expose
    private String large_image_url;
    @Expose
    private String small_image_url;

    /**
     * Joined from the navigation item that lists this category's type.
     */
    private String navigation_destination;

    /**
     * Joined from the user's category state (0 without one).
     */
    public int category_state_status_id;
    /**
     * Joined from the user's category state alongside category_state_status_id; left at 0 when the
     * cursor lacks the column.
     */
    public int category_state_number;
    public int category_state_longest_streak;

    /**
     * Set only through setCategoryState and setCategoryType or the copy constructor, so both are
     * null after cursor or parcel construction.
     */
    private CategoryState categoryState;
    private CategoryTypeAsset categoryType;

    public CategoryAsset() {
    }

    /**
     * Copies the category's data, its state and type; not the purchased flag.
     */
    public CategoryAsset(@NonNull CategoryAsset categoryAsset) {
        id = categoryAsset.id;
        name = categoryAsset.name;
        category_type_id = categoryAsset.category_type_id;
        parent_category_id = categoryAsset.parent_category_id;
        large_image_url = categoryAsset.large_image_url;
        small_image_url = categoryAsset.small_image_url;
        navigation_destination = categoryAsset.navigation_destination;
        category_state_status_id = categoryAsset.category_state_status_id;
        category_state_number = categoryAsset.category_state_number;
        category_state_longest_streak = categoryAsset.category_state_longest_streak;
        // State and type are shared by reference, not copied, so changes to those objects show in
        // both categories.
        categoryState = categoryAsset.categoryState;
        categoryType = categoryAsset.categoryType;
    }

    /**
     * Each column is optional. Projections such as PROJECTION_SUBCATEGORIES or PROJECTION_RESUME
     * select only some columns, and the fields for the rest keep their defaults of null or 0. The
     * child_id column of the subcategory projection is not read here.
     */
    public CategoryAsset(Cursor cursor) {
        super(cursor);

        int index = cursor.getColumnIndex("name");
        if (index != -1) {
            name = cursor.getString(index);
        }

        index = cursor.getColumnIndex("category_type_id");
        if (index != -1) {
            category_type_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("parent_category_id");
        if (index != -1) {
            parent_category_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("large_image_url");
        if (index != -1) {
            large_image_url = cursor.getString(index);
        }

        index = cursor.getColumnIndex("small_image_url");
        if (index != -1) {
            small_image_url = cursor.getString(index);
        }

        index = cursor.getColumnIndex("navigation_destination");
        if (index != -1) {
            navigation_destination = cursor.getString(index);
        }

        // Present only when the query joins the user's category state; otherwise it stays 0.
        index = cursor.getColumnIndex("category_state_status_id");
        if (index != -1) {
            category_state_status_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("category_state_number");
        if (index != -1) {
            category_state_number = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("category_state_longest_streak");
        if (index != -1) {
            category_state_longest_streak = cursor.getInt(index);
        }
    }

    /**
     * Reads what writeToParcel writes: the displayed and joined fields, not the state and type.
     */
    protected CategoryAsset(Parcel in) {
        super(in);

        // Order must match writeToParcel field for field after the base fields: name, type,
        // parent, two URLs, destination, then three state ints.
        name = in.readString();
        category_type_id = in.readInt();
        parent_category_id = in.readInt();
        large_image_url = in.readString();
        small_image_url = in.readString();
        navigation_destination = in.readString();
        category_state_status_id = in.readInt();
        category_state_number = in.readInt();
        category_state_longest_streak = in.readInt();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes only the category whose id matches this asset's id, through the sync-adapter
        // URI.
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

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

    public CategoryState getCategoryState() {
        return categoryState;
    }

    public CategoryTypeAsset getCategoryType() {
        return categoryType;
    }

    public int getCategoryTypeId() {
        return category_type_id;
    }

    @Override
    public ContentValues getContentValues() {
        // Writes the API columns only. The joined destination and category_state values come from
        // other tables and are not stored in categories.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("number", number);
        values.put("category_type_id", category_type_id);
        values.put("parent_category_id", parent_category_id);
        // ContentValues keeps the boolean, which SQLite stores as 1 or 0.
        values.put("published", published);
        values.put("large_image_url", large_image_url);
        values.put("small_image_url", small_image_url);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Categories.CONTENT_URI;
    }

    public String getLargeImageUrl() {
        return large_image_url;
    }

    public String getName() {
        return name;
    }

    public String getNavigationDestination() {
        return navigation_destination;
    }

    public int getParentCategoryId() {
        return parent_category_id;
    }

    public String getSmallImageUrl() {
        return small_image_url;
    }

    /**
     * Callers attach the state after loading; it is not saved, parcelled or read from a cursor.
     */
    public void setCategoryState(CategoryState categoryState) {
        this.categoryState = categoryState;
    }

    /**
     * Attached after loading, like the state; not saved, parcelled or read from a cursor.
     */
    public void setCategoryType(CategoryTypeAsset categoryType) {
        this.categoryType = categoryType;
    }

    /**
     * Changes only the id. A CategoryTypeAsset already attached keeps pointing at the old type
     * until setCategoryType is called.
     */
    public void setCategoryTypeId(int categoryTypeId) {
        category_type_id = categoryTypeId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNavigationDestination(String navigationDestination) {
        navigation_destination = navigationDestination;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields first so the base Parcel constructor reads them before the category's own
        // fields.
        super.writeToParcel(dest, flags);

        dest.writeString(name);
        dest.writeInt(category_type_id);
        dest.writeInt(parent_category_id);
        dest.writeString(large_image_url);
        dest.writeString(small_image_url);
        dest.writeString(navigation_destination);
        dest.writeInt(category_state_status_id);
        dest.writeInt(category_state_number);
        dest.writeInt(category_state_longest_streak);
    }
}
