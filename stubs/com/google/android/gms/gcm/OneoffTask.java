// Stand-in for Play services GCM (com.google.android.gms.gcm): a task to run once in a time window.
package com.google.android.gms.gcm;

import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * A one-off task for {@link GcmNetworkManager}, which runs no tasks here, so none of its settings
 * is kept.
 */
public class OneoffTask {
    private OneoffTask() {
    }

    public static class Builder {
        @NonNull
        public Builder setService(@NonNull Class<? extends GcmTaskService> service) {
            return this;
        }

        @NonNull
        public Builder setTag(@NonNull String tag) {
            return this;
        }

        @NonNull
        public Builder setExecutionWindow(long windowStartSeconds, long windowEndSeconds) {
            return this;
        }

        @NonNull
        public Builder setUpdateCurrent(boolean updateCurrent) {
            return this;
        }

        @NonNull
        public Builder setRequiredNetwork(int requiredNetworkState) {
            return this;
        }

        @NonNull
        public Builder setRequiresCharging(boolean requiresCharging) {
            return this;
        }

        @NonNull
        public Builder setExtras(Bundle extras) {
            return this;
        }

        @NonNull
        public OneoffTask build() {
            // Never checks its settings. The GCM builder throws without a service, tag or window.
            return new OneoffTask();
        }
    }
}
