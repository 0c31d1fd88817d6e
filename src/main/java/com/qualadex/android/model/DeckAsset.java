/*
 * Models a deck and carries it between Gson-exposed fields, the decks table, the tags_assets
 * relation table, Cursor rows and Parcels. Database writes go out as lists of content provider
 * operations. An insert builds the deck row from getContentValues and then replaces the deck's tag
 * rows from tag_ids, while a delete removes the deck row and the same tag rows. The Cursor
 * constructor fills the stored columns, plus extra display values that exist only when a query
 * supplies them under matching names. writeToParcel and the Parcel constructor must stay in
 * lockstep, and they carry only a subset of the fields.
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
import java.util.Objects;

@Api(path = "decks")
@AssetType(type = "Deck")
public class DeckAsset extends BaseAsset implements Taggable, AssetDescription {

    /**
     * Projection of the stored deck columns consumed by the Cursor constructor; it holds none of
     * the display-only columns such as display_attachment_url, so those stay null for cursors
     * built from it.
     */
    public static final String[] PROJECTION = new String[]{
            // decks columns
            DatabaseContractHelper.formatQueryDistinctParameter("decks.id"),
            "decks.title",
            "decks.icon_id",
            "decks.deck_type",
            "decks.created_at",
            "decks.updated_at",
            "decks.content_source_id",
            "decks.display_attachment_id",
            "decks.display_title",
            "decks.display_description",
            "decks.difficulty_lower_bound",
            "decks.difficulty_upper_bound",
    };

    // Basic deck columns together with the large content url of the joined attachment.
    public static final String[] PROJECTION_ATTACHMENTS = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("decks.id"),
            "decks.title",
            "decks.icon_id",
            "decks.deck_type",
            "attachments.large_content_url",
    };

    public static final Parcelable.Creator<DeckAsset> CREATOR = new Parcelable.Creator<DeckAsset>() {
        public DeckAsset createFromParcel(Parcel in) {
            return new DeckAsset(in);
        }

        public DeckAsset[] newArray(int size) {
            return new DeckAsset[size];
        }
    };

    // Not a column of the decks table; the ids are written to the tags_assets table
    // when the database operations are created.
    @Expose
    private int[] tag_ids = null;

    @NonNull
    private ArrayList<CardAsset> cards = new ArrayList<>();

    @Expose
    private String title;

    @Expose
    private int icon_id;

    @Expose
    private String deck_type;

    @Expose
    private long created_at;

    @Expose
    private long updated_at;

    @Expose
    private int content_source_id;

    @Expose
    private int display_attachment_id;

    @Expose
    private String display_title;

    @Expose
    private String display_description;

    @Expose
    private int difficulty_lower_bound;

    @Expose
    private int difficulty_upper_bound;

    /**
     * These values are not written by getContentValues; they come only from extra cursor columns
     * or from their setters.
     */
    private String large_content_url;
    private String displayAttachmentUrl;
    private String difficultyLowerBoundLabel;
    private String contentSourceName;
    private String contentSourcePreviewUrl;

    /**
     * Held only in memory through the getAssetViewAsset and setAssetViewAsset pair; it is not
     * parcelled, stored or compared.
     */
    private AssetViewAsset assetViewAsset;

    public DeckAsset() {
        super();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        // First removes the deck row by id, then removes the tags_assets rows matching the same id
        // and this class's getType(), so the deck's tag relations go with it.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());

        // Remove the tag relations of this deck as well.
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.TagsAssets.CONTENT_URI))
                .withSelection("asset_id=? AND asset_type='" + getType() + "'", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // The deck row is inserted first, built from getContentValues.
        operations.add(ContentProviderOperation
                .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());

        // Delete the old tags.
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.TagsAssets.CONTENT_URI))
                .withSelection("asset_id=? AND asset_type='" + getType() + "'", new String[]{String.valueOf(id)})
                .build());

        // Add the insert operation for the tags.
        if (null != tag_ids) {
            // Adds one tags_assets insert per array entry, repeats included. The delete above sits
            // earlier in the same list, so it clears rows from a previous write without removing
            // these new ones. Example: tag_ids {3, 7} yields four operations: deck insert, tag
            // delete, insert for tag 3, insert for tag 7. With tag_ids null or empty, only the
            // first two are produced, leaving the deck with no tag rows.
            for (int tagId : tag_ids) {
                ContentValues values = new ContentValues();
                values.put("tag_id", tagId);
                values.put("asset_id", id);
                values.put("asset_type", getType());
                // The relation row copies display_title, not title, along with updated_at, so
                // these copies reflect the deck as it was when the operations were built.
                values.put("asset_title", getDisplayTitle());
                values.put("asset_last_updated_at", updated_at);
                operations.add(ContentProviderOperation
                        .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.TagsAssets.CONTENT_URI))
                        .withValues(values)
                        .build());
            }
        }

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
        DeckAsset deckAsset = (DeckAsset) other;
        // Compares the stored columns and the four display strings, but not tag_ids, cards,
        // large_content_url or assetViewAsset. hashCode uses the same set, so two decks that
        // differ only in those count as equal.
        return icon_id == deckAsset.icon_id &&
                created_at == deckAsset.created_at &&
                updated_at == deckAsset.updated_at &&
                content_source_id == deckAsset.content_source_id &&
                display_attachment_id == deckAsset.display_attachment_id &&
                difficulty_lower_bound == deckAsset.difficulty_lower_bound &&
                difficulty_upper_bound == deckAsset.difficulty_upper_bound &&
                Objects.equals(title, deckAsset.title) &&
                Objects.equals(deck_type, deckAsset.deck_type) &&
                Objects.equals(display_title, deckAsset.display_title) &&
                Objects.equals(display_description, deckAsset.display_description) &&
                Objects.equals(displayAttachmentUrl, deckAsset.displayAttachmentUrl) &&
                Objects.equals(difficultyLowerBoundLabel, deckAsset.difficultyLowerBoundLabel) &&
                Objects.equals(contentSourceName, deckAsset.contentSourceName) &&
                Objects.equals(contentSourcePreviewUrl, deckAsset.contentSourcePreviewUrl);
    }

    @Override
    public AssetViewAsset getAssetViewAsset() {
        return assetViewAsset;
    }

    /**
     * Returns the cards associated with this deck.
     *
     * @return An {@link ArrayList} with the cards associated with this deck.
     */
    @NonNull
    public ArrayList<CardAsset> getCards() {
        // Returns the held list itself, not a copy, so changes made by the caller show up in this
        // deck.
        return cards;
    }

    @Override
    public int getContentSourceId() {
        return content_source_id;
    }

    @Override
    public String getContentSourceName() {
        return contentSourceName;
    }

    @Override
    public String getContentSourcePreviewUrl() {
        return contentSourcePreviewUrl;
    }

    @Override
    public ContentValues getContentValues() {
        // Writes the eleven decks columns on top of the base values. tag_ids go to tags_assets
        // through createInsertDatabaseOperations instead, and the display-only fields are never
        // stored here.
        ContentValues values = super.getContentValues();
        values.put("title", title);
        values.put("icon_id", icon_id);
        values.put("deck_type", deck_type);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        values.put("content_source_id", content_source_id);
        values.put("display_attachment_id", display_attachment_id);
        values.put("display_title", display_title);
        values.put("display_description", display_description);
        values.put("difficulty_lower_bound", difficulty_lower_bound);
        values.put("difficulty_upper_bound", difficulty_upper_bound);
        return values;
    }

    @Override
    public long getCreatedAt() {
        return created_at;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Decks.CONTENT_URI;
    }

    public String getDeckType() {
        return deck_type;
    }

    @Override
    public int getDifficultyLowerBound() {
        return difficulty_lower_bound;
    }

    @Override
    public String getDifficultyLowerBoundLabel() {
        return difficultyLowerBoundLabel;
    }

    @Override
    public int getDifficultyUpperBound() {
        return difficulty_upper_bound;
    }

    @Override
    public int getDisplayAttachmentId() {
        return display_attachment_id;
    }

    @Override
    public String getDisplayAttachmentUrl() {
        return displayAttachmentUrl;
    }

    @Override
    public String getDisplayDescription() {
        return display_description;
    }

    @Override
    public String getDisplayTitle() {
        return display_title;
    }

    public int getIconId() {
        return icon_id;
    }

    public String getLargeContentUrl() {
        return large_content_url;
    }

    @Override
    public int[] getTagIds() {
        // Returns the array itself; null means no tags were set, and an insert still clears the
        // deck's existing tag rows in that case.
        return tag_ids;
    }

    public String getTitle() {
        return title;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), title, icon_id, deck_type, created_at, updated_at, content_source_id, display_attachment_id, display_title, display_description, displayAttachmentUrl, difficulty_lower_bound, difficulty_upper_bound, difficultyLowerBoundLabel, contentSourceName, contentSourcePreviewUrl);
    }

    @Override
    public void setAssetViewAsset(AssetViewAsset assetViewAsset) {
        this.assetViewAsset = assetViewAsset;
    }

    /**
     * Sets the {@link CardAsset}s to be associated with this deck.
     *
     * @param cards An {@link ArrayList} with cards to be associated with this deck.
     */
    public void setCards(@NonNull ArrayList<CardAsset> cards) {
        this.cards = cards;
    }

    @Override
    public void setContentSourceId(int content_source_id) {
        this.content_source_id = content_source_id;
    }

    @Override
    public void setContentSourceName(String contentSourceName) {
        this.contentSourceName = contentSourceName;
    }

    @Override
    public void setContentSourcePreviewUrl(String contentSourcePreviewUrl) {
        this.contentSourcePreviewUrl = contentSourcePreviewUrl;
    }

    @Override
    public void setCreatedAt(long created_at) {
        this.created_at = created_at;
    }

    public void setDeckType(String deck_type) {
        this.deck_type = deck_type;
    }

    @Override
    public void setDifficultyLowerBound(int difficulty_lower_bound) {
        this.difficulty_lower_bound = difficulty_lower_bound;
    }

    @Override
    public void setDifficultyLowerBoundLabel(String difficultyLowerBoundLabel) {
        this.difficultyLowerBoundLabel = difficultyLowerBoundLabel;
    }

    @Override
    public void setDifficultyUpperBound(int difficulty_upper_bound) {
        this.difficulty_upper_bound = difficulty_upper_bound;
    }

    @Override
    public void setDisplayAttachmentId(int display_attachment_id) {
        this.display_attachment_id = display_attachment_id;
    }

    @Override
    public void setDisplayAttachmentUrl(String displayAttachmentUrl) {
        this.displayAttachmentUrl = displayAttachmentUrl;
    }

    @Override
    public void setDisplayDescription(String display_description) {
        this.display_description = display_description;
    }

    @Override
    public void setDisplayTitle(String display_title) {
        this.display_title = display_title;
    }

    public void setIconId(int icon_id) {
        this.icon_id = icon_id;
    }

    public void setLargeContentUrl(String large_content_url) {
        this.large_content_url = large_content_url;
    }

    @Override
    public void setTagIds(int[] tag_ids) {
        this.tag_ids = tag_ids;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdatedAt(long updated_at) {
        this.updated_at = updated_at;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the base fields first, then thirteen values in this exact order, which the Parcel
        // constructor reads back one for one. created_at, updated_at, tag_ids, large_content_url,
        // cards and assetViewAsset are not written, so a parcelled copy has them at 0 or null,
        // with cards as a fresh empty list.
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeInt(icon_id);
        dest.writeString(deck_type);
        dest.writeInt(content_source_id);
        dest.writeInt(display_attachment_id);
        dest.writeString(displayAttachmentUrl);
        dest.writeString(difficultyLowerBoundLabel);
        dest.writeString(contentSourceName);
        dest.writeString(contentSourcePreviewUrl);
        dest.writeString(display_title);
        dest.writeString(display_description);
        dest.writeInt(difficulty_lower_bound);
        dest.writeInt(difficulty_upper_bound);
    }

    /**
     * Cursor constructor.
     *
     * @param cursor The Cursor created from {@link DeckAsset#PROJECTION}.
     */
    public DeckAsset(Cursor cursor) {
        super(cursor);

        int column;
        // Each column is looked up by its bare name and read only when getColumnIndex finds it; a
        // missing column returns -1 and leaves the field at its default of 0 or null.
        column = cursor.getColumnIndex("title");
        if (column != -1) {
            title = cursor.getString(column);
        }
        column = cursor.getColumnIndex("icon_id");
        if (column != -1) {
            icon_id = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("deck_type");
        if (column != -1) {
            deck_type = cursor.getString(column);
        }
        column = cursor.getColumnIndex("created_at");
        if (column != -1) {
            created_at = cursor.getLong(column);
        }
        column = cursor.getColumnIndex("updated_at");
        if (column != -1) {
            updated_at = cursor.getLong(column);
        }
        column = cursor.getColumnIndex("content_source_id");
        if (column != -1) {
            content_source_id = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("display_attachment_id");
        if (column != -1) {
            display_attachment_id = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("display_title");
        if (column != -1) {
            display_title = cursor.getString(column);
        }
        column = cursor.getColumnIndex("display_description");
        if (column != -1) {
            display_description = cursor.getString(column);
        }
        column = cursor.getColumnIndex("difficulty_lower_bound");
        if (column != -1) {
            difficulty_lower_bound = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("difficulty_upper_bound");
        if (column != -1) {
            difficulty_upper_bound = cursor.getInt(column);
        }

        // This column and the next four are outside PROJECTION and are read only when the query
        // provides them under these exact names. PROJECTION_ATTACHMENTS selects
        // attachments.large_content_url, which is picked up here only if the cursor exposes it as
        // large_content_url.
        column = cursor.getColumnIndex("large_content_url");
        if (column != -1) {
            large_content_url = cursor.getString(column);
        }

        column = cursor.getColumnIndex("display_attachment_url");
        if (column != -1) {
            displayAttachmentUrl = cursor.getString(column);
        }

        column = cursor.getColumnIndex("difficulty_lower_bound_label");
        if (column != -1) {
            difficultyLowerBoundLabel = cursor.getString(column);
        }

        column = cursor.getColumnIndex("content_source_name");
        if (column != -1) {
            contentSourceName = cursor.getString(column);
        }

        column = cursor.getColumnIndex("content_source_preview_url");
        if (column != -1) {
            contentSourcePreviewUrl = cursor.getString(column);
        }
    }

    /**
     * Parcel constructor.
     *
     * @param in The Parcel to be read by this constructor.
     */
    public DeckAsset(Parcel in) {
        super(in);

        // Mirrors writeToParcel read for read; the timestamps and the other unparcelled fields are
        // not read here and keep their defaults.
        title = in.readString();
        icon_id = in.readInt();
        deck_type = in.readString();
        content_source_id = in.readInt();
        display_attachment_id = in.readInt();
        displayAttachmentUrl = in.readString();
        difficultyLowerBoundLabel = in.readString();
        contentSourceName = in.readString();
        contentSourcePreviewUrl = in.readString();
        display_title = in.readString();
        display_description = in.readString();
        difficulty_lower_bound = in.readInt();
        difficulty_upper_bound = in.readInt();
    }
}
