/*
 * Builds the data shown by the resume home-screen widget and handles the widget-driven navigation
 * into flashcard study. getResumeData loads the stored resume category, builds a breadcrumb title
 * by walking up its parent categories, derives a locked flag from the purchased category ids, and
 * tallies the category's flashcards by colour status and by answer result. requestUpdate asks
 * every placed resume widget to refresh by broadcasting an update to AppWidgetResumeProvider.
 * startFlashcardCategories picks the unanswered flashcards and either opens a shuffled study
 * session or shows a completion dialog.
 */
package com.qualadex.android.appwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class AppWidgetResumeHelper {
    /**
     * Extra key under which the update service attaches the analytics parameter map to the
     * widget's click intent.
     */
    public static final String BUNDLE_EXTRAS_ANALYTICS_RESUME_APP_WIDGET_CLICK = "bundle_extras_analytics_resume_app_widget_click";

    /**
     * Mutable snapshot filled once by getResumeData. When there is no resume category, every count
     * stays 0, title stays null and flashcardAssets stays empty.
     */
    public static class ResumeData {
        public boolean locked;
        public CategoryAsset categoryAsset;
        public ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<FlashcardAsset>();
        /**
         * total counts every loaded flashcard, including those with no state. totalAnswered counts
         * only cards whose correct flag is set, so correct + incorrect == totalAnswered <= total.
         */
        public int total;
        public int totalAnswered;

        /**
         * Each card adds to at most one colour, and cards matching no colour add to none, so green
         * + yellow + red can be less than total.
         */
        public int green;
        public int yellow;
        public int red;
        public int correct;
        public int incorrect;
        public String title;

        @NonNull
        @Override
        public String toString() {
            return "total: " + total + ", " +
                   "totalAnswered: " + totalAnswered + ", " +
                   "green: " + green + ", " +
                   "yellow: " + yellow + ", " +
                   "red: " + red + ", " +
                   "correct: " + correct + ", " +
                   "incorrect: " + incorrect;
        }
    }

    @NonNull
    @WorkerThread
    public static ResumeData getResumeData(@NonNull Context context) {
        ResumeData resumeData = new ResumeData();

        // A null result skips all the work below, and an empty ResumeData is returned.
        CategoryAsset categoryAsset = AssetHelper.loadCategoryResume(context);

        Debug.v("categoryAsset: %s", categoryAsset);

        resumeData.categoryAsset = categoryAsset;

        if (resumeData.categoryAsset != null) {
            // Build long title

            StringBuilder builder = new StringBuilder(categoryAsset.getName());

            // Each ancestor's name is prefixed, so resume category C under B under root A ends up
            // titled "A > B > C". If a parent fails to load, the walk stops and the title keeps
            // only the names gathered so far.
            while (categoryAsset.getParentCategoryId() != 0) {
                // This reassigns the local variable to ancestors, so the code after the loop must
                // read the resume category through resumeData.categoryAsset.
                categoryAsset = AssetHelper.loadCategory(context.getContentResolver(), categoryAsset.getParentCategoryId(), false, false);

                if (categoryAsset == null) {
                    break;
                }

                builder.insert(0, categoryAsset.getName() + " > ");
            }

            resumeData.title = builder.toString();

            // Locked

            resumeData.locked = !PurchaseOrderHelper.getInstance(context).getPurchaseData().purchasedCategoryIds.contains(resumeData.categoryAsset.getId());

            // Flashcard states

            FlashcardStatus flashcardStatus = FlashcardStatus.getInstance(context);

            // Replaces the default empty list, and the same list is what callers pass on to
            // startFlashcardCategories.
            resumeData.flashcardAssets = AssetHelper.loadFlashcards(context, resumeData.categoryAsset.getId(), true);

            for (FlashcardAsset flashcardAsset : resumeData.flashcardAssets) {
                FlashcardState flashcardState = flashcardAsset.getFlashcardState();

                if (flashcardState != null) {
                    int flashcardStatusId = flashcardState.getFlashcardStatusId();

                    // The else-if chain puts a card in at most one colour bucket.
                    if (flashcardStatus.green == flashcardStatusId) {
                        resumeData.green++;
                    }
                    else if (flashcardStatus.yellow == flashcardStatusId) {
                        resumeData.yellow++;
                    }
                    else if (flashcardStatus.red == flashcardStatusId) {
                        resumeData.red++;
                    }

                    // A null correct flag means the card has not been answered. It is then left
                    // out of correct, incorrect and totalAnswered.
                    if (flashcardState.getCorrect() != null) {
                        if (flashcardState.getCorrect()) {
                            resumeData.correct++;
                        }
                        else {
                            resumeData.incorrect++;
                        }

                        resumeData.totalAnswered++;
                    }
                }

                // This sits outside the null-state check, so cards with no state still count
                // toward total.
                resumeData.total++;
            }
        }

        Debug.v("resumeData: %s", resumeData);

        return resumeData;
    }

    /**
     * Uses the application context and catches every exception, logging it only, so callers never
     * see a failure. The provider's onUpdate turns the broadcast into queued update-service work.
     */
    public static void requestUpdate(@NonNull Context context) {
        Debug.v();

        try {
            context = context.getApplicationContext();

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, AppWidgetResumeProvider.class));

            Debug.v("appWidgetIds: %s", Arrays.toString(appWidgetIds));

            // Nothing is sent when no resume widget is placed.
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                Intent intent = new Intent(context, AppWidgetResumeProvider.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

                context.sendBroadcast(intent);
            }
        }
        catch (Exception e) {
            Debug.v(e);
        }
    }

    /**
     * Precondition: activity must be a FragmentActivity, because the dialog is shown through its
     * support fragment manager. flashcardAssets is only read, and the study list is a new filtered
     * copy.
     */
    public static void startFlashcardCategories(@NonNull final Activity activity, @NonNull final NavigationItemAsset navigationItemAsset, @NonNull final CategoryAsset categoryAsset, @NonNull ArrayList<FlashcardAsset> flashcardAssets) {
        Debug.v("navigationItemAsset: %s, categoryAsset: %s", navigationItemAsset, categoryAsset);

        // Use unanswered flashcards for study

        ArrayList<FlashcardAsset> filteredData = new ArrayList<FlashcardAsset>();

        for (FlashcardAsset flashcardAsset : flashcardAssets) {
            FlashcardState flashcardState = flashcardAsset.getFlashcardState();

            // Unanswered uses the same test getResumeData applies, so this list holds exactly the
            // total - totalAnswered cards.
            if (flashcardState == null || flashcardState.getCorrect() == null) {
                filteredData.add(flashcardAsset);
            }
        }

        // When every card is answered, a completion dialog offers to go back to the navigation
        // destination at category-type level.
        if (filteredData.size() == 0) {
            (new CustomDialogFragment.Builder(activity))
                .setIcon(R.drawable.icon_radio_correct)
                .setTitle(activity.getString(R.string.you_ve_completed_the_x_category, categoryAsset.getName()))
                .setPositiveButton(R.string.continue_studying, (dialog, i) -> {
                    Debug.v();

                    NavigationItemAsset updatedNavigationItemAsset = new NavigationItemAsset();
                    updatedNavigationItemAsset.setNavigationDestination(navigationItemAsset.getNavigationDestination());
                    // The resource id becomes the category type id rather than the category id,
                    // which matches how the widget deep-links flashcard categories.
                    updatedNavigationItemAsset.setResourceId(categoryAsset.getCategoryTypeId());

                    FragmentFactory.setFragment(activity, updatedNavigationItemAsset);
                })
                .create()
                .show(((FragmentActivity)activity).getSupportFragmentManager(), CustomDialogFragment.class.getSimpleName());
        }
        else {
            // Shuffles the order for each study session.
            Collections.shuffle(filteredData);

            // The meter gets the filtered count, zeros for the other numeric arguments and the
            // unanswered status id. It is sized to this subset, not to the category's whole
            // history.
            ProgressMeterData progressMeterData = new ProgressMeterData(
                activity,
                filteredData.size(),
                0,
                0,
                0,
                0,
                0,
                false,
                FlashcardStatus.getInstance(activity).unanswered,
                null
            );

            FragmentFactory.setFragment(activity, navigationItemAsset, filteredData, progressMeterData);
        }
    }
}
