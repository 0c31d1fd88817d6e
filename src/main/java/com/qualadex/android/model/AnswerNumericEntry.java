package com.qualadex.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

/**
 * A numeric entry answer, either one number or a fraction, as text; the correct answer also
 * carries the unit shown next to the input. Its JSON form is the flashcard state's raw answer.
 */
public class AnswerNumericEntry {
    @Expose
    private String numeric;
    @Expose
    private String numerator;
    @Expose
    private String denominator;
    @Expose
    private String unit;

    public String getDenominator() {
        return denominator;
    }

    public String getNumerator() {
        return numerator;
    }

    public String getNumeric() {
        return numeric;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * True when numerator and denominator are numbers and the denominator is not zero.
     */
    public boolean hasValidFractionalEntryData() {
        // isNumber runs first, so parseDouble here cannot throw. "0", "0.0" and "-0" all parse to
        // a zero and fail this check.
        return isNumber(numerator) && isNumber(denominator) && Double.parseDouble(denominator) != 0;
    }

    public boolean hasValidNumericEntryData() {
        return isNumber(numeric);
    }

    private static boolean isNumber(@Nullable String value) {
        if (value == null) {
            return false;
        }

        try {
            // Accepts forms such as " 2.5", "1e3" and "7d". "NaN" and "Infinity" also parse, but
            // are rejected below.
            double number = Double.parseDouble(value);
            return !Double.isNaN(number) && !Double.isInfinite(number);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void setDenominator(String denominator) {
        this.denominator = denominator;
    }

    public void setNumerator(String numerator) {
        this.numerator = numerator;
    }

    public void setNumeric(String numeric) {
        this.numeric = numeric;
    }

    @NonNull
    @Override
    public String toString() {
        // A plain Gson writes every field, not only @Expose ones, and leaves out null ones, so a
        // numeric-only entry gives {"numeric":"3"}.
        return new Gson().toJson(this);
    }
}
