/*
 * Holds one rating row of the user on an asset, read from a database cursor, written back through
 * getContentValues on top of the BaseState columns, and marked for JSON by its @Expose fields
 * under the Api path "ratings". A new rating is usually made with the three-argument constructor
 * and then given a value through setRating, while cached rows come back through the Cursor
 * constructor.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * The user's rating of one kind (rating_type, e.g. "updown") on an asset. For "updown" 1 is up and
 * 0 is down; null means no rating.
 */
@Api(path = "ratings")
public class RatingState extends BaseState {
    @Expose
    private int rateable_id;

    @Expose
    private String rateable_type;

    @Expose
    private String rating_type;

    /**
     * Boxed so that "no rating" can be kept as null; getContentValues then puts a null value for
     * the rating column.
     */
    @Expose
    private Integer rating;

    public RatingState() {

    }

    /**
     * The rating itself stays null here until setRating is called.
     */
    public RatingState(int rateableId, String rateableType, String ratingType) {
        rateable_id = rateableId;
        rateable_type = rateableType;
        rating_type = ratingType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("rateable_id", rateable_id);
        values.put("rateable_type", rateable_type);
        values.put("rating_type", rating_type);
        values.put("rating", rating);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.RatingStates.CONTENT_URI;
    }

    @Nullable
    public Integer getRating() {
        return rating;
    }

    public void setRateableId(int rateable_id) {
        this.rateable_id = rateable_id;
    }

    public void setRateableType(String rateable_type) {
        this.rateable_type = rateable_type;
    }

    public void setRating(@Nullable Integer rating) {
        this.rating = rating;
    }

    public void setRatingType(String rating_type) {
        this.rating_type = rating_type;
    }

    /**
     * Each column is read only when the cursor's projection has it, so a narrower projection
     * leaves rateable_id at 0 and the strings and rating at null.
     */
    public RatingState(Cursor cursor) {
        super(cursor);

        int rateableIdIndex = cursor.getColumnIndex("rateable_id");
        if (rateableIdIndex != -1) {
            rateable_id = cursor.getInt(rateableIdIndex);
        }

        int rateableTypeIndex = cursor.getColumnIndex("rateable_type");
        if (rateableTypeIndex != -1) {
            rateable_type = cursor.getString(rateableTypeIndex);
        }

        int ratingTypeIndex = cursor.getColumnIndex("rating_type");
        if (ratingTypeIndex != -1) {
            rating_type = cursor.getString(ratingTypeIndex);
        }

        int ratingIndex = cursor.getColumnIndex("rating");
        // Cursor.getInt is not defined to give null for a NULL column, and a 0 from it would read
        // as a down vote for "updown", so NULL is kept as null.
        if (ratingIndex != -1 && !cursor.isNull(ratingIndex)) {
            rating = cursor.getInt(ratingIndex);
        }
    }
}
