// Stand-in for the messaging SDK's public API (com.sailthru.mobile.sdk): a push notification's action buttons.
package com.sailthru.mobile.sdk;

import android.content.Intent;

import androidx.core.app.RemoteInput;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of action buttons that a push notification can ask for by the category's ID.
 */
public class NotificationCategory {
    /**
     * One action: a the intent it sends (or none), b its title, c the category ID, d its reply
     * input (or none), f the PendingIntent flags.
     */
    public static class a_2 {
        public final Intent a;
        public final String b;
        public final String c;
        public final RemoteInput d;
        public final int f;

        a_2(Intent a, String b, String c, RemoteInput d, int f) {
            this.a = a;
            this.b = b;
            this.c = c;
            this.d = d;
            this.f = f;
        }
    }

    /**
     * A tapped action: its title and the category ID.
     */
    public static class ActionItem {
        public CharSequence action;
        public String label;
    }

    private final String mId;
    private final List<a_2> mActions = new ArrayList<>();

    public NotificationCategory(String id) {
        mId = id;
    }

    /**
     * The icon argument is ignored in this stub, unlike the SDK, which shows it on the action's
     * button.
     */
    public NotificationCategory addAction(int icon, String title, Intent intent, int flags) {
        mActions.add(new a_2(intent, title, mId, null, flags));
        return this;
    }
}
