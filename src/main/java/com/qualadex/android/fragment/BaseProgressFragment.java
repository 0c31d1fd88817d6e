/*
 * Fills a performance summary (percent correct, correct-of-answered count, average time per
 * question and longest streak) and counts each figure up from zero. setUpPerformanceSection binds
 * the text views and progress ring from mView, and must run before either update or animation
 * method, since both write to those fields without null checks. updatePerformanceSection derives
 * the totals from mCategoryInfoHolder and passes them to startPerformanceSectionAnimations, which
 * builds one ValueAnimator per figure and plays them together as a single AnimatorSet.
 */
package com.qualadex.android.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.ui.ProgressRing;

import java.util.ArrayList;

public abstract class BaseProgressFragment extends BaseFragment {
    ProgressRing mProgressRing;
    TextView mPercentCorrect;
    TextView mAnsweredCorrectly;
    TextView mTime;
    TextView mLongestStreak;
    RecyclerView mRecyclerView;
    CategoryInfo mParentCategoryInfo;
    CategoryInfoHolder mCategoryInfoHolder;

    /**
     * Only the answered count is animated directly; the correct count is scaled by the same
     * fraction, so both reach their final values together. With 6 correct of 10, halfway through
     * it shows 3 of 5.
     */
    private Animator answeredCorrectAnimator(int numberCorrect, int numberAnswered) {
        final String format = getString(R.string.x_y_correct);
        ValueAnimator correctTotalAnimation = ValueAnimator.ofInt(0, numberAnswered);
        correctTotalAnimation.addUpdateListener(valueAnimator -> {
            int correct = ((int) (valueAnimator.getAnimatedFraction() * numberCorrect));
            int answered = ((int) valueAnimator.getAnimatedValue());
            mAnsweredCorrectly.setText(String.format(format, correct, answered));
        });
        return correctTotalAnimation;
    }

    /**
     * Counts whole seconds up to timeSeconds and splits each frame into minutes and seconds, so
     * 125 shows as 2 and 5.
     */
    private Animator avgTimeAnimation(int timeSeconds) {
        final String timeFormat = getString(R.string.time_format);
        ValueAnimator timeAnimator = ValueAnimator.ofInt(0, timeSeconds);
        timeAnimator.addUpdateListener(valueAnimator -> {
            int minutes = ((int) valueAnimator.getAnimatedValue()) / 60;
            int seconds = ((int) valueAnimator.getAnimatedValue()) % 60;
            mTime.setText(String.format(timeFormat, minutes, seconds));
        });
        return timeAnimator;
    }

    @Override
    public void onClick(View view) {

    }

    void setUpPerformanceSection() {
        mProgressRing = mView.findViewById(R.id.progress_ring);
        mPercentCorrect = mView.findViewById(R.id.percent_correct);
        mAnsweredCorrectly = mView.findViewById(R.id.answered_correctly);
        mTime = mView.findViewById(R.id.time);
        mLongestStreak = mView.findViewById(R.id.longest_streak);
    }

    /**
     * The ring is set at once, outside the AnimatorSet, while the text figures count up. A null
     * largestStreak leaves the streak view's text as it was.
     */
    void startPerformanceSectionAnimations(int numberCorrect,
                                           int numberAnswered, int averageTime,
                                           @Nullable Integer largestStreak) {
        // Stays 0 when nothing was answered, avoiding a division by zero. Otherwise, 7 of 9 gives
        // 77.78, rounded to 78.
        int percentCorrect = 0;
        if (numberAnswered != 0) {
            percentCorrect = Math.round(100f / numberAnswered * numberCorrect);
        }

        ArrayList<Animator> animators = new ArrayList<>();
        Animator percentCorrectAnimator = valueAnimator(mPercentCorrect,
                R.string.value_percent, percentCorrect);
        animators.add(percentCorrectAnimator);
        Animator answeredCorrectAnimator = answeredCorrectAnimator(
                numberCorrect, numberAnswered);
        animators.add(answeredCorrectAnimator);
        Animator timeAnimator = avgTimeAnimation(averageTime);
        animators.add(timeAnimator);
        if (largestStreak != null) {
            // Picks the singular string only for a streak of exactly 1.
            final int format = largestStreak == 1 ? R.string.single_question : R.string.number_questions;
            Animator streakAnimator = valueAnimator(mLongestStreak, format, largestStreak);
            animators.add(streakAnimator);
        }

        mProgressRing.setProgress(percentCorrect);
        AnimatorSet visibleAnimations = new AnimatorSet();
        visibleAnimations.playTogether(animators);
        visibleAnimations.setInterpolator(new AccelerateDecelerateInterpolator());
        // The set's duration and interpolator apply to every child animator, so all figures start
        // and finish at the same moment.
        visibleAnimations.setDuration(getResources().getInteger(R.integer.progress_animation_duration));
        visibleAnimations.start();
    }

    void updatePerformanceSection() {
        if (mCategoryInfoHolder != null) {
            int numberAnswered = mCategoryInfoHolder.allCorrectTotal + mCategoryInfoHolder.allIncorrectTotal;
            int timePerQuestion = 0;
            if (numberAnswered != 0) {
                // Integer average of the total time over all answered questions. A total of 300
                // over 4 answers gives 75.
                timePerQuestion = ((int) (mCategoryInfoHolder.allTime / numberAnswered));
            }
            // Uses the parent category's streak when there is one, otherwise asks AssetHelper with
            // a null argument.
            Integer streak = mParentCategoryInfo != null ? mParentCategoryInfo.longestStreak : AssetHelper.getLongestStreak(mContext, null);
            startPerformanceSectionAnimations(mCategoryInfoHolder.allCorrectTotal, numberAnswered, timePerQuestion, streak);
        } else {
            // With no holder, each text view is set to its zero value directly and nothing is
            // animated.
            mPercentCorrect.setText(getString(R.string.value_percent, 0));
            mAnsweredCorrectly.setText(getString(R.string.x_y_correct, 0, 0));
            mTime.setText(getString(R.string.time_format, 0, 0));
            mLongestStreak.setText(getString(R.string.x_questions, 0));
        }
    }

    /**
     * Counts from 0 to value and formats every frame with the string resource, passing the current
     * integer as the only argument.
     */
    Animator valueAnimator(@NonNull TextView textView, @StringRes int format, int value) {
        final String stringFormat = getString(format);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, value);
        valueAnimator.addUpdateListener(valueAnimator1 -> textView.setText(String.format(stringFormat, valueAnimator1.getAnimatedValue())));
        return valueAnimator;
    }

}
