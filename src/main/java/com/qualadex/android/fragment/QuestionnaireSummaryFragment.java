/*
 * Final questionnaire page: shows a title with the user's first name, the questionnaire summary
 * markup in a web view, and a begin button that finishes the questionnaire. Opening the page sends
 * an analytics event. Pressing the button sends another event, but only when callbacks are
 * attached and only after onFinishQuestionnaire(true) has been called.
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

import com.qualadex.android.Debug;
import com.qualadex.android.QuestionnaireCallbacks;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ContentWebView;

public class QuestionnaireSummaryFragment extends QuestionnaireBaseFragment {

    public static QuestionnaireSummaryFragment newInstance(@NonNull NavigationItemAsset navigationItem) {
        Debug.v();
        QuestionnaireSummaryFragment fragment = new QuestionnaireSummaryFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        // Tracked once for each fragment creation, not for each view creation.
        Analytics.getInstance().trackEvent(R.string.event_viewed_onboarding_summary_page);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_questionnaire_summary, container, false);

        TextView titleTextView = mView.findViewById(R.id.title);
        String userFirstName = mQuestionnaire.getUserFirstName();
        // A null or empty first name falls back to the generic title instead of the formatted one
        // with the name.
        titleTextView.setText(TextUtils.isEmpty(userFirstName) ? getString(R.string.my_story) : getString(R.string.x_story, userFirstName));

        ContentWebView webView = mView.findViewById(R.id.content_web_view);
        webView.setContent(null, mQuestionnaire.getSummary());
        // The summary is converted from HTML to text for accessibility; a null summary leaves no
        // content description.
        webView.setContentDescription(mQuestionnaire.getSummary() != null ? Html.fromHtml(mQuestionnaire.getSummary(), 0) : null);

        Button beginBtn = mView.findViewById(R.id.begin_button);
        // Selected from the start so the button draws in its selected style.
        beginBtn.setSelected(true);
        beginBtn.setOnClickListener(view->{
            Debug.v();
            // The field is read once into a local, so the null check and the call use the same
            // reference.
            QuestionnaireCallbacks questionnaireCallbacks = mQuestionnaireCallbacks;
            if (questionnaireCallbacks != null) {
                questionnaireCallbacks.onFinishQuestionnaire(true);
                Analytics.getInstance().trackEvent(R.string.event_selected_lets_go_from_onboarding_summary_page);
            }
        });
        return mView;
    }
}
