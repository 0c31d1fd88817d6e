/*
 * Wraps event data as a JSON track request whose callback forwards the result to an optional
 * handler.
 */
package app.device.payload;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sailthru.mobile.sdk.SailthruMobile;

import java.util.HashMap;

import org.json.JSONObject;

public class TrackRequestBuilder {

    // Builds a track event request, adding the current notification id to the event data.
    public final Core.TrackEventRequest buildTrackRequest(@NonNull HashMap<String, Object> eventData, @Nullable final SailthruMobile.TrackHandler handler) {
        SessionTracker st = SailthruEngine.getInstance().eventListener;
        // Writes into the caller's map, replacing any notification_id already there; the value is
        // null when the engine has no session tracker.
        eventData.put("notification_id", st != null ? st.notificationId : null);

        JSONObject json = new JSONObject(eventData);

        return new Core.TrackEventRequest(json, new Core.Callback2() {
            @Override
            public void onSuccess(int code, Object body) {
                // The status code and body are ignored; a null handler makes both callbacks
                // no-ops.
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
        });
    }
}
