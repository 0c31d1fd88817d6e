// Stand-in for the Localytics SDK (com.localytics.android:library): an in-app campaign's creative, read from the campaign JSON.
package com.localytics.android;

import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import org.json.JSONObject;

import java.util.Map;

/**
 * Reads "campaign_id", "creative_id", "devices" ("phone", "tablet" or "both") and, per device kind
 * ("phone_" or "tablet_" prefix), "location" (the creative's URL) and "size_width"/"size_height"
 * (in dp).
 */
class InAppCreativeJson {
    private final JSONObject mJson;

    @VisibleForTesting
    InAppCreativeJson(@NonNull JSONObject json) {
        mJson = json;
    }

    int getCampaignId() {
        return mJson.optInt("campaign_id");
    }

    int getCreativeId() {
        return mJson.optInt("creative_id");
    }

    @NonNull
    String getDevices() {
        return mJson.optString("devices", "both");
    }

    /** The creative's URL for tablets or for phones. */
    @NonNull
    String getLocation(boolean tablet) {
        return mJson.optString(tablet ? "tablet_location" : "phone_location");
    }

    /** The display size of the creative made for the devices it names (phone unless "tablet"). */
    @NonNull
    Point getInAppSize() {
        String prefix = "tablet".equals(getDevices()) ? "tablet_" : "phone_";
        return new Point(mJson.optInt(prefix + "size_width"), mJson.optInt(prefix + "size_height"));
    }

    @NonNull
    InAppCampaign getCampaign(@NonNull String htmlUrl,
                              @NonNull Map<String, String> templateParams,
                              @NonNull Localytics.InAppMessageDismissButtonLocation dismissButtonLocation,
                              boolean dismissButtonHidden) {
        return new InAppCampaign(htmlUrl, templateParams, dismissButtonLocation, dismissButtonHidden);
    }
}
