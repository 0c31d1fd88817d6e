package com.qualadex.android;

import android.accounts.Account;
import android.content.ContentResolver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Robolectric's ContentResolver with the sync state the platform reports: a requested sync is
 * pending until {@link AppHost} runs it, and active while it runs.
 */
@Implements(ContentResolver.class)
public class SyncingContentResolver extends ShadowContentResolver {

    /**
     * Pending means requested and not yet started, so the two checks below never both return true
     * while AppHost runs a sync.
     */
    @Implementation
    protected static boolean isSyncPending(Account account, String authority) {
        Status status = getStatus(account, authority);
        // A null status counts as no request for this account and authority.
        return !AppHost.sSyncRunning && status != null && status.syncRequests > 0;
    }

    @Implementation
    protected static boolean isSyncActive(Account account, String authority) {
        // Depends only on AppHost's flag, whatever account or authority is asked about.
        return AppHost.sSyncRunning;
    }
}
