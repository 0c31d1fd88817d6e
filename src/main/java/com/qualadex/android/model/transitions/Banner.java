/*
 * A plain holder of three HTML strings that can be passed between components as a Parcelable.
 * writeToParcel and the Parcel constructor both use the order title, text, cta; changing one
 * without the other mixes up the fields.
 */
package com.qualadex.android.model.transitions;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Dashboard banner of a transition message: title, text and call-to-action label, all HTML.
 */
public class Banner implements Parcelable {

	public String title;
	public String text;
	public String cta;

	public static final Parcelable.Creator<Banner> CREATOR
			= new Parcelable.Creator<Banner>() {
		public Banner createFromParcel(Parcel in) {
			return new Banner(in);
		}

		public Banner[] newArray(int size) {
			return new Banner[size];
		}
	};

	public Banner() {}

	@Override
	public String toString() {
		// Includes all three fields, and a null field prints as null.
		return "Banner{" +
				"title='" + title + '\'' +
				", text='" + text + '\'' +
				", cta='" + cta + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written in the order title, text, cta, which the Parcel constructor reads back in the
		// same order.
		dest.writeString(this.title);
		dest.writeString(this.text);
		dest.writeString(this.cta);
	}

	protected Banner(Parcel in) {
		// Reads follow writeToParcel's order; a null string written there comes back as null.
		this.title = in.readString();
		this.text = in.readString();
		this.cta = in.readString();
	}

}
