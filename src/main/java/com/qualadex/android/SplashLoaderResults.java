/*
 * Carries the splash screen's outcome: whether to show an upgrade, a message, an account result
 * code and an optional questionnaire navigation item. It is passed between components as a
 * Parcelable, and toString renders it as Gson JSON. The parcel constructor must read fields in the
 * same order writeToParcel writes them.
 */
package com.qualadex.android;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.qualadex.android.model.NavigationItemAsset;

public class SplashLoaderResults implements Parcelable {

    public boolean showUpgrade;
    public String message;
    public int userAccountResultCode;
    public NavigationItemAsset questionnaireNavigationItem;

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt((byte)(showUpgrade ? 1 : 0));
        dest.writeString(message);
        dest.writeInt(userAccountResultCode);
        // The flags are passed through so the nested item is written under the same parcel flags.
        dest.writeParcelable(questionnaireNavigationItem, flags);
    }

    public SplashLoaderResults() {
    }

    private SplashLoaderResults(Parcel in) {
        showUpgrade = in.readByte() != 0;
        message = in.readString();
        userAccountResultCode = in.readInt();
        // The item's own class loader is needed to rebuild the nested Parcelable; a null written
        // value reads back as null.
        questionnaireNavigationItem = in.readParcelable(NavigationItemAsset.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a parcel.
     */
    public static final Creator<SplashLoaderResults> CREATOR = new Creator<SplashLoaderResults>() {

        @Override
        public SplashLoaderResults createFromParcel(Parcel in) {
            return new SplashLoaderResults(in);
        }

        @Override
        public SplashLoaderResults[] newArray(int size) {
            return new SplashLoaderResults[size];
        }
    };
}
