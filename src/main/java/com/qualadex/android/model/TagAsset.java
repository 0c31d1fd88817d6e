/*
 * Keeps a library tag for both the sync and the library screens. The sync builds one insert or one
 * delete operation on the tags table through the sync-adapter URI. The cursor constructor reads a
 * PROJECTION row into the tag and its LibraryTaggingAsset. The loaders then set totalAssetCount
 * and taggables, which are neither stored nor compared, and the Parcel constructor reads back what
 * writeToParcel writes, in the same order.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

/**
 * A library tag. Read through its library tagging (the tag's place in the library tree), which it
 * keeps; the library loaders add the count and a first page of the tagged assets.
 */
@Api(path = "tags")
public class TagAsset extends BaseAsset {

    /**
     * Alias for library_taggings.id, since otherwise both joined tables would return a column
     * named "id" and the tag's id could not be told from the tagging's.
     */
    private static final String LIBRARY_TAGGING_ID = "library_tagging_id";

    /**
     * Tag columns for queries on library_taggings joined with tags.
     */
    public static final String[] PROJECTION = {
            "tags.id",
            "tags.name",
            "library_taggings.id AS " + LIBRARY_TAGGING_ID,
            "library_taggings.tag_id",
            "library_taggings.sort_order",
            "library_taggings.parent_id",
    };

    public static final Parcelable.Creator<TagAsset> CREATOR = new Parcelable.Creator<TagAsset>() {
        @Override
        public TagAsset createFromParcel(Parcel in) {
            return new TagAsset(in);
        }

        @Override
        public TagAsset[] newArray(int size) {
            return new TagAsset[size];
        }
    };

    @Expose
    private String name;

    /**
     * Hidden tags stay in the table but are left out of the library.
     */
    @Expose
    private boolean visibility;

    /**
     * Set only by the Cursor and Parcel constructors; a tag made with the no-argument constructor
     * has none.
     */
    private LibraryTaggingAsset libraryTaggingAsset;
    /**
     * Like taggables, filled by the loaders and left out of getContentValues, so it is never
     * written to the tags table.
     */
    private int totalAssetCount;
    private ArrayList<Taggable> taggables;

    public TagAsset() {
        super();
    }

    /**
     * Removes only the tags row with this id; library taggings that point at the tag are not
     * touched here.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    /**
     * Writes the BaseAsset columns plus name and visibility; the library tagging, count and
     * taggables are not inserted.
     */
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

    /**
     * Also compares the name, so the library redraws its tabs when a tag is renamed.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!super.equals(o)) return false;
        // Objects.equals lets two tags with null names match.
        return Objects.equals(name, ((TagAsset) o).name);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("visibility", visibility);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Tags.CONTENT_URI;
    }

    public LibraryTaggingAsset getLibraryTaggingAsset() {
        return libraryTaggingAsset;
    }

    public String getName() {
        return name;
    }

    /**
     * The first tagged assets of this tag under its primary tag, or null when not loaded.
     */
    @Nullable
    public ArrayList<Taggable> getTaggables() {
        return taggables;
    }

    public int getTotalAssetCount() {
        return totalAssetCount;
    }

    @Override
    public int hashCode() {
        // Mixes in name so that tags equal by equals also share a hash code.
        return Objects.hash(super.hashCode(), name);
    }

    public void setTaggables(@Nullable ArrayList<Taggable> taggables) {
        this.taggables = taggables;
    }

    public void setTotalAssetCount(int totalAssetCount) {
        this.totalAssetCount = totalAssetCount;
    }

    @Override
    @NonNull
    public String toString() {
        return "TagAsset{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", totalAssetCount=" + totalAssetCount +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields first, then name, tagging, count and list, the order the Parcel constructor
        // reads.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeParcelable(libraryTaggingAsset, flags);
        dest.writeInt(totalAssetCount);
        // writeList writes each element by its own runtime type, so every Taggable in the list
        // must be a type Parcel can write.
        dest.writeList(taggables);
    }

    /**
     * Reads a {@link #PROJECTION} row: the tag and its library tagging.
     */
    public TagAsset(@NonNull Cursor cursor) {
        super(cursor);

        int index = cursor.getColumnIndex("name");
        if (index != -1) {
            name = cursor.getString(index);
        }
        // Built from the same row; its id is then set from the alias, because the plain id column
        // of a PROJECTION row is tags.id.
        libraryTaggingAsset = new LibraryTaggingAsset(cursor);
        index = cursor.getColumnIndex(LIBRARY_TAGGING_ID);
        // On a row without the alias, the tagging keeps whatever id its own constructor read.
        if (index != -1) {
            libraryTaggingAsset.setId(cursor.getInt(index));
        }
    }

    /**
     * The suppression covers readArrayList, whose raw list is assigned to the typed taggables
     * field.
     */
    @SuppressWarnings("unchecked")
    protected TagAsset(Parcel in) {
        super(in);
        // The app's class loader is passed so that readParcelable and readArrayList can create the
        // app's model classes, which a default loader may not find.
        ClassLoader classLoader = TagAsset.class.getClassLoader();
        name = in.readString();
        libraryTaggingAsset = in.readParcelable(classLoader);
        totalAssetCount = in.readInt();
        taggables = in.readArrayList(classLoader);
    }
}
