package com.qualadex.android.model;

import com.google.gson.annotations.Expose;

/**
 * The "share the app" prompt, read from a product var: the dialog's texts and image, the link to
 * share, and when to show it (days after the free purchase, then days between prompts).
 */
public class HomeShareData {

    /**
     * Filled by Gson from the product var; a key absent there leaves its field null or 0.
     */
    @Expose
    public String title;

    @Expose
    public String text;

    @Expose
    public String button_text;

    @Expose
    public int attachment_id;

    @Expose
    public String message_text;

    @Expose
    public String url;

    /**
     * Added to the shared link as its sc query parameter.
     */
    @Expose
    public String sc;

    @Expose
    public int message_delay;

    @Expose
    public int message_interval;
}
