/*
 * Renders the navigation items stored under "extra_cards" in a parent navigation item's extra
 * bundle as cards that share one width, title line count and text gravity. The constructor loads
 * the list and the title font size, then calculateCardSize derives the shared layout from the item
 * count and the widest title word; updateAdapter repeats that step before rebinding.
 * onBindViewHolder fills each card and attaches a click handler that routes by the item's
 * navigation destination, through FragmentFactory, to attachments, flashcards, topics, an upgrade
 * screen or a plain navigation fragment. The context is cast to Activity for every navigation.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.TopicAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

/**
 * An adapter to display a series of cards.
 */
public class WidgetCarouselCardsAdapter extends RecyclerView.Adapter<WidgetCarouselCardsAdapter.ViewHolder> {

    private static final int NUM_OF_LINES_1 = 1;
    private static final int NUM_OF_LINES_3 = 3;

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private NavigationItemAsset mNavigationItemAsset;
    private ArrayList<NavigationItemAsset> mData;
    /**
     * These three are written only by calculateCardSize and read by every bind, so all cards share
     * them until the next updateAdapter.
     */
    private int mNumberOfLines;
    private int mTextHorizontalGravity;
    private int mCardWidth;
    /**
     * Title size in the scaled units setTextSize takes by default; it is used both to measure
     * words and to style titles, so the measured width uses the drawn size.
     */
    private float mCardTileFontSize;
    private boolean mShowSimpleFilters;

    public WidgetCarouselCardsAdapter(@NonNull Context context, @NonNull LayoutInflater layoutInflater, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        mContext = context;
        mLayoutInflater = layoutInflater;
        mNavigationItemAsset = navigationItemAsset;

        // Get the data.
        mData = mNavigationItemAsset.getExtraBundle().getParcelableArrayList("extra_cards");
        // A missing list becomes empty, so getItemCount returns 0 rather than failing.
        if (mData == null) {
            mData = new ArrayList<>();
        }

        // Converts the dimension from pixels back to density-independent units, e.g. 32 px on a
        // density 2.0 screen gives 16. That value is passed as the default to
        // AssetHelper.loadProductVar, whose result replaces it.
        mCardTileFontSize = mContext.getResources().getDimension(R.dimen.text_size_16) / mContext.getResources().getDisplayMetrics().density;
        mCardTileFontSize = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.card_title_font_size), mCardTileFontSize);
        Debug.v("cardTitleFontSize: %s", mCardTileFontSize);

        // Calculate the widths.
        calculateCardSize();

        // Picks which of two Snackbar messages startFlashcards shows when a category has no
        // unanswered flashcards.
        mShowSimpleFilters = ApptimizeHelper.getShowSimpleFilters(mContext);
        Debug.v("showSimpleFilters: %b", mShowSimpleFilters);
    }

    /**
     * Derives the shared line count, gravity and card width from mData, so it must run after mData
     * is set; the constructor and updateAdapter are its callers.
     */
    private void calculateCardSize() {
        Debug.v();

        // A custom quiz always gets the multi-card layout, even with one item. An empty list also
        // takes this branch, since 0 is not 1, and then the width is just the default plus
        // padding.
        if (("custom_quiz").equals(mNavigationItemAsset.getNavigationDestination()) || (getItemCount() != 1)) {
            // This is a custom quiz or a list of several items.
            mNumberOfLines = NUM_OF_LINES_3;
            mTextHorizontalGravity = Gravity.START;

            // Set the default card size.
            mCardWidth = mContext.getResources().getDimensionPixelSize(R.dimen.carousel_card_width);

            // Used to measure the width of each word of the titles.
            TextView textView = (TextView) mLayoutInflater.inflate(R.layout.carousel_card_title, null, false);
            // The measuring view has no parent and only provides a Paint at the title text size.
            textView.setTextSize(mCardTileFontSize);

            for (Asset asset : mData) {
                NavigationItemAsset navigationItemAsset = (NavigationItemAsset) asset;
                if (navigationItemAsset.getName() != null) {
                    // Scanner splits the name on whitespace, so each word is measured alone and
                    // the card grows until the widest single word fits on one line.
                    Scanner scanner = new Scanner(navigationItemAsset.getName());
                    while (scanner.hasNext()) {
                        String line = scanner.next();
                        Rect textViewRect = new Rect();
                        textView.getPaint().getTextBounds(line, 0, line.length(), textViewRect);
                        mCardWidth = Math.max(mCardWidth, textViewRect.width());
                    }
                }
            }
            // Padding is added on both sides after the maximum is taken, e.g. a default of 300 px,
            // a widest word of 340 px and padding of 16 px give 340 + 32 = 372 px.
            mCardWidth += mContext.getResources().getDimensionPixelSize(R.dimen.global_padding) * 2;
        } else {
            // This is a single item.
            mNumberOfLines = NUM_OF_LINES_1;
            mTextHorizontalGravity = Gravity.CENTER_HORIZONTAL;

            // One card spans the screen minus padding on each side, e.g. 1080 - 2 × 16 = 1048 px,
            // with a single centered title line.
            mCardWidth = mContext.getResources().getDisplayMetrics().widthPixels - (mContext.getResources().getDimensionPixelSize(R.dimen.global_padding) * 2);
        }
        Debug.v("numberOfLines: %d, cardMinWidth: %d", mNumberOfLines, mCardWidth);
    }

    /**
     * Opens a pager over the given assets starting at position. The progress data gets only the
     * asset count and the start index; every other argument is zero, false or null.
     */
    private void openAssetPager(@NonNull ArrayList<? extends BaseAsset> assets, int position) {
        Debug.v();
        ProgressMeterData progressMeterData = new ProgressMeterData(mContext, assets.size(), 0, 0, 0, 0, 0, false, 0, null);
        progressMeterData.setIndex(position);
        FragmentFactory.setFragment((Activity) mContext, mNavigationItemAsset, assets, progressMeterData);
    }

    /**
     * Plays the clicked attachment with a list of the carousel's purchased audio or video
     * attachments, in carousel order. The clicked attachment is passed whether or not it is
     * purchased or of those media types. Each purchased item's extra parcelable is cast to
     * AttachmentAsset, so every purchased item must carry one.
     */
    private void startAttachments(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItem: %s", navigationItemAsset);

        AttachmentAsset selectedAttachment = (AttachmentAsset) navigationItemAsset.getExtraParcelable();
        ArrayList<AttachmentAsset> purchasedAttachments = new ArrayList<>();
        for (Asset asset : mData) {
            NavigationItemAsset listNavigationItem = (NavigationItemAsset) asset;
            if (listNavigationItem.isPurchased()) {
                AttachmentAsset attachmentAsset = (AttachmentAsset) listNavigationItem.getExtraParcelable();
                if (MediaHelper.isAttachmentMediaTypeAudioVideo(attachmentAsset)) {
                    purchasedAttachments.add(attachmentAsset);
                }
            }
        }

        // Open the selected attachment.
        MediaHelper.startMediaAttachments(mContext, selectedAttachment, purchasedAttachments);
    }

    /**
     * Gathers the unanswered flashcards of every category id in the item's extra ints, shuffles
     * them with Utils.randomizeFlashcards and shows them. When none are found it shows a Snackbar
     * and opens nothing.
     */
    @SuppressWarnings("ConstantConditions")
    private void startFlashcards(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("Category ids: %s", Arrays.toString(navigationItemAsset.getExtraInts()));

        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();

        for (int categoryId : navigationItemAsset.getExtraInts()) {
            String selection = null;
            flashcardAssets.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(mContext, selection, categoryId, FlashcardStatus.getInstance(mContext).unanswered, true));
        }

        if (flashcardAssets.size() == 0) {
            // No flashcards were found for this category.
            CoordinatorLayout coordinatorLayout = ((BaseActivity) mContext).getCoordinatorLayout();
            // Without a coordinator layout the empty case ends silently; in this case the context
            // must be a BaseActivity.
            if (coordinatorLayout != null) {
                Snackbar.make(coordinatorLayout, mShowSimpleFilters ? R.string.answered_all_questions_in_category_without_filters
                        : R.string.answered_all_questions_in_category_with_filters, Snackbar.LENGTH_LONG).show();
            }
            return;
        }

        // Randomize the flashcards.
        flashcardAssets = Utils.randomizeFlashcards(mContext, flashcardAssets);

        // Show the flashcards.
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset, flashcardAssets);
    }

    private void startNavigationItem(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
    }

    /**
     * Used when the parent carousel is not a topics list. The topic is loaded by the item's
     * resource id rather than taken from its extras, and an id that loads nothing makes the click
     * do nothing.
     */
    private void startSingleTopic(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItem: %s", navigationItemAsset);
        TopicAsset topicAsset = AssetHelper.loadTopicAsset(mContext, navigationItemAsset.getResourceId());
        if (topicAsset == null) {
            return;
        }

        if (("Reference").equalsIgnoreCase(topicAsset.getTopicType())) {
            startNavigationItem(navigationItemAsset);
        } else {
            // Open a pager with only this topic.
            ArrayList<TopicAsset> topicAssets = new ArrayList<>();
            topicAssets.add(topicAsset);
            openAssetPager(topicAssets, 0);
        }
    }

    /**
     * Opens the selected topic. Reference topics open as a navigation item, other topics open in a pager
     * together with the purchased non-reference topics of this carousel.
     *
     * @param navigationItemAsset the selected card
     */
    private void startTopics(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItem: %s", navigationItemAsset);

        // Open the selected topic.
        Parcelable extra = navigationItemAsset.getExtraParcelable();
        // Items whose extra is not a TopicAsset are ignored, so the click does nothing.
        if (extra instanceof TopicAsset) {
            TopicAsset topicAsset = (TopicAsset) extra;

            if (("Reference").equalsIgnoreCase(topicAsset.getTopicType())) {
                startNavigationItem(navigationItemAsset);
            } else {
                // Collect the purchased topics that are not of the 'Reference' type.
                ArrayList<TopicAsset> topicAssets = new ArrayList<>();
                // Unpurchased items are skipped, so the pager holds no locked topic. For example,
                // items [B purchased, C locked, D purchased] with D selected give the list [B, D]
                // and start position 1.
                for (Asset asset : mData) {
                    NavigationItemAsset listNavigationItem = (NavigationItemAsset) asset;
                    if (listNavigationItem.isPurchased()) {
                        TopicAsset listTopicAsset = (TopicAsset) listNavigationItem.getExtraParcelable();
                        if (!("Reference").equalsIgnoreCase(listTopicAsset.getTopicType())) {
                            topicAssets.add(listTopicAsset);
                        }
                    }
                }

                // Open the selected topic.
                int position = topicAssets.indexOf(topicAsset);
                openAssetPager(topicAssets, position);
            }
        }
    }

    /**
     * The source type is read from the item's extra bundle under a key taken from the string
     * resources. The item's extra parcelable is the asset passed to the upgrade screen.
     */
    private void startUpgradeScreen(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);
        BaseAsset baseAsset = (BaseAsset) navigationItemAsset.getExtraParcelable();
        String sourceType = navigationItemAsset.getExtraBundle().getString(context.getString(R.string.property_source_type));
        FragmentFactory.showUpgradeScreen(mContext, baseAsset, sourceType, null);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Recomputes the shared card size from the current list before rebinding everything, since a
     * change in item count or names can switch between the single and multi-card layouts or change
     * the width.
     */
    public void updateAdapter() {
        Debug.v();
        calculateCardSize();
        notifyDataSetChanged();
    }

    /**
     * Each bind sets every view it touches, because a recycled card can still hold the previous
     * item's width, image, subtitle, title or lock state.
     */
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder itemViewHolder, int position) {
        final NavigationItemAsset navigationItemAsset = mData.get(position);

        // Apply the fixed width.
        itemViewHolder.cardView.getLayoutParams().width = mCardWidth;

        // Update the min width.
        if (itemViewHolder.image != null) {
            // The image is at least as wide as the card, and Picasso's resize with height 0 scales
            // it to the card width while keeping its aspect ratio.
            itemViewHolder.image.setMinimumWidth(mCardWidth);
            // Cleared first so a recycled card without an image never shows another card's image.
            Picasso.get().cancelRequest(itemViewHolder.image);
            itemViewHolder.image.setImageDrawable(null);

            Parcelable extra = navigationItemAsset.getExtraParcelable();
            // Only items whose extra is a CategoryAsset with a non-empty small image URL get an
            // image; others stay blank after the clear above.
            if (extra instanceof CategoryAsset) {
                CategoryAsset categoryAsset = (CategoryAsset) extra;
                String smallImageUrl = categoryAsset.getSmallImageUrl();
                if (!TextUtils.isEmpty(smallImageUrl)) {
                    smallImageUrl = Utils.getImagePathWithUrlAsDefault(mContext, smallImageUrl);
                    Picasso.get().load(smallImageUrl)
                            .resize(mCardWidth, 0)
                            .into(itemViewHolder.image);
                }
            }
        }

        if (itemViewHolder.subtitle != null) {
            String extraDescription = navigationItemAsset.getExtraBundle().getString("extra_description");
            // A subtitle is shown only for a non-empty "extra_description", rendered from HTML
            // with the same horizontal gravity as the title.
            if (TextUtils.isEmpty(extraDescription)) {
                itemViewHolder.subtitle.setVisibility(View.GONE);
                itemViewHolder.subtitle.setText(null);
            } else {
                itemViewHolder.subtitle.setGravity(mTextHorizontalGravity | Gravity.CENTER_VERTICAL);
                itemViewHolder.subtitle.setVisibility(View.VISIBLE);
                Spanned spanned = Html.fromHtml(extraDescription, Html.FROM_HTML_MODE_LEGACY);
                itemViewHolder.subtitle.setText(spanned);
            }
        }

        if (itemViewHolder.cardColor != null) {
            // The color comes from the parent navigation item, not the card's own item, so every
            // card in the carousel gets the same color.
            itemViewHolder.cardColor.setBackgroundColor(Utils.getNavigationItemColor(mContext, mNavigationItemAsset));
        }

        // A fixed line count and bottom gravity line titles up along the card bottom, whatever the
        // length of each name.
        itemViewHolder.title.setLines(mNumberOfLines);
        itemViewHolder.title.setGravity(mTextHorizontalGravity | Gravity.BOTTOM);
        itemViewHolder.title.setTextSize(mCardTileFontSize);
        itemViewHolder.title.setText(navigationItemAsset.getName());

        // The lock icon marks unpurchased items, but clicks are still handled for them.
        itemViewHolder.lock.setVisibility(navigationItemAsset.isPurchased() ? View.GONE : View.VISIBLE);

        // The listener is replaced on each bind and captures this item, so a recycled card routes
        // clicks for the item it now shows.
        itemViewHolder.itemView.setOnClickListener(v -> {
            String navigationDestination = navigationItemAsset.getNavigationDestination();
            Debug.v("navigationDestination: %s", navigationDestination);

            //noinspection ConstantConditions
            switch (navigationDestination) {
                case "attachment":
                    startAttachments(navigationItemAsset);
                    break;

                case "flashcards":
                case "terminology":
                    startFlashcards(navigationItemAsset);
                    break;

                case "topic":
                    // Inside a "topics" carousel the topic opens in a pager with its siblings;
                    // elsewhere it is loaded alone by resource id.
                    if ("topics".equals(mNavigationItemAsset.getNavigationDestination())) {
                        startTopics(navigationItemAsset);
                    } else {
                        startSingleTopic(navigationItemAsset);
                    }
                    break;

                case "upgrade_subscription":
                case "upgrade":
                    startUpgradeScreen(mContext, navigationItemAsset);
                    break;

                // Every destination not matched above falls back to a plain navigation fragment.
                default:
                    startNavigationItem(navigationItemAsset);
                    break;
            }
        });
        itemViewHolder.itemView.setContentDescription(mContext.getString(R.string.card_x, navigationItemAsset.getName()));
        itemViewHolder.lock.setContentDescription(mContext.getString(R.string.card_lock_x, navigationItemAsset.getName()));
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.carousel_card_view, parent, false));
    }

    /**
     * subtitle, image and cardColor may be absent from the inflated layout, which is why binding
     * null-checks them. cardView, title and lock are used unchecked and must exist.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView title;
        TextView subtitle;
        ImageView lock;
        ImageView image;
        View cardColor;

        ViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_view);
            title = view.findViewById(R.id.title);
            subtitle = view.findViewById(R.id.subtitle);
            lock = view.findViewById(R.id.img_lock);
            image = view.findViewById(R.id.image);
            cardColor = view.findViewById(R.id.card_color);
        }
    }
}
