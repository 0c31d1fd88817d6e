/*
 * Stand-in for Firebase Performance (com.google.firebase:firebase-perf, not served): only the
 * members the app calls. Traces are not reported anywhere.
 */
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {

    /**
     * Creates and starts a trace.
     */
    public static Trace startTrace(String traceName) {
        return new Trace();
    }
}
