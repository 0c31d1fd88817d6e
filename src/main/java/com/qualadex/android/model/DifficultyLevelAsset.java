/*
 * Models a difficulty level, an integer level with a text label, and moves it between Gson-exposed
 * fields, the difficulty_levels table, Cursor rows and Parcels. getContentValues builds the row
 * for the single insert operation, and the delete operation matches on the inherited id alone. The
 * Cursor constructor reads back what getContentValues writes, and the Parcel constructor must read
 * fields in the order writeToParcel writes them.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

@Api(path = "difficulty_levels")
public class DifficultyLevelAsset extends BaseAsset {

    /**
     * Rebuilds instances through the protected Parcel constructor, which this creator can reach
     * because it is nested in the class.
     */
    public static final Parcelable.Creator<DifficultyLevelAsset> CREATOR = new Parcelable.Creator<DifficultyLevelAsset>() {
        public DifficultyLevelAsset createFromParcel(Parcel in) {
            return new DifficultyLevelAsset(in);
        }

        public DifficultyLevelAsset[] newArray(int size) {
            return new DifficultyLevelAsset[size];
        }
    };

    @Expose
    private int difficulty_level;

    @Expose
    private String label;

    public DifficultyLevelAsset() {
        super();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // A single delete keyed on id; no relation rows are removed alongside it.
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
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

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        if (!super.equals(other)) return false;
        DifficultyLevelAsset that = (DifficultyLevelAsset) other;
        // Equal only when super.equals holds and both level and label match, with label compared
        // null-safely; hashCode combines the same values.
        return difficulty_level == that.difficulty_level &&
                Objects.equals(label, that.label);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        // The column names match the ones the Cursor constructor looks up, so a row written here
        // reads back into the same fields.
        values.put("difficulty_level", difficulty_level);
        values.put("label", label);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.DifficultyLevels.CONTENT_URI;
    }

    public int getDifficultyLevel() {
        return difficulty_level;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), difficulty_level, label);
    }

    public void setDifficultyLevel(int difficulty_level) {
        this.difficulty_level = difficulty_level;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    @NotNull
    public String toString() {
        // Shows id, level and label. For example, id 4, level 2 and label Easy give
        // DifficultyLevelAsset{id=4, difficulty_level=2, label='Easy'}, and a null label prints as
        // label='null'.
        return "DifficultyLevelAsset{" +
                "id=" + id +
                ", difficulty_level=" + difficulty_level +
                ", label='" + label + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields, int before string; the Parcel constructor reads them back
        // in this order.
        dest.writeInt(difficulty_level);
        dest.writeString(label);
    }

    /**
     * Cursor constructor.
     *
     * @param cursor The Cursor to read the difficulty level columns from.
     */
    public DifficultyLevelAsset(Cursor cursor) {
        super(cursor);

        // Both columns are optional: a cursor without them leaves difficulty_level at 0 and label
        // null.
        int column = cursor.getColumnIndex("difficulty_level");
        if (column != -1) {
            difficulty_level = cursor.getInt(column);
        }

        column = cursor.getColumnIndex("label");
        if (column != -1) {
            label = cursor.getString(column);
        }
    }

    /**
     * Parcel constructor.
     *
     * @param in The Parcel to be read by this constructor.
     */
    protected DifficultyLevelAsset(Parcel in) {
        super(in);

        difficulty_level = in.readInt();
        label = in.readString();
    }
}
