/*
 * Reuses FlashcardBackAdapter to list one flashcard's question followed by its answers, without
 * the full interface. Position 0 is the question row, so the answers start at offset 1. Matrix
 * Grid questions take each answer row's view type from the parent's grid info.
 */
package com.qualadex.android.adapter;

import android.content.Context;

import androidx.annotation.NonNull;

public class DiscussionDialogAdapter extends FlashcardBackAdapter {

    public DiscussionDialogAdapter(@NonNull Context context) {

        super(context, null, null);
    }

    @Override
    public int getItemCount() {

        // Allow 1 more item for the question
        return getAnswersItemCount() + 1;
    }

    @Override
    boolean showFullUI() {

        return false;
    }

    @Override
    public int getItemViewType(int position) {

        // Return the type of the View
        if (position == 0) {
            // Question
            return 2;
        } else if ("Matrix Grid".equals(mFlashcardAsset.getQuestionType())) {
            // Matrix Grid Question
            return getMatrixGridInfo(null, position).itemType;
        }
        // Answer
        return 4;
    }

    @Override
    int getAnswersItemOffset() {

        return 1;
    }
}
