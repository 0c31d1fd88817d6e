/*
 * Decides how a quiz session begins from its saved state and puts it on screen in the main
 * activity's fragment. The public entry points are checkForQuizStart, for a category or custom
 * quiz, and checkForGroupingQuizStart, for a grouping. Both gather the flashcards and then either
 * start at once or show a dialog whose buttons continue, restart or review. Continue, start and
 * restart each log an analytics event and hand the flashcards plus a fresh ProgressMeterData to
 * FragmentFactory. Starting also resets stored quiz and flashcard state first. The context is cast
 * to Activity along the way, so callers must pass an Activity.
 */
package com.qualadex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.QuizGroupingAsset;
import com.qualadex.android.model.UserQuizAsset;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Utilities for quiz logic.
 */
public class QuizUtils {

    /**
     * Checks the state of a quiz grouping and starts, continues or offers to restart it.
     */
    public static void checkForGroupingQuizStart(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @NonNull QuizGroupingAsset quizGroupingAsset) {
        // The grouping path has no CategoryState, so every call below passes null for it and false
        // for randomizing, which keeps the cards in the grouping's own order.
        ArrayList<FlashcardAsset> flashcardAssets = quizGroupingAsset.getFlashcardAssets();
        Debug.v("Quiz count: %d; State: %s", flashcardAssets.size(), quizGroupingAsset.getState());
        // State 2 leads to the continue-or-restart dialog, 4 to the restart-or-review dialog and 1
        // to an immediate start. Any other value falls out of the switch, and nothing is shown or
        // started.
        switch (quizGroupingAsset.getState()) {
            case 2:
                showQuizInProgressDialog(context, navigationItemAsset, flashcardAssets, null, false);
                break;
            case 4:
                showQuizCompletedProgressDialog(context, navigationItemAsset, flashcardAssets, null, false);
                break;
            case 1:
                // Started immediately, not in randomized order.
                startNewQuizSession(context, navigationItemAsset, flashcardAssets, null, false);
                break;
        }
    }

    /**
     * Checks if a quiz was started.
     */
    public static void checkForQuizStart(@NonNull final Context context, @NonNull final NavigationItemAsset navigationItemAsset, final int categoryId) {
        Debug.v("categoryId: %d", categoryId);

        // Load the category state.
        CategoryState categoryState = AssetHelper.loadCategoryState(context.getContentResolver(), categoryId);
        // The status checks below read categoryState with no null check, so they rely on this
        // create call returning a state.
        if (categoryState == null) {
            // Create a new category state if it doesn't already exist.
            categoryState = AssetHelper.createCategoryState(context, categoryId, false);
        }

        // Check if this is a custom quiz or not.
        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
        // Both custom-quiz destinations load the user quiz by the navigation item's id rather than
        // by categoryId. If no user quiz is found, the list stays empty and the flow below still
        // runs with zero cards. Every other destination loads the category's flashcards.
        switch (navigationItemAsset.getNavigationDestination()) {
            case "internal_user_quiz_item_questions_style":
            case "internal_user_quiz_item_quiz_style":
                UserQuizAsset userQuizAsset = AssetHelper.loadUserQuizWithFlashcards(context, navigationItemAsset.getId(), false);
                if (userQuizAsset != null) {
                    flashcardAssets.addAll(userQuizAsset.getFlashcardAssets());
                }
                break;

            default:
                // Load the flashcards for this category.
                flashcardAssets.addAll(AssetHelper.loadFlashcards(context, categoryId, false));
                break;
        }

        // Show a dialog with options depending on the current quiz state.
        if (CategoryStatus.getInstance(context).inProgress == categoryState.getCategoryStatusId()) {
            // In-progress.
            showQuizInProgressDialog(context, navigationItemAsset, flashcardAssets, categoryState, true);
        } else if (CategoryStatus.getInstance(context).completed == categoryState.getCategoryStatusId()) {
            // Completed.
            showQuizCompletedProgressDialog(context, navigationItemAsset, flashcardAssets, categoryState, true);
        } else {
            // Not started.
            startNewQuizSession(context, navigationItemAsset, flashcardAssets, categoryState, true);
        }
    }

    /**
     * Continues a quiz session.
     */
    private static void continueQuizSession(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @NonNull ArrayList<FlashcardAsset> flashcardAssets, @Nullable CategoryState categoryState, boolean randomizeFlashcards) {
        // Resumes a quiz without resetting any stored answers. It is reached only from the
        // in-progress dialog's continue button.
        Debug.v();

        // Track.
        HashMap<String, String> propertyMap = new HashMap<>();
        // Custom quizzes log their name under a separate event. Other quizzes log the category id
        // when a state exists, or an empty property map when it does not.
        if (NavigationDestination.isUserQuiz(navigationItemAsset.getNavigationDestination())) {
            propertyMap.put(context.getString(R.string.property_name_of_quiz), navigationItemAsset.getName());
            Analytics.getInstance().trackEvent(R.string.event_continued_custom_quiz, propertyMap);
        } else {
            if (categoryState != null) {
                propertyMap.put(context.getString(R.string.property_quiz_category_id), String.valueOf(categoryState.getCategoryId()));
            }
            Analytics.getInstance().trackEvent(R.string.event_continued_quiz, propertyMap);
        }

        // Without a category state, start at the first unanswered question.
        int index = 0;
        // Without a state, the resume point is the first card whose getCorrect is null. For
        // example, answered, answered, unanswered gives index 2. If every card is answered, the
        // loop finds nothing and index stays 0.
        if (categoryState == null) {
            for (FlashcardAsset flashcardAsset : flashcardAssets) {
                if (flashcardAsset.getCorrect() == null) {
                    index = flashcardAssets.indexOf(flashcardAsset);
                    break;
                }
            }
        } else {
            // Obtain the index number of the card that needs to be displayed first.
            index = categoryState.getNumber();
        }

        // If the flashcards need to be randomized.
        if (randomizeFlashcards) {
            // Set the order of finished questions (correct or incorrect) first.
            flashcardAssets = orderFinishedFirst(flashcardAssets);
        }

        // Load the fragment in the main activity.
        ProgressMeterData progressMeterData = new ProgressMeterData(context, flashcardAssets.size(), 0,
                0, 0, 0, 0, false, FlashcardStatus.getInstance(context).unanswered, null);
        // Only the continue path sets an index on the meter data; startNewQuizSession leaves the
        // meter at its default position.
        progressMeterData.setIndex(index);

        // The fragment receives the list as reordered above, so answered cards come first whenever
        // randomizeFlashcards was true.
        FragmentFactory.setFragment((Activity) context, navigationItemAsset, flashcardAssets, progressMeterData);
    }

    /**
     * Returns a status for this quiz depending on the params passed in.
     */
    @NonNull
    public static String getQuizStatusText(@NonNull Context context, int categoryStatus, int number, int total, int correct, long time) {
        // The empty string is returned for a completed quiz with total 0, and for any status that
        // matches none of the three branches.
        String statusText = "";

        // A status of 0 counts as not started, the same as the CategoryStatus notStarted value.
        if (categoryStatus == 0 ||
                categoryStatus == CategoryStatus.getInstance(context).notStarted) {
            // Not Started.
            statusText = context.getString(R.string.not_started);
        } else if (categoryStatus == CategoryStatus.getInstance(context).completed) {
            // Completed (Score - 100%, Time - 8m 32s)
            if (total > 0) {
                Debug.v("time: %d", time);
                // time is split as seconds. 512 gives 0 hours, 8 minutes and 32 seconds, shown as
                // 8m 32s; 3725 gives 1h 2m 5s. The score is correct over total as a rounded
                // percentage, so 7 of 8 is 87.5 and shows as 88%.
                long seconds = time % 60;
                long minutes = (time % 3600) / 60;
                long hours = time / 3600;
                // Hours appear only when non-zero, and the %% in each pattern prints a literal
                // percent sign.
                if (hours == 0) {
                    statusText = Utils.format("%s - %d%%   %s - %dm %ds",
                            context.getString(R.string.score).toUpperCase(), Math.round(correct * 100.0F / total), context.getString(R.string.time).toUpperCase(), minutes, seconds);
                } else {
                    statusText = Utils.format("%s - %d%%   %s - %dh %dm %ds",
                            context.getString(R.string.score).toUpperCase(), Math.round(correct * 100.0F / total), context.getString(R.string.time).toUpperCase(), hours, minutes, seconds);
                }
            }
        } else if (categoryStatus == CategoryStatus.getInstance(context).inProgress) {
            // In-progress (<number> of <total> completed).
            statusText = Utils.format("%s - %d %s %d %s", context.getString(R.string.in_progress), number, context.getString(R.string.of), total, context.getString(R.string.completed));
        }

        return statusText;
    }

    /**
     * Orders all finished (correct or incorrect) questions first.
     */
    @NonNull
    private static ArrayList<FlashcardAsset> orderFinishedFirst(@NonNull ArrayList<FlashcardAsset> flashcardAssets) {
        // Builds a new list with answered cards (getCorrect not null) first and unanswered cards
        // after, each group keeping its original relative order. The input list is only read.
        Debug.v(flashcardAssets.size());
        ArrayList<FlashcardAsset> orderedFlashcardAssets = new ArrayList<>();
        // index counts the answered cards placed so far, which is also the position where the next
        // answered card is inserted.
        int index = 0;
        // Each pass adds exactly one element, so the list has size i when card i is handled, and
        // add(i, ...) therefore appends. Trace U1, A2, U3, A4: [U1], then [A2, U1], then [A2, U1,
        // U3], then [A2, A4, U1, U3].
        for (int i = 0, size = flashcardAssets.size(); i < size; i++) {
            FlashcardAsset flashcardAsset = flashcardAssets.get(i);
            if (flashcardAsset.getCorrect() != null) {
                // Finished question.
                orderedFlashcardAssets.add(index, flashcardAsset);
                index++;
            } else {
                // Unanswered question.
                orderedFlashcardAssets.add(i, flashcardAsset);
            }
        }
        return orderedFlashcardAssets;
    }

    /**
     * Resets the quiz specified by the category state, if any, and all the flashcards specified.
     */
    private static void resetQuiz(@NonNull Context context, @NonNull ArrayList<FlashcardAsset> flashcardAssets, @Nullable CategoryState categoryState) {
        // Clears stored progress before a new session. The category state is touched only when one
        // is given, while the flashcards are always reset.
        Debug.v();
        // One timestamp is taken up front and passed to every flashcard reset, so all the cards
        // share the same time value.
        final long TIME_NOW_ISO = System.currentTimeMillis();
        // The reset call runs first and the in-progress status is written after it, so the
        // in-progress status is the last write to the state.
        if (categoryState != null) {
            // Delete the state info.
            AssetHelper.resetCategoryState(context, categoryState, true);

            // Set to in-progress state.
            AssetHelper.updateCategoryState(context, categoryState, CategoryStatus.getInstance(context).inProgress, null, null);
        }

        // Reset the flashcards.
        for (FlashcardAsset flashcardAsset : flashcardAssets) {
            AssetHelper.resetFlashcardState(context, flashcardAsset, true, true, TIME_NOW_ISO);
        }
    }

    /**
     * Restarts the quiz.
     */
    private static void restartedQuizSession(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @NonNull ArrayList<FlashcardAsset> flashcardAssets, @Nullable CategoryState categoryState, boolean randomizeFlashcards) {
        // Logs a restart event and then delegates to startNewQuizSession, which logs its own
        // started event, so a restart records both events.
        Debug.v();

        // Track.
        HashMap<String, String> propertyMap = new HashMap<>();
        if (categoryState != null) {
            propertyMap.put(context.getString(R.string.property_quiz_category_id), String.valueOf(categoryState.getCategoryId()));
        }
        Analytics.getInstance().trackEvent(R.string.event_restarted_quiz, propertyMap);

        startNewQuizSession(context, navigationItemAsset, flashcardAssets, categoryState, randomizeFlashcards);
    }

    /**
     * Reviews the quiz.
     */
    private static void reviewQuizSession(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);
        // Builds a new NavigationItemAsset from the given one and sets the review destination on
        // the new object.
        NavigationItemAsset quizNavigationItemAsset = new NavigationItemAsset(navigationItemAsset);
        // Grouping is checked before user quiz. A destination that matches neither gets the plain
        // quiz review.
        quizNavigationItemAsset.setNavigationDestination(NavigationDestination.isQuizGrouping(navigationItemAsset.getNavigationDestination())
                ? "internal_quiz_grouping_review"
                : NavigationDestination.isUserQuiz(navigationItemAsset.getNavigationDestination())
                ? "internal_custom_quiz_review"
                : "internal_quiz_review");
        FragmentFactory.setFragment((Activity) context, quizNavigationItemAsset);
    }

    /**
     * Dialog to start over or review a completed quiz.
     */
    private static void showQuizCompletedProgressDialog(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @NonNull ArrayList<FlashcardAsset> flashcardAssets, @Nullable CategoryState categoryState, boolean randomizeFlashcards) {
        // Positive restarts, neutral opens the review and negative only closes. The lambdas
        // capture the arguments, so a restart uses the same card list, state and randomize flag
        // the dialog was shown with.
        Debug.v("COMPLETED");
        new AlertDialog.Builder(context)
                .setMessage(R.string.start_over)
                .setPositiveButton(R.string.choice_start_over, (dialog, which) -> {
                    restartedQuizSession(context, navigationItemAsset, flashcardAssets, categoryState, randomizeFlashcards);
                    dialog.dismiss();
                })
                .setNeutralButton(R.string.review, (dialog, which) -> {
                    reviewQuizSession(context, navigationItemAsset);
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create().show();

    }

    /**
     * Dialog to decide to continue or start new quiz.
     */
    private static void showQuizInProgressDialog(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @NonNull ArrayList<FlashcardAsset> flashcardAssets, @Nullable CategoryState categoryState, boolean randomizeFlashcards) {
        // Positive continues from the saved position, neutral restarts with a full reset and
        // negative only closes. Each action runs before the dialog is dismissed.
        Debug.v("IN_PROGRESS");
        new AlertDialog.Builder(context)
                .setMessage(R.string.continue_or_start_over)
                .setPositiveButton(R.string.choice_continue, (dialog, which) -> {
                    continueQuizSession(context, navigationItemAsset, flashcardAssets, categoryState, randomizeFlashcards);
                    dialog.dismiss();
                })
                .setNeutralButton(R.string.choice_start_over, (dialog, which) -> {
                    restartedQuizSession(context, navigationItemAsset, flashcardAssets, categoryState, randomizeFlashcards);
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create().show();

    }

    /**
     * Takes care of restarting a quiz or for a quiz that has not yet been started.
     */
    private static void startNewQuizSession(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @NonNull ArrayList<FlashcardAsset> flashcardAssets, @Nullable final CategoryState categoryState, boolean randomizeFlashcards) {
        // This is the only session path that clears saved progress: it shuffles when asked,
        // resets, then opens the fragment at the meter's default position.
        Debug.v();

        // Track.
        HashMap<String, String> propertyMap = new HashMap<>();
        if (categoryState != null) {
            propertyMap.put(context.getString(R.string.property_quiz_category_id), String.valueOf(categoryState.getCategoryId()));
        }
        Analytics.getInstance().trackEvent(R.string.event_started_quiz, propertyMap);

        // Shuffling happens before resetQuiz, and the returned list is what both the reset loop
        // and the fragment receive.
        if (randomizeFlashcards) {
            // Randomize the order of the quiz questions.
            flashcardAssets = Utils.randomizeFlashcards(context, flashcardAssets);
        }

        resetQuiz(context, flashcardAssets, categoryState);

        // Load the fragment in the main activity.
        ProgressMeterData progressMeterData = new ProgressMeterData(context, flashcardAssets.size(), 0,
                0, 0, 0, 0, false, FlashcardStatus.getInstance(context).unanswered, null);
        FragmentFactory.setFragment((Activity) context, navigationItemAsset, flashcardAssets, progressMeterData);
    }
}
