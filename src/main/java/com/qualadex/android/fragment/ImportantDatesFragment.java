package com.qualadex.android.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.DatePickerDialog;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

import java.util.Calendar;
import java.util.HashMap;

import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * The {@link ImportantDatesFragment} collects the user's important dates
 * information in two use cases:
 *
 * OB  = new user onboarding
 * APP = existing user app
 *
 * 1 - (OB) Show graduated status screen (graduation status: graduated y/n)
 * 2 - (APP & OB) IF ANSWER Graduated=N: show grad date screen (expected graduation date)
 * 3 - (APP & OB) IF ANSWER Graduated=Y: show test date screen (estimated test date),
 *     unless the product disables it
 */
public class ImportantDatesFragment extends BaseFragment {
    /**
     * Marker value in the navigation item's extra int that identifies the new-user onboarding
     * entry; it controls the header and the toolbar title.
     */
    public static final int NEW_USER_ONBOARDING_SOURCE = 505;

    private Button mActionButton;
    private Calendar mCalendar;
    private TextInputEditText mDateInput;
    private TextInputLayout mDateInputHolder;  // Used to remove the outline once a date is set.
    private DatePickerDialog mDatePickerDialog;
    private UserAsset mUserAsset;

    /**
     * A non-null extra source means this screen was opened as a flow, so the whole activity
     * closes. Otherwise only one step goes back.
     */
    private void finishActivity() {
        if (mNavigationItemAsset.getExtraSource() != null) {
            ((BaseActivity) mContext).finish();
        } else {
            ((BaseActivity) mContext).onBackPressed();
        }
    }

    public static ImportantDatesFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        ImportantDatesFragment fragment = new ImportantDatesFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);

        return fragment;
    }

    // Opens either the grad date (#2) or test date (#3) screens.
    private void openDateInputScreen(@NonNull String destination) {
        // A copy is made so that changing the destination does not alter the asset this fragment
        // was built with.
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
        navigationItemAsset.setNavigationDestination(destination);  // Update destination.
        FragmentFactory.setFragment(((BaseActivity) mContext), navigationItemAsset);

        // Send event for answered question.
        HashMap<String, String> properties = new HashMap<>();
        properties.put(getString(R.string.property_selected_status),  // Yes or no?
                getString("exam_date".equals(destination) ? R.string.yes : R.string.no));
        Analytics.getInstance().trackEvent(R.string.event_selected_grad_status, properties);
    }

    // Persists the user-selected grad date to the database (#2).
    private void saveGradDate(long dateAsMillis) {
        // With no loaded user the date is not saved, but analytics are still sent and the screen
        // still closes.
        if (mUserAsset != null) {
            mUserAsset.setExpectedGraduationDate(dateAsMillis);
            AssetHelper.saveUser(mContext, mUserAsset);
        }

        // Send updated date to analytics.
        HashMap<String, String> properties = new HashMap<>();
        properties.put(mContext.getString(R.string.property_date), DateFormatUtils.format(dateAsMillis,
                "MM/dd/yyyy"));
        Analytics.getInstance().trackEvent(R.string.event_saved_grad_date, properties);

        // Send Sailthru graduation date.
        Analytics.getInstance().setSailthruAttribute(mContext.getString(R.string.property_graduation_date),
                DateFormatUtils.format(dateAsMillis, "MMMM yyyy"));

        finishActivity();
    }

    // Persists the user-selected test date to the database (#3).
    private void saveTestDate(long dateAsMillis) {
        if (mUserAsset != null) {
            mUserAsset.setEstimatedTestDate(dateAsMillis);
            AssetHelper.saveUser(mContext, mUserAsset);
        }

        // Send updated date to analytics.
        HashMap<String, String> properties = new HashMap<>();
        properties.put(mContext.getString(R.string.property_date), DateFormatUtils.format(dateAsMillis,
                "MM/dd/yyyy"));
        Analytics.getInstance().trackEvent(R.string.event_saved_test_date, properties);

        // Send Sailthru test date.
        Analytics.getInstance().setSailthruAttribute(mContext.getString(R.string.property_test_date),
                DateFormatUtils.format(dateAsMillis, "MMMM yyyy"));

        finishActivity();
    }

    // Sets the UI's state when date is selected (#2, 3).
    private void setDateInput() {
        // Styling is applied only on the first selection, while the field is still empty, so it is
        // not repeated when the date is picked again.
        if (TextUtils.isEmpty(mDateInput.getText())) {  // First selection.
            mDateInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_16));
            mDateInput.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            mDateInputHolder.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_NONE);
        }

        mDateInput.setText(DateFormatUtils.format(mCalendar, "MMMM yyyy"));

        // Finally, show the "OK"/"Save" button.
        mActionButton.setVisibility(View.VISIBLE);
    }

    // Sets up the {@link DatePickerDialog} for exam date (#3).
    private void setupAsExamDate() {
        // Set hint text.
        mDateInput.setHint(R.string.test_date);

        // Pick a max date of 104 weeks in the future.
        mDatePickerDialog.setMaxDate(System.currentTimeMillis() + 62899200000L);

        // Load user test date if set.
        if ((mUserAsset != null) && (mUserAsset.getEstimatedTestDate() != 0)) {
            mCalendar.setTimeInMillis(mUserAsset.getEstimatedTestDate());
            // Only month and year matter because the day spinner is hidden, so the picker is set
            // to the 1st of the month.
            mDatePickerDialog.updateDate(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), 1);  // 1st day of month.

            setDateInput();  // Show the loaded date.
        }
    }

    // Sets up the {@link DatePickerDialog} for grad date (#2).
    private void setupAsGraduationDate() {
        // Set hint text.
        mDateInput.setHint(R.string.graduation_date);

        // Pick a max date of 208 weeks in the future.
        mDatePickerDialog.setMaxDate(System.currentTimeMillis() + 125798400000L);

        // Load user graduation date if set, else set seasonal default.
        if ((mUserAsset != null) && (mUserAsset.getExpectedGraduationDate() != 0)) {
            mCalendar.setTimeInMillis(mUserAsset.getExpectedGraduationDate());

            setDateInput();  // Show the UI components immediately.
        } else {
            // Set seasonal default.
            mCalendar.set(Calendar.MONTH, (mCalendar.get(Calendar.MONTH) > 4) ? Calendar.DECEMBER : Calendar.MAY);
        }

        // This runs on both branches, so the picker opens on the stored or default month.
        mDatePickerDialog.updateDate(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), 1);  // 1st day of month.
    }

    // Sets up yes/no button options (#1).
    private void setupButtonOptions() {
        // Inflate the stub and attach onClick listeners.
        View buttonOptionsView = ((ViewStub) mView.findViewById(R.id.button_options_stub)).inflate();
        buttonOptionsView.findViewById(R.id.btn_negative).setOnClickListener(this);
        buttonOptionsView.findViewById(R.id.btn_positive).setOnClickListener(this);
    }

    // Sets up the date input field (#2, 3).
    private void setupDateInput() {
        // Inflate the stub and capture references to data input components.
        mDateInputHolder = (TextInputLayout) ((ViewStub) mView.findViewById(R.id.date_input_stub)).inflate();
        mDateInput = mDateInputHolder.findViewById(R.id.date_input);
        mDateInput.setOnClickListener(this);

        // Capture reference to button.
        mActionButton = mView.findViewById(R.id.action_button);
        mActionButton.setSelected(true);
        mActionButton.setOnClickListener(this);

        // Setup DatePickerDialog to hide days.
        mDatePickerDialog = new DatePickerDialog(mContext);
        // The day column is hidden; saved dates are always normalised to the 1st of the month.
        mDatePickerDialog.hideSpinnerField("day");

        // Pick a min date (today), max date will be overridden by individual use cases.
        mDatePickerDialog.setMinDate(System.currentTimeMillis());

        // The "OK"/"Save" button callback (as opposed to the onClick() for mDateInput above).
        mDatePickerDialog.setOnSubmitListener((picker, which) -> {
            Debug.v("Selected date: Month - %s; Year - %s", mDatePickerDialog.getMonth(), mDatePickerDialog.getYear());

            // Set selected date.
            mCalendar.set(mDatePickerDialog.getYear(), mDatePickerDialog.getMonth(), 1);  // 1st day of selected month.

            setDateInput();
        });
    }

    // Sets up the header for new user onboarding.
    private void setupHeader() {
        // The header stub is inflated only for onboarding; in other flows it stays uninflated.
        if (mNavigationItemAsset.getExtraInt() == NEW_USER_ONBOARDING_SOURCE) {
            // Inflate the stub and capture references to text components.
            View headerView = ((ViewStub) mView.findViewById(R.id.header_stub)).inflate();
            TextView headerTitle = headerView.findViewById(R.id.title);
            TextView headerSubtitle = headerView.findViewById(R.id.subtitle);

            // Update text fields based on first name availability.
            String name = null;
            if (mUserAsset != null) {
                name = mUserAsset.getFirstName();
            }

            // Headline.
            headerTitle.setText(TextUtils.isEmpty(name) ? getString(R.string.glad_you_are_here) :
                    getString(R.string.glad_you_are_here_x, name));

            // Subline.
            headerSubtitle.setText(("grad_status".equals(mNavigationItemAsset.getExtraSource())) ?
                    R.string.answer_two_questions_to_begin_study : R.string.answer_one_question_to_begin_study);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_button:
                // A switch on a String throws NullPointerException if the destination is null; the
                // same applies in onCreate, onCreateView and onResume.
                switch (mNavigationItemAsset.getNavigationDestination()) {
                    case "grad_date":  // #2.
                        saveGradDate(mCalendar.getTimeInMillis());
                        break;
                    case "exam_date":  // #3.
                        saveTestDate(mCalendar.getTimeInMillis());
                        break;
                }
                break;
            case R.id.btn_negative:  // Not graduated, #2.
                view.setSelected(true);
                openDateInputScreen("grad_date");
                break;
            case R.id.btn_positive:  // Graduated, #3.
                view.setSelected(true);
                // With the product variable set, graduated users skip the test-date screen and the
                // flow ends here.
                if (AssetHelper.loadProductVar(mContext, getString(R.string.disable_test_date_screen), false)) {
                    finishActivity();  // Product has disabled test date screen.
                } else {
                    openDateInputScreen("exam_date");
                }
                break;
            case R.id.date_input:
                mDatePickerDialog.show();  // Open date picker on field's click event.
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCalendar = Calendar.getInstance();

        // Mark that the user has been asked for important dates.
        UserHelper.setAskedForImportantDates(mContext);

        mUserAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));

        // Send event for screen's view based on navigation destination.
        switch (mNavigationItemAsset.getNavigationDestination()) {
            case "exam_date":
                Analytics.getInstance().trackEvent(R.string.event_viewed_test_date_screen);
                break;
            case "grad_date":
                Analytics.getInstance().trackEvent(R.string.event_viewed_grad_date_screen);
                break;
            case "grad_status":
                Analytics.getInstance().trackEvent(R.string.event_viewed_grad_status_screen);
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Removes every menu item added by parents, leaving an empty options menu on this screen.
        menu.clear();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_important_dates_screen, container, false);

        // Capture reference to text field.
        TextView labelView = mView.findViewById(R.id.input_description);

        // Check if this is a onboarding user and setup header.
        setupHeader();

        // Setup screen based on navigationDestination: grad status, grad date or test date.
        switch (mNavigationItemAsset.getNavigationDestination()) {
            case "exam_date":  // #3.
                labelView.setText(("grad_status".equals(mNavigationItemAsset.
                        getExtraSource())) ? R.string.congrats_when_taking_exam : R.string.when_taking_exam);
                setupDateInput();
                setupAsExamDate();
                break;
            case "grad_date": // #2.
                labelView.setText(R.string.when_graduate);
                setupDateInput();
                setupAsGraduationDate();
                break;
            case "grad_status": // #1.
                labelView.setText(R.string.have_you_graduated);
                setupButtonOptions();
                break;
        }

        // Hide tangram graphic in product flavors.
        if (AssetHelper.loadProductVar(mContext, getString(R.string.hide_tangram_graphic), false)) {
            mView.findViewById(R.id.graphic_tangram).setVisibility(View.GONE);
        }

        return mView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            Analytics.getInstance().trackEvent(R.string.event_clicked_onboarding_grad_back);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Override title for non-onboarding.
        if (mNavigationItemAsset.getExtraInt() != NEW_USER_ONBOARDING_SOURCE) {
            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "exam_date":  // #3.
                    setToolbarTitle(getString(R.string.your_exam_date));
                    break;
                case "grad_date":  // #2.
                    setToolbarTitle(getString(R.string.your_grad_date));
                    break;
                case "grad_status": // #1.
                    setToolbarTitle(getString(R.string.your_grad_status));
                    break;
            }
        }
    }

    @Override
    public void updateView(int viewType) {
        // No Update Required.
    }
}
