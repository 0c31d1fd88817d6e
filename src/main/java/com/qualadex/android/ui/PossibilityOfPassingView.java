package com.qualadex.android.ui;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.annotations.Expose;
import com.qualadex.android.ChecklistHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.loader.PossibilityOfPassingLoader;

import java.util.Objects;

/**
 * The Possibility of Passing UI used to display information about the user's score and their performance.
 */
public class PossibilityOfPassingView extends FrameLayout {
    /**
     * Holds references to the various UI components.
     */
    private ImageView mImageGageView;
    private TextView mSegmentInfo;
    private TextView mTitleView;
    private TextView mSubtitleView;
    private TextView mLastUpdateView;
    private View mOfflineIndicator;

    /**
     * Creates a new instance.
     *
     * @param context the context to use
     */
    public PossibilityOfPassingView(Context context) {
        super(context);
        Debug.v();
        init(context);
    }

    /**
     * Creates a new instance.
     *
     * @param context the context to use
     * @param attrs the attributes to use
     */
    public PossibilityOfPassingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Debug.v();
        init(context);
    }

    /**
     * Creates a new instance.
     *
     * @param context the context to use
     * @param attrs the attributes to use
     * @param defStyleAttr the style attribute
     */
    public PossibilityOfPassingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Debug.v();
        init(context);
    }

    /**
     * Displays the offline dialog.
     *
     * @param context the context to use
     */
    private void displayOfflineDialog(@NonNull Context context) {
        Debug.v();

        new CustomDialogFragment.Builder(context)
                .setIcon(R.drawable.ic_alert_triangle)
                .setTitle(R.string.pop_internet_access_needed_title)
                .setSubTitle(R.string.pop_internet_access_needed_subtitle)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show(((FragmentActivity) Utils.getActivity(context)).getSupportFragmentManager(), CustomDialogFragment.class.getSimpleName());
    }

    /**
     * Initializes the view.
     *
     * @param context the context to use
     */
    private void init(@NonNull Context context) {
        Debug.v();

        // Inflate the layout.
        LayoutInflater.from(context).inflate(R.layout.possibility_of_passing_view, this, true);

        // Save references to the UI components.
        mImageGageView = findViewById(R.id.pop_gage_image);
        mSegmentInfo = findViewById(R.id.pop_segment_info);
        mTitleView = findViewById(R.id.pop_title);
        mSubtitleView = findViewById(R.id.pop_subtitle);
        mLastUpdateView = findViewById(R.id.pop_last_update);
        mOfflineIndicator = findViewById(R.id.pop_offline_indicator);
        mOfflineIndicator.setVisibility(GONE);

        // Set the default visibility.
        setVisibility(GONE);
    }

    /**
     * Sets the PoP data and updates the UI.
     *
     * @param data the PoP data
     */
    public void setData(@NonNull PossibilityOfPassingLoader.Data data) {
        Debug.v("data: %s", data);
        Context context = getContext();

        // Determine which PoP display type we're currently using.  Based on the type, we'll update the view accordingly.
        switch (data.type) {
            case DisplayType.PREPARING: {
                setVisibility(VISIBLE);
                mImageGageView.setVisibility(VISIBLE);
                // Passing null segments makes the drawable draw one full 0-100 background arc.
                mImageGageView.setImageDrawable(new PossibilityOfPassingDrawable(context, PossibilityOfPassingDrawable.GageType.PERCENTAGE, data.percentage, null));
                mSegmentInfo.setVisibility(GONE);
                mTitleView.setVisibility(VISIBLE);
                mTitleView.setText(data.title);
                mSubtitleView.setVisibility(VISIBLE);
                mSubtitleView.setText(R.string.questions_to_go_before_we_calculate_your_odds);
                mLastUpdateView.setVisibility(GONE);
                break;
            }
            case DisplayType.READY:
            case DisplayType.PROGRESS: {
                setVisibility(VISIBLE);
                mImageGageView.setVisibility(VISIBLE);

                // Render the display type for the gage which will show the segments and the person's percentage.
                PossibilityOfPassingDrawable possibilityOfPassingDrawable = new PossibilityOfPassingDrawable(context, PossibilityOfPassingDrawable.GageType.SEGMENTS, data.percentage, data.possibilityOfPassingState != null ? data.possibilityOfPassingState.getSegments() : null);
                mImageGageView.setImageDrawable(possibilityOfPassingDrawable);

                mSegmentInfo.setVisibility(VISIBLE);
                mSegmentInfo.setText(data.detailInfo);
                mTitleView.setVisibility(VISIBLE);
                mTitleView.setText(data.title);
                mSubtitleView.setVisibility(GONE);
                mLastUpdateView.setVisibility(VISIBLE);
                mLastUpdateView.setText(data.lastUpdated);

                // Mark that the user has reviewed their PoP.
                ChecklistHelper.completedChecklistAction(context, "Review Possibility of Passing");
                break;
            }
            default: {
                setVisibility(GONE);
                break;
            }
        }

        // Show the offline indicator when the data wasn't loaded successfully.
        mOfflineIndicator.setVisibility(data.successful ? GONE : VISIBLE);
        mOfflineIndicator.setOnClickListener((view) -> {
            Debug.v();
            // Utils.getActivity must return a FragmentActivity here, otherwise the cast throws
            // when the dialog is shown.
            displayOfflineDialog(context);
        });
    }

    /**
     * Represents the PoP display type.
     *
     * DEFAULT (0) - The PoP view is hidden.
     * PREPARING (1) - The percentage gage is shown with the number of questions left before the odds are calculated.
     * READY (2) - The segment gage is shown with the user's percentage.
     * PROGRESS (3) - Displayed the same way as READY.
     */
    @IntDef ({ DisplayType.DEFAULT, DisplayType.PREPARING, DisplayType.READY, DisplayType.PROGRESS })
    public @interface DisplayType {
        int DEFAULT   = 0;
        int PREPARING = 1;
        int READY     = 2;
        int PROGRESS  = 3;
    }

    /**
     * Represents a segment of the user's collective score.  Must contain: start, end, and description.
     */
    public static class Segment implements Parcelable {
        @Expose public int start; // segment from where?
        @Expose public int end;   // to where?
        @Expose public String description; // what does this mean?

        /**
         * Creates a new instance.
         *
         * @param start the starting segment number
         * @param end the ending segment number
         * @param description the description used
         */
        public Segment(int start, int end, String description) {
            this.start = start;
            this.end = end;
            this.description = description;
        }

        @Override
        public int describeContents() {
            // describeContents is meant for flags such as CONTENTS_FILE_DESCRIPTOR, and this
            // class holds no file descriptors.
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Segment segment = (Segment) o;
            return start == segment.start &&
                    end == segment.end &&
                    Objects.equals(description, segment.description);
        }

        @Override
        public int hashCode() {
            return Objects.hash(start, end, description);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The fields are written and read in the order start, end, description. Both the
            // writer and the Parcel constructor must keep this order.
            dest.writeInt(this.start);
            dest.writeInt(this.end);
            dest.writeString(this.description);
        }

        protected Segment(Parcel in) {
            this.start = in.readInt();
            this.end = in.readInt();
            this.description = in.readString();
        }

        /**
         * CREATOR has to be public static final and named CREATOR so that Parcel can find it.
         */
        public static final Creator<Segment> CREATOR = new Creator<Segment>() {
            @Override
            public Segment createFromParcel(Parcel source) {
                return new Segment(source);
            }

            @Override
            public Segment[] newArray(int size) {
                return new Segment[size];
            }
        };
    }
}
