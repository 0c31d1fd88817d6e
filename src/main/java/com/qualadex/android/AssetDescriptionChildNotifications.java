package com.qualadex.android;

/**
 * Implemented by the player and description fragments; the host tells them what changed.
 */
public interface AssetDescriptionChildNotifications {

    void assetViewsUpdated();

    void contentSourceUpdated();

    /**
     * Another attachment became the current one.
     */
    void indexUpdated();

    /**
     * The playlist is over.
     */
    void notifyFinish();

    void ratingUpdated();

}
