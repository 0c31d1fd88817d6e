package com.qualadex.android;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A store period in years, months and days, as the ISO 8601 codes of the billing library give it
 * (e.g. "P1W", "P3M", "P1Y"); weeks count as 7 days.
 */
public class TimePeriod {

    /**
     * Every part is optional but must come in this order. A code with time parts (e.g. "PT1H")
     * does not match and parses as zero; "P" alone matches as zero.
     */
    private static final Pattern ISO_PERIOD = Pattern.compile("P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)W)?(?:(\\d+)D)?");

    private final int mYears;
    private final int mMonths;
    private final int mDays;

    private TimePeriod(int years, int months, int days) {
        mYears = years;
        mMonths = months;
        mDays = days;
    }

    @NonNull
    public static TimePeriod create(int years, int months, int days) {
        return new TimePeriod(years, months, days);
    }

    /**
     * @return The period, or a zero period for an empty or unknown code (e.g. no free trial).
     */
    @NonNull
    public static TimePeriod parse(@Nullable String isoPeriod) {
        Matcher matcher = ISO_PERIOD.matcher(isoPeriod != null ? isoPeriod : "");
        if (TextUtils.isEmpty(isoPeriod) || !matcher.matches()) {
            return new TimePeriod(0, 0, 0);
        }
        // Weeks fold into days, e.g. "P2W3D" gives 17 days.
        return new TimePeriod(group(matcher, 1), group(matcher, 2), group(matcher, 3) * 7 + group(matcher, 4));
    }

    public int getDays() {
        return mDays;
    }

    /**
     * Days are left out, e.g. "P1Y3M" gives 15.
     */
    public int toTotalMonths() {
        return mYears * 12 + mMonths;
    }

    private static int group(@NonNull Matcher matcher, int group) {
        return matcher.group(group) != null ? Integer.parseInt(matcher.group(group)) : 0;
    }
}
