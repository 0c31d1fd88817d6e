/*
 * Shows the user's progress screen: a list of category performance from one loader and, on the
 * top-level screen only, a bar chart of questions answered per day from a second loader. Both
 * loaders start in onStart and are destroyed in onStop, and their results flow through
 * onLoadFinished into updateView, which redraws either the category list or the chart. The chart's
 * period (week, month or year) and its start date live in mSelectedFilterType and
 * mCalendarRangeStart; the radio buttons and previous/today/next buttons change them, and each
 * change rebuilds the bars from mQuestionCounts. Lifetime totals and the busiest day are
 * recomputed from the same map on every chart refresh.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.google.gson.Gson;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.ProgressAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.CategoriesLoader;
import com.qualadex.android.loader.UserMetricsLoader;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;

public class ProgressFragment extends BaseProgressFragment {

    /**
     * Argument key for the parent category; when it is absent or null the fragment is the
     * top-level screen and builds the metrics chart.
     */
    private static final String ARGS_CATEGORY_INFO = "args_category_info";

    /**
     * Loader ids must differ from each other so onLoadFinished and updateView can tell the two
     * results apart; any other id is passed to the base class.
     */
    private static final int LOADER_PROGRESS = 30;

    private static final int LOADER_METRICS = 31;

    private ProgressAdapter mAdapter;

    private TextView mDateRange;

    private TextView mRangeTotal;

    /**
     * Answered-question counts keyed by a date string; it starts empty so the chart and stats show
     * zeros until the metrics loader delivers its map, which replaces this one whole.
     */
    private HashMap<String, Integer> mQuestionCounts = new HashMap<>();

    /**
     * Stays null on a category screen because setupChart only runs when there is no parent
     * category; refreshChartData checks for that.
     */
    private BarChart mBarChart;

    /**
     * A single data set is created once and reused; refreshChartData swaps its values instead of
     * building a new set.
     */
    private BarDataSet mBarDataSet;

    /**
     * Holds one of the FilterType constants; its default of 0 is WEEK, matching the radio button
     * checked in onCreateView.
     */
    private int mSelectedFilterType;

    /**
     * First day of the displayed period, set by setSelectedFilterType and moved by
     * changeDateRange; refreshChartData iterates over a clone so drawing never moves it.
     */
    private Calendar mCalendarRangeStart;

    private TextView mTotalAnswered;

    private TextView mMostAnswered;

    /*============
     * Life Cycle
     *============*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        // Analytics
        Analytics.getInstance().trackEvent(R.string.event_viewed_my_progress);

        // Get arguments
        final Bundle args = getArguments();
        if (args != null) {
            // A null result here means the top-level screen, which decides whether onCreateView
            // builds the metrics UI.
            mParentCategoryInfo = args.getParcelable(ARGS_CATEGORY_INFO);
        }

        // Creates a new ProgressAdapter instance
        mAdapter = new ProgressAdapter(mContext, mNavigationItemAsset, mFragmentManager);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Debug.v();

        // Inflate view
        mView = inflater.inflate(R.layout.fragment_progress, container, false);

        // Load config
        Config config = null;
        // The config JSON may be absent; Gson returns null for a null string, and a parse failure
        // is caught, so in both cases config stays null and the built-in labels are used.
        String configJson = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.performance_screen_config), null);
        try {
            config = new Gson().fromJson(configJson, Config.class);
        } catch (Exception e) {
            Debug.w("Error parsing Performance Screen config");
        }

        // Metrics UI
        if (mParentCategoryInfo == null) {
            // Stub Metrics view
            View metricsView = ((ViewStub) mView.findViewById(R.id.progress_metrics)).inflate();

            // Bind functionality
            RadioButton week = (RadioButton) metricsView.findViewById(R.id.week);
            // Week starts checked to match the WEEK filter that setupChart selects.
            week.setChecked(true);
            week.setOnClickListener(this);
            metricsView.findViewById(R.id.month).setOnClickListener(this);
            metricsView.findViewById(R.id.year).setOnClickListener(this);
            mDateRange = metricsView.findViewById(R.id.date_range);
            mRangeTotal = metricsView.findViewById(R.id.range_total);
            metricsView.findViewById(R.id.btn_previous).setOnClickListener(this);
            metricsView.findViewById(R.id.btn_today).setOnClickListener(this);
            metricsView.findViewById(R.id.btn_next).setOnClickListener(this);


            // Init stats labels
            View statsHolder = metricsView.findViewById(R.id.total_answered_holder);
            statsHolder.setBackgroundResource(R.drawable.bg_progress_metrics_stat_1);
            // Falls back to the string resource when there is no config or its label is empty.
            String totalAnsweredLabelText = (config == null || TextUtils.isEmpty(config.total_questions_answered_label)) ? getString(R.string.total_questions_answered) : config.total_questions_answered_label;
            ((TextView) statsHolder.findViewById(R.id.label)).setText(totalAnsweredLabelText);
            statsHolder = metricsView.findViewById(R.id.most_answered_holder);
            statsHolder.setBackgroundResource(R.drawable.bg_progress_metrics_stat_2);
            ((TextView) statsHolder.findViewById(R.id.label)).setText(R.string.most_answered_in_one_day);
            // Both stat holders contain a view with the same id, so each total view is found
            // through its own holder.
            mTotalAnswered = metricsView.findViewById(R.id.total_answered_holder).findViewById(R.id.total);
            mMostAnswered = metricsView.findViewById(R.id.most_answered_holder).findViewById(R.id.total);

            // Init chart
            setupChart();
        }

        // Setup performance category and score
        setUpPerformanceSection();

        // Only a non-empty config label replaces the layout's overall score label.
        if (config != null) {
            if (!TextUtils.isEmpty(config.overall_score_label)) {
                ((TextView) mView.findViewById(R.id.lbl_overall_score)).setText(config.overall_score_label);
            }
        }

        // Setup RecyclerView
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);

        // Use a linear layout manager
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // Add line divider
        mRecyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));

        // Nested scrolling is turned off for the list.
        mRecyclerView.setNestedScrollingEnabled(false);

        // Specify the adapter
        mRecyclerView.setAdapter(mAdapter);

        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Start all of the loaders
        mLoaderManager.initLoader(LOADER_PROGRESS, null, this);
        // Because onStop destroys both loaders, each start creates them fresh and the data is
        // loaded again.
        mLoaderManager.initLoader(LOADER_METRICS, null, this);
    }

    @Override
    public void onPause() {
        super.onPause();

        Debug.v();
    }

    @Override
    public void onResume() {
        super.onResume();

        Debug.v();

        // Set title
        final String title = mParentCategoryInfo != null ? mParentCategoryInfo.getName() : getString(R.string.my_progress);
        setToolbarTitle(title);

        // Update UI content
        updateView(LOADER_PROGRESS);
        // Redraws from whatever data the fields already hold; before any load finishes the chart
        // shows zeros and the list update is skipped while mCategoryInfoHolder is null.
        updateView(LOADER_METRICS);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Destroy all of the loaders
        mLoaderManager.destroyLoader(LOADER_PROGRESS);
        // Destroying here is what makes the next onStart create new loaders instead of reusing old
        // ones.
        mLoaderManager.destroyLoader(LOADER_METRICS);
    }

    /*======
     * Loader
     *======*/

    @NonNull
    @Override
    public Loader onCreateLoader(int loaderId, Bundle args) {
        Debug.v();

        switch (loaderId) {
            case LOADER_METRICS:
                // Its result is cast to a HashMap of date string to count in onLoadFinished.
                return new UserMetricsLoader(mContext);
            case LOADER_PROGRESS:
                return new CategoriesLoader(mContext, mNavigationItemAsset, null, false, "flashcard_categories");
            default:
                // Ids this fragment does not own are handled by the base class.
                return super.onCreateLoader(loaderId, args);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        int loaderId = loader.getId();
        Debug.v("loaderId: %d", loaderId);

        switch (loaderId) {
            case LOADER_METRICS:
                // The metrics result replaces the whole count map before the chart is redrawn from
                // it.
                mQuestionCounts = (HashMap<String, Integer>) data;
                updateView(LOADER_METRICS);
                break;
            case LOADER_PROGRESS:
                mCategoryInfoHolder = (CategoryInfoHolder) data;
                updateView(LOADER_PROGRESS);
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public void updateView(int loaderId) {
        Debug.v(loaderId);

        switch (loaderId) {
            case LOADER_METRICS:
                // Returns early when there is no chart, so this is a no-op on a category screen.
                refreshChartData();

                break;
            case LOADER_PROGRESS:
                updatePerformanceSection();

                // Update adapter
                if (mAdapter != null && mCategoryInfoHolder != null) {
                    // Both null checks are needed because onResume can call this before the
                    // progress loader has finished.
                    mAdapter.updateData(mCategoryInfoHolder.categoryInfoList);
                }
                break;
        }
    }

    /*==============
     * Helper method
     *==============*/
    private int addBarEntryAsDate(@NonNull Calendar calendar,
                                  @NonNull ArrayList<BarEntry> entries,
                                  @NonNull ArrayList<String> xAxisLabels,
                                  int selectedFilterType) {
        // Add label
        xAxisLabels.add(DateFormatUtils.format(calendar, selectedFilterType == FilterType.WEEK ? "EEE" : "d"));

        // Add value
        int monthTotal = getDateQuestionCount(QuestionsAnsweredCountState.getFormattedDate(calendar));
        // The x value is the entry's position, so bar x matches the label index in xAxisLabels
        // used by the axis formatter; the time in millis is stored as entry data for the marker
        // and the selection listener.
        entries.add(new BarEntry(entries.size(), monthTotal, calendar.getTimeInMillis()));

        // The returned count lets the caller add to the period total.
        return monthTotal;
    }

    /**
     * Moves the range start by one period in either direction, then logs the change and redraws
     * the chart.
     */
    private void changeDateRange(boolean forward) {
        final HashMap<String, String> params = new HashMap<>();
        final String propPeriodType = getString(R.string.property_period_type);
        // For example, a MONTH range starting on the first day of a month moves back to the first
        // day of the previous month when going backwards.
        final int modifier = forward ? 1 : -1;

        switch (mSelectedFilterType) {
            case FilterType.WEEK:
                // Because the start was set to the first day of a week, adding seven days keeps it
                // aligned to the same weekday.
                mCalendarRangeStart.add(Calendar.DAY_OF_MONTH, 7 * modifier);
                params.put(propPeriodType, getString(R.string.value_week));
                break;
            case FilterType.MONTH:
                mCalendarRangeStart.add(Calendar.MONTH, modifier);
                params.put(propPeriodType, getString(R.string.value_month));
                break;
            case FilterType.YEAR:
                mCalendarRangeStart.add(Calendar.YEAR, modifier);
                params.put(propPeriodType, getString(R.string.value_year));
                break;
        }

        // Debug
        Debug.v("New range start date: %s", mCalendarRangeStart.getTime());

        // Analytics
        final int eventType = forward ? R.string.event_selected_next_time_period : R.string.event_selected_previous_time_period;
        // Next and previous are logged as separate events, each with the period type.
        Analytics.getInstance().trackEvent(eventType, params);

        // Redraw the chart for the new range; refreshChartData clones the start so it stays
        // aligned.
        refreshChartData();
    }

    private int getDateQuestionCount(@NonNull String dateString) {
        // Dates with no recorded answers are missing from the map and count as zero below.
        final Integer count = mQuestionCounts.get(dateString);
        Debug.v("Date: %s; Count: %s", dateString, count);

        return count != null ? count : 0;
    }

    private void refreshChartData() {
        if (mBarChart == null) {
            Debug.v("Chart not set up");
            return;
        }

        // Cloned so the loops below can advance the date without changing the stored range start.
        final Calendar calendar = (Calendar) mCalendarRangeStart.clone();
        final Calendar today = Calendar.getInstance();
        final ArrayList<BarEntry> entries = new ArrayList<>();
        final ArrayList<String> xAxisLabels = new ArrayList<>();

        // Reset chart highlight
        mBarChart.highlightValues(null);

        int total = 0;
        // Stays -1 when today falls outside the shown range, which skips the highlight at the end.
        int todayIndex = -1;
        String range = null;
        String rangeTypeLabel = null;

        switch (mSelectedFilterType) {
            case FilterType.WEEK:
                // Set range type
                rangeTypeLabel = getString(R.string.week).toLowerCase();

                // Set range date string
                range = DateFormatUtils.format(calendar, "MMM d - ");

                // Iterate days
                for (int i = 0; i < 7; i++) {
                    // Check if last day to show as end date for range text
                    if (i == 6) {
                        // Appends the seventh day, so the text reads as start "MMM d - " followed
                        // by the end as "MMM d, yyyy".
                        range += DateFormatUtils.format(calendar, "MMM d, yyyy");
                    }

                    // Record today's index to highlight it
                    if (DateUtils.isSameDay(today, calendar)) {
                        // Read before the entry is added, so it equals the index of the bar about
                        // to be created for today.
                        todayIndex = entries.size();
                    }

                    // Add tally
                    total += addBarEntryAsDate(calendar, entries, xAxisLabels, mSelectedFilterType);

                    // Next day
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }
                break;
            // Starts at day 1 and adds one bar per day until the date rolls over to the next
            // month's first day, giving 28 to 31 bars.
            case FilterType.MONTH:
                // Set range type
                rangeTypeLabel = getString(R.string.month);

                // Set range date string
                range = DateFormatUtils.format(calendar, "MMM yyyy");

                // Iterate days
                while (true) {
                    // Record today's index to highlight it
                    if (DateUtils.isSameDay(today, calendar)) {
                        todayIndex = entries.size();
                    }

                    // Add day & grab day total
                    total += addBarEntryAsDate(calendar, entries, xAxisLabels, mSelectedFilterType);

                    // Next day
                    calendar.add(Calendar.DAY_OF_MONTH, 1);

                    // Break when current day is 1
                    if (calendar.get(Calendar.DAY_OF_MONTH) == 1) {
                        // Leaves the loop once the calendar has moved into the next month.
                        break;
                    }
                }
                break;
            // Builds one bar per month, each summing that month's daily counts, and stops when the
            // calendar reaches January, so a start on January 1 yields 12 bars.
            case FilterType.YEAR:
                // Set range type
                rangeTypeLabel = getString(R.string.year);

                // Set range date string
                range = DateFormatUtils.format(calendar, "yyyy");

                // Iterate months
                int monthTotal;
                while (true) {
                    // Add label
                    xAxisLabels.add(DateFormatUtils.format(calendar, "MMM"));

                    // Iterate days of current month
                    monthTotal = 0;
                    // Ends up holding the last day of the month, which is stored as the bar's
                    // data; the marker and listener only show its month and year.
                    long timeInMillis;
                    while (true) {
                        // Record today's index to highlight it
                        if (DateUtils.isSameDay(today, calendar)) {
                            // Read before this month's entry is added, so it equals the index of
                            // the bar that will represent this month.
                            todayIndex = entries.size();
                        }

                        // Add question count
                        monthTotal += getDateQuestionCount(QuestionsAnsweredCountState.getFormattedDate(calendar));

                        // Set up entry data
                        timeInMillis = calendar.getTimeInMillis();

                        // Iterate
                        calendar.add(Calendar.DAY_OF_MONTH, 1);

                        // Break when current day is 1
                        if (calendar.get(Calendar.DAY_OF_MONTH) == 1) {
                            break;
                        }
                    }

                    // Add entry for month
                    total += monthTotal;
                    // Added after the inner loop, so the x value equals the month's position and
                    // lines up with its label.
                    entries.add(new BarEntry(entries.size(), monthTotal, timeInMillis));

                    // Break when current month is January
                    if (calendar.get(Calendar.MONTH) == 0) {
                        // Adding days past December 31 lands on January, ending the year.
                        break;
                    }
                }
                break;
        }

        // Update metrics views
        mDateRange.setText(range);
        // The string resource takes the total and the lower- or mixed-case period label and is
        // parsed as HTML.
        mRangeTotal.setText(Html.fromHtml(getString(R.string.x_answered_this_y, total, rangeTypeLabel), Html.FROM_HTML_MODE_LEGACY));

        // Reuses the configured data set so colors and axis dependency are kept.
        mBarDataSet.setValues(entries);
        final BarData data = new BarData(mBarDataSet);
        data.setBarWidth(0.65f); // set custom bar width

        // Get right Y-Axis
        final YAxis rightAxis = mBarChart.getAxis(YAxis.AxisDependency.RIGHT);

        // Remove previous limit line
        rightAxis.removeAllLimitLines();

        // Update right Y-Axis limit line
        final float maxY = mBarDataSet.getYMax();
        // With data, week and month views get a line at the tallest bar and an automatic maximum;
        // with no answers at all, a fixed -2 to 50 range keeps the empty axis readable.
        if (maxY != 0f) {
            // Add max limit line
            if (mSelectedFilterType != FilterType.YEAR) {
                // Create limit line for chart
                final LimitLine limitLine = new LimitLine(maxY);
                limitLine.setLineWidth(1f);
                limitLine.setLineColor(ContextCompat.getColor(mContext, R.color.text_secondary));

                rightAxis.addLimitLine(limitLine);
            }

            // Clears a fixed maximum of 50 left over from an earlier refresh that had no data.
            rightAxis.resetAxisMaximum();
        } else {
            // Adjust top and bottom to get desired view range
            rightAxis.setAxisMaximum(50f);
            rightAxis.setAxisMinimum(-2f);
        }

        // Update x-axis labels value formatter
        mBarChart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int index = (int) value;
                return index < xAxisLabels.size() ? xAxisLabels.get(index) : "";
            }
        });

        // Update data
        mBarChart.setData(data);

        // Offset right Y-Axis minimum for margin spacing
        if (maxY != 0f) {
            // Adjust minimum to get desired height below limit line
            final RectF rect = mBarChart.getContentRect();
            final int padding = getResources().getDimensionPixelSize(R.dimen.dimen_4);
            // Lowers the minimum so a gap of about the padding height shows under zero-height
            // bars; padding over height is float division, so for maxY 20, padding 8 and a
            // 400-pixel content height the minimum is -0.4.
            rightAxis.setAxisMinimum(-maxY * (padding / rect.height()));
        }

        // Highlight today
        if (todayIndex != -1) {
            // Highlights today's bar in data set 0 without calling the selection listener, so no
            // tap event is logged.
            mBarChart.highlightValue(todayIndex, 0, false);
        }

        // Refresh chart
        mBarChart.invalidate();

        // Lifetime stats use the whole count map, not just the shown range.
        updateLifeTimeStats();
    }

    /**
     * Switches the period type and resets the range to the period containing today, logs the
     * toggle, then redraws.
     */
    private void setSelectedFilterType(int selectedFilterType) {
        mSelectedFilterType = selectedFilterType;

        // Get start date
        mCalendarRangeStart = Calendar.getInstance();

        // Analytics
        final HashMap<String, String> params = new HashMap<>();
        final String propPeriodType = getString(R.string.property_period_type);

        // Customize Calendar date based on selected type
        switch (selectedFilterType) {
            case FilterType.WEEK:
                // Moves back to the calendar's first day of the week, which depends on the locale.
                mCalendarRangeStart.set(Calendar.DAY_OF_WEEK, mCalendarRangeStart.getFirstDayOfWeek());
                params.put(propPeriodType, getString(R.string.value_week));
                break;
            case FilterType.MONTH:
                mCalendarRangeStart.set(Calendar.DAY_OF_MONTH, 1);
                params.put(propPeriodType, getString(R.string.value_month));
                break;
            case FilterType.YEAR:
                mCalendarRangeStart.set(Calendar.DAY_OF_YEAR, 1);
                params.put(propPeriodType, getString(R.string.value_year));
                break;
        }

        // Debug
        Debug.v("Selected filter: %s; Range start date: %s", selectedFilterType, mCalendarRangeStart.getTime());

        // Analytics
        Analytics.getInstance().trackEvent(R.string.event_toggled_questions_answered_time_period, params);

        // Every filter change, including the first one from setupChart, ends here with a full
        // redraw.
        refreshChartData();
    }

    private void setupChart() {
        // Set up colors
        final int TEXT_COLOR = ContextCompat.getColor(mContext, R.color.text_secondary);
        final int DATA_COLOR = ContextCompat.getColor(mContext, R.color.primary);
        final int X_AXIS_GRID_COLOR = ColorUtils.setAlphaComponent(TEXT_COLOR, 230); // 90%
        final int Y_AXIS_GRID_COLOR = ColorUtils.setAlphaComponent(TEXT_COLOR, 153); // 60%

        // Setup chart instance
        mBarChart = (BarChart) mView.findViewById(R.id.stats_chart);
        mBarChart.setFitBars(true);
        mBarChart.setDrawValueAboveBar(false);
        // Only the right axis is used; the data set is tied to it further down.
        mBarChart.getAxis(YAxis.AxisDependency.LEFT).setEnabled(false);
        mBarChart.getLegend().setEnabled(false);
        mBarChart.getDescription().setEnabled(false);

        // Scaling
        mBarChart.setPinchZoom(true);
        // Dragging does not move the highlight.
        mBarChart.setHighlightPerDragEnabled(false);

        // Offsets
        mBarChart.setMinOffset(0);
        mBarChart.setExtraTopOffset(getResources().getDimension(R.dimen.global_padding_small));
        mBarChart.setExtraBottomOffset(getResources().getDimension(R.dimen.global_padding_small));

        // Chart point listener
        mBarChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight highlight) {
                // Entry data is the Long time in millis set when the bars were built.
                final String dateValue = DateFormatUtils.format((Long) entry.getData(), "yyyy-MM-dd");
                Debug.v("Selected date: %s", dateValue);

                // Make sure we're still alive
                if (mContext != null) {
                    // Set properties
                    final HashMap<String, String> params = new HashMap<>();
                    final String propPeriodType = mContext.getString(R.string.property_period_type);
                    final String propDate = mContext.getString(R.string.property_date);

                    // Put different values depending on scoop type
                    switch (mSelectedFilterType) {
                        case FilterType.WEEK:
                            params.put(propPeriodType, mContext.getString(R.string.value_week));
                            params.put(propDate, dateValue);
                            break;
                        case FilterType.MONTH:
                            params.put(propPeriodType, mContext.getString(R.string.value_month));
                            params.put(propDate, dateValue);
                            break;
                        case FilterType.YEAR:
                            params.put(propPeriodType, mContext.getString(R.string.value_year));
                            // In year mode only the "yyyy-MM" part is logged, since a bar stands
                            // for a month.
                            params.put(propDate, dateValue.substring(0, 7));
                            break;
                    }

                    // Analytics
                    Analytics.getInstance().trackEvent(R.string.event_tapped_time_period, params);
                }
            }

            @Override
            public void onNothingSelected() {
                // Do nothing
            }
        });

        // Chart point marker
        mBarChart.setMarker(new MarkerView(mContext, R.layout.chart_marker_view) {
            @Override
            public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
                // Centers the marker over the bar and clamps it inside the chart; with width 200
                // and posX 50 the offset becomes -50 so its left edge is at 0, and the y offset of
                // -posY lifts its top to the chart's top.
                final float width = getMeasuredWidth();
                float offsetX = -width / 2f;
                if (width / 2f > posX) {
                    offsetX = -posX;
                } else if (posX - width / 2f + width > mBarChart.getWidth()) {
                    // With chart width 1000, width 200 and posX 950, the offset is -150, placing
                    // the marker from 800 to 1000.
                    offsetX = -(posX - mBarChart.getWidth() + width);
                }

                return new MPPointF(offsetX, -posY);
            }

            @Override
            public void refreshContent(Entry entry, Highlight highlight) {
                // Builds the marker text for the chosen bar, re-measures, then re-adds a pole that
                // runs from below the description down to the bar.
                final Context context = getContext();
                final View descriptionHolder = findViewById(R.id.description_holder);
                final TextView description = (TextView) findViewById(R.id.description);
                final View markerPole = findViewById(R.id.marker_pole);
                String subtitle = null;

                switch (mSelectedFilterType) {
                    case FilterType.WEEK:
                    case FilterType.MONTH:
                        subtitle = DateFormatUtils.format((Long) entry.getData(), "MMM dd, yyyy");
                        break;
                    case FilterType.YEAR:
                        subtitle = DateFormatUtils.format((Long) entry.getData(), "MMM, yyyy");
                        break;
                    default:
                        // Title not found
                        break;
                }

                // Set text
                final String text = context.getString(R.string.x_questions_date, (int) entry.getY(), subtitle);

                // Change color
                final int textColor = ColorUtils.setAlphaComponent(ContextCompat.getColor(ProgressFragment.this.mContext, R.color.text_primary), 163); // 64%

                // Apply styled text
                SpannableString styledText = new SpannableString(text);
                // Everything from the first hyphen of the formatted text to its end is drawn in
                // the lighter color.
                styledText.setSpan(new ForegroundColorSpan(textColor), text.indexOf('-'), text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                description.setText(styledText);

                // Update view for size changes
                measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

                // Compute offset to position the marker pole
                MPPointF offset = getOffsetForDrawingAtPoint(highlight.getDrawX(), highlight.getDrawY());

                // Remove previous marker pole (since we're re-using her!)
                if (markerPole != null) {
                    // The chart keeps one marker view, so the pole from the last highlight has to
                    // be removed first.
                    removeView(markerPole);
                }

                // Add marker pole (ensure correct height and width)
                View newPole = LayoutInflater.from(context).inflate(R.layout.chart_marker_pole, this, false);

                final RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) newPole.getLayoutParams());
                // Height covers the distance from the description box down to the bar's draw
                // point.
                params.height = (int) highlight.getDrawY() - descriptionHolder.getHeight();
                // -offset.x is the distance from the marker's left edge to the bar's center; half
                // of the dimension is subtracted so the pole sits centered on it.
                params.leftMargin = (int) -offset.x - context.getResources().getDimensionPixelSize(R.dimen.global_padding_xxsmall) / 2;
                params.addRule(RelativeLayout.BELOW, R.id.description_holder);
                addView(newPole);

                // Reset super class
                super.refreshContent(entry, highlight);
            }
        });

        // Set up x-axis
        XAxis xAxis = mBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setSpaceMin(0.15f);
        // Granularity of one keeps one label per integer x, matching one label per bar.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(16);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(TEXT_COLOR);
        xAxis.setGridColor(X_AXIS_GRID_COLOR);
        xAxis.setGridLineWidth(1f);

        // Set up y-axis right
        YAxis rightAxis = mBarChart.getAxis(YAxis.AxisDependency.RIGHT);
        rightAxis.setGranularity(1f);
        // Granularity of one keeps the count axis to whole numbers.
        rightAxis.setLabelCount(7);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setTextColor(TEXT_COLOR);
        rightAxis.setGridColor(Y_AXIS_GRID_COLOR);

        // Custom settings added in refreshChartData()

        // Set up initial data set
        mBarDataSet = new BarDataSet(new ArrayList<BarEntry>(), "");
        mBarDataSet.setColor(DATA_COLOR);
        mBarDataSet.setHighLightColor(DATA_COLOR);
        mBarDataSet.setDrawValues(false);
        // The bars use the right axis, the only one left enabled.
        mBarDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);

        // Selecting WEEK here also triggers the first refreshChartData and a toggle analytics
        // event.
        setSelectedFilterType(FilterType.WEEK);
    }

    private void updateLifeTimeStats() {
        // Seed entry with a count of zero; only a day with a strictly larger count replaces it, so
        // among tied days the one found first in the map's iteration order wins.
        final Map.Entry<String, Integer> longestDayEntry = new AbstractMap.SimpleEntry<>(DateFormatUtils.format(new Date(0), "yyyy-MM-dd"), 0);
        int total = 0;
        Map.Entry<String, Integer> mostAnsweredDay = longestDayEntry;

        // Find total and question count for longest day
        for(Map.Entry<String, Integer> entry : mQuestionCounts.entrySet()) {
            total += entry.getValue();
            // Strictly greater, so a map of only zero counts keeps the seed and shows no date.
            if (entry.getValue() > mostAnsweredDay.getValue()) {
                mostAnsweredDay = entry;
            }
        }

        // Update UI
        CharSequence count = mostAnsweredDay.getValue().toString();
        // A zero count shows just "0" with no date.
        if (mostAnsweredDay.getValue() != 0) {
            try {
                // Keys are parsed as "yyyy-MM-dd"; if parsing fails the exception is caught and
                // the plain count is shown.
                final String date = DateFormatUtils.format(DateUtils.parseDate(mostAnsweredDay.getKey(), "yyyy-MM-dd"), "MMM d, yyyy");
                // Produces "N  |  <date>", with the count first and the formatted date last.
                count = new SpannableString(count + "  |  " + date);
                int textSize = getResources().getDimensionPixelSize(R.dimen.text_size_10);
                ((SpannableString) count).setSpan(new AbsoluteSizeSpan(textSize), count.length() - date.length() - 1, count.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The total counts every day in the map, not just the shown range.
        mTotalAnswered.setText(String.valueOf(total));
        mMostAnswered.setText(count);
    }

    /*==============
     * View.OnClick
     *=============*/

    @Override
    public void onClick(View view) {
        // The base class handles its own clicks first; ids not matched below are ignored here.
        super.onClick(view);

        switch (view.getId()) {
            case R.id.week:
                setSelectedFilterType(FilterType.WEEK);
                break;
            case R.id.month:
                setSelectedFilterType(FilterType.MONTH);
                break;
            case R.id.year:
                setSelectedFilterType(FilterType.YEAR);
                break;
            case R.id.btn_previous:
                changeDateRange(false);
                break;
            case R.id.btn_today:
                // Re-selecting the current period type moves the range back to the period that
                // contains today.
                setSelectedFilterType(mSelectedFilterType);
                break;
            case R.id.btn_next:
                changeDateRange(true);
                break;
        }
    }

    /*================
     * Public methods
     *================*/
    public static ProgressFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @Nullable CategoryInfo parentCategoryInfo) {
        Debug.v(parentCategoryInfo);

        // Instantiate new fragment
        final ProgressFragment fragment = new ProgressFragment();

        // Bundle arguments
        final Bundle args = new Bundle();
        // The navigation asset is stored under a literal key, while the category uses the class
        // constant.
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        // A null category is allowed and produces the top-level screen with the metrics chart.
        args.putParcelable(ARGS_CATEGORY_INFO, parentCategoryInfo);
        fragment.setArguments(args);

        return fragment;
    }

    /*=================
     * Inner Interface
     *================*/

    @Retention(RetentionPolicy.SOURCE)
    private @interface FilterType {
        /**
         * Source-only annotation used as a holder for int constants; the order matters only where
         * code compares against these values.
         */
        int WEEK = 0;
        int MONTH = 1;
        int YEAR = 2;
    }

    /**
     * Gson fills these fields by matching JSON names; missing names stay null, which the callers
     * treat like empty strings.
     */
    private static class Config {
        public String total_questions_answered_label;
        public String overall_score_label;
    }
}
