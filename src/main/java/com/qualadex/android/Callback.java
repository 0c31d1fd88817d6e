package com.qualadex.android;

/**
 * Reports on the main thread whether a background task succeeded.
 */
public interface Callback {

    /**
     * false covers every kind of failure; no reason is given.
     */
    void onCompleted(boolean success);

}
