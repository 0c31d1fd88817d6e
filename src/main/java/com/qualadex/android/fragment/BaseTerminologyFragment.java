/*
 * Shows a flashcard's question and first answer in two content views and turns taps on
 * web-rendered content into a card flip. updateView fills both views from mFlashcardAsset when
 * flashcard data loads, then sets their click handling. flip does nothing on its own; it forwards
 * to the parent fragment only when that parent is a TerminologyContainerFragment. Embedded media
 * is paused in onPause, and the question container's minimum height is recomputed on each
 * configuration change.
 */
package com.qualadex.android.fragment;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.ui.ContentWebView;

public abstract class BaseTerminologyFragment extends SuperFlashcardFragment {
    View mQuestionContainer;
    ContentSmartView mQuestionView;
    ContentSmartView mAnswerView;

    private void setContentClickable() {
        setSmartViewClickable(mQuestionView, mAnswerView);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setSmartViewClickable(@Nullable ContentSmartView... smartViews) {
        Debug.v();
        if (smartViews != null) {
            for (ContentSmartView smartView : smartViews) {
                if (smartView != null) {
                    View view = smartView.getRenderedView();
                    if (view instanceof ContentWebView) {
                        smartView.setClickable(true);
                        view.setHorizontalScrollBarEnabled(false);
                        // Returning true for ACTION_MOVE consumes drags, so the web view does not
                        // scroll on them. Other touch events are not consumed and reach the click
                        // listener, so a tap flips the card.
                        view.setOnTouchListener((v, event) -> event.getAction() == MotionEvent.ACTION_MOVE);
                        view.setOnClickListener(v -> {
                            // A tap on web content always flips to the back with the unanswered
                            // status.
                            flip(true, FlashcardStatus.getInstance(mContext).unanswered);
                        });
                    } else {
                        smartView.setClickable(false);
                    }
                }
            }
        }
    }

    private void stopEmbeddedMediaPlayback(@Nullable ContentSmartView... contentSmartViews) {
        Debug.v();
        if (contentSmartViews != null) {
            for (ContentSmartView contentSmartView : contentSmartViews) {
                if (contentSmartView != null) {
                    View renderedView = contentSmartView.getRenderedView();
                    if (renderedView instanceof ContentWebView) {
                        ((ContentWebView) renderedView).pauseEmbeddedMedia();
                    }
                }
            }
        }
    }

    protected void flip(boolean showBack, int status) {
        Debug.v("status: %d", status);
        Fragment parent = getParentFragment();
        if (parent instanceof TerminologyContainerFragment) {
            ((TerminologyContainerFragment) parent).flip(showBack, status);
        }
    }

    /**
     * Only the question container reacts, flipping to the back as unanswered. Other ids are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if(id == R.id.question_container){
            flip(true, FlashcardStatus.getInstance(mContext).unanswered);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Debug.v();

        // The display height can change with a new configuration, such as a rotation, so the
        // minimum is recomputed from the new metrics.
        setMinimumCardHeight();
    }

    @Override
    public void onPause() {
        super.onPause();

        Debug.v();

        // Stops embedded media in both views so it does not keep playing once the fragment leaves
        // the foreground.
        stopEmbeddedMediaPlayback(mQuestionView, mAnswerView);
    }

    /**
     * Takes 40 percent of the display height, so 2000 px gives 800. On the back fragment, the
     * navigation bar height is subtracted as well. mQuestionContainer must already be bound.
     */
    void setMinimumCardHeight() {
        Debug.v();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int height = (int) ((float)displayMetrics.heightPixels * .40);
        if(this instanceof TerminologyBackFragment){
            int bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.navigation_bar_height);
            height -= bottomMargin;
        }
        mQuestionContainer.setMinimumHeight(height);
    }

    @Override
    public void updateView(int updateType) {
        Debug.v(updateType);
        switch (updateType) {
            case FlashcardContainerFragment.LOADER_FLASHCARD:
                Debug.v("Updating flashcards: %s", mFlashcardAsset);
                if (mFlashcardAsset != null) {
                    if (mQuestionView != null) {
                        String rawContent = mFlashcardAsset.getQuestion();
                        mQuestionView.setContent(mFlashcardAsset, rawContent);
                        // The content description joins the asset id and the raw question with
                        // "::".
                        mQuestionContainer.setContentDescription(mFlashcardAsset.getId() + "::" + rawContent);
                    }
                    // Only the first answer is shown, and the answer view is left untouched when
                    // the answer list is empty.
                    if (mAnswerView != null && mFlashcardAsset.getAnswers().size() > 0) {
                        AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(0);
                        final String rawContent = answerAsset.getRawContent();
                        mAnswerView.setContent(answerAsset, rawContent);
                    }
                    // Runs after the content is set, so that the click wiring inspects the view
                    // type each smart view has just rendered.
                    setContentClickable();
                }
                break;
            // Category loads are only logged and change no views.
            case FlashcardContainerFragment.LOADER_CATEGORY:
                Debug.v("Updating category: %s", mCategoryAsset);
                break;
        }
    }

}
