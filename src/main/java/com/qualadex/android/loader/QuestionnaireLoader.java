/*
 * Moves a questionnaire one step forward or back on a background thread. It starts from a
 * questionnaire passed in the arguments, or builds a new one from the navigation item's resource
 * id, the active user and the catalog page. It then returns the questionnaire unchanged for a
 * welcome screen, steps to the previous question, or steps to the next one and finalizes the
 * questionnaire when none is left. The arguments fix the direction and welcome handling for the
 * loader's lifetime.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.QuestionnaireHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.questionnaire.Questionnaire;

public class QuestionnaireLoader extends AsyncTaskLoader<Questionnaire> {
    /**
     * The questionnaire parcel.
     */
    public static final String ARGS_QUESTIONNAIRE = "args_questionnaire";

    /**
     * The go back boolean.
     */
    public static final String ARGS_QUESTIONNAIRE_GO_BACK = "args_questionnaire_go_back";

    /**
     * A boolean indicating we should include the welcome screen.
     */
    public static final String ARGS_INCLUDES_WELCOME = "args_includes_welcome";

    /**
     * A catalog page asset.
     */
    public static final String ARGS_CATALOG_PAGE = "args_catalog_page";

    /*
     * Private data.
     */
    private String mType;
    /**
     * Set from the arguments. Together with isWelcomeScreen, it decides whether a welcome-screen
     * questionnaire is returned without moving.
     */
    private boolean bIncludesWelcome;
    private boolean bGoBack;

    private NavigationItemAsset mNavigationItemAsset;
    private Questionnaire mQuestionnaire;
    private CatalogPageAsset mCatalogPageAsset;

    /*
     ******************
     * Public methods *
     ******************
     */

    public QuestionnaireLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @Nullable Bundle args) {
        super(context);

        Debug.v("args: %s", args);

        mNavigationItemAsset = navigationItemAsset;

        // Without arguments, mType stays null and both flags stay false, so each load moves
        // forward and finalizes with a null type.
        if (args != null) {
            mQuestionnaire = args.getParcelable(ARGS_QUESTIONNAIRE);
            bGoBack = args.getBoolean(ARGS_QUESTIONNAIRE_GO_BACK);
            bIncludesWelcome = args.getBoolean(ARGS_INCLUDES_WELCOME);
            mCatalogPageAsset = args.getParcelable(ARGS_CATALOG_PAGE);
            final Bundle extraBundle = mNavigationItemAsset.getExtraBundle();
            // getExtraBundle must return non-null here. The type read from it is passed only to
            // finalizeQuestionnaire.
            mType = extraBundle.getString("key_type");
        }

        Debug.v("type: %s, goBack: %b, bIncludesWelcome: %b, questionnaire: %s, mCatalogPageAsset: %s", mType, bGoBack, bIncludesWelcome, mQuestionnaire, mCatalogPageAsset);
    }

    /*
     ********************
     * Lifecycle events *
     ********************
     */

    @Override
    public Questionnaire loadInBackground() {
        Debug.v();
        final Context context = getContext();

        if (mQuestionnaire == null) {
            // No questionnaire passed in let's create a new one.
            Debug.v("Setting up new questionnaire");

            // Setup the questionnaire.
            mQuestionnaire = new Questionnaire();
            mQuestionnaire.setId(mNavigationItemAsset.getResourceId());

            // Attach user data to the questionnaire.
            final UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
            // mCatalogPageAsset is null when the arguments held no catalog page, because
            // getParcelable then returns null.
            QuestionnaireHelper.setupQuestionnaireWithUserData(context, mQuestionnaire, userAsset, mCatalogPageAsset);
        }

        // Both conditions must hold. When bIncludesWelcome is false, a welcome-screen
        // questionnaire still moves on to question data.
        if (bIncludesWelcome && QuestionnaireHelper.isWelcomeScreen(mQuestionnaire)) {
            // We're loading the welcome screen, return the questionnaire as is.
        } else {
            // We're loading question data.
            Debug.v("Loading question data..");

            // Going back never finalizes. Only a forward step that leaves no available question
            // does.
            if (bGoBack) {
                // Go to the previous question.
                mQuestionnaire = QuestionnaireHelper.getPreviousQuestion(context, mQuestionnaire);
            } else {
                // Get the next question.
                mQuestionnaire = QuestionnaireHelper.getNextQuestion(context, mQuestionnaire);
                if (!QuestionnaireHelper.isQuestionAvailable(mQuestionnaire)) {
                    // No more questions to process, finalize the questionnaire.
                    mQuestionnaire = QuestionnaireHelper.finalizeQuestionnaire(context, mQuestionnaire, mType, mCatalogPageAsset);
                }
            }
        }

        Debug.v("questionnaire: %s", mQuestionnaire);
        // Stored in the field, so another load on the same loader continues from this result
        // instead of the questionnaire from the arguments.
        return mQuestionnaire;
    }
}
