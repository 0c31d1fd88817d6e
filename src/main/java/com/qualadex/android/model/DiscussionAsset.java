package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;

import java.util.ArrayList;

@Api(path = "discussions", params = "all=true")
public class DiscussionAsset extends Asset {

    /**
     * Creator used to create instance of the parcelable.
     */
    public static final Parcelable.Creator<DiscussionAsset> CREATOR = new Parcelable.Creator<DiscussionAsset>() {
        @Override
        public DiscussionAsset createFromParcel(Parcel source) {
            return new DiscussionAsset(source);
        }

        @Override
        public DiscussionAsset[] newArray(int size) {
            return new DiscussionAsset[size];
        }
    };

    /**
     * Specifies if discussion is expanded.
     */
    public boolean isExpanded;

    /**
     * Specifies if discussion is a top level discussion.
     */
    public boolean isTopLevel;

    /**
     * Specifies parent discussion display name.
     */
    public String parentDisplayName;

    /**
     * Specifies parent discussion message.
     */
    public String parentMessage;

    /**
     * Flashcard related to the discussion.
     */
    public FlashcardAsset flashcardAsset;

    /**
     * Contains discussion replies.
     */
    public ArrayList<DiscussionAsset> replies = new ArrayList<>();

    /**
     * Serialized attributes.
     */
    @Expose
    private int id;
    @Expose
    private int user_id;
    @Expose
    private boolean hlt_user;
    @Expose
    private int resource_id;
    @Expose
    private String resource_type;
    @Expose
    private String message;
    @Expose
    private String path;
    @Expose
    private String user_first_name;
    @Expose
    private String user_last_name;
    @Expose
    private long created_at;
    @Expose
    private long updated_at;
    @Expose
    private Integer parent_id;

    /**
     * Default constructor.
     */
    public DiscussionAsset() {
    }

    /**
     * Constructor for creating object from parcelable.
     */
    private DiscussionAsset(Parcel source) {
        // Fields must be read in exactly the order writeToParcel writes them. The view-state
        // fields, replies and parent_id are not parcelled, so a copy comes back with parent_id
        // null and no replies.
        id = source.readInt();
        user_id = source.readInt();
        // The boolean travels as an int: 1 means true, and any other value means false.
        hlt_user = (source.readInt() == 1);
        resource_id = source.readInt();
        resource_type = source.readString();
        message = source.readString();
        path = source.readString();
        user_first_name = source.readString();
        user_last_name = source.readString();
        created_at = source.readLong();
        updated_at = source.readLong();
    }

    /**
     * Time the discussion was created.
     *
     * @return time the discussion was created
     */
    public long getCreatedAt() {
        return created_at;
    }

    /**
     * Constructs discussion author's display name based on user first name and user last name.
     *
     * @return discussion author's display name
     */
    public String getDisplayName() {
        // Builds the first name plus the last initial. For example, "Jane" and "Doe" give "Jane
        // D". A missing part is skipped with no stray space, and two empty names give "".
        StringBuilder displayName = new StringBuilder();

        boolean hasFirstName = !TextUtils.isEmpty(this.user_first_name);
        boolean hasLastName = !TextUtils.isEmpty(this.user_last_name);

        if (hasFirstName) {
            displayName.append(this.user_first_name);
        }

        // The space is added only when both parts exist, so "Jane" alone stays "Jane" and "Doe"
        // alone becomes "D".
        if (hasFirstName && hasLastName) {
            displayName.append(" ");
        }

        if (hasLastName) {
            // The last name is non-empty here, so charAt(0) cannot go out of range.
            displayName.append(this.user_last_name.charAt(0));
        }

        return displayName.toString();
    }

    /**
     * Unique discussion id.
     *
     * @return unique discussion id
     */
    public int getId() {
        return id;
    }

    /**
     * Discussion message.
     *
     * @return discussion message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Parent discussion id if this discussion is a reply to another discussion.
     *
     * @return parent discussion id if this discussion is a reply to another discussion
     */
    public Integer getParentId() {
        // This is null for a top-level discussion. It is an Integer so that JSON null stays
        // distinct from 0.
        return parent_id;
    }

    /**
     * The path to the discussion.
     *
     * @return the path to the discussion
     */
    public String getPath() {
        return path;
    }

    /**
     * Resource where this discussion was made.
     *
     * @return the resource where this discussion was made
     */
    public int getResourceId() {
        return resource_id;
    }

    /**
     * Resource type where this discussion was made.
     *
     * @return the resource type where this discussion was made
     */
    public String getResourceType() {
        return resource_type;
    }

    /**
     * Last time the discussion was updated.
     *
     * @return last time the discussion was updated
     */
    public long getUpdatedAt() {
        return updated_at;
    }

    /**
     * Discussion author's first name.
     *
     * @return discussion author's first name
     */
    public String getUserFirstName() {
        return user_first_name;
    }

    /**
     * Discussion author's user id.
     *
     * @return discussion author's user id
     */
    public int getUserId() {
        return user_id;
    }

    /**
     * Discussion author's last name.
     *
     * @return discussion author's last name
     */
    public String getUserLastName() {
        return user_last_name;
    }

    /**
     * Specifies if the discussion was posted by a company user.
     *
     * @return true if the discussion was posted by a company user, false otherwise
     */
    public boolean isHLTUser() {
        return hlt_user;
    }

    /**
     * @see DiscussionAsset#getCreatedAt()
     */
    public void setCreatedAt(long createdAt) {
        this.created_at = createdAt;
    }

    /**
     * @see DiscussionAsset#isHLTUser()
     */
    public void setHLTUser(boolean hltUser) {
        this.hlt_user = hltUser;
    }

    /**
     * @see DiscussionAsset#getId()
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @see DiscussionAsset#getMessage()
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * @see DiscussionAsset#getParentId()
     */
    public void setParentId(Integer parentId) {
        this.parent_id = parentId;
    }

    /**
     * @see DiscussionAsset#getPath()
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * @see DiscussionAsset#getResourceId()
     */
    public void setResourceId(int resourceId) {
        this.resource_id = resourceId;
    }

    /**
     * @see DiscussionAsset#getResourceType()
     */
    public void setResourceType(String resourceType) {
        this.resource_type = resourceType;
    }

    /**
     * @see DiscussionAsset#getUpdatedAt()
     */
    public void setUpdatedAt(long updatedAt) {
        this.updated_at = updatedAt;
    }

    /**
     * @see DiscussionAsset#getUserFirstName()
     */
    public void setUserFirstName(String userFirstName) {
        this.user_first_name = userFirstName;
    }

    /**
     * @see DiscussionAsset#getUserId()
     */
    public void setUserId(int userId) {
        this.user_id = userId;
    }

    /**
     * @see DiscussionAsset#getUserLastName()
     */
    public void setUserLastName(String userLastName) {
        this.user_last_name = userLastName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is a contract with the Parcel constructor. Adding or reordering a field
        // means changing both in step.
        dest.writeInt(id);
        dest.writeInt(user_id);
        dest.writeInt(hlt_user ? 1 : 0);
        dest.writeInt(resource_id);
        dest.writeString(resource_type);
        dest.writeString(message);
        dest.writeString(path);
        dest.writeString(user_first_name);
        dest.writeString(user_last_name);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }
}
