/*
 * Wraps a platform DatePicker, inflated from dialog_date_picker, in an AlertDialog whose positive
 * button submits. Callers can hide the day, month or year spinner. The code finds each spinner by
 * looking up the picker's internal views by platform id name. Once a field is hidden, its getter
 * returns 1 instead of the picker's value. Min and max dates pass through to the picker, with the
 * minimum capped near the current time.
 */
package com.qualadex.android.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;
import androidx.appcompat.app.AlertDialog;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DatePickerDialog extends AlertDialog {

    /**
     * Names of platform id entries for the DatePicker's internal spinners, resolved at runtime
     * through getIdentifier.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({SpinnerField.DAY, SpinnerField.MONTH, SpinnerField.YEAR})
    public @interface SpinnerField {
        String DAY = "day";
        String MONTH = "month";
        String YEAR = "year";
    }

    private DatePicker mDatePicker;

    public DatePickerDialog(@NonNull Context context) {
        super(context);

        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_date_picker, null);
        mDatePicker = view.findViewById(R.id.date_picker);

        setView(view);
    }

    /**
     * Resolves the name as an id in the android package and checks the visibility of the picker's
     * matching child view.
     */
    private boolean isSpinnerFieldVisible(String spinnerFieldName) {
        Debug.v(spinnerFieldName);

        int spinnerId = getContext().getResources().getIdentifier(spinnerFieldName, "id", "android");
        return mDatePicker.findViewById(spinnerId).getVisibility() == View.VISIBLE;
    }

    /**
     * Example: with the day spinner hidden, a picker showing the 20th still returns 1.
     */
    public int getDayOfMonth() {
        return (isSpinnerFieldVisible(SpinnerField.DAY) ?
            mDatePicker.getDayOfMonth() :
            1);
    }

    public int getMonth() {
        return (isSpinnerFieldVisible(SpinnerField.MONTH) ?
            mDatePicker.getMonth() :
            1);
    }

    public int getYear() {
        return (isSpinnerFieldVisible(SpinnerField.YEAR) ?
            mDatePicker.getYear() :
            1);
    }
    /**
     * GONE removes the spinner from the layout, and the matching getter then returns 1.
     */
    public void hideSpinnerField(@SpinnerField String spinnerFieldName) {
        Debug.v(spinnerFieldName);

        int spinnerId = getContext().getResources().getIdentifier(spinnerFieldName, "id", "android");
        mDatePicker.findViewById(spinnerId).setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // The white window background is set after the dialog's own creation has run.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));
    }

    public void setMaxDate(long maxDate) {
        Debug.v(maxDate);

        mDatePicker.setMaxDate(maxDate);
    }

    public void setMinDate(long minDate) {
        Debug.v(minDate);

        // The minimum date is capped at one minute before now.
        final long now = System.currentTimeMillis() - 60000;
        // Example: a minDate one day ahead becomes the current time minus 60000 ms, while a
        // minDate in the past passes through unchanged.
        if (minDate > now) {
            minDate = now;
        }

        mDatePicker.setMinDate(minDate);
    }

    public void setOnSubmitListener(DialogInterface.OnClickListener listener) {
        // Installs the listener on the positive button, labelled with R.string.submit.
        setButton(AlertDialog.BUTTON_POSITIVE, getContext().getString(R.string.submit), listener);
    }

    /**
     * month follows DatePicker's zero-based convention, so 0 is January.
     */
    public void updateDate(int year, int month, int dayOfMonth) {
        Debug.v("year: %s; month: %s; dayOfMonth: %s", year, month, dayOfMonth);

        mDatePicker.updateDate(year, month, dayOfMonth);
    }
}
