/*
 * Holds one category's state row on top of BaseState's shared fields: category id, status id, a
 * number and the longest streak. The row moves between three forms. Database rows are read by the
 * Cursor constructor and written through getContentValues to the CategoryStates content URI.
 * Parcels go through writeToParcel and the Parcel constructor. The @Expose marks select which
 * fields Gson includes when it is set to honour them.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

@Api(path = "category_states")
public class CategoryState extends BaseState {
	/**
	 * Each column is prefixed with the table name, so a query that joins other tables can select
	 * these without ambiguous names.
	 */
	public static final String[] PROJECTION = new String[] {
		"category_states._id",
		"category_states.category_status_id",
		"category_states.category_id",
		"category_states.number",
		"category_states.longest_streak",
		"category_states.mobile_created_at",
	};

	@Expose
	private int category_id;

	@Expose
	private int category_status_id;

	@Expose
	private int number;

	@Expose
	private int longest_streak;

	public CategoryState() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getCategoryId() {
		return category_id;
	}


	public int getCategoryStatusId() {
		return category_status_id;
	}

	@Override
	public ContentValues getContentValues() {
		// The parent's values come first and these keys are added on top; a key the parent also
		// put would be replaced here. mobile_created_at comes from the inherited getter.
		ContentValues contentValues = super.getContentValues();
		contentValues.put("category_id", category_id);
		contentValues.put("category_status_id", category_status_id);
		contentValues.put("number", number);
		contentValues.put("longest_streak", longest_streak);
		contentValues.put("mobile_created_at", this.getMobileCreatedAt());
		return contentValues;
	}

	@Override
	public Uri getDatabaseUri() {
		return DatabaseContract.CategoryStates.CONTENT_URI;
	}

	public int getLongestStreak() {
		return longest_streak;
	}

	public int getNumber() {
		return number;
	}

	public void setCategoryId(int category_id) {
		this.category_id = category_id;
	}

	public void setCategoryStatusId(int category_status_id) {
		this.category_status_id = category_status_id;
	}

	public void setLongestStreak(int longest_streak) {
		this.longest_streak = longest_streak;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	// Parcelable
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parent's data is written first, and after it category_status_id, number, category_id
		// and longest_streak, in that order. The Parcel constructor reads them back in that order.
		super.writeToParcel(dest, flags);
		dest.writeInt(this.category_status_id);
		dest.writeInt(this.number);
		dest.writeInt(this.category_id);
		dest.writeInt(this.longest_streak);
	}

	public CategoryState(Cursor cursor) {
		super(cursor);

		// Each column is optional: when the cursor lacks it, the field keeps 0. For example, a
		// query without longest_streak makes getLongestStreak return 0.
		int categoryIdIndex = cursor.getColumnIndex("category_id");
		if (categoryIdIndex != -1) {
			this.category_id = cursor.getInt(categoryIdIndex);
		}

		int categoryStatusIdIndex = cursor.getColumnIndex("category_status_id");
		if (categoryStatusIdIndex != -1) {
			this.category_status_id = cursor.getInt(categoryStatusIdIndex);
		}

		int numberIndex = cursor.getColumnIndex("number");
		if (numberIndex != -1) {
			this.number = cursor.getInt(numberIndex);
		}

		int longestStreakIndex = cursor.getColumnIndex("longest_streak");
		if (longestStreakIndex != -1) {
			this.longest_streak = cursor.getInt(longestStreakIndex);
		}
	}

	protected CategoryState(Parcel in) {
		// The parent's fields are read before these, matching the write order.
		super(in);
		this.category_status_id = in.readInt();
		this.number = in.readInt();
		this.category_id = in.readInt();
		this.longest_streak = in.readInt();
	}

	/**
	 * Android uses this to rebuild a CategoryState from a Parcel, for example one passed between
	 * components.
	 */
	public static final Parcelable.Creator<CategoryState> CREATOR = new Parcelable.Creator<CategoryState>() {
		public CategoryState createFromParcel(Parcel source) { return new CategoryState(source); }
		public CategoryState[] newArray(int size) { return new CategoryState[size]; }
	};
}
