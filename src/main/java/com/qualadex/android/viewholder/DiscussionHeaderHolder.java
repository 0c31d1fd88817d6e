/*
 * Binds the header row above a flashcard's comments. It shows the comment count and sets the arrow
 * and the add-comment link from the expanded flag of a shared DiscussionLoader.DiscussionData. A
 * tap on the row flips that flag and tells the adapter, through the notifier from BaseViewHolder,
 * which rows were inserted, removed or changed. The add-comment link opens a
 * DiscussionDialogFragment for a new flashcard comment and passes it the dismiss listener given at
 * construction. The context given to bindAsset must be a FragmentActivity for that dialog to show.
 */
package com.qualadex.android.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.DiscussionDialogFragment;
import com.qualadex.android.dialog.SuperDialogFragment;
import com.qualadex.android.loader.DiscussionLoader;
import com.qualadex.android.model.DiscussionAsset;

public class DiscussionHeaderHolder extends BaseViewHolder {
    private final TextView commentCount;
    private final ImageView toggleArrow;
    private final TextView addComment;

    private SuperDialogFragment.OnDismissListener dialogDismissListener;

    public DiscussionHeaderHolder(@NonNull Context context,
                                  @NonNull ViewGroup parent,
                                  @NonNull ViewHolderAdapterNotifier viewHolderAdapterNotifier,
                                  @NonNull SuperDialogFragment.OnDismissListener dialogDismissListener) {
        // Inflates with attachToRoot false so the RecyclerView attaches the row itself; the
        // listener is stored after the private constructor has found the child views.
        this(LayoutInflater.from(context).inflate(R.layout.discussion_header, parent, false),
                viewHolderAdapterNotifier);
        this.dialogDismissListener = dialogDismissListener;
    }

    @Override
    public <T> void bindAsset(@NonNull final Context context, @NonNull T asset) {
        final DiscussionLoader.DiscussionData data = (DiscussionLoader.DiscussionData) asset;
        final int numComments = data.discussionAssets.size();

        // Exactly one comment picks the singular string; any other count, zero included, picks the
        // plural, and the count fills its format argument.
        final int titleResId = (numComments == 1) ? R.string.x_comment : R.string.x_comments;
        commentCount.setText(context.getString(titleResId, numComments));

        toggleArrow.setRotation(data.isExpanded ? 0 : 180);
        addComment.setVisibility(data.isExpanded ? View.VISIBLE : View.GONE);
        addComment.setOnClickListener(v -> {
            final DiscussionAsset discussion = new DiscussionAsset();
            discussion.setResourceType("flashcard");
            discussion.setResourceId(data.flashcardAsset.getId());
            discussion.flashcardAsset = data.flashcardAsset;

            final DiscussionDialogFragment dialogFragment = DiscussionDialogFragment.newInstance(discussion, false);
            dialogFragment.setOnDismissListener(dialogDismissListener);
            dialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(),
                    DiscussionDialogFragment.class.getSimpleName());
        });

        itemView.setOnClickListener(v -> {
            // Position and visible count are read before the flag flips, so both branches use the
            // header's current row and the same count.
            int position = getAdapterPosition();
            final int visibleCommentsCount = data.getVisibleCommentsCount();

            data.isExpanded = !data.isExpanded; // set expanded/collapsed state
            if (data.isExpanded) {
                // Comments sit right after the header: with the header at row 3 and 2 visible
                // comments, rows 4 and 5 are inserted and row 6, the row below them, is refreshed.
                mViewHolderAdapterNotifier.adapterItemRangeInserted(position + 1, visibleCommentsCount);
                // Refresh the item below the inserted comments
                mViewHolderAdapterNotifier.adapterItemChanged(position + 1 + visibleCommentsCount);
            } else {
                mViewHolderAdapterNotifier.adapterItemRangeRemoved(position + 1, visibleCommentsCount);
                // Refresh the item that now follows the header
                mViewHolderAdapterNotifier.adapterItemChanged(position + 1);
            }
            // The header itself is rebound so its arrow and add-comment link match the new state.
            mViewHolderAdapterNotifier.adapterItemChanged(position);

            Analytics.getInstance().trackEvent(R.string.event_hide_show_comments,
                    Utils.getFlashcardEventProperties(context, data.flashcardAsset));
        });
    }

    private DiscussionHeaderHolder(@NonNull View itemView, @NonNull ViewHolderAdapterNotifier viewHolderAdapterNotifier) {
        super(itemView, viewHolderAdapterNotifier);
        commentCount = itemView.findViewById(R.id.comment_count);
        toggleArrow = itemView.findViewById(R.id.toggle_arrow);
        addComment = itemView.findViewById(R.id.add_comment);
    }
}
