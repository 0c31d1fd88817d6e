/*
 * Abstract one-second countdown that splits the remaining milliseconds into hours, minutes and
 * seconds on each tick and hands them to the subclass's updateTimerView. TimeHolder carries the
 * split values and renders them as zero-padded text.
 */
package com.qualadex.android;

import android.os.CountDownTimer;

import androidx.annotation.NonNull;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

public abstract class TrialCountDownTimer extends CountDownTimer {

  /**
   * Pads each part to at least two digits; values of 100 or more print in full.
   */
  private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("00");

  protected TrialCountDownTimer(long millisInFuture) {
    super(millisInFuture, 1000);
  }

  @Override
  public void onTick(long millisUntilFinished) {

    TimeHolder timeHolder = new TimeHolder();

    // Hours are not wrapped and can pass 24, while minutes and seconds are reduced modulo 60. For
    // example, 3,725,000 ms gives 1, 2 and 5, rendered "01:02:05".
    timeHolder.hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
    timeHolder.minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60;
    timeHolder.seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60;

    updateTimerView(timeHolder);
  }

  /** Called to update time view(s) when counter is active. */
  public abstract void updateTimerView(@NonNull TimeHolder timeHolder);

  public static class TimeHolder {

    public long hours;
    public long minutes;
    public long seconds;

    public String getHoursAsString() {
      return Long.toString(hours);
    }

    public String getMinutesAsString() {
      return Long.toString(minutes);
    }

    public String getSecondsAsString() {
      return Long.toString(seconds);
    }

    @NonNull
    @Override
    public String toString() {
      return DECIMAL_FORMAT.format(hours) + ":" + DECIMAL_FORMAT.format(minutes) + ":" + DECIMAL_FORMAT.format(seconds);
    }
  }
}
