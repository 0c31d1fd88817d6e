/*
 * Stand-in for Firebase Performance (com.google.firebase:firebase-perf, not served): only the
 * members the app calls. Traces are not reported anywhere.
 */
package com.google.firebase.perf.metrics;

public class Trace {

    public void incrementMetric(String metricName, long incrementBy) {
    }

    public void stop() {
    }
}
