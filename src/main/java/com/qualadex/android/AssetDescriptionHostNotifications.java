package com.qualadex.android;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.qualadex.android.model.AttachmentAsset;

import java.util.ArrayList;

/**
 * Implemented by the activity that plays a list of attachments, for its player and description
 * fragments.
 */
public interface AssetDescriptionHostNotifications {

    ArrayList<AttachmentAsset> getAllAssets();

    AttachmentAsset getCurrentAsset();

    int getCurrentIndex();

    void setCurrentIndex(int index);

    /**
     * The last attachment finished playing.
     */
    void onFinished();

    /**
     * @param orientation An {@code ActivityInfo.SCREEN_ORIENTATION_*} value.
     */
    void requestOrientation(int orientation);

    /**
     * @param rating     1 up, 0 down, or null to clear the vote.
     * @param ratingType The vote's type string resource.
     */
    void saveRating(@Nullable Integer rating, @StringRes int ratingType);

}
