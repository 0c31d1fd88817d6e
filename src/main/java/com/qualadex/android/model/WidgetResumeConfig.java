package com.qualadex.android.model;

import com.google.gson.annotations.Expose;

/**
 * Config of a resume widget: the attachment shown as the card image.
 */
public class WidgetResumeConfig {
    /**
     * An attachment id, not a URL; it is 0 when the JSON lacks it.
     */
    @Expose
    public int resume_card_attachment_id;
}
