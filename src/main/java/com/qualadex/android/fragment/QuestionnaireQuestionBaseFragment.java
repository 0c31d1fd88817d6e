/*
 * Builds the shared screen for a questionnaire question: a bold question text above a flexbox of
 * answer buttons, one for each answer of the current flashcard. onCreate captures the flashcard
 * from the questionnaire. onCreateView inflates the subclass layout, fills in the answers and then
 * calls additionalSetup so subclasses can attach click handling. updateLoadingUi blocks answer
 * taps while a load is running. Subclasses choose the layout and how wide each answer is, and they
 * read the shared button list to find selections.
 */
package com.qualadex.android.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.flexbox.FlexboxLayout;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.ui.ContentSmartView;

import java.util.ArrayList;

public abstract class QuestionnaireQuestionBaseFragment extends QuestionnaireBaseFragment {

    /**
     * Survives view recreation, so it is cleared before each rebuild; it holds the buttons in the
     * order of the flashcard's answers.
     */
    ArrayList<Button> mAnswerButtons = new ArrayList<>();
    FlashcardAsset mFlashcardAsset;

    abstract float getAnswerWidthFraction();

    abstract @LayoutRes int getContentView();

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the questionnaire has no current question, the flashcard stays null, and onCreateView
        // then shows no question or answers and never calls additionalSetup.
        if (mQuestionnaire.getQuestion() != null) {
            mFlashcardAsset = mQuestionnaire.getQuestion().getFlashcardAsset();
        }
    }

    @CallSuper
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.v();
        mView = inflater.inflate(getContentView(), container, false);
        if (mFlashcardAsset != null) {
            ContentSmartView questionView = mView.findViewById(R.id.question);
            questionView.setTextTypeFace(Typeface.BOLD);
            questionView.setContent(null, mFlashcardAsset.getQuestion());

            ArrayList<AnswerAsset> answers = mFlashcardAsset.getAnswers();

            FlexboxLayout answersContainer = mView.findViewById(R.id.answers);
            // Clearing both the container and the list stops a repeated onCreateView from keeping
            // buttons from an earlier view.
            answersContainer.removeAllViews();
            mAnswerButtons.clear();
            for (AnswerAsset answer : answers) {
                Button answerButton = ((Button) inflater.inflate(R.layout.questionnaire_button, answersContainer, false));
                FlexboxLayout.LayoutParams lp = (FlexboxLayout.LayoutParams) answerButton.getLayoutParams();
                // This is a fraction of the row: 0.45 lets two answers share a row, and 0.9 puts
                // one answer on each row.
                lp.setFlexBasisPercent(getAnswerWidthFraction());
                // The raw answer text, markup included, is the tag that subclasses report back as
                // the chosen answer, while the label shows it rendered as HTML.
                answerButton.setTag(answer.getText());
                answerButton.setText(Html.fromHtml(answer.getText(), 0));
                answersContainer.addView(answerButton);
                mAnswerButtons.add(answerButton);
            }
            // Runs only after every button is built and listed, so subclasses see the complete
            // set.
            additionalSetup();
        }

        return mView;
    }

    @CallSuper
    @Override
    public void updateLoadingUi(boolean isLoading, @Nullable String message) {
        super.updateLoadingUi(isLoading, message);

        if (mAnswerButtons != null) {
            for (Button answerButton : mAnswerButtons) {
                answerButton.setClickable(!isLoading);
            }
        }
    }

    void additionalSetup(){}
}
