package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.loader.PossibilityOfPassingLoader;
import com.qualadex.android.ui.PossibilityOfPassingView;

/**
 * Dialog to display Possibility Of Passing content and optionally its stats.
 */
public class PossibilityOfPassingDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Argument keys; data and layout travel in the bundle so they survive recreation.
     */
    private static final String ARGS_DATA = "data";
    private static final String ARGS_LAYOUT = "layout";

    private PossibilityOfPassingLoader.Data mData;
    @LayoutRes
    private int mLayoutId;

    /**
     * Not stored in arguments, so after the dialog is recreated this is null and the positive
     * button only closes.
     */
    private WidgetPossibilityOfPassingFragment.Notification mNotification;

    /**
     * View helper.
     *
     * @param inflater  The layout inflater.
     * @param container Optional ViewGroup parent.
     * @param heading   A string representation of the heading number to display.
     * @param title     A string representation of the title of this section.
     * @param text      A string representation of the body text of this section.
     * @return The created view.
     */
    private View createStatsSectionView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @NonNull String heading, @NonNull String title, @NonNull String text) {
        // create the view
        View view = inflater.inflate(R.layout.view_possibility_of_passing_stats, container, false);

        // stuff the data in the view
        TextView number = view.findViewById(R.id.pop_stats_number);
        number.setText(heading);

        TextView titleView = view.findViewById(R.id.pop_stats_title);
        titleView.setText(title);

        TextView content = view.findViewById(R.id.pop_stats_body);
        content.setText(text);

        return view;
    }

    /**
     * @param data   The data blob configured for this dialog.
     * @param layout The layout id to inflate on {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param notify Optional notification to send user actions.
     * @return A new instance of this Dialog configured with params.
     */
    public static PossibilityOfPassingDialog newInstance(@NonNull PossibilityOfPassingLoader.Data data, @LayoutRes int layout, @Nullable WidgetPossibilityOfPassingFragment.Notification notify) {
        Debug.v();

        PossibilityOfPassingDialog dialog = new PossibilityOfPassingDialog();
        // Set directly on the instance because a listener cannot go into a Bundle.
        dialog.mNotification = notify;

        Bundle args = new Bundle();
        args.putParcelable(ARGS_DATA, data);
        args.putInt(ARGS_LAYOUT, layout);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onClick(View v) {
        Debug.v();

        // jump over to stats display
        if (v.getId() == R.id.pop_button_positive) {
            if (mNotification != null) {
                // Hands the same data on, so the stats dialog shows the values this one was opened
                // with.
                mNotification.showStatsDialog(mData);
            }
        }

        // close
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        // configure the dialog style
        setStyle(DialogFragment.STYLE_NORMAL, R.style.HLT_Fullscreen);

        // retrieve our args
        Bundle args = getArguments();
        if (args != null) {

            // make sure our data is here
            mData = args.getParcelable(ARGS_DATA);
            // Missing key yields 0, which is not a valid layout id for inflation in onCreateView.
            mLayoutId = args.getInt(ARGS_LAYOUT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.v();

        // inflate the view
        View root = inflater.inflate(mLayoutId, container, false);

        // get context
        Context context = getContext();
        if (context == null) {
            // Without a context no strings can be resolved, so the bare layout is returned with no
            // listeners or data.
            return root;
        }

        // CLOSE
        root.findViewById(R.id.pop_header_close).setOnClickListener(this);

        // BUTTONS
        View negativeButton = root.findViewById(R.id.pop_button_negative);
        // Buttons, the possibility view and the stats holder are optional, so one dialog class
        // serves layouts that include any subset of them.
        if (negativeButton != null) {
            negativeButton.setOnClickListener(this);
        }

        View positiveButton = root.findViewById(R.id.pop_button_positive);
        if (positiveButton != null) {
            positiveButton.setOnClickListener(this);
        }

        // POSSIBILITY VIEW
        PossibilityOfPassingView possibilityOfPassingView = root.findViewById(R.id.possibility_of_passing);
        if (possibilityOfPassingView != null) {
            possibilityOfPassingView.setData(mData);
        }

        // STATS SECTION
        ViewGroup statsContainer = root.findViewById(R.id.pop_stats_holder);

        // Only layouts with a stats holder get the four stat rows, added in fixed order:
        // adjustment, answered, confidence, total.
        if (statsContainer != null) {
            // bail if there is no data
            if (mData.possibilityOfPassingState == null) {
                return root;
            }

            int nextAdjustment = mData.possibilityOfPassingState.getNextAdjustment();
            String percentAdjustment = "";
            // PREPARING shows the empty marker on every row, as does a zero value; for example
            // nextAdjustment 5 shows "5", 0 shows the empty marker.
            if (mData.type == PossibilityOfPassingView.DisplayType.PREPARING || nextAdjustment == 0) {
                // display no adjustment symbol
                percentAdjustment = context.getString(R.string.pop_empty_value);
            } else {
                // convert to string
                percentAdjustment = String.valueOf(nextAdjustment);
            }
            statsContainer.addView(createStatsSectionView(
                    inflater, statsContainer,
                    percentAdjustment,
                    context.getString(R.string.pop_stats_line_1_title),
                    context.getString(R.string.pop_stats_line_1_body, percentAdjustment))
            );

            int questionsAnswered = mData.possibilityOfPassingState.getQuestionsAnswered();
            int questionsConsidered = mData.possibilityOfPassingState.getQuestionsConsidered();

            String answered = "";
            String considered = "";

            // Answered and considered are checked separately: the heading shows answered, the body
            // shows considered, so one can show a number while the other is blank.
            if (mData.type == PossibilityOfPassingView.DisplayType.PREPARING || questionsAnswered == 0) {
                // display no adjustment symbol
                answered = context.getString(R.string.pop_empty_value);

            } else {
                // convert to string
                answered = String.valueOf(questionsAnswered);
            }

            if (mData.type == PossibilityOfPassingView.DisplayType.PREPARING || questionsConsidered == 0) {
                // display no adjustment symbol
                considered = context.getString(R.string.pop_empty_value);

            } else {
                // convert to string
                considered = String.valueOf(questionsConsidered);
            }

            statsContainer.addView(createStatsSectionView(
                    inflater, statsContainer,
                    answered,
                    context.getString(R.string.pop_stats_line_2_title),
                    context.getString(R.string.pop_stats_line_2_body, considered))
            );

            int confidence = mData.possibilityOfPassingState.getConfidence();

            String confidenceText = "";
            if (mData.type == PossibilityOfPassingView.DisplayType.PREPARING || confidence == 0) {
                // display no adjustment symbol
                confidenceText = context.getString(R.string.pop_empty_value);

            } else {
                // Confidence is formatted through a string resource instead of a bare number, and
                // its body takes no value.
                confidenceText = context.getString(R.string.pop_confidence_info, confidence);
            }

            statsContainer.addView(createStatsSectionView(
                    inflater, statsContainer,
                    confidenceText,
                    context.getString(R.string.pop_stats_line_3_title),
                    context.getString(R.string.pop_stats_line_3_body))
            );

            int total = mData.possibilityOfPassingState.getTotalAdjustments();

            String totalText = "";
            if (mData.type == PossibilityOfPassingView.DisplayType.PREPARING || total == 0) {
                // display no adjustment symbol
                totalText = context.getString(R.string.pop_empty_value);

            } else {
                // convert to string
                totalText = String.valueOf(total);
            }

            statsContainer.addView(createStatsSectionView(
                    inflater, statsContainer,
                    totalText,
                    context.getString(R.string.pop_stats_line_4_title),
                    context.getString(R.string.pop_stats_line_4_body, totalText))
            );
        }

        return root;
    }
}
