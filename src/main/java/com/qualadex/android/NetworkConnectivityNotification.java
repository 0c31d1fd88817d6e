package com.qualadex.android;

/**
 * Told on the main thread when the network becomes available or is lost.
 */
public interface NetworkConnectivityNotification {

    void networkStatusChanged(boolean hasNetwork);

}
