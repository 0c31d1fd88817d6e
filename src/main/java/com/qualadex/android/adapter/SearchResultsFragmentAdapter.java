/*
 * Turns the asset list of one NavigationItemAsset into RecyclerView rows for search results,
 * category lists, topic lists and bookmarks. getItemViewType picks a row kind from the extra
 * source, the navigation destination and, for bookmarks, the asset's class, and onCreateViewHolder
 * inflates the matching holder. When a suggest-topic URL was loaded for a topic destination, one
 * extra row is added at the end. Each holder reads its asset from the shared mNavigationItemAsset
 * by adapter position, renders text through setContent so the query in getExtraString is bolded,
 * and dims locked items. Click listeners navigate through FragmentFactory, MediaHelper or
 * QuizUtils, or show an upgrade screen, and may store a SavedSearch through saveSearch and report
 * analytics.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.QuizUtils;
import com.qualadex.android.R;
import com.qualadex.android.UiHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.SavedSearch;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.viewholder.SuggestTopicHolder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class SearchResultsFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; any id not
     * matched there, GENERIC_ITEM included, gets an ItemHolder.
     */
    private static final int ATTACHMENT_ITEM = 4;
    private static final int CATEGORY_ITEM = 3;
    private static final int GENERIC_ITEM = 0;
    private static final int SUGGEST_TOPIC_ITEM = 5;
    private static final int TOPIC_ITEM = 2;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Shared by every holder: it supplies the asset list, the navigation destination, the extra
     * source and the query text. Holders index getAssets() by adapter position, so the suggest
     * row's position lies one past the list.
     */
    private NavigationItemAsset mNavigationItemAsset;
    /**
     * Set only in the constructor. When it is non-empty, getItemCount adds one row and the last
     * position becomes SUGGEST_TOPIC_ITEM.
     */
    private String mSuggestTopicUrl;

    /**
     * Row for attachment assets inside a bookmarks list. The field initializers can use itemView
     * because they run after super(v) has set it.
     */
    private class AttachmentItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        View bookmarkHolder = itemView.findViewById(R.id.image_bookmark_holder);
        ImageView bookmarkImage = itemView.findViewById(R.id.image_bookmark);
        ImageView imageView = itemView.findViewById(R.id.image);
        ProgressBar progressBar = itemView.findViewById(R.id.progress_bar);
        TextView title = itemView.findViewById(R.id.title);
        ImageView icon = itemView.findViewById(R.id.icon);
        TextView metaData = itemView.findViewById(R.id.meta_data);
        ImageView lockIcon;

        AttachmentItemHolder(@NonNull View v) {
            super(v);
            lockIcon = v.findViewById(R.id.lock_icon);
        }

        @Override
        public void bind() {
            // The cast relies on getItemViewType returning ATTACHMENT_ITEM only for positions that
            // hold an AttachmentAsset.
            AttachmentAsset asset = (AttachmentAsset) mNavigationItemAsset.getAssets().get(getAdapterPosition());

            // Resets the title to normal style, so any bold text comes only from the StyleSpan
            // that setContent applies to the query match.
            title.setTypeface(null, Typeface.NORMAL);

            setContent(asset.getName(), title);
            
            // Clears the image first, so a recycled row does not keep the previous preview while
            // loading or when there is no preview URL.
            imageView.setImageDrawable(null);
            String attachmentPreviewUrl = MediaHelper.getMediaUrl(mContext, asset);
            if (!TextUtils.isEmpty(attachmentPreviewUrl)) {
                Picasso picasso = Picasso.get();

                picasso.load(attachmentPreviewUrl).into(imageView);
            }

            UiHelper.renderAttachmentMetaData(mContext, asset, null, progressBar, metaData, icon);
            UiHelper.renderAttachmentBookmark(mContext, bookmarkHolder, bookmarkImage, asset, mNavigationItemAsset);

            // The lock icon is shown for unpurchased attachments only. Unlike the other holders,
            // this row does not dim itself through setLockedItem.
            lockIcon.setVisibility(asset.isPurchased() ? View.GONE : View.VISIBLE);

            // Does nothing when the asset has no URL. Owned attachments open in the media viewer,
            // and locked ones open the upgrade screen tagged with the locked-attachment source and
            // the asset id. This click saves no search and sends no analytics.
            itemView.setOnClickListener(v -> {
                Debug.v();

                String url = asset.getUrl();

                if (url != null) {
                    if (asset.isPurchased()) {
                        MediaHelper.startMediaAttachments(mContext, asset, null);
                    } else {
                        FragmentFactory.showUpgradeScreen(mContext,
                                null,
                                mContext.getString(R.string.property_upgrade_screen_source_locked_attachment),
                                String.valueOf(asset.getId()));
                    }
                }
            });
        }
    }

    /**
     * Row for a category, used for topic_categories lists and for the search-driven
     * internal_all_categories list.
     */
    private class CategoryItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        TextView category;
        TextView status;
        ImageView lockIcon;

        CategoryItemHolder(@NonNull View v) {
            super(v);

            category = v.findViewById(R.id.category);
            status = v.findViewById(R.id.status);
            lockIcon = v.findViewById(R.id.lock_icon);
        }

        /**
         * Opens a category. A category with subcategories goes to another topic_categories level
         * keyed by its category type id, and one without goes straight to its topics. The category
         * id always travels as the extra int. A SavedSearch passed in is filled in place with the
         * same target, so the caller's later saveSearch stores where the click led.
         */
        private void onClickTopicCategory(@NonNull CategoryInfo categoryInfo, @Nullable SavedSearch savedSearch) {
            NavigationItemAsset intentNavigationItemAsset = new NavigationItemAsset();
            intentNavigationItemAsset.setExtraInt(categoryInfo.getId());
            if (categoryInfo.subcategoryInfos.size() != 0) {
                intentNavigationItemAsset.setNavigationDestination("topic_categories");
                intentNavigationItemAsset.setResourceId(categoryInfo.getCategoryTypeId());
                if (savedSearch != null) {
                    savedSearch.id = categoryInfo.getCategoryTypeId();
                    savedSearch.categoryId = categoryInfo.getId();
                    savedSearch.assetDestination = "topic_categories";
                }
            } else {
                intentNavigationItemAsset.setNavigationDestination("topics");
                if (savedSearch != null) {
                    savedSearch.categoryId = categoryInfo.getId();
                    savedSearch.assetDestination = "topics";
                }
            }

            // The cast requires the adapter to have been built with an Activity context; any other
            // Context throws ClassCastException here.
            FragmentFactory.setFragment((Activity) mContext, intentNavigationItemAsset);
        }

        @Override
        public void bind() {
            // getCategoryType may be null, which the status check below guards against.
            CategoryInfo categoryInfo = (CategoryInfo) mNavigationItemAsset.getAssets().get(getAdapterPosition());
            CategoryTypeAsset categoryTypeAsset = categoryInfo.getCategoryType();

            String navigationDestination = mNavigationItemAsset.getNavigationDestination();
            setContent(categoryInfo.getName(), category);

            setLockedItem(categoryInfo, itemView, lockIcon);

            // The unanswered-count status appears in topic_categories lists, or in the
            // all-categories list for categories that themselves lead to topic_categories. In both
            // cases the category must have a type, since its display names are needed.
            if (("topic_categories".equals(navigationDestination)
                            || ("internal_all_categories".equals(navigationDestination) && "topic_categories".equals(categoryInfo.getNavigationDestination())))
                    && categoryTypeAsset != null) {
                String questionTypeSingular = categoryTypeAsset.getDisplayNameSingular();
                String questionTypePlural = categoryTypeAsset.getDisplayNamePlural();
                // Builds the status from the type's singular and plural display names and the
                // unansweredPurchased and unansweredTotal counts.
                Spanned categoryStatus = Utils.getStatusText(
                        mContext,
                        questionTypeSingular,
                        questionTypePlural,
                        categoryInfo.unansweredPurchased,
                        categoryInfo.unansweredTotal);

                status.setText(categoryStatus);

                status.setVisibility(View.VISIBLE);
            } else {
                status.setVisibility(View.GONE);
            }

            // The listener captures the destination read at bind time, not at click time.
            itemView.setOnClickListener(v -> {
                Debug.v();

                switch (navigationDestination) {
                    case "internal_all_categories":
                        // The search is named after the displayed text, which is already
                        // HTML-stripped and trimmed. A category whose own destination is not
                        // topic_categories does not navigate here, but its search is still saved.
                        SavedSearch savedSearch = new SavedSearch(categoryInfo.getId());
                        savedSearch.name = category.getText().toString();

                        if ("topic_categories".equals(categoryInfo.getNavigationDestination())) {
                            onClickTopicCategory(categoryInfo, savedSearch);
                        }

                        // Runs after onClickTopicCategory so the saved entry already holds the
                        // type id, category id and destination filled in there.
                        saveSearch(savedSearch);
                        break;
                    case "topic_categories":
                        onClickTopicCategory(categoryInfo, null);
                        break;
                }

                // Analytics are sent for every category click, whichever destination branch ran.
                sendAnalytics(categoryInfo);
            });
        }
    }

    /**
     * Row for a topic or subtopic, used in topic lists, in topic search results and for topic
     * bookmarks.
     */
    private class TopicItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        ImageView bookmarkImage;
        View bookmarkHolder;
        TextView header;
        TextView content;
        ImageView lockIcon;

        TopicItemHolder(@NonNull View v) {
            super(v);

            bookmarkImage = v.findViewById(R.id.image_bookmark);
            bookmarkHolder = v.findViewById(R.id.image_bookmark_holder);
            header = v.findViewById(R.id.header);
            content = v.findViewById(R.id.content);
            lockIcon = v.findViewById(R.id.lock_icon);
        }

        @Override
        public void bind() {
            TopicAsset asset = (TopicAsset) mNavigationItemAsset.getAssets().get(getAdapterPosition());

            // Only topics of type Standard (case-insensitive) get the bookmark control; other
            // topic types hide it.
            if ("Standard".equalsIgnoreCase(asset.getTopicType())) {
                UiHelper.renderTopicBookmark(mContext, bookmarkHolder, bookmarkImage, asset, mNavigationItemAsset);
            } else {
                bookmarkHolder.setVisibility(View.GONE);
            }

            setContent(asset.getTitle(), content);

            // A subtopic (non-zero parent id) that has a root title shows that title as a header
            // above its own title.
            if (asset.getParentId() != 0 && asset.getRootTitle() != null) {
                setContent(asset.getRootTitle(), header);
                header.setVisibility(View.VISIBLE);
            } else {
                header.setVisibility(View.GONE);
            }

            setLockedItem(asset, itemView, lockIcon);

            itemView.setOnClickListener(v -> {
                Debug.v();

                // Navigation targets the root topic when there is one. For example, a subtopic
                // with id 57 and root id 12 opens topic 12, and the same id 12 goes into the saved
                // search.
                int topicID;
                if (asset.getRootId() != 0) {
                    topicID = asset.getRootId();
                } else {
                    topicID = asset.getId();
                }

                if (asset.isPurchased()) {
                    NavigationItemAsset intentNavigationItemAsset = new NavigationItemAsset();
                    intentNavigationItemAsset.setNavigationDestination("topic");
                    intentNavigationItemAsset.setExtraString(asset.getTitle());

                    // Determine if we should display a horizontal pager or a standard vertical list.
                    // Do not show horizontal pager if we are navigating from bookmarks.
                    if (!"bookmarks".equals(mNavigationItemAsset.getNavigationDestination()) && asset.supportsViewPager()) {
                        // Get the list of assets that can be displayed in the view pager.
                        ArrayList<TopicAsset> topicAssetList = new ArrayList<>();
                        // Collects every purchased, pager-capable topic in list order. The clicked
                        // asset passed both tests, so it is in the list. For example, with [A
                        // locked, B, C] and C clicked, the list is [B, C] and the pager index is
                        // 1.
                        for (BaseAsset baseAsset : mNavigationItemAsset.getAssets()) {
                            if (baseAsset instanceof TopicAsset) {
                                TopicAsset topicAsset = (TopicAsset) baseAsset;
                                if (topicAsset.isPurchased() && topicAsset.supportsViewPager()) {
                                    topicAssetList.add(topicAsset);
                                }
                            }
                        }

                        // The progress meter only needs the pager length here; its other counters
                        // start at zero.
                        ProgressMeterData progressMeterData = new ProgressMeterData(mContext, topicAssetList.size(), 0, 0, 0, 0, 0, false, 0, null);
                        // indexOf finds the clicked asset because that same instance was added to
                        // topicAssetList above.
                        progressMeterData.setIndex(topicAssetList.indexOf(asset));

                        // Start the viewpager with the current asset.
                        FragmentFactory.setFragment((Activity) mContext, intentNavigationItemAsset, topicAssetList, progressMeterData);
                    } else {
                        // This branch covers bookmark lists and topics that do not support the
                        // pager. It opens a single topic screen for the root id, with the category
                        // id passed as a one-element array.
                        intentNavigationItemAsset.setResourceId(topicID);
                        intentNavigationItemAsset.setExtraInts(new int[]{asset.getCategoryId()});
                        intentNavigationItemAsset.setExtraString(asset.getTitle());

                        // When the asset has a path, the screen gets a new TopicAsset built from
                        // the clicked one, retargeted to the root id and carrying the path as its
                        // subtopic path; the clicked asset itself is not modified here.
                        if (asset.getPath() != null) {
                            TopicAsset topicAsset = new TopicAsset(asset);
                            topicAsset.setId(topicID);
                            topicAsset.setSubTopicPath(asset.getPath());
                            intentNavigationItemAsset.setExtraParcelable(topicAsset);
                        }

                        FragmentFactory.setFragment((Activity) mContext, intentNavigationItemAsset);
                    }

                    // Saved with the root-resolved id, the displayed title and the path, whichever
                    // screen was opened above.
                    SavedSearch savedSearch = new SavedSearch(topicID, content.getText().toString(), "topic");
                    savedSearch.categoryId = asset.getCategoryId();
                    savedSearch.extraString = asset.getPath();

                    saveSearch(savedSearch);
                } else {
                    // Locked topics show the upgrade screen with the asset and the locked-search
                    // source.
                    FragmentFactory.showUpgradeScreen(mContext,
                            asset,
                            mContext.getString(R.string.property_upgrade_screen_source_locked_search),
                            String.valueOf(asset.getId()));
                }

                // Analytics are sent for both owned and locked topics.
                sendAnalytics(asset);
            });
        }
    }

    /**
     * Fallback row for flashcards, terminology, quizzes, attachments and any destination that
     * getItemViewType does not map to another type.
     */
    private class ItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        ImageView mediaThumbnail;
        TextView content;
        ImageView lockIcon;

        ItemHolder(@NonNull View v) {
            super(v);

            mediaThumbnail = v.findViewById(R.id.media_thumbnail);
            content = v.findViewById(R.id.content);
            lockIcon = v.findViewById(R.id.lock_icon);
        }

        /**
         * Opens the pager with a one-item list, so only the clicked asset is shown, under the
         * current navigation item.
         */
        private void startAssetInPager(@NonNull BaseAsset baseAsset) {
            ArrayList<BaseAsset> assets = new ArrayList<>();
            assets.add(baseAsset);

            FragmentFactory.setFragment((Activity) mContext, mNavigationItemAsset, assets);
        }

        @Override
        public void bind() {
            BaseAsset baseAsset = mNavigationItemAsset.getAssets().get(getAdapterPosition());
            String text = null;

            // Each cast assumes the list holds the type that belongs to the destination. Other
            // destinations leave text null, which setContent renders as an empty string.
            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "terminology":
                case "flashcards":
                    text = ((FlashcardAsset) baseAsset).getQuestion();
                    break;
                case "quizzes":
                    text = ((CategoryAsset) baseAsset).getName();
                    break;
                case "attachments":
                    AttachmentAsset attachmentAsset = (AttachmentAsset) baseAsset;
                    // The thumbnail view is made visible only after Picasso loads the image
                    // successfully; if the URL is empty or the load fails, it stays hidden.
                    Picasso.get().cancelRequest(mediaThumbnail);
                    mediaThumbnail.setVisibility(View.GONE);
                    // An empty URL skips loading, so the thumbnail stays hidden.
                    String thumbnailUrl = Utils.getImagePreviewUrl(mContext, attachmentAsset, 1);

                    if (!TextUtils.isEmpty(thumbnailUrl)) {
                        Picasso picasso = Picasso.get();

                        picasso.load(thumbnailUrl)
                                .into(mediaThumbnail, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        mediaThumbnail.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                    }
                                });
                    }

                    text = attachmentAsset.getName();
                    break;
                default:
                    break;
            }

            // setContent is called after the switch so every destination, including the default
            // one, gets its text and lock state refreshed.
            setContent(text, content);
            setLockedItem(baseAsset, itemView, lockIcon);

            itemView.setOnClickListener(v -> {
                Debug.v();

                // The asset is looked up again at click time by the holder's current position, not
                // taken from the bind-time asset.
                BaseAsset clickedAsset = mNavigationItemAsset.getAssets().get(getAdapterPosition());

                if (clickedAsset.isPurchased()) {
                    SavedSearch savedSearch = new SavedSearch(clickedAsset.getId());
                    savedSearch.name = content.getText().toString();

                    // Each destination opens its own viewer and tags the saved search. Quizzes use
                    // the asset's own id as the category id, and attachments set no category id.
                    // For any other destination nothing opens, but the search is still saved with
                    // its id and name.
                    switch (mNavigationItemAsset.getNavigationDestination()) {
                        case "flashcards":
                            startAssetInPager(clickedAsset);

                            savedSearch.categoryId = ((FlashcardAsset) clickedAsset).getCategoryId();
                            savedSearch.assetDestination = "flashcard";
                            break;
                        case "quizzes":
                            QuizUtils.checkForQuizStart(mContext, mNavigationItemAsset, clickedAsset.getId());

                            savedSearch.categoryId = clickedAsset.getId();
                            savedSearch.assetDestination = "quiz";
                            break;
                        case "terminology":
                            startAssetInPager(clickedAsset);

                            savedSearch.categoryId = ((FlashcardAsset) clickedAsset).getCategoryId();
                            savedSearch.assetDestination = "term";
                            break;
                        case "attachments":
                            MediaHelper.startMediaAttachments(mContext, (AttachmentAsset) clickedAsset, null);

                            savedSearch.assetDestination = "attachment";
                            break;
                    }

                    saveSearch(savedSearch);
                } else {
                    FragmentFactory.showUpgradeScreen(mContext,
                            clickedAsset,
                            mContext.getString(R.string.property_upgrade_screen_source_locked_search),
                            String.valueOf(clickedAsset.getId()));
                }

                sendAnalytics(clickedAsset);
            });
        }
    }

    /**
     * For topic destinations, loads the suggest-topic URL from the product variables with a null
     * default. A null or empty result means no suggest row.
     */
    public SearchResultsFragmentAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mNavigationItemAsset = navigationItemAsset;

        if (NavigationDestination.isTopic(navigationItemAsset.getNavigationDestination())) {
            mSuggestTopicUrl = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.suggest_url), null);
        }

        notifyDataSetChanged();
    }

    /**
     * Strips HTML with legacy parsing and trims the result, then bolds the first case-insensitive
     * match of the query. StringUtils treats a null text or query as no match. For example,
     * "<b>Heart</b> failure" with query "fail" becomes "Heart failure" with bold from 6 to 10. The
     * containment check runs on the raw text, but the index search runs on the stripped text, so a
     * match found only inside markup gives start -1 and nothing is bolded.
     */
    private SpannableString createBoldSpan(String text) {
        String trimmed = "";

        if (text != null) {
            trimmed = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString().trim();
        }

        final SpannableString ss = new SpannableString(trimmed);

        if (StringUtils.containsIgnoreCase(text, mNavigationItemAsset.getExtraString())) {
            //find matching string index
            int start = StringUtils.indexOfIgnoreCase(ss, mNavigationItemAsset.getExtraString());

            if (start > -1) {
                int end = start + mNavigationItemAsset.getExtraString().length();

                // With INCLUSIVE_EXCLUSIVE, text inserted at the start of the match would extend
                // the bold, but text inserted at its end would not.
                ss.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        return ss;
    }

    /**
     * Stores a recent search only when the list came from search and the query is non-empty, so
     * browsing clicks leave no history.
     */
    private void saveSearch(@NonNull SavedSearch savedSearch) {
        if ("search".equals(mNavigationItemAsset.getExtraSource())
                && !TextUtils.isEmpty(mNavigationItemAsset.getExtraString())) {
            UserHelper.addRecentSearch(mContext, savedSearch);
        }
    }

    /**
     * Sends the viewed-search-result event with ownership, id and type. In a bookmarks list it
     * also sends the viewed-bookmarked-asset event with the same parameters.
     */
    private void sendAnalytics(@NonNull BaseAsset baseAsset) {
        Debug.v(baseAsset);

        HashMap<String, String> params = new HashMap<>();

        params.put(mContext.getString(R.string.property_owned), String.valueOf(baseAsset.isPurchased()));
        params.put(mContext.getString(R.string.property_asset_id), String.valueOf(baseAsset.getId()));
        params.put(mContext.getString(R.string.property_asset_type), baseAsset.getType());

        Analytics.getInstance().trackEvent(R.string.event_viewed_search_result, params);

        if ("bookmarks".equalsIgnoreCase(mNavigationItemAsset.getNavigationDestination())) {
            Analytics.getInstance().trackEvent(R.string.event_viewed_bookmarked_asset, params);
        }
    }

    /**
     * Cuts the spannable to its trimmed length. createBoldSpan already trimmed it, so the whole
     * string is normally kept, and subSequence keeps the bold span.
     */
    private void setContent(@Nullable String text, TextView v) {
        final SpannableString bs = createBoldSpan(text);
        int len = bs.toString().trim().length();
        v.setText(bs.subSequence(0, len), TextView.BufferType.SPANNABLE);
    }

    /**
     * Locked assets are drawn at 60% opacity with the status view shown; owned ones are fully
     * opaque with it hidden.
     */
    private void setLockedItem(@NonNull BaseAsset asset, @NonNull View baseView, @NonNull View statusView) {
        if (asset.isPurchased()) {
            baseView.setAlpha(1);
            statusView.setVisibility(View.GONE);
        } else {
            baseView.setAlpha(0.6F);
            statusView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts the assets plus one trailing suggest row when the URL is set; for example, 4 assets
     * plus a URL give 5 rows.
     */
    @Override
    public int getItemCount() {
        int count = mNavigationItemAsset.getAssets().size();

        if (!TextUtils.isEmpty(mSuggestTopicUrl)) {
            count++;
        }

        return count;
    }

    /**
     * Checks the last position first so the suggest row never reaches the asset lookups. With 4
     * assets and a URL, position 4 is SUGGEST_TOPIC_ITEM. Other positions are mapped by source and
     * destination, and unmatched combinations, such as flashcards from search, fall back to
     * GENERIC_ITEM.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = GENERIC_ITEM;
        int size = getItemCount();

        if (position == (size - 1)) {
            if (!TextUtils.isEmpty(mSuggestTopicUrl)) {
                viewType = SUGGEST_TOPIC_ITEM;
                return viewType;
            }
        }

        if ("search".equals(mNavigationItemAsset.getExtraSource())) {
            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "internal_all_categories":
                    viewType = CATEGORY_ITEM;
                    break;
                case "topics":
                    viewType = TOPIC_ITEM;
                    break;
            }
        } else {
            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "topic_categories":
                    viewType = CATEGORY_ITEM;
                    break;
                case "topics":
                    viewType = TOPIC_ITEM;
                    break;
                case "bookmarks":
                    // Bookmark rows choose their kind per asset class; assets that are neither
                    // topics nor attachments get the generic row.
                    BaseAsset asset = mNavigationItemAsset.getAssets().get(position);

                    if (asset instanceof TopicAsset) {
                        viewType = TOPIC_ITEM;
                    } else if (asset instanceof AttachmentAsset) {
                        viewType = ATTACHMENT_ITEM;
                    }
                    break;
            }
        }

        return viewType;
    }

    /**
     * The position is only logged here, because each holder reads its own asset through
     * getAdapterPosition. Every holder except SuggestTopicHolder implements ViewHolderBinder,
     * which is what makes the cast valid.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Debug.v("ViewType: %d; position: %d", holder.getItemViewType(), position);

        if (holder.getItemViewType() != SUGGEST_TOPIC_ITEM) {
            ((ViewHolderBinder) holder).bind();
        } else {
            ((SuggestTopicHolder)holder).bindAsset(mContext, mSuggestTopicUrl);
        }
    }

    /**
     * Inflates each layout without attaching it, as RecyclerView requires. SuggestTopicHolder
     * builds its own view from the parent.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TOPIC_ITEM:
                return new TopicItemHolder(mLayoutInflater.inflate(R.layout.search_topic_item, parent, false));
            case CATEGORY_ITEM:
                return new CategoryItemHolder(mLayoutInflater.inflate(R.layout.search_category_item, parent, false));
            case ATTACHMENT_ITEM:
                return new AttachmentItemHolder(mLayoutInflater.inflate(R.layout.item_card_attachment, parent, false));
            case SUGGEST_TOPIC_ITEM:
                return new SuggestTopicHolder(mContext, parent);
            case GENERIC_ITEM:
            default:
                return new ItemHolder(mLayoutInflater.inflate(R.layout.simple_list_item, parent, false));
        }
    }
}
