/*
 * Renders a dashboard card with a horizontally scrolling day calendar and a progress card that
 * compares the questions answered on the selected day with a daily study goal. onCreate parses the
 * widget's config string and builds the calendar adapter. onCreateView wires the views, the
 * adapter's selection callback, the scroll listeners and the click handlers. Each onResume
 * restarts the metrics loader; onLoadFinished stores the per-date answer counts and the goal,
 * pushes both into the adapter, then draws either the progress card (goal above zero) or the
 * blank-state card that invites the user to set a goal. The selected timestamp and the count map
 * are shared between the selection callback and setupProgressCard.
 */
package com.qualadex.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.StudyGoalHelper;
import com.qualadex.android.adapter.TodayCalendarAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.StudyGoalDialogFragment;
import com.qualadex.android.loader.UserMetricsLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.WidgetTodayConfig;
import com.qualadex.android.ui.GroupPagerSnapHelper;
import com.qualadex.android.ui.ProgressRing;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.apache.commons.lang3.time.DateFormatUtils;

public class WidgetTodayFragment extends BaseFragment {

    /**
     * Key under which newInstance stores the DashboardWidgetAsset and onCreate reads it back.
     */
    private static final String ARGS_DASHBOARD_WIDGET = "args_dashboard_widget";

    /**
     * onCreateLoader and onLoadFinished act only on this id; any other id goes to the base class
     * or is ignored.
     */
    private static final int LOADER_USER_METRICS_ID = 630;

    /**
     * Passed to both the adapter and the snap helper, so one snap moves by exactly one group of
     * days as the adapter builds them.
     */
    private static final int CALENDAR_DATE_GROUP_SIZE = 7;

    private DashboardWidgetAsset mDashboardWidgetAsset;

    private CardView mProgressCard;
    private ProgressRing mProgressRing;
    private TextView mProgressNumber;
    private TextView mDateTitle;
    private TextView mDetailDescription;
    private ImageView mStatusIcon;
    private View mResetIcon;
    private View mUnstartedIcon;
    /**
     * Stays null when the asset has no config or parsing throws; every later use checks for null
     * first.
     */
    private WidgetTodayConfig mWidgetTodayConfig;

    private TodayCalendarAdapter mTodayCalendarAdapter;
    /**
     * Keyed by "yyyy-MM-dd" date strings, as looked up in setupProgressCard, and replaced whole on
     * each load. It starts empty, so any lookup before the first load reads zero.
     */
    private HashMap<String, Integer> mQuestionsAnsweredCounts = new HashMap<>();

    /**
     * Defaults to now, so until the user picks a day the progress card reflects today.
     */
    private long mCurrentSelectionTimestamp = System.currentTimeMillis();
    /**
     * Zero until the first load. A value of zero or below selects the blank-state card and keeps
     * the selection callback from redrawing progress, which also keeps it out of the division in
     * setupProgressCard.
     */
    private int mDailyStudyGoal;

    /**
     * Creates a new {@link WidgetTodayFragment} instance with the provided arguments.
     */
    public static WidgetTodayFragment newInstance(@NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        WidgetTodayFragment widgetTodayFragment = new WidgetTodayFragment();

        // Setup arguments bundle for the fragment
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARGS_DASHBOARD_WIDGET, dashboardWidgetAsset);
        widgetTodayFragment.setArguments(arguments);

        return widgetTodayFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Stays null without arguments; onCreateView reads it without a check, so the fragment
            // must be built through newInstance.
            mDashboardWidgetAsset = getArguments().getParcelable(ARGS_DASHBOARD_WIDGET);
        }

        // Create the widget config
        if (mDashboardWidgetAsset != null && !TextUtils.isEmpty(mDashboardWidgetAsset.getConfig())) {
            try {
                mWidgetTodayConfig = AssetFactory.createAssetFromResponse(WidgetTodayConfig.class, mDashboardWidgetAsset.getConfig());

                // If parsing succeeds but this lookup throws, the catch leaves a config whose
                // quickStartNavItem stays null, and tapping the progress card then does nothing.
                final String navigationItemId = String.valueOf(mWidgetTodayConfig.today_quick_start_nav_item_id);
                mWidgetTodayConfig.quickStartNavItem = AssetHelper.loadNavigationItem(mContext, navigationItemId);
            } catch (Exception e) {
                Debug.w(e);
            }
        }

        // Create our adapter
        mTodayCalendarAdapter = new TodayCalendarAdapter(mContext, CALENDAR_DATE_GROUP_SIZE);
    }

    /**
     * The content description joins id and name, e.g. id 12 and name "Today" give "12(Today)", and
     * an empty name gives "12()".
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Load the main fragment layout
        mView = inflater.inflate(R.layout.fragment_widget_today, container, false);

        // Setup automation for this widget
        mView.setContentDescription(mDashboardWidgetAsset.getId() + "(" + (TextUtils.isEmpty(mDashboardWidgetAsset.getName()) ? "" : mDashboardWidgetAsset.getName()) + ")");

        // Get references to our widgets
        mDateTitle = mView.findViewById(R.id.date_title);
        mResetIcon = mView.findViewById(R.id.reset);

        mProgressCard = mView.findViewById(R.id.progress_card);
        mProgressRing = mView.findViewById(R.id.progress_ring);
        mProgressNumber = mView.findViewById(R.id.progress_number);
        mUnstartedIcon = mView.findViewById(R.id.unstarted_icon);
        mDetailDescription = mView.findViewById(R.id.detail_description);
        mStatusIcon = mView.findViewById(R.id.status_icon);

        // Set the calendar title
        mDateTitle.setText(mDashboardWidgetAsset.getName());

        // When the user picks today, the title returns to the widget name and reset hides; any
        // other day shows e.g. "March 4" and reveals reset. Progress is redrawn only once a
        // positive goal has loaded.
        mTodayCalendarAdapter.setSelectionUpdatedCallback(pSelectionTimestamp -> {
            boolean isToday = DateUtils.isToday(pSelectionTimestamp);
            mCurrentSelectionTimestamp = pSelectionTimestamp;
            if (isToday) {
                mDateTitle.setText(mDashboardWidgetAsset.getName());
                mResetIcon.setVisibility(View.GONE);
            } else {
                mDateTitle.setText(DateFormatUtils.format(pSelectionTimestamp, "MMMM d"));
                mResetIcon.setVisibility(View.VISIBLE);
            }
            if (mDailyStudyGoal > 0) {
                setupProgressCard();
            }
        });

        // Setup the layout manager
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, true);

        // Setup the grouping helper
        final GroupPagerSnapHelper groupPagerSnapHelper = new GroupPagerSnapHelper(CALENDAR_DATE_GROUP_SIZE);

        // Setup the recycler view
        final RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mTodayCalendarAdapter);

        // The layout manager is reversed, so position 0 sits at the start edge and higher
        // positions run toward the far end.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Remembers the last reported page so analytics fire once per distinct page; -1 makes
            // the first idle after a page change count.
            private int currentSnapPosition = -1;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Reaching the highest position extends the adapter with an earlier week, so
                // scrolling back in time has no fixed end.
                if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    mTodayCalendarAdapter.loadPreviousWeek();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Checked only once scrolling stops, so a fling across several pages reports one
                // event.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    final int nextSnapPosition = groupPagerSnapHelper.getNextSnapPosition();
                    if (currentSnapPosition != nextSnapPosition) {
                        currentSnapPosition = nextSnapPosition;
                        Analytics.getInstance().trackEvent(R.string.event_adjusted_date_picker_in_today_widget);
                    }
                }
            }
        });

        // Attach our group paging helper
        groupPagerSnapHelper.attachToRecyclerView(recyclerView);

        // Setup the reset icon
        mResetIcon.setOnClickListener(v -> {
            // Scroll the adapter and reset the calendar data
            recyclerView.scrollToPosition(0);
            // Title and reset icon are set here directly rather than through the selection
            // callback, before the adapter resets its own data.
            mDateTitle.setText(mDashboardWidgetAsset.getName());
            mResetIcon.setVisibility(View.GONE);
            mTodayCalendarAdapter.resetCalendar();
        });

        // Setup the edit icon
        mView.findViewById(R.id.edit).setOnClickListener(v -> {
            // Start user account fragment
            final NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            // Opens the user account destination; the cast requires mContext to be an Activity.
            navigationItemAsset.setNavigationDestination("user_account");
            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
        });

        final TextView detailTitle = mView.findViewById(R.id.detail_title);
        // The config is parsed in onCreate. If it is null here, the card title is left unset.
        if (mWidgetTodayConfig != null) {
            // The card title is left unset when no config was parsed.
            detailTitle.setText(mWidgetTodayConfig.today_goal_card_title);
        }

        // Setup the icon (if provided)
        String iconUrl = mDashboardWidgetAsset.getIconAttachmentUrl();
        // The icon is revealed only when a URL exists, and Picasso loads it asynchronously into
        // the view.
        if (!TextUtils.isEmpty(iconUrl)) {
            ImageView icon = mView.findViewById(R.id.icon);
            icon.setVisibility(View.VISIBLE);
            Picasso.get().load(iconUrl).into(icon);
        }

        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        if (loader.getId() == LOADER_USER_METRICS_ID) {
            // Unchecked cast: the UserMetricsLoader result is treated as a map from date string to
            // answer count.
            mQuestionsAnsweredCounts = (HashMap<String, Integer>) data;
            // The goal is re-read on every load, so a goal changed in the dialog or elsewhere
            // shows after the next refresh.
            mDailyStudyGoal = StudyGoalHelper.getUserStudyGoal(mContext);
            mTodayCalendarAdapter.updateCalendar(mQuestionsAnsweredCounts, mDailyStudyGoal);
            if (mDailyStudyGoal > 0) {
                setupProgressCard();
            } else {
                setupBlankStateCard();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so counts and goal are current after returning from practice or
        // settings.
        refreshViews();
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        if (id == LOADER_USER_METRICS_ID) {
            return new UserMetricsLoader(mContext);
        } else {
            return super.onCreateLoader(id, args);
        }
    }

    @Override
    public void updateView(int id) {
        // We don't use regular updateView.
    }

    @Override
    public void onClick(View v) {
        // We don't use regular onClick.
    }

    /**
     * Refreshes the view by restarting the loader.
     */
    private void refreshViews() {
        // restartLoader drops any earlier result and loads again, delivering fresh data to
        // onLoadFinished.
        mLoaderManager.restartLoader(LOADER_USER_METRICS_ID, null, this);
    }

    /**
     * Sets up the blank state card, which allows users to set their daily goal.
     */
    private void setupBlankStateCard() {
        mUnstartedIcon.setVisibility(View.VISIBLE);
        mProgressRing.setVisibility(View.GONE);
        mDetailDescription.setText(R.string.set_your_daily_goal_now);
        setupStatusIcon(false);
        mProgressCard.setOnClickListener(v -> {
            // Without a study-goal configuration or a widget config, the dialog cannot be built,
            // so the user only sees an error toast.
            if (mWidgetTodayConfig != null && StudyGoalHelper.getStudyGoalConfig(mContext) != null) {
                StudyGoalDialogFragment regularStudyGoalFragment = StudyGoalDialogFragment.newInstance(mWidgetTodayConfig.today_suggested_goals);
                // Reloads only when the dialog reports a non-null id; a dismissal without one
                // leaves the blank card as it is.
                regularStudyGoalFragment.setOnDismissListener(pDashboardWidgetId -> {
                    if (pDashboardWidgetId != null) {
                        refreshViews();
                    }
                });
                regularStudyGoalFragment.show(mFragmentManager, StudyGoalDialogFragment.class.getSimpleName());
            } else {
                Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sets up the bottom progress card, which represents the configured daily goal for the user.
     */
    @SuppressLint("DefaultLocale")
    private void setupProgressCard() {
        // Counts are looked up by the selected day's date; a day with no entry shows zero.
        String dateString = DateFormatUtils.format(mCurrentSelectionTimestamp, "yyyy-MM-dd");
        Integer value = mQuestionsAnsweredCounts.get(dateString);
        if (value == null) value = 0;
        mUnstartedIcon.setVisibility(View.GONE);
        mProgressRing.setVisibility(View.VISIBLE);
        // Progress is a percentage of the goal, e.g. 15 answered with a goal of 20 gives 75.0; 25
        // answered gives 125.0 and a completed status.
        mProgressRing.setProgress(100.f * value / mDailyStudyGoal, false);
        // Pads to two digits, e.g. 5 shows "05"; the default-locale format is why the lint warning
        // is suppressed.
        mProgressNumber.setText(String.format("%02d", value));
        mDetailDescription.setText(getString(R.string.answer_x_questions, mDailyStudyGoal));
        setupStatusIcon(value >= mDailyStudyGoal);
        mProgressCard.setOnClickListener(v-> {
            // Navigates only when the quick-start item was resolved in onCreate.
            NavigationItemAsset quickStartNavItem = mWidgetTodayConfig == null ? null : mWidgetTodayConfig.quickStartNavItem;
            if (quickStartNavItem != null) {
                FragmentFactory.setFragment((Activity)mContext, quickStartNavItem);
                Analytics.getInstance().trackEvent(R.string.event_started_practice_questions_from_today_widget);
            }
        });
        // Only today's card is enabled and raised; for past days the card is disabled, so its
        // click listener does not run and the flat elevation shows it as inactive.
        if (DateUtils.isToday(mCurrentSelectionTimestamp)) {
            mProgressCard.setEnabled(true);
            mProgressCard.setCardElevation(getResources().getDimensionPixelSize(R.dimen.global_elevation));
        } else {
            mProgressCard.setEnabled(false);
            mProgressCard.setCardElevation(0);
        }
    }

    /**
     * Sets up the status icon for the progression card, representing whether the goal has been met in the given day.
     */
    private void setupStatusIcon(boolean isComplete) {
        // A met goal shows the correct icon in its own colours; otherwise the unselected icon is
        // tinted black.
        if (isComplete) {
            mStatusIcon.setImageResource(R.drawable.icon_radio_correct);
            mStatusIcon.clearColorFilter();
        } else {
            mStatusIcon.setImageResource(R.drawable.icon_radio_unselected);
            mStatusIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.black));
        }
    }
}
