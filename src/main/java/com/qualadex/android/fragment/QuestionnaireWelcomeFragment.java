/*
 * First onboarding page: greets the user by first name when one is known, shows product-specific
 * details text, and offers a ready button that starts the first question through the questionnaire
 * callbacks. The button reference is kept so updateLoadingUi can block taps while a load runs.
 * That reference exists only after onCreateView has run.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.QuestionnaireCallbacks;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Onboarding first page Fragment
 */
public class QuestionnaireWelcomeFragment extends QuestionnaireBaseFragment {
    /**
     * Null until onCreateView runs, which is why updateLoadingUi checks it before use.
     */
    private Button mBeginButton;

    /**
     * Creates a new fragment instance
     * @return {@link QuestionnaireWelcomeFragment}
     */
    public static QuestionnaireWelcomeFragment newInstance(@NonNull NavigationItemAsset navigationItem) {
        Debug.v();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItem);
        QuestionnaireWelcomeFragment fragment = new QuestionnaireWelcomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_questionnaire_welcome, container, false);

        TextView titleTextView = mView.findViewById(R.id.title);
        String userFirstName = mQuestionnaire.getUserFirstName();
        // A null or empty name uses the plain greeting; otherwise the name is formatted into the
        // greeting string.
        titleTextView.setText(TextUtils.isEmpty(userFirstName) ? getString(R.string.glad_you_are_here) : getString(R.string.glad_you_are_here_x, userFirstName));

        TextView detailsTextView = mView.findViewById(R.id.details);
        // The text comes from a product variable loaded through AssetHelper, with the bundled
        // "before you start" string also passed in, and it is rendered from HTML in legacy mode.
        detailsTextView.setText(Html.fromHtml(AssetHelper.loadProductVar(mContext,
                getString(R.string.questionnaire_welcome_details),
                getString(R.string.before_you_start_we_have_questions)), 0));

        mBeginButton = mView.findViewById(R.id.begin_button);
        // The label is set in code, replacing whatever text the layout gives the button.
        mBeginButton.setText(R.string.ready);
        mBeginButton.setSelected(true);
        mBeginButton.setOnClickListener(view->{
            // The field is read once so the check and the call use one reference; with no
            // callbacks, a tap does nothing and nothing is tracked.
            QuestionnaireCallbacks questionnaireCallbacks = mQuestionnaireCallbacks;
            if (questionnaireCallbacks != null) {
                questionnaireCallbacks.onStartNextQuestion();
                Analytics.getInstance().trackEvent(R.string.event_selected_begin_from_onboarding_welcome_page);
            }
        });
        return mView;
    }

    @Override
    public void updateLoadingUi(boolean isLoading, @Nullable String message) {
        super.updateLoadingUi(isLoading, message);
        if (mBeginButton != null) {
            // Only clickability changes, so the button looks the same while taps are ignored
            // during loading.
            mBeginButton.setClickable(!isLoading);
        }
    }
}
