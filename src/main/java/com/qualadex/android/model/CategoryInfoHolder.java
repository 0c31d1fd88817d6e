/*
 * Bundles a list of category entries with totals across all categories that mirror the
 * per-category counters: unanswered, incorrect, correct, the red, yellow and green bands and saved
 * items, each with a purchased variant. It also holds quiz counts, overall time and longest
 * streak. The shown code only stores and parcels these values and computes none of them. The
 * Parcel round trip writes the list first, then the ints in declaration order with allTime as the
 * one long. It writes no parent data and its Parcel constructor calls no parent Parcel
 * constructor, so only the fields declared here are carried.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CategoryInfoHolder extends Asset {
	/**
	 * Each entry is parceled through CategoryInfo, so its whole subcategory tree is carried too.
	 */
	public ArrayList<CategoryInfo> categoryInfoList = new ArrayList<>();
	public int allUnansweredTotal = 0;
	public int allIncorrectTotal = 0;
	public int allCorrectTotal = 0;
	public int allRedTotal = 0;
	public int allYellowTotal = 0;
	public int allGreenTotal = 0;
	public int allSavedTotal = 0;
	public int allSavedIncorrectTotal = 0;
	public int allSavedCorrectTotal = 0;
	public int allSavedRedTotal = 0;
	public int allSavedYellowTotal = 0;
	public int allSavedGreenTotal = 0;
	public int allUnansweredPurchased = 0;
	public int allIncorrectPurchased = 0;
	public int allCorrectPurchased = 0;
	public int allRedPurchased = 0;
	public int allYellowPurchased = 0;
	public int allGreenPurchased = 0;
	public int allSavedPurchased = 0;
	public int allSavedIncorrectPurchased = 0;
	public int allSavedCorrectPurchased = 0;
	/**
	 * This value sits in its own slot right after allSavedCorrectPurchased on both the write and
	 * read side. Dropping it from one side alone would shift every later value by one int.
	 */
	public int getAllSavedCorrectPurchased = 0;
	public int allSavedRedPurchased = 0;
	public int allSavedYellowPurchased = 0;
	public int allSavedGreenPurchased = 0;
	public int quizTotal = 0;
	public int quizCompleted = 0;
	/**
	 * This field and allLongestStreak have no initializer, so they rely on Java's default of 0.
	 */
	public long allTime;
	public int allLongestStreak;

	public int describeContents() {
		return 0;
	}

	// Parcelable
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The list must be written first because the Parcel constructor reads it before any total.
		dest.writeTypedList(this.categoryInfoList);
		dest.writeInt(this.allUnansweredTotal);
		dest.writeInt(this.allIncorrectTotal);
		dest.writeInt(this.allCorrectTotal);
		dest.writeInt(this.allRedTotal);
		dest.writeInt(this.allYellowTotal);
		dest.writeInt(this.allGreenTotal);
		dest.writeInt(this.allSavedTotal);
		dest.writeInt(this.allSavedIncorrectTotal);
		dest.writeInt(this.allSavedCorrectTotal);
		dest.writeInt(this.allSavedRedTotal);
		dest.writeInt(this.allSavedYellowTotal);
		dest.writeInt(this.allSavedGreenTotal);
		dest.writeInt(this.allUnansweredPurchased);
		dest.writeInt(this.allIncorrectPurchased);
		dest.writeInt(this.allCorrectPurchased);
		dest.writeInt(this.allRedPurchased);
		dest.writeInt(this.allYellowPurchased);
		dest.writeInt(this.allGreenPurchased);
		dest.writeInt(this.allSavedPurchased);
		dest.writeInt(this.allSavedIncorrectPurchased);
		dest.writeInt(this.allSavedCorrectPurchased);
		dest.writeInt(this.getAllSavedCorrectPurchased);
		dest.writeInt(this.allSavedRedPurchased);
		dest.writeInt(this.allSavedYellowPurchased);
		dest.writeInt(this.allSavedGreenPurchased);
		dest.writeInt(this.quizTotal);
		dest.writeInt(this.quizCompleted);
		// This is the only 8-byte value. It must stay between quizCompleted and allLongestStreak
		// to match the readLong position below.
		dest.writeLong(this.allTime);
		dest.writeInt(this.allLongestStreak);
	}

	/**
	 * Yields an empty list with every total at 0; callers fill the public fields directly.
	 */
	public CategoryInfoHolder() {
	}

	protected CategoryInfoHolder(Parcel in) {
		// readTypedList rebuilds each element through CategoryInfo.CREATOR into a fresh list,
		// which is then appended so the field keeps its own list instance.
		ArrayList<CategoryInfo> list = new ArrayList<>();
		in.readTypedList(list, CategoryInfo.CREATOR);
		this.categoryInfoList.addAll(list);
		this.allUnansweredTotal = in.readInt();
		this.allIncorrectTotal = in.readInt();
		this.allCorrectTotal = in.readInt();
		this.allRedTotal = in.readInt();
		this.allYellowTotal = in.readInt();
		this.allGreenTotal = in.readInt();
		this.allSavedTotal = in.readInt();
		this.allSavedIncorrectTotal = in.readInt();
		this.allSavedCorrectTotal = in.readInt();
		this.allSavedRedTotal = in.readInt();
		this.allSavedYellowTotal = in.readInt();
		this.allSavedGreenTotal = in.readInt();
		this.allUnansweredPurchased = in.readInt();
		this.allIncorrectPurchased = in.readInt();
		this.allCorrectPurchased = in.readInt();
		this.allRedPurchased = in.readInt();
		this.allYellowPurchased = in.readInt();
		this.allGreenPurchased = in.readInt();
		this.allSavedPurchased = in.readInt();
		this.allSavedIncorrectPurchased = in.readInt();
		this.allSavedCorrectPurchased = in.readInt();
		this.getAllSavedCorrectPurchased = in.readInt();
		this.allSavedRedPurchased = in.readInt();
		this.allSavedYellowPurchased = in.readInt();
		this.allSavedGreenPurchased = in.readInt();
		this.quizTotal = in.readInt();
		this.quizCompleted = in.readInt();
		this.allTime = in.readLong();
		// A new field must be appended at the same position here and in writeToParcel, or every
		// value after the mismatch is misread.
		this.allLongestStreak = in.readInt();
	}

	/**
	 * Android uses this to restore a holder, for example from a Bundle.
	 */
	public static final Parcelable.Creator<CategoryInfoHolder> CREATOR = new Parcelable.Creator<CategoryInfoHolder>() {
		public CategoryInfoHolder createFromParcel(Parcel source) {
			return new CategoryInfoHolder(source);
		}

		public CategoryInfoHolder[] newArray(int size) {
			return new CategoryInfoHolder[size];
		}
	};
}
