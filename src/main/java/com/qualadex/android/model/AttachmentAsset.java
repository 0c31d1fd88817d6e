/*
 * Maps one attachment record between three forms: rows of the local attachments table read through
 * a Cursor, ContentProviderOperation batches that write or remove that row with its tag links, and
 * an Android Parcel. The static projections and getProjectionWithStateAndCategory choose which
 * columns a query returns. The Cursor constructor copies whichever of those columns are present,
 * so a narrow association query and a full query with state, category and bookmark build the same
 * type. getContentValues supplies the row that createInsertDatabaseOperations inserts before it
 * rebuilds the tag links from tag_ids. writeToParcel and the Parcel constructor must keep the same
 * field order.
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

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.qualadex.android.Utils;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;

@Api(path = "attachments")
@AssetType(type = "Attachment")
public class AttachmentAsset extends BaseAsset implements AssetAssociable, Taggable, AssetDescription {

    /**
     * Database projection constant
     */
    public static final String BOOKMARK_DELETED = "attachment_bookmark_deleted";

    /**
     * Database column for category_id
     */
    private static final String CATEGORY_ID = "category_id";

    /**
     * Database column for category_name
     */
    private static final String CATEGORY_NAME = "category_name";

    /**
     * Database projection
     */
    public static final String[] PROJECTION = {
            DatabaseContractHelper.formatQueryDistinctParameter("attachments.id"),
            "attachments.id",
            "attachments.name",
            "attachments.content_file_name",
            "attachments.content_content_type",
            "attachments.content_file_size",
            "attachments.content_updated_at",
            "attachments.content_meta",
            "attachments.created_at",
            "attachments.updated_at",
            "attachments.url",
            "attachments.small_content_url",
            "attachments.large_content_url",
            "attachments.small_preserved_ratio_url",
            "attachments.large_custom_preview_url",
            "attachments.content_source_id",
            "attachments.display_attachment_id",
            "attachments.display_title",
            "attachments.display_description",
            "attachments.difficulty_lower_bound",
            "attachments.difficulty_upper_bound",
            "(SELECT large_content_url FROM attachments AS a WHERE a.id = attachments.display_attachment_id) attachments_display_attachment_url",
            "(SELECT label FROM difficulty_levels WHERE difficulty_levels.difficulty_level = attachments.difficulty_lower_bound) attachments_difficulty_lower_bound_label"
    };

    /**
     * Database projection including state.
     */
    public static final String[] PROJECTION_WITH_STATE = ArrayUtils.addAll(PROJECTION,
            new String[]{
                    "attachment_states.attachment_id",
                    "attachment_states.elapsed_seconds",
                    "attachment_states.current_timestamp",
                    "attachment_states.total_time"
            });

    /**
     * Database projection for AssetAssociations
     */
    public static final String[] PROJECTION_ASSET_ASSOCIATION = {
            DatabaseContractHelper.formatQueryDistinctParameter("attachments.id"),
            "attachments.content_content_type",
            "attachments.content_meta",
            "attachments.url",
            "attachments.small_content_url",
            "attachments.large_content_url",
            "attachments.small_preserved_ratio_url",
            "attachments.large_custom_preview_url",
            "asset_associations.button_text AS asset_association_button_text",
            "asset_associations.sort_order AS asset_association_order",
            "asset_associations.asset_a_context AS asset_association_asset_a_context",
    };

    @Expose
    private String name;

    @Expose
    private String content_file_name;

    @Nullable
    @Expose
    private String content_content_type;

    @Expose
    private long content_file_size;

    /**
     * Held as a string, unlike created_at and updated_at, which are longs; it is stored and read
     * back as text.
     */
    @Expose
    private String content_updated_at;

    /**
     * Raw metadata JSON. getContentValues stores it as JSON text, and the Cursor constructor
     * parses it back and derives duration from it; it stays null when the column is absent or SQL
     * NULL.
     */
    @Expose
    private JsonElement content_meta;

    /**
     * Duration in milliseconds, read from content_meta
     */
    private long duration;

    @Expose
    private long created_at;

    /**
     * Also copied into every tag link as asset_last_updated_at when the insert batch is built.
     */
    @Expose
    private long updated_at;

    @Expose
    private String url;

    @Expose
    private String small_content_url;

    @Expose
    private String large_content_url;

    @Expose
    private String small_preserved_ratio_url;

    @Expose
    private String large_custom_preview_url;

    @Expose
    private int content_source_id;

    /**
     * Id of another attachment row; the scalar subquery in PROJECTION looks up that row's
     * large_content_url and exposes it as the column read into displayAttachmentUrl.
     */
    @Expose
    private int display_attachment_id;

    @Expose
    private String display_title;

    @Expose
    private String display_description;

    /**
     * Lower bound of the covered difficulty range
     */
    @Expose
    private int difficulty_lower_bound;

    /**
     * Upper bound of the covered difficulty range
     */
    @Expose
    private int difficulty_upper_bound;

    /**
     * The three asset_association fields come only from the aliased columns of
     * PROJECTION_ASSET_ASSOCIATION (button_text, sort_order and asset_a_context of the association
     * row) or from setters; getContentValues does not write them, so they never reach the
     * attachments table.
     */
    private String asset_association_button_text;

    private int asset_association_order;

    private String asset_association_asset_a_context;

    /**
     * Null means no tag list was supplied. createInsertDatabaseOperations then still deletes the
     * existing tag links but inserts none, exactly as with an empty array.
     */
    @Expose
    private int[] tag_ids = null;

    /**
     * categoryId and categoryName come from the category_id and category_name aliases added by
     * getProjectionWithStateAndCategory; with any other projection they stay 0 and null.
     */
    private int categoryId;

    private String categoryName;

    /**
     * Derived in the Cursor constructor from the BOOKMARK_DELETED column; false when that column
     * is absent from the cursor.
     */
    private boolean bookmarked;

    /**
     * Read from the attachments_display_attachment_url subquery column; null when no attachment
     * has the id display_attachment_id, since a scalar subquery with no row yields NULL.
     */
    private String displayAttachmentUrl;

    /**
     * Label from difficulty_levels whose difficulty_level equals difficulty_lower_bound, read from
     * the attachments_difficulty_lower_bound_label subquery column.
     */
    private String difficultyLowerBoundLabel;

    /**
     * contentSourceName and contentSourcePreviewUrl are read from aliases that the projections
     * defined here do not add, so a caller's query must supply them, or they are set through their
     * setters.
     */
    private String contentSourceName;

    private String contentSourcePreviewUrl;

    /**
     * Starts as an empty map and travels through a Parcel with writeSerializable; no database
     * column feeds it in this class.
     */
    private HashMap<String, String> sourceProperties = new HashMap<>();

    /**
     * Starts as a default AttachmentState so the no-arg constructor yields a non-null state; the
     * Cursor constructor always replaces it, and the Parcel constructor replaces it with whatever
     * readParcelable returns.
     */
    private AttachmentState attachmentState = new AttachmentState();

    /**
     * ratingState, contentSourceAsset and assetViewAsset are set only through their setters in
     * this class and are neither stored by getContentValues nor written by writeToParcel.
     */
    private RatingState ratingState;

    private ContentSourceAsset contentSourceAsset;

    private AssetViewAsset assetViewAsset;

    /**
     * Uses of this source-retention annotation are dropped at compile time; it marks int values
     * that must be one of the SMALL or LARGE constants below.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ImageSize {

        int SMALL = 0;
        int LARGE = 1;
    }

    /**
     * Projection with state, category and the user's bookmark state
     */
    public static String[] getProjectionWithStateAndCategory(int userId) {
        // Appends category id and name aliases and a scalar subquery on the given user's bookmark
        // deleted flag to PROJECTION_WITH_STATE, so the query must join categories and
        // attachment_states. userId is concatenated into the SQL text and BOOKMARK_DELETED follows
        // the closing parenthesis as the alias: for userId 7 the entry ends in
        // bookmarks.user_id=7)attachment_bookmark_deleted. The subquery yields NULL when that user
        // has no bookmark row.
        return ArrayUtils.addAll(PROJECTION_WITH_STATE, new String[]{
                "categories.id AS " + CATEGORY_ID,
                "categories.name AS " + CATEGORY_NAME,
                "(SELECT bookmarks.deleted FROM bookmarks WHERE attachments.id=bookmarks.bookmarkable_id AND bookmarks.bookmarkable_type='Attachment' AND bookmarks.user_id="
                        + userId + ")" + BOOKMARK_DELETED
        });
    }

    /**
     * Builds three deletes for one batch: the attachment row by id, its FlashcardsAttachments rows
     * by attachment_id, and its TagsAssets links by asset_id limited to this asset type. Each URI
     * is first passed through DatabaseContractHelper.setUriAsCalledFromSyncAdapter.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The inherited id is the only selection argument, bound through the ? placeholder.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{
                        String.valueOf(id)
                }).build());
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.FlashcardsAttachments.CONTENT_URI))
                .withSelection("attachment_id=?", new String[]{
                        String.valueOf(id)
                }).build());
        // The asset_type filter matters because TagsAssets keys links by asset_id and asset_type
        // together, so an asset_id match alone could remove links that belong to another type with
        // the same id.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.TagsAssets.CONTENT_URI))
                .withSelection("asset_id=?"
                        + " AND " + "asset_type" + "='" + getType() + "'", new String[]{
                        String.valueOf(id)
                }).build());
        return operations;
    }

    /**
     * Returns the insert of this row followed by a replacement of its tag links: one delete of
     * every TagsAssets row for this id and type, then one insert per entry of tag_ids. The delete
     * must come before the inserts in the batch, or stale links would remain or the new ones would
     * be removed. With tag_ids {3, 5} the list holds four operations: row insert, link delete,
     * insert tag 3, insert tag 5.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The row values come from getContentValues, so any column added there is inserted here as
        // well.
        operations.add(ContentProviderOperation.newInsert(
                DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());

        // TagsAssets
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.TagsAssets.CONTENT_URI))
                .withSelection("asset_id=?"
                        + " AND " + "asset_type" + "='" + getType() + "'", new String[]{
                        String.valueOf(id)
                }).build());
        // With null tag_ids the loop is skipped and only the delete above runs, leaving the asset
        // without tag links.
        if (tag_ids != null) {
            for (int tagId : tag_ids) {
                ContentValues tagValues = new ContentValues();
                tagValues.put("tag_id", tagId);
                tagValues.put("asset_id", id);
                tagValues.put("asset_type", getType());
                // Each link caches the display title and updated_at as they were when the batch
                // was built; the links change only when the batch is rebuilt.
                tagValues.put("asset_title", getDisplayTitle());
                tagValues.put("asset_last_updated_at", updated_at);
                operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.TagsAssets.CONTENT_URI))
                        .withValues(tagValues)
                        .build());
            }
        }

        return operations;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the Parcel, so no special contents are reported.
        return 0;
    }

    /**
     * Two attachments are equal only when they have the same class, the inherited fields compare
     * equal, and the listed primitives, strings, content_meta, tag_ids contents, sourceProperties
     * and the state objects all match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        // Inherited fields are compared first; the cast below cannot fail because the getClass()
        // check above has passed.
        if (!super.equals(o)) return false;
        AttachmentAsset that = (AttachmentAsset) o;
        // tag_ids goes through Arrays.equals so that separate arrays holding the same elements
        // compare equal; Objects.equals would compare only the references.
        return content_file_size == that.content_file_size &&
                created_at == that.created_at &&
                updated_at == that.updated_at &&
                content_source_id == that.content_source_id &&
                display_attachment_id == that.display_attachment_id &&
                difficulty_lower_bound == that.difficulty_lower_bound &&
                difficulty_upper_bound == that.difficulty_upper_bound &&
                asset_association_order == that.asset_association_order &&
                categoryId == that.categoryId &&
                duration == that.duration &&
                bookmarked == that.bookmarked &&
                Objects.equals(name, that.name) &&
                Objects.equals(content_file_name, that.content_file_name) &&
                Objects.equals(content_content_type, that.content_content_type) &&
                Objects.equals(content_updated_at, that.content_updated_at) &&
                Objects.equals(content_meta, that.content_meta) &&
                Objects.equals(url, that.url) &&
                Objects.equals(small_content_url, that.small_content_url) &&
                Objects.equals(large_content_url, that.large_content_url) &&
                Objects.equals(small_preserved_ratio_url, that.small_preserved_ratio_url) &&
                Objects.equals(large_custom_preview_url, that.large_custom_preview_url) &&
                Arrays.equals(tag_ids, that.tag_ids) &&
                Objects.equals(display_title, that.display_title) &&
                Objects.equals(display_description, that.display_description) &&
                content_source_id == that.content_source_id &&
                display_attachment_id == that.display_attachment_id &&
                Objects.equals(displayAttachmentUrl, that.displayAttachmentUrl) &&
                Objects.equals(difficultyLowerBoundLabel, that.difficultyLowerBoundLabel) &&
                Objects.equals(contentSourceName, that.contentSourceName) &&
                Objects.equals(contentSourcePreviewUrl, that.contentSourcePreviewUrl) &&
                difficulty_lower_bound == that.difficulty_lower_bound &&
                difficulty_upper_bound == that.difficulty_upper_bound &&
                Objects.equals(asset_association_button_text, that.asset_association_button_text) &&
                Objects.equals(asset_association_asset_a_context, that.asset_association_asset_a_context) &&
                Objects.equals(categoryName, that.categoryName) &&
                Objects.equals(sourceProperties, that.sourceProperties) &&
                Objects.equals(attachmentState, that.attachmentState) &&
                Objects.equals(ratingState, that.ratingState);
    }

    @Override
    public String getAssetAssociationAssetAContext() {
        return asset_association_asset_a_context;
    }

    @Override
    public String getAssetAssociationButtonText() {
        return asset_association_button_text;
    }

    @Override
    public int getAssetAssociationOrder() {
        return asset_association_order;
    }

    /**
     * Attachments carry no association display type, so callers always receive null.
     */
    @Override
    public String getAssetAssociationDisplayType() {
        return null;
    }

    /**
     * Delegates to the inherited getId, so association code sees the same id as the database
     * operations.
     */
    @Override
    public int getAssetId() {
        return getId();
    }

    @Override
    public AssetViewAsset getAssetViewAsset() {
        return assetViewAsset;
    }

    public AttachmentState getAttachmentState() {
        return attachmentState;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    @Nullable
    public String getContentContentType() {
        return content_content_type;
    }

    public String getContentFileName() {
        return content_file_name;
    }

    public long getContentFileSize() {
        return content_file_size;
    }

    public JsonElement getContentMeta() {
        return content_meta;
    }

    /**
     * Builds a new HKData around content_meta on every call; nothing is cached, so repeated calls
     * create separate wrappers over the same JsonElement.
     */
    @NonNull
    public HKData getContentMetaAsHumankit() {
        return new HKData(content_meta);
    }

    public ContentSourceAsset getContentSourceAsset() {
        return contentSourceAsset;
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

    public String getContentUpdatedAt() {
        return content_updated_at;
    }

    /**
     * Starts from the inherited values and adds the columns this class stores in the attachments
     * table. duration, category, bookmark and subquery-derived fields are not written: they come
     * from other tables or are recomputed from content_meta when read.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("content_file_name", content_file_name);
        values.put("content_content_type", content_content_type);
        values.put("content_file_size", content_file_size);
        values.put("content_updated_at", content_updated_at);
        // content_meta is stored as JSON text through Gson; the Cursor constructor parses it back
        // with JsonParser.
        values.put("content_meta", new Gson().toJson(content_meta));
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        values.put("url", url);
        values.put("small_content_url", small_content_url);
        values.put("large_content_url", large_content_url);
        values.put("small_preserved_ratio_url", small_preserved_ratio_url);
        values.put("large_custom_preview_url", large_custom_preview_url);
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
        // Target of the row insert and of the first delete in the operation builders above.
        return DatabaseContract.Attachments.CONTENT_URI;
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

    public long getDuration() {
        return duration;
    }

    public String getLargeContentUrl() {
        return large_content_url;
    }

    public String getLargeCustomPreviewUrl() {
        return large_custom_preview_url;
    }

    public String getName() {
        return name;
    }

    public RatingState getRatingState() {
        return ratingState;
    }

    public String getSmallContentUrl() {
        return small_content_url;
    }

    public String getSmallPreservedRatioUrl() {
        return small_preserved_ratio_url;
    }

    public HashMap<String, String> getSourceProperties() {
        return sourceProperties;
    }

    @Override
    public int[] getTagIds() {
        return tag_ids;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int hashCode() {
        // Combines the inherited hash with the fields in one Objects.hash call. tag_ids is mixed
        // in separately with Arrays.hashCode, because inside Objects.hash an array hashes by
        // identity; this way two objects holding separate arrays {1, 2} get the same contribution,
        // in line with the Arrays.equals check in equals.
        int result = Objects.hash(super.hashCode(), name, content_file_name, content_content_type, content_file_size, content_updated_at, content_meta, created_at, updated_at, url, small_content_url, large_content_url, small_preserved_ratio_url, large_custom_preview_url, content_source_id,
                display_attachment_id, display_title, display_description, difficulty_lower_bound, difficulty_upper_bound, asset_association_button_text, asset_association_order, asset_association_asset_a_context, categoryId, categoryName, displayAttachmentUrl, difficultyLowerBoundLabel, contentSourceName, contentSourcePreviewUrl, duration, sourceProperties, attachmentState, ratingState, contentSourceAsset, assetViewAsset, bookmarked);
        result = 31 * result + Arrays.hashCode(tag_ids);
        return result;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    @Override
    public void setAssetAssociationButtonText(String assetAssociationButtonText) {
        this.asset_association_button_text = assetAssociationButtonText;
    }

    @Override
    public void setAssetAssociationOrder(int assetAssociationOrder) {
        this.asset_association_order = assetAssociationOrder;
    }

    @Override
    public void setAssetViewAsset(AssetViewAsset assetViewAsset) {
        this.assetViewAsset = assetViewAsset;
    }

    public void setAttachmentState(AttachmentState attachmentState) {
        this.attachmentState = attachmentState;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setContentContentType(String contentContentType) {
        this.content_content_type = contentContentType;
    }

    public void setContentFileName(String contentFileName) {
        this.content_file_name = contentFileName;
    }

    public void setContentFileSize(long contentFileSize) {
        this.content_file_size = contentFileSize;
    }

    public void setContentMeta(JsonElement contentMeta) {
        this.content_meta = contentMeta;
    }

    public void setContentSourceAsset(ContentSourceAsset contentSourceAsset) {
        this.contentSourceAsset = contentSourceAsset;
    }

    @Override
    public void setContentSourceId(int contentSourceId) {
        this.content_source_id = contentSourceId;
    }

    @Override
    public void setContentSourceName(String contentSourceName) {
        this.contentSourceName = contentSourceName;
    }

    @Override
    public void setContentSourcePreviewUrl(String contentSourcePreviewUrl) {
        this.contentSourcePreviewUrl = contentSourcePreviewUrl;
    }

    public void setContentUpdatedAt(String contentUpdatedAt) {
        this.content_updated_at = contentUpdatedAt;
    }

    @Override
    public void setCreatedAt(long createdAt) {
        this.created_at = createdAt;
    }

    @Override
    public void setDifficultyLowerBound(int difficultyLowerBound) {
        this.difficulty_lower_bound = difficultyLowerBound;
    }

    @Override
    public void setDifficultyLowerBoundLabel(String difficultyLowerBoundLabel) {
        this.difficultyLowerBoundLabel = difficultyLowerBoundLabel;
    }

    @Override
    public void setDifficultyUpperBound(int difficultyUpperBound) {
        this.difficulty_upper_bound = difficultyUpperBound;
    }

    @Override
    public void setDisplayAttachmentId(int displayAttachmentId) {
        this.display_attachment_id = displayAttachmentId;
    }

    @Override
    public void setDisplayAttachmentUrl(String displayAttachmentUrl) {
        this.displayAttachmentUrl = displayAttachmentUrl;
    }

    @Override
    public void setDisplayDescription(String displayDescription) {
        this.display_description = displayDescription;
    }

    @Override
    public void setDisplayTitle(String displayTitle) {
        this.display_title = displayTitle;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setLargeContentUrl(String largeContentUrl) {
        this.large_content_url = largeContentUrl;
    }

    public void setLargeCustomPreviewUrl(String largeCustomPreviewUrl) {
        this.large_custom_preview_url = largeCustomPreviewUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRatingState(RatingState ratingState) {
        this.ratingState = ratingState;
    }

    public void setSmallContentUrl(String smallContentUrl) {
        this.small_content_url = smallContentUrl;
    }

    public void setSmallPreservedRatioUrl(String smallPreservedRatioUrl) {
        this.small_preserved_ratio_url = smallPreservedRatioUrl;
    }

    @Override
    public void setTagIds(int[] tagIds) {
        this.tag_ids = tagIds;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updated_at = updatedAt;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the inherited fields first, then this class's fields in a fixed order. The Parcel
        // constructor reads them back in exactly this order and with matching types, so a field
        // added, removed or moved here must change there too, or every later read gets the wrong
        // value.
        super.writeToParcel(dest, flags);
        dest.writeString(url);
        dest.writeString(name);
        dest.writeString(content_content_type);
        dest.writeString(small_content_url);
        dest.writeString(large_content_url);
        dest.writeString(small_preserved_ratio_url);
        dest.writeString(large_custom_preview_url);
        dest.writeInt(categoryId);
        dest.writeString(categoryName);
        dest.writeLong(duration);
        // The map goes in as a Serializable, so its entries are written with Java serialization.
        dest.writeSerializable(sourceProperties);
        // Passing flags on lets AttachmentState honour the same write flags.
        dest.writeParcelable(attachmentState, flags);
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
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }

    /**
     * Leaves every field at its default, except attachmentState and sourceProperties, which come
     * from their initializers; the remaining values are filled through setters.
     */
    public AttachmentAsset() {
        super();
    }

    /**
     * Copies each column only when the cursor has it, so the same constructor serves every
     * projection in this class, and fields whose column is absent keep their defaults, for example
     * null for name and 0 for created_at. The cursor must already be positioned on a row.
     */
    public AttachmentAsset(Cursor cursor) {
        super(cursor);

        int nameIndex = cursor.getColumnIndex("name");
        if (nameIndex != -1) {
            this.name = cursor.getString(nameIndex);
        }
        int contentFileNameIndex = cursor.getColumnIndex("content_file_name");
        if (contentFileNameIndex != -1) {
            this.content_file_name = cursor.getString(contentFileNameIndex);
        }
        int contentContentTypeIndex = cursor.getColumnIndex("content_content_type");
        if (contentContentTypeIndex != -1) {
            this.content_content_type = cursor.getString(contentContentTypeIndex);
        }
        int contentFileSizeIndex = cursor.getColumnIndex("content_file_size");
        if (contentFileSizeIndex != -1) {
            this.content_file_size = cursor.getLong(contentFileSizeIndex);
        }
        int contentUpdatedAtIndex = cursor.getColumnIndex("content_updated_at");
        if (contentUpdatedAtIndex != -1) {
            this.content_updated_at = cursor.getString(contentUpdatedAtIndex);
        }
        int contentMetaIndex = cursor.getColumnIndex("content_meta");
        // content_meta is parsed only when the column is present and not SQL NULL; duration is
        // then derived with Utils.getAttachmentDurationMillis, so both stay null and 0 otherwise.
        // JsonParser.parseString throws if the stored text is not valid JSON.
        if (contentMetaIndex != -1 && !cursor.isNull(contentMetaIndex)) {
            this.content_meta = JsonParser.parseString(cursor.getString(contentMetaIndex));
            this.duration = Utils.getAttachmentDurationMillis(content_meta);
        }
        int createdAtIndex = cursor.getColumnIndex("created_at");
        if (createdAtIndex != -1) {
            this.created_at = cursor.getLong(createdAtIndex);
        }
        int updatedAtIndex = cursor.getColumnIndex("updated_at");
        if (updatedAtIndex != -1) {
            this.updated_at = cursor.getLong(updatedAtIndex);
        }
        int urlIndex = cursor.getColumnIndex("url");
        if (urlIndex != -1) {
            this.url = cursor.getString(urlIndex);
        }
        int smallContentUrlIndex = cursor.getColumnIndex("small_content_url");
        if (smallContentUrlIndex != -1) {
            this.small_content_url = cursor.getString(smallContentUrlIndex);
        }
        int largeContentUrlIndex = cursor.getColumnIndex("large_content_url");
        if (largeContentUrlIndex != -1) {
            this.large_content_url = cursor.getString(largeContentUrlIndex);
        }
        int smallPreservedRatioUrlIndex = cursor.getColumnIndex("small_preserved_ratio_url");
        if (smallPreservedRatioUrlIndex != -1) {
            this.small_preserved_ratio_url = cursor.getString(smallPreservedRatioUrlIndex);
        }
        int largeCustomPreviewUrlIndex = cursor.getColumnIndex("large_custom_preview_url");
        if (largeCustomPreviewUrlIndex != -1) {
            this.large_custom_preview_url = cursor.getString(largeCustomPreviewUrlIndex);
        }
        int contentSourceIdIndex = cursor.getColumnIndex("content_source_id");
        if (contentSourceIdIndex != -1) {
            this.content_source_id = cursor.getInt(contentSourceIdIndex);
        }
        int displayAttachmentIdIndex = cursor.getColumnIndex("display_attachment_id");
        if (displayAttachmentIdIndex != -1) {
            this.display_attachment_id = cursor.getInt(displayAttachmentIdIndex);
        }
        int displayTitleIndex = cursor.getColumnIndex("display_title");
        if (displayTitleIndex != -1) {
            this.display_title = cursor.getString(displayTitleIndex);
        }
        int displayDescriptionIndex = cursor.getColumnIndex("display_description");
        if (displayDescriptionIndex != -1) {
            this.display_description = cursor.getString(displayDescriptionIndex);
        }
        int difficultyLowerBoundIndex = cursor.getColumnIndex("difficulty_lower_bound");
        if (difficultyLowerBoundIndex != -1) {
            this.difficulty_lower_bound = cursor.getInt(difficultyLowerBoundIndex);
        }
        int difficultyUpperBoundIndex = cursor.getColumnIndex("difficulty_upper_bound");
        if (difficultyUpperBoundIndex != -1) {
            this.difficulty_upper_bound = cursor.getInt(difficultyUpperBoundIndex);
        }
        // These aliases come from PROJECTION_ASSET_ASSOCIATION; other projections leave the
        // association fields at null and 0.
        int assetAssociationButtonTextIndex = cursor.getColumnIndex("asset_association_button_text");
        if (assetAssociationButtonTextIndex != -1) {
            this.asset_association_button_text = cursor.getString(assetAssociationButtonTextIndex);
        }
        int assetAssociationOrderIndex = cursor.getColumnIndex("asset_association_order");
        if (assetAssociationOrderIndex != -1) {
            this.asset_association_order = cursor.getInt(assetAssociationOrderIndex);
        }
        int assetAssociationAssetAContextIndex = cursor.getColumnIndex("asset_association_asset_a_context");
        if (assetAssociationAssetAContextIndex != -1) {
            this.asset_association_asset_a_context = cursor.getString(assetAssociationAssetAContextIndex);
        }
        // The CATEGORY_ID and CATEGORY_NAME aliases exist only in
        // getProjectionWithStateAndCategory.
        int categoryIdIndex = cursor.getColumnIndex(CATEGORY_ID);
        if (categoryIdIndex != -1) {
            this.categoryId = cursor.getInt(categoryIdIndex);
        }
        int categoryNameIndex = cursor.getColumnIndex(CATEGORY_NAME);
        if (categoryNameIndex != -1) {
            this.categoryName = cursor.getString(categoryNameIndex);
        }
        // Column values map as follows: NULL, meaning the user has no bookmark row, gives false; 0
        // gives true; any other number, such as 1, gives false.
        int bookmarkDeletedIndex = cursor.getColumnIndex(BOOKMARK_DELETED);
        if (bookmarkDeletedIndex != -1) {
            // Bookmarked only when a bookmark row exists and is not marked deleted
            this.bookmarked = !(cursor.isNull(bookmarkDeletedIndex) || cursor.getInt(bookmarkDeletedIndex) != 0);
        }

        // Built on every call from the same cursor, replacing the default state; its
        // attachment_states columns come from PROJECTION_WITH_STATE.
        this.attachmentState = new AttachmentState(cursor);

        // Aliased subquery columns from PROJECTION; each stays null when its subquery found no
        // matching row.
        int displayAttachmentUrlIndex = cursor.getColumnIndex("attachments_display_attachment_url");
        if (displayAttachmentUrlIndex != -1) {
            this.displayAttachmentUrl = cursor.getString(displayAttachmentUrlIndex);
        }
        int difficultyLowerBoundLabelIndex = cursor.getColumnIndex("attachments_difficulty_lower_bound_label");
        if (difficultyLowerBoundLabelIndex != -1) {
            this.difficultyLowerBoundLabel = cursor.getString(difficultyLowerBoundLabelIndex);
        }
        int contentSourceNameIndex = cursor.getColumnIndex("attachments_content_source_name");
        if (contentSourceNameIndex != -1) {
            this.contentSourceName = cursor.getString(contentSourceNameIndex);
        }
        int contentSourcePreviewUrlIndex = cursor.getColumnIndex("attachments_content_source_preview_url");
        if (contentSourcePreviewUrlIndex != -1) {
            this.contentSourcePreviewUrl = cursor.getString(contentSourcePreviewUrlIndex);
        }
    }

    /**
     * super(in) must consume the inherited fields first, because writeToParcel wrote them before
     * this class's fields; the reads below then follow writeToParcel's order one for one.
     */
    public AttachmentAsset(Parcel in) {
        super(in);
        url = in.readString();
        name = in.readString();
        content_content_type = in.readString();
        small_content_url = in.readString();
        large_content_url = in.readString();
        small_preserved_ratio_url = in.readString();
        large_custom_preview_url = in.readString();
        categoryId = in.readInt();
        categoryName = in.readString();
        duration = in.readLong();
        // readSerializable returns a Serializable, so the map needs an unchecked cast; it pairs
        // with the writeSerializable call on the HashMap.
        sourceProperties = (HashMap<String, String>) in.readSerializable();
        // AttachmentState's class loader is passed so the Parcel can locate that class when it
        // rebuilds the nested object.
        attachmentState = in.readParcelable(AttachmentState.class.getClassLoader());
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
        created_at = in.readLong();
        updated_at = in.readLong();
    }

    /**
     * Creator through which Android rebuilds instances from a Parcel by calling the Parcel
     * constructor; newArray only allocates an array whose slots are all null.
     */
    public static final Parcelable.Creator<AttachmentAsset> CREATOR = new Parcelable.Creator<AttachmentAsset>() {
        @Override
        public AttachmentAsset createFromParcel(Parcel in) {
            return new AttachmentAsset(in);
        }

        @Override
        public AttachmentAsset[] newArray(int size) {
            return new AttachmentAsset[size];
        }
    };

}
