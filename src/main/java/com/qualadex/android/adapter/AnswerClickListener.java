/*
 * Click listener that keeps a flashcard adapter, a parent view group, three positions and a
 * blank-text answer holder from its constructor. On each click it hands them, together with the
 * clicked view, to FlashcardAdapter.selectBlankTextAnswer.
 */
package com.qualadex.android.adapter;

import android.view.View;
import android.view.ViewGroup;

public final class AnswerClickListener implements View.OnClickListener {
    /**
     * Every field is final and set once, so a listener always reports the positions it was built
     * with; different positions need a new listener.
     */
    public final FlashcardAdapter flashcardAdapter;
    public final ViewGroup parent;
    public final int positionA;
    public final int positionB;
    public final int positionC;
    public final FlashcardAdapter.BlankTextCompletionAnswerHolder answerHolder;

    public AnswerClickListener(
        final FlashcardAdapter flashcardAdapter,
        final ViewGroup parent,
        final int positionA,
        final int positionB,
        final int positionC,
        final FlashcardAdapter.BlankTextCompletionAnswerHolder answerHolder) {
        this.flashcardAdapter = flashcardAdapter;
        this.parent = parent;
        this.positionA = positionA;
        this.positionB = positionB;
        this.positionC = positionC;
        this.answerHolder = answerHolder;
    }

    @Override
    public final void onClick(final View v) {
        flashcardAdapter.selectBlankTextAnswer(parent, positionA, positionB, positionC, answerHolder, v);
    }
}
