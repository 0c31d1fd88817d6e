/*
 * Adapter that shows each card of a deck as one list row, choosing a layout and a render path from
 * the card's asset type. getItemViewType turns the asset type into a view type, onCreateViewHolder
 * inflates a layout for it, and onBindViewHolder clears the recycled views before renderCard fills
 * title and image and renderMetaData fills counts, icons and progress. Interactive case study and
 * learning module cards whose state is still unknown hand off to a StatesLoader thread, which
 * posts renderState back to the thread that bound them. A tap on a card opens it or starts media
 * playback, then logs an analytics event built from the navigation item, widget, deck and card.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.InteractiveCaseStudyHelper;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.UiHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CardState;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.QuizGroupingAsset;
import com.qualadex.android.model.TopicAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.CardHolder> {

    /**
     * View type codes chosen in getItemViewType; renderCard, renderMetaData and StatesLoader all
     * switch on the holder's view type, so each asset cast in those methods depends on this
     * mapping.
     */
    private static final int VIEW_TYPE_STANDARD = 0;
    private static final int VIEW_TYPE_SERIES_ARTICLES = 1;
    private static final int VIEW_TYPE_TOPIC = 2;
    private static final int VIEW_TYPE_INTERACTIVE_CASE_STUDY = 3;
    private static final int VIEW_TYPE_LEARNING_MODULE = 4;


    /**
     * Used for resources, image loading, opening cards and analytics for the adapter's whole
     * lifetime.
     */
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;

    /**
     * Padding passed to the topic and attachment preview image helpers, read once in the
     * constructor.
     */
    private final int mPlaceHolderImagePadding;

    /**
     * Optional; when set, its id and name are added to the viewed-card analytics event.
     */
    @Nullable
    private final NavigationItemAsset mNavigationItemAsset;
    /**
     * When non-null, every row uses the dashboard widget layout, icons default to a tertiary tint
     * and deck counts use the regular number string.
     */
    @Nullable
    private final DashboardWidgetAsset mDashboardWidgetAsset;
    /**
     * Source of all rows; null means an empty list, and updateData replaces it.
     */
    private DeckAsset mDeckAsset;
    /**
     * Set on attach and read on every bind to measure rows, so binding relies on RecyclerView
     * attaching the adapter before it binds any holder.
     */
    private RecyclerView mRecyclerView;

    public CardsAdapter(@NonNull Context context, @Nullable NavigationItemAsset navigationItemAsset,
            @Nullable DeckAsset deckAsset, @Nullable DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v();

        mContext = context;
        mNavigationItemAsset = navigationItemAsset;
        mDeckAsset = deckAsset;
        mDashboardWidgetAsset = dashboardWidgetAsset;

        mLayoutInflater = LayoutInflater.from(context);

        mPlaceHolderImagePadding = context.getResources()
                .getDimensionPixelSize(R.dimen.global_padding_medium_small);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        // A null deck gives zero rows, so the position lookups below are only reached while a deck
        // is present.
        return (null == mDeckAsset) ? 0 : mDeckAsset.getCards().size();
    }

    /**
     * Assumes mDeckAsset is non-null and position is in range, which getItemCount guarantees for
     * positions RecyclerView asks about.
     */
    private CardAsset getCardAssetAtPosition(int position) {
        return mDeckAsset.getCards().get(position);
    }

    @Override
    public int getItemViewType(int position) {

        // Asset type string to view type: "Attachment" and any unrecognised type fall back to the
        // standard attachment row.
        switch (getCardAssetAtPosition(position).getAssetType()) {
            case "Deck":
                return VIEW_TYPE_SERIES_ARTICLES;

            case "Topic":
                return VIEW_TYPE_TOPIC;

            case "Grouping":
                return VIEW_TYPE_INTERACTIVE_CASE_STUDY;

            case "LearningModule":
                return VIEW_TYPE_LEARNING_MODULE;

            case "Attachment":
            default:
                return VIEW_TYPE_STANDARD;
        }
    }

    /**
     * Replaces the whole deck and rebinds every row; no per-item change events are sent.
     */
    public void updateData(@NonNull DeckAsset deckAsset) {
        Debug.v();

        mDeckAsset = deckAsset;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Debug.v();

        // Starting value used for the series articles view type, which the switch below has no
        // case for.
        @LayoutRes
        int layoutResId = R.layout.item_card_series_articles;

        // A dashboard widget overrides the view type, so all card kinds share one layout there;
        // renderCard and renderMetaData still branch on view type and null-check the views that
        // layout lacks.
        if (null != mDashboardWidgetAsset) {
            layoutResId = R.layout.dashboard_widget_card;
        } else {
            switch (viewType) {
                case VIEW_TYPE_STANDARD:
                    layoutResId = R.layout.item_card_attachment;
                    break;

                case VIEW_TYPE_TOPIC:
                    layoutResId = R.layout.item_card_topic;
                    break;

                case VIEW_TYPE_INTERACTIVE_CASE_STUDY:
                case VIEW_TYPE_LEARNING_MODULE:
                    layoutResId = R.layout.item_card_ics_lm;
                    break;
            }
        }

        // Inflated without attaching, as RecyclerView adds the row itself.
        View itemView = mLayoutInflater.inflate(layoutResId, parent, false);

        return new CardHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position) {
        Debug.v();

        // The click lambda captures this card, so a rebound holder gets a fresh listener for its
        // new card.
        final CardAsset cardAsset = getCardAssetAtPosition(position);
        Debug.v("cardAsset: %s", cardAsset);

        // Tags the row with the card id; the interactive case study and learning module path later
        // swaps this tag for the CardState, which StatesLoader checks before it renders.
        holder.itemView.setTag(cardAsset.getId());
        holder.itemView.setOnClickListener(view -> {
            Debug.v();

            selectedCard(cardAsset);
        });

        // Holders are reused across cards of the same view type, so each optional view is reset
        // here; otherwise a previous card's progress, icons, status or lock would stay visible on
        // the new one.
        if (null != holder.continueLabel) {
            holder.continueLabel.setVisibility(View.GONE);
        }

        if (null != holder.progressBar) {
            holder.progressBar.setVisibility(View.GONE);
        }

        if (null != holder.icon) {
            holder.icon.setImageDrawable(null);
            // Default icon tint: tertiary text colour on a dashboard widget, primary colour
            // elsewhere; renderState and the deck branch may override it.
            holder.icon.setImageTintList(ColorStateList.valueOf(
                    ContextCompat.getColor(mContext, (null != mDashboardWidgetAsset) ?
                            R.color.text_tertiary : R.color.primary)));
            holder.icon.setVisibility(View.GONE);
            holder.icon.setContentDescription(null);
        }

        if (null != holder.iconText) {
            holder.iconText.setText(null);
            holder.iconText.setVisibility(View.GONE);
        }

        if (null != holder.seriesLines) {
            holder.seriesLines.setVisibility(View.GONE);
        }

        if (null != holder.statusHolder) {
            holder.statusHolder.setVisibility(View.GONE);
        }

        if (null != holder.statusText) {
            holder.statusText.setText(null);
        }

        if (null != holder.statusIcon) {
            holder.statusIcon.setImageDrawable(null);
        }

        if (null != holder.imageLock) {
            holder.imageLock.setVisibility(View.GONE);
        }

        if (null != holder.metaData) {
            holder.metaData.setText(null);
            // Alpha is restored because a render helper may have dimmed the metadata for an
            // earlier card.
            holder.metaData.setAlpha(1.0f);
            holder.metaData.setVisibility(View.GONE);
        }

        // Render order matters: renderMetaData may overwrite the icon and tint set up by the reset
        // above.
        renderCard(holder, cardAsset);
        renderMetaData(holder, cardAsset);

        // Assign minimum height
        if (0 != mRecyclerView.getMeasuredWidth()) {
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mRecyclerView.getMeasuredWidth() -
                            mRecyclerView.getPaddingStart() - mRecyclerView.getPaddingEnd(),
                    View.MeasureSpec.EXACTLY);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);

            holder.itemView.measure(widthMeasureSpec, heightMeasureSpec);

            int height = holder.itemView.getMeasuredHeight();

            if (mRecyclerView.getMinimumHeight() < height) {
                mRecyclerView.setMinimumHeight(height);
            }
        }
    }

    /**
     * Fills title, description, preview image and content source for the row; the asset casts
     * below rely on getItemViewType having mapped "Topic" and "Attachment" to these view types.
     */
    private void renderCard(@NonNull CardHolder cardHolder, @NonNull CardAsset cardAsset) {
        Debug.v();

        switch (cardHolder.getItemViewType()) {
            case VIEW_TYPE_TOPIC: {
                final TopicAsset topicAsset = (TopicAsset) cardAsset.getAsset();

                UiHelper.addAssetDescription(topicAsset, cardHolder.title, cardHolder.description);
                UiHelper.displayTopicPreviewImage(mContext, cardHolder.imageView,
                        topicAsset, mPlaceHolderImagePadding);
                UiHelper.addContentSource(mContext, topicAsset, cardHolder.contentSourceHolder,
                        cardHolder.contentSourceImage, cardHolder.contentSourceText);
                break;
            }

            case VIEW_TYPE_STANDARD: {
                final AttachmentAsset attachmentAsset = (AttachmentAsset) cardAsset.getAsset();

                UiHelper.addAssetDescription(attachmentAsset, cardHolder.title, cardHolder.description);
                UiHelper.displayAttachmentPreviewImage(mContext, cardHolder.imageView, attachmentAsset,
                        mPlaceHolderImagePadding);
                UiHelper.addContentSource(mContext, attachmentAsset, cardHolder.contentSourceHolder,
                        cardHolder.contentSourceImage, cardHolder.contentSourceText);
                break;
            }

            case VIEW_TYPE_SERIES_ARTICLES:
            case VIEW_TYPE_INTERACTIVE_CASE_STUDY:
            case VIEW_TYPE_LEARNING_MODULE:
            default: {
                // Other card types use the card's own title, description and featured image
                UiHelper.addAssetDescription(cardAsset.getTitle(), cardAsset.getDescription(),
                        cardHolder.title, cardHolder.description);

                // Cancels any pending Picasso load for this recycled ImageView and clears it, so
                // an image requested for an earlier card cannot land on this one, and cards
                // without a featured image show nothing.
                Picasso.get().cancelRequest(cardHolder.imageView);
                cardHolder.imageView.setImageDrawable(null);

                if (!TextUtils.isEmpty(cardAsset.getFeaturedImageUrl())) {
                    final String imageUrl = Utils.getImagePathWithUrlAsDefault(mContext,
                            cardAsset.getFeaturedImageUrl());
                    Debug.v("imageUrl: %s", imageUrl);

                    Picasso.get().load(imageUrl).into(cardHolder.imageView);
                }

                // Content source is only filled for topic and attachment rows, so it is hidden
                // here in case the layout has it.
                if (null != cardHolder.contentSourceHolder) {
                    cardHolder.contentSourceHolder.setVisibility(View.GONE);
                }

                break;
            }
        }
    }

    /**
     * Fills the row's metadata text, icon, bookmark and progress views by view type; topic and
     * attachment rows delegate to UiHelper, while deck and case study or module rows are built
     * here.
     */
    private void renderMetaData(@NonNull CardHolder cardHolder, @NonNull CardAsset cardAsset) {
        Debug.v();

        switch (cardHolder.getItemViewType()) {
            case VIEW_TYPE_TOPIC: {
                Debug.v("topic item - topic asset");

                final TopicAsset topicAsset = (TopicAsset) cardAsset.getAsset();
                Debug.v("topicAsset: %s", topicAsset);

                UiHelper.renderTopicMetaData(mContext, topicAsset, mDashboardWidgetAsset,
                        cardHolder.metaData, cardHolder.icon);

                // Setup the topic bookmark icon and click handling
                UiHelper.renderTopicBookmark(mContext, cardHolder.bookmarkHolder, cardHolder.bookmarkImage,
                        topicAsset, cardAsset);
                break;
            }

            case VIEW_TYPE_STANDARD: {
                Debug.v("attachment - audio video item");

                final AttachmentAsset attachmentAsset = (AttachmentAsset) cardAsset.getAsset();

                UiHelper.renderAttachmentMetaData(mContext, attachmentAsset, mDashboardWidgetAsset,
                        cardHolder.progressBar, cardHolder.metaData, cardHolder.icon);

                // Setup the audio video attachment bookmark
                UiHelper.renderAttachmentBookmark(mContext, cardHolder.bookmarkHolder, cardHolder.bookmarkImage,
                        attachmentAsset, cardAsset);
                break;
            }

            case VIEW_TYPE_SERIES_ARTICLES: {
                Debug.v("topics and decks - groups");

                final DeckAsset deckAsset = (DeckAsset) cardAsset.getAsset();
                Debug.v("deckAsset: %s", deckAsset);

                // A deck is in progress when at least one episode has started and fewer than all
                // are completed: with 5 cards, 2 started and 3 completed it is in progress; with 5
                // completed, or with none started, it is not.
                final int deckCard = cardAsset.getDeckCardCount();
                final boolean isInProgress = (0 < cardAsset.getStartedEpisodes()) &&
                        (cardAsset.getCompletedEpisodes() < deckCard);

                if ((null != cardHolder.continueLabel) && isInProgress) {
                    cardHolder.continueLabel.setVisibility(View.VISIBLE);
                }

                if (null != cardHolder.seriesLines) {
                    cardHolder.seriesLines.setVisibility(View.VISIBLE);
                }

                if (null != cardHolder.metaData) {
                    // Passed straight to the switch below, so a null deck type would throw.
                    String deckType = deckAsset.getDeckType();

                    @StringRes
                    int stringUnitResId;
                    String approxTime = null;

                    switch (deckType) {
                        case "Episodes":
                            // Singular unit only when the count is exactly 1; zero and larger
                            // counts use the plural.
                            stringUnitResId = (deckCard == 1) ? R.string.deck_type_episode :
                                    R.string.deck_type_episodes;
                            break;

                        case "Articles":
                            stringUnitResId = (deckCard == 1) ? R.string.deck_type_article :
                                    R.string.deck_type_articles;
                            break;

                        // Duration computes the approximate time and then falls through to
                        // Standard on purpose, so it uses the generic item unit with the time
                        // appended.
                        case "Duration":
                            approxTime = minutesToApproximateTimeString(mContext, cardAsset.getCompletionTime());
                        case "Standard":
                        default:
                            stringUnitResId = (deckCard == 1) ? R.string.deck_type_item : R.string.deck_type_items;
                            break;
                    }

                    // Builds "count unit", adding " - time" for Duration decks; the number string
                    // differs between widget and full-screen rows, and the result is parsed with
                    // Html.fromHtml in legacy mode so HTML markup in the strings is applied as
                    // styling.
                    String deckText = mContext.getString((null != mDashboardWidgetAsset) ?
                                    R.string.deck_number_x_regular : R.string.deck_number_x_bold,
                            deckCard) + " " + mContext.getString(stringUnitResId, deckCard);

                    if (null != approxTime) {
                        deckText += " - " + approxTime;
                    }

                    cardHolder.metaData.setText(Html.fromHtml(deckText, Html.FROM_HTML_MODE_LEGACY));
                    cardHolder.metaData.setVisibility(View.VISIBLE);
                }

                // Setup the deck icon
                if (null != cardHolder.icon) {
                    // In-progress decks switch to the primary tint; other decks keep the default
                    // tint set during the reset in onBindViewHolder.
                    cardHolder.icon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_deck_series));
                    if (isInProgress) {
                        cardHolder.icon.setImageTintList(ColorStateList.valueOf(
                                ContextCompat.getColor(mContext, R.color.primary)));
                    }
                    cardHolder.icon.setVisibility(View.VISIBLE);
                    cardHolder.icon.setContentDescription("deck");
                }
                break;
            }

            case VIEW_TYPE_INTERACTIVE_CASE_STUDY:
            case VIEW_TYPE_LEARNING_MODULE: {
                Debug.v("ics and lm");

                // For these two view types the card's asset is treated as a CardState, which
                // StatesLoader later casts to GroupingAsset or LearningModuleAsset.
                final CardState cardState = (CardState) cardAsset.getAsset();
                Debug.v("cardState: %s", cardState);

                // A completion time of zero or less leaves the metadata hidden.
                if ((null != cardHolder.metaData) && (0 < cardState.getCompletionTime())) {
                    cardHolder.metaData.setVisibility(View.VISIBLE);
                    cardHolder.metaData.setText(minutesToApproximateTimeString(
                            mContext, cardState.getCompletionTime()));
                }

                // The state icon in this spot is shown only on dashboard widget rows and only when
                // a completion time is set.
                if ((null != cardHolder.icon) && (null != mDashboardWidgetAsset) &&
                        (0 < cardState.getCompletionTime())) {
                    cardHolder.icon.setImageDrawable(ContextCompat.getDrawable(mContext, cardState.getIcon()));
                    cardHolder.icon.setVisibility(View.VISIBLE);
                    cardHolder.icon.setContentDescription(cardState.getCardLabel());
                }

                // State 0 means the state has not been loaded yet
                if (0 == cardState.getState()) {
                    // The CardState becomes the row's tag so StatesLoader can tell whether the
                    // holder still shows this card when loading ends.
                    cardHolder.itemView.setTag(cardState);

                    // Loading runs on a new thread each bind, so scrolling back to an unloaded
                    // card starts another load.
                    new StatesLoader(mContext, cardHolder, cardState).start();
                } else {
                    renderState(mContext, cardHolder, cardState);
                }
                break;
            }
        }
    }

    /**
     * Shows a card's progress state. Codes handled: 1 arrow only, 2 arrow plus continue text, 4
     * check icon plus completed text; any other code leaves both resource ids at zero. Layouts
     * with a status row use it; layouts without one show the state through the icon and icon text
     * instead.
     */
    private static <T extends BaseAsset> void renderState(@NonNull Context context,
            @NonNull CardHolder cardHolder,
            @NonNull CardState cardState) {
        Debug.v("cardState: %s", cardState);

        @StringRes
        int stringResId = 0;
        @DrawableRes
        int drawableResId = 0;

        switch (cardState.getState()) {
        case 1:
            drawableResId = R.drawable.ic_card_arrow;
            break;

        case 2:
            stringResId = R.string.continue_button;
            drawableResId = R.drawable.ic_card_arrow;
            break;

        case 4:
            stringResId = R.string.completed_button;
            drawableResId = R.drawable.ic_target_correct;
            break;

        default:
            break;
        }

        if (null != cardHolder.statusHolder) {
            // State 1 hides the status row. For any other state it is shown; an unhandled code
            // shows it with the icon and text left as the reset in onBindViewHolder cleared them.
            if (1 != cardState.getState()) {
                cardHolder.statusHolder.setVisibility(View.VISIBLE);

                if ((null != cardHolder.statusIcon) && (0 != drawableResId)) {
                    // Within the status row only the completed state shows an icon; the continue
                    // state shows text alone.
                    if (4 == cardState.getState()) {
                        cardHolder.statusIcon.setVisibility(View.VISIBLE);
                        cardHolder.statusIcon.setImageTintList(null);
                        cardHolder.statusIcon.setImageDrawable(ContextCompat.getDrawable(context, drawableResId));
                        cardHolder.statusIcon.setContentDescription("state_" + cardState.getState());
                    } else {
                        cardHolder.statusIcon.setVisibility(View.GONE);
                    }
                }

                if ((null != cardHolder.statusText) && (0 != stringResId)) {
                    cardHolder.statusText.setVisibility(View.VISIBLE);
                    cardHolder.statusText.setText(stringResId);
                }
            } else {
                cardHolder.statusHolder.setVisibility(View.GONE);
            }


            // Icon tint is primary only for the in-progress state and removed for every other
            // state.
            if (null != cardHolder.icon) {
                cardHolder.icon.setImageTintList((2 == cardState.getState()) ?
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.primary)) : null);
            }
        } else {
            // Without a status row, the icon text is shown only for state 2; state 4 text is
            // hidden even though a string was chosen.
            if ((null != cardHolder.iconText) && (0 != stringResId)) {
                if (2 == cardState.getState()) {
                    cardHolder.iconText.setVisibility(View.VISIBLE);
                    cardHolder.iconText.setText(stringResId);
                } else {
                    cardHolder.iconText.setVisibility(View.GONE);
                }
            }

            // The icon is replaced with the state drawable for states 1, 2 and 4 and left
            // unchanged for other codes.
            if ((null != cardHolder.icon) && (0 != drawableResId)) {
                cardHolder.icon.setVisibility(View.VISIBLE);
                cardHolder.icon.setImageTintList(null);
                cardHolder.icon.setImageDrawable(ContextCompat.getDrawable(context, drawableResId));
                cardHolder.icon.setContentDescription("state_" + cardState.getState());
            }
        }
    }

    /**
     * Handles a row tap: opens media or the card, then records the viewed-card event whichever
     * branch ran.
     */
    private void selectedCard(@NonNull CardAsset cardAsset) {
        Debug.v();

        // Audio or video attachments go to the media player; any other card, including attachments
        // of other media types, is opened through Utils.openCardAsset.
        if ((cardAsset.getAsset() instanceof AttachmentAsset) &&
                MediaHelper.isAttachmentMediaTypeAudioVideo(((AttachmentAsset) cardAsset.getAsset()).getContentContentType())) {

            AttachmentAsset attachmentAsset = (AttachmentAsset) cardAsset.getAsset();

            // Adds the card id and a card resource type to the map returned by getSourceProperties
            // before playback starts.
            HashMap<String, String> playerProperties = attachmentAsset.getSourceProperties();
            playerProperties.put(mContext.getString(R.string.property_av_resource_id), String.valueOf(cardAsset.getId()));
            playerProperties.put(mContext.getString(R.string.property_av_resource_type), mContext.getString(R.string.value_card));
            ArrayList<AttachmentAsset> attachmentAssets = new ArrayList<>();
            // The playlist is every audio or video attachment in the current deck, kept in deck
            // order, and it includes the tapped one.
            for (CardAsset card : mDeckAsset.getCards()) {
                if ((card.getAsset() instanceof AttachmentAsset) &&
                        MediaHelper.isAttachmentMediaTypeAudioVideo(((AttachmentAsset) card.getAsset()).getContentContentType())) {
                    attachmentAssets.add((AttachmentAsset) card.getAsset());
                }
            }
            Debug.v("Playlist Size: %d", attachmentAssets.size());

            MediaHelper.startMediaAttachments(mContext, attachmentAsset, attachmentAssets);
        } else {
            Utils.openCardAsset(mContext, cardAsset);
        }

        // Dashboard, widget and deck properties are added only when those objects exist; card
        // properties are always sent.
        final HashMap<String, String> eventProperties = new HashMap<>();

        if (null != mNavigationItemAsset) {
            eventProperties.put(mContext.getString(R.string.property_dashboard_id), String.valueOf(mNavigationItemAsset.getId()));
            eventProperties.put(mContext.getString(R.string.property_dashboard_title), mNavigationItemAsset.getName());
        }

        if (null != mDashboardWidgetAsset) {
            eventProperties.put(mContext.getString(R.string.property_widget_id), String.valueOf(mDashboardWidgetAsset.getId()));
            eventProperties.put(mContext.getString(R.string.property_widget_type), mDashboardWidgetAsset.getWidgetType());
            eventProperties.put(mContext.getString(R.string.property_widget_title), mDashboardWidgetAsset.getName());
        }

        if (null != mDeckAsset) {
            eventProperties.put(mContext.getString(R.string.property_deck_id), String.valueOf(mDeckAsset.getId()));
            eventProperties.put(mContext.getString(R.string.property_deck_title), mDeckAsset.getTitle());
            eventProperties.put(mContext.getString(R.string.property_deck_type), mDeckAsset.getDeckType());
        }

        eventProperties.put(mContext.getString(R.string.property_card_id), String.valueOf(cardAsset.getId()));
        eventProperties.put(mContext.getString(R.string.property_card_title), cardAsset.getTitle());
        eventProperties.put(mContext.getString(R.string.property_card_asset_id), String.valueOf(cardAsset.getAssetId()));
        eventProperties.put(mContext.getString(R.string.property_card_asset_type), cardAsset.getAssetType());

        // track viewed card event.
        Analytics.getInstance()
                .trackEvent(R.string.event_viewed_card, eventProperties);
    }

    /**
     * Builds a string of the approx prefix, then hours and minutes with singular or plural units.
     * For 125 it gives prefix + "2" + hrs + " " + "5" + mins; for 60 it gives prefix + "1" + hr;
     * for 0 it appends approx_none. A negative input leaves only the prefix, since neither part is
     * positive and they are not both zero.
     */
    public static String minutesToApproximateTimeString(@NonNull Context context, final int min) {
        String minutesToApproximateTime = context.getString(R.string.approx);
        int numberOfHours = min / 60;
        int numberOfMinutes = min % 60;
        if (numberOfHours > 0) {
            int correctStringId;
            if (numberOfHours > 1) {
                correctStringId = R.string.approx_hrs;
            } else {
                correctStringId = R.string.approx_hr;
            }
            minutesToApproximateTime += numberOfHours + context.getString(correctStringId);
        }
        if (numberOfMinutes > 0) {
            if (numberOfHours > 0) {
                minutesToApproximateTime += " ";
            }
            int correctStringId;
            if (numberOfMinutes > 1) {
                correctStringId = R.string.approx_mins;
            } else {
                correctStringId = R.string.approx_min;
            }
            minutesToApproximateTime += numberOfMinutes + context.getString(correctStringId);
        }
        if (numberOfHours == 0 && numberOfMinutes == 0) {
            minutesToApproximateTime += context.getString(R.string.approx_none);
        }
        return minutesToApproximateTime;
    }

    /**
     * Caches the row's views. findViewById returns null for ids absent from the inflated layout,
     * so the Nullable fields mark views that only some layouts contain and every use is
     * null-checked; title and imageView are used without checks.
     */
    static class CardHolder extends RecyclerView.ViewHolder {

        @NonNull
        private TextView title;
        @Nullable
        private TextView description;

        @Nullable
        private View seriesLines;  // series articles cards

        @NonNull
        private ImageView imageView;

        @Nullable
        private TextView continueLabel; // series articles cards

        @Nullable
        private ProgressBar progressBar; // audio video cards

        @Nullable
        private ImageView icon;  // topics, decks, audio video, ics and lm cards
        @Nullable
        private TextView iconText; // ics and lm cards
        @Nullable
        private TextView metaData;  // topics, decks, audio video, ics and lm cards

        @Nullable
        private View statusHolder; // ics and lm cards
        @Nullable
        private ImageView statusIcon; // ics and lm cards
        @Nullable
        private TextView statusText; // ics and lm cards

        @Nullable
        private View bookmarkHolder; // topics and audio video cards
        @Nullable
        private ImageView bookmarkImage; // topics and audio video cards
        /**
         * Only ever hidden by onBindViewHolder; no render path shown makes it visible.
         */
        @Nullable
        private View imageLock;

        @Nullable
        private View contentSourceHolder; // topics and attachment cards
        @Nullable
        private ImageView contentSourceImage; // topics and attachment cards
        @Nullable
        private TextView contentSourceText; // topics and attachment cards

        CardHolder(@NonNull View itemView) {
            super(itemView);

            Debug.v();

            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);

            seriesLines = itemView.findViewById(R.id.series_lines);

            imageView = itemView.findViewById(R.id.image);

            continueLabel = itemView.findViewById(R.id.continue_label);

            progressBar = itemView.findViewById(R.id.progress_bar);

            icon = itemView.findViewById(R.id.icon);
            iconText = itemView.findViewById(R.id.icon_text);
            metaData = itemView.findViewById(R.id.meta_data);

            statusHolder = itemView.findViewById(R.id.status_holder);
            statusIcon = itemView.findViewById(R.id.status_icon);
            statusText = itemView.findViewById(R.id.status_text);

            bookmarkHolder = itemView.findViewById(R.id.image_bookmark_holder);
            bookmarkImage = itemView.findViewById(R.id.image_bookmark);
            imageLock = itemView.findViewById(R.id.lock_icon);

            // Fetch the content source holder, image and text views
            contentSourceHolder = itemView.findViewById(R.id.content_source_holder);
            contentSourceImage = itemView.findViewById(R.id.content_source_image);
            contentSourceText = itemView.findViewById(R.id.content_source_text);
        }
    }

    /**
     * Works out a case study or learning module card's state off the main thread, then renders it
     * on the thread that created the loader.
     */
    private static class StatesLoader extends Thread {

        /**
         * Created in the constructor, so it is bound to the Looper of the thread that builds the
         * loader, which is the binding thread; run() posts rendering through it so views are not
         * touched from the background thread.
         */
        Handler handler = new Handler();
        Context context;
        CardHolder cardHolder;
        CardState cardState;

        StatesLoader(@NonNull Context context,
                @NonNull CardHolder cardHolder,
                @NonNull CardState cardState) {
            this.context = context;
            this.cardHolder = cardHolder;
            this.cardState = cardState;
        }

        @Override
        public void run() {
            Debug.v();

            // Branches on the holder's view type when the thread runs, which is the same for any
            // holder that still shows this card.
            switch (cardHolder.getItemViewType()) {
                case VIEW_TYPE_INTERACTIVE_CASE_STUDY: {
                    final GroupingAsset groupingAsset = (GroupingAsset) cardState;

                    // A null grouping type loads nothing here, so the render step below sees
                    // whatever state the card already had.
                    if (null != groupingAsset.getGroupingType()) {
                        switch (groupingAsset.getGroupingType()) {
                            // Quiz groupings are cast to QuizGroupingAsset, so a grouping typed
                            // "Quiz" must be that subclass; every other type, including "Case
                            // Study", loads case study info.
                            case "Quiz":
                                AssetHelper.loadQuizGroupingFlashcardsWithGroupingState(context,
                                        (QuizGroupingAsset) cardState);
                                break;

                            case "Case Study":
                            default:
                                InteractiveCaseStudyHelper.loadCaseStudyInfo(context, groupingAsset);
                                break;
                        }
                    }
                    break;
                }

                case VIEW_TYPE_LEARNING_MODULE: {
                    final LearningModuleAsset learningModuleAsset = (LearningModuleAsset) cardState;

                    // Looks the module up by id through the content resolver; a null result or
                    // zero viewed items means not started (1), viewed equal to total means
                    // completed (4), anything else in progress (2).
                    final LearningModuleAsset loadedLearningModuleAsset = AssetHelper.loadLearningModuleAssetForCards(
                            context.getContentResolver(), learningModuleAsset.getId());
                    Debug.v("learningModule: %s", loadedLearningModuleAsset);
                    if ((null == loadedLearningModuleAsset) || (0 == loadedLearningModuleAsset.getViewedItems())) {
                        // NOT STARTED
                        learningModuleAsset.setState(1);
                    } else if (loadedLearningModuleAsset.getViewedItems() == loadedLearningModuleAsset.getTotalItems()) {
                        // COMPLETED
                        learningModuleAsset.setState(4);
                    } else {
                        // IN PROGRESS
                        learningModuleAsset.setState(2);
                    }
                    break;
                }
            }

            // Identity check against the row's tag: if the holder was rebound to another card
            // meanwhile, its tag changed in onBindViewHolder and the stale state is not drawn onto
            // it.
            if (this.cardState == cardHolder.itemView.getTag()) {
                handler.post(() -> renderState(context, cardHolder, cardState));
            }
        }
    }

}
