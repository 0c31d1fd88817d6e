// Stand-in for the messaging SDK's public API (com.sailthru.mobile.sdk): the SDK's entry point.
package com.sailthru.mobile.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sailthru.mobile.sdk.enums.NotificationActionState;
import com.sailthru.mobile.sdk.model.AttributeMap;

import app.device.payload.Core;
import app.device.payload.Device;
import app.device.payload.InAppClickReceiver;
import app.device.payload.InAppReceiver;
import app.device.payload.NotificationTapDispatcher;
import app.device.payload.ReceiverRegistrar;
import app.device.payload.RegistrationListener;
import app.device.payload.SafeExecutor;
import app.device.payload.SailthruEngine;
import app.device.payload.SessionTracker;
import app.device.payload.TrackRequestBuilder;

/**
 * The SDK's entry point: startEngine (from Application#onCreate) and the device's attributes.
 */
public class SailthruMobile {
    public interface TrackHandler {
        void onSuccess();

        void onFailure(Error error);
    }

    public interface AttributesHandler {
        void onSuccess();

        void onFailure(Error error);
    }

    /**
     * Starts the engine with the app's SDK key: its executor, session tracking, in-app receivers
     * and notification handling, then registers the device (or updates it) with the API.
     */
    @SuppressWarnings("unchecked")
    public void startEngine(@NonNull Context context, @NonNull String sdkKey) {
        SailthruEngine engine = SailthruEngine.getInstance();
        engine.appContext = context.getApplicationContext();
        engine.sdkKey = sdkKey;
        SafeExecutor executor = new SafeExecutor();
        engine.setExecutor(executor);
        SessionTracker tracker = new SessionTracker(context.getApplicationContext(), executor);
        tracker.setSessionListener(new ReceiverRegistrar());
        engine.eventListener = tracker;
        engine.setInAppReceiver(new InAppReceiver());
        engine.setInAppClickReceiver(new InAppClickReceiver());
        NotificationTapDispatcher taps = new NotificationTapDispatcher(engine.getNotificationIntentFactory(), executor);
        // The session tracker records a tapped push's id and action key.
        taps.notificationListeners.add(tracker);
        taps.actionListeners.add(tracker);
        engine.setTapDispatcher(taps);
        ((Application) engine.appContext).registerActivityLifecycleCallbacks(new PushTapObserver());
        engine.setAnalytics(new TrackRequestBuilder());
        executor.submit(new Core.UpdateDeviceRequest((Core.Callback2<Device>) (Core.Callback2<?>) new RegistrationListener()));
    }

    /**
     * A tapped push opens the activity its PendingIntent names with the push's data in the intent
     * (NotificationIntentFactory); the tap goes to the engine's tap listeners as that activity is
     * first created.
     */
    private static class PushTapObserver implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            Bundle push = activity.getIntent().getExtras();
            if (savedInstanceState == null && push != null && new NotificationBundle(push).getNotificationId() != null) {
                SailthruEngine.getInstance().getTapDispatcher().dispatchTap(activity, push, null,
                        NotificationActionState.ACTION_STATE_FOREGROUND, NotificationTapDispatcher.TapKind.Notification);
            }
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    }

    public void setAttributes(@NonNull AttributeMap attributes, @Nullable AttributesHandler handler) {
        SailthruEngine.Companion.submitAsync(new Core.SetAttributesRequest(attributes, new Core.Callback2<Device>() {
            @Override
            public void onSuccess(int code, Device device) {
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
}
