/*
 * Holds the questionnaire state and host link that every questionnaire page fragment shares. The
 * host's callbacks are captured in onAttach, and the questionnaire is read from the navigation
 * item in onCreate, so subclasses can use both from onCreateView onward. The loading and update
 * hooks only log here and are meant to be extended by subclasses.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.qualadex.android.Debug;
import com.qualadex.android.QuestionnaireCallbacks;
import com.qualadex.android.QuestionnaireNavigation;
import com.qualadex.android.R;
import com.qualadex.android.activity.QuestionnaireCatalogActivity;
import com.qualadex.android.model.questionnaire.Questionnaire;

/**
 * Base class for all shared questionnaire fragment functionality.
 */
public abstract class QuestionnaireBaseFragment extends BaseFragment implements QuestionnaireNavigation {

    /**
     * Stays null when the host context does not implement QuestionnaireCallbacks, so callers must
     * null-check before use.
     */
    @Nullable
    QuestionnaireCallbacks mQuestionnaireCallbacks;
    Questionnaire mQuestionnaire;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        Debug.v();

        if (context instanceof QuestionnaireCallbacks) {
            mQuestionnaireCallbacks = (QuestionnaireCallbacks) context;
        }
    }

    @Override
    public void onClick(View view) {
        Debug.v();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        // The cast fails with a ClassCastException if the extra parcelable is anything other than
        // a Questionnaire.
        mQuestionnaire = (Questionnaire) mNavigationItemAsset.getExtraParcelable();

        Debug.v("questionnaire: %s", mQuestionnaire);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Debug.v();
        // Cards are flattened to zero elevation only when the page is hosted by the catalog
        // activity. The null check allows layouts that have no card_view.
        if (mContext instanceof QuestionnaireCatalogActivity) {
            CardView cardView = view.findViewById(R.id.card_view);
            if (cardView != null) {
                cardView.setCardElevation(0f);
            }
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void updateLoadingUi(boolean loading, @Nullable String error) {
        Debug.v("loading: %b, error: %s", loading, error);
    }

    @Override
    public void updateView(int id) {
        Debug.v();
    }

}
