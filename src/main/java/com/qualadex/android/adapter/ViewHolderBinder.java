package com.qualadex.android.adapter;

/**
 * A view holder that fills its views itself when the adapter binds it.
 */
public interface ViewHolderBinder {

    /**
     * Runs on every bind, so it must overwrite what a recycled view still shows.
     */
    void bind();

}
