/*
 * Shows one topic as a RecyclerView list made of a root row, one collapsible header row per
 * subtopic with a content row right after it when expanded, and a trailing rating row unless the
 * screen is embedded. Row positions are not stored but recomputed from the subtopics' expanded
 * flags, so getItemCount, getItemViewType and getTopicAsset walk the same order and must stay in
 * step. Content rows whose subtopic list is not yet loaded fetch it on a background thread and
 * render the link cards back on the binding thread. Tapping a link opens a new "topic"
 * destination, and the rating row saves a rating and reports an analytics event.
 */
package com.qualadex.android.adapter;

import static android.text.Html.FROM_HTML_MODE_LEGACY;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.RatingState;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.ui.AssetAssociationFlexboxLayout;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.ui.ContentWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * Rows are laid out from mTopicAsset. For example, three subtopics with the second expanded, not
 * embedded, give 0 root, 1 header A, 2 header B, 3 content B, 4 header C and 5 rating.
 */
public class TopicAdapter extends BaseRecyclerViewAdapter {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int TYPE_TOPIC_ROOT = 1;
    private static final int TYPE_TOPIC_HEADER = 2;
    private static final int TYPE_TOPIC_CONTENT = 3;
    private static final int TYPE_TOPIC_RATING = 4;

    private final NavigationItemAsset mNavigationItemAsset;
    private final Context mContext;
    /**
     * Read once from the "key_embedded" extra; when true, getItemCount leaves out the rating row.
     */
    private final boolean mIsEmbedded;
    private final LayoutInflater mLayoutInflater;
    private final UiUpdate mUiUpdate;

    /**
     * Null until updateData is called, and getItemCount reports zero rows while it is null.
     */
    private TopicAsset mTopicAsset;

    public TopicAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @NonNull UiUpdate uiUpdate) {
        Debug.v();

        mContext = context;
        mUiUpdate = uiUpdate;
        mNavigationItemAsset = navigationItemAsset;
        mLayoutInflater = LayoutInflater.from(context);
        mIsEmbedded = navigationItemAsset.getExtraBundle().getBoolean("key_embedded");
    }

    /**
     * The expanded flag is flipped before the notify calls, so the new row count and types are
     * already in place when RecyclerView asks for them. Only one row, the content row right after
     * the header, is inserted or removed. For example, expanding the header at position 2 inserts
     * position 3. The host is told only on expand.
     */
    private void expandOrCollapseView(int position, @Nullable TopicAsset topicAsset) {
        if (topicAsset == null) {
            return;
        }

        final boolean expanded = topicAsset.isExpanded();

        Debug.v("position: %d, expanded: %b", position, expanded);

        topicAsset.setExpanded(!expanded);

        notifyItemChanged(position);
        if (expanded) {
            notifyItemRangeRemoved(position + 1, 1);
        } else {
            notifyItemRangeInserted(position + 1, 1);
            mUiUpdate.onSubtopicExpand(topicAsset);
        }
    }

    /**
     * Get the background highlight color for links that lead to parent topics which represent the
     * current path of topics that the user has chosen to navigate to.
     *
     * @return The highlight color integer representation.
     */
    @ColorInt
    private int getHighlightColor() {
        return Color.parseColor("#FEF7D2");
    }

    /**
     * Get the {@link TopicAsset} at the requested adapter position.
     *
     * @param adapterPosition The requested adapter position
     * @return The {@link TopicAsset}, or null if not found
     */
    @Nullable
    private TopicAsset getTopicAsset(int adapterPosition) {
        // Uses the same walk as getItemViewType, so the header row and the content row of one
        // subtopic both map to that subtopic. The rating row, positions past the end and a
        // negative position such as RecyclerView.NO_POSITION give null. Position 0 returns
        // mTopicAsset even when it is null. Any other position needs mTopicAsset to be non-null.
        if (adapterPosition == 0) {
            return mTopicAsset;
        }

        int currentPosition = 0;
        for (TopicAsset subTopic : mTopicAsset.getSubTopics()) {
            currentPosition += 1;
            if (currentPosition == adapterPosition) {
                return subTopic;
            }
            if (subTopic.isExpanded()) {
                currentPosition += 1;
                if (currentPosition == adapterPosition) {
                    return subTopic;
                }
            }
        }
        return null;
    }

    /**
     * Case study topics use their own graphics. An expanded header shows the collapse graphic and
     * a collapsed one shows the expand graphic.
     */
    private Drawable getTopicHeaderExpandCollapseDrawable(@NonNull Context context, @NonNull TopicAsset topicAsset) {
        boolean isCaseStudy = "Case Study".equals(topicAsset.getTopicType());
        int collapseResourceId = isCaseStudy ?
                R.drawable.topics_case_study_graphic_collapse : R.drawable.topics_graphic_collapse;
        int expandResourceId = isCaseStudy ?
                R.drawable.topics_case_study_graphic_expand : R.drawable.topics_graphic_expand;
        return ContextCompat.getDrawable(context, topicAsset.isExpanded() ? collapseResourceId : expandResourceId);
    }

    private Drawable getTopicLinkDrawable(@NonNull Context context, @NonNull TopicAsset topicAsset) {
        boolean isCaseStudy = "Case Study".equals(topicAsset.getTopicType());
        int resourceId = isCaseStudy ?
                R.drawable.topics_case_study_graphic_open : R.drawable.topics_graphic_open;
        return ContextCompat.getDrawable(context, resourceId);
    }

    /**
     * Case study links are drawn in normal weight and all other links in bold.
     */
    private int getTopicLinkTypeface(@NonNull TopicAsset topicAsset) {
        return "Case Study".equals(topicAsset.getTopicType()) ?
                Typeface.NORMAL : Typeface.BOLD;
    }

    /**
     * The context is cast to Activity, so callers must pass an Activity. Only non-case-study
     * topics get the level count raised by one; case studies keep the default extra int.
     */
    public static void openTopic(@NonNull Context context, @NonNull TopicAsset topicAsset, int groupId, int numberOfLevels) {
        Debug.v("topic: %s", topicAsset);

        final boolean isCaseStudy = "Case Study".equals(topicAsset.getTopicType());
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("topic");
        navigationItemAsset.setResourceId(topicAsset.getId());
        if (!isCaseStudy) {
            navigationItemAsset.setExtraInt(numberOfLevels + 1);
        }
        // The group id travels as a one-element int array.
        navigationItemAsset.setExtraInts(new int[]{groupId});
        // The topic itself is parcelled into the destination only when it has a subtopic path or
        // is a case study.
        if (topicAsset.getSubTopicPath() != null || isCaseStudy) {
            navigationItemAsset.setExtraParcelable(topicAsset);
        }
        FragmentFactory.setFragment((Activity) context, navigationItemAsset);
    }

    /**
     * Render the linked {@link TopicAsset} to the topic content layout.
     *
     * @param context        The context.
     * @param holder         The holder.
     * @param parentTopic    The parent {@link TopicAsset}
     * @param numberOfLevels The number of levels to render from the current topic asset.
     */
    private void renderLinks(@Nullable Context context, @Nullable TopicContentLayout holder,
                             @Nullable TopicAsset parentTopic, final int numberOfLevels) {
        Debug.v();

        // On any null argument or an empty subtopic list the method returns without touching the
        // container, so it keeps whatever state the caller left. TopicContentLayout.bind has
        // already cleared and hidden it.
        if (context == null || holder == null || parentTopic == null || CollectionUtils.isEmpty(parentTopic.getSubTopics())) {
            return;
        }

        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        ContentSmartView contentSmartView;
        View linkTopicView;
        // The container belongs to a recycled holder, so old link cards are removed before new
        // ones are added and the container is made visible.
        holder.linksContainer.removeAllViews();
        holder.linksContainer.setVisibility(View.VISIBLE);

        // Ids on the parent's subtopic path. A link whose id is in this list gets the highlight
        // background instead of white.
        final ArrayList<Integer> expandedPathIds = TopicAsset.getPathAsList(parentTopic.getSubTopicPath());

        for (TopicAsset linkAsset : parentTopic.getSubTopics()) {
            linkTopicView = layoutInflater.inflate(R.layout.view_topic_link, holder.linksContainer, false);
            contentSmartView = (ContentSmartView) linkTopicView.findViewById(R.id.link_title);
            final String title = linkAsset.getTitle();

            if (TextUtils.isEmpty(title)) {
                contentSmartView.setVisibility(View.GONE);
            } else {
                contentSmartView.setVisibility(View.VISIBLE);
                contentSmartView.setTextTypeFace(getTopicLinkTypeface(linkAsset));
                contentSmartView.setContent(linkAsset, title, "title");
                // The accessibility description is the title with its HTML markup turned into
                // plain text.
                contentSmartView.setContentDescription(String.valueOf(Html.fromHtml(title, FROM_HTML_MODE_LEGACY)));
                contentSmartView.setClickable(false);
            }

            CardView linkCardView = (CardView) linkTopicView.findViewById(R.id.topic_link_card);
            linkCardView.setBackgroundColor(expandedPathIds.contains(linkAsset.getId()) ?
                    getHighlightColor() : ContextCompat.getColor(context, R.color.white));

            // A link with no content and no subtopics leads nowhere. It is drawn flat, has no
            // graphic and gets no click listener. This test is why LinksLoader fills in children
            // for subtopics without content.
            if (TextUtils.isEmpty(linkAsset.getContent()) && linkAsset.getSubTopics().isEmpty()) {
                linkCardView.setElevation(0);
                linkTopicView.findViewById(R.id.graphic).setVisibility(View.GONE);
            } else {
                // One listener is shared. When the title renders as a ContentWebView, that view
                // gets the listener too, so taps on the rendered title also open the topic.
                final View.OnClickListener onClickListener = v -> openTopic(context, linkAsset, parentTopic.getCategoryId(), numberOfLevels);
                final View contentView = contentSmartView.getRenderedView();
                if (contentView instanceof ContentWebView) {
                    contentView.setOnClickListener(onClickListener);
                }

                ImageView graphicIcon = (ImageView) linkTopicView.findViewById(R.id.graphic);
                graphicIcon.setImageDrawable(getTopicLinkDrawable(context, linkAsset));
                linkTopicView.setOnClickListener(onClickListener);
            }

            holder.linksContainer.addView(linkTopicView);
        }
    }

    /**
     * One root row, plus a rating row when not embedded, plus one row per collapsed subtopic or
     * two per expanded one. For the class example this is 1 + 1 + 1 + 2 + 1 = 6.
     */
    @Override
    public int getItemCount() {
        if (mTopicAsset == null) {
            return 0;
        }

        int currentItemCount = 1;
        if (!mIsEmbedded) {
            currentItemCount += 1;
        }
        for (TopicAsset subTopic : mTopicAsset.getSubTopics()) {
            if (subTopic.isExpanded()) {
                currentItemCount += 2;
            } else {
                currentItemCount += 1;
            }
        }
        return currentItemCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_TOPIC_ROOT;
        }

        int currentPosition = 0;
        for (TopicAsset subTopic : mTopicAsset.getSubTopics()) {
            currentPosition += 1;
            if (currentPosition == position) {
                return TYPE_TOPIC_HEADER;
            }
            if (subTopic.isExpanded()) {
                currentPosition += 1;
                if (currentPosition == position) {
                    return TYPE_TOPIC_CONTENT;
                }
            }
        }
        return TYPE_TOPIC_RATING;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each holder looks up its own data from its adapter position in bind, so the position
        // here is only logged.
        Debug.v("position: %d", position);

        ((ViewHolderBinder) holder).bind();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        Debug.v("viewType: %d", viewType);

        // An id outside the four known types leaves viewHolder null.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_TOPIC_ROOT:
                viewHolder = new TopicRootLayout(mLayoutInflater.inflate(R.layout.view_topic_root, viewGroup, false));
                break;
            case TYPE_TOPIC_HEADER:
                viewHolder = new TopicHeaderLayout(mLayoutInflater.inflate(R.layout.view_topic_header, viewGroup, false));
                break;
            case TYPE_TOPIC_CONTENT:
                viewHolder = new TopicContentLayout(mLayoutInflater.inflate(R.layout.view_topic_content, viewGroup, false));
                break;
            case TYPE_TOPIC_RATING:
                viewHolder = new TopicRatingLayout(mLayoutInflater.inflate(R.layout.view_rating, viewGroup, false));
                break;
        }

        // Holders are tracked through weak references in the base class's list, so that list alone
        // does not keep a holder alive.
        mWeakReferenceViewHolders.add(new WeakReference<>(viewHolder));

        return viewHolder;
    }

    /**
     * Replaces the whole topic and refreshes every row. Passing null empties the list.
     */
    public void updateData(@Nullable TopicAsset asset) {
        Debug.v();

        mTopicAsset = asset;

        Debug.v(mTopicAsset == null ? "null" : mTopicAsset.getSubTopics().size());

        notifyDataSetChanged();
    }

    /**
     * Carries everything renderLinks needs once the background load finishes.
     */
    private class LinkRequest {

        Context context;
        TopicContentLayout topicContentLayout;
        TopicAsset topicAsset;
        int numberOfLevels;

        LinkRequest(@NonNull Context context, @NonNull TopicAsset topicAsset,
                    @NonNull TopicContentLayout topicContentLayout, int numberOfLevels) {
            this.context = context;
            this.topicAsset = topicAsset;
            this.topicContentLayout = topicContentLayout;
            this.numberOfLevels = numberOfLevels;
        }

        /**
         * Two requests are equal when their topics have the same id. Context, layout and level
         * count are ignored, and hashCode hashes the same id so the two stay consistent.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            LinkRequest request = (LinkRequest) object;
            return Objects.equals(topicAsset.getId(), request.topicAsset.getId());
        }

        @Override
        public int hashCode() {
            return Objects.hash(topicAsset.getId());
        }
    }

    /**
     * Loads a topic's subtopics off the binding thread. Every bind of a content row whose list is
     * still null starts a new loader.
     */
    private class LinksLoader extends Thread {

        LinkRequest linkRequest;
        Handler handler;

        LinksLoader(@NonNull LinkRequest linkRequest) {
            this.linkRequest = linkRequest;
            // Handler() with no Looper argument attaches to the constructing thread's looper. Here
            // that is the thread that runs bind.
            this.handler = new Handler();
        }

        @Override
        public void run() {
            Debug.v();

            ArrayList<TopicAsset> subTopics = AssetHelper.loadTopicAssetSubtopics(linkRequest.context,
                    linkRequest.topicAsset.getId());
            // Only subtopics without their own content get their children loaded here, before the
            // list is set on the topic. renderLinks needs those children to decide whether a link
            // leads anywhere.
            for (TopicAsset subTopic : subTopics) {
                if (TextUtils.isEmpty(subTopic.getContent())) {
                    subTopic.setSubTopics(AssetHelper.loadTopicAssetSubtopics(linkRequest.context, subTopic.getId()));
                }
            }
            // The list is set only after the children have been filled in. A later bind then sees
            // a non-null list and renders at once instead of loading again.
            linkRequest.topicAsset.setSubTopics(subTopics);

            // The tag on the row is compared by identity. If the holder was rebound to another
            // request while loading, the tag no longer matches and the stale result is dropped
            // instead of rendered into the wrong row.
            // The subtopic loading runs on this background thread, but the tag check and rendering
            // touch views, so they are posted to the handler created in the constructor. That
            // handler belongs to the thread that built the loader.
            handler.post(() -> {
                if (linkRequest == linkRequest.topicContentLayout.itemView.getTag()) {
                    renderLinks(linkRequest.context,
                            linkRequest.topicContentLayout,
                            linkRequest.topicAsset,
                            linkRequest.numberOfLevels);
                }
            });
        }
    }

    /**
     * Holder for the expanded body of a subtopic: its content, its link cards and its asset
     * associations.
     */
    private class TopicContentLayout extends RecyclerView.ViewHolder implements ViewHolderBinder {

        ContentSmartView contentSmartView;
        ViewGroup linksContainer;
        AssetAssociationFlexboxLayout associationsHolderView;

        TopicContentLayout(View itemView) {
            super(itemView);
            contentSmartView = (ContentSmartView) itemView.findViewById(R.id.content);
            linksContainer = (ViewGroup) itemView.findViewById(R.id.links_container);
            associationsHolderView = (AssetAssociationFlexboxLayout) itemView.findViewById(R.id.associations_holder);
        }

        @Override
        public void bind() {
            Debug.v();

            // Both the header and the content row of a subtopic resolve to the same asset, and
            // null ends the bind quietly.
            final TopicAsset asset = getTopicAsset(getAdapterPosition());
            if (asset == null) {
                return;
            }

            final String content = asset.getContent();
            if (TextUtils.isEmpty(content)) {
                contentSmartView.setVisibility(View.GONE);
            } else {
                contentSmartView.setVisibility(View.VISIBLE);
                contentSmartView.setContent(asset, content, "content");
                contentSmartView.setContentDescription(String.valueOf(Html.fromHtml(content, FROM_HTML_MODE_LEGACY)));
            }
            // Links are cleared and hidden first, so a recycled row never shows the previous
            // topic's links while the new ones load.
            linksContainer.removeAllViews();
            linksContainer.setVisibility(View.GONE);

            // The level depth comes from the navigation item. openTopic raises it by one for each
            // non-case-study link opened.
            final int numberOfLevels = mNavigationItemAsset.getExtraInt();

            // With the list already loaded, links render right away. The tag is cleared so that
            // any loader still running for an earlier request on this row drops its result.
            if (asset.getSubTopics() != null) {
                itemView.setTag(null);
                renderLinks(mContext, this, asset, numberOfLevels);
            } else {
                // Otherwise this request becomes the row's tag, and only a loader holding this
                // same instance may render into the row.
                LinkRequest linkRequest = new LinkRequest(mContext, asset, this, numberOfLevels);
                itemView.setTag(linkRequest);
                new LinksLoader(linkRequest).start();
            }

            associationsHolderView.setAssociations(asset.getAssetAssociables(), "content", asset.getId(), null);
        }
    }

    /**
     * Holder for a subtopic's tappable header, which toggles the content row below it.
     */
    private class TopicHeaderLayout extends RecyclerView.ViewHolder implements ViewHolderBinder {

        ContentSmartView titleSmartView;
        View divider;
        ImageView graphic;

        TopicHeaderLayout(View itemView) {
            super(itemView);
            titleSmartView = (ContentSmartView) itemView.findViewById(R.id.title);
            titleSmartView.setClickable(false);
            graphic = (ImageView) itemView.findViewById(R.id.graphic);
            divider = itemView.findViewById(R.id.divider);
        }

        @Override
        public void bind() {
            Debug.v();

            final int adapterPosition = getAdapterPosition();
            final TopicAsset asset = getTopicAsset(adapterPosition);
            if (asset == null) {
                return;
            }

            final String title = asset.getTitle();
            if (TextUtils.isEmpty(title)) {
                titleSmartView.setVisibility(View.GONE);
            } else {
                titleSmartView.setVisibility(View.VISIBLE);
                // An expanded header's title is bold and a collapsed one is normal weight.
                titleSmartView.setTextTypeFace(asset.isExpanded() ? Typeface.BOLD : Typeface.NORMAL);
                titleSmartView.setContent(asset, title, "title");
                titleSmartView.setContentDescription(String.valueOf(Html.fromHtml(title, FROM_HTML_MODE_LEGACY)));
            }

            // The divider is hidden while expanded because the content row follows directly.
            divider.setVisibility(asset.isExpanded() ? View.GONE : View.VISIBLE);
            graphic.setImageDrawable(getTopicHeaderExpandCollapseDrawable(mContext, asset));

            // The position is read at click time, so the click toggles the row where this header
            // currently sits.
            final View.OnClickListener onClickListener = v -> expandOrCollapseView(getAdapterPosition(), asset);
            itemView.setOnClickListener(onClickListener);
            final View titleView = titleSmartView.getRenderedView();
            // A title rendered as a ContentWebView gets the listener as well, so taps on it still
            // toggle the row.
            if (titleView instanceof ContentWebView) {
                titleView.setOnClickListener(onClickListener);
            }

            // Headers whose subtopic path is non-empty are highlighted. A color of 0 is fully
            // transparent and lets the row background show through.
            itemView.setBackgroundColor(TopicAsset.getPathAsList(asset.getSubTopicPath()).size() != 0 ?
                    getHighlightColor() : 0);
        }
    }

    /**
     * Holder for the up and down vote buttons, which rate the root topic rather than any subtopic.
     */
    private class TopicRatingLayout extends RecyclerView.ViewHolder implements ViewHolderBinder {

        ImageView upvote;
        ImageView downvote;

        TopicRatingLayout(View itemView) {
            super(itemView);
            upvote = (ImageView) itemView.findViewById(R.id.upvote);
            downvote = (ImageView) itemView.findViewById(R.id.downvote);
        }

        /**
         * A null rating means the rating was removed. The saved state is stored back on
         * mTopicAsset so a later bind shows it. A category id of 0 is sent as a null property, and
         * the event type depends on whether the rating is null.
         */
        private void saveRating(@Nullable Integer rating, int ratingType) {
            Debug.v("Save rating %s to topic id %d", rating, mTopicAsset.getId());

            final RatingState ratingState = AssetHelper.saveRatingState(mContext, mTopicAsset.getId(),
                    "Topic", "updown", rating);
            mTopicAsset.setRatingState(ratingState);

            final HashMap<String, String> properties = new HashMap<>();
            properties.put(mContext.getString(R.string.property_asset_id), String.valueOf(mTopicAsset.getId()));
            properties.put(mContext.getString(R.string.property_asset_title), mTopicAsset.getTitle());
            properties.put(mContext.getString(R.string.property_asset_type), "Topic");
            properties.put(mContext.getString(R.string.property_category_id),
                    mTopicAsset.getCategoryId() == 0 ? null : String.valueOf(mTopicAsset.getCategoryId()));
            properties.put(mContext.getString(R.string.property_category_name), mTopicAsset.getCategoryName());
            properties.put(mContext.getString(R.string.property_rated), mContext.getString(ratingType));

            Analytics.getInstance().trackEvent(rating == null ? R.string.event_removed_asset_rating : R.string.event_rated_asset,
                    properties);
        }

        @Override
        public void bind() {
            // A stored rating of 1 selects upvote and 0 selects downvote. With no stored rating,
            // the selection states are left unchanged.
            final RatingState ratingState = mTopicAsset.getRatingState();
            if (ratingState != null && ratingState.getRating() != null) {
                upvote.setSelected(ratingState.getRating().intValue() == 1);
                downvote.setSelected(ratingState.getRating().intValue() == 0);
            }

            // Tapping toggles upvote and always clears downvote. For example, tapping an already
            // selected upvote deselects it and saves null, which logs the removed-rating event.
            upvote.setOnClickListener(view -> {
                boolean selected = upvote.isSelected();

                upvote.setSelected(!selected);
                downvote.setSelected(false);
                saveRating(upvote.isSelected() ? 1 : null, R.string.value_upvote);
            });

            // This mirrors the upvote listener: it saves 0 when selected and null when toggled
            // off.
            downvote.setOnClickListener(view -> {
                boolean selected = downvote.isSelected();

                downvote.setSelected(!selected);
                upvote.setSelected(false);
                saveRating(downvote.isSelected() ? 0 : null, R.string.value_downvote);
            });
        }
    }

    /**
     * Holder for the first row, which shows the topic's own title, content, bookmark and note
     * buttons, and associations.
     */
    private class TopicRootLayout extends RecyclerView.ViewHolder implements ViewHolderBinder {

        ContentSmartView titleSmartView;
        ContentSmartView contentSmartView;
        View imageNote;
        View imageBookmark;
        AssetAssociationFlexboxLayout associationsHolderView;

        TopicRootLayout(View itemView) {
            super(itemView);
            titleSmartView = (ContentSmartView) itemView.findViewById(R.id.title);
            contentSmartView = (ContentSmartView) itemView.findViewById(R.id.content);
            imageNote = itemView.findViewById(R.id.image_note);
            imageBookmark = itemView.findViewById(R.id.image_bookmark);
            associationsHolderView = (AssetAssociationFlexboxLayout) itemView.findViewById(R.id.associations_holder);
        }

        @Override
        public void bind() {
            Debug.v();

            TopicAsset asset = getTopicAsset(getAdapterPosition());
            if (asset == null) {
                return;
            }

            final String title = asset.getTitle();
            final String topicType = asset.getTopicType();
            // The title shows only for top-level topics, meaning parent id 0, or for case studies,
            // and never when the title is empty.
            if (!TextUtils.isEmpty(title) && (asset.getParentId() == 0 || "Case Study".equals(topicType))) {
                titleSmartView.setVisibility(View.VISIBLE);
                titleSmartView.setContent(asset, title, "title");
                titleSmartView.setContentDescription(String.valueOf(Html.fromHtml(title, FROM_HTML_MODE_LEGACY)));
                // Reference topics get a tinted title background.
                if ("Reference".equals(topicType)) {
                    titleSmartView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.primary_10_transparent));
                }

                // Learning module destinations drop the title's top padding and keep its other
                // paddings.
                if (NavigationDestination.isLearningModule(mNavigationItemAsset.getNavigationDestination())) {
                    titleSmartView.setPadding(titleSmartView.getPaddingLeft(), 0,
                            titleSmartView.getPaddingRight(), titleSmartView.getPaddingBottom());
                }
            } else {
                titleSmartView.setVisibility(View.GONE);
            }

            final String content = asset.getContent();
            if (TextUtils.isEmpty(content)) {
                contentSmartView.setVisibility(View.GONE);
            } else {
                contentSmartView.setVisibility(View.VISIBLE);
                contentSmartView.setContent(asset, content, "content");
                contentSmartView.setContentDescription(String.valueOf(Html.fromHtml(content, FROM_HTML_MODE_LEGACY)));
            }

            // Both buttons start hidden, and the host receives them through onViewReady under
            // fixed identifiers to decide what to do with them.
            imageBookmark.setVisibility(View.GONE);
            imageNote.setVisibility(View.GONE);

            mUiUpdate.onViewReady("create_bookmark", imageBookmark);
            mUiUpdate.onViewReady("create_note", imageNote);

            associationsHolderView.setAssociations(asset.getAssetAssociables(), "content", asset.getId(), null);
        }
    }

    /**
     * Callbacks to the hosting screen. onSubtopicExpand fires after a header expands, and
     * onViewReady hands over the root row's bookmark and note views on each root bind.
     */
    public interface UiUpdate {
        void onSubtopicExpand(@NonNull TopicAsset subTopic);

        void onViewReady(@NonNull String identifier, @Nullable View view);
    }
}
