package com.qualadex.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.R;

/**
 * Seek bar with a header and labelled bounds that reports values in lowerLimit..upperLimit, while
 * the SeekBar itself runs from 0 to their difference.
 */
public class HeaderSeekBar extends LinearLayout {

    private TextView mHeaderText;
    private SeekBar mSeekBar;
    private TextView mLowerLimitText;
    private TextView mUpperLimitText;

    private int mLowerLimit;

    public HeaderSeekBar(@NonNull Context context) {
        super(context);

        initialize(context, null);
    }

    public HeaderSeekBar(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context, attrs);
    }

    private void initialize(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Inflate layout
        inflate(context, R.layout.header_seek_bar, this);

        // Get component views
        mHeaderText = findViewById(R.id.header_text);
        mSeekBar = findViewById(R.id.seek_bar);
        mLowerLimitText = findViewById(R.id.limit_lower);
        mUpperLimitText = findViewById(R.id.limit_upper);

        // Defaults for limits
        int lowerLimit = 0;
        int upperLimit = 0;

        // Get custom attributes
        if (attrs != null)
        {
            // Limits default to 0 when attributes are missing, giving a range of 0..0.
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.HeaderSeekBar);

            // Get custom seek bar thumb attribute
            Drawable thumbDrawable = attributes.getDrawable(R.styleable.HeaderSeekBar_thumb);
            if (thumbDrawable != null)
            {
                // Set the thumb for the seek bar
                setThumbDrawable(thumbDrawable);
            }

            // Get custom seek bar limits
            lowerLimit = attributes.getInteger(R.styleable.HeaderSeekBar_lowerLimit, lowerLimit);
            upperLimit = attributes.getInteger(R.styleable.HeaderSeekBar_upperLimit, upperLimit);

            attributes.recycle();
        }

        // Set the seek bar limits
        setLimits(lowerLimit, upperLimit);
    }

    
    /**
     * Shifts the raw 0-based value back into the caller's range: limits 10..50 and raw 15 give 25.
     */
    public int getSeekBarProgress()
    {
        // Start with the seek bar progress
        int progress = mSeekBar.getProgress();

        // Add lower limit to the actual progress value
        progress += mLowerLimit;

        return progress;
    }
    
    /**
     * Returns the range width, not the upper limit itself: limits 10..50 give 40.
     */
    public int getSeekBarUpperLimit()
    {
        // Max value represents the upper limit 
        return mSeekBar.getMax();
    }

    public void setHeaderText(CharSequence text)
    {
        mHeaderText.setText(text);
    }

    /**
     * An upper limit below the lower one gives a negative max, which SeekBar will not accept as a
     * valid range.
     */
    public void setLimits(int lowerLimit, int upperLimit)
    {
        // Store actual lower limit so progress can be calculated
        mLowerLimit = lowerLimit;

        /* Seek bar progess is relative to the max value,
           by subtracting the lower limit from the upper limit,
           the effective range is accomplished */
        int limitDifference = upperLimit - lowerLimit;
        
        // Update lower limit text
        mLowerLimitText.setText(String.valueOf(lowerLimit));
        
        // Update upper limit text
        mUpperLimitText.setText(String.valueOf(upperLimit));
        
        // Set the seek bar range
        mSeekBar.setMax(limitDifference);
    }
    
    public void setSeekBarOnChangeListener(SeekBar.OnSeekBarChangeListener listener)
    {
        mSeekBar.setOnSeekBarChangeListener(listener);
    }
    
    /**
     * Takes the raw 0-based value, not a value in lowerLimit..upperLimit; with lower limit 10,
     * passing 5 shows 15.
     */
    public void setSeekBarProgress(int progress)
    {
        mSeekBar.setProgress(progress);
    }

    public void setThumbDrawable(Drawable drawable)
    {
        mSeekBar.setThumb(drawable);
    }
}
