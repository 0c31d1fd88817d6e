/*
 * Binds the footer below a flashcard's comments, with a button that reveals the comments not yet
 * shown. It reads and updates numVisibleComments on the DiscussionLoader.DiscussionData it is
 * bound to. It then reports the newly shown rows to the adapter through the notifier.
 */
package com.qualadex.android.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.DiscussionLoader;

public class FlashcardFooterHolder extends BaseViewHolder {
    private final Button viewAllComments;

    public FlashcardFooterHolder(@NonNull Context context,
                                 @NonNull ViewGroup parent,
                                 @NonNull ViewHolderAdapterNotifier viewHolderAdapterNotifier) {
        this(LayoutInflater.from(context).inflate(R.layout.flashcard_footer, parent, false),
                viewHolderAdapterNotifier);
    }

    @Override
    public <T> void bindAsset(@NonNull Context context, @NonNull T asset) {
        final DiscussionLoader.DiscussionData data = (DiscussionLoader.DiscussionData) asset;
        if (data == null) {
            return;
        }

        final int numComments = data.discussionAssets.size();

        // Hide the button when collapsed or when all comments are already visible.
        if (!data.isExpanded || data.numVisibleComments >= numComments) {
            viewAllComments.setVisibility(View.GONE);
            return;
        }

        viewAllComments.setText(context.getString(R.string.view_all_x_comments, numComments));
        viewAllComments.setVisibility(View.VISIBLE);
        viewAllComments.setOnClickListener(v -> {
            // Computed at tap time. With 10 comments and 3 visible, 7 rows are inserted at the
            // footer's own position, which moves the footer down to position + 7, and that row is
            // then refreshed.
            final int numCommentsLeftToShow = numComments - data.numVisibleComments;
            // Updated before notifying, so when the footer rebinds it finds every comment visible
            // and hides the button.
            data.numVisibleComments = numComments; // Set current number of visible comments to all.

            final int position = getAdapterPosition();
            mViewHolderAdapterNotifier.adapterItemRangeInserted(position, numCommentsLeftToShow);
            // Refresh the footer at its new position
            mViewHolderAdapterNotifier.adapterItemChanged(position + numCommentsLeftToShow);

            Analytics.getInstance().trackEvent(R.string.event_viewed_all_comments,
                    Utils.getFlashcardEventProperties(context, data.flashcardAsset));
        });
    }

    private FlashcardFooterHolder(@NonNull View itemView, @NonNull ViewHolderAdapterNotifier viewHolderAdapterNotifier) {
        super(itemView, viewHolderAdapterNotifier);
        viewAllComments = itemView.findViewById(R.id.view_all_comments);
    }
}
