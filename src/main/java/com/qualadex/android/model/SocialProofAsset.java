/*
 * Holds four member activity counters, filled from JSON through the @Expose fields and handed
 * between screens as a Parcelable. The Parcel constructor reads the four longs in exactly the
 * order writeToParcel writes them, so the two lists must change together.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * Member activity counts shown by the social proof widget and its details screen.
 */
public class SocialProofAsset extends Asset {

    public static final Parcelable.Creator<SocialProofAsset> CREATOR = new Parcelable.Creator<SocialProofAsset>() {
        @Override
        public SocialProofAsset createFromParcel(Parcel in) {
            return new SocialProofAsset(in);
        }

        @Override
        public SocialProofAsset[] newArray(int size) {
            return new SocialProofAsset[size];
        }
    };

    /**
     * Members active in the last hour.
     */
    @Expose
    public long total_active_users_1h;

    @Expose
    public long total_active_users;

    @Expose
    public long total_questions_answered;

    /**
     * Questions answered in the last 24 hours.
     */
    @Expose
    public long total_questions_answered_24h;

    public SocialProofAsset() {
    }

    /**
     * Same order as writeToParcel; swapping two reads would silently swap the counts, since all
     * four are longs.
     */
    protected SocialProofAsset(Parcel in) {
        total_active_users_1h = in.readLong();
        total_active_users = in.readLong();
        total_questions_answered = in.readLong();
        total_questions_answered_24h = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(total_active_users_1h);
        dest.writeLong(total_active_users);
        dest.writeLong(total_questions_answered);
        dest.writeLong(total_questions_answered_24h);
    }
}
