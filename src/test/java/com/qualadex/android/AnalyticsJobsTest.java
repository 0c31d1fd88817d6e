package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.localytics.android.Localytics;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The analytics SDK as the app starts it (job 80): the install referrer collected on start.
 */
public class AnalyticsJobsTest extends AppTest {

    @Test
    public void appStartCollectsTheInstallReferrerWhereThePlayStoreGivesIt() {
        // This device has no Play Store: the referrer can't be had and is not asked for again.
        SharedPreferences preferences = AppHost.app().getSharedPreferences("localytics", Context.MODE_PRIVATE);
        // A stored empty value, unlike the missing key that would give null, records that the
        // lookup already ran.
        assertEquals("", preferences.getString("attribution_id", null));

        // A new install on a device with the Play Store, started as Analytics.init starts the SDK.
        preferences.edit().clear().commit();
        installPlayStore("utm_source=nurse_blog&utm_medium=banner");
        Localytics.integrate(AppHost.app());
        // The referrer's reply is handled on the main looper. Idling runs it before the preference
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=nurse_blog&utm_medium=banner", preferences.getString("attribution_id", null));
    }

    /** The Play Store with its install referrer service, as a device that has it. */
    private static void installPlayStore(String referrer) {
        ShadowPackageManager packages = shadowOf(AppHost.app().getPackageManager());
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        packages.installPackage(store);
        ComponentName service = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        packages.addServiceIfNotPresent(service);
        // The filter lets the bind intent resolve by its action. The mapping below then binds it
        // to the stub.
        packages.addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service);
        shadowOf(AppHost.app()).setComponentNameAndServiceForBindServiceForIntent(bind, service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle details = new Bundle();
                details.putString("install_referrer", referrer);
                return details;
            }
        });
    }
}
