/*
 * Shows one questionnaire question whose answer is a date, and passes the chosen date on as an ISO
 * 8601 string. onCreate takes the question's flashcard from the questionnaire, and onCreateView
 * builds the question text, a date field and a submit button around it. Tapping the field opens a
 * date dialog. Confirming the dialog writes year, month and day into a Calendar shared with the
 * submit listener, shows the date in the answer's pattern, and enables submit. Submit hands the
 * formatted date to the host's onStartNextQuestion, and updateLoadingUi blocks further taps while
 * the next question loads.
 */
package com.qualadex.android.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.dialog.DatePickerDialog;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ContentSmartView;

import java.util.Calendar;

import org.apache.commons.lang3.time.DateFormatUtils;

public class QuestionnaireDatePickerFragment extends QuestionnaireBaseFragment {
    private DatePickerDialog mDatePickerDialog;
    private TextView mDateInput;
    private Button mSubmit;
    /**
     * Stays null when the questionnaire has no question; the view is then inflated without any
     * wiring.
     */
    private FlashcardAsset mFlashcardAsset;

    public QuestionnaireDatePickerFragment() {
        // Required empty public constructor
    }

    public static QuestionnaireDatePickerFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);

        QuestionnaireDatePickerFragment fragment = new QuestionnaireDatePickerFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mQuestionnaire.getQuestion() != null) {
            mFlashcardAsset = mQuestionnaire.getQuestion().getFlashcardAsset();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_questionnaire_date_picker, container, false);

        // Verify that the FlashcardAsset for the question is loaded before continuing.
        if (mFlashcardAsset != null) {
            // Starts as the current moment and is captured by both listeners below. Submitting
            // before any date is picked therefore sends the present date.
            Calendar calendar = Calendar.getInstance();
            // The first answer's pattern does two jobs: it formats the displayed date and it
            // decides which spinners are hidden.
            final String dateFormat = mFlashcardAsset.getAnswers()
                    .get(0)
                    .getAnswerAsDateFormat();

            // Set the question.
            ContentSmartView mQuestion = mView.findViewById(R.id.question);
            mQuestion.setTextTypeFace(1);
            mQuestion.setContent(null, mFlashcardAsset.getQuestion());

            // Set date input
            mDateInput = mView.findViewById(R.id.date_input);
            // The dialog is assigned further down in this method, before the view is returned, so
            // it exists by the time any click arrives.
            mDateInput.setOnClickListener(v -> mDatePickerDialog.show());

            // Set up submit button
            mSubmit = mView.findViewById(R.id.button_submit);
            mSubmit.setSelected(true);
            mSubmit.setOnClickListener(v -> {
                if (mQuestionnaireCallbacks != null) {
                    // Formats the shared calendar, including any date picked in the dialog, rather
                    // than the text shown in the date field.
                    String answer = Utils.formatCalendarAsISO8601(calendar, false, true);
                    mQuestionnaireCallbacks.onStartNextQuestion(answer);
                }
            });

            // Set up the DatePickerDialog for selecting a date.
            mDatePickerDialog = new DatePickerDialog(mContext);
            mDatePickerDialog.setOnSubmitListener((dialog, which) -> {
                try {
                    Debug.v(
                            "Selected date: Day: %s; Month: %s; Year: %s",
                            mDatePickerDialog.getDayOfMonth(),
                            mDatePickerDialog.getMonth(),
                            mDatePickerDialog.getYear()
                    );

                    // Parse the results from the DatePicker.
                    calendar.set(Calendar.YEAR, mDatePickerDialog.getYear());
                    calendar.set(Calendar.MONTH, mDatePickerDialog.getMonth());
                    calendar.set(Calendar.DAY_OF_MONTH, mDatePickerDialog.getDayOfMonth());

                    // The same calendar is rendered with the answer's pattern. With "yyyy/MM", for
                    // example, only the year and the month appear.
                    mDateInput.setText(DateFormatUtils.format(calendar, dateFormat));
                    mSubmit.setEnabled(true);
                } catch (Exception e) {
                    // A failure while reading the picker or formatting the date leaves the field
                    // and the button unchanged and shows a generic error toast.
                    e.printStackTrace();
                    Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                }
            });

            // The date format pattern decides which date pickers are shown.
            //
            // "yyyy-MM-dd" -- use all of the date pickers
            // "yyyy/MM" -- hide the day picker
            // "MM/dd" -- hide the year picker
            // "MM-dd" -- hide the year picker
            // "dd/MM" -- hide the year picker
            // "dd-MM" -- hide the year picker
            if (dateFormat != null) {
                // The checks are case-sensitive, so only "M" means month, as in the patterns
                // above. For "MM/dd" the year spinner is hidden, while the month and day spinners
                // stay visible.
                if (!dateFormat.contains("y")) {
                    mDatePickerDialog.hideSpinnerField("year");
                }
                if (!dateFormat.contains("M")) {
                    mDatePickerDialog.hideSpinnerField("month");
                }
                if (!dateFormat.contains("d")) {
                    mDatePickerDialog.hideSpinnerField("day");
                }
            }
        }

        return mView;
    }

    @Override
    public void updateLoadingUi(boolean loading, @Nullable String error) {
        super.updateLoadingUi(loading, error);

        // Disable the button while the questionnaire is loading after submitting a question.
        if (mSubmit != null) {
            // Uses clickability rather than enabled state, so the button keeps its look while taps
            // are ignored.
            mSubmit.setClickable(!loading);
        }
    }
}
