/*
 * Holds three Gson-exposed strings, message_text, url and sc, and moves them through a Parcel. The
 * only constructor is private and reads a Parcel, so code outside this class can create one only
 * through CREATOR, reflection aside.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.Objects;

public class FlashcardShareData implements Parcelable {

    /**
     * Creator used to create instance of the parcelable.
     */
    public static final Creator<FlashcardShareData> CREATOR = new Creator<FlashcardShareData>() {
        @Override
        public FlashcardShareData createFromParcel(Parcel source) {
            return new FlashcardShareData(source);
        }

        @Override
        public FlashcardShareData[] newArray(int size) {
            return new FlashcardShareData[size];
        }
    };

    /**
     * Serialized attributes.
     */
    @Expose
    public String message_text;
    @Expose
    public String url;
    @Expose
    public String sc;

    /**
     * Constructor for creating object from parcelable.
     */
    private FlashcardShareData(Parcel source) {
        // The read order must match writeToParcel (message_text, url, sc); if only one side
        // changes, the values end up in the wrong fields.
        message_text = source.readString();
        url = source.readString();
        sc = source.readString();
    }

    @Override
    public int describeContents() {
        // Only strings are written, so no special content flags apply.
        return 0;
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts nulls, so any of the three strings may be null here.
        return Objects.hash(message_text, url, sc);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message_text);
        dest.writeString(url);
        dest.writeString(sc);
    }
}
