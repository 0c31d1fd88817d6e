// Stand-in for the Localytics SDK (com.localytics.android:library): a callback taking one value.
package com.localytics.android;

interface LocalyticsConsumer<T> {
    void consume(T value);
}
