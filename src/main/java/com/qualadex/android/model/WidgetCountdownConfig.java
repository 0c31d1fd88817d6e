package com.qualadex.android.model;

import com.google.gson.annotations.Expose;

/**
 * Config of a countdown widget: the id of the user profile configuration holding the date.
 */
public class WidgetCountdownConfig {
    /**
     * A configuration id, not a date; it is 0 when the JSON lacks it.
     */
    @Expose
    public int user_profile_config;
}
