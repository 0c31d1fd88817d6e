// Stand-in for MPAndroidChart (com.github.mikephil.charting): one value of a data set.
package com.github.mikephil.charting.data;

/**
 * A value at x with any data the caller attaches.
 */
public class Entry {
    private final float mX;
    private final float mY;
    private final Object mData;

    public Entry(float x, float y, Object data) {
        mX = x;
        mY = y;
        mData = data;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public Object getData() {
        return mData;
    }
}
