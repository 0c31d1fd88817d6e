// Stand-in for the BioDigital HumanKit SDK (com.biodigital.humansdk): SDK set-up and stored models.
package com.biodigital.humansdk;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Set-up accepts the keys the app already checked and answers at once; no model is ever
 * downloaded, since the stand-in has no model service.
 */
public class HKServices {
    private static final HKServices sInstance = new HKServices();

    private HKServices() {
    }

    @NonNull
    public static HKServices getInstance() {
        return sInstance;
    }

    public void setup(@NonNull Context context, @NonNull HKServicesInterface servicesInterface) {
        servicesInterface.onValidSDK();
    }

    public boolean modelDownloaded(@NonNull String modelId) {
        return false;
    }
}
