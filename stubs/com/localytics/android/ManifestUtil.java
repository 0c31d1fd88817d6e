// Stand-in for the Localytics SDK (com.localytics.android:library): checks on the app's manifest.
package com.localytics.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import androidx.annotation.NonNull;

class ManifestUtil {
    private ManifestUtil() {
    }

    /** Whether the manifest declares the service class itself. */
    static boolean isServiceInManifest(@NonNull Context context, @NonNull String className, @NonNull Logger logger) {
        for (ServiceInfo service : getServices(context, logger)) {
            if (className.equals(service.name)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the manifest declares a subclass of the service class. */
    static boolean isServiceSubclassedInManifest(@NonNull Context context, @NonNull String className, @NonNull Logger logger) {
        try {
            Class<?> serviceClass = Class.forName(className);
            for (ServiceInfo service : getServices(context, logger)) {
                if (serviceClass.isAssignableFrom(Class.forName(service.name))) {
                    return true;
                }
            }
        } catch (ClassNotFoundException e) {
            logger.log(Logger.LogLevel.ERROR, "Service class not found", e);
        }
        return false;
    }

    @NonNull
    private static ServiceInfo[] getServices(@NonNull Context context, @NonNull Logger logger) {
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            return services != null ? services : new ServiceInfo[0];
        } catch (PackageManager.NameNotFoundException e) {
            logger.log(Logger.LogLevel.ERROR, "Package not found", e);
            return new ServiceInfo[0];
        }
    }
}
