/*
 * Shows one comment's message in a list. A tap on a comment left on a flashcard builds a
 * NavigationItemAsset for that flashcard's discussion and hands it to FragmentFactory. A tap on a
 * comment with any other resource type does nothing.
 */
package com.qualadex.android.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.NavigationItemAsset;

public class DiscussionsListItemHolder extends BaseViewHolder {
    private final TextView mComment;

    public DiscussionsListItemHolder(@NonNull Context context, @NonNull ViewGroup parent) {
        this(LayoutInflater.from(context).inflate(R.layout.discussions_list_item, parent, false));
    }

    @Override
    public <T> void bindAsset(@NonNull Context context, @NonNull T asset) {
        final DiscussionAsset discussionAsset = (DiscussionAsset) asset;

        mComment.setText(discussionAsset.getMessage());

        itemView.setOnClickListener(view -> {
            // The constant comes first, so a null resource type simply fails the check; the
            // context must be a FragmentActivity for the navigation.
            if ("flashcard".equals(discussionAsset.getResourceType())) {
                final NavigationItemAsset itemAsset = new NavigationItemAsset();
                itemAsset.setNavigationDestination("internal_discussion_flashcard");
                itemAsset.setResourceId(discussionAsset.getResourceId());

                FragmentFactory.setFragment((FragmentActivity) context, itemAsset);
            }
        });
    }

    private DiscussionsListItemHolder(@NonNull View itemView) {
        super(itemView);
        mComment = itemView.findViewById(R.id.comment);
    }
}
