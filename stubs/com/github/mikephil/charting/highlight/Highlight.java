// Stand-in for MPAndroidChart (com.github.mikephil.charting): a highlighted value and where it is drawn.
package com.github.mikephil.charting.highlight;

/**
 * The highlighted entry's x value; the chart sets the drawn position (the bar's top centre) each
 * time it draws.
 */
public class Highlight {
    private final float mX;
    private float mDrawX;
    private float mDrawY;

    /** The stand-in chart holds one data set, so the index is not kept. */
    public Highlight(float x, int dataSetIndex) {
        mX = x;
    }

    public float getX() {
        return mX;
    }

    public void setDraw(float x, float y) {
        mDrawX = x;
        mDrawY = y;
    }

    public float getDrawX() {
        return mDrawX;
    }

    public float getDrawY() {
        return mDrawY;
    }
}
