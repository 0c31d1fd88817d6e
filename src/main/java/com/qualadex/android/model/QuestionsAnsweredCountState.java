package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.provider.DatabaseContract;

import org.apache.commons.lang3.time.DateFormatUtils;

import java.util.Calendar;

/**
 * The number of questions the user answered on one day; the day is kept as a "yyyy-MM-dd" string.
 * Downloaded inside {@link UserStats}.
 */
public class QuestionsAnsweredCountState extends BaseState {
    /**
     * There are no setters, so values come only from the cursor constructor or from
     * deserialization.
     */
    @Expose
    private String date;

    @Expose
    private int count;

    /**
     * The key every count row is stored and looked up under.
     */
    @NonNull
    public static String getFormattedDate(@NonNull Calendar calendar) {
        // Month and day are zero-padded, so the third of January ends in "-01-03". The calendar's
        // own time zone decides the day.
        return DateFormatUtils.format(calendar, "yyyy-MM-dd");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCount() {
        return count;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("date", date);
        values.put("count", count);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.QuestionsAnsweredCountStates.CONTENT_URI;
    }

    public QuestionsAnsweredCountState(Cursor cursor) {
        super(cursor);

        int dateIndex = cursor.getColumnIndex("date");
        if (dateIndex != -1) {
            date = cursor.getString(dateIndex);
        }

        // A missing count column leaves 0, the same as a day with no answers.
        int countIndex = cursor.getColumnIndex("count");
        if (countIndex != -1) {
            count = cursor.getInt(countIndex);
        }
    }
}
