/*
 * Builds what the possibility-of-passing view shows for the active user. It takes the stored
 * state, turns it into a display type, percentage, title, detail text and last-update date, and
 * keeps a per-user terms-accepted flag in the default shared preferences. On start it delivers the
 * last result, or data built from local storage, right away. It then forces a background load that
 * uploads flashcard states, pauses, downloads the state and rebuilds the data, recording whether
 * the download succeeded. deliverResult remembers each delivered Data for the next start, and Data
 * can be written to and read from a Parcel.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.PossibilityOfPassingState;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.sync.SyncUtils;
import com.qualadex.android.ui.PossibilityOfPassingView;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class PossibilityOfPassingLoader extends AsyncTaskLoader<PossibilityOfPassingLoader.Data> {
    /*
     * Private data.
     */
    private Data mData;
    private Context mContext;
    /**
     * Loaded once in the constructor. If it is null, onStartLoading delivers nothing and
     * loadInBackground returns an empty Data.
     */
    private UserAsset mUserAsset;

    /*
     ***********
     * Classes *
     ***********
     */
    public static class Data implements Parcelable {
        /**
         * %1$s is filled with the user id, which gives each user a separate preference key.
         */
        private static final String SHARED_PREFS_TERMS_ACCEPTED_USER_ID =
                "possibility_of_passing_terms_accepted_%1$s";

        /**
         * Set by getLocalData from its argument. It is true for the immediate data on start and
         * comes from the download result after a background load.
         */
        public boolean successful;
        /**
         * Display type: DEFAULT means nothing to show, PREPARING the starter state, READY terms not
         * yet accepted, PROGRESS terms accepted.
         */
        public @PossibilityOfPassingView.DisplayType int type = PossibilityOfPassingView.DisplayType.DEFAULT;
        public int percentage;
        public @Nullable CharSequence title;
        public @Nullable String detailInfo;
        public @Nullable String lastUpdated;
        public @Nullable PossibilityOfPassingState possibilityOfPassingState;
        /**
         * Taken from the user asset. It builds the preference key that both acceptTerms and
         * setupForUI use.
         */
        public int userId;

        public Data() {
        }

        /**
         * Writes the flag with apply(), which is asynchronous. This method does not change type;
         * only a later setupForUI call reads the flag and switches between READY and PROGRESS.
         */
        public void acceptTerms(Context context, boolean accepted) {
            Debug.v();
            final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor editor = sharedPref.edit();
            final String sharedPrefKey = String.format(
                    SHARED_PREFS_TERMS_ACCEPTED_USER_ID, userId);
            editor.putBoolean(sharedPrefKey, accepted).apply();
        }

        public void setupForUI(@NonNull Context context) {
            Debug.v();
            // Without a state, every display field keeps its earlier value, because the reset
            // below is skipped.
            if (possibilityOfPassingState == null) {
                return;
            }

            // Clears the results of any earlier call. For example, if no segment matches below,
            // title and detailInfo stay null instead of showing old text.
            type = PossibilityOfPassingView.DisplayType.DEFAULT;
            percentage = 0;
            title = null;
            detailInfo = null;
            lastUpdated = null;

            // When both the probability and the calculation time are zero, nothing has been
            // calculated yet, so the starter state is shown.
            if (possibilityOfPassingState.getPossibilityOfPassing() == 0
                    && possibilityOfPassingState.getCalculatedAt() == 0) {
                // Show starter state.
                type = PossibilityOfPassingView.DisplayType.PREPARING;

                final int answeredQuestions = possibilityOfPassingState.getQuestionsAnswered();
                final int consideredQuestions = possibilityOfPassingState.getQuestionsConsidered();
                final int nextAdjustment = possibilityOfPassingState.getNextAdjustment();
                // For example, 30 considered plus a next adjustment of 20 gives 50 needed. 30/50 =
                // 0.6, so the percentage is 60, the title is "20", and the detail shows answered
                // against answered + 20.
                final int questionsNeeded = consideredQuestions + nextAdjustment;

                percentage = 0;
                // With zero needed, the percentage stays 0. A float division by zero would give
                // infinity or NaN rather than throwing.
                if (questionsNeeded != 0) {
                    float percentOfNeededQuestions = (float) consideredQuestions / questionsNeeded;
                    // The int cast truncates: 2 of 3 gives 0.666…, which becomes 66.
                    percentage = (int) (percentOfNeededQuestions * 100);
                }

                title = String.valueOf(nextAdjustment);
                detailInfo = context.getString(R.string.pop_answered_vs_total,
                        answeredQuestions, answeredQuestions + nextAdjustment);
            } else {
                // Show normal state.
                final boolean termsAccepted = PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean(String.format(SHARED_PREFS_TERMS_ACCEPTED_USER_ID, userId), false);
                Debug.v("termsAccepted: %b", termsAccepted);
                // A missing preference reads as false, so users who have not accepted the terms
                // see READY.
                type = termsAccepted ? PossibilityOfPassingView.DisplayType.PROGRESS : PossibilityOfPassingView.DisplayType.READY;

                percentage = possibilityOfPassingState.getPossibilityOfPassing();

                // Determine segment to show based on percentage.
                for (PossibilityOfPassingView.Segment segment : possibilityOfPassingState.getSegments()) {
                    Debug.v("segment: %s", segment);
                    // Both bounds are inclusive and the first matching segment wins, so a
                    // percentage on a shared boundary takes the earlier segment.
                    if (percentage >= segment.start && percentage <= segment.end) {
                        title = Html.fromHtml(segment.description, Html.FROM_HTML_MODE_LEGACY);
                        detailInfo = context.getString(
                                R.string.pop_segment_percentage_info, segment.start, segment.end);
                        break;
                    }
                }

                // calculatedAt is in seconds and is converted to milliseconds for DateUtils. The
                // date is formatted as a numeric date that includes the year.
                lastUpdated = context.getString(R.string.pop_last_adjustment_date,
                        DateUtils.formatDateTime(context, TimeUnit.SECONDS.toMillis(
                                possibilityOfPassingState.getCalculatedAt()),
                                DateUtils.FORMAT_SHOW_DATE |
                                        DateUtils.FORMAT_SHOW_YEAR |
                                        DateUtils.FORMAT_NUMERIC_DATE));
            }
        }

        @NotNull
        @Override
        public String toString() {
            // Gson serializes the fields to JSON for the Debug log lines.
            return new Gson().toJson(this);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The writes must stay in the same order as the reads in Data(Parcel). A new field has
            // to be added at the same position in both places.
            dest.writeByte((byte) (this.successful ? 1 : 0));
            dest.writeInt(this.type);
            dest.writeInt(this.percentage);
            // TextUtils keeps supported spans, such as formatting from Html.fromHtml, which
            // writeString would drop. The matching read uses CHAR_SEQUENCE_CREATOR.
            TextUtils.writeToParcel(this.title, dest, flags);
            dest.writeString(this.detailInfo);
            dest.writeString(this.lastUpdated);
            dest.writeParcelable(this.possibilityOfPassingState, flags);
            dest.writeInt(this.userId);
        }

        protected Data(Parcel in) {
            // A byte of 1 from writeToParcel becomes true, and 0 becomes false.
            this.successful = in.readByte() != 0;
            //noinspection WrongConstant
            this.type = in.readInt();
            this.percentage = in.readInt();
            this.title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
            this.detailInfo = in.readString();
            this.lastUpdated = in.readString();
            this.possibilityOfPassingState = in.readParcelable(
                    PossibilityOfPassingState.class.getClassLoader());
            this.userId = in.readInt();
        }

        /**
         * Android looks up this static CREATOR field to rebuild Data objects from a Parcel.
         */
        public static final Parcelable.Creator<Data> CREATOR =
                new Parcelable.Creator<Data>() {
                    @Override
                    public Data createFromParcel(Parcel source) {
                        return new Data(source);
                    }

                    @Override
                    public Data[] newArray(int size) {
                        return new Data[size];
                    }
                };
    }

    /*
     ******************
     * Public methods *
     ******************
     */

    public PossibilityOfPassingLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
        Debug.v("args: %s", args);
        mContext = context;
        // The active user is fixed when the loader is created, so a later change of active user
        // does not reach this loader instance.
        mUserAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
    }

    /**
     * Builds Data from the locally stored state, without any network step, and prepares its
     * display fields. It needs mUserAsset to be non-null, and both callers check that first.
     */
    private @NonNull
    Data getLocalData(boolean successful) {
        Debug.v();
        final Data data = new Data();
        data.successful = successful;
        data.userId = mUserAsset.getId();
        data.possibilityOfPassingState =
                AssetHelper.loadPossibilityOfPassingState(mContext, mUserAsset);
        data.setupForUI(mContext);
        return data;
    }

    /*
     ********************
     * Lifecycle Events *
     ********************
     */

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        Debug.v("mData: %s", mData);
        if (mContext != null && mUserAsset != null) {
            // This runs on the calling thread before the background refresh, so the view gets
            // something to show at once. A previously delivered result is preferred over a new
            // local read.
            if (mData != null) {
                deliverResult(mData);
            } else {
                deliverResult(getLocalData(true));
            }
        }
        // This runs even without a context or user; in that case the background load returns an
        // empty Data.
        forceLoad();
    }

    @Override
    public void deliverResult(@Nullable Data data) {
        Debug.v("data: %s", data);
        // Both the immediate result and the background result pass through here, so the next start
        // redelivers whichever came last.
        mData = data;
        super.deliverResult(data);
    }

    @Override
    public Data loadInBackground() {
        Debug.v();
        Data data = new Data();

        // Without a context or user, an empty Data (successful false, type DEFAULT) is returned.
        if (mContext != null && mUserAsset != null) {
            // First upload flashcards.
            Debug.v("Uploading flashcard states");
            // Local flashcard states are uploaded before the state is downloaded, in that order.
            SyncUtils.uploadFlashcardStates(mContext, mUserAsset);

            // Let things settle for a moment.
            try {
                // An interruption only shortens the pause, and loading continues.
                Thread.sleep(500);
            } catch (InterruptedException ignored) {
            }

            // Next download updated Possibility Of Passing (POP) state.
            Debug.v("Downloading possibility of passing state");
            // The success flag comes from the download. Even when the download fails, the locally
            // stored state is still shown, with successful set to false.
            data = getLocalData(SyncUtils.downloadStates(
                    mContext, mUserAsset, PossibilityOfPassingState.class).successful);
        }

        return data;
    }
}
