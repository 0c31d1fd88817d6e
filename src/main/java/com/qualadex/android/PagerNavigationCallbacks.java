package com.qualadex.android;

import androidx.annotation.Nullable;

import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;

/**
 * Implemented by the pager activity, which the pages ask to move and tell about the card shown.
 */
public interface PagerNavigationCallbacks {

    void disableSwiping();

    void enableSwiping();

    /**
     * The card at the index was tagged with a flashcard status id.
     */
    void flashcardColor(int index, int status);

    /**
     * The card at the index was answered and turned to its back.
     */
    void flashcardFlip(int index, FlashcardAsset flashcardAsset, @Nullable CategoryAsset categoryAsset);

    /**
     * A reviewed card was turned back to its front.
     */
    void flashcardReviewed(@Nullable CategoryAsset categoryAsset);

    void modelNext();

    void modelPrevious();

}
