/*
 * Single-choice question screen: tapping an answer toggles its selected state and at once reports
 * that answer's tag to the questionnaire callbacks to move on. Answers take a full row each when
 * there are more than two; otherwise two share a row.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;

public class QuestionnaireQuestionMCFragment extends QuestionnaireQuestionBaseFragment {

    public static QuestionnaireQuestionMCFragment newInstance(@NonNull NavigationItemAsset navigationItem) {
        Debug.v();
        QuestionnaireQuestionMCFragment fragment = new QuestionnaireQuestionMCFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    int getContentView() {
        return R.layout.fragment_questionnaire_question_mc;
    }

    @Override
    float getAnswerWidthFraction() {
        // Called only while a flashcard exists. For example, 3 answers give 0.9 each and are
        // stacked, while 2 answers give 0.45 each and sit on one row.
        return mFlashcardAsset.getAnswers().size() > 2 ? 0.9f : 0.45f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
    }

    @Override
    void additionalSetup() {
        for (Button mAnswerButton : mAnswerButtons) {
            // Without attached callbacks, a tap only toggles the selection and nothing is
            // reported.
            mAnswerButton.setOnClickListener(v-> {
                mAnswerButton.setSelected(!mAnswerButton.isSelected());
                if (mQuestionnaireCallbacks != null) {
                    mQuestionnaireCallbacks.onStartNextQuestion(mAnswerButton.getTag().toString());
                }
            });
        }
    }
}
