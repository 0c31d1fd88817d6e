package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ContentWebView;
import com.sailthru.mobile.sdk.MessageStream;
import com.sailthru.mobile.sdk.enums.ImpressionType;
import com.sailthru.mobile.sdk.model.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragment used to display a singular Sailthru message.
 */
public class SailthruMessageFragment extends BaseFragment {

    /**
     * A string extra used to represent a message ID.
     */
    public static final String KEY_MESSAGE_ID = "key_message_id";

    /**
     * The {@link ContentWebView} instance for this view.
     */
    private ContentWebView mContentWebView;

    /**
     * Creates a new instance of this fragment.
     *
     * @param navigationItemAsset where the values for the new fragment are from.
     * @return new {@link SailthruMessageFragment} instance.
     */
    public static SailthruMessageFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        SailthruMessageFragment fragment = new SailthruMessageFragment();
        Bundle args = new Bundle();
        // The key must match the one BaseFragment reads to fill mNavigationItemAsset; a different
        // key leaves that field unset.
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        // Inflate the UI.
        mView = inflater.inflate(R.layout.fragment_sailthru_message, container, false);

        // Get the content web view.
        mContentWebView = mView.findViewById(R.id.content_web_view);
        mContentWebView.disableStyleOverride(true);
        mContentWebView.disableImageClick(true);

        // Attempt to load the message.
        MessageStream messageStream = new MessageStream();
        // The message ID comes from the navigation item's extra bundle, so the caller must have
        // stored it under KEY_MESSAGE_ID before opening this fragment.
        messageStream.getMessage(mNavigationItemAsset.getExtraBundle().getString(KEY_MESSAGE_ID), new MessageStream.MessageStreamHandler<Message>() {

            @Override
            public void onFailure(Error error) {
                // A failed load is only logged, so the web view stays empty and nothing is shown
                // to the user.
                Debug.v("fail: %s", error);
            }

            @Override
            public void onSuccess(@Nullable Message message) {
                Debug.v("message: %s", message);

                // A null message is ignored the same way as a failure, with no content and no
                // impression or read recorded.
                if (message != null) {
                    ((Activity) mContext).runOnUiThread(() -> {

                        // Show the message content.
                        HashMap<String, String> properties = new HashMap<>();
                        // The properties map is keyed by string resources, so the keys must match
                        // what ContentWebView expects for the message ID and title.
                        properties.put(mContext.getString(R.string.property_message_id), message.getMessageID());
                        properties.put(mContext.getString(R.string.property_message_title), message.getTitle());
                        // The content is set on the UI thread because onSuccess may arrive on
                        // another thread and the web view may only be touched from the main
                        // thread.
                        mContentWebView.setContent(null, properties, message.getText());

                        // Log impression and read.
                        messageStream.registerMessageImpression(ImpressionType.IMPRESSION_TYPE_IN_APP_VIEW, message);
                        // The impression and read calls come after the content is set, so they are
                        // recorded only for a message that was actually put on screen.
                        messageStream.setMessageRead(message, null);
                    });
                }
            }
        });

        // Return the inflated view.
        return mView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateView(int dataSetType) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        // Set the action bar title.
        setToolbarTitle(mContext.getString(R.string.notification));
    }
}
