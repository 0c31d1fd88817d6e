package com.qualadex.android.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * Config of the today widget. quickStartNavItem is not part of the JSON: the widget loads it from
 * today_quick_start_nav_item_id.
 */
public class WidgetTodayConfig {
    @Expose
    public String today_goal_card_title;

    @Expose
    public int today_quick_start_nav_item_id;

    @Expose
    public ArrayList<StudyGoalOption> today_suggested_goals;

    /**
     * Gson skips transient fields; this stays null until the widget sets it.
     */
    public transient NavigationItemAsset quickStartNavItem;
}
