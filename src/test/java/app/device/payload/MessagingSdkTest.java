package app.device.payload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.qualadex.stub.StubServer;
import com.sailthru.mobile.sdk.MessageActivity;
import com.sailthru.mobile.sdk.MessageStream;
import com.sailthru.mobile.sdk.SailthruMobile;
import com.sailthru.mobile.sdk.model.AttributeMap;
import com.sailthru.mobile.sdk.model.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The messaging SDK against the stand-in server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessagingSdkTest {
    private final StubServer mServer = new StubServer();

    @Before
    public void setUp() throws Exception {
        mServer.start(0);
        System.setProperty("app.net.http.baseUrl", mServer.getUrl());
        Device.cachedDevice = null;
        new SailthruMobile().startEngine(RuntimeEnvironment.getApplication(), "test-key");
        // The executor runs one task at a time, so this waits for the device registration.
        SailthruEngine.getInstance().getEngine().submit(() -> { }).get(10, TimeUnit.SECONDS);
    }

    @After
    public void tearDown() {
        SailthruEngine.getInstance().getEngine().shutdownNow();
        mServer.stop();
        System.clearProperty("app.net.http.baseUrl");
    }

    @Test
    public void startEngineRegistersDevice() {
        String deviceId = Device.fromCache().getDeviceId();
        assertNotNull(deviceId);
        JsonObject device = mServer.getMessaging().getDevice(deviceId);
        assertEquals("Android", device.get("os_name").getAsString());
    }

    @Test
    public void setAttributesStoresAttributeOnServer() throws Exception {
        AttributeMap attributes = new AttributeMap();
        attributes.putString("user_classification", "student");
        CompletableFuture<Boolean> done = new CompletableFuture<>();
        new SailthruMobile().setAttributes(attributes, new SailthruMobile.AttributesHandler() {
            @Override
            public void onSuccess() {
                done.complete(true);
            }

            @Override
            public void onFailure(Error error) {
                done.completeExceptionally(error);
            }
        });
        assertTrue(done.get(10, TimeUnit.SECONDS));

        JsonObject custom = mServer.getMessaging().getDevice(Device.fromCache().getDeviceId()).getAsJsonObject("custom");
        assertEquals("student", custom.getAsJsonObject("user_classification").get("value").getAsString());
        assertEquals("student", Device.fromCache().getAttribute("user_classification").getValue());
    }

    @Test
    public void messageStreamFetchesAndMarksMessages() throws Exception {
        JsonObject json = new JsonObject();
        json.addProperty("title", "Exam tips");
        json.addProperty("type", "text_message");
        mServer.getMessaging().addMessage(Device.fromCache().getDeviceId(), json);

        ArrayList<Message> messages = fetchMessages();
        assertEquals(1, messages.size());
        assertEquals("Exam tips", messages.get(0).getTitle());
        assertFalse(messages.get(0).isRead());

        CompletableFuture<Void> marked = new CompletableFuture<>();
        new MessageStream().setMessageRead(messages.get(0), handler(marked));
        marked.get(10, TimeUnit.SECONDS);
        assertTrue(fetchMessages().get(0).isRead());
    }

    @Test
    public void pushBundleOpensMessageActivity() {
        Bundle push = new Bundle();
        push.putString("com.sailthru.mobile.sdk.MESSAGE_ID", "m1");
        PendingIntent pendingIntent = new NotificationIntentFactory().createPendingIntent(RuntimeEnvironment.getApplication(), push);

        Intent[] intents = shadowOf(pendingIntent).getSavedIntents();
        Intent intent = intents[intents.length - 1];
        assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("m1", intent.getStringExtra("com.sailthru.mobile.sdk.MESSAGE_ID"));
    }

    private ArrayList<Message> fetchMessages() throws Exception {
        CompletableFuture<ArrayList<Message>> result = new CompletableFuture<>();
        new MessageStream().getMessages(new MessageStream.MessagesHandler() {
            @Override
            public void onSuccess(ArrayList<Message> value) {
                result.complete(value);
            }

            @Override
            public void onFailure(Error error) {
                result.completeExceptionally(error);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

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
