/*
 * Model for one section of a learning module: title, description, completion-page HTML, owning
 * module id, sort position and timestamps. Each section also holds an in-memory list of asset
 * associations. The persisted fields flow into content-provider insert and delete operations
 * through getContentValues, and come back through the Cursor constructor. The object also travels
 * through a Parcel whose constructor reads fields in the order writeToParcel writes them. The
 * Gson-exposed fields are private, so outside code reaches them only through the getters and
 * setters.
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

@Api(path = "module_sections")
public class ModuleSectionAsset extends BaseAsset
{
    /**
     * Rebuilds a section through the protected Parcel constructor, which reads the base fields
     * first.
     */
    public static final Parcelable.Creator<ModuleSectionAsset> CREATOR = new Parcelable.Creator<ModuleSectionAsset>()
    {
        @Override
        public ModuleSectionAsset createFromParcel(Parcel source)
        {
            return new ModuleSectionAsset(source);
        }

        @Override
        public ModuleSectionAsset[] newArray(int size)
        {
            return new ModuleSectionAsset[size];
        }
    };

    // Standard Fields
    @Expose private String title;
    @Expose private String description;
    @Expose private String completion_page_html;
    /**
     * The id of the learning module this section belongs to, stored in the learning_module_id
     * column.
     */
    @Expose private int learning_module_id;
    /**
     * Stored in the sort_order column and exposed through getSortOrder and setSortOrder.
     */
    @Expose private int order;
    /**
     * Written to content values and compared in equals; the cursor fills both timestamps with
     * getLong.
     */
    @Expose private long created_at;
    @Expose private long updated_at;

    /**
     * Held only in memory: it is not put into content values or compared by equals or hashCode. It
     * starts empty, so getSectionAssets never returns null unless setSectionAssets is given null.
     */
    private ArrayList<AssetAssociation> sectionAssets = new ArrayList<>();

    public ModuleSectionAsset()
    {
        super();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations()
    {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes the row matching this section's id, through the sync-adapter form of the URI.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());

        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations()
    {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Inserts all base columns plus the seven section columns built by getContentValues.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());

        return operations;
    }

    @Override
    public int describeContents()
    {
        // No special content such as file descriptors is written to the parcel.
        return 0;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        if (!super.equals(o))
        {
            return false;
        }
        ModuleSectionAsset that = (ModuleSectionAsset)o;
        // The negated OR of inequalities is true only when every listed field matches.
        // Objects.equals lets two null strings compare equal.
        return !(!Objects.equals(this.title, that.title) ||
                 !Objects.equals(this.description, that.description) ||
                 !Objects.equals(this.completion_page_html, that.completion_page_html) ||
                 learning_module_id != that.learning_module_id ||
                 order != that.order ||
                 created_at != that.created_at ||
                 updated_at != that.updated_at);
    }

    public String getCompletionPageHtml()
    {
        return completion_page_html;
    }

    @Override
    public ContentValues getContentValues()
    {
        ContentValues values = super.getContentValues();
        values.put("title", title);
        values.put("description", description);
        values.put("completion_page_html", completion_page_html);
        values.put("learning_module_id", learning_module_id);
        // The order field goes into the sort_order column, the same name the Cursor constructor
        // reads.
        values.put("sort_order", order);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);

        return values;
    }

    public long getCreatedAt()
    {
        return created_at;
    }

    @Override
    public Uri getDatabaseUri()
    {
        return DatabaseContract.ModuleSections.CONTENT_URI;
    }

    public String getDescription()
    {
        return description;
    }

    public int getLearningModuleId()
    {
        return learning_module_id;
    }

    public ArrayList<AssetAssociation> getSectionAssets()
    {
        // Returns the stored list itself, so a caller that changes it changes this section's list.
        return sectionAssets;
    }

    public int getSortOrder()
    {
        return order;
    }

    public String getTitle()
    {
        return title;
    }

    public long getUpdatedAt()
    {
        return updated_at;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same fields equals compares, keeping equal sections at equal hashes.
        return Objects.hash(super.hashCode(), title, description, completion_page_html, learning_module_id, order, created_at, updated_at);
    }

    public void setCompletionPageHtml(String completion_page_html)
    {
        this.completion_page_html = completion_page_html;
    }

    public void setCreatedAt(long created_at)
    {
        this.created_at = created_at;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setLearningModuleId(int learning_module_id)
    {
        this.learning_module_id = learning_module_id;
    }

    public void setSectionAssets(ArrayList<AssetAssociation> sectionAssets)
    {
        // Keeps the given list reference rather than copying it.
        this.sectionAssets = sectionAssets;
    }

    public void setSortOrder(int sort_order)
    {
        this.order = sort_order;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setUpdatedAt(long updated_at)
    {
        this.updated_at = updated_at;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The base fields are written first, then the three strings, then learning_module_id and
        // order. The Parcel constructor reads them in this same order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.completion_page_html);
        dest.writeInt(this.learning_module_id);
        dest.writeInt(this.order);
    }

    public ModuleSectionAsset(Cursor cursor)
    {
        super(cursor);

        // Uses unqualified column names. A column the cursor lacks returns -1 and leaves the field
        // at its default: null for strings, 0 for numbers.
        int columnIndex = cursor.getColumnIndex("title");
        if (columnIndex != -1)
        {
            title = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("description");
        if (columnIndex != -1)
        {
            description = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("completion_page_html");
        if (columnIndex != -1)
        {
            completion_page_html = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("learning_module_id");
        if (columnIndex != -1)
        {
            learning_module_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("sort_order");
        if (columnIndex != -1)
        {
            order = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("created_at");
        if (columnIndex != -1)
        {
            created_at = cursor.getLong(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("updated_at");
        if (columnIndex != -1)
        {
            updated_at = cursor.getLong(columnIndex);
        }
    }

    protected ModuleSectionAsset(Parcel in)
    {
        super(in);
        // Reads fields in the order writeToParcel wrote them; reordering either side would put
        // values into the wrong fields.
        this.title = in.readString();
        this.description = in.readString();
        this.completion_page_html = in.readString();
        this.learning_module_id = in.readInt();
        this.order = in.readInt();
    }
}
