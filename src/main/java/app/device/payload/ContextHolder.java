/*
 * Gives subclasses such as DeviceManager the application context and a private preferences file.
 * The context is a static field shared by every instance and taken from the engine singleton on
 * first use, while each instance opens its own preferences handle lazily, only after the context
 * lookup has succeeded.
 */
package app.device.payload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public class ContextHolder {
    @SuppressLint("StaticFieldLeak")
    public static Context appContext = null;
    public SharedPreferences prefs = null;

    @NonNull
    public static Context getContext() {
        // The context is taken from SailthruEngine once and kept; it throws until the engine is
        // started.
        if (appContext == null) {
            appContext = SailthruEngine.getInstance().appContext;

            if (appContext == null) {
                throw new IllegalStateException("Sailthru Mobile has not been initialised. Make sure startEngine() is being called from your Application#onCreate() method");
            }
        }

        return appContext;
    }

    @NonNull
    public SharedPreferences getPrefs() {
        Context context = getContext();
        if(prefs == null) {
            // Same file that PrefsEventStore writes its event set into.
            prefs = context.getSharedPreferences("CorePushPrefs", Context.MODE_PRIVATE);
        }

        return prefs;
    }
}
