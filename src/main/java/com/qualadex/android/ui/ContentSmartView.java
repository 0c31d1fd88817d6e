/*
 * Shows an HTML string either as a HighlightableTextView or, when the markup contains any element
 * or attribute listed in containsRichMedia, as a ContentWebView. setContent parses the text with
 * Jsoup, picks a branch, and replaces the single child view. The new child is styled from the
 * stored size, colour, alpha, typeface, gravity and line height. The setters only store values,
 * which take effect at the next setContent call. The first child is treated as the rendered view.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.Syncable;

import org.jsoup.nodes.Document;

/**
 * A simple class that can intelligently display content as a WebView or TextView depending on the content of the text.
 *
 */
public class ContentSmartView extends FrameLayout {

    protected Context mContext;
    protected int mTextSize;
    protected int mTypeFace;
    /**
     * Colour as a "#RRGGBB" string without alpha, passed to the web view; it is kept in step with
     * mTextColorInt.
     */
    protected String mTextColorString;
    /**
     * Starts fully opaque and is applied as the alpha of whichever child is built.
     */
    protected float mTextAlpha = 1.0f;
    protected int mTextColorInt;
    protected String mText;
    protected int mGravity;
    protected float mLineHeightMultiplier;

    public ContentSmartView(Context context) {
        this(context, null);
    }

    /**
     * Returns true as soon as any selector matches: the listed tags, or any element carrying a
     * style or class attribute. A single span therefore forces the web view, while markup made
     * only of tags such as p or b stays on the text path.
     */
    public static boolean containsRichMedia(Document document) {
        Debug.v();

        return !document.select("math").isEmpty() ||
                !document.select("img").isEmpty() ||
                !document.select("a").isEmpty() ||
                !document.select("table").isEmpty() ||
                !document.select("[style]").isEmpty() ||
                !document.select("style").isEmpty() ||
                !document.select("ol").isEmpty() ||
                !document.select("ul").isEmpty() ||
                !document.select("li").isEmpty() ||
                !document.select("sup").isEmpty() ||
                !document.select("sub").isEmpty() ||
                !document.select("[class]").isEmpty() ||
                !document.select("span").isEmpty() ||
                !document.select("video").isEmpty() ||
                !document.select("audio").isEmpty();
    }

    public ContentSmartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Debug.v();

        // Allow view to handle click events
        setClickable(true);

        mContext = context;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ContentSmartView);
            // The styled attributes are read by index: 4 text size, 2 line height multiplier, 0
            // typeface style, 3 colour and 1 gravity.
            mTextSize = a.getDimensionPixelSize(4, getResources().getDimensionPixelSize(R.dimen.text_smart_view_default));
            mLineHeightMultiplier = a.getFloat(2, 1.2f);
            mTypeFace = a.getInt(0, Typeface.NORMAL);
            mTextColorInt = a.getColor(3, ContextCompat.getColor(mContext, R.color.text_secondary));
            mGravity = a.getInt(1, Gravity.NO_GRAVITY);
            a.recycle();
        } else {
            mTextColorInt = ContextCompat.getColor(context, R.color.text_secondary);
            mTextSize = getResources().getDimensionPixelSize(R.dimen.text_smart_view_default);
            mLineHeightMultiplier = 1.2f;
            mTypeFace = Typeface.NORMAL;
            mGravity = Gravity.NO_GRAVITY;
        }

        mTextColorString = convertIntColorToString(mTextColorInt);
    }

    private String convertIntColorToString(int color) {
        // Masking with 0xFFFFFF drops the alpha byte, so 0xFF336699 becomes "#336699". This
        // formats mTextColorInt, which in both callers already holds the colour being converted.
        String hexColor = String.format("#%06X", (0xFFFFFF & mTextColorInt));
        Debug.v("Int color: %d, String color: %s", color, hexColor);
        return hexColor;
    }

    private void setupAsTextView(@Nullable Syncable syncable, @NonNull final String text, @Nullable String highlightableAttributeId) {
        Debug.v();

        // Removes the previous child so that getRenderedView's child 0 is always the newly built
        // view.
        removeAllViews();

        // Setup the text view
        HighlightableTextView textView = new HighlightableTextView(mContext);
        textView.setTextColor(mTextColorInt);
        textView.setAlpha(mTextAlpha);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        textView.setLineSpacing(0, mLineHeightMultiplier);
        // Keeps the text view's current typeface family and applies only the stored style, such as
        // bold or italic.
        textView.setTypeface(textView.getTypeface(), mTypeFace);
        Spanned spanned = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        // Trims the converted text before it is handed to the highlightable text view.
        spanned = Utils.trimSpanned(spanned);
        textView.setText(spanned, syncable, highlightableAttributeId);
        textView.setGravity(mGravity);

        // Add to view
        addView(textView);
    }

    public String getLoadedContent() {
        Debug.v();

        final View view = getRenderedView();
        // For a web view the content comes from the view itself; for a text view it is the raw
        // mText; with no child the result is null.
        return view != null ? (view instanceof ContentWebView ? ((ContentWebView) view).getContent() : mText) : null;
    }

    @Nullable
    public View getRenderedView() {
        Debug.v();
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    public String getText() {
        return mText;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the view is not clickable, every touch is intercepted, so child views (including
        // the web view) receive none.
        return isClickable() ? super.onInterceptTouchEvent(ev) : true;
    }

    public void setContent(@Nullable Syncable syncable, @Nullable String text) {
        setContent(syncable, text, null);
    }

    /**
     * This setter and those below only store the value; a call to setContent is needed to rebuild
     * the child with it.
     */
    public void setGravity(int gravity) {
        Debug.v(gravity);
        mGravity = gravity;
    }

    public void setLineHeightMultiplier(float lineHeightMultiplier) {
        Debug.v(lineHeightMultiplier);
        mLineHeightMultiplier = lineHeightMultiplier;
    }

    public void setTextAlpha(@FloatRange(from = 0.0, to = 1.0) float textAlpha) {
        Debug.v(textAlpha);
        mTextAlpha = textAlpha;
    }

    public void setTextColor(int color) {
        Debug.v(color);
        mTextColorInt = color;
        mTextColorString = convertIntColorToString(color);
        Debug.v(mTextColorString);
    }

    public void setTextSize(int size) {
        Debug.v(size);
        mTextSize = size;
    }

    public void setTextTypeFace(int typefaceStyle) {
        Debug.v(typefaceStyle);
        mTypeFace = typefaceStyle;
    }

    private void setupAsWebView(@Nullable Syncable syncable, @NonNull final Document richMediaDocument, @Nullable String highlightableAttributeId) {
        Debug.v();

        removeAllViews();

        ContentWebView webView = new ContentWebView(mContext);
        final float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        // mTextSize is in pixels, and dividing by scaledDensity gives a scaled value truncated to
        // an int. For example, 42 px at a scaledDensity of 3.0 gives 14.
        int textSize = (int) (mTextSize / scaledDensity);
        webView.setTextSize(textSize);
        webView.setTextColor(mTextColorString);
        webView.setAlpha(mTextAlpha);
        // Only a style of exactly Typeface.BOLD turns bold on, so BOLD_ITALIC passes false.
        webView.setContent(syncable, null, richMediaDocument, highlightableAttributeId, mTypeFace == Typeface.BOLD);
        webView.setVerticalScrollBarEnabled(false);

        // Add to view
        addView(webView);
    }

    public void setContent(@Nullable Syncable syncable, @Nullable String text, @Nullable String highlightableAttributeId) {
        Debug.v(text);
        Debug.v("text: %s", text);

        // A null text is stored as an empty string, so mText is never null afterwards, and an
        // empty string takes the text view path.
        mText = text == null ? "" : text;

        // Always convert the text into JSoup for parsing out elements and future uses
        Document textAsDoc = Utils.createJsoupDocument(mText);

        boolean isRichMedia = containsRichMedia(textAsDoc);
        Debug.v("Rich media: %b", isRichMedia);
        if (isRichMedia) {
            setupAsWebView(syncable, textAsDoc, highlightableAttributeId);
        } else {
            setupAsTextView(syncable, mText, highlightableAttributeId);
        }

        // Set the content description
        setContentDescription(mText);
    }
}
