// Stand-in for the Localytics SDK (com.localytics.android:library): SDK-wide switches.
package com.localytics.android;

final class Constants {
    private static volatile boolean sTestModeEnabled;

    private Constants() {
    }

    /** Test mode shows campaigns as they are set up, with hints such as a download toast. */
    static boolean isTestModeEnabled() {
        return sTestModeEnabled;
    }

    static void setTestModeEnabled(boolean enabled) {
        sTestModeEnabled = enabled;
    }
}
