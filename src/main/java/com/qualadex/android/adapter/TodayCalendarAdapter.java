/*
 * Shows a horizontal strip of day cells that runs backwards from the Sunday ending the current
 * Monday-based week. A day is highlighted when its answered-question count reaches the daily study
 * goal. The constructor builds fourteen DateViewModels, newest first, and selects today;
 * updateCalendar then supplies the per-day counts and the goal, and until it is called the list
 * reports no items. setSelectedDatePosition keeps at most one model selected and reports the
 * chosen timestamp to the callback, while loadPreviousWeek appends older days to the end. Cells at
 * positions before today hold later dates and are disabled.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.commons.lang3.time.DateFormatUtils;

public class TodayCalendarAdapter extends RecyclerView.Adapter<TodayCalendarAdapter.DateHolder> {

    private Context mContext;
    /**
     * The number of cells that share the parent's width, and the number of days loadPreviousWeek
     * appends at a time.
     */
    private int mCalendarDateGroupSize;
    private LayoutInflater mLayoutInflater;

    // Question answered counts.
    private HashMap<String, Integer> mQuestionAnsweredCounts;
    /**
     * A goal of zero or less never marks a day complete in bind.
     */
    private int mDailyStudyGoal;

    // Date view models.
    private ArrayList<DateViewModel> mDateViewModels = new ArrayList<>();

    // Selection callback.
    private SelectionUpdatedCallback mSelectionUpdatedCallback;

    // Styling.
    private @ColorInt int mDailyStudyGoalCompleteTextColor;
    private @ColorInt int mDailyStudyGoalIncompleteTextColor;

    public TodayCalendarAdapter(@NonNull Context context, int calendarDateGroupSize) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mCalendarDateGroupSize = calendarDateGroupSize;

        // Start from the day after the end of the current week.
        Calendar today = Calendar.getInstance();
        // With Monday as the first day of the week, setting Sunday moves to the last day of this
        // week, and adding one day gives the following Monday. The time of day stays as it is now.
        today.setFirstDayOfWeek(Calendar.MONDAY);
        today.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        today.add(Calendar.DAY_OF_MONTH, 1);

        // Create initial date timestamps.
        addPreviousXDaysTimestamps(today.getTimeInMillis(), 14);

        // Default "Today."
        int todayPosition = getTodayPosition();
        // Example: on a Wednesday the models run Sun, Sat, Fri, Thu, Wed, and so on, so today is
        // at position 4. No callback is set yet, so this first selection reports nothing.
        setSelectedDatePosition((todayPosition));

        // Other dynamic styling.
        mDailyStudyGoalCompleteTextColor = ContextCompat.getColor(context, R.color.accent_four);
        mDailyStudyGoalIncompleteTextColor = ContextCompat.getColor(context, R.color.black);
    }

    private void addPreviousXDaysTimestamps(long timestamp, int numberOfDays) {
        // 86,400,000 ms fits in an int, so the int product is exact before it is widened to long.
        long millisecondsInADay = 86400 * 1000;
        long previousTimestamp = timestamp;
        for (int i = 0; i < numberOfDays; i++) {
            // Each step moves back one whole day before adding a model, so the starting timestamp
            // itself is never added and the list runs from newest to oldest.
            previousTimestamp -= millisecondsInADay;
            mDateViewModels.add(new DateViewModel(previousTimestamp));
        }
    }

    private int getTodayPosition() {
        // Stays -1 when no model falls on today; setSelectedDatePosition then clears every
        // selection and selects nothing.
        int todayPosition = -1;
        int itemCount = mDateViewModels.size();
        for (int i = 0; i < itemCount; i++) {
            DateViewModel dateViewModel = mDateViewModels.get(i);
            // isToday compares against the current clock on every call, so after midnight today's
            // position moves one place toward the start.
            if (DateUtils.isToday(dateViewModel.dateTimestamp)) {
                todayPosition = i;
                break;
            }
        }
        return todayPosition;
    }
    
    private void setSelectedDatePosition(int position) {
        int itemCount = mDateViewModels.size();
        for (int i = 0; i < itemCount; i++) {
            DateViewModel dateViewModel = mDateViewModels.get(i);
            // Only models whose state changes are redrawn: the new position and any model that was
            // selected before.
            if (i == position) {
                dateViewModel.isSelected = true;
                notifyItemChanged(i);
                if (mSelectionUpdatedCallback != null) {
                    mSelectionUpdatedCallback.updatedSelectionTimestamp(dateViewModel.dateTimestamp);
                }
            } else if (dateViewModel.isSelected) {
                dateViewModel.isSelected = false;
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        int itemCount = 0;
        // Zero until updateCalendar supplies the counts, so bind never reads a null map.
        if (mQuestionAnsweredCounts != null) {
            itemCount = mDateViewModels.size();
        }

        return itemCount;
    }

    public void loadPreviousWeek() {
        int calendarDateSize = mDateViewModels.size();
        // The last model is the oldest day, and the new days continue backwards from it. Example:
        // with a group size of 7 and 14 models, positions 14 to 20 are inserted.
        long lastTimestamp = mDateViewModels.get(calendarDateSize - 1).dateTimestamp;
        addPreviousXDaysTimestamps(lastTimestamp, mCalendarDateGroupSize);
        notifyItemRangeInserted(calendarDateSize, mCalendarDateGroupSize);
    }

    public void resetCalendar() {
        int todayPosition = getTodayPosition();
        // Recomputes today's position, so a change of day since construction moves the selection
        // too.
        setSelectedDatePosition(todayPosition);
    }

    public void setSelectionUpdatedCallback(@NonNull SelectionUpdatedCallback selectionUpdatedCallback) {
        mSelectionUpdatedCallback = selectionUpdatedCallback;
    }

    public void updateCalendar(@NonNull HashMap<String, Integer> questionAnsweredCounts, int dailyStudyGoal) {
        mQuestionAnsweredCounts = questionAnsweredCounts;
        mDailyStudyGoal = dailyStudyGoal;
        // A full refresh, because the counts and the goal can change the styling of any cell.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull DateHolder dateHolder, int position) {
        dateHolder.bind();
    }

    @Override
    @NonNull
    public DateHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.today_calendar_date, parent, false);
        // The parent is passed along so the holder can size its cell from the parent's width.
        return new DateHolder(view, parent);
    }

    public interface SelectionUpdatedCallback {
        void updatedSelectionTimestamp(long timestamp);
    }

    class DateHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        private TextView dayOfWeek;
        private TextView date;
        private View selectedIndicator;

        DateHolder(View view, ViewGroup parent) {
            super(view);

            // Set layout size.
            view.getLayoutParams().width = parent.getWidth() / mCalendarDateGroupSize;

            dayOfWeek = itemView.findViewById(R.id.day_of_week);
            date = itemView.findViewById(R.id.date);
            selectedIndicator = view.findViewById(R.id.selected_indicator);
        }

        @Override
        public void bind() {
            // Captured at bind time and reused by the click listener below.
            int adapterPosition = getAdapterPosition();
            DateViewModel dateViewModel = mDateViewModels.get(adapterPosition);
            String dateFormat = "yyyy-MM-dd";
            String formattedDate = DateFormatUtils.format(dateViewModel.dateTimestamp, dateFormat);
            // Counts are keyed by yyyy-MM-dd strings in the default time zone; a day with no entry
            // gives null and counts as incomplete.
            Integer questionAnsweredCount = mQuestionAnsweredCounts.get(formattedDate);

            // Set date text.
            String dayOfWeekDisplay = DateFormatUtils.format(dateViewModel.dateTimestamp, "E").substring(0, 1);
            // Only the first character of the short weekday name is shown, for example M for
            // Monday in English.
            dayOfWeek.setText(dayOfWeekDisplay);
            String dateNumber = DateFormatUtils.format(dateViewModel.dateTimestamp, "d");
            date.setText(dateNumber);

            // Update view to reflect its current state.
            if (dateViewModel.isSelected) {
                date.setTypeface(Typeface.DEFAULT_BOLD);
                selectedIndicator.setVisibility(View.VISIBLE);
            } else {
                date.setTypeface(Typeface.DEFAULT);
                selectedIndicator.setVisibility(View.INVISIBLE);
            }
            // Meeting the goal makes the date bold even when it is not selected. Example: a goal
            // of 10 with 12 answers gives bold accent text, while 9 answers, or a goal of 0, gives
            // black.
            if (questionAnsweredCount != null && mDailyStudyGoal > 0 && questionAnsweredCount >= mDailyStudyGoal) {
                date.setTypeface(Typeface.DEFAULT_BOLD);
                date.setTextColor(mDailyStudyGoalCompleteTextColor);
            } else {
                date.setTextColor(mDailyStudyGoalIncompleteTextColor);
            }

            // The listener is replaced on every bind, so its captured position and date always
            // match the item now shown.
            itemView.setOnClickListener((view) -> {
                // Update view model for newly selected position.
                setSelectedDatePosition(adapterPosition);

                if (mSelectionUpdatedCallback != null) {
                    mSelectionUpdatedCallback.updatedSelectionTimestamp(dateViewModel.dateTimestamp);
                }

                HashMap<String, String> optionalDailyFuturesProperties = new HashMap<>();
                // The value is this position minus today's position. Older days sit at higher
                // positions, so a cell two days ago gives 2.
                optionalDailyFuturesProperties.put(mContext.getString(R.string.property_days_from_current_date), String.valueOf(adapterPosition - getTodayPosition()));
                optionalDailyFuturesProperties.put(mContext.getString(R.string.property_date_viewed), formattedDate);
                Analytics.getInstance().trackEvent(R.string.event_viewed_progress_in_today_widget, optionalDailyFuturesProperties);
            });

            // Check for disabling of date view.
            int todayPosition = getTodayPosition();
            // Lower positions are later dates, so days after today are disabled and dimmed to 40
            // percent. When today is not found, the position is -1 and no cell is disabled.
            if (adapterPosition < todayPosition) {
                itemView.setEnabled(false);
                date.setAlpha(.4f);
            } else {
                itemView.setEnabled(true);
                date.setAlpha(1f);
            }
        }
    }

    /**
     * Holds one day's timestamp and selection flag; setSelectedDatePosition changes the flag, and
     * bind reads both.
     */
    private static class DateViewModel {
        long dateTimestamp;
        boolean isSelected;

        DateViewModel(long timestamp) {
            dateTimestamp = timestamp;
        }
    }
}
