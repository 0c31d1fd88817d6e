/*
 * Wraps the Sailthru MessageStream for the app's in-app message inbox: loading and filtering
 * messages, opening them by type, deleting them and marking them read. Loading keeps only four
 * message types and reports the list, an unread flag and the age in days of the newest message to
 * a Callback on the UI thread. Opening and deleting both send a local status broadcast so
 * listeners can refresh, and both log analytics events. Navigation goes through FragmentFactory
 * with a NavigationItemAsset whose destination and extra bundle tell the target screen what to
 * show. The context is cast to Activity, so callers must pass one.
 */
package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.sailthru.mobile.sdk.MessageStream;
import com.sailthru.mobile.sdk.enums.ImpressionType;
import com.sailthru.mobile.sdk.model.Message;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Operations for Sailthru messages.
 */
public class SailthruHelper {

    public static final String ARGS_SAILTHRU_NOTIFICATION = "args_sailthru_notification";
    public static final String ARGS_FORCE_SYNC = "args_force_sync";

    /**
     * Action of the local broadcast sent after a message is opened or deleted. Receivers must
     * register for this exact string.
     */
    public static final String BROADCAST_MESSAGES_STATUS_UPDATED = "com.qualadex.nursing.MESSAGES_STATUS_UPDATED";

    /**
     * Callback when loading messages.
     */
    public interface Callback {
        /**
         * daysSinceLastMessage is Long.MAX_VALUE when no supported message was found, when loading
         * failed with an Error, or when Sailthru is not initialized.
         */
        void onCompleted(@NonNull ArrayList<Message> messages, boolean hasUnreadMessages, long daysSinceLastMessage);
    }

    /**
     * Message attributes
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MessageAttributes {
        /**
         * Key looked up in a message's attributes. Its value is parsed as a boolean by
         * checkImportantMessages.
         */
        String IMPORTANT = "important";
    }

    /**
     * Checks for important messages and opens them, if any exist.
     */
    public static void checkImportantMessages(@NonNull Context context, @NonNull ArrayList<Message> messages) {
        // Opens every unread message flagged important, one after another, and logs each one as
        // viewed.
        Debug.v();
        for (Message message : messages) {
            // Check attributes to see if there is an important flag.
            String importantString = message.getAttributes().get(MessageAttributes.IMPORTANT);
            Debug.v("Important: %s; Read: %s", importantString, message.isRead());
            // parseBoolean returns true only for the text true, in any letter case. A missing
            // attribute gives null and so counts as false.
            if (Boolean.parseBoolean(importantString)) {
                // Only open unread messages.
                if (!message.isRead()) {
                    openMessage(context, message, R.string.event_viewed_sailthru_message);
                }
            }
        }
    }

    /**
     * Cleans up when fetching messages has completed.
     */
    private static void completedMessagesLoading(@NonNull Context context, @NonNull final ArrayList<Message> messages, boolean hasUnreadMessages, long daysSinceLastMessage, @Nullable final Callback callbackListener) {
        // A null listener makes this call do nothing. runOnUiThread posts the callback to the main
        // thread, whichever thread the MessageStream handler reported on.
        Debug.v();
        if (callbackListener != null) {
            ((Activity) context).runOnUiThread(() -> {
                callbackListener.onCompleted(messages, hasUnreadMessages, daysSinceLastMessage);
            });
        }
    }

    /**
     * Deletes a message.
     */
    public static void deleteMessage(@NonNull Context context, @NonNull Message message) {
        Debug.v();
        // The broadcast and the tracking happen only in onSuccess. A failed delete is ignored, and
        // the caller is not told.
        MessageStream messageStream = new MessageStream();
        messageStream.deleteMessage(message, new MessageStream.MessageDeletedHandler() {
            @Override
            public void onSuccess() {
                // Broadcast a message that the number of messages changed.
                sendBroadcastForMessageStatusChanged(context);

                // Track.
                HashMap<String, String> propertyMap = new HashMap<>();
                propertyMap.put(context.getString(R.string.property_message_id), message.getMessageID());
                propertyMap.put(context.getString(R.string.property_message_title), message.getTitle());
                Analytics.getInstance().trackEvent(R.string.event_removed_sailthru_message, propertyMap);
            }

            @Override
            public void onFailure(@Nullable Error e) {}
        });
    }

    /**
     * Fetches supported messages.
     */
    public static void loadSupportedMessages(@NonNull final Context context, boolean trackReceived, @Nullable final Callback callbackListener) {
        // When Sailthru is not initialized, no request is made and the callback gets an empty list
        // straight away.
        Debug.v();
        if (Analytics.getInstance().isSailthruInitialized()) {
            MessageStream messageStream = new MessageStream();
            messageStream.getMessages(new MessageStream.MessagesHandler() {
                @Override
                public void onSuccess(@Nullable ArrayList<Message> messages) {
                    // A null list on success ends here without calling the callback.
                    if (messages != null) {
                        Debug.v("messages: %s", messages.size());
                        ArrayList<Message> supportedMessages = new ArrayList<>();
                        final long TIME_NOW = System.currentTimeMillis();
                        // shortestDays starts at Long.MAX_VALUE, so the first supported message
                        // always lowers it. The final value is the age of the newest kept message.
                        long shortestDays = Long.MAX_VALUE;
                        boolean hasUnreadMessages = false;

                        // Remove any messages that are not supported.
                        for (Message message : messages) {
                            String type = message.getType();
                            Debug.v("type: %s", type);
                            // Only these four types are kept. Any other type is skipped and counts
                            // toward neither the unread flag nor the age.
                            switch (type) {
                                case "video_message":
                                case "image_message":
                                case "text_message":
                                case "link_message":
                                    supportedMessages.add(message);

                                    // Check read state.
                                    if (!message.isRead()) {
                                        hasUnreadMessages = true;
                                    }

                                    // Check shortest days since date.
                                    long daysSinceLastMessage = TimeUnit.MILLISECONDS.toDays(TIME_NOW - message.getCreatedAt().getTime());
                                    if (daysSinceLastMessage < shortestDays) {
                                        shortestDays = daysSinceLastMessage;
                                    }

                                    // Track.
                                    if (trackReceived) {
                                        // With trackReceived, each kept message logs a received
                                        // event; dropped types are not logged.
                                        HashMap<String, String> propertyMap = new HashMap<>();
                                        propertyMap.put(context.getString(R.string.property_message_id), message.getMessageID());
                                        propertyMap.put(context.getString(R.string.property_message_title), message.getTitle());
                                        Analytics.getInstance().trackEvent(R.string.event_received_message, propertyMap);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        completedMessagesLoading(context, supportedMessages, hasUnreadMessages, shortestDays, callbackListener);
                    }
                }

                @Override
                public void onFailure(@Nullable Error e) {
                    // Failed.
                    if (e != null) {
                        Debug.v("Failed to download Sailthru messages: %s", e.getMessage());
                        // Reports the same empty result as the uninitialized path, so callers see
                        // a failure as an empty inbox.
                        completedMessagesLoading(context, new ArrayList<>(), false, Long.MAX_VALUE, callbackListener);
                    }
                }
            });
        } else {
            // Not initialized.
            completedMessagesLoading(context, new ArrayList<>(), false, Long.MAX_VALUE, callbackListener);
        }
    }

    /**
     * Opens the message in full screen.
     */
    private static void openFullScreenMessage(@NonNull Context context, @NonNull Message message) {
        Debug.v();
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("internal_sailthru_message");
        Bundle extraBundle = navigationItemAsset.getExtraBundle();
        // The message id travels in the extra bundle under key_message_id, for the full-screen
        // message screen to read.
        extraBundle.putString("key_message_id", message.getMessageID());
        FragmentFactory.setFragment((Activity) context, navigationItemAsset);
    }

    /**
     * Opens the message and then optionally tracks a message open event.
     */
    public static void openMessage(@NonNull Context context, @NonNull Message message, @StringRes int openEventStringResId) {
        Debug.v("message: %s", message);

        // Take action based on the message type.
        switch (message.getType()) {
            // Text and image messages always open full screen. Video plays the media URL, with the
            // message id recorded in the attachment's source properties. Links navigate inside the
            // app when the content URL maps to a supported destination, and otherwise fall back to
            // full screen. Unknown types open nothing but still reach the read-marking below.
            case "text_message":
            case "image_message":
                openFullScreenMessage(context, message);
                break;

            case "video_message":
                AttachmentAsset mediaAsset = new AttachmentAsset();
                mediaAsset.setUrl(message.getMediaURL());

                HashMap<String, String> sourceProperties = mediaAsset.getSourceProperties();
                sourceProperties.put(context.getString(R.string.property_av_resource_id), message.getMessageID());
                sourceProperties.put(context.getString(R.string.property_av_resource_type), context.getString(R.string.value_message));

                MediaHelper.startMediaAttachments(context, mediaAsset, null);
                break;

            case "link_message":
                NavigationItemAsset navigationItemAsset = Utils.getNavigationItemAssetFromUri(context, Uri.parse(message.getContentURL()));
                if (navigationItemAsset != null && NavigationDestination.isSupported(context, navigationItemAsset.getNavigationDestination())) {
                    FragmentFactory.setFragment((Activity) context, navigationItemAsset);
                } else {
                    openFullScreenMessage(context, message);
                }
                break;

            default:
                break;
        }

        // Set message read.
        MessageStream messageStream = new MessageStream();
        // On every call, whatever the type, this registers an in-app view impression and marks the
        // message read before notifying listeners.
        messageStream.registerMessageImpression(ImpressionType.IMPRESSION_TYPE_IN_APP_VIEW, message);
        messageStream.setMessageRead(message, null);

        // Broadcast a message that the number of messages changed.
        sendBroadcastForMessageStatusChanged(context);

        // Track.
        if (openEventStringResId != 0) {
            // Runs only when the caller passes a non-zero resource id; with 0, no open event is
            // logged.
            HashMap<String, String> propertyMap = new HashMap<>();
            propertyMap.put(context.getString(R.string.property_message_id), message.getMessageID());
            propertyMap.put(context.getString(R.string.property_message_title), message.getTitle());
            Analytics.getInstance().trackEvent(openEventStringResId, propertyMap);
        }
    }

    /**
     * Opens the messages.
     */
    public static void openMessages(@NonNull Context context) {
        Debug.v();
        // Shorthand for opening the message list at its first entry.
        openMessages(context, 0);
    }

    /**
     * Broadcasts a message that the number of messages changed.
     */
    public static void sendBroadcastForMessageStatusChanged(@NonNull Context context) {
        Debug.v();

        // Send broadcast.
        Intent intent = new Intent(BROADCAST_MESSAGES_STATUS_UPDATED);
        // LocalBroadcastManager delivers only to receivers registered within this app's process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    /**
     * Opens the messages with a starting index.
     */
    public static void openMessages(@NonNull Context context, int startingIndex) {
        Debug.v();
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("messages");
        Bundle extraBundle = navigationItemAsset.getExtraBundle();
        // The starting index travels in the extra bundle under key_starting_index, for the
        // messages screen to read.
        extraBundle.putInt("key_starting_index", startingIndex);
        FragmentFactory.setFragment((Activity) context, navigationItemAsset);
    }
}
