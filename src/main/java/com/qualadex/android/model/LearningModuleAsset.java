/*
 * Models a learning module that is synced through the learning_modules api path and stored under
 * the LearningModules content uri. Through CardState it can also be shown as a card, with a fixed
 * label, an icon, a completion time and a state number. Its stored columns pass through the cursor
 * constructor and getContentValues. total_items and viewed_items arrive only from aggregate query
 * columns such as the aliases in PROJECTION_SIMPLE. state, owned, completed, the featured image,
 * the sections and the current position are set from outside through setters and are never stored
 * in the table. Parcels carry all of these except the sections and the current position.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.R;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * A guided course of module sections, each a list of associated assets (a grouping counts by its
 * own assets); the user's progress is the number of those items viewed.
 */
@Api(path = "learning_modules")
@AssetType(type = "LearningModule")
public class LearningModuleAsset extends BaseAsset implements CardState {

    /**
     * Rebuilds modules through the protected Parcel constructor, which has no sections and no
     * current position to restore.
     */
    public static final Parcelable.Creator<LearningModuleAsset> CREATOR = new Parcelable.Creator<LearningModuleAsset>() {
        @Override
        public LearningModuleAsset createFromParcel(Parcel in) {
            return new LearningModuleAsset(in);
        }

        @Override
        public LearningModuleAsset[] newArray(int size) {
            return new LearningModuleAsset[size];
        }
    };

    /**
     * For the module queries joined with sections, their asset associations and the user's
     * association states, grouped by module: the items to view and those viewed. Only the items
     * that get a page count: a grouping's flashcards and topics and a section's own topics.
     */
    public static final String[] PROJECTION_SIMPLE = new String[]{
            "learning_modules.id",
            "learning_modules.title",
            "learning_modules.completion_time",
            "COUNT(DISTINCT IFNULL(grouping_asset_associations.id, CASE WHEN asset_associations.asset_b_type='Topic' THEN asset_associations.id END)) AS total_items",
            "COUNT(DISTINCT CASE WHEN asset_association_states.state='viewed'"
                    + " AND asset_association_states.asset_association_id=IFNULL(grouping_asset_associations.id, CASE WHEN asset_associations.asset_b_type='Topic' THEN asset_associations.id END)"
                    + " THEN asset_association_states.asset_association_id END) AS viewed_items"
    };

    @Expose
    private String title;
    @Expose
    private String description;
    @Expose
    private String additional_information_html;
    @Expose
    private String completion_page_html;
    @Expose
    private int featured_attachment_id;
    @Expose
    private int completion_time;

    /**
     * Neither count is exposed to Gson or stored. Both are read only from cursor columns with
     * these names and stay 0 otherwise.
     */
    private int total_items;
    private int viewed_items;
    /**
     * Not exposed or stored. Only setState and the Parcel constructor change it.
     */
    private int state;
    private boolean owned;
    private boolean completed;
    private AttachmentAsset featuredImage;
    /**
     * Never parcelled, so a module rebuilt from a Parcel starts with an empty list.
     */
    private ArrayList<ModuleSectionAsset> moduleSectionAssets = new ArrayList<>();
    /**
     * One instance per module, changed in place through setIndices and never parcelled. A
     * parcelled copy therefore reports section 0 with -1 for the asset and grouping indices.
     */
    private final CurrentAsset currentAsset = new CurrentAsset();

    public LearningModuleAsset() {
    }

    /**
     * The base columns are read by super. Each module column and each of the two aggregate columns
     * is read only when the cursor has it.
     */
    public LearningModuleAsset(Cursor cursor) {
        super(cursor);

        int index = cursor.getColumnIndex("title");
        if (index != -1) {
            title = cursor.getString(index);
        }

        index = cursor.getColumnIndex("description");
        if (index != -1) {
            description = cursor.getString(index);
        }

        index = cursor.getColumnIndex("additional_information_html");
        if (index != -1) {
            additional_information_html = cursor.getString(index);
        }

        index = cursor.getColumnIndex("completion_page_html");
        if (index != -1) {
            completion_page_html = cursor.getString(index);
        }

        index = cursor.getColumnIndex("featured_attachment_id");
        if (index != -1) {
            featured_attachment_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("completion_time");
        if (index != -1) {
            completion_time = cursor.getInt(index);
        }

        // Worked through PROJECTION_SIMPLE: a module whose section holds one grouping with three
        // child associations and one Topic association counts 4 distinct item ids. A flashcard
        // association placed directly in a section yields NULL there and is not counted. If two of
        // those four ids have a 'viewed' state row, viewed_items is 2.
        index = cursor.getColumnIndex("total_items");
        if (index != -1) {
            total_items = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("viewed_items");
        if (index != -1) {
            viewed_items = cursor.getInt(index);
        }
    }

    /**
     * Reads what writeToParcel writes; sections and the current position are not parcelled.
     */
    protected LearningModuleAsset(Parcel in) {
        // super(in) must come first because writeToParcel writes the base fields before the module
        // fields.
        super(in);

        title = in.readString();
        description = in.readString();
        additional_information_html = in.readString();
        completion_page_html = in.readString();
        featured_attachment_id = in.readInt();
        completion_time = in.readInt();
        total_items = in.readInt();
        viewed_items = in.readInt();
        state = in.readInt();
        owned = in.readByte() != 0;
        completed = in.readByte() != 0;
        // AttachmentAsset's class loader is used to rebuild the image. If writeToParcel wrote a
        // null image, the result is null here too.
        featuredImage = in.readParcelable(AttachmentAsset.class.getClassLoader());
    }

    /**
     * Builds one delete operation that matches the row by this module's id.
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
     * Builds one insert operation that uses the values from getContentValues.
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

    public String getAdditionalInformationHtml() {
        return additional_information_html;
    }

    @Override
    public String getCardLabel() {
        return "learning_module";
    }

    public String getCompletionPageHtml() {
        return completion_page_html;
    }

    /**
     * Minutes the module takes.
     */
    @Override
    public int getCompletionTime() {
        return completion_time;
    }

    /**
     * Only the six table columns are added to the base class values. The counts, state, ownership,
     * completion flag and featured image are left out because they are not columns of this table.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("title", title);
        values.put("description", description);
        values.put("additional_information_html", additional_information_html);
        values.put("completion_page_html", completion_page_html);
        values.put("featured_attachment_id", featured_attachment_id);
        values.put("completion_time", completion_time);
        return values;
    }

    /**
     * The position the user reached, as worked out by the loader.
     */
    public CurrentAsset getCurrentAsset() {
        return currentAsset;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.LearningModules.CONTENT_URI;
    }

    public String getDescription() {
        return description;
    }

    public int getFeaturedAttachmentId() {
        return featured_attachment_id;
    }

    @Nullable
    public AttachmentAsset getFeaturedImage() {
        return featuredImage;
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_deck_series;
    }

    /**
     * Returns the live list, so callers that change it change the module's sections.
     */
    public ArrayList<ModuleSectionAsset> getModuleSectionAssets() {
        return moduleSectionAssets;
    }

    /**
     * The card state: 0 not loaded, 1 not started, 2 in progress, 4 completed.
     */
    @Override
    public int getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalItems() {
        return total_items;
    }

    public int getViewedItems() {
        return viewed_items;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isOwned() {
        return owned;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    /**
     * Changes only the in-memory value until getContentValues is called again.
     */
    public void setCompletionTime(int completionTime) {
        completion_time = completionTime;
    }

    public void setFeaturedImage(@Nullable AttachmentAsset featuredImage) {
        this.featuredImage = featuredImage;
    }

    public void setModuleSectionAssets(ArrayList<ModuleSectionAsset> moduleSectionAssets) {
        this.moduleSectionAssets = moduleSectionAssets;
    }

    public void setOwned(boolean owned) {
        this.owned = owned;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    /**
     * The order is base fields, the four strings, three ints, state, the two flags as single
     * bytes, and then the featured image. The Parcel constructor must read them in exactly this
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(additional_information_html);
        dest.writeString(completion_page_html);
        dest.writeInt(featured_attachment_id);
        dest.writeInt(completion_time);
        dest.writeInt(total_items);
        dest.writeInt(viewed_items);
        dest.writeInt(state);
        dest.writeByte((byte) (owned ? 1 : 0));
        dest.writeByte((byte) (completed ? 1 : 0));
        // A null featured image can be written here and reads back as null.
        dest.writeParcelable(featuredImage, flags);
    }

    /**
     * Indices of the module section, of the asset in it and, for a grouping, of the asset in
     * that; -1 where there is none.
     */
    public static class CurrentAsset {
        /**
         * A primitive that defaults to 0, while the two Integer fields below start as null and
         * their getters report them as -1.
         */
        private int moduleSectionIndex;
        private Integer sectionAssetIndex;
        private Integer groupingAssetIndex;

        public int getGroupingAssetIndex() {
            return groupingAssetIndex != null ? groupingAssetIndex : -1;
        }

        public int getModuleSectionIndex() {
            return moduleSectionIndex;
        }

        public int getSectionAssetIndex() {
            return sectionAssetIndex != null ? sectionAssetIndex : -1;
        }

        /**
         * Replaces all three indices at once, and passing null clears a level. For example,
         * setIndices(2, 5, null) gives section 2, asset 5 and grouping -1.
         */
        public void setIndices(int moduleSectionIndex, @Nullable Integer sectionAssetIndex, @Nullable Integer groupingAssetIndex) {
            this.moduleSectionIndex = moduleSectionIndex;
            this.sectionAssetIndex = sectionAssetIndex;
            this.groupingAssetIndex = groupingAssetIndex;
        }
    }
}
