/*
 * Lets the user write a top-level comment, reply to a comment, or edit an existing one, and sends
 * it to the backend. newInstance puts the discussion asset and edit flag in the arguments,
 * onCreate reads them back, and onCreateView builds the screen, with showQuestion choosing between
 * the question list and the parent comment text. The send button runs submitComment, which builds
 * a fresh DiscussionAsset and hands it to pushCommentToApi for a POST (new) or PUT (edit). A
 * successful send logs analytics, shows a toast and dismisses with result "true"; the close button
 * dismisses with "false".
 */
package com.qualadex.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.DiscussionDialogAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

import java.util.HashMap;

/**
 * Displays dialog for new comments.
 */
public class DiscussionDialogFragment extends SuperDialogFragment {

    /**
     * Bundle keys shared by newInstance and onCreate; both sides must use the same strings.
     */
    private static final String KEY_DISCUSSION_ASSET = "key_discussion_asset";
    private static final String KEY_EDIT_MODE = "key_edit_mode";

    /**
     * In edit mode this is the comment being edited; otherwise it is the comment being replied to,
     * or an asset with id 0 for a new top-level comment.
     */
    private DiscussionAsset mDiscussionAsset;
    private Button mSendButton;
    private EditText mCommentInput;
    private DiscussionDialogAdapter mDiscussionDialogAdapter;
    /**
     * Chooses PUT over POST, the id-suffixed URL, and which parent fields feed the title and the
     * quoted text.
     */
    private boolean bIsEditMode;

    /**
     * The keyboard is hidden before dismissing, while mCommentInput is still attached. The result
     * is the string "true" or "false".
     */
    private void close(boolean refresh) {
        Utils.hideKeyboard(mContext, mCommentInput);
        dismissWithResult(String.valueOf(refresh));
    }

    private String getTitle() {
        if (showQuestion()) {
            return getString(R.string.question);
        }
        // In edit mode the asset is the user's own comment, so the name shown is its parent's.
        // When replying, the name is the asset's own.
        return getString(R.string.replying_to_x, bIsEditMode ? mDiscussionAsset.parentDisplayName : mDiscussionAsset.getDisplayName());
    }

    public static DiscussionDialogFragment newInstance(@NonNull DiscussionAsset discussionAsset, boolean isEditMode) {
        DiscussionDialogFragment dialogFragment = new DiscussionDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_DISCUSSION_ASSET, discussionAsset);
        args.putBoolean(KEY_EDIT_MODE, isEditMode);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    /**
     * Returns without a request or any message when no user can be loaded, and the send button
     * stays enabled.
     */
    private void pushCommentToApi(@NonNull DiscussionAsset asset) {
        UserAsset userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        if (null == userAsset) {
            return;
        }

        // Disabled to block duplicate sends. failed() enables it again, and success() closes the
        // dialog.
        mSendButton.setEnabled(false);

        // Build discussion url.
        Uri.Builder uriBuilder = Uri.parse("https://backend.example/api/v3").buildUpon()
                .appendEncodedPath(DiscussionAsset.class.getAnnotation(Api.class).path());
        // Editing targets the existing comment, so its id is appended to the collection path. For
        // id 42 the path ends in ".../<path>/42".
        if (bIsEditMode) {
            uriBuilder.appendEncodedPath(String.valueOf(mDiscussionAsset.getId()));
        }

        new NetworkClient.Builder(mContext)
                .setUrl(uriBuilder.toString())
                .setMethod(bIsEditMode ? NetworkClient.Method.PUT : NetworkClient.Method.POST)
                .setRequestBody(asset.toString())
                .setUserAsset(userAsset)
                .setCallback(new NetworkClient.Callback() {
                    @Override
                    public void failed(Response response) {
                        // The callback can arrive after the fragment is gone, so every UI step is
                        // guarded by the context check.
                        if (null != mContext) {
                            mSendButton.setEnabled(true);
                            // A status of 999 brings up the offline dialog; any other failure
                            // status gets the generic toast.
                            if (999 == response.status) {
                                showOfflineDialog(mContext);
                            } else {
                                Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void success(Response response) {
                        if (null != mContext) {
                            // Log create comment event.
                            HashMap<String, String> properties = Utils.getFlashcardEventProperties(mContext, mDiscussionAsset.flashcardAsset);
                            // The "reply" property is the inverse of showQuestion. A reply to
                            // comment 42 logs "true"; a new top-level comment (id 0) logs "false".
                            properties.put(mContext.getString(R.string.property_reply), String.valueOf(!showQuestion()));
                            Analytics.getInstance().trackEvent(R.string.event_created_discussion_comment, properties);

                            // Show toast and close dialog.
                            Toast.makeText(mContext, R.string.comment_submitted, Toast.LENGTH_SHORT).show();
                            close(true);
                        }
                    }
                })
                .buildAndExecute();
    }

    /**
     * ADJUST_RESIZE makes the dialog window shrink for the soft keyboard, so the input and send
     * button stay visible.
     */
    private void setEditTextFocus() {
        Debug.v();
        Dialog dialog = getDialog();
        if (null != dialog) {
            Window window = dialog.getWindow();
            if (null != window) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
        mCommentInput.requestFocus();
    }

    /**
     * The context is cast to FragmentActivity, so this works only when the fragment is hosted by
     * one.
     */
    private void showOfflineDialog(@NonNull Context context) {
        Debug.v();
        CustomDialogFragment.Builder dialogBuilder = new CustomDialogFragment.Builder(context)
                .setIcon(R.drawable.ic_alert)
                .setTitle(R.string.discussion_offline_dialog_title)
                .setSubTitle(R.string.discussion_offline_dialog_text)
                .setPositiveButton(R.string.got_it, null);
        dialogBuilder.create().show(((FragmentActivity) context).getSupportFragmentManager(), CustomDialogFragment.class.getSimpleName());
    }

    /**
     * Question mode applies when the asset has id 0 (a new top-level comment) or when editing a
     * top-level comment. Example: id 0 with no edit gives true; id 42 with no edit gives false (a
     * reply); id 42 in edit mode with isTopLevel gives true.
     */
    private boolean showQuestion() {
        return 0 == mDiscussionAsset.getId() || (bIsEditMode && mDiscussionAsset.isTopLevel);
    }

    /**
     * In edit mode only the message is sent, because the URL already names the comment. A new
     * comment copies the resource type and id, and sets a parent id only when replying. For
     * example, replying to id 42 sets parentId 42, while id 0 leaves it unset.
     */
    private void submitComment() {
        String comment = mCommentInput.getText().toString();
        Debug.v("Submitted comment: %s", comment);
        DiscussionAsset discussionAsset = new DiscussionAsset();
        discussionAsset.setMessage(comment);
        if (!bIsEditMode) {
            discussionAsset.setResourceType(mDiscussionAsset.getResourceType());
            discussionAsset.setResourceId(mDiscussionAsset.getResourceId());
            if (0 != mDiscussionAsset.getId()) {
                discussionAsset.setParentId(mDiscussionAsset.getId());
            }
        }
        pushCommentToApi(discussionAsset);
    }

    /**
     * Assumes creation through newInstance: mDiscussionAsset is used right away to feed the
     * adapter its flashcard.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (null != args) {
            mDiscussionAsset = args.getParcelable(KEY_DISCUSSION_ASSET);
            bIsEditMode = args.getBoolean(KEY_EDIT_MODE);
        }
        mDiscussionDialogAdapter = new DiscussionDialogAdapter(mContext);
        mDiscussionDialogAdapter.updateFlashcard(mDiscussionAsset.flashcardAsset);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mDialogLayout = inflater.inflate(R.layout.fragment_discussion_reply, container, false);
        // Set toolbar title.
        TextView titleTextView = mDialogLayout.findViewById(R.id.title);
        titleTextView.setText(getTitle());
        // Set toolbar close action.
        ImageView closeButton = mDialogLayout.findViewById(R.id.close);
        closeButton.setOnClickListener(view -> close(false));
        // Show either the question or the parent comment.
        if (showQuestion()) {
            RecyclerView questionRecyclerView = mDialogLayout.findViewById(R.id.question_recycler_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
            questionRecyclerView.setLayoutManager(layoutManager);
            questionRecyclerView.setHasFixedSize(true);
            questionRecyclerView.setVisibility(View.VISIBLE);
            questionRecyclerView.setAdapter(mDiscussionDialogAdapter);
        } else {
            TextView textView = mDialogLayout.findViewById(R.id.parent_comment);
            textView.setVisibility(View.VISIBLE);
            textView.setText(bIsEditMode ? mDiscussionAsset.parentMessage : mDiscussionAsset.getMessage());
        }
        // Initialize send button.
        mSendButton = mDialogLayout.findViewById(R.id.button_send);
        mSendButton.setOnClickListener(view -> submitComment());
        // Initialize comment input box;
        mCommentInput = mDialogLayout.findViewById(R.id.comment);
        mCommentInput.setHint(showQuestion() ? R.string.add_a_comment : R.string.add_a_reply);
        mCommentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence seq, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence seq, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Send is enabled only for non-empty text. TextUtils.isEmpty checks length only,
                // so whitespace alone counts as text.
                mSendButton.setEnabled(!TextUtils.isEmpty(editable.toString()));
            }
        });
        // Setting the text fires the watcher above, so send starts disabled for a new comment and
        // enabled when editing a prefilled message.
        mCommentInput.setText(bIsEditMode ? mDiscussionAsset.getMessage() : "");
        return mDialogLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted so that focus and the soft-input mode are applied after the layout is attached
        // and the dialog window exists.
        mDialogLayout.post(() -> setEditTextFocus());
    }
}
