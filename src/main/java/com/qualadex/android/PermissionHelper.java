package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/*
** Use this class to add more app permissions as needed.
**
** To add the permission:
** - Add the permission to AndroidManifest.xml
** - Add the runtime permission to sPermissions list below
** - Add the permission check in handleResults as needed
*/
public abstract class PermissionHelper {

    // Constants
    public static final String PREFS_CHECKED_PERMISSIONS = "prefs_checked_permissions";

    /**
     * Nothing is ever added to this list, so no permission is currently requested or reported.
     */
    private static ArrayList<String> sPermissions = new ArrayList<>();

    public static void checkRuntimePermissions(@NonNull Activity activity) {
        Debug.v();

        ArrayList<String> permissionsToRequest = new ArrayList<>();
        for (String permission : sPermissions) {
            if (!hasGrantedPermission(activity, permission)) {
                permissionsToRequest.add(permission);
            }
        }

        if (permissionsToRequest.size() > 0) {
            // The request code must match the one checked in the activity's result callback.
            ActivityCompat.requestPermissions(activity, permissionsToRequest.toArray(new String[0]), RequestCode.RUNTIME_PERMISSIONS);
        }
    }

    public static String getUserPermissionsSettings(@NonNull Context context) {
        StringBuilder permissionsBuilder = new StringBuilder("Permissions: ");
        for (String permission : sPermissions) {
            permissionsBuilder.append(String.format("<br> %s: %s", permission, hasGrantedPermission(context, permission) ? "Granted" : "Not Granted"));
        }
        return permissionsBuilder.toString();
    }

    public static void handleResults(String[] permissions, int[] grantResults) {
        // Only logs each result; the permissions array is not read.
        for (int idx = 0; idx < grantResults.length; ++idx) {
            if (grantResults[idx] == PackageManager.PERMISSION_GRANTED) {
                Debug.v("Permission granted.");
            } else {
                Debug.v("Permission denied.");
            }
        }
    }

    public static boolean hasGrantedPermission(Context context, String permission) {
        // A null context or permission reports not granted instead of throwing.
        boolean granted = context != null && permission != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        Debug.v("permission: %s, granted: %b", permission, granted);
        return granted;
    }
}
