/*
 * Holds one navigation entry and moves it between four forms: Gson JSON through the @Expose
 * fields, a row of the navigation items table through getContentValues and the Cursor constructor,
 * ContentProviderOperation lists for sync, and a Parcel carrying every field. Only the server
 * fields are stored. The extras, the asset list and the purchased and total counts exist only in
 * memory and in parcels. An item loaded from a Cursor therefore starts with an empty bundle and
 * list, zero counts and null extras. The copy constructor lets callers derive a runtime item from
 * a stored one without touching the original's bundle, int array or asset list.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * A navigation entry: where to go (navigation_destination), with which resource, and how it is
 * shown. Server items are grouped by navigation_group_id; the app also builds items at runtime and
 * carries the extras below, which are parcelled but neither stored nor serialized.
 */
@Api(path = "navigation_items")
public class NavigationItemAsset extends BaseAsset {

    /**
     * Used by Android to rebuild items from a Parcel; the Parcel constructor must read fields in
     * writeToParcel's order for this to work.
     */
    public static final Parcelable.Creator<NavigationItemAsset> CREATOR = new Parcelable.Creator<NavigationItemAsset>() {
        @Override
        public NavigationItemAsset createFromParcel(Parcel in) {
            return new NavigationItemAsset(in);
        }

        @Override
        public NavigationItemAsset[] newArray(int size) {
            return new NavigationItemAsset[size];
        }
    };

    @Expose
    private String name;

    @Expose
    private String active_name;

    /**
     * Together with resource_id, this is one of the two own fields that hashCode uses.
     */
    @Expose
    private String navigation_destination;

    @Expose
    private int resource_id;

    @Expose
    private int navigation_group_id;

    @Expose
    private int navigation_icon_id;

    @Expose
    private int active_navigation_icon_id;

    /**
     * Sort position. It is stored in the sort_order column, not one named order, which is an SQL
     * keyword.
     */
    @Expose
    private int order;

    @Expose
    private String theme_color_key;

    /**
     * Starts as an empty bundle so getExtraBundle can promise a non-null value for items made with
     * the no-arg or Cursor constructor.
     */
    private Bundle extraBundle = new Bundle();
    private int extraInt;
    private int[] extraInts;
    private String extraString;
    private String extraSource;
    private Parcelable extraParcelable;
    /**
     * Starts empty so getAssets returns a non-null list. setAssets replaces the reference; it does
     * not refill this list.
     */
    private ArrayList<BaseAsset> assets = new ArrayList<>();
    private int purchasedAssetsCount;
    private int totalAssetsCount;

    public NavigationItemAsset() {
        super();
    }

    /**
     * Copy constructor. The extra bundle and lists are copied, so changing the copy leaves the
     * source as it was; the assets and parcelable inside them are shared.
     */
    public NavigationItemAsset(@NonNull NavigationItemAsset other) {
        // super() gives a blank base, and only id and the purchased flag are copied by hand, so
        // any other base field keeps its default in the copy.
        super();
        id = other.id;
        setPurchased(other.isPurchased());
        name = other.name;
        active_name = other.active_name;
        navigation_destination = other.navigation_destination;
        resource_id = other.resource_id;
        navigation_group_id = other.navigation_group_id;
        navigation_icon_id = other.navigation_icon_id;
        active_navigation_icon_id = other.active_navigation_icon_id;
        order = other.order;
        theme_color_key = other.theme_color_key;
        extraBundle = new Bundle(other.extraBundle);
        extraInt = other.extraInt;
        // clone gives the copy its own array. A null source array stays null instead of throwing.
        extraInts = other.extraInts != null ? other.extraInts.clone() : null;
        extraString = other.extraString;
        extraSource = other.extraSource;
        extraParcelable = other.extraParcelable;
        assets = new ArrayList<>(other.assets);
        purchasedAssetsCount = other.purchasedAssetsCount;
        totalAssetsCount = other.totalAssetsCount;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // One delete per item, keyed by server id on the sync-adapter URI, returned in a list so
        // callers can append it to a larger batch.
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Inserts only the stored columns from getContentValues; the runtime extras and counts are
        // not part of the row.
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

    /**
     * Also compares the shown extras and counts, so loaders that compare lists notice when an
     * item's counts or status text change.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!super.equals(o)) return false;
        NavigationItemAsset that = (NavigationItemAsset) o;
        // extraBundle, extraParcelable and the assets list are not compared, so two items that
        // differ only in those are equal.
        return resource_id == that.resource_id &&
                navigation_group_id == that.navigation_group_id &&
                navigation_icon_id == that.navigation_icon_id &&
                active_navigation_icon_id == that.active_navigation_icon_id &&
                order == that.order &&
                extraInt == that.extraInt &&
                purchasedAssetsCount == that.purchasedAssetsCount &&
                totalAssetsCount == that.totalAssetsCount &&
                Objects.equals(name, that.name) &&
                Objects.equals(active_name, that.active_name) &&
                Objects.equals(navigation_destination, that.navigation_destination) &&
                Objects.equals(theme_color_key, that.theme_color_key) &&
                Arrays.equals(extraInts, that.extraInts) &&
                Objects.equals(extraString, that.extraString) &&
                Objects.equals(extraSource, that.extraSource);
    }

    @Override
    public int hashCode() {
        // Besides the base hash it uses only the destination and resource id. equals also checks
        // both, so two equal items get equal hashes as long as the base class keeps that rule for
        // its own part.
        return Objects.hash(super.hashCode(), navigation_destination, resource_id);
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base class's values and adds the navigation columns; each key must match
        // the name the Cursor constructor looks up.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("active_name", active_name);
        values.put("navigation_destination", navigation_destination);
        values.put("resource_id", resource_id);
        values.put("navigation_group_id", navigation_group_id);
        values.put("navigation_icon_id", navigation_icon_id);
        values.put("active_navigation_icon_id", active_navigation_icon_id);
        // The Cursor constructor reads order back from this same sort_order key.
        values.put("sort_order", order);
        values.put("theme_color_key", theme_color_key);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.NavigationItems.CONTENT_URI;
    }

    public String getActiveName() {
        return active_name;
    }

    public int getActiveNavigationIconId() {
        return active_navigation_icon_id;
    }

    /**
     * Search results shown under this item (search tabs only).
     */
    @NonNull
    public ArrayList<BaseAsset> getAssets() {
        // Returns the live list, so adding to it changes this item and what equals ignores.
        return assets;
    }

    @NonNull
    public Bundle getExtraBundle() {
        // Returns the live bundle, so callers put extras into it directly. The copy constructor
        // copies it, and writeToParcel carries it across a Parcel.
        return extraBundle;
    }

    public int getExtraInt() {
        return extraInt;
    }

    @Nullable
    public int[] getExtraInts() {
        return extraInts;
    }

    @Nullable
    public Parcelable getExtraParcelable() {
        return extraParcelable;
    }

    /**
     * The destination or screen this item was opened from.
     */
    @Nullable
    public String getExtraSource() {
        return extraSource;
    }

    @Nullable
    public String getExtraString() {
        return extraString;
    }

    public String getName() {
        return name;
    }

    public String getNavigationDestination() {
        return navigation_destination;
    }

    public int getNavigationGroupId() {
        return navigation_group_id;
    }

    public int getNavigationIconId() {
        return navigation_icon_id;
    }

    public int getOrder() {
        return order;
    }

    public int getPurchasedAssetsCount() {
        return purchasedAssetsCount;
    }

    public int getResourceId() {
        return resource_id;
    }

    /**
     * Name of a colour resource, or null for the default colour.
     */
    @Nullable
    public String getThemeColorKey() {
        return theme_color_key;
    }

    public int getTotalAssetsCount() {
        return totalAssetsCount;
    }

    /**
     * Both counts are kept as given, with no check that purchased is at most total; equals
     * compares both, so changing them makes the item unequal to its old copy.
     */
    public void setAssetCounts(int purchasedAssetsCount, int totalAssetsCount) {
        this.purchasedAssetsCount = purchasedAssetsCount;
        this.totalAssetsCount = totalAssetsCount;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up in this item.
     */
    public void setAssets(@NonNull ArrayList<BaseAsset> assets) {
        this.assets = assets;
    }

    public void setExtraInt(int extraInt) {
        this.extraInt = extraInt;
    }

    /**
     * The array is kept, not copied; only the copy constructor clones it.
     */
    public void setExtraInts(@Nullable int[] extraInts) {
        this.extraInts = extraInts;
    }

    public void setExtraParcelable(@Nullable Parcelable extraParcelable) {
        this.extraParcelable = extraParcelable;
    }

    public void setExtraSource(@Nullable String extraSource) {
        this.extraSource = extraSource;
    }

    public void setExtraString(@Nullable String extraString) {
        this.extraString = extraString;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNavigationDestination(String navigationDestination) {
        navigation_destination = navigationDestination;
    }

    public void setResourceId(int resourceId) {
        resource_id = resourceId;
    }

    @Override
    @NonNull
    public String toString() {
        // Shows only the identity, destination and purchase fields; extras and counts are left
        // out.
        return "NavigationItemAsset{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", navigation_destination='" + navigation_destination + '\'' +
                ", resource_id=" + resource_id +
                ", purchased=" + isPurchased() +
                '}';
    }

    /**
     * The base fields come first; the Parcel constructor reads everything in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(active_name);
        dest.writeString(navigation_destination);
        dest.writeInt(resource_id);
        dest.writeInt(navigation_group_id);
        dest.writeInt(navigation_icon_id);
        dest.writeInt(active_navigation_icon_id);
        dest.writeInt(order);
        dest.writeString(theme_color_key);
        // writeBundle, writeIntArray and writeParcelable each record a null value, so a null extra
        // comes back as null rather than empty.
        dest.writeBundle(extraBundle);
        dest.writeInt(extraInt);
        dest.writeIntArray(extraInts);
        dest.writeString(extraString);
        dest.writeString(extraSource);
        dest.writeParcelable(extraParcelable, flags);
        // writeList writes each asset through Parcel's generic value writer, so each element must
        // be a type Parcel can write; the constructor reads them back with this class's loader.
        dest.writeList(assets);
        dest.writeInt(purchasedAssetsCount);
        dest.writeInt(totalAssetsCount);
    }

    /**
     * Cursor constructor; columns missing from the cursor keep their defaults.
     */
    public NavigationItemAsset(@NonNull Cursor cursor) {
        super(cursor);

        // For example, a cursor that has only name and sort_order sets those two fields and leaves
        // resource_id at 0 and theme_color_key null.
        int index = cursor.getColumnIndex("name");
        if (index != -1) {
            name = cursor.getString(index);
        }
        index = cursor.getColumnIndex("active_name");
        if (index != -1) {
            active_name = cursor.getString(index);
        }
        index = cursor.getColumnIndex("navigation_destination");
        if (index != -1) {
            navigation_destination = cursor.getString(index);
        }
        index = cursor.getColumnIndex("resource_id");
        if (index != -1) {
            resource_id = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("navigation_group_id");
        if (index != -1) {
            navigation_group_id = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("navigation_icon_id");
        if (index != -1) {
            navigation_icon_id = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("active_navigation_icon_id");
        if (index != -1) {
            active_navigation_icon_id = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("sort_order");
        if (index != -1) {
            order = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("theme_color_key");
        if (index != -1) {
            theme_color_key = cursor.getString(index);
        }
    }

    @SuppressWarnings("unchecked")
    protected NavigationItemAsset(Parcel in) {
        super(in);
        // This loader lets the bundle, the parcelable and the asset list rebuild app classes. A
        // null loader would fall back to the framework's default, which may not find them.
        ClassLoader classLoader = NavigationItemAsset.class.getClassLoader();
        name = in.readString();
        active_name = in.readString();
        navigation_destination = in.readString();
        resource_id = in.readInt();
        navigation_group_id = in.readInt();
        navigation_icon_id = in.readInt();
        active_navigation_icon_id = in.readInt();
        order = in.readInt();
        theme_color_key = in.readString();
        // Each read must keep writeToParcel's exact order. Swapping two reads of the same type
        // would silently exchange their values rather than fail.
        extraBundle = in.readBundle(classLoader);
        extraInt = in.readInt();
        extraInts = in.createIntArray();
        extraString = in.readString();
        extraSource = in.readString();
        extraParcelable = in.readParcelable(classLoader);
        // readArrayList returns a raw list, hence the unchecked suppression; its elements are
        // whatever writeList wrote.
        assets = in.readArrayList(classLoader);
        purchasedAssetsCount = in.readInt();
        totalAssetsCount = in.readInt();
    }
}
