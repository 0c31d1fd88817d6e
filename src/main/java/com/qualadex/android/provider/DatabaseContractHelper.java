package com.qualadex.android.provider;

import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * Flags that travel with a {@link DatabaseContract} URI as query parameters, which the URI matcher
 * ignores.
 */
public final class DatabaseContractHelper {
    private static final String CALLER_IS_SYNC_ADAPTER = "caller_is_sync_adapter";
    private static final String DISTINCT = "distinct";
    private static final String OVERRIDE_USER_ID = "override_user_id";

    private DatabaseContractHelper() {
    }

    /**
     * Scopes the URI to the given user instead of the active one.
     */
    public static Uri addOverrideUserId(Uri uri, String userId) {
        // Appends rather than replaces, so a URI that already carries an override keeps it:
        // getOverrideUserId reads only the first value.
        return uri.buildUpon().appendQueryParameter(OVERRIDE_USER_ID, userId).build();
    }

    @Nullable
    public static String getOverrideUserId(Uri uri) {
        // Null when no override was added.
        return uri.getQueryParameter(OVERRIDE_USER_ID);
    }

    /**
     * Marks the URI as written by the sync adapter, so the provider does not notify observers.
     */
    public static Uri setUriAsCalledFromSyncAdapter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(CALLER_IS_SYNC_ADAPTER, "true").build();
    }

    public static boolean isUriCalledFromSyncAdapter(Uri uri) {
        // Absent means false; a present value counts as true unless it is "false" or "0", ignoring
        // case.
        return uri.getBooleanQueryParameter(CALLER_IS_SYNC_ADAPTER, false);
    }

    /**
     * Makes a projection's first column select distinct rows.
     */
    public static String formatQueryDistinctParameter(String column) {
        return "DISTINCT " + column;
    }

    public static boolean isQueryDistinct(Uri uri) {
        return uri.getBooleanQueryParameter(DISTINCT, false);
    }
}
