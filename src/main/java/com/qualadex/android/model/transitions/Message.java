/*
 * Describes one message tied to a transition: day offsets, HTML text, topic and attachment ids, an
 * optional push notification and banner, button labels and a prompt name. All fields are public
 * and set directly. Parceling moves them in a fixed order that the Parcel constructor repeats.
 * toString prints every field, nested objects included, for logging.
 */
package com.qualadex.android.model.transitions;

import android.os.Parcel;
import android.os.Parcelable;

public class Message implements Parcelable {

	public int             time_offset_days;
	public int             expires_days;
	public String          text_html;
	public int             topic_id;
	public int             attachment_id;
	/**
	 * Nested Parcelables; either may be null, which writeParcelable records and readParcelable
	 * returns as null.
	 */
	public PushNotification push_notification;
	public Banner          banner;
	public String          primary_button_text;
	public String          secondary_button_text;
	public String          prompt_name;

	public static final Parcelable.Creator<Message> CREATOR
			= new Parcelable.Creator<Message>() {
		public Message createFromParcel(Parcel in) {
			return new Message(in);
		}

		public Message[] newArray(int size) {
			return new Message[size];
		}
	};

	public Message() {}

	@Override
	public String toString() {
		return "Message{" +
				"time_offset_days=" + time_offset_days +
				", expires_days=" + expires_days +
				", text_html='" + text_html + '\'' +
				", topic_id=" + topic_id +
				", attachment_id=" + attachment_id +
				", push_notification=" + push_notification +
				", banner=" + banner +
				", primary_button_text='" + primary_button_text + '\'' +
				", secondary_button_text='" + secondary_button_text + '\'' +
				", prompt_name='" + prompt_name + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.time_offset_days);
		dest.writeInt(this.expires_days);
		dest.writeString(this.text_html);
		dest.writeInt(this.topic_id);
		dest.writeInt(this.attachment_id);
		// writeParcelable stores each object's class name before its data, so the reader must
		// supply PushNotification's and Banner's class loaders in the same two positions.
		dest.writeParcelable(this.push_notification, flags);
		dest.writeParcelable(this.banner, flags);
		dest.writeString(this.primary_button_text);
		dest.writeString(this.secondary_button_text);
		dest.writeString(this.prompt_name);
	}

	/**
	 * Must read the ten fields in the same sequence writeToParcel wrote them; swapping two int
	 * reads would silently exchange their values.
	 */
	protected Message(Parcel in) {
		this.time_offset_days = in.readInt();
		this.expires_days = in.readInt();
		this.text_html = in.readString();
		this.topic_id = in.readInt();
		this.attachment_id = in.readInt();
		this.push_notification = in.readParcelable(PushNotification.class.getClassLoader());
		this.banner = in.readParcelable(Banner.class.getClassLoader());
		this.primary_button_text = in.readString();
		this.secondary_button_text = in.readString();
		this.prompt_name = in.readString();
	}

}
