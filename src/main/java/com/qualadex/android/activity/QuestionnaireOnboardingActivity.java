/*
 * Drives a questionnaire one page at a time through a single restartable loader with id 0. Each
 * step calls load, which packs the current questionnaire, the direction and the options into
 * loader args, shows loading on the current fragment and forces a fresh load. onLoadFinished then
 * either finishes the activity or swaps in the fragment for the welcome screen, a question or the
 * summary. Fragments report back through the QuestionnaireCallbacks methods, which attach the
 * answer to the current question and call load again. mQuestionnaire holds the last accepted
 * result, and bGoBack holds the direction of the pending load.
 */
package com.qualadex.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.qualadex.android.QuestionnaireCallbacks;
import com.qualadex.android.QuestionnaireHelper;
import com.qualadex.android.QuestionnaireNavigation;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.fragment.QuestionnaireDatePickerFragment;
import com.qualadex.android.fragment.QuestionnaireQuestionMCFragment;
import com.qualadex.android.fragment.QuestionnaireQuestionSATAFragment;
import com.qualadex.android.fragment.QuestionnaireSummaryFragment;
import com.qualadex.android.fragment.QuestionnaireWelcomeFragment;
import com.qualadex.android.loader.QuestionnaireLoader;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.questionnaire.Question;
import com.qualadex.android.model.questionnaire.Questionnaire;

import java.util.ArrayList;

/**
 * Takes the user through a questionnaire ({@code key_type} Onboarding or Transition): a welcome
 * page, one page per question and a summary. The result is OK once it is completed.
 */
public class QuestionnaireOnboardingActivity extends BaseActivity implements QuestionnaireCallbacks,
        LoaderManager.LoaderCallbacks<Questionnaire> {

    private static final String KEY_QUESTIONNAIRE = "key_questionnaire";

    /**
     * The last questionnaire shown; it is null until the first load finishes and is saved across
     * recreation.
     */
    private Questionnaire mQuestionnaire;
    /**
     * Direction of the most recent load, read in onLoadFinished so that a step back is not treated
     * as a failed answer.
     */
    private boolean bGoBack;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the questionnaire is restored, and an existing loader is reattached to
        // this instance and forced to load again.
        if (savedInstanceState != null) {
            mQuestionnaire = savedInstanceState.getParcelable(KEY_QUESTIONNAIRE);
            if (LoaderManager.getInstance(this).getLoader(0) != null) {
                LoaderManager.getInstance(this).initLoader(0, null, this).forceLoad();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_QUESTIONNAIRE, mQuestionnaire);
    }

    /**
     * Subclasses return false to skip the welcome page, which also changes back navigation and
     * whether the summary is shown.
     */
    protected boolean hasWelcomePage() {
        return true;
    }

    @Nullable
    protected CatalogPageAsset getCatalogPage() {
        return null;
    }

    @Override
    protected void showNavigationItem(@NonNull NavigationItemAsset navigationItemAsset) {
        // Any navigation item starts the questionnaire from the beginning, with no questionnaire
        // and a forward step.
        load(null, false);
    }

    /**
     * Loads the next page of the questionnaire, or the previous one.
     */
    private void load(@Nullable Questionnaire questionnaire, boolean goBack) {
        Bundle args = new Bundle();
        args.putParcelable(QuestionnaireLoader.ARGS_QUESTIONNAIRE, questionnaire);
        // The welcome screen is requested only on the first load, while no questionnaire exists
        // yet.
        args.putBoolean(QuestionnaireLoader.ARGS_INCLUDES_WELCOME, questionnaire == null && hasWelcomePage());
        args.putBoolean(QuestionnaireLoader.ARGS_QUESTIONNAIRE_GO_BACK, goBack);
        args.putParcelable(QuestionnaireLoader.ARGS_CATALOG_PAGE, getCatalogPage());
        bGoBack = goBack;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof QuestionnaireNavigation) {
            ((QuestionnaireNavigation) fragment).updateLoadingUi(true, null);
        }
        // restartLoader replaces the previous loader so the new args take effect, and forceLoad
        // starts the work at once.
        LoaderManager.getInstance(this).restartLoader(0, args, this).forceLoad();
    }

    private void answer(@NonNull JsonElement response) {
        // The answer is stored on the current question, wrapped with the next question's id as
        // text, and the whole questionnaire goes back to the loader.
        Question question = mQuestionnaire.getQuestion();
        question.setResponse(QuestionnaireHelper.createResponseJsonElement(String.valueOf(question.getNextQuestion()), response));
        load(mQuestionnaire, false);
    }

    @Override
    public void onBackPressed() {
        // Back loads the previous page when a question is on screen and there is somewhere to go:
        // the welcome page, or a previous question id above 0. Otherwise the activity finishes,
        // counting as completed only when a loaded questionnaire is past its questions, for
        // example on the summary.
        if (mQuestionnaire != null && QuestionnaireHelper.isQuestionAvailable(mQuestionnaire)
                && (hasWelcomePage() || QuestionnaireHelper.getPreviousQuestionId(mQuestionnaire) > 0)) {
            load(mQuestionnaire, true);
        } else {
            onFinishQuestionnaire(mQuestionnaire != null && !QuestionnaireHelper.isWelcomeScreen(mQuestionnaire)
                    && !QuestionnaireHelper.isQuestionAvailable(mQuestionnaire));
        }
    }

    /* QuestionnaireCallbacks */

    @Override
    public void onStartNextQuestion() {
        load(mQuestionnaire, false);
    }

    @Override
    public void onStartNextQuestion(String answer) {
        // A single answer is sent as a JSON string primitive.
        answer(new JsonPrimitive(answer));
    }

    @Override
    public void onStartNextQuestion(ArrayList<String> answerIds) {
        // Several answer ids become a JSON array of strings, kept in the given order.
        JsonArray response = new JsonArray();
        for (String answerId : answerIds) {
            response.add(answerId);
        }
        answer(response);
    }

    @Override
    public void onFinishQuestionnaire(boolean completed) {
        setResult(completed ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    /* LoaderCallbacks */

    @NonNull
    @Override
    public Loader<Questionnaire> onCreateLoader(int id, @Nullable Bundle args) {
        return new QuestionnaireLoader(this, mNavigationItemAsset, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Questionnaire> loader, Questionnaire questionnaire) {
        // A result without a question means there is no signed in user, so the activity closes
        // without setting a result.
        Question question = questionnaire.getQuestion();
        if (question == null) {
            // No signed in user.
            finish();
            return;
        }
        boolean welcome = QuestionnaireHelper.isWelcomeScreen(questionnaire);
        // A forward step whose answer failed ends the questionnaire as not completed; the welcome
        // screen and a step back skip this check.
        if (!welcome && !question.getSuccessful() && !bGoBack) {
            // The answer did not reach the api; the questionnaire resumes there next time.
            Toast.makeText(this, R.string.offline_message, Toast.LENGTH_LONG).show();
            onFinishQuestionnaire(false);
            return;
        }
        mQuestionnaire = questionnaire;
        // Each fragment gets a copy of the navigation item that carries the new questionnaire as
        // its extra.
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
        navigationItemAsset.setExtraParcelable(questionnaire);
        Fragment fragment;
        if (welcome) {
            fragment = QuestionnaireWelcomeFragment.newInstance(navigationItemAsset);
        } else if (QuestionnaireHelper.isQuestionAvailable(questionnaire)) {
            FlashcardAsset flashcardAsset = question.getFlashcardAsset();
            // The question type picks the fragment. A date picker type gets the date picker. The
            // SATA type, or any flashcard with several correct answers, gets the select-all
            // fragment. Anything else, including a missing flashcard, gets multiple choice.
            String questionType = flashcardAsset != null ? flashcardAsset.getQuestionType() : null;
            if (FlashcardAsset.QuestionType.DATE_PICKER.equals(questionType)) {
                fragment = QuestionnaireDatePickerFragment.newInstance(navigationItemAsset);
            } else if (FlashcardAsset.QuestionType.SINGLE_CORRECT_SATA.equals(questionType) || (flashcardAsset != null && Utils.hasMultipleCorrectAnswers(flashcardAsset))) {
                fragment = QuestionnaireQuestionSATAFragment.newInstance(navigationItemAsset);
            } else {
                fragment = QuestionnaireQuestionMCFragment.newInstance(navigationItemAsset);
            }
        } else if (hasWelcomePage() && !TextUtils.isEmpty(questionnaire.getSummary())) {
            fragment = QuestionnaireSummaryFragment.newInstance(navigationItemAsset);
        } else {
            onFinishQuestionnaire(true);
            return;
        }
        // State loss is allowed because a load can finish after the activity has saved its state.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Questionnaire> loader) {
    }
}
