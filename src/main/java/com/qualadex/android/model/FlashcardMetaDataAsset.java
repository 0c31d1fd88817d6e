/*
 * Carries a flashcard's answered and answered-correctly counts plus a list of per-answer
 * percentages. Gson fills these from the exposed fields, and the list comes from the "records"
 * key. The object also travels as a Parcelable. The parcel constructor reads the two counts and
 * then the list in the same order that writeToParcel writes them, so the two methods must change
 * together.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

@Api(path = "flashcard_meta_data")
public class FlashcardMetaDataAsset extends Asset {

    /**
     * Creator used to create instance of the parcelable.
     */
    public static final Parcelable.Creator<FlashcardMetaDataAsset> CREATOR = new Parcelable.Creator<FlashcardMetaDataAsset>() {
        @Override
        public FlashcardMetaDataAsset createFromParcel(Parcel source) {
            return new FlashcardMetaDataAsset(source);
        }

        @Override
        public FlashcardMetaDataAsset[] newArray(int size) {
            return new FlashcardMetaDataAsset[size];
        }
    };

    /**
     * Serialized attributes.
     */
    @Expose
    public int num_answered;
    @Expose
    public int num_answered_correctly;

    /**
     * Per answer statistics.
     */
    @SerializedName("records")
    @Expose
    public ArrayList<AnswerStat> answer_stats = new ArrayList<>();

    /**
     * Default constructor for creating object.
     */
    public FlashcardMetaDataAsset() {

    }

    /**
     * Constructor for creating object from parcelable.
     *
     * @param parcel provided to initialize the object
     */
    public FlashcardMetaDataAsset(Parcel parcel) {
        num_answered = parcel.readInt();
        num_answered_correctly = parcel.readInt();
        // readList appends into the list the field initializer already created, so the result
        // holds only the parceled entries. AnswerStat is Serializable, which lets writeList and
        // readList round-trip each entry.
        parcel.readList(answer_stats, AnswerStat.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        // The hash combines both counts and the stat list.
        return Objects.hash(num_answered, num_answered_correctly, answer_stats);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(num_answered);
        dest.writeInt(num_answered_correctly);
        dest.writeList(answer_stats);
    }

    /**
     * Each entry pairs an answer id with its percentage and is written with Java serialization
     * when the list is parceled.
     */
    public static class AnswerStat implements Serializable {

        /**
         * Serialized attributes.
         */
        @Expose
        public int answer_id;
        @Expose
        public int percentage;
    }
}
