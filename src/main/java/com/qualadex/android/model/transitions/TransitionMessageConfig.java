/*
 * Wraps the list of Transition entries as one Parcelable configuration; toString prints the whole
 * list through each Transition's toString.
 */
package com.qualadex.android.model.transitions;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TransitionMessageConfig implements Parcelable {

	public List<Transition> transitions = new ArrayList<>();

	public static final Parcelable.Creator<TransitionMessageConfig> CREATOR
			= new Parcelable.Creator<TransitionMessageConfig>() {
		public TransitionMessageConfig createFromParcel(Parcel in) {
			return new TransitionMessageConfig(in);
		}

		public TransitionMessageConfig[] newArray(int size) {
			return new TransitionMessageConfig[size];
		}
	};

	public TransitionMessageConfig() {}

	@Override
	public String toString() {
		return "TransitionMessageConfig{" +
				"transitions=" + transitions +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(this.transitions);
	}

	protected TransitionMessageConfig(Parcel in) {
		// Replaces the initialized list with the one createTypedArrayList builds through
		// Transition.CREATOR. A null list written as a -1 count comes back as null. Because no
		// class names are stored, every element must be a Transition.
		this.transitions = in.createTypedArrayList(Transition.CREATOR);
	}

}
