package com.qualadex.android.model;

import com.google.gson.annotations.Expose;

/**
 * Config of a checklist widget: checklist ids in the order they are preferred.
 */
public class WidgetChecklistConfig {
    /**
     * The first id is preferred most; null when the JSON omits the list.
     */
    @Expose
    public int[] checklist_id_priority;
}
