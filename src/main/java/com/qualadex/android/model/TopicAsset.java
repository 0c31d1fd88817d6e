/*
 * Models one topic row and converts it between SQLite cursors, Android parcels and
 * content-provider write operations. The static projection builders select column lists whose
 * aliases (CATEGORY_ID, STATUS, ROOT_ID, ROOT_TITLE, BOOKMARK_DELETED, the asset_association_*
 * names) are the exact names the Cursor constructor looks up. That constructor reads only the
 * columns a given query supplies, so one class serves every projection. Writes flow the other way:
 * getContentValues feeds createInsertDatabaseOperations, which also rewrites the topic's tag rows.
 * writeToParcel and the Parcel constructor share a field order that must stay identical.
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

import org.apache.commons.lang3.ArrayUtils;

@Api(path = "topics")
@AssetType(type = "Topic")
public class TopicAsset extends BaseAsset implements AssetAssociable, Taggable, AssetDescription {

    /**
     * These column-name constants serve both as SQL aliases in the projection builders and as the
     * names the Cursor constructor passes to getColumnIndex, so renaming one side silently leaves
     * the field at its default.
     */
    public static final String CATEGORY_ID = "category_id";
    public static final String STATUS = "status";
    public static final String ROOT_ID = "root_id";
    public static final String ROOT_TITLE = "root_title";
    /**
     * The projections append this name directly after a subquery's closing parenthesis with no AS
     * keyword; SQL accepts an alias written that way, so the column comes back under this name.
     */
    public static final String BOOKMARK_DELETED = "topic_bookmark_deleted";

    /**
     * Plain topic columns. The Cursor constructor reads them by bare names such as "title" and
     * "sort_order". featured_attachment_id is not selected here, so a TopicAsset built from this
     * projection keeps it at 0.
     */
    public static final String[] PROJECTION = new String[] {
        DatabaseContractHelper.formatQueryDistinctParameter("topics.id"),
        "topics.id",
        "topics.parent_id",
        "topics.title",
        "topics.content",
        "topics.sort_order",
        "topics.path",
        "topics.topic_type",
        "topics.created_at",
        "topics.updated_at",
        "topics.content_source_id",
        "topics.display_attachment_id",
        "topics.display_title",
        "topics.display_description",
        "topics.difficulty_lower_bound",
        "topics.difficulty_upper_bound",
    };

    /**
     * The aliases turn the asset_associations columns into the asset_association_* names the
     * Cursor constructor reads, so the query using this projection must join asset_associations.
     */
    public static final String[] PROJECTION_ASSET_ASSOCIATION = new String[] {
        DatabaseContractHelper.formatQueryDistinctParameter("topics.id"),
        "topics.title",
        "topics.content",
        "topics.topic_type",
        "asset_associations.button_text AS asset_association_button_text",
        "asset_associations.sort_order AS asset_association_order",
        "asset_associations.asset_a_context AS asset_association_asset_a_context",
        "asset_associations.display_type AS asset_association_display_type",
    };

    /**
     * Extends PROJECTION with the per-user state; the calling query must join topic_states. For
     * userId 7 the last entry ends "... AND bookmarks.user_id=7)topic_bookmark_deleted". The
     * subquery yields NULL when the user has no bookmark row, and the Cursor constructor maps that
     * NULL to bookmarked = false.
     */
    public static final String[] getProjectionWithState(int userId) {
        return ArrayUtils.addAll(PROJECTION, new String[] {
            "topic_states.status",
            "(SELECT bookmarks.deleted FROM bookmarks"
                + " WHERE "
                + "topics.id=bookmarks.bookmarkable_id"
                +  " AND bookmarks.bookmarkable_type='Topic'"
                +  " AND bookmarks.user_id=" + userId
            + ")" + BOOKMARK_DELETED
        });
    }

    /**
     * A slim list projection. Aliasing topics.id AS id, categories.id to CATEGORY_ID and the
     * status to STATUS lets the Cursor constructor fill id, categoryId and status. The query must
     * join categories and topic_states.
     */
    public static final String[] getProjectionCategoryList(int userId) {
        return new String[] {
                DatabaseContractHelper.formatQueryDistinctParameter("topics.id AS id"),
                "topics.title",
                "topics.topic_type",
                "categories.id AS " + CATEGORY_ID,
                "topic_states.status AS " + STATUS,
                "(SELECT bookmarks.deleted FROM bookmarks"
                        + " WHERE "
                        + "topics.id=bookmarks.bookmarkable_id"
                        +  " AND bookmarks.bookmarkable_type='Topic'"
                        +  " AND bookmarks.user_id=" + userId
                        + ")" + BOOKMARK_DELETED
        };
    }

    /**
     * Search-result projection. It needs joins to a second topics table aliased topics_root, to
     * product_associations, to categories and to topic_states. ROOT_ID is the topic's own id for a
     * root (parent_id 0). Otherwise it is the first dot-separated segment of path. Because
     * SQLite's SUBSTR with start 0 returns one fewer character than the requested length, path
     * "12.34.56" gives INSTR 3 and SUBSTR(path, 0, 3) = "12".
     */
    public static String[] getProjectionFts(int userId) {
        return new String[] {
            DatabaseContractHelper.formatQueryDistinctParameter("topics.id"),
            "topics.parent_id",
            "topics.title",
            "topics.topic_type",
            "topics.path",
            "CASE WHEN topics.parent_id != 0 "
                + "THEN SUBSTR(topics.path, 0, INSTR(topics.path, '.')) ELSE "
                    + "topics.id"
                + " END AS " + ROOT_ID,
            "(SELECT bookmarks.deleted FROM bookmarks"
                + " WHERE "
                + "topics.id=bookmarks.bookmarkable_id"
                + " AND bookmarks.bookmarkable_type='Topic'"
                + " AND bookmarks.user_id=" + userId
            + ")" + BOOKMARK_DELETED,
            "topics_root.title AS " + ROOT_TITLE,
            "product_associations.category_id",
            "product_associations.sort_order",
            "product_associations.visibility",
            "categories.category_type_id",
            "topic_states.status",
        };
    }

    /**
     * Parcel reconstruction is delegated to the TopicAsset(Parcel) constructor, so the read order
     * lives in one place.
     */
    public static final Parcelable.Creator<TopicAsset> CREATOR = new Parcelable.Creator<TopicAsset>() {
        public TopicAsset createFromParcel(Parcel in) {
            return new TopicAsset(in);
        }

        public TopicAsset[] newArray(int size) {
            return new TopicAsset[size];
        }
    };

    /**
     * Turns a dot-separated path into its integer ids in order. The dot is escaped because
     * String.split takes a regex. A null path gives an empty list. A segment that fails parseInt
     * is logged and skipped rather than aborting, so "3.x.5" yields [3, 5] and "" yields an empty
     * list.
     */
    public static ArrayList<Integer> getPathAsList(String path) {
        ArrayList<Integer> list = new ArrayList<>();
        if (path != null) {
            String[] split = path.split("\\.");
            for (String i : split) {
                try {
                    list.add(Integer.parseInt(i));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Zero marks a topic with no parent; both the ROOT_ID expression in getProjectionFts and
     * supportsViewPager test for it.
     */
    @Expose
    private int parent_id;

    @Expose
    private String title;

    @Expose
    private String content;

    /**
     * Persisted and read under the column name sort_order, not order.
     */
    @Expose
    private int order;

    /**
     * Dot-separated chain of topic ids whose first segment is the root id; getPathAsList and the
     * ROOT_ID SQL both rely on that layout.
     */
    @Expose
    private String path;

    @Expose
    private String topic_type;

    @Expose
    private int featured_attachment_id;

    /**
     * Read with getLong and written as long both to ContentValues and to the parcel; the unit is
     * not fixed by this class.
     */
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
     * Never initialised, read from a cursor, parcelled or copied; it is only set through
     * setSubTopics, so it may be null. It still takes part in equals and hashCode.
     */
    private ArrayList<TopicAsset> subTopics;

    /**
     * When null, createInsertDatabaseOperations still deletes the topic's existing tag rows but
     * inserts none.
     */
    @Expose
    private int[] tag_ids = null;

    /**
     * UI state that the copy constructor carries over but writeToParcel does not, so it resets to
     * false after parcelling.
     */
    private boolean expanded = false;

    /**
     * Filled from the CATEGORY_ID alias in getProjectionCategoryList.
     */
    private int categoryId;

    /**
     * Only set through setCategoryName; it is not read from a cursor, copied or parcelled.
     */
    private String categoryName;

    private String status;

    /**
     * Filled from the ROOT_ID expression of getProjectionFts; survives parcelling.
     */
    private int rootId;

    private String rootTitle;

    /**
     * Only set through setSubTopicPath; it is carried through the parcel but never read from a
     * cursor.
     */
    private String subTopicPath;

    /**
     * These four association fields come from the aliases in PROJECTION_ASSET_ASSOCIATION and are
     * not parcelled, so they are lost when the object crosses a Parcel.
     */
    private String asset_association_button_text;

    private int asset_association_order;

    private String asset_association_asset_a_context;

    private String asset_association_display_type;

    /**
     * Starts as an empty list, so getAssetAssociables is non-null unless a caller passes null to
     * setAssetAssociables.
     */
    private ArrayList<AssetAssociable> assetAssociables = new ArrayList<>();

    private AssetAssociable assetAssociablePrimary;

    /**
     * Read from a mobile_created_at column when the query supplies one; none of the projections
     * here select it.
     */
    private long topicStateMobileCreatedAt;

    private RatingState ratingState;

    /**
     * True only when the bookmark subquery returned a non-null 0; see the Cursor constructor.
     */
    private boolean bookmarked;

    private AssetViewAsset assetViewAsset;

    /**
     * These four are read from topics_-prefixed column names that none of the projections here
     * produce, and they are parcelled but not written to ContentValues.
     */
    private String displayAttachmentUrl;

    private String difficultyLowerBoundLabel;

    private String contentSourceName;

    private String contentSourcePreviewUrl;

    /**
     * Every field keeps its Java default except assetAssociables, which starts empty, and tag_ids,
     * which starts null.
     */
    public TopicAsset() {
        // Leave empty
    }

    public TopicAsset(@NonNull String topicType) {
        this.topic_type = topicType;
    }

    /**
     * A partial copy: only id, parent_id, title, content, order, path, topic_type,
     * featured_attachment_id, expanded, categoryId and status are taken. Timestamps, display
     * fields, tag ids and association data stay at defaults, so the copy is not equals to a source
     * that has any of them set.
     */
    public TopicAsset(@NonNull TopicAsset asset) {
        super();
        this.id = asset.id;
        this.parent_id = asset.parent_id;
        this.title = asset.title;
        this.content = asset.content;
        this.order = asset.order;
        this.path = asset.path;
        this.topic_type = asset.topic_type;
        this.featured_attachment_id = asset.featured_attachment_id;
        this.expanded = asset.expanded;
        this.categoryId = asset.categoryId;
        this.status = asset.status;
    }

    /**
     * super(in) must run first because the base class wrote its fields first. The remaining reads
     * must match writeToParcel call for call, including the grouping of the content-source and
     * display fields, or every later field is read from the wrong offset.
     */
    public TopicAsset(Parcel in) {
        super(in);
        this.parent_id = in.readInt();
        this.title = in.readString();
        this.content = in.readString();
        this.order = in.readInt();
        this.path = in.readString();
        this.topic_type = in.readString();
        this.featured_attachment_id = in.readInt();
        this.created_at = in.readLong();
        this.updated_at = in.readLong();
        this.categoryId = in.readInt();
        this.status = in.readString();
        this.rootId = in.readInt();
        this.rootTitle = in.readString();
        this.subTopicPath = in.readString();

        this.content_source_id = in.readInt();
        this.display_attachment_id = in.readInt();
        this.displayAttachmentUrl = in.readString();
        this.difficultyLowerBoundLabel = in.readString();
        this.contentSourceName = in.readString();
        this.contentSourcePreviewUrl = in.readString();

        this.display_title = in.readString();
        this.display_description = in.readString();
        this.difficulty_lower_bound = in.readInt();
        this.difficulty_upper_bound = in.readInt();
    }

    /**
     * getColumnIndex returns -1 for a column the query did not select. Each field is set only when
     * its column is present and otherwise keeps its default, which lets one constructor accept
     * every projection in this class.
     */
    public TopicAsset(Cursor cursor) {
        super(cursor);

        int index = cursor.getColumnIndex("parent_id");
        if (index != -1) {
            this.parent_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("title");
        if (index != -1) {
            this.title = cursor.getString(index);
        }

        index = cursor.getColumnIndex("content");
        if (index != -1) {
            this.content = cursor.getString(index);
        }

        // The database column is sort_order; it maps onto the order field.
        index = cursor.getColumnIndex("sort_order");
        if (index != -1) {
            this.order = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("path");
        if (index != -1) {
            this.path = cursor.getString(index);
        }

        index = cursor.getColumnIndex("topic_type");
        if (index != -1) {
            this.topic_type = cursor.getString(index);
        }

        index = cursor.getColumnIndex("featured_attachment_id");
        if (index != -1) {
            this.featured_attachment_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("created_at");
        if (index != -1) {
            this.created_at = cursor.getLong(index);
        }

        index = cursor.getColumnIndex("updated_at");
        if (index != -1) {
            this.updated_at = cursor.getLong(index);
        }

        index = cursor.getColumnIndex("content_source_id");
        if (index != -1) {
            this.content_source_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("display_attachment_id");
        if (index != -1) {
            this.display_attachment_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("display_title");
        if (index != -1) {
            this.display_title = cursor.getString(index);
        }

        index = cursor.getColumnIndex("display_description");
        if (index != -1) {
            this.display_description = cursor.getString(index);
        }

        index = cursor.getColumnIndex("difficulty_lower_bound");
        if (index != -1) {
            this.difficulty_lower_bound = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("difficulty_upper_bound");
        if (index != -1) {
            this.difficulty_upper_bound = cursor.getInt(index);
        }

        // From here on the names are projection aliases rather than table columns, so they are
        // present only when the matching projection builder was used.
        index = cursor.getColumnIndex(CATEGORY_ID);
        if (index != -1) {
            this.categoryId = cursor.getInt(index);
        }

        index = cursor.getColumnIndex(STATUS);
        if (index != -1) {
            this.status = cursor.getString(index);
        }

        index = cursor.getColumnIndex(ROOT_ID);
        if (index != -1) {
            this.rootId = cursor.getInt(index);
        }

        index = cursor.getColumnIndex(ROOT_TITLE);
        if (index != -1) {
            this.rootTitle = cursor.getString(index);
        }

        index = cursor.getColumnIndex("asset_association_button_text");
        if (index != -1) {
            this.asset_association_button_text = cursor.getString(index);
        }

        index = cursor.getColumnIndex("asset_association_order");
        if (index != -1) {
            this.asset_association_order = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("asset_association_asset_a_context");
        if (index != -1) {
            this.asset_association_asset_a_context = cursor.getString(index);
        }

        index = cursor.getColumnIndex("asset_association_display_type");
        if (index != -1) {
            this.asset_association_display_type = cursor.getString(index);
        }

        index = cursor.getColumnIndex("mobile_created_at");
        if (index != -1) {
            this.topicStateMobileCreatedAt = cursor.getLong(index);
        }

        // The subquery yields NULL when no bookmark row exists, 0 for a live bookmark and a
        // non-zero value for a deleted one. Only 0 gives true: NULL gives false through isNull,
        // and 1 gives false.
        index = cursor.getColumnIndex(BOOKMARK_DELETED);
        if (index != -1) {
            this.bookmarked = !cursor.isNull(index) && cursor.getInt(index) == 0;
        }

        index = cursor.getColumnIndex("topics_display_attachment_url");
        if (index != -1) {
            this.displayAttachmentUrl = cursor.getString(index);
        }

        index = cursor.getColumnIndex("topics_difficulty_lower_bound_label");
        if (index != -1) {
            this.difficultyLowerBoundLabel = cursor.getString(index);
        }

        index = cursor.getColumnIndex("topics_content_source_name");
        if (index != -1) {
            this.contentSourceName = cursor.getString(index);
        }

        index = cursor.getColumnIndex("topics_content_source_preview_url");
        if (index != -1) {
            this.contentSourcePreviewUrl = cursor.getString(index);
        }
    }

    /**
     * Produces two deletes, in order: the topic row matched by id, then every tag join row for
     * this asset id and type.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[] { String.valueOf(id) })
                .build());
        // The id travels as a selection argument while getType() is spliced into the selection
        // text inside quotes.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.TagsAssets.CONTENT_URI))
                .withSelection("asset_id=? AND asset_type='" + getType() + "'", new String[] { String.valueOf(id) })
                .build());
        return operations;
    }

    /**
     * Builds the insert of the topic row, a delete of all its existing tag rows, and one tag-row
     * insert per tag id. The delete comes before the tag inserts; in the other order it would
     * remove the rows just added. tag_ids {4, 9} gives four operations: 1 insert, 1 delete, 2
     * inserts.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());

        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.TagsAssets.CONTENT_URI))
                .withSelection("asset_id=? AND asset_type='" + getType() + "'", new String[] { String.valueOf(id) })
                .build());

        if (tag_ids != null) {
            for (int tag_id : tag_ids) {
                final ContentValues values = new ContentValues();
                values.put("tag_id", tag_id);
                values.put("asset_id", id);
                values.put("asset_type", getType());
                // The tag row records display_title, not title, as the asset's title.
                values.put("asset_title", display_title);
                values.put("asset_last_updated_at", updated_at);

                operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.TagsAssets.CONTENT_URI))
                        .withValues(values)
                        .build());
            }
        }

        return operations;
    }

    /**
     * Extends the base values with the persisted topic columns only; join-derived and display-only
     * fields such as status, rootId and the association fields are not stored.
     */
    @Override
    public ContentValues getContentValues() {
        final ContentValues values = super.getContentValues();
        values.put("parent_id", parent_id);
        values.put("title", title);
        values.put("content", content);
        values.put("sort_order", order);
        values.put("path", path);
        values.put("topic_type", topic_type);
        values.put("featured_attachment_id", featured_attachment_id);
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
    public int describeContents() {
        // No file descriptors are written to the parcel, so the content-descriptor bitmask is 0.
        return 0;
    }

    /**
     * Requires the exact same runtime class and base-class equality, then compares nearly every
     * field, including UI state such as expanded and nested lists.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        // tag_ids and assetViewAsset are the instance fields left out of this comparison.
        TopicAsset that = (TopicAsset) o;
        return parent_id == that.parent_id
                && order == that.order
                && featured_attachment_id == that.featured_attachment_id
                && created_at == that.created_at
                && updated_at == that.updated_at
                && content_source_id == that.content_source_id
                && display_attachment_id == that.display_attachment_id
                && difficulty_lower_bound == that.difficulty_lower_bound
                && difficulty_upper_bound == that.difficulty_upper_bound
                && expanded == that.expanded
                && categoryId == that.categoryId
                && rootId == that.rootId
                && asset_association_order == that.asset_association_order
                && topicStateMobileCreatedAt == that.topicStateMobileCreatedAt
                && bookmarked == that.bookmarked
                && Objects.equals(title, that.title)
                && Objects.equals(content, that.content)
                && Objects.equals(path, that.path)
                && Objects.equals(topic_type, that.topic_type)
                && Objects.equals(display_title, that.display_title)
                && Objects.equals(display_description, that.display_description)
                && Objects.equals(subTopics, that.subTopics)
                && Objects.equals(categoryName, that.categoryName)
                && Objects.equals(status, that.status)
                && Objects.equals(rootTitle, that.rootTitle)
                && Objects.equals(subTopicPath, that.subTopicPath)
                && Objects.equals(asset_association_button_text, that.asset_association_button_text)
                && Objects.equals(asset_association_asset_a_context, that.asset_association_asset_a_context)
                && Objects.equals(asset_association_display_type, that.asset_association_display_type)
                && Objects.equals(assetAssociables, that.assetAssociables)
                && Objects.equals(assetAssociablePrimary, that.assetAssociablePrimary)
                && Objects.equals(ratingState, that.ratingState)
                && Objects.equals(displayAttachmentUrl, that.displayAttachmentUrl)
                && Objects.equals(difficultyLowerBoundLabel, that.difficultyLowerBoundLabel)
                && Objects.equals(contentSourceName, that.contentSourceName)
                && Objects.equals(contentSourcePreviewUrl, that.contentSourcePreviewUrl);
    }

    /**
     * Hashes the same fields equals compares, so equal objects hash alike. Any field added to one
     * list must be added to the other. Because mutable fields such as expanded are included,
     * changing one alters the hash of an object already stored in a hash-based collection.
     */
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), parent_id, title, content, order, path, topic_type,
                featured_attachment_id, created_at, updated_at, content_source_id, display_attachment_id,
                display_title, display_description, difficulty_lower_bound, difficulty_upper_bound, subTopics,
                expanded, categoryId, categoryName, status, rootId, rootTitle, subTopicPath, asset_association_button_text,
                asset_association_order, asset_association_asset_a_context, asset_association_display_type, assetAssociables,
                assetAssociablePrimary, topicStateMobileCreatedAt, ratingState, bookmarked, displayAttachmentUrl,
                difficultyLowerBoundLabel, contentSourceName, contentSourcePreviewUrl);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(parent_id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(order);
        dest.writeString(path);
        dest.writeString(topic_type);
        dest.writeInt(featured_attachment_id);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
        dest.writeInt(categoryId);
        dest.writeString(status);
        dest.writeInt(rootId);
        dest.writeString(rootTitle);
        dest.writeString(subTopicPath);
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

    /*
     * Getters:
     */

    public int getParentId() {
        return parent_id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getOrder() {
        return order;
    }

    /**
     * May return null, since subTopics is only ever assigned through setSubTopics.
     */
    public ArrayList<TopicAsset> getSubTopics() {
        return subTopics;
    }

    public String getPath() {
        return path;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public int getFeaturedAttachmentId() {
        return featured_attachment_id;
    }

    public String getTopicType() {
        return topic_type;
    }

    /**
     * Calling equalsIgnoreCase on the literal makes a null topic_type return false instead of
     * throwing. For example, "STANDARD" with parent 0 returns true, and "Standard" with parent 5
     * returns false.
     */
    public boolean supportsViewPager() {
        return "Standard".equalsIgnoreCase(topic_type) && parent_id == 0;
    }

    /**
     * Returns the stored array itself, or null when no tag ids were set.
     */
    public int[] getTagIds() {
        return tag_ids;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getStatus() {
        return status;
    }

    public int getRootId() {
        return rootId;
    }

    public String getRootTitle() {
        return rootTitle;
    }

    public String getSubTopicPath() {
        return subTopicPath;
    }

    public String getAssetAssociationButtonText() {
        return asset_association_button_text;
    }

    public int getAssetAssociationOrder() {
        return asset_association_order;
    }

    public String getAssetAssociationAssetAContext() {
        return asset_association_asset_a_context;
    }

    public String getAssetAssociationDisplayType() {
        return asset_association_display_type;
    }

    /**
     * Returns the live list, so changes made through it are visible to this object and to equals.
     */
    public ArrayList<AssetAssociable> getAssetAssociables() {
        return assetAssociables;
    }

    public AssetAssociable getAssetAssociablePrimary() {
        return assetAssociablePrimary;
    }

    public long getTopicStateMobileCreatedAt() {
        return topicStateMobileCreatedAt;
    }

    public RatingState getRatingState() {
        return ratingState;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public AssetViewAsset getAssetViewAsset() {
        return assetViewAsset;
    }

    public long getCreatedAt() {
        return created_at;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public int getContentSourceId() {
        return content_source_id;
    }

    public int getDisplayAttachmentId() {
        return display_attachment_id;
    }

    public String getDisplayTitle() {
        return display_title;
    }

    public String getDisplayDescription() {
        return display_description;
    }

    public int getDifficultyLowerBound() {
        return difficulty_lower_bound;
    }

    public int getDifficultyUpperBound() {
        return difficulty_upper_bound;
    }

    @Override
    public String getDifficultyLowerBoundLabel() {
        return difficultyLowerBoundLabel;
    }

    @Override
    public String getDisplayAttachmentUrl() {
        return displayAttachmentUrl;
    }

    @Override
    public String getContentSourceName() {
        return contentSourceName;
    }

    @Override
    public String getContentSourcePreviewUrl() {
        return contentSourcePreviewUrl;
    }

    /**
     * Delegates to the base id, so the asset id and the row id are the same value.
     */
    @Override
    public int getAssetId() {
        return getId();
    }

    /*
     * Setters:
     */

    public void setParentId(int parentId) {
        this.parent_id = parentId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Stores the caller's list reference; later changes to that list show through getSubTopics and
     * affect equals.
     */
    public void setSubTopics(ArrayList<TopicAsset> subTopics) {
        this.subTopics = subTopics;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setFeaturedAttachmentId(int featured_attachment_id) {
        this.featured_attachment_id = featured_attachment_id;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setRootId(int rootId) {
        this.rootId = rootId;
    }

    public void setRootTitle(String rootTitle) {
        this.rootTitle = rootTitle;
    }

    public void setSubTopicPath(String subTopicPath) {
        this.subTopicPath = subTopicPath;
    }

    @Override
    public void setAssetAssociationButtonText(String text) {
        this.asset_association_button_text = text;
    }

    @Override
    public void setAssetAssociationOrder(int order) {
        this.asset_association_order = order;
    }

    /**
     * Replaces the list reference; passing null makes getAssetAssociables return null.
     */
    public void setAssetAssociables(ArrayList<AssetAssociable> list) {
        assetAssociables = list;
    }

    public void setAssetAssociablePrimary(AssetAssociable assetAssociablePrimary) {
        this.assetAssociablePrimary = assetAssociablePrimary;
    }

    public void setTopicStateMobileCreatedAt(long topicStateMobileCreatedAt) {
        this.topicStateMobileCreatedAt = topicStateMobileCreatedAt;
    }

    public void setRatingState(RatingState ratingState) {
        this.ratingState = ratingState;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    @Override
    public void setAssetViewAsset(AssetViewAsset assetViewAsset) {
        this.assetViewAsset = assetViewAsset;
    }

    public void setTopicType(String topic_type) {
        this.topic_type = topic_type;
    }

    public void setCreatedAt(long createdAt) {
        this.created_at = createdAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updated_at = updatedAt;
    }

    public void setContentSourceId(int contentSourceId) {
        this.content_source_id = contentSourceId;
    }

    public void setDisplayAttachmentId(int displayAttachmentId) {
        this.display_attachment_id = displayAttachmentId;
    }

    public void setDisplayTitle(String displayTitle) {
        this.display_title = displayTitle;
    }

    public void setDisplayDescription(String displayDescription) {
        this.display_description = displayDescription;
    }

    public void setDifficultyLowerBound(int difficultyLowerBound) {
        this.difficulty_lower_bound = difficultyLowerBound;
    }

    public void setDifficultyUpperBound(int difficultyUpperBound) {
        this.difficulty_upper_bound = difficultyUpperBound;
    }

    @Override
    public void setDifficultyLowerBoundLabel(String difficultyLowerBoundLabel) {
        this.difficultyLowerBoundLabel = difficultyLowerBoundLabel;
    }

    @Override
    public void setDisplayAttachmentUrl(String displayAttachmentUrl) {
        this.displayAttachmentUrl = displayAttachmentUrl;
    }

    @Override
    public void setContentSourceName(String contentSourceName) {
        this.contentSourceName = contentSourceName;
    }

    @Override
    public void setContentSourcePreviewUrl(String contentSourcePreviewUrl) {
        this.contentSourcePreviewUrl = contentSourcePreviewUrl;
    }

    /**
     * Takes effect on the next createInsertDatabaseOperations call, which inserts one tag row per
     * element.
     */
    @Override
    public void setTagIds(int[] tagIds) {
        this.tag_ids = tagIds;
    }

    /**
     * Returns true unconditionally for every topic.
     */
    @Override
    public boolean isHighlightable() {
        return true;
    }

    /**
     * Target table for the topic row in both createInsertDatabaseOperations and
     * createDeleteDatabaseOperations.
     */
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Topics.CONTENT_URI;
    }

}
