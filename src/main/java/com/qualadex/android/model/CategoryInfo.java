/*
 * Holds one category's asset data with its answer tallies and a nested list of subcategory entries
 * of the same type, so a whole category tree travels as one object. The tallies cover unanswered,
 * correct, incorrect, red, yellow, green and saved items, each with a purchased variant, plus quiz
 * counts, time, longest streak and UI flags. Instances come from a database cursor, from another
 * category or asset object, or from a Parcel. The Parcel path writes parent data, then the
 * purchase order, the child list and the counters, and reads them back in that same order,
 * recursing through CREATOR for each child.
 */
package com.qualadex.android.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.qualadex.android.annotation.AssetType;

import java.util.ArrayList;
import java.util.Objects;

@AssetType(type = "Category")
public class CategoryInfo extends CategoryAsset {
	private PurchaseOrderAsset purchaseOrder;
	/**
	 * Children are parceled as a typed list, so each child carries its own counters and its own
	 * children.
	 */
	public ArrayList<CategoryInfo> subcategoryInfos = new ArrayList<>();
	/**
	 * Set only by the Cursor constructor, from the child_id column; every other constructor leaves
	 * it false.
	 */
	public boolean hasSubCategories = false;
	public int unansweredTotal = 0;
	public int unansweredPurchased = 0;
	public int incorrect = 0;
	public int incorrectPurchased = 0;
	public int correct = 0;
	public int correctPurchased = 0;
	public int red = 0;
	public int redPurchased = 0;
	public int yellow = 0;
	public int yellowPurchased = 0;
	public int green = 0;
	public int greenPurchased = 0;
	public int saved = 0;
	public int savedIncorrect = 0;
	public int savedCorrect = 0;
	public int savedPurchased = 0;
	public int savedRed = 0;
	public int savedYellow = 0;
	public int savedGreen = 0;
	public long time = 0;
	public int quizTotal = 0;
	public int quizFreeTotal = 0;
	public int quizCompleted = 0;
	public int longestStreak = 0;
	public boolean expanded = false;
	public boolean selected = false;
	public String label;

	public int describeContents() {
		return 0;
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// The getClass comparison means a subclass instance never equals a CategoryInfo, even with
		// matching data.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		CategoryInfo that = (CategoryInfo) o;
		// Counters, flags and label are not compared. The nested lists compare element by element
		// through this same method, so equality walks the whole subcategory tree.
		return Objects.equals(subcategoryInfos, that.subcategoryInfos) && Objects.equals(purchaseOrder, that.purchaseOrder) && super.equals(o);
	}

	public PurchaseOrderAsset getPurchaseOrder() {
		return this.purchaseOrder;
	}

	public void setPurchaseOrder(PurchaseOrderAsset purchaseOrder) {
		this.purchaseOrder = purchaseOrder;
	}

	@NonNull
	public String toString() {
		// Gson reflects over the fields, so the JSON includes the purchase order and every nested
		// subcategory and grows with the depth of the tree.
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	// Parcelable
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parent data must come first because the Parcel constructor calls super(in) before
		// reading anything declared here.
		super.writeToParcel(dest, flags);
		dest.writeParcelable(this.purchaseOrder, flags);
		// writeTypedList calls writeToParcel on each child, so nested categories are written
		// recursively from here.
		dest.writeTypedList(this.subcategoryInfos);
		dest.writeByte(this.hasSubCategories ? (byte) 1 : (byte) 0);
		dest.writeInt(this.unansweredTotal);
		dest.writeInt(this.unansweredPurchased);
		dest.writeInt(this.incorrect);
		dest.writeInt(this.incorrectPurchased);
		dest.writeInt(this.correct);
		dest.writeInt(this.correctPurchased);
		dest.writeInt(this.red);
		dest.writeInt(this.redPurchased);
		dest.writeInt(this.yellow);
		dest.writeInt(this.yellowPurchased);
		dest.writeInt(this.green);
		dest.writeInt(this.greenPurchased);
		dest.writeInt(this.saved);
		dest.writeInt(this.savedIncorrect);
		dest.writeInt(this.savedCorrect);
		dest.writeInt(this.savedPurchased);
		dest.writeInt(this.savedRed);
		dest.writeInt(this.savedYellow);
		dest.writeInt(this.savedGreen);
		// time is the only long among the counters; it has to be read back with readLong or every
		// later field shifts.
		dest.writeLong(this.time);
		dest.writeInt(this.quizTotal);
		dest.writeInt(this.quizFreeTotal);
		dest.writeInt(this.quizCompleted);
		dest.writeInt(this.longestStreak);
		dest.writeByte(this.expanded ? (byte) 1 : (byte) 0);
		dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
		dest.writeString(this.label);
	}

	public CategoryInfo() {
		super();
	}

	public CategoryInfo(Cursor cursor) {
		super(cursor);

		// When the query has no child_id column the index is -1 and the flag stays false;
		// otherwise a stored value of 0 gives false and, for example, 12 gives true.
		int hasSubCategoriesIndex = cursor.getColumnIndex("child_id");
		if (hasSubCategoriesIndex != -1) {
			this.hasSubCategories = cursor.getInt(hasSubCategoriesIndex) != 0;
		}
	}

	public CategoryInfo(CategoryInfo categoryInfo) {
		super(categoryInfo);

		// The purchase order reference is shared with the source rather than copied. Counters,
		// children and label start at their defaults.
		setPurchaseOrder(categoryInfo.getPurchaseOrder());
		setPurchased(categoryInfo.isPurchased());
	}

	public CategoryInfo(CategoryAsset categoryAsset) {
		super(categoryAsset);
	}

	protected CategoryInfo(Parcel in) {
		super(in);
		// Passing this class loader lets the Parcel find PurchaseOrderAsset's CREATOR; a null
		// purchase order comes back as null.
		this.purchaseOrder = in.readParcelable(PurchaseOrderAsset.class.getClassLoader());
		ArrayList<CategoryInfo> list = new ArrayList<>();
		// Children are read into a temporary list and then appended, so the field keeps its
		// initializer's list instance.
		in.readTypedList(list, CategoryInfo.CREATOR);
		this.subcategoryInfos.addAll(list);
		this.hasSubCategories = in.readByte() != 0;
		this.unansweredTotal = in.readInt();
		this.unansweredPurchased = in.readInt();
		this.incorrect = in.readInt();
		this.incorrectPurchased = in.readInt();
		this.correct = in.readInt();
		this.correctPurchased = in.readInt();
		this.red = in.readInt();
		this.redPurchased = in.readInt();
		this.yellow = in.readInt();
		this.yellowPurchased = in.readInt();
		this.green = in.readInt();
		this.greenPurchased = in.readInt();
		this.saved = in.readInt();
		this.savedIncorrect = in.readInt();
		this.savedCorrect = in.readInt();
		this.savedPurchased = in.readInt();
		this.savedRed = in.readInt();
		this.savedYellow = in.readInt();
		this.savedGreen = in.readInt();
		this.time = in.readLong();
		this.quizTotal = in.readInt();
		this.quizFreeTotal = in.readInt();
		this.quizCompleted = in.readInt();
		this.longestStreak = in.readInt();
		this.expanded = in.readByte() != 0;
		this.selected = in.readByte() != 0;
		this.label = in.readString();
	}

	/**
	 * Android uses this to rebuild instances, and readTypedList uses it here and in
	 * CategoryInfoHolder for every nested entry.
	 */
	public static final Parcelable.Creator<CategoryInfo> CREATOR = new Parcelable.Creator<CategoryInfo>() {
		public CategoryInfo createFromParcel(Parcel source) { return new CategoryInfo(source); }
		public CategoryInfo[] newArray(int size) { return new CategoryInfo[size]; }
	};
}
