// Stand-in for the Localytics SDK (com.localytics.android:library): how an in-app message is shown.
package com.localytics.android;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The look of one in-app message that a messaging listener may change before it shows: here only
 * the dismiss button's image.
 */
class InAppConfiguration {
    private final Bitmap mDismissButtonImage;

    InAppConfiguration(@NonNull InAppCampaign campaign, @Nullable Bitmap dismissButtonImage,
                       @NonNull MarketingLogger logger) {
        mDismissButtonImage = dismissButtonImage;
    }

    @Nullable
    Bitmap getDismissButtonImage() {
        return mDismissButtonImage;
    }
}
