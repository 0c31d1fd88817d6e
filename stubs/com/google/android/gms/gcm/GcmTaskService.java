// Stand-in for Play services GCM (com.google.android.gms.gcm): the service type tasks run in.
package com.google.android.gms.gcm;

import android.app.Service;

/**
 * A service that scheduled tasks are addressed to.
 */
public abstract class GcmTaskService extends Service {
}
