// Stand-in for the Localytics SDK (com.localytics.android:library): an in-app campaign ready to show.
package com.localytics.android;

import androidx.annotation.NonNull;

import java.util.Map;

class InAppCampaign {
    private final String mHtmlUrl;
    private final Map<String, String> mTemplateParams;
    private final Localytics.InAppMessageDismissButtonLocation mDismissButtonLocation;
    private final boolean mDismissButtonHidden;

    InAppCampaign(@NonNull String htmlUrl, @NonNull Map<String, String> templateParams,
                  @NonNull Localytics.InAppMessageDismissButtonLocation dismissButtonLocation,
                  boolean dismissButtonHidden) {
        mHtmlUrl = htmlUrl;
        mTemplateParams = templateParams;
        mDismissButtonLocation = dismissButtonLocation;
        mDismissButtonHidden = dismissButtonHidden;
    }

    @NonNull
    String getHtmlUrl() {
        return mHtmlUrl;
    }

    /** Values for the creative's template, such as "display_width" and "display_height". */
    @NonNull
    Map<String, String> getTemplateParams() {
        return mTemplateParams;
    }

    @NonNull
    Localytics.InAppMessageDismissButtonLocation getDismissButtonLocation() {
        return mDismissButtonLocation;
    }

    boolean isDismissButtonHidden() {
        return mDismissButtonHidden;
    }
}
