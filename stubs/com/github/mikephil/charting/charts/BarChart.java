// Stand-in for MPAndroidChart (com.github.mikephil.charting): a plain bar chart view.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Draws the bars of one data set side by side (entry x is the slot), the y axis' limit lines, the
 * x labels under the bars and the marker over the highlighted bar. A tap highlights the bar under
 * it and tells the listener. Zoom, animation, legend and description are not drawn.
 */
public class BarChart extends View {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mLeftAxis = new YAxis();
    private final YAxis mRightAxis = new YAxis();
    private final ComponentBase mLegend = new ComponentBase();
    private final ComponentBase mDescription = new ComponentBase();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData mData;
    private Highlight mHighlight;
    private MarkerView mMarker;
    private OnChartValueSelectedListener mListener;
    private float mExtraTopOffset;
    private float mExtraBottomOffset;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f,
                getResources().getDisplayMetrics()));
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mLeftAxis : mRightAxis;
    }

    public ComponentBase getLegend() {
        return mLegend;
    }

    public ComponentBase getDescription() {
        return mDescription;
    }

    public void setData(BarData data) {
        mData = data;
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mListener = listener;
    }

    public void setExtraTopOffset(float offset) {
        mExtraTopOffset = offset;
    }

    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = offset;
    }

    /**
     * Ignored in this stub, unlike MPAndroidChart, which widens the x range by half a bar width on
     * each side so the outer bars are not cut off.
     */
    public void setFitBars(boolean enabled) {
    }

    public void setDrawValueAboveBar(boolean enabled) {
    }

    /**
     * Ignored here; in MPAndroidChart this makes a pinch zoom both axes together.
     */
    public void setPinchZoom(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    /**
     * Ignored in this stub, unlike MPAndroidChart, which keeps at least this many dp between the
     * view's edges and the chart content.
     */
    public void setMinOffset(float minOffset) {
    }

    /** The area the bars are drawn in: the view less its padding, the offsets and the label row. */
    public RectF getContentRect() {
        float labelHeight = mPaint.getTextSize() * 1.5f;
        return new RectF(getPaddingLeft(), getPaddingTop() + mExtraTopOffset,
                getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom() - mExtraBottomOffset - labelHeight);
    }

    /** Highlights the bar at x (the data set index is ignored: there is one set). */
    public void highlightValue(float x, int dataSetIndex, boolean callListener) {
        BarEntry entry = mData == null ? null : mData.getDataSet().getEntryForXValue(x);
        mHighlight = entry == null ? null : new Highlight(x, dataSetIndex);
        if (callListener && mListener != null) {
            if (entry != null) {
                mListener.onValueSelected(entry, mHighlight);
            } else {
                mListener.onNothingSelected();
            }
        }
        invalidate();
    }

    /** Highlights the first of the given values; null or none clears the highlight. */
    public void highlightValues(Highlight[] highlights) {
        mHighlight = highlights == null || highlights.length == 0 ? null : highlights[0];
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each lifted touch, even at the end of a drag, highlights again. MPAndroidChart clears
        // the highlight when a tap hits the bar already highlighted; this stub highlights that bar
        // again.
        if (event.getAction() == MotionEvent.ACTION_UP && mData != null) {
            RectF content = getContentRect();
            int count = mData.getDataSet().getValues().size();
            if (count > 0 && content.width() > 0) {
                highlightValue((int) ((event.getX() - content.left) / content.width() * count), 0, true);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        BarDataSet dataSet = mData.getDataSet();
        YAxis axis = getAxis(dataSet.getAxisDependency());
        RectF content = getContentRect();
        float bottom = axis.getAxisMinimum();
        float top = axis.getAxisMaximum(dataSet.getYMax());
        if (dataSet.getValues().isEmpty() || top <= bottom || content.width() <= 0 || content.height() <= 0) {
            return;
        }
        float scale = content.height() / (top - bottom);
        float slot = content.width() / dataSet.getValues().size();
        float density = getResources().getDisplayMetrics().density;

        for (LimitLine limitLine : axis.getLimitLines()) {
            float y = content.bottom - (limitLine.getLimit() - bottom) * scale;
            mPaint.setColor(limitLine.getLineColor());
            mPaint.setStrokeWidth(limitLine.getLineWidth() * density);
            canvas.drawLine(content.left, y, content.right, y, mPaint);
        }

        float baseline = content.bottom + bottom * scale;
        for (BarEntry entry : dataSet.getValues()) {
            float centerX = content.left + slot * (entry.getX() + 0.5f);
            float halfWidth = slot * mData.getBarWidth() / 2f;
            float barTop = content.bottom - (entry.getY() - bottom) * scale;
            boolean highlighted = mHighlight != null && mHighlight.getX() == entry.getX();
            mPaint.setColor(highlighted ? dataSet.getHighLightColor() : dataSet.getColor());
            canvas.drawRect(centerX - halfWidth, Math.min(barTop, baseline), centerX + halfWidth,
                    Math.max(barTop, baseline), mPaint);
            if (mXAxis.isEnabled() && mXAxis.getValueFormatter() != null) {
                mPaint.setColor(mXAxis.getTextColor());
                canvas.drawText(mXAxis.getValueFormatter().getFormattedValue(entry.getX()), centerX,
                        getHeight() - getPaddingBottom() - mExtraBottomOffset - mPaint.descent(), mPaint);
            }
            if (highlighted) {
                mHighlight.setDraw(centerX, barTop);
            }
        }

        if (mHighlight != null && mMarker != null) {
            BarEntry entry = dataSet.getEntryForXValue(mHighlight.getX());
            if (entry != null) {
                mMarker.refreshContent(entry, mHighlight);
                mMarker.draw(canvas, mHighlight.getDrawX(), mHighlight.getDrawY());
            }
        }
    }
}
