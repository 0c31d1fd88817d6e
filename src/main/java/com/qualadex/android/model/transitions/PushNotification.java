/*
 * A plain holder of a notification's title and text that can be passed between components as a
 * Parcelable. writeToParcel and the Parcel constructor both handle title first, then text;
 * changing one order without the other swaps the two values.
 */
package com.qualadex.android.model.transitions;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Push notification of a transition message: title and text.
 */
public class PushNotification implements Parcelable {

	public String title;
	public String text;

	public static final Parcelable.Creator<PushNotification> CREATOR
			= new Parcelable.Creator<PushNotification>() {
		public PushNotification createFromParcel(Parcel in) {
			return new PushNotification(in);
		}

		public PushNotification[] newArray(int size) {
			return new PushNotification[size];
		}
	};

	public PushNotification() {}

	@Override
	public String toString() {
		// A null field prints as null.
		return "PushNotification{" +
				"title='" + title + '\'' +
				", text='" + text + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Title goes first and text second, matching the reads in the Parcel constructor.
		dest.writeString(this.title);
		dest.writeString(this.text);
	}

	protected PushNotification(Parcel in) {
		// Reads follow writeToParcel's order.
		this.title = in.readString();
		this.text = in.readString();
	}

}
