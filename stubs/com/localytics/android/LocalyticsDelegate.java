// Stand-in for the Localytics SDK (com.localytics.android:library): what the SDK's parts ask of its core.
package com.localytics.android;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

interface LocalyticsDelegate {
    /** The application context, or null before Localytics.integrate. */
    @Nullable
    Context getAppContext();

    /** The image of the in-app dismiss button, or null for the default one. */
    @Nullable
    Bitmap getInAppDismissButtonImage();

    @NonNull
    Localytics.InAppMessageDismissButtonLocation getInAppDismissButtonLocation();

    boolean isInAppDismissButtonHidden();
}
