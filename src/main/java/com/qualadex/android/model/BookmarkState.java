/*
 * Models a bookmark that points at an asset by id and type, inside a context also given by id and
 * type. It is stored in the bookmarks table and sent to the server as JSON via the @Expose fields.
 * PROJECTION selects the bookmark columns; getProjectionJoinAsset adds aliased attachment,
 * attachment state and topic columns. The cursor constructor reads those aliases to build an
 * AttachmentAsset or TopicAsset matching bookmarkable_type. In the database an empty string stands
 * for a null type: getContentValues writes "" and the cursor constructor turns "" back into null.
 * The Parcel carries every field except the joined asset.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.qualadex.android.Utils;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import org.apache.commons.lang3.ArrayUtils;

@Api(path = "bookmarks")
public class BookmarkState extends BaseState {
    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private int bookmarkable_id;

    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private String bookmarkable_type;

    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private int context_id;

    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private String context_type;

    private BaseAsset asset;

    /**
     * Columns are qualified with the bookmarks table name so they stay unambiguous when the asset
     * tables are joined in.
     */
    public static final String[] PROJECTION = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("bookmarks._id"),
            "bookmarks.bookmarkable_id",
            "bookmarks.bookmarkable_type",
            "bookmarks.context_id",
            "bookmarks.context_type",
            "bookmarks.mobile_created_at",
            "bookmarks.deleted",
    };

    /**
     * Returns a new array of PROJECTION plus aliased join columns. Each alias, such as
     * attachments_name for attachments.name, is the exact name the cursor constructor looks up, so
     * renaming one on either side silently leaves that field unset.
     */
    public static String[] getProjectionJoinAsset(int userId) {
        return ArrayUtils.addAll(PROJECTION, new String[]{
                "attachments.id AS attachments_id",
                "attachments.name AS attachments_name",
                "attachments.content_content_type AS attachments_content_content_type",
                "attachments.content_meta AS attachments_content_meta",
                "attachments.url AS attachments_url",
                "attachments.small_content_url AS attachments_small_content_url",
                "attachments.large_content_url AS attachments_large_content_url",
                "attachments.small_preserved_ratio_url AS attachments_small_preserved_ratio_url",
                "attachments.large_custom_preview_url AS attachments_large_custom_preview_url",
                "attachment_states.current_timestamp AS attachment_states_current_timestamp",
                "topics.id AS topics_id",
                "topics.title AS topics_title",
                "topics.topic_type AS topics_topic_type"
        });
    }

    public BookmarkState() {

    }

    /**
     * Builds a new local bookmark; _id stays 0 and synced stays false, so getContentValues leaves
     * both out.
     */
    public BookmarkState(int bookmarkableId,
                         String bookmarkableType,
                         int contextId,
                         String contextType,
                         boolean deleted) {
        super();

        // Device time in milliseconds, used as the creation stamp.
        setMobileCreatedAt(System.currentTimeMillis());
        setBookmarkableId(bookmarkableId);
        setBookmarkableType(bookmarkableType);
        setContextId(contextId);
        setContextType(contextType);
        setDeleted(deleted);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public BaseAsset getAsset() {
        return asset;
    }

    public int getBookmarkableId() {
        return bookmarkable_id;
    }

    public String getBookmarkableType() {
        return bookmarkable_type;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("bookmarkable_id", getBookmarkableId());
        // A null type is stored as an empty string; the cursor constructor maps it back, so null
        // round-trips as null.
        values.put("bookmarkable_type", getBookmarkableType() != null ? getBookmarkableType() : "");
        values.put("context_id", getContextId());
        values.put("context_type", getContextType() != null ? getContextType() : "");
        // Put again without the base class's greater-than-zero check, so an unset creation time is
        // stored as 0 rather than left out.
        values.put("mobile_created_at", getMobileCreatedAt());
        // Stored as a boolean; the cursor constructor treats only the integer 1 as deleted.
        values.put("deleted", isDeleted());

        return values;
    }

    public int getContextId() {
        return context_id;
    }

    public String getContextType() {
        return context_type;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Bookmarks.CONTENT_URI;
    }

    public void setAsset(BaseAsset asset) {
        this.asset = asset;
    }


    public void setBookmarkableId(int bookmarkableId) {
        this.bookmarkable_id = bookmarkableId;
    }


    public void setBookmarkableType(String bookmarkableType) {
        this.bookmarkable_type = bookmarkableType;
    }


    public void setContextId(int contextId) {
        this.context_id = contextId;
    }


    public void setContextType(String contextType) {
        this.context_type = contextType;
    }

    /**
     * BaseState fields, bookmarkable, context and deleted values are parcelled; the asset is
     * lost across a Parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: base values, bookmarkable id and type, context
        // id and type, then deleted.
        super.writeToParcel(dest, flags);
        dest.writeInt(bookmarkable_id);
        dest.writeString(bookmarkable_type);
        dest.writeInt(context_id);
        dest.writeString(context_type);
        // deleted is parcelled here because BaseState does not write it.
        dest.writeByte((byte) (isDeleted() ? 1 : 0));
    }

    /**
     * Reads the bookmark columns, each only if present, then builds the joined asset from the
     * aliased columns of getProjectionJoinAsset.
     */
    public BookmarkState(Cursor cursor) {
        super(cursor);

        int bookmarkableIdIndex = cursor.getColumnIndex("bookmarkable_id");
        if (bookmarkableIdIndex != -1) {
            setBookmarkableId(cursor.getInt(bookmarkableIdIndex));
        }

        int bookmarkableTypeIndex = cursor.getColumnIndex("bookmarkable_type");
        if (bookmarkableTypeIndex != -1) {
            String bookmarkableType = cursor.getString(bookmarkableTypeIndex);
            // Null or empty text becomes a null type, undoing the empty-string storage in
            // getContentValues.
            setBookmarkableType(TextUtils.isEmpty(bookmarkableType) ? null : bookmarkableType);
        }

        int contextIdIndex = cursor.getColumnIndex("context_id");
        if (contextIdIndex != -1) {
            setContextId(cursor.getInt(contextIdIndex));
        }

        int contextTypeIndex = cursor.getColumnIndex("context_type");
        if (contextTypeIndex != -1) {
            String contextType = cursor.getString(contextTypeIndex);
            setContextType(TextUtils.isEmpty(contextType) ? null : contextType);
        }

        int deletedIndex = cursor.getColumnIndex("deleted");
        if (deletedIndex != -1) {
            // Any value other than 1 reads as not deleted.
            setDeleted(cursor.getInt(deletedIndex) == 1);
        }

        // A missing or empty type means there is no joined asset to read
        if (bookmarkable_type == null) {
            // Returning here also keeps the switch below from receiving null, which would throw a
            // NullPointerException.
            return;
        }

        // Types other than Attachment and Topic leave the asset null.
        switch (bookmarkable_type) {
            case Associable.AssetType.ATTACHMENT: {
                // Built whenever the type is Attachment, even if the join columns are absent; the
                // asset then keeps its defaults, such as id 0.
                AttachmentAsset asset = new AttachmentAsset();

                // id
                int attachmentsIdIndex = cursor.getColumnIndex("attachments_id");
                if (attachmentsIdIndex != -1) {
                    asset.setId(cursor.getInt(attachmentsIdIndex));
                }

                // name
                int attachmentsNameIndex = cursor.getColumnIndex("attachments_name");
                if (attachmentsNameIndex != -1) {
                    asset.setName(cursor.getString(attachmentsNameIndex));
                }

                // content_content_type
                int attachmentsContentContentTypeIndex = cursor.getColumnIndex("attachments_content_content_type");
                if (attachmentsContentContentTypeIndex != -1) {
                    asset.setContentContentType(cursor.getString(attachmentsContentContentTypeIndex));
                }

                // content_meta
                int attachmentsContentMetaIndex = cursor.getColumnIndex("attachments_content_meta");
                if (attachmentsContentMetaIndex != -1) {
                    String contentMetaJson = cursor.getString(attachmentsContentMetaIndex);
                    // Null or empty metadata is skipped so the parser never sees it; otherwise the
                    // duration is derived from the parsed metadata.
                    if (!TextUtils.isEmpty(contentMetaJson)) {
                        asset.setContentMeta(JsonParser.parseString(contentMetaJson));
                        asset.setDuration(Utils.getAttachmentDurationMillis(asset.getContentMeta()));
                    }
                }

                // url
                int attachmentsUrlIndex = cursor.getColumnIndex("attachments_url");
                if (attachmentsUrlIndex != -1) {
                    asset.setUrl(cursor.getString(attachmentsUrlIndex));
                }

                // small_content_url
                int attachmentsSmallContentUrlIndex = cursor.getColumnIndex("attachments_small_content_url");
                if (attachmentsSmallContentUrlIndex != -1) {
                    asset.setSmallContentUrl(cursor.getString(attachmentsSmallContentUrlIndex));
                }

                // large_content_url
                int attachmentsLargeContentUrlIndex = cursor.getColumnIndex("attachments_large_content_url");
                if (attachmentsLargeContentUrlIndex != -1) {
                    asset.setLargeContentUrl(cursor.getString(attachmentsLargeContentUrlIndex));
                }

                // small_preserved_ratio_url
                int attachmentsSmallPreservedRatioUrlIndex = cursor.getColumnIndex("attachments_small_preserved_ratio_url");
                if (attachmentsSmallPreservedRatioUrlIndex != -1) {
                    asset.setSmallPreservedRatioUrl(cursor.getString(attachmentsSmallPreservedRatioUrlIndex));
                }

                // large_custom_preview_url
                int attachmentsLargeCustomPreviewUrlIndex = cursor.getColumnIndex("attachments_large_custom_preview_url");
                if (attachmentsLargeCustomPreviewUrlIndex != -1) {
                    asset.setLargeCustomPreviewUrl(cursor.getString(attachmentsLargeCustomPreviewUrlIndex));
                }

                // attachment_states.current_timestamp
                int attachmentStatesCurrentTimestampIndex = cursor.getColumnIndex("attachment_states_current_timestamp");
                // Only a non-null timestamp is copied into the asset's attachment state; a NULL
                // from the join leaves the state's timestamp unset.
                if (attachmentStatesCurrentTimestampIndex != -1 && !cursor.isNull(attachmentStatesCurrentTimestampIndex)) {
                    // The value is in seconds, the unit
                    // AttachmentState.getCurrentTimestampAsMillis converts from.
                    asset.getAttachmentState().setCurrentTimestamp(cursor.getInt(attachmentStatesCurrentTimestampIndex));
                }

                this.asset = asset;
            }
            break;
            case Associable.AssetType.TOPIC: {
                // The topic case reads only the id, title and topic type aliases.
                TopicAsset asset = new TopicAsset();

                int topicsIdIndex = cursor.getColumnIndex("topics_id");
                if (topicsIdIndex != -1) {
                    asset.setId(cursor.getInt(topicsIdIndex));
                }

                int topicsTitleIndex = cursor.getColumnIndex("topics_title");
                if (topicsTitleIndex != -1) {
                    asset.setTitle(cursor.getString(topicsTitleIndex));
                }

                int topicTypeIndex = cursor.getColumnIndex("topics_topic_type");
                if (topicTypeIndex != -1) {
                    asset.setTopicType(cursor.getString(topicTypeIndex));
                }

                this.asset = asset;
            }
            break;
        }
    }

    /**
     * BaseState fields, bookmarkable, context and deleted values are restored; the asset keeps
     * its default.
     */
    protected BookmarkState(Parcel in) {
        // Reads in the order writeToParcel wrote, after BaseState has read _id and
        // mobile_created_at.
        super(in);
        bookmarkable_id = in.readInt();
        bookmarkable_type = in.readString();
        context_id = in.readInt();
        context_type = in.readString();
        // Restored through the setter since the BaseState field is private.
        setDeleted(in.readByte() != 0);
    }

    /**
     * Parcelable lookup point used to rebuild bookmarks from a Parcel.
     */
    public static final Parcelable.Creator<BookmarkState> CREATOR = new Parcelable.Creator<BookmarkState>() {
        @Override
        public BookmarkState createFromParcel(Parcel in) {
            return new BookmarkState(in);
        }

        @Override
        public BookmarkState[] newArray(int size) {
            return new BookmarkState[size];
        }
    };
}
