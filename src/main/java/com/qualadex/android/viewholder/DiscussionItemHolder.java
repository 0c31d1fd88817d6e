/*
 * Binds one discussion row, either a top-level comment or a reply. bindAsset fills the shared
 * parts (admin icon, name styling that singles out the active user's own comment, relative time,
 * message and overflow menu), then renders a top-level comment with a reply link and a reply count
 * that toggles its replies, or a plain reply. Edit, reply, delete and report all start from this
 * row. Dialogs receive the dismiss listener passed at construction, and a successful delete calls
 * that same listener with the string "true". Toggling replies flips the asset's isExpanded flag
 * and reports the row range to the adapter through the notifier. The context must be an Activity,
 * and a FragmentActivity for the dialogs.
 */
package com.qualadex.android.viewholder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.dialog.DiscussionDialogFragment;
import com.qualadex.android.dialog.SuperDialogFragment;
import com.qualadex.android.model.App;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class DiscussionItemHolder extends BaseViewHolder {
    private final ImageView hltUserIcon;
    private final TextView name;
    private final TextView time;
    private final ImageView moreOptions;
    private final TextView message;
    private final TextView reply;
    private final TextView numReplies;
    private final View userBg;
    private final View dividerLine;

    /**
     * Shared by every dialog this row opens and also called directly after a successful delete, so
     * the owner hears of both through one listener.
     */
    private SuperDialogFragment.OnDismissListener dialogDismissListener;

    public DiscussionItemHolder(@NonNull Context context,
                                @NonNull ViewGroup parent,
                                @NonNull ViewHolderAdapterNotifier viewHolderAdapterNotifier,
                                @NonNull SuperDialogFragment.OnDismissListener dialogDismissListener) {
        this(LayoutInflater.from(context).inflate(R.layout.discussion_item, parent, false), viewHolderAdapterNotifier);
        this.dialogDismissListener = dialogDismissListener;
    }

    @Override
    public <T> void bindAsset(@NonNull Context context, @NonNull T asset) {
        final DiscussionAsset discussionAsset = (DiscussionAsset) asset;

        if (discussionAsset != null) {
            // Show the admin icon if the comment is from an HLT user
            hltUserIcon.setVisibility(View.GONE);
            if (discussionAsset.isHLTUser()) {
                // Looks up the icon URL from a product variable with null as the default argument;
                // a null or empty result leaves the icon hidden.
                String hltUserIconUrl = AssetHelper.loadProductVar(context, context.getString(R.string.admin_discussion_icon), null);
                if (!TextUtils.isEmpty(hltUserIconUrl)) {
                    hltUserIcon.setVisibility(View.VISIBLE);
                    Picasso.get().load(hltUserIconUrl).into(hltUserIcon);
                }
            }

            // Name
            if (discussionAsset.getUserId() == UserHelper.getActiveUser(context)) {
                // The active user's own comment gets full opacity, the highlight background and
                // the primary divider colour; any other author gets 0.55 alpha, no background and
                // the tertiary divider colour.
                name.setAlpha(1.0f);
                userBg.setVisibility(View.VISIBLE);
                dividerLine.setBackgroundResource(R.color.primary);
            } else {
                name.setAlpha(0.55f);
                userBg.setVisibility(View.GONE);
                dividerLine.setBackgroundResource(R.color.text_tertiary);
            }

            final String displayName = discussionAsset.getDisplayName();
            name.setText(displayName);
            // A null or empty display name hides the name view.
            name.setVisibility(!TextUtils.isEmpty(displayName) ? View.VISIBLE : View.GONE);

            // Time
            final String timeStr = Utils.getTimeRelativeToNow(context, discussionAsset.getCreatedAt());
            // The relative time computed from the creation time fills the bullet_time format
            // string.
            time.setText(context.getString(R.string.bullet_time, timeStr));

            // Message
            message.setText(discussionAsset.getMessage());

            // More options button
            moreOptions.setOnClickListener(view -> showMoreOptionsMenu(context, view, discussionAsset));

            // Display comment or reply view
            if (discussionAsset.isTopLevel) {
                renderTopLevelComment(context, discussionAsset);
            } else {
                renderReply();
            }
        }
    }

    /**
     * Undoes everything renderTopLevelComment turns on, because a recycled holder may have shown a
     * comment before. The divider shows, the reply link and count hide, both click listeners are
     * cleared and the message goes back to the default normal typeface.
     */
    private void renderReply() {
        dividerLine.setVisibility(View.VISIBLE);
        numReplies.setVisibility(View.GONE);
        reply.setVisibility(View.GONE);
        reply.setOnClickListener(null);
        itemView.setOnClickListener(null);
        message.setTypeface(null, Typeface.NORMAL);
    }

    /**
     * Shows the row as a top-level comment: no divider, a reply link that opens the comment dialog
     * with edit mode false, and a medium sans-serif message. Only a comment with at least one
     * reply shows a count and gets a row tap that toggles its replies; with none, the tap listener
     * is removed so a recycled row cannot toggle.
     */
    private void renderTopLevelComment(@NonNull Context context,
                                       @NonNull DiscussionAsset discussionAsset) {
        dividerLine.setVisibility(View.GONE);
        reply.setVisibility(View.VISIBLE);
        reply.setOnClickListener(view -> openCommentDialog(context, discussionAsset, false));
        message.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

        final int numRepliesInt = discussionAsset.replies.size();
        if (numRepliesInt > 0) {
            // Handle showing/hiding replies
            numReplies.setVisibility(View.VISIBLE);
            // Exactly one reply picks the singular string, any other count the plural; 3 replies
            // fill x_replies with 3.
            numReplies.setText(context.getString(
                    (numRepliesInt == 1) ? R.string.x_reply : R.string.x_replies, numRepliesInt));
            // The position is read at tap time rather than at bind time, so it stays right after
            // rows above have been inserted or removed.
            itemView.setOnClickListener(v -> toggleDiscussion(context, discussionAsset, getAdapterPosition()));
        } else {
            numReplies.setVisibility(View.GONE);
            // Remove click listener if no replies to show/hide
            itemView.setOnClickListener(null);
        }
    }

    /**
     * Builds a popup from the more-options menu and makes one group visible: user_comment_options
     * for the active user's own comment, peer_options for anyone else's. Any group not set visible
     * here stays as the menu resource defines it.
     */
    private void showMoreOptionsMenu(@NonNull final Context context,
                                     @NonNull final View view,
                                     @NonNull final DiscussionAsset discussionAsset) {
        // Inflate the discussions "more options" menu
        final PopupMenu popupMenu = new PopupMenu(context, view);
        final Menu menu = popupMenu.getMenu();
        final MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.menu_discussions_more_options, menu);

        // Show relevant items, hide irrelevant items
        final boolean isUsersComment = (discussionAsset.getUserId() == UserHelper.getActiveUser(context));
        menu.setGroupVisible((isUsersComment ? R.id.user_comment_options : R.id.peer_options), true);

        // Handle menu item clicks
        popupMenu.setOnMenuItemClickListener(item -> {
            final int itemId = item.getItemId();
            // Edit reuses the comment dialog in edit mode on this same asset.
            if (itemId == R.id.edit) {
                openCommentDialog(context, discussionAsset, true);
                return true;
            } else if (itemId == R.id.delete) {
                deleteComment(context, discussionAsset);
                return true;
            } else if (itemId == R.id.report) {
                // The report body puts the quoted comment between a preface (a product variable,
                // with report_comment passed as its default) and a request for more details, then
                // appends app and device info; the subject carries the product name and the
                // comment id.
                final String preface = AssetHelper.loadProductVar(context, context.getString(R.string.comment_reported_message),
                        context.getString(R.string.report_comment));
                final String suffix = context.getString(R.string.include_additional_info);
                final String body = String.format(Locale.getDefault(),
                        "<p>%s</p><p>\"%s\"</p><p>%s</p><br><br>%s",
                        preface, discussionAsset.getMessage(), suffix, Utils.getAppAndDeviceInfo(context));

                // Casting to Activity requires the bound context to be one.
                new Utils.SupportEmailIntentBuilder(((Activity) context))
                    .setSubject(context.getString(R.string.comment_reported,
                            App.getInstance(context).getProductName(), discussionAsset.getId()))
                    .setBody(body)
                    .startIntent();

                Analytics.getInstance().trackEvent(R.string.event_report_user_comment,
                        Utils.getFlashcardEventProperties(context, discussionAsset.flashcardAsset));
                return true;
            } else {
                // Returning false marks a click on any other item as unhandled.
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Shows the comment dialog for this asset with the shared dismiss listener; the reply link
     * passes false and the edit item passes true. The fragment manager comes from the context, so
     * it must be a FragmentActivity.
     */
    private void openCommentDialog(@NonNull Context context,
                                   @NonNull DiscussionAsset discussionAsset,
                                   boolean isEditMode) {
        final DiscussionDialogFragment dialogFragment =
                DiscussionDialogFragment.newInstance(discussionAsset, isEditMode);
        dialogFragment.setOnDismissListener(dialogDismissListener);
        dialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(),
                DiscussionDialogFragment.class.getSimpleName());
    }

    /**
     * Sends a DELETE for this comment to the API path declared by DiscussionAsset's Api annotation
     * followed by the comment id, sent with the active user's stored UserAsset. If no such user is
     * stored, nothing is sent. Either outcome shows a toast, and only success calls the dismiss
     * listener, with "true".
     */
    private void deleteComment(@NonNull final Context context,
                               @NonNull final DiscussionAsset discussionAsset) {
        final UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        if (userAsset != null) {
            // Build URL
            final Uri.Builder uriBuilder = Uri.parse("https://api.example/api/v3").buildUpon()
                    .appendEncodedPath(DiscussionAsset.class.getAnnotation(Api.class).path())
                    .appendEncodedPath(String.valueOf(discussionAsset.getId()));

            // Execute network request
            new NetworkClient.Builder(context)
                    .setUrl(uriBuilder.toString())
                    .setMethod(NetworkClient.Method.DELETE)
                    .setUserAsset(userAsset)
                    .setCallback(new NetworkClient.Callback() {
                        @Override
                        public void failed(final Response response) {
                            Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void success(final Response response) {
                            Toast.makeText(context, R.string.comment_deleted, Toast.LENGTH_SHORT).show();
                            dialogDismissListener.onDismiss(Boolean.TRUE.toString());
                        }
                    })
                    .buildAndExecute();
        }
    }

    /**
     * Flips the comment's isExpanded flag and reports its replies as the rows right after it. With
     * the comment at row 5 and 3 replies, expanding inserts rows 6 to 8 and collapsing removes
     * them. The comment row is then refreshed at its own position. Only expanding is tracked for
     * analytics.
     */
    private void toggleDiscussion(@NonNull final Context context,
                                  @NonNull final DiscussionAsset discussionAsset,
                                  int position) {
        Debug.v("position: %d, isTopLevel: %b, isExpanded: %b", position,
                discussionAsset.isTopLevel, discussionAsset.isExpanded);
        discussionAsset.isExpanded = !discussionAsset.isExpanded;
        // From here position points at the first reply row, and position - 1 below is the comment
        // again.
        position += 1;
        final int replyRangeSize = discussionAsset.replies.size();

        if (discussionAsset.isExpanded) {
            Debug.v("Inserting items");
            mViewHolderAdapterNotifier.adapterItemRangeInserted(position, replyRangeSize);
            // Track event.
            Analytics.getInstance().trackEvent(R.string.event_viewed_replies,
                    Utils.getFlashcardEventProperties(context, discussionAsset.flashcardAsset));
        } else {
            Debug.v("Removing items");
            mViewHolderAdapterNotifier.adapterItemRangeRemoved(position, replyRangeSize);
        }
        // Update adapter datapoint of top level comment.
        mViewHolderAdapterNotifier.adapterItemChanged(position - 1);
    }

    /**
     * Looks up every child view once; bindAsset only updates them.
     */
    private DiscussionItemHolder(@NonNull View itemView, @NonNull ViewHolderAdapterNotifier viewHolderAdapterNotifier) {
        super(itemView, viewHolderAdapterNotifier);
        hltUserIcon = itemView.findViewById(R.id.hlt_user_icon);
        name = itemView.findViewById(R.id.name);
        time = itemView.findViewById(R.id.time);
        moreOptions = itemView.findViewById(R.id.more_options);
        message = itemView.findViewById(R.id.message);
        reply = itemView.findViewById(R.id.reply);
        numReplies = itemView.findViewById(R.id.number_replies);
        userBg = itemView.findViewById(R.id.user_bg);
        dividerLine = itemView.findViewById(R.id.sub_level_divider_line);
    }
}
