package com.qualadex.android.model;

import java.util.ArrayList;

/**
 * One page of an api list response: the assets read from it and the total count the server
 * reports for all pages.
 */
public class ResponseData<T> {
    /**
     * The count over all pages, so it can be larger than this page's assets.size().
     */
    public int totalRecords;
    public ArrayList<T> assets = new ArrayList<>();
}
