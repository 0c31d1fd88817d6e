package com.qualadex.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

/**
 * The point a user placed on a hotspot image, in the image's own pixels. Its JSON form is the
 * flashcard state's raw answer.
 */
public class HotspotEntry {
    @Expose
    private int x;
    @Expose
    private int y;

    /**
     * Lets Gson build an entry when it parses the raw answer.
     */
    public HotspotEntry() {
    }

    public HotspotEntry(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * True when the point lies in the hotspot's rectangle, edges included.
     */
    public boolean isAnsweredCorrectly(@Nullable HotspotAsset hotspotAsset) {
        // Edges count as a hit. With rectangle (10, 20)-(110, 80), the point (110, 80) is correct
        // and (111, 80) is not. A null hotspot is always wrong.
        return hotspotAsset != null
                && x >= hotspotAsset.getX1() && x <= hotspotAsset.getX2()
                && y >= hotspotAsset.getY1() && y <= hotspotAsset.getY2();
    }

    @NonNull
    @Override
    public String toString() {
        // Gives {"x":..,"y":..}, the form stored as the raw answer, so fromJson of this string
        // restores the entry.
        return new Gson().toJson(this);
    }
}
