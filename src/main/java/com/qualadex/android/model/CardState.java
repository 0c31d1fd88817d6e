package com.qualadex.android.model;

import androidx.annotation.DrawableRes;

/**
 * A dashboard card whose progress state is loaded after the card is shown: 0 not loaded yet,
 * 1 not started, 2 in progress, 4 completed.
 */
public interface CardState {
    @DrawableRes
    int getIcon();

    String getCardLabel();

    /**
     * Minutes to complete, 0 when unknown.
     */
    int getCompletionTime();

    /**
     * 0 until the progress load calls setState with 1, 2 or 4.
     */
    int getState();

    void setState(int state);
}
