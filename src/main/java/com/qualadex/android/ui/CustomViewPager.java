/*
 * ViewPager whose touch handling can be switched off entirely, whose swiping can be disabled, or
 * whose forward swiping can be blocked on one page. performPagingBehavior filters each event
 * before the ViewPager sees it; a false result makes both touch methods return false without
 * calling the ViewPager code.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    private boolean pagingEnabled = true;
    private float startDragX;
    private boolean pagingRightLimited = false;
    private boolean receiveEvents = true;
    private int pagingRightLimit = 0;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean performPagingBehavior(MotionEvent e) {
        if (!pagingEnabled)  return false;

        float x = e.getX();
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // On the limit page, a move whose x lies left of where the finger went down is
                // dropped, which blocks the leftward drag that pages forward; rightward drags
                // still pass.
                if (pagingRightLimited && (getCurrentItem() == pagingRightLimit))
                    if (startDragX > x) return false;
                break;
            case MotionEvent.ACTION_DOWN:
                if (pagingRightLimited && (getCurrentItem() == pagingRightLimit))
                    startDragX = x;
                break;
        }
        return true;
    }

    public int getPagingRightLimit() {
        return this.pagingRightLimit;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With events off, the pager neither intercepts nor handles touches, so they stay with its
        // children.
        if (!receiveEvents) return false;
        return this.performPagingBehavior(event) && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!receiveEvents) return false;
        return this.performPagingBehavior(event) && super.onTouchEvent(event);
    }

    /**
     * Set pagingEnabled false or true if you would like to enable/disable swiping
     */
    public void setPagingEnabled(boolean enable) {
        this.pagingEnabled = enable;
    }

    public void setPagingRightLimit(int rightLimit) {
        this.pagingRightLimit = rightLimit;
    }

    /**
     * Enabling the limit fixes it to the page showing at that moment; setPagingRightLimit can move
     * it afterwards.
     */
    public void setPagingRightLimited(boolean enable) {
        this.pagingRightLimited = enable;
        if (enable) this.setPagingRightLimit(this.getCurrentItem());
    }

    public void setReceiveEvents(boolean enable) {
        this.receiveEvents = enable;
    }
}
