/*
 * Shows the detail panel for whichever attachment the host activity reports as current: an icon
 * and label by media type, title, description, difficulty, vote buttons, content source and a
 * views/age line. The host is captured in onAttach only if it implements
 * AssetDescriptionHostNotifications; without it every refresh does nothing. onCreateView binds all
 * view fields, and onResume then calls updateView, so the views exist before any refresh touches
 * them. updateView redraws the media-specific part and the common fields, then calls
 * ratingUpdated, contentSourceUpdated and assetViewsUpdated, which the host can also call on their
 * own to refresh one part. Vote taps go back to the host through saveRating, and the host is
 * expected to call ratingUpdated so the selected states match.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetDescriptionChildNotifications;
import com.qualadex.android.AssetDescriptionHostNotifications;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AssetViewAsset;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.ContentSourceAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.squareup.picasso.Picasso;

import java.util.concurrent.TimeUnit;

public class AssetDescriptionFragment extends BaseFragment implements AssetDescriptionChildNotifications {
    // ********* MEMBERS *********
    @Nullable private AssetDescriptionHostNotifications mAssetDescriptionHostNotifications;
    /**
     * These fields are bound in onCreateView and reused by every refresh, so refreshes must not
     * run before it.
     */
    private ImageView mIconView;
    private TextView mMetaData;
    private TextView mDisplayTitle;
    private TextView mDisplayDescription;
    private TextView mDifficulty;
    private TextView mDotSpacer;
    private ImageView mHeroPreviewAttachment;
    private Button mButtonOpen;
    private View mPreviewAttachmentHolder;
    private ImageView mPreviewAttachment;
    private ImageView mUpvote;
    private ImageView mDownvote;
    private View mContentSourceHolder;
    private ImageView mContentSourceImage;
    private TextView mContentSourceName;
    private View mAssetViewHolder;
    private TextView mAssetViews;

    // ********* PUBLIC METHODS *********
    public static AssetDescriptionFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);

        Bundle args = new Bundle();
        // The navigation item is stored under this literal key in the arguments.
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        AssetDescriptionFragment assetDescriptionFragment = new AssetDescriptionFragment();
        assetDescriptionFragment.setArguments(args);
        return assetDescriptionFragment;
    }

    // ********* ASSET DESCRIPTION CHILD NOTIFICATION OVERRIDES *********
    @Override
    public void notifyFinish() {}

    @Override
    public void assetViewsUpdated() {
        Debug.v();

        if (mAssetDescriptionHostNotifications != null) {
            final AttachmentAsset attachmentAsset = mAssetDescriptionHostNotifications.getCurrentAsset();
            AssetViewAsset assetViewAsset = attachmentAsset.getAssetViewAsset();
            // Three cases. With views above zero it shows the count, plus the age when a creation
            // time exists. With no views but a creation time it shows the age only. Otherwise the
            // holder is hidden.
            if (assetViewAsset != null && assetViewAsset.total_views > 0) {
                Debug.v("Displaying updated at and asset views");
                long totalViews = assetViewAsset.total_views;
                // Exactly 1 uses the singular string; any larger count is shortened by
                // formatLongWithSuffix before going into the plural string.
                String views = totalViews == 1 ? mContext.getString(R.string.asset_description_1_view) : mContext.getString(R.string.asset_description_x_views, Utils.formatLongWithSuffix(totalViews));
                mAssetViewHolder.setVisibility(View.VISIBLE);
                if (attachmentAsset.getCreatedAt() > 0) {
                    // The creation time is multiplied by 1000 to reach the millisecond scale
                    // getTimeAgoString compares against currentTimeMillis; the 1000L keeps the
                    // product in long arithmetic.
                    String timeAgo = getTimeAgoString(mContext, attachmentAsset.getCreatedAt() * 1000L, System.currentTimeMillis());
                    mAssetViews.setText(mContext.getString(R.string.asset_description_x_ago_x_views, timeAgo, views));
                } else {
                    mAssetViews.setText(views);
                }
            } else if (attachmentAsset.getCreatedAt() > 0) {
                Debug.v("Displaying updated at only");
                mAssetViewHolder.setVisibility(View.VISIBLE);
                // Same seconds-to-milliseconds scaling as above.
                String timeAgo = getTimeAgoString(mContext, attachmentAsset.getCreatedAt() * 1000L, System.currentTimeMillis());
                mAssetViews.setText(timeAgo);
            } else {
                Debug.v("Hiding both updated at and asset view count");
                mAssetViewHolder.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void contentSourceUpdated() {
        Debug.v();

        if (mAssetDescriptionHostNotifications != null) {
            // Assumes the host always has a current asset; only the content source may be null.
            final ContentSourceAsset contentSourceAsset = mAssetDescriptionHostNotifications.getCurrentAsset().getContentSourceAsset();
            if (contentSourceAsset != null) {
                mContentSourceHolder.setVisibility(View.VISIBLE);
                // The listener is replaced on every refresh and captures this asset's source, so a
                // tap opens the source shown at that moment.
                mContentSourceHolder.setOnClickListener(v -> {
                    Debug.v();

                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setName(contentSourceAsset.getName());
                    navigationItemAsset.setNavigationDestination("internal_content_source");
                    navigationItemAsset.setResourceId(contentSourceAsset.getId());
                    // Builds an internal navigation item for the source and hands it to
                    // FragmentFactory; the context must be an Activity for this cast.
                    FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                });
                mContentSourceName.setText(contentSourceAsset.getName());
                // Clearing first stops the previous source's image from staying visible while the
                // new one loads or when it has no URL.
                mContentSourceImage.setImageResource(0);
                String previewAttachmentUrl = contentSourceAsset.getPreviewAttachmentUrl();
                if (!TextUtils.isEmpty(previewAttachmentUrl)) {
                    Picasso.get().load(previewAttachmentUrl).into(mContentSourceImage);
                }
            } else {
                mContentSourceHolder.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void indexUpdated() {
        Debug.v();

        // updateView ignores its position argument, so 0 only fills the parameter; an index change
        // redraws the whole panel.
        updateView(0);
    }

    @Override
    public void ratingUpdated() {
        Debug.v();

        if (mAssetDescriptionHostNotifications != null) {
            AttachmentAsset attachmentAsset = mAssetDescriptionHostNotifications.getCurrentAsset();
            // 1 means upvoted and 0 downvoted; null, or any other value, leaves both buttons
            // unselected.
            Integer myRating = attachmentAsset.getRatingState().getRating();
            if (myRating != null) {
                mUpvote.setSelected(myRating == 1);
                mDownvote.setSelected(myRating == 0);
            } else {
                mUpvote.setSelected(false);
                mDownvote.setSelected(false);
            }
        }
    }

    @Override
    public void updateView(int viewPagerPosition) {
        Debug.v();

        // Skips the refresh before attach, when mContext or the host is still missing.
        if (mContext != null && mAssetDescriptionHostNotifications != null) {
            final AttachmentAsset attachmentAsset = mAssetDescriptionHostNotifications.getCurrentAsset();
            Debug.v("attachmentAsset: %s", attachmentAsset);
            // Only video and audio set this, so the difficulty label and its dot show only for
            // those types.
            String additionalMetaData = null;
            if (MediaHelper.isMediaTypeVideo(attachmentAsset.getContentContentType())) {
                Debug.v("video");
                mIconView.setVisibility(View.VISIBLE);
                mIconView.setImageResource(R.drawable.ic_asset_description_video);
                mIconView.setContentDescription("video");
                // The duration string from Utils goes through setupTextView, so an empty result
                // hides the meta-data line.
                setupTextView(mMetaData, Utils.getAttachmentDurationString(attachmentAsset.getDuration()));
                mHeroPreviewAttachment.setVisibility(View.GONE);
                mButtonOpen.setVisibility(View.GONE);
                mPreviewAttachmentHolder.setVisibility(View.GONE);
                additionalMetaData = attachmentAsset.getDifficultyLowerBoundLabel();
            } else if (MediaHelper.isMediaTypeAudio(attachmentAsset.getContentContentType())) {
                Debug.v("audio");
                mIconView.setVisibility(View.VISIBLE);
                mIconView.setImageResource(R.drawable.ic_asset_description_audio);
                mIconView.setContentDescription("audio");
                setupTextView(mMetaData, Utils.getAttachmentDurationString(attachmentAsset.getDuration()));
                mHeroPreviewAttachment.setVisibility(View.GONE);
                mButtonOpen.setVisibility(View.GONE);
                mPreviewAttachmentHolder.setVisibility(View.GONE);
                additionalMetaData = attachmentAsset.getDifficultyLowerBoundLabel();
            } else if (MediaHelper.isMediaTypeImage(attachmentAsset.getContentContentType())) {
                Debug.v("image");
                mIconView.setVisibility(View.VISIBLE);
                mIconView.setImageResource(R.drawable.ic_asset_description_image);
                mIconView.setContentDescription("image");
                setupTextView(mMetaData, mContext.getString(R.string.image));
                mHeroPreviewAttachment.setVisibility(View.GONE);
                mButtonOpen.setVisibility(View.GONE);
                // The image preview shows only when a display URL exists; tapping it opens the
                // attachment through Utils.
                if (!TextUtils.isEmpty(attachmentAsset.getDisplayAttachmentUrl())) {
                    mPreviewAttachmentHolder.setVisibility(View.VISIBLE);
                    mPreviewAttachmentHolder.setOnClickListener(v -> {
                        Debug.v("Opening image");

                        Utils.openAttachment(mContext, attachmentAsset);
                    });
                    // Cleared before loading so a recycled preview never shows the previous
                    // asset's picture.
                    mPreviewAttachment.setImageResource(0);
                    Picasso.get().load(attachmentAsset.getDisplayAttachmentUrl()).into(mPreviewAttachment);
                } else {
                    mPreviewAttachmentHolder.setVisibility(View.GONE);
                }
            } else if (MediaHelper.isMediaTypeHumankit(attachmentAsset.getContentContentType())) {
                Debug.v("biodigital");
                mIconView.setVisibility(View.VISIBLE);
                mIconView.setImageResource(R.drawable.ic_asset_description_biodigital);
                mIconView.setContentDescription("biodigital");
                setupTextView(mMetaData, mContext.getString(R.string.biodigital));
                // One listener is shared by the hero image and the Open button, so both start the
                // same activity.
                View.OnClickListener onClickListener = v -> {
                    Debug.v("Opening biodigital");

                    MediaHelper.startHumankitActivity(mContext, attachmentAsset);
                };
                // Without a display URL the hero image is hidden, but the Open button below still
                // starts the viewer.
                if (!TextUtils.isEmpty(attachmentAsset.getDisplayAttachmentUrl())) {
                    mHeroPreviewAttachment.setVisibility(View.VISIBLE);
                    mHeroPreviewAttachment.setOnClickListener(onClickListener);
                    mHeroPreviewAttachment.setImageResource(0);
                    Picasso.get().load(attachmentAsset.getDisplayAttachmentUrl()).into(mHeroPreviewAttachment);
                } else {
                    mHeroPreviewAttachment.setVisibility(View.GONE);
                }
                mButtonOpen.setVisibility(View.VISIBLE);
                mButtonOpen.setOnClickListener(onClickListener);
                mPreviewAttachmentHolder.setVisibility(View.GONE);
            } else {
                // For any other type all media-specific views are hidden and the icon is cleared.
                mIconView.setVisibility(View.GONE);
                mIconView.setImageResource(0);
                mIconView.setContentDescription(null);
                mHeroPreviewAttachment.setVisibility(View.GONE);
                mButtonOpen.setVisibility(View.GONE);
                mPreviewAttachmentHolder.setVisibility(View.GONE);
            }
            setupTextView(mDifficulty, additionalMetaData);
            // The dot separates meta data from difficulty, so it is hidden whenever there is no
            // difficulty text.
            mDotSpacer.setVisibility(TextUtils.isEmpty(additionalMetaData) ? View.GONE : View.VISIBLE);

            // setup common elements
            setupTextView(mDisplayTitle, attachmentAsset.getDisplayTitle());
            setupTextView(mDisplayDescription, attachmentAsset.getDisplayDescription());
            mUpvote.setOnClickListener(v -> {
                Debug.v("clicked on up vote");

                // toggle rating
                mAssetDescriptionHostNotifications.saveRating(!mUpvote.isSelected() ? 1 : null, R.string.value_upvote);
            });
            mDownvote.setOnClickListener(v -> {
                Debug.v("clicked on down vote");

                // toggle rating
                mAssetDescriptionHostNotifications.saveRating(!mDownvote.isSelected() ? 0 : null, R.string.value_downvote);
            });
            // Re-applies the vote state, content source and views line for the current asset after
            // the base fields are drawn.
            ratingUpdated();
            contentSourceUpdated();
            assetViewsUpdated();
        }
    }

    // ********* FRAGMENT OVERRIDES *********
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Debug.v();

        // store callback notification of the host activity
        if (context instanceof AssetDescriptionHostNotifications) {
            mAssetDescriptionHostNotifications = (AssetDescriptionHostNotifications) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.v();

        // Inflated without attaching; the framework adds the returned view to the container.
        mView = inflater.inflate(R.layout.fragment_asset_description, container, false);
        mIconView = mView.findViewById(R.id.icon);
        mMetaData = mView.findViewById(R.id.meta_data);
        mDisplayTitle = mView.findViewById(R.id.display_title);
        mDisplayDescription = mView.findViewById(R.id.display_description);
        mDifficulty = mView.findViewById(R.id.difficulty);
        mDotSpacer = mView.findViewById(R.id.dot_spacer);
        mHeroPreviewAttachment = mView.findViewById(R.id.hero_preview_attachment);
        mButtonOpen = mView.findViewById(R.id.button_open);
        mPreviewAttachmentHolder = mView.findViewById(R.id.preview_attachment_holder);
        mPreviewAttachment = mView.findViewById(R.id.preview_attachment);
        mUpvote = mView.findViewById(R.id.upvote);
        mDownvote = mView.findViewById(R.id.downvote);
        mContentSourceHolder = mView.findViewById(R.id.content_source_holder);
        mContentSourceImage = mView.findViewById(R.id.content_source_image);
        mContentSourceName = mView.findViewById(R.id.content_source_name);
        mAssetViewHolder = mView.findViewById(R.id.asset_view_holder);
        mAssetViews = mView.findViewById(R.id.asset_views);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        // Redraws on every resume so the panel matches whatever asset the host now holds.
        updateView(0);
    }

    @Override
    public void onClick(View v) {

    }

    // ********* MY METHODS *********

    // Formats how long ago the asset was created
    private String getTimeAgoString(@NonNull Context context, long createdAtMillis, long currentTimeMillis) {
        Debug.v("createdAtMillis: %s, currentTimeMillis: %s", createdAtMillis, currentTimeMillis);

        // toDays truncates, e.g. 10 days and 5 hours gives 10, which produces the x days ago
        // string with 10. A creation time in the future makes this negative and falls into the
        // today case.
        long millisAgo = currentTimeMillis - createdAtMillis;
        long daysAgo = TimeUnit.MILLISECONDS.toDays(millisAgo);
        Debug.v("daysAgo: %s", daysAgo);
        String timeAgoString;
        // Bands: under 1 day is today, 1 is yesterday, 2 to 13 days are counted in days, 14 to 364
        // in weeks, and 365 or more in years.
        if (daysAgo < 1) {
            // 0
            timeAgoString = context.getString(R.string.asset_description_time_ago_today);
        } else if (daysAgo == 1) {
            // 1
            timeAgoString = context.getString(R.string.asset_description_time_ago_yesterday);
        } else if (daysAgo < 14) {
            // 2-13 days
            timeAgoString = context.getString(R.string.asset_description_time_ago_x_days_ago, daysAgo);
        } else if (daysAgo < 365) {
            // 14-364 days
            long weeksAgo = (long) Math.floor(daysAgo / 7D);
            timeAgoString = context.getString(R.string.asset_description_time_ago_x_weeks_ago, weeksAgo);
        } else {
            // Whole years are rounded down, e.g. 400 days gives 1 and the a year ago string, while
            // 800 days gives 2.
            long yearsAgo = (long) Math.floor(daysAgo / 365D);
            if (yearsAgo == 1) {
                // A year
                timeAgoString = context.getString(R.string.asset_description_time_ago_a_year_ago);
            } else {
                timeAgoString = context.getString(R.string.asset_description_time_ago_x_years_ago, yearsAgo);
            }
        }
        return timeAgoString;
    }

    /**
     * A null or empty value hides the view. Otherwise the text is parsed as compact HTML with line
     * breaks after paragraphs, headings, lists, list items, divs and blockquotes, and the view is
     * made visible.
     */
    private void setupTextView(@NonNull TextView textView, @Nullable String value) {
        Debug.v();

        if (!TextUtils.isEmpty(value)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(Html.fromHtml(
                value,
                Html.FROM_HTML_MODE_COMPACT
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE));
        } else {
            textView.setVisibility(View.GONE);
        }
    }
}
