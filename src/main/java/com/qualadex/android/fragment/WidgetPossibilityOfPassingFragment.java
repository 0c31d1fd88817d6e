package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.PossibilityOfPassingLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PossibilityOfPassingState;
import com.qualadex.android.ui.PossibilityOfPassingView;

import java.util.HashMap;

/**
 * Possibility of passing widget; tapping opens a message or stats dialog depending on the loaded
 * state type.
 */
public class WidgetPossibilityOfPassingFragment extends WidgetBaseFragment {

    /**
     * Shares the value 100 with other widgets, which is fine because each fragment has its own
     * loader manager.
     */
    private static final int LOADER_POSSIBILITY_OF_PASSING = 100;
    private TextView mPossibilityOfPassingDetails;
    private PossibilityOfPassingLoader.Data mData;

    /**
     * Shows the dialog tagged by its class name; notification lets a dialog open the stats dialog
     * through this fragment.
     */
    private void displayDialog(@NonNull PossibilityOfPassingLoader.Data data, @LayoutRes int layoutId, @Nullable Notification notification) {
        Debug.v();

        DialogFragment fragment = PossibilityOfPassingDialog.newInstance(data, layoutId, notification);

        fragment.show(mFragmentManager, fragment.getClass().getSimpleName());
    }

    public static WidgetPossibilityOfPassingFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);

        WidgetPossibilityOfPassingFragment fragment = new WidgetPossibilityOfPassingFragment();

        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);

        return fragment;
    }

    /**
     * Display the note message dialog, which can open the stats dialog.
     */
    private void showMessageDialog() {
        Debug.v();

        Analytics.getInstance().trackEvent(R.string.event_viewed_beta_screen);

        if (mData != null) {
            // Passes showStatsDialog as the Notification so the message dialog can hand off to the
            // stats dialog.
            displayDialog(mData, R.layout.fragment_possibility_of_passing_message, this::showStatsDialog);
        }
    }

    /**
     * Display the stats dialog.
     *
     * @param data the loaded PoP data to display.
     */
    private void showStatsDialog(@NonNull PossibilityOfPassingLoader.Data data) {
        Debug.v();

        // For READY, terms are accepted and the data prepared for display before the initial
        // score is logged. Any other type only logs that the score factors screen was viewed.
        if (PossibilityOfPassingView.DisplayType.READY == data.type) {
            data.acceptTerms(mContext, true);
            data.setupForUI(mContext);

            HashMap<String, String> properties = new HashMap<>();
            properties.put(mContext.getString(R.string.property_number_of_questions),
                    data.possibilityOfPassingState == null ? null : String.valueOf(data.possibilityOfPassingState.getQuestionsAnswered()));
            properties.put(mContext.getString(R.string.property_possibility_percentage), String.valueOf(data.percentage));

            Analytics.getInstance().trackEvent(R.string.event_calculated_initial_score, properties);
        } else {
            Analytics.getInstance().trackEvent(R.string.event_viewed_score_factors_screen);
        }

        displayDialog(data, R.layout.fragment_possibility_of_passing_stats, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        // Unlike the deck widget, this loader starts in onCreate; onLoadFinished can use mView
        // only after the view exists.
        mLoaderManager.initLoader(LOADER_POSSIBILITY_OF_PASSING, getArguments(), this);
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        Debug.v();

        switch (id) {
            case LOADER_POSSIBILITY_OF_PASSING: {
                return new PossibilityOfPassingLoader(mContext, args);
            }
        }

        return super.onCreateLoader(id, args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_possibility_of_passing, container, false);

        setup(mDashboardWidgetAsset.getWidgetType());

        mPossibilityOfPassingDetails = (TextView) mView.findViewById(R.id.pop_details);
        mView.setOnClickListener(v -> {
            // Taps before loading, or for any other type, do nothing.
            if (mData != null) {
                // setup the view based on the PoP state.
                switch (mData.type) {
                    case PossibilityOfPassingView.DisplayType.PREPARING:
                    case PossibilityOfPassingView.DisplayType.READY: // initial score message
                        showMessageDialog();
                        break;
                    case PossibilityOfPassingView.DisplayType.PROGRESS:
                        showStatsDialog(mData);
                        break;
                }
            }
        });

        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        int id = loader.getId();

        Debug.v(id);

        switch (id) {
            case LOADER_POSSIBILITY_OF_PASSING: {
                mData = (PossibilityOfPassingLoader.Data) data;

                // Show the widget only when there are PoP details to display.
                if (mData != null && null != mData.detailInfo) {
                    mPossibilityOfPassingDetails.setText(mData.detailInfo);
                    mView.setVisibility(View.VISIBLE);
                } else {
                    mView.setVisibility(View.GONE);
                }
                break;
            }
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    /**
     * Listener to handle an event from a dialog to have another dialog launch on its behalf.
     */
    public interface Notification {

        /**
         * Called from the PoP message dialog to launch the PoP stats dialog.
         *
         * @param data the {@link PossibilityOfPassingLoader.Data} object to display.
         */
        void showStatsDialog(@NonNull PossibilityOfPassingLoader.Data data);
    }
}
