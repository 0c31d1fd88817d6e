// Stand-in for the messaging SDK's public API (com.sailthru.mobile.sdk): the device's message stream.
package com.sailthru.mobile.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sailthru.mobile.sdk.enums.ImpressionType;
import com.sailthru.mobile.sdk.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.device.payload.Core;
import app.device.payload.SailthruEngine;
import app.device.payload.SessionEvent;

/**
 * The device's message stream. Each call sends its request through the engine; the handler is
 * called on the engine's thread.
 */
public class MessageStream {
    private static int sUnreadMessageCount;

    public interface MessageStreamHandler<T> {
        void onSuccess(T value);

        void onFailure(Error error);
    }

    public interface MessagesHandler extends MessageStreamHandler<ArrayList<Message>> {
    }

    public interface MessageDeletedHandler {
        void onSuccess();

        void onFailure(Error error);
    }

    public interface OnInAppNotificationDisplayListener {
        boolean shouldPresentInAppNotification(Message message);
    }

    public void getMessages(@NonNull MessagesHandler handler) {
        SailthruEngine.Companion.submitAsync(new Core.MessagesRequest(new Core.Callback2<List<Message>>() {
            @Override
            public void onSuccess(int code, List<Message> messages) {
                handler.onSuccess(messages != null ? new ArrayList<>(messages) : null);
            }

            @Override
            public void onError(int code, @NonNull Error error) {
                handler.onFailure(error);
            }
        }));
    }

    public void getMessage(@NonNull String messageId, @NonNull MessageStreamHandler<Message> handler) {
        SailthruEngine.Companion.submitAsync(new Core.MessageRequest(messageId, callback(handler)));
    }

    public void setMessageRead(@NonNull Message message, @Nullable MessageStreamHandler<Void> handler) {
        SailthruEngine.Companion.submitAsync(new Core.MarkReadRequest(Collections.singletonList(message), callback(handler)));
    }

    public void deleteMessage(@NonNull Message message, @Nullable MessageDeletedHandler handler) {
        SailthruEngine.Companion.submitAsync(new Core.DeleteMessageRequest(message.getMessageID(), new Core.Callback2<Void>() {
            @Override
            public void onSuccess(int code, Void result) {
                if (handler != null) {
                    handler.onSuccess();
                }
            }

            @Override
            public void onError(int code, @NonNull Error error) {
                if (handler != null) {
                    handler.onFailure(error);
                }
            }
        }));
    }

    /**
     * Records the impression as a session event, sent with the next batch of events.
     */
    public void registerMessageImpression(@NonNull ImpressionType type, @NonNull Message message) {
        SessionEvent event = new SessionEvent(type.code, null);
        event.messageId = message.getMessageID();
        SailthruEngine.getInstance().dispatchEvent(event);
    }

    public void setUnreadMessageCount(int count) {
        sUnreadMessageCount = count;
    }

    private static <T> Core.Callback2<T> callback(@Nullable MessageStreamHandler<T> handler) {
        return new Core.Callback2<T>() {
            @Override
            public void onSuccess(int code, T result) {
                if (handler != null) {
                    handler.onSuccess(result);
                }
            }

            @Override
            public void onError(int code, @NonNull Error error) {
                if (handler != null) {
                    handler.onFailure(error);
                }
            }
        };
    }
}
