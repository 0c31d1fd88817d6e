/*
 * Starts the app's messaging SDK against a local messaging API object and checks what reaches that
 * API: device registration and re-registration, custom attributes, message impressions, reading,
 * marking and deleting messages, the message screen, the intents built for a push tap, and the SDK
 * refusing requests from certain call sites. Most tests first wait for the engine to finish its
 * queued work, then act through the SDK's public classes and read results back from mApi. SDK
 * callbacks are wrapped into CompletableFutures by the handler helpers, so every asynchronous step
 * blocks with a timeout and SDK errors surface as ExecutionException causes.
 */
package app.device.payload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qualadex.android.AppHost;
import com.qualadex.android.AppTest;
import com.qualadex.android.activity.SplashActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.stub.MessagingApi;
import com.sailthru.mobile.sdk.MessageActivity;
import com.sailthru.mobile.sdk.MessageStream;
import com.sailthru.mobile.sdk.SailthruMobile;
import com.sailthru.mobile.sdk.enums.ImpressionType;
import com.sailthru.mobile.sdk.enums.NotificationActionState;
import com.sailthru.mobile.sdk.model.AttributeMap;
import com.sailthru.mobile.sdk.model.Message;

import org.junit.Test;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * The messaging SDK as the app starts it (App, Analytics.init with the manifest's key) against the
 * messaging API's stand-in: jobs 72-78.
 */
public class MessagingSdkTest extends AppTest {
    /**
     * The API object the app host's server exposes; tests add messages to it and read devices and
     * events back from it.
     */
    private final MessagingApi mApi = AppHost.server().getMessaging();

    @Test
    public void appStartRegistersTheDeviceAndRegistersAgainWhenTheApiLostIt() throws Exception {
        // Registration is queued on the engine when the app starts, so the device can be read from
        // the API only after that queue drains.
        awaitEngine();
        JsonObject device = mApi.getDevice(Device.fromCache().getDeviceId());
        assertEquals("Android", device.get("os_name").getAsString());
        assertEquals("14.1.0", device.get("sdk_version").getAsString());

        // A later start with an ID the API does not know (404): the device is registered anew.
        AppHost.app().getSharedPreferences("CorePushPrefs", Context.MODE_PRIVATE).edit()
                .putString("CARNIVAL_KEY_DEVICE_ID" + SailthruEngine.getInstance().sdkKey, "lost-device").commit();
        // Clearing the cached device makes the next lookup read the planted ID from preferences
        // rather than return the device held in memory.
        Device.cachedDevice = null;
        // The fetch is made with the planted ID, which the API does not know; it still succeeds
        // with an empty list after the device is registered again.
        assertTrue(fetchMessages().isEmpty());
        String deviceId = Device.fromCache().getDeviceId();
        assertNotEquals("lost-device", deviceId);
        assertEquals("Android", mApi.getDevice(deviceId).get("os_name").getAsString());
    }

    @Test
    public void attributesTheAppSetsAreMergedIntoTheDeviceProfile() throws Exception {
        awaitEngine();
        // Attributes are sent through the engine, so the second awaitEngine is what lets both
        // reach the API before the device is read back.
        Analytics.getInstance().setSailthruAttribute("graduation_date", "May 2027");
        Analytics.getInstance().setSailthruAttribute("test_date", "June 2027");
        awaitEngine();

        JsonObject custom = mApi.getDevice(Device.fromCache().getDeviceId()).getAsJsonObject("custom");
        // Each custom attribute is stored as an object holding its value and its type; a text
        // value gets the type string.
        assertEquals("May 2027", custom.getAsJsonObject("graduation_date").get("value").getAsString());
        assertEquals("string", custom.getAsJsonObject("test_date").get("type").getAsString());
        assertEquals("June 2027", custom.getAsJsonObject("test_date").get("value").getAsString());
    }

    @Test
    public void messageImpressionsAreSentTogetherWithTheNextBatchOfSessionEvents() throws Exception {
        awaitEngine();
        addMessage("Exam tips");
        Message message = fetchMessages().get(0);
        // Two impressions of different kinds for the same message; they wait for the next event
        // batch instead of being sent at once.
        new MessageStream().registerMessageImpression(ImpressionType.IMPRESSION_TYPE_IN_APP_VIEW, message);
        new MessageStream().registerMessageImpression(ImpressionType.IMPRESSION_TYPE_DETAIL_VIEW, message);

        // Blocks until the SDK's event listener flushes its batch, for at most 30 seconds.
        SailthruEngine.getInstance().eventListener.getFlushFuture().get(30, TimeUnit.SECONDS);
        JsonArray events = mApi.getEvents(Device.fromCache().getDeviceId());
        assertEquals(2, events.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(message.getMessageID(), events.get(i).getAsJsonObject().get("message_id").getAsString());
        }
        // The two events may arrive in either order, so their codes are put into a sorted set and
        // compared as one string.
        assertEquals("[2001, 2002]", new java.util.TreeSet<>(java.util.Arrays.asList(
                events.get(0).getAsJsonObject().get("code").getAsInt(), events.get(1).getAsJsonObject().get("code").getAsInt())).toString());
    }

    @Test
    public void messageStreamReadsMarksAndDeletesMessages() throws Exception {
        awaitEngine();
        addMessage("Exam tips");
        Message message = fetchMessages().get(0);
        // A newly added message starts unread.
        assertFalse(message.isRead());

        CompletableFuture<Void> marked = new CompletableFuture<>();
        // handler(marked) completes the future when the SDK reports success, or fails it with the
        // SDK's error, so get() either returns or throws.
        new MessageStream().setMessageRead(message, handler(marked));
        marked.get(10, TimeUnit.SECONDS);
        assertTrue(fetchMessages().get(0).isRead());

        CompletableFuture<Void> deleted = new CompletableFuture<>();
        new MessageStream().deleteMessage(message, new MessageStream.MessageDeletedHandler() {
            @Override
            public void onSuccess() {
                deleted.complete(null);
            }

            @Override
            public void onFailure(Error error) {
                deleted.completeExceptionally(error);
            }
        });
        deleted.get(10, TimeUnit.SECONDS);
        assertTrue(fetchMessages().isEmpty());

        // The deleted message is gone for good.
        CompletableFuture<Message> gone = new CompletableFuture<>();
        // Looks the deleted message up by its ID; success here would mean it still exists.
        new MessageStream().getMessage(message.getMessageID(), handler(gone));
        try {
            gone.get(10, TimeUnit.SECONDS);
            // Reached only when the lookup succeeded, which counts as a failure.
            throw new AssertionError("a deleted message was found");
        } catch (ExecutionException e) {
            // The SDK error arrives as the cause of the ExecutionException and carries the HTTP
            // status, which must be 404.
            assertEquals(404, ((com.sailthru.mobile.sdk.HttpError) e.getCause()).code);
        }
    }

    @Test
    public void messageScreenClosesWhenItsMessageCannotBeLoaded() throws Exception {
        AppHost host = new AppHost();
        awaitEngine();
        // Opens the message screen for an ID that was never added to the API.
        Activity screen = host.start(MessageActivity.intentForMessage(AppHost.app(), null, "no-such-message"));
        awaitEngine();
        // Once the failing load has run on the engine, settling leaves no screen on top, which
        // means the message screen closed itself.
        screen = host.settle();
        assertNull(screen);
    }

    @Test
    public void pushTapOpensTheMessageOverTheAppOrTheAppWithThePushData() {
        Bundle push = new Bundle();
        push.putString("com.sailthru.mobile.sdk.MESSAGE_ID", "m1");
        // A push naming a message builds a pending intent holding two intents: the splash screen
        // below and the message screen on top, which carries the message ID.
        Intent[] intents = shadowOf(SailthruEngine.getInstance().getNotificationIntentFactory().createPendingIntent(AppHost.app(), push)).getSavedIntents();
        assertEquals(SplashActivity.class.getName(), intents[0].getComponent().getClassName());
        assertEquals(MessageActivity.class.getName(), intents[1].getComponent().getClassName());
        assertEquals("m1", intents[1].getStringExtra("com.sailthru.mobile.sdk.MESSAGE_ID"));

        Bundle plain = new Bundle();
        plain.putString("deeplink", "https://links.example/deeplinks/82/messages");
        // A push with a deeplink but no message ID opens just the splash screen, which gets the
        // deeplink as an extra.
        PendingIntent tap = SailthruEngine.getInstance().getNotificationIntentFactory().createPendingIntent(AppHost.app(), plain);
        Intent launch = shadowOf(tap).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("https://links.example/deeplinks/82/messages", launch.getStringExtra("deeplink"));
    }

    @Test
    public void requestsAreRefusedFromApplicationOnCreateAndFromNotificationListeners() throws Exception {
        awaitEngine();
        CompletableFuture<Error> fromOnCreate = new CompletableFuture<>();
        // An anonymous Application whose onCreate calls the SDK, called here by hand, so the SDK
        // sees a request made from inside Application#onCreate().
        new Application() {
            @Override
            public void onCreate() {
                AttributeMap attributes = new AttributeMap();
                attributes.putString("user_classification", "student");
                new SailthruMobile().setAttributes(attributes, new SailthruMobile.AttributesHandler() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure(Error error) {
                        fromOnCreate.complete(error);
                    }
                });
            }
        }.onCreate();
        // The refusal comes back through the handler's onFailure, and its message names the call
        // site.
        assertTrue(fromOnCreate.get(10, TimeUnit.SECONDS).getMessage().contains("Application#onCreate()"));

        CompletableFuture<ArrayList<Message>> fromListener = new CompletableFuture<>();
        NotificationTapDispatcher dispatcher = SailthruEngine.getInstance().getTapDispatcher();
        // A notification listener that itself asks for messages, so the request is made while the
        // dispatcher runs its listeners.
        dispatcher.notificationListeners.add((context, bundle) -> new MessageStream().getMessages(messagesHandler(fromListener)));
        // A foreground tap with an empty bundle is enough to run the listener.
        dispatcher.dispatchTap(AppHost.app(), new Bundle(), null, NotificationActionState.ACTION_STATE_FOREGROUND,
                NotificationTapDispatcher.TapKind.Notification);
        try {
            // Returning normally would mean the request went through, so the test fails.
            fromListener.get(10, TimeUnit.SECONDS);
            throw new AssertionError("a request ran from a listener");
        } catch (ExecutionException e) {
            assertTrue(e.getCause().getMessage().contains("while executing a listener"));
        }
    }

    /** Waits until the engine ran what it was given (its one thread runs tasks in order). */
    private static void awaitEngine() throws Exception {
        // The empty task can only finish after everything submitted before it, so waiting on it
        // shows the queue has drained; the wait is capped at 30 seconds.
        SailthruEngine.getInstance().getExecutor().submit(() -> { }).get(30, TimeUnit.SECONDS);
    }

    /**
     * Adds a text message with the given title for the current device on the API, for the next
     * fetch to find.
     */
    private void addMessage(String title) {
        JsonObject json = new JsonObject();
        json.addProperty("title", title);
        json.addProperty("type", "text_message");
        mApi.addMessage(Device.fromCache().getDeviceId(), json);
    }

    /**
     * Waits up to 10 seconds for the message list; an SDK failure is rethrown by get() as an
     * ExecutionException whose cause is the SDK's error.
     */
    private static ArrayList<Message> fetchMessages() throws Exception {
        CompletableFuture<ArrayList<Message>> result = new CompletableFuture<>();
        new MessageStream().getMessages(messagesHandler(result));
        return result.get(10, TimeUnit.SECONDS);
    }

    private static MessageStream.MessagesHandler messagesHandler(CompletableFuture<ArrayList<Message>> result) {
        return new MessageStream.MessagesHandler() {
            @Override
            public void onSuccess(ArrayList<Message> value) {
                result.complete(value);
            }

            @Override
            public void onFailure(Error error) {
                result.completeExceptionally(error);
            }
        };
    }

    /**
     * Generic form for MessageStream calls that answer with one value; the mark-read step uses it
     * with a Void future.
     */
    private static <T> MessageStream.MessageStreamHandler<T> handler(CompletableFuture<T> result) {
        return new MessageStream.MessageStreamHandler<T>() {
            @Override
            public void onSuccess(T value) {
                result.complete(value);
            }

            @Override
            public void onFailure(Error error) {
                result.completeExceptionally(error);
            }
        };
    }
}
