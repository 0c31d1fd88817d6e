/*
 * Lazily created singleton that decides whether the anatomy SDK can be used and starts it.
 * bIsSDKSetup holds three states: null before setup has reached a decision, false when manifest
 * keys are missing, the user is not a subscriber or the SDK reports itself invalid, and true once
 * the SDK calls back as valid. Only the valid callback makes isHKAvailable true, and that callback
 * may arrive after setup returns. Until then, the availability checks and isModuleDownloaded
 * report false.
 */
package com.qualadex.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.biodigital.humansdk.HKServices;
import com.biodigital.humansdk.HKServicesInterface;

public class HKHelper {
    /**
     * Boxed so null can mean "not decided yet"; it is written from setup and from the SDK
     * callbacks.
     */
    private Boolean bIsSDKSetup;

    private static HKHelper sInstance;

    private HKHelper() {
        Debug.v();
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized HKHelper getInstance() {
        Debug.v();

        if (sInstance == null) {
            // Looper.prepare throws if the thread already has a Looper, so it is called only when
            // none exists.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            sInstance = new HKHelper();
        }
        return sInstance;
    }

    /**
     * Reads the app's manifest meta-data and needs both the API key and the secret to be
     * non-empty. A missing bundle or an unknown package name also yields false.
     */
    private static boolean isSDKSetup(@NonNull Context applicationContext) {
        Debug.v();

        boolean isSetup = true;
        try {
            ApplicationInfo applicationInfo = applicationContext.getPackageManager().getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            String apiKey, apiSecret;
            /*
            ** Verify that API Key and Secret have been set up correctly in the AndroidManifest.xml
            */
            if (bundle != null) {
                apiKey = bundle.getString("com.biodigital.humansdk.API_KEY");
                apiSecret = applicationInfo.metaData.getString("com.biodigital.humansdk.API_SECRET");
                // Logs the key itself but only whether the secret is present.
                Debug.v("apiKey: %s, apiSecret set: %b", apiKey, !TextUtils.isEmpty(apiSecret));

                if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(apiSecret)) {
                    isSetup = false;
                }
            } else {
                isSetup = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Debug.v(e);
            isSetup = false;
        }
        Debug.v("isSDKSetup: %b", isSetup);
        return isSetup;
    }

    public void destroy() {
        Debug.v();

        // Clears only the static reference; anyone still holding the old instance keeps its flag,
        // and the next getInstance builds a fresh one with the flag null.
        sInstance = null;
    }

    public boolean isHKAvailable() {
        // The initialized check runs first, so the Boolean is never unboxed while null.
        return isHKInitialized() && bIsSDKSetup;
    }

    public boolean isHKInitialized() {
        return (bIsSDKSetup != null);
    }

    public boolean isModuleDownloaded(@NonNull String url) {
        if (isHKAvailable()) {
            HKServices hkServices = HKServices.getInstance();
            return hkServices.modelDownloaded(url);
        }
        return false;
    }

    public void setup(@NonNull final Context context) {
        Debug.v();

        boolean isSetupCompleted, isSDKSetup;

        // Only a validated true result skips setup; after a false result, calling setup again
        // repeats the whole check.
        if (isHKAvailable()) {
            Debug.v("SKD already setup with validated sdk response");
            return;
        }

        isSDKSetup = isSDKSetup(context);
        Debug.v("isSDKSetup: %b", isSDKSetup);

        if (!isSDKSetup) {
            Debug.v("SDK keys are not setup for this app");
            bIsSDKSetup = false;
            return;
        }

        // Non-subscribers never reach the SDK setup and are marked unavailable at once.
        isSetupCompleted = UserHelper.isSubscriptionUser(context);
        Debug.v("isSubscriptionUser: %b", isSetupCompleted);
        if (isSetupCompleted) {
            Debug.v("Setting up HK service");
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            // Results arrive through these callbacks, so bIsSDKSetup stays null until the SDK
            // answers.
            HKServices.getInstance().setup(context.getApplicationContext(), new HKServicesInterface() {
                @Override
                public void onValidSDK() {
                    Debug.v("Valid SDK");
                    bIsSDKSetup = true;
                }

                @Override
                public void onInvalidSDK() {
                    Debug.v("Invalid SDK");
                    bIsSDKSetup = false;
                }

                @Override
                public void onModelDownloaded(final String title) {
                    Debug.v("Model Downloaded: %s", title);
                }

                @Override
                public void onModelsLoaded() {
                    Debug.v("Modules Downloaded");
                }
            });
        } else {
            Debug.v("User is not a subscription user");
            bIsSDKSetup = false;
        }
    }
}
