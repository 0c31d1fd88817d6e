/*
 * Multi-select question screen: tapping an answer only toggles its selection, and a separate next
 * button sends the tags of all selected answers together. The next button is enabled and fully
 * opaque only while at least one answer is selected, and it is dimmed to 0.3 alpha otherwise.
 * While loading, it is disabled whatever the selection.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class QuestionnaireQuestionSATAFragment extends QuestionnaireQuestionBaseFragment {

    /**
     * Stays null when the question has no flashcard, because additionalSetup then never runs.
     */
    private View nextButton;

    public static QuestionnaireQuestionSATAFragment newInstance(@NonNull NavigationItemAsset navigationItem) {
        Debug.v();
        QuestionnaireQuestionSATAFragment fragment = new QuestionnaireQuestionSATAFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
    }

    @Override
    float getAnswerWidthFraction() {
        return 0.45f;
    }

    @Override
    int getContentView() {
        return R.layout.fragment_questionnaire_question_sata;
    }

    @Override
    void additionalSetup() {
        nextButton = mView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(view->{
            if (mQuestionnaireCallbacks != null) {
                // Tags are gathered in the order the answers are shown, skipping unselected ones.
                ArrayList<String> answerIds = new ArrayList<> ();
                for (Button mAnswerButton : mAnswerButtons) {
                    if (mAnswerButton.isSelected()) {
                        answerIds.add(mAnswerButton.getTag().toString());
                    }
                }
                mQuestionnaireCallbacks.onStartNextQuestion(answerIds);
            }
        });
        for (Button mAnswerButton : mAnswerButtons) {
            mAnswerButton.setOnClickListener(v-> {
                mAnswerButton.setSelected(!mAnswerButton.isSelected());
                // Re-evaluated on every tap; for example, deselecting the last selected answer
                // disables and dims the next button.
                boolean isSelected = isNextButtonEnabled();
                nextButton.setEnabled(isSelected);
                nextButton.setAlpha(isSelected ? 1f : 0.3f);
            });
        }
    }

    @Override
    public void updateLoadingUi(boolean isLoading, @Nullable String message) {
        super.updateLoadingUi(isLoading, message);

        if (nextButton != null) {
            // When loading ends, the button is re-enabled only if some answer is still selected.
            nextButton.setEnabled(!isLoading && isNextButtonEnabled());
        }
    }

    /**
     * Returns true as soon as any answer button is selected, and false when there are no answers
     * or none is selected.
     */
    private boolean isNextButtonEnabled() {
        for (Button mAnswerButton : mAnswerButtons) {
            if (mAnswerButton.isSelected()) {
                return true;
            }
        }
        return false;
    }


}
