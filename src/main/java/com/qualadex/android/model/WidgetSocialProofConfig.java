/*
 * Carries the social proof widget's texts and share fields from Gson JSON and across a Parcel.
 * writeToParcel and the Parcel constructor handle the same ten fields in the same order: one int,
 * then nine strings. A new field therefore has to be added at the same position in both, or every
 * later field reads the wrong value.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * Config of the social proof widget, handed on to the details screen. bgImageUrl is not part of
 * the JSON: the widget sets it from social_proof_attachment_id.
 */
public class WidgetSocialProofConfig implements Parcelable {

    /**
     * Rebuilding goes through the protected Parcel constructor, which reads fields in exactly the
     * order writeToParcel writes them.
     */
    public static final Parcelable.Creator<WidgetSocialProofConfig> CREATOR = new Parcelable.Creator<WidgetSocialProofConfig>() {
        @Override
        public WidgetSocialProofConfig createFromParcel(Parcel in) {
            return new WidgetSocialProofConfig(in);
        }

        @Override
        public WidgetSocialProofConfig[] newArray(int size) {
            return new WidgetSocialProofConfig[size];
        }
    };

    @Expose
    public int social_proof_attachment_id;

    @Expose
    public String social_proof_header;

    @Expose
    public String social_proof_title;

    @Expose
    public String social_proof_description;

    @Expose
    public String social_proof_share_title;

    @Expose
    public String social_proof_share_text;

    @Expose
    public String social_proof_share_description;

    @Expose
    public String social_proof_share_url;

    @Expose
    public String social_proof_share_sc;

    /**
     * Marked transient, so Gson neither reads nor writes it. It is still written to the Parcel, so
     * the image URL survives the hand-off to another screen.
     */
    public transient String bgImageUrl;

    public WidgetSocialProofConfig() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The attachment id is written first as an int and read first by the Parcel constructor.
        dest.writeInt(social_proof_attachment_id);
        dest.writeString(social_proof_header);
        dest.writeString(social_proof_title);
        dest.writeString(social_proof_description);
        dest.writeString(social_proof_share_title);
        dest.writeString(social_proof_share_text);
        dest.writeString(social_proof_share_description);
        dest.writeString(social_proof_share_url);
        dest.writeString(social_proof_share_sc);
        // Written last, after all the JSON fields, and read last in the same way.
        dest.writeString(bgImageUrl);
    }

    protected WidgetSocialProofConfig(Parcel in) {
        // Reads must follow writeToParcel's order exactly: the int first, then the strings from
        // header through share_sc, then bgImageUrl.
        social_proof_attachment_id = in.readInt();
        social_proof_header = in.readString();
        social_proof_title = in.readString();
        social_proof_description = in.readString();
        social_proof_share_title = in.readString();
        social_proof_share_text = in.readString();
        social_proof_share_description = in.readString();
        social_proof_share_url = in.readString();
        social_proof_share_sc = in.readString();
        bgImageUrl = in.readString();
    }
}
