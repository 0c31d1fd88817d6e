package com.qualadex.android.model;

import com.google.gson.annotations.Expose;

/**
 * Config of a messages marquee widget: days after the newest message until the widget hides
 * (0 or less: never).
 */
public class WidgetMessagesMarqueeConfig {
    /**
     * When the JSON lacks this field it is 0, so the widget never hides.
     */
    @Expose
    public int days_until_disappear;
}
