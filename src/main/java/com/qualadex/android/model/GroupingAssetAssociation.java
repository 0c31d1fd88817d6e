/*
 * Extends an asset association with an ordered list of child associations and carries that list
 * through parcels. The cursor constructor fills only the base fields, so the child list stays
 * empty until setGroupingAssetAssociations supplies one.
 */
package com.qualadex.android.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * A module section's association with a grouping (asset B), holding the grouping's own flashcard
 * and topic associations in order.
 */
public class GroupingAssetAssociation extends AssetAssociation {

    public static final Parcelable.Creator<GroupingAssetAssociation> CREATOR = new Parcelable.Creator<GroupingAssetAssociation>() {
        @Override
        public GroupingAssetAssociation createFromParcel(Parcel in) {
            return new GroupingAssetAssociation(in);
        }

        @Override
        public GroupingAssetAssociation[] newArray(int size) {
            return new GroupingAssetAssociation[size];
        }
    };

    /**
     * Starts as an empty list, so getGroupingAssetAssociations never returns null by default. The
     * Parcel constructor also reads into this initial list.
     */
    private ArrayList<AssetAssociation> groupingAssetAssociations = new ArrayList<>();

    @NonNull
    public ArrayList<AssetAssociation> getGroupingAssetAssociations() {
        return groupingAssetAssociations;
    }

    /**
     * The given list itself is kept, not a copy, so later changes the caller makes to it show up
     * here.
     */
    public void setGroupingAssetAssociations(@NonNull ArrayList<AssetAssociation> groupingAssetAssociations) {
        this.groupingAssetAssociations = groupingAssetAssociations;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields come first and the children follow as a typed list. The Parcel
        // constructor reads them back in the same order using AssetAssociation.CREATOR.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(groupingAssetAssociations);
    }

    public GroupingAssetAssociation(@NonNull Cursor cursor) {
        super(cursor);
    }

    protected GroupingAssetAssociation(Parcel in) {
        super(in);
        in.readTypedList(groupingAssetAssociations, AssetAssociation.CREATOR);
    }
}
