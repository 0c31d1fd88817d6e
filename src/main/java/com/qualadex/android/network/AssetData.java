package com.qualadex.android.network;

import java.util.ArrayList;

/**
 * The assets of every page of one download and the outcome of its last page request.
 *
 * @param <T> The asset type.
 */
public class AssetData<T> {

    public boolean successful;

    public int status;

    /**
     * The server time of the first successful page in seconds, else the time the download
     * started from.
     */
    public long lastUpdatedAt;

    /**
     * Holds the assets of every page, so it may have items even when the last request failed.
     */
    public ArrayList<T> assets = new ArrayList<>();

}
