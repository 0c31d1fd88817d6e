/*
 * Configures one transition: ids linking it to a date config, status config, questionnaire and
 * mobile dashboard, lists of classification ids and excluded purchase-order ids, and up to four
 * Message slots. It is parceled field by field. The two lists and the four messages sit in fixed
 * positions that the Parcel constructor reads back in the same sequence.
 */
package com.qualadex.android.model.transitions;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class Transition implements Parcelable {

	public int            date_config_id;
	public int            status_config_id;
	public int            questionnaire_id;
	public int            dashboard_mobile_id;
	/**
	 * Both lists are created here because the Parcel constructor uses readList, which appends into
	 * an existing list.
	 */
	public List<Integer>  classification_ids           = new ArrayList<>();
	public List<Integer>  purchase_order_exclusion_ids = new ArrayList<>();
	/**
	 * Four fixed slots rather than a list; any of them may be null and stays null after a parcel
	 * round trip.
	 */
	public Message        message_1;
	public Message        message_2;
	public Message        message_3;
	public Message        message_4;

	public static final Parcelable.Creator<Transition> CREATOR
			= new Parcelable.Creator<Transition>() {
		public Transition createFromParcel(Parcel in) {
			return new Transition(in);
		}

		public Transition[] newArray(int size) {
			return new Transition[size];
		}
	};

	public Transition() {}

	@NonNull
	@Override
	public String toString() {
		return "Transition{" +
				"date_config_id=" + date_config_id +
				", status_config_id=" + status_config_id +
				", questionnaire_id=" + questionnaire_id +
				", dashboard_mobile_id=" + dashboard_mobile_id +
				", classification_ids=" + classification_ids +
				", purchase_order_exclusion_ids=" + purchase_order_exclusion_ids +
				", message_1=" + message_1 +
				", message_2=" + message_2 +
				", message_3=" + message_3 +
				", message_4=" + message_4 +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.date_config_id);
		dest.writeInt(this.status_config_id);
		dest.writeInt(this.questionnaire_id);
		dest.writeInt(this.dashboard_mobile_id);
		// writeList tags each Integer with its type, so the reader rebuilds the values without a
		// custom creator.
		dest.writeList(this.classification_ids);
		dest.writeList(this.purchase_order_exclusion_ids);
		dest.writeParcelable(this.message_1, flags);
		dest.writeParcelable(this.message_2, flags);
		dest.writeParcelable(this.message_3, flags);
		dest.writeParcelable(this.message_4, flags);
	}

	protected Transition(Parcel in) {
		this.date_config_id = in.readInt();
		this.status_config_id = in.readInt();
		this.questionnaire_id = in.readInt();
		this.dashboard_mobile_id = in.readInt();
		// Appends into the freshly initialized list; each entry comes back as an Integer because
		// of the type tags writeList stored.
		in.readList(this.classification_ids, List.class.getClassLoader());
		in.readList(this.purchase_order_exclusion_ids, List.class.getClassLoader());
		// Each message is read with Message's class loader in slot order 1 to 4, matching the
		// writes.
		this.message_1 = in.readParcelable(Message.class.getClassLoader());
		this.message_2 = in.readParcelable(Message.class.getClassLoader());
		this.message_3 = in.readParcelable(Message.class.getClassLoader());
		this.message_4 = in.readParcelable(Message.class.getClassLoader());
	}

}
