package com.qualadex.android.model;

import com.google.gson.annotations.Expose;

/**
 * One benefit slide of the preferred subscription offer, read from the
 * preferred_po_modal_slides product var.
 */
public class PreferredPoModalSlide {

    /**
     * Gson leaves this 0 when the slide JSON has no attachment_id.
     */
    @Expose
    public int attachment_id;

    @Expose
    public String line1;

    @Expose
    public String line2;

    @Expose
    public int order;

    /**
     * Set only on the built-in slide used when the product var has none; not part of the JSON.
     */
    public transient boolean showDefaultImage;
}
