// Stand-in for the messaging SDK's public API (com.sailthru.mobile.sdk): the SDK's entry point.
package com.sailthru.mobile.sdk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
        engine.pushToken = sdkKey;
        SafeExecutor executor = new SafeExecutor();
        engine.setEngine(executor);
        SessionTracker tracker = new SessionTracker(context.getApplicationContext(), executor);
        tracker.setSessionListener(new ReceiverRegistrar());
        engine.eventListener = tracker;
        engine.setStorage(new InAppReceiver());
        engine.setClient(new InAppClickReceiver());
        engine.setSession(new NotificationTapDispatcher(engine.getPreferences(), executor));
        engine.setAnalytics(new TrackRequestBuilder());
        executor.submit(new Core.UpdateDeviceRequest((Core.Callback2<Device>) (Core.Callback2<?>) new RegistrationListener()));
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
