// Stand-in for the Localytics SDK (com.localytics.android:library): hears that an in-app message was closed.
package com.localytics.android;

interface InAppDialogCallback {
    void onDismissed();
}
