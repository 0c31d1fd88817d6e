package com.qualadex.android.model;

import android.database.Cursor;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * A grouping of type "Quiz" with the flashcards it asks, in order; its card state comes from
 * whether the first and last of them are answered.
 */
public class QuizGroupingAsset extends GroupingAsset {
    /**
     * Starts empty and is filled by the caller through getFlashcardAssets, which hands out this
     * same list rather than a copy.
     */
    private final ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();

    public QuizGroupingAsset(Cursor cursor) {
        super(cursor);
    }

    /**
     * Copies the grouping's data; its state starts anew.
     */
    public QuizGroupingAsset(@NonNull GroupingAsset groupingAsset) {
        // Only these fields are carried over; a field added to GroupingAsset must also be copied
        // here, or it is lost.
        setId(groupingAsset.getId());
        setPurchased(groupingAsset.isPurchased());
        setName(groupingAsset.getName());
        setGroupingType(groupingAsset.getGroupingType());
        setCreatedAt(groupingAsset.getCreatedAt());
        setUpdatedAt(groupingAsset.getUpdatedAt());
        setCompletionTime(groupingAsset.getCompletionTime());
        setCategoryId(groupingAsset.getCategoryId());
    }

    public ArrayList<FlashcardAsset> getFlashcardAssets() {
        return flashcardAssets;
    }
}
