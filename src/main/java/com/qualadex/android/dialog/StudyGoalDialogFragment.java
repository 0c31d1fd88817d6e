/*
 * Offers a set of study goals as tappable option views, lets the user select one, and saves it as
 * the user's study goal. The options arrive as a parcelable list in the fragment arguments, which
 * onCreate reads. onCreateDialog then inflates one child per option into the flexbox holder and
 * tags each child with its option. Save walks those children, stores the goal of the selected one,
 * and dismisses with a success result that SuperDialogFragment passes to its dismiss listener.
 * Close and later dismiss without a result.
 */
package com.qualadex.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.flexbox.FlexboxLayout;
import com.qualadex.android.R;
import com.qualadex.android.StudyGoalHelper;
import com.qualadex.android.model.StudyGoalOption;

import java.util.ArrayList;

public class StudyGoalDialogFragment extends SuperDialogFragment implements View.OnClickListener {

    private static final String ARGS_STUDY_GOAL_OPTIONS = "args_study_goal_options";
    private static final String RESULT_SUCCESS = "success";

    private FlexboxLayout mStudyGoalOptionsHolder;
    /**
     * Starts empty, so onCreateDialog adds no options when no arguments were set.
     */
    private ArrayList<StudyGoalOption> mStudyGoalOptions = new ArrayList<>();

    /**
     * Collects the holder's current children in index order. The holder is only assigned in
     * onCreateDialog, so this must not run before that.
     */
    private ArrayList<View> getStudyGoalOptionViews() {
        final ArrayList<View> studyGoalOptionViews = new ArrayList<>();
        int childCount = mStudyGoalOptionsHolder.getChildCount();
        int currentChild = 0;
        while (currentChild < childCount) {
            studyGoalOptionViews.add(mStudyGoalOptionsHolder.getChildAt(currentChild));
            currentChild += 1;
        }
        return studyGoalOptionViews;
    }

    public static StudyGoalDialogFragment newInstance(@NonNull final ArrayList<StudyGoalOption> studyGoalOptions) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARGS_STUDY_GOAL_OPTIONS, studyGoalOptions);
        StudyGoalDialogFragment fragment = new StudyGoalDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // These dismiss without setting a result, so the dismiss listener receives null.
        if (id == R.id.btn_close || id == R.id.later) {
            dismissAllowingStateLoss();
        } else if (id == R.id.save) {
            for (View child : getStudyGoalOptionViews()) {
                // The option click handler leaves at most one child selected, so at most one goal
                // is stored. The option is recovered from the view tag set in onCreateDialog.
                if (child.isSelected()) {
                    StudyGoalOption studyGoalOption = (StudyGoalOption) child.getTag();
                    StudyGoalHelper.setUserStudyGoal(mContext, studyGoalOption.goal, mContext.getString(R.string.value_today_widget));
                }
            }
            // The success string is stored and then delivered through
            // SuperDialogFragment.onDismiss to its listener.
            dismissWithResult(RESULT_SUCCESS);
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Calling super first sets mContext, which onCreateDialog and onClick rely on.
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            mStudyGoalOptions = args.getParcelableArrayList(ARGS_STUDY_GOAL_OPTIONS);
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        LayoutInflater inflater = LayoutInflater.from(mContext);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(mContext, R.style.HLT_NoActionBar);
        View layout = inflater.inflate(R.layout.fragment_study_goal_options, null);
        mDialogLayout = layout;

        View closeButtonView = layout.findViewById(R.id.btn_close);
        closeButtonView.setOnClickListener(this);

        View laterButtonView = layout.findViewById(R.id.later);
        laterButtonView.setOnClickListener(this);

        View saveButtonView = layout.findViewById(R.id.save);
        saveButtonView.setOnClickListener(this);

        mStudyGoalOptionsHolder = layout.findViewById(R.id.study_goal_options_holder);

        TextView timeEstimateView = layout.findViewById(R.id.time_estimate);

        for (final StudyGoalOption studyGoalOption : mStudyGoalOptions) {
            // Inflating against the holder without attaching lets the flexbox supply the layout
            // params. The view is attached exactly once, by the addView call below.
            ViewGroup optionViewGroup = (ViewGroup) inflater.inflate(R.layout.study_goal_option,
                    mStudyGoalOptionsHolder, false);
            optionViewGroup.setTag(studyGoalOption);
            // A tap clears the selection on every child and then selects this one, so only one
            // stays selected. It also enables save and shows this option's time estimate.
            optionViewGroup.setOnClickListener(view -> {
                for (View option : getStudyGoalOptionViews()) {
                    option.setSelected(false);
                }
                optionViewGroup.setSelected(true);
                saveButtonView.setEnabled(true);
                timeEstimateView.setText(studyGoalOption.time_estimate);
            });

            TextView numberTextView = optionViewGroup.findViewById(R.id.study_goal_option_number);
            numberTextView.setText(String.valueOf(studyGoalOption.goal));

            mStudyGoalOptionsHolder.addView(optionViewGroup);
        }

        builder.setView(layout);

        Dialog dialog = builder.create();

        // The window may be null, so the background is replaced with the black_90_transparent
        // color only when a window exists.
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.black_90_transparent)));
        }

        return dialog;
    }
}
