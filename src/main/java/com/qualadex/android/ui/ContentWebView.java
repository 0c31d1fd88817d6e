/*
 * Renders HTML in a WebView after rewriting it on one shared background thread. The rewrite adds
 * click hooks, swaps MathML for stored images or leaves it for MathJax, adds theme and override
 * CSS, and attaches saved highlight data. The result is then loaded on the handler's thread
 * against the app's asset folder. Page scripts call back through the object exposed as Android,
 * which posts to the handler before touching views. Those callbacks open image and annotation
 * overlays, a floating highlight menu, and media analytics, where each play start is kept per url
 * until a stop or destroy reports its playback time.
 */
package com.qualadex.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.mathml.MathmlUtils;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Each instance registers its own bridge and clients in setupView, and all content goes through
 * the Document overload of setContent, which is the only place the asset and analytics properties
 * are replaced.
 */
public class ContentWebView extends WebView {

    /**
     * Shell used when the input document has no html, head or body; the transparent body lets the
     * view's own transparent background show through, and the viewport turns off user zoom.
     */
    private static final String DEFAULT_HTML_TEMPLATE = "<html>" +
            "<head>" +
            "<meta name='viewport' content='width=device-width, user-scalable=no'>" +
            "<style>body {background-color:transparent;}</style>" +
            "</head>" +
            "<body></body>" +
            "</html>";

    /**
     * Added only when setContent is asked for bold content; it is appended to the head after the
     * theme CSS, so its rules win over theme rules with the same selectors, and the path rule
     * thickens any SVG path strokes.
     */
    private static final String CSS_BOLD_CONTENT = "<style>" +
        "body {font-weight: 900; vertical-align: -0.650ex}" +
        "path {stroke-width: 40}" +
    "</style>";

    /**
     * Format pattern filled twice with mTextColorString, once for body text and once for links; %%
     * yields a literal percent, so line-height comes out as 142%. A null color is formatted as the
     * word null, which browsers drop as an invalid color value.
     */
    private static final String CSS_HTML_STYLE_OVERRIDE = "<style>" +
        "body {color:%s; margin:0; padding:0; line-height:142%%;}" +
        "a {color:%s; opacity:0.6}" +
    "</style>";

    /**
     * Injected only when some math element has no stored image; it configures MathJax for MathML
     * input and HTML-CSS output, and the queued callback calls onMathJaxRenderCompleted once
     * typesetting is done. The relative script src resolves against the asset base url given in
     * loadContent.
     */
    private static final String JS_MATHML_SUPPORT = "<script type='text/x-mathjax-config'>" +
        "MathJax.Hub.Config({ " +
            "showMathMenu:false," +
            "messageStyle:'none'," +
            "jax:['input/MathML','output/HTML-CSS']," +
            "extensions:['mml2jax.js']," +
            "'HTML-CSS':{linebreaks:{automatic:true}}" +
        "});" +
        "MathJax.Hub.Queue(function() { Android.onMathJaxRenderCompleted(); });" +
    "</script>" +
    "<script type='text/javascript' src='MathJax/MathJax.js'></script>";

    /**
     * Defines onClickStopPropagate in the head; handlers added by setClickListeners call it so an
     * image, annotation, video or audio tap reaches onClickElement without also bubbling up to the
     * body's Android.onClick handler. The window.event fallback covers engines that do not pass
     * the event object.
     */
    private static final String JS_ONCLICK = "<script>" +
        "function onClickStopPropagate(e, type, data, textContent) { " +
            "var evt = e ? e:window.event; " +
            "if (evt.stopPropagation) evt.stopPropagation(); " +
            "if (evt.cancelBubble!=null) evt.cancelBubble = true; " +
            "Android.onClickElement(type, data, textContent);" +
        "}" +
    "</script>";

    /**
     * Run from onPageFinished rather than placed in the markup; it looks up the element with id
     * showMore at that moment and wires its click to onClickElement with type show_more, doing
     * nothing when the element is absent.
     */
    private static final String JS_ON_SHOW_MORE_CLICK = "(function() { var element = document.getElementById(\"showMore\"); if (element) { " +
        " console.log(\"Found element id: showMore\"); " +
        " element.addEventListener(\"click\", " +
        "   function() { " +
        "   Android.onClickElement('show_more', '', ''); " +
        "  } " +
        "); " +
    "}}())";

    /**
     * Pauses every audio and video element in the page; media that was playing fires its pause
     * event, so the onPause hooks still report stop events for analytics.
     */
    private static final String JS_PAUSE_EMBEDDED_MEDIA = "(function() { var medias = document.querySelectorAll('audio, video'); medias.forEach(function(media) { " +
        " media.pause(); " +
    "})}())";

    /**
     * Added only when a Syncable asset is set, and always before JS_RESTORE_HIGHLIGHTS, which
     * calls Highlighter.init from the body.
     */
    private static final String JS_HIGHLIGHTER = "<script type='text/javascript' src='highlighter/highlighter.js'></script>";

    /**
     * Placed before the first script in the body, or at its end when there is none, so it runs
     * ahead of any content scripts; tapping a restored highlight sends its id to onClickElement
     * with type highlight.
     */
    private static final String JS_RESTORE_HIGHLIGHTS = "<script type='text/javascript'>" +
        " Highlighter.init({ " +
        " onClick: function(hid) { " +
        "  Android.onClickElement('highlight', hid, ''); " +
        " }" +
        " }); </script>";

    /**
     * Evaluated when the Highlight menu item is picked; its JSON result is parsed by
     * HighlightState.fromHighlighterJson.
     */
    public static final String JS_CREATE_HIGHLIGHT = "Highlighter.createHighlight();";
    /**
     * Filled with the id reported by a highlight tap; the script's JSON result, not the id, is
     * then handed to deleteHighlight.
     */
    public static final String JS_REMOVE_HIGHLIGHT = "Highlighter.removeHighlight('%s');";

    /**
     * Keys used in the maps built by createEmbeddedMediaUrlProperties; trackAnalyticsEvent and
     * trackMediaEndEvent strip the type and time keys before tracking, except that the media type
     * stays when no valid start time was recorded.
     */
    public static final String PROPERTY_MEDIA_TYPE = "Media Type";
    public static final String PROPERTY_MEDIA_AUDIO = "Audio";
    public static final String PROPERTY_MEDIA_VIDEO = "Video";
    /**
     * Holds System.currentTimeMillis() as a decimal string; the start key marks a play event and
     * the end key marks a stop event.
     */
    public static final String PROPERTY_TIME_START = "Time Start";
    public static final String PROPERTY_TIME_END = "Time End";

    /**
     * The no-argument Handler binds to the constructing thread's looper, normally the main thread;
     * bridge methods run on a WebView background thread and post through it before touching views,
     * activities or listeners.
     */
    protected Handler mHandler = new Handler();

    /**
     * May be a wrapper rather than an activity, so activities are reached through
     * Utils.getActivity or an instanceof check.
     */
    protected Context mContext;
    /**
     * Written by the background task just before the load is posted; getContent returns null until
     * the first rewrite completes.
     */
    protected String  mContent;
    /**
     * CSS color text used for body and link color in the style override and to recolor stored
     * MathML images; the background task reads it, so set it before setContent.
     */
    protected String  mTextColorString;

    /**
     * Extra analytics properties supplied with setContent; they are merged after a call's own
     * properties, so on a key clash these values win.
     */
    private HashMap<String, String> mProperties;
    /**
     * When null, no highlight scripts are injected, highlight taps are ignored, long presses are
     * consumed, and saving or removing a highlight shows an error toast instead.
     */
    private Syncable mSyncableAsset;
    /**
     * Receives body taps with this view as source and Show More taps with a detached view whose id
     * is R.id.more.
     */
    private View.OnClickListener mOnClickListener;
    /**
     * Screen coordinates of the last ACTION_DOWN, used to anchor the floating remove-highlight
     * toolbar.
     */
    private float mTouchX;
    private float mTouchY;
    /**
     * Checked when an image tap arrives, so toggling it takes effect without reloading.
     */
    private boolean mImageClickEnabled = true;
    private boolean mStyleOverrideEnabled = true;
    /**
     * When true the theme CSS from App is left out; read when the background task runs.
     */
    private boolean mExcludeCmsCss = false;

    /**
     * Open media plays keyed by media url; each value holds one entry, keyed by the start event's
     * resource id, whose map still carries the start time and media type. A second play of the
     * same url replaces the entry, and a stop with no entry reports nothing.
     */
    private HashMap<String, SparseArray<HashMap<String, String>>> mMediaEvents = new HashMap<>();

    /**
     * Static, so every ContentWebView in the process shares one worker thread and their document
     * rewrites run one at a time in submission order.
     */
    private static ExecutorService sExecutorService = Executors.newSingleThreadExecutor();

    /**
     * Type strings sent from page scripts to onClickElement; the literals inside the injected
     * JavaScript, such as 'highlight' and 'show_more', must match these values.
     */
    public static class DataType {
        public static final String IMAGE        = "image";
        public static final String VIDEO        = "video";
        public static final String VIDEO_PLAY   = "video_play";
        public static final String VIDEO_STOP   = "video_stop";
        public static final String HIGHLIGHT    = "highlight";
        public static final String AUDIO        = "audio";
        public static final String AUDIO_PLAY   = "audio_play";
        public static final String AUDIO_STOP   = "audio_stop";
        public static final String ANNOTATION   = "annotation";
        public static final String SHOW_MORE    = "show_more";
    }

    /**
     * Every constructor ends in setupView, so the bridge and settings are in place on every
     * inflation path.
     */
    public ContentWebView(Context context) {
        super(context);
        setupView(context);
    }

    public ContentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public ContentWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context);
    }

    /**
     * Exposed to page scripts as the global Android; it is an inner class so it reads this view's
     * fields, and its methods defer UI work through mHandler or the view's post because they are
     * called off the main thread.
     */
    public class WebInterface {

        /**
         * The ContentWebView that registered this bridge; used as the click source and for the
         * visibility change after MathJax.
         */
        private WebView webView;

        public WebInterface(WebView webView) {
            this.webView = webView;
        }

        @JavascriptInterface
        public void onClick() {
            Debug.v();
            // Set only through setOnClickListener; without a listener, body taps are dropped.
            if (mOnClickListener != null) {
                mHandler.post(() -> mOnClickListener.onClick(webView));
            }
        }

        @JavascriptInterface
        public void onClickElement(final String type, final String data, final String textContent) {
            // The meaning of data and textContent depends on type: an annotation id and its text,
            // an image url, or a media url and attachment id.
            Debug.v("type: %s, data: %s, textContent: %s", type, data, textContent);

            // Types not listed fall through the switch and are ignored.
            switch (type) {
                case DataType.ANNOTATION: {
                    // data is the annotation span's data-id attribute; Integer.parseInt throws
                    // NumberFormatException for an empty or non-numeric id, which ends this call.
                    // The database load runs here on the bridge thread, and only the overlay is
                    // posted.
                    AnnotationAsset annotationAsset = AssetHelper.loadAnnotation(mContext.getContentResolver(), Integer.parseInt(data));
                    Debug.v("annotation: %s", annotationAsset);

                    if (annotationAsset != null) {
                        // Overlays need a BaseActivity context; with any other context the tap is
                        // ignored.
                        if (mContext instanceof BaseActivity) {
                            mHandler.post(() -> ((BaseActivity) mContext).showAnnotationOverlay(annotationAsset, textContent, mSyncableAsset));
                        }
                    }

                    break;
                }

                // Plain audio and video taps are only logged; playback analytics come from the
                // onPlay, onPause and onEnded hooks.
                case DataType.AUDIO:
                    Debug.v("onAudioClick");
                    break;

                case DataType.AUDIO_PLAY:
                    Debug.v("onAudioPlay url: %s", data);
                    // For media events, textContent carries the attachment id from
                    // data-hlt-attachment-id, not element text.
                    trackAnalyticsEvent(R.string.event_viewed_av_track,
                            createEmbeddedMediaUrlProperties(data, textContent, PROPERTY_MEDIA_AUDIO, PROPERTY_TIME_START));
                    break;

                case DataType.AUDIO_STOP:
                    Debug.v("onAudioStop url: %s", data);
                    // A pause and an end both report a stop; the first one closes the open play
                    // for this url, so the second finds no entry and reports nothing.
                    trackAnalyticsEvent(R.string.event_ended_av_track,
                            createEmbeddedMediaUrlProperties(data, textContent, PROPERTY_MEDIA_AUDIO, PROPERTY_TIME_END));
                    break;

                case DataType.IMAGE:
                    Debug.v("imageClickEnabled: %b, url: %s", mImageClickEnabled, data);

                    if (mImageClickEnabled) {
                        // data is this.src, which the DOM gives as an absolute url resolved
                        // against the page base.
                        mHandler.post(() -> Utils.openImageUrlInFullscreen(mContext, data));
                    }
                    break;

                case DataType.SHOW_MORE:
                    Debug.v("Clicked Show More button");

                    if (mOnClickListener != null) {
                        // The detached view carries only the R.id.more id, so the listener can
                        // tell Show More apart from body taps, which pass this view.
                        View v = new View(mContext);
                        v.setId(R.id.more);

                        mHandler.post(() -> mOnClickListener.onClick(v));
                    }

                    break;

                case DataType.VIDEO:
                    Debug.v("onVideoClick");
                    break;

                case DataType.VIDEO_PLAY:
                    Debug.v("onVideoPlay url: %s", data);
                    trackAnalyticsEvent(R.string.event_viewed_av_track,
                            createEmbeddedMediaUrlProperties(data, textContent, PROPERTY_MEDIA_VIDEO, PROPERTY_TIME_START));
                    break;

                case DataType.VIDEO_STOP:
                    Debug.v("onVideoStop url: %s", data);
                    trackAnalyticsEvent(R.string.event_ended_av_track,
                            createEmbeddedMediaUrlProperties(data, textContent, PROPERTY_MEDIA_VIDEO, PROPERTY_TIME_END));
                    break;

                case DataType.HIGHLIGHT: {
                    // data is the highlight id passed by Highlighter's onClick; empty ids, or a
                    // view with no asset, are ignored.
                    if (mSyncableAsset != null && !TextUtils.isEmpty(data)) {
                        mHandler.post(() -> {
                            // The action mode is started on the activity, not on this view, so
                            // this view's startActionMode override does not replace the menu with
                            // create-highlight items.
                            Activity activity = Utils.getActivity(mContext);
                            if (activity == null) {
                                return;
                            }
                            activity.startActionMode(new ActionMode.Callback2() {
                                 @Override
                                 public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                                     // Fills the menu with Remove highlight and Close; returning
                                     // true lets the mode start.
                                     addRemoveHighlightActionMode(mode, data);
                                     return true;
                                 }

                                 @Override
                                 public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                                     // nothing to do
                                     return false;
                                 }

                                 @Override
                                 public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                                     // nothing to do
                                     return false;
                                 }

                                 @Override
                                 public void onDestroyActionMode(ActionMode mode) {
                                     // nothing to do
                                 }

                                 @Override
                                 public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
                                     super.onGetContentRect(mode, view, outRect);
                                     // Collapses the anchor to a point at the last press, so the
                                     // floating toolbar appears where the highlight was tapped.
                                     outRect.set((int) mTouchX, (int) mTouchY, (int) mTouchX, (int) mTouchY);
                                 }
                             },
                            ActionMode.TYPE_FLOATING);
                        });
                    }

                    break;
                }
            }
        }

        @JavascriptInterface
        public void removeHighlight(final String hid) {
            // hid is parsed as highlighter JSON by deleteHighlight; failures show no toast here
            // because no menu action started this call.
            mHandler.post(() -> deleteHighlight(hid, false));
        }

        @JavascriptInterface
        public void onMathJaxRenderCompleted() {
            Debug.v();
            // Posted through the view because WebView methods must run on its UI thread; this ends
            // the hiding that useMathmlFallback started.
            if (webView != null) {
                webView.post(() -> webView.setVisibility(View.VISIBLE));
            }
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setupView(Context context) {
        Debug.v();
        // Not focusable, so the view does not take focus from the surrounding screen.
        setFocusable(false);

        mContext = context;

        // Skipped in edit mode, so layout previews do not set up clients or the bridge.
        if (!isInEditMode()) {
            setWebChromeClient(new ChromeClient());
            setWebViewClient(new WebClient());
            setBackgroundColor(Color.TRANSPARENT);
            // Width fills the parent and height wraps the page; layout params given when the view
            // is inflated or added replace these.
            setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Every injected script in this class calls into the name Android.
            addJavascriptInterface(new WebInterface(this), "Android");

            WebSettings settings = getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setBuiltInZoomControls(false);
            settings.setLoadsImagesAutomatically(true);
            settings.setAllowFileAccess(true);
            settings.setDomStorageEnabled(true);
            // Cache turned off, so each load fetches remote resources again.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setAppCacheEnabled(false);
        }
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener onClickListener) {
        Debug.v();
        mOnClickListener = onClickListener;
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        Debug.v();
        ActionMode actionMode = super.startActionMode(callback, type);
        if (actionMode != null) {
            addCreateHighlightActionMode(actionMode);
        }
        return actionMode;
    }

    @Override
    public void destroy() {
        Debug.v();

        // Track any media events started from this view as end events,
        // only if they already had a start event fired
        for (String url : new ArrayList<>(mMediaEvents.keySet())) {
            // The keys were copied into a list, so removing entries here does not disturb the
            // iteration.
            SparseArray<HashMap<String, String>> event = mMediaEvents.remove(url);

            if (event != null) {
                // Each stored SparseArray has exactly one entry, appended when the play started,
                // so index 0 is the start event's resource id.
                int eventResId = event.keyAt(0);
                if (eventResId == R.string.event_viewed_av_track) {
                    // The same ended event is used for audio and video; trackMediaEndEvent picks
                    // the listening or viewing key from the stored media type.
                    trackMediaEndEvent(R.string.event_ended_av_track, event, System.currentTimeMillis());
                }
            }
        }

        super.destroy();
    }

    public void disableCmsCss(boolean disableCmsCss) {
        mExcludeCmsCss = disableCmsCss;
    }

    /**
     * Takes effect at the next image tap, with no reload needed.
     */
    public void disableImageClick(boolean disableImageClick) {
        Debug.v("disable: %b", disableImageClick);
        mImageClickEnabled = !disableImageClick;
    }

    /**
     * Read during the background rewrite; disabling keeps the page's own text color, margins and
     * line height.
     */
    public void disableStyleOverride(boolean disableStyleOverride) {
        Debug.v("disable: %b", disableStyleOverride);
        mStyleOverrideEnabled = !disableStyleOverride;
    }

    public String getContent() {
        return mContent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Only the press position is recorded, because the highlight tap that needs the anchor
        // follows the press.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchX = motionEvent.getRawX();
            mTouchY = motionEvent.getRawY();
        }
        return super.onTouchEvent(motionEvent);
    }

    public void pauseEmbeddedMedia() {
        Debug.v();
        // Passing null drops the script's result, which is not needed.
        evaluateJavascript(JS_PAUSE_EMBEDDED_MEDIA, null);
    }

    /**
     * The overloads differ only in which arguments default to null or false, and all end in the
     * Document overload.
     */
    public void setContent(@Nullable Syncable syncableAsset, @Nullable String html) {
        setContent(syncableAsset, html, null);
    }

    public void setContent(@Nullable Syncable syncableAsset, @Nullable HashMap<String, String> properties, @Nullable String html) {
        setContent(syncableAsset, properties, html, null);
    }

    public void setContent(@Nullable Syncable syncableAsset, @Nullable String html, @Nullable String highlightableAttributeId) {
        setContent(syncableAsset, null, html, highlightableAttributeId);
    }

    public void setContent(@Nullable Syncable syncableAsset,
                           @Nullable String html,
                           @Nullable String highlightableAttributeId,
                           boolean addBoldToContents)
    {
        // Call newer function
        setContent(syncableAsset, null, html, highlightableAttributeId, addBoldToContents);
    }

    public void setContent(@Nullable Syncable syncableAsset, @Nullable HashMap<String, String> properties, @Nullable String html, @Nullable String highlightableAttributeId) {
        setContent(syncableAsset, properties, html, highlightableAttributeId, false);
    }

    public void setContent(@Nullable Syncable syncableAsset,
                           @Nullable HashMap<String, String> properties,
                           @Nullable String html,
                           @Nullable String highlightableAttributeId,
                           boolean addBoldToContents)
    {
        Debug.v(html);

        // A null html is parsed as an empty string.
        Document document = Utils.createJsoupDocument(html == null ? "" : html);
        setContent(syncableAsset, properties, document, highlightableAttributeId, addBoldToContents);
    }

    /**
     * Returns at once: the document is rewritten on sExecutorService and loaded later on the
     * handler thread. The passed Document is modified in place by that task. Two quick calls queue
     * two rewrites, and the later one is loaded last.
     */
    public void setContent(@Nullable Syncable syncableAsset,
                           @Nullable HashMap<String, String> properties,
                           @NonNull final Document document,
                           @Nullable final String highlightableAttributeId,
                           final boolean addBoldToContents)
    {
        Debug.v();

        // Hide the webview until the content has been rendered
        setVisibility(View.INVISIBLE);

        // The task reads mSyncableAsset and the other fields from the object when it runs, not
        // copies taken here.
        mSyncableAsset = syncableAsset;
        mProperties = properties;

        // Without a highlightable asset, long presses are consumed by a listener returning true,
        // so no selection and no Highlight menu appears.
        if (!supportsActionMenu()) {
            setLongClickable(false);
            setOnLongClickListener((v -> true));
            setHapticFeedbackEnabled(false);
        }

        // Everything inside runs on the shared worker thread, including the content-provider
        // queries for MathML images and highlight states.
        sExecutorService.submit(() -> {
            Debug.v();

            // Both start as the same object; only the empty-document branch makes them differ.
            Document newDocument = document;
            Document inputDoc = newDocument;

            // If the input document is empty, create a default document
            if (inputDoc.html() == null && inputDoc.head() == null && inputDoc.body() == null) {
                newDocument = Utils.createJsoupDocument(DEFAULT_HTML_TEMPLATE);
                // add the empty input doc to the html body
                newDocument.body().appendChild(inputDoc);
            }

            // Append onClick attribute to the body.
            // This onClick listener does not stop propagation and is used by the entire HTML document.
            // See com.qualadex.android.ui.ContentWebView.WebInterface.onClick.
            newDocument = setClickListeners(newDocument);
            
            // Set when a math element has no usable stored image; that turns on MathJax injection,
            // and loadContent then hides the view until a visibility callback shows it.
            boolean mathFallback = false;

            // MathML support:
            //  Replace MathML content with stored images; fall back to MathJax
            //  when any MathML element has no stored image.
    
            // Look for MathML content; store MathML content elements in this list
            Elements mathmlElements = newDocument.getElementsByTag("math");
    
            // Check for MathML content before loading the HEAD of the file
            if (mathmlElements.size() > 0) {
        
                // Stops at the first math element without an image: earlier ones are already
                // images and later ones stay MathML for MathJax. Example: with images stored for
                // the first and third of three elements, only the first is replaced.
                for (Element mathmlEl : mathmlElements) {
                    boolean replaced = false;

                    // Generate a MD5 hash using the MathML text to
                    // avoid reprocessing the MathML content
                    String mmlContentHash = MathmlUtils.getMD5Hash(mathmlEl.toString());
            
                    // A null hash skips the lookup and counts as a missing image.
                    if (mmlContentHash != null) {
                        // Retrieve existing MathML fallback image cursor
                        Cursor mathCursor = mContext.getContentResolver().query(
                                DatabaseContract.MathmlImages.buildMathmlImageUri(mmlContentHash),
                                null,
                                null,
                                null,
                                null);

                        if (mathCursor != null) {
                            // If MathML content exists within the db, then use the existing
                            // image data (skip processing MathML content to generate the image tag)
                            if (mathCursor.moveToFirst()) {
                                // The content column holds the stored image markup, which is
                                // recolored to mTextColorString before insertion.
                                String imageData = mathCursor.getString(mathCursor.getColumnIndex("content"));
                                imageData = MathmlUtils.getColoredImage(imageData, mTextColorString);
                                if (!TextUtils.isEmpty(imageData)) {
                                    // A DataNode is written out unescaped, so the image markup
                                    // becomes HTML rather than text.
                                    mathmlEl.replaceWith(new DataNode(imageData));
                                    replaced = true;
                                }
                            }
                    
                            mathCursor.close();
                        }
                    }

                    if (!replaced) {
                        // No stored image for this MathML element, render the MathML with MathJax instead
                        mathFallback = true;
                        break;
                    }
                }
            }

            // Append scripts and styles to the head
            Element head = newDocument.head();
            // Head additions end up in this order: the click helper from setClickListeners,
            // MathJax, highlighter, theme CSS, bold CSS, style override; later styles win over
            // earlier ones with the same selectors.
            if (head != null) {
                if (mathFallback) {
                    head.appendChild(new DataNode(JS_MATHML_SUPPORT));
                }
        
                // Append the highlighter js block after the MathML javascript
                if (mSyncableAsset != null) {
                    head.appendChild(new DataNode(JS_HIGHLIGHTER));
                }

                // Load course CSS
                if (!mExcludeCmsCss) {
                    App app = App.getInstance(mContext);
                    String themeContentCss = app.getThemeContentCss();
                    // A null theme CSS still adds an empty style element.
                    if (themeContentCss == null) {
                        themeContentCss = "";
                    }
                    Element element = new Element("style");
                    element.append(themeContentCss);
                    head.appendChild(element);
                }

                // Append bold style to body when requested
                if (addBoldToContents) {
                    head.appendChild(new DataNode(CSS_BOLD_CONTENT));
                }

                // Append style override
                if (mStyleOverrideEnabled) {
                    //
                    // Append the following to the end of the <head>:
                    //  * apply the color of the primary text color to the <body> text
                    //  * apply padding and margin to zero to the <body /> to remove body padding defaults
                    //  * apply line-height 142%
                    //  * apply color of the primary text color to the <a /> tag with a opacity of 0.6
                    //
                    String styleOverride = String.format(Locale.getDefault(), CSS_HTML_STYLE_OVERRIDE, mTextColorString, mTextColorString);
                    head.appendChild(new DataNode(styleOverride));
                }
            }
    
    
            // Restore highlighted text
            if (mSyncableAsset != null) {
                // Highlight states keyed by the highlightable attribute id
                HashMap<String, ArrayList<HighlightState>> highlights =
                        AssetHelper.loadHighlightStatesForHighlightableAsset(
                                mContext.getContentResolver(),
                                null,
                                mSyncableAsset);
        
                // Parse out the individual elements from the document body
                Element documentBodyElement = newDocument.body();
        
                // If the highlightable attribute id for this document has been supplied, append it
                if (highlightableAttributeId != null) {
                    // Putting the id on body makes the whole body one highlightable section;
                    // getElementsByAttribute includes the element it is called on, so body is also
                    // matched below.
                    documentBodyElement.attr("data-highlightable-id", highlightableAttributeId);
                }
        
                // Append the highlight state attributes as individual elements on the highlightable html
                for (Element elementToHighlight : documentBodyElement.getElementsByAttribute("data-highlightable-id")) {
                    // Get the highlight attribute id for an individual element
                    ArrayList<HighlightState> highlightStates = highlights.get(elementToHighlight.attr("data-highlightable-id"));
            
                    // Sections with no saved highlights get no data-highlights attribute; jsoup
                    // escapes the JSON's quotes when it writes the attribute out.
                    if (highlightStates != null) {
                        // attr will escape the json string
                        elementToHighlight.attr("data-highlights", HighlightState.toHighlighterJson(highlightStates));
                    }
                }
                
                // Only scripts inside body are considered; head scripts do not count.
                Elements scripts = documentBodyElement.getElementsByTag("script");
                if (scripts.size() != 0) {
                    // before and append parse the string as HTML, so the script becomes a real
                    // element in the tree.
                    scripts.first().before(JS_RESTORE_HIGHLIGHTS);
                } else {
                    documentBodyElement.append(JS_RESTORE_HIGHLIGHTS);
                }
            }
    
            // getContent can return this HTML before the view has loaded it.
            mContent = newDocument.toString();
    
            // Make sure changes to mContent webview happen on the main thread
            final boolean containsMathml = mathFallback;

            // The posted task reads mContent when it runs, so it loads whatever the latest
            // finished rewrite produced.
            mHandler.post(() -> {
                Debug.v();
                loadContent(mContent, containsMathml);
            });
        });
    }

    /**
     * Any CSS color string; it applies at the next setContent, not to the loaded page.
     */
    public void setTextColor(String textColorString) {
        Debug.v(textColorString);
        mTextColorString = textColorString;
    }

    /**
     * Changes WebSettings directly, unlike the other setters, which wait for setContent.
     */
    public void setTextSize(int textSize) {
        Debug.v(textSize);
        WebSettings settings = getSettings();
        settings.setDefaultFontSize(textSize);
    }

    /**
     * Only hides the view; false leaves visibility as it is. onMathJaxRenderCompleted and the
     * WebClient page callbacks show it again.
     */
    public void useMathmlFallback(boolean useMathmlFallback) {
        Debug.v(useMathmlFallback);
        if (useMathmlFallback) {
            // Make invisible while the javascript modifies the DOM prior to showing results.
            setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Determines if the content within the webview supports the action menu.
     *
     * @return true if the current asset is highlightable
     */
    private boolean supportsActionMenu() {
        return mSyncableAsset != null && mSyncableAsset.isHighlightable();
    }

    /**
     * Clears the selection menu's own items and puts Highlight and Close in their place.
     */
    private void addCreateHighlightActionMode(@NonNull ActionMode mode) {
        Debug.v();

        Menu menu = mode.getMenu();
        if (menu != null) {
            menu.clear();
            menu.add(R.string.highlight).setOnMenuItemClickListener(item -> {
                // The result arrives on the UI thread as a JSON-encoded value of the script's
                // result.
                evaluateJavascript(JS_CREATE_HIGHLIGHT, s -> {
                    Debug.v("highlight: %s; highlightableAsset: %s", s, mSyncableAsset);

                    HighlightState highlightState = HighlightState.fromHighlighterJson(s);
                    int errorMessageId = R.string.cannot_save_highlight;

                    Debug.v("highlightState: %s", highlightState);

                    // A save needs an asset, a parsed state, JS error code 0 and non-empty
                    // highlight text; anything else shows a toast.
                    if (mSyncableAsset != null && highlightState != null && highlightState.getJsErrorCode() == 0 && !TextUtils.isEmpty(highlightState.getHighlightText())) {
                        // Save the highlight to the asset
                        AssetHelper.updateHighlight(mContext, highlightState, mSyncableAsset, false);
                        trackAnalyticsEvent(R.string.event_highlighted_text);
                    } else {
                        // JS error code 100 means the selection spans multiple sections
                        if (highlightState != null && highlightState.getJsErrorCode() == 100) {
                            errorMessageId = R.string.cannot_highlight_multiple_sections;
                        }
                        Toast.makeText(mContext, errorMessageId, Toast.LENGTH_SHORT).show();
                    }

                    // The mode ends once the script answers, whatever the outcome; the item click
                    // itself returns true at once.
                    mode.finish();
                });
                return true;
            });
            menu.add(R.string.close).setOnMenuItemClickListener(item -> {
                // Close only finishes the mode.
                mode.finish();
                return true;
            }).setIcon(R.drawable.icon_close);
        }
    }

    private void addRemoveHighlightActionMode(@NonNull ActionMode mode, @NonNull String hid) {
        Debug.v(hid);

        Menu menu = mode.getMenu();
        if (menu != null) {
            menu.clear();
            menu.add(R.string.remove_highlight).setOnMenuItemClickListener(item -> {
                // The script's result, not hid, goes to deleteHighlight, which expects highlighter
                // JSON for the removed highlight.
                evaluateJavascript(String.format(JS_REMOVE_HIGHLIGHT, hid), s -> {
                    // Delete the highlight from our json
                    deleteHighlight(s, true);
                    mode.finish();
                });
                return true;
            });
            menu.add(R.string.close).setOnMenuItemClickListener(item -> {
                mode.finish();
                return true;
            }).setIcon(R.drawable.icon_close);
        }
    }

    /**
     * Parses the JSON in hid into a HighlightState and stores it as a removal; a missing asset, an
     * unparsed state or empty highlight text saves nothing.
     */
    private void deleteHighlight(String hid, boolean showToast) {
        Debug.v("Highlight to delete: %s", hid);
        HighlightState highlightState = HighlightState.fromHighlighterJson(hid);
        if (mSyncableAsset != null && highlightState != null && !TextUtils.isEmpty(highlightState.getHighlightText())) {
            // Save the highlight removal to the asset
            AssetHelper.updateHighlight(mContext, highlightState, mSyncableAsset, true);
            trackAnalyticsEvent(R.string.event_remove_highlighted_text);
        } else {
            if (showToast) {
                Toast.makeText(mContext, mContext.getString(R.string.cannot_delete_highlight), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Mutates and returns the same document, adding inline handlers that call the Android bridge.
     * It runs before MathML replacement, so stored math images inserted later get no image click
     * handler.
     */
    private Document setClickListeners(@NonNull Document document) {
        Debug.v("Document: %s", document);

        Element element;

        // Capture any clicks on the web view root
        element = document.body();
        if (element != null) {
            // This handler does not stop propagation, so any tap not stopped by
            // onClickStopPropagate ends here.
            element.attr("onClick", "Android.onClick()");
        }

        // Append the stop propagate function
        element = document.head();
        if (element != null) {
            // Added first to the head, ahead of every script that setContent adds later.
            element.appendChild(new DataNode(JS_ONCLICK));
        }

        // Capture clicks on images
        for (Element imageElement : document.getElementsByTag("img")) {
            // Ignore image clicks if the flag for this element to be ignored is true
            if (!Boolean.parseBoolean(imageElement.attr("data-hlt-ignore"))) {
                // A data-hlt-ignore of true, in any letter case per Boolean.parseBoolean, skips
                // the handler; any other value or no attribute keeps it.
                imageElement.attr("onClick", "onClickStopPropagate(event, 'image', this.src)");
            }
            Debug.v("element: %s", imageElement);
        }

        // Capture clicks on annotations
        for (Element imageElement : document.select("span[class=annotation]")) {
            // Ignore annotation clicks if the flag for this element to be ignored is true
            if (!Boolean.parseBoolean(imageElement.attr("data-hlt-ignore"))) {
                // The selector matches a class attribute exactly equal to annotation, so a span
                // with extra classes is skipped; getAttribute resolves against the span because
                // inline handlers run with the element in scope.
                imageElement.attr("onClick", "onClickStopPropagate(event, 'annotation', getAttribute('data-id'), this.textContent)");
            }
            Debug.v("element: %s", imageElement);
        }

        // Capture clicks on videos
        for (Element videoElement : document.getElementsByTag("video")) {
            String src;
            String attachmentId;

            // Only the first source child gives the url and attachment id; a src on the video
            // element itself is not read.
            Element sourceElement = videoElement.getElementsByTag("source").first();
            if (sourceElement != null) {
                // Escaped because the values go inside single-quoted JavaScript strings in the
                // handler attribute.
                src = escapeJsString(sourceElement.attr("src"));
                attachmentId = escapeJsString(sourceElement.attr("data-hlt-attachment-id"));
            } else {
                // Default the value to an empty string
                src = "";
                attachmentId = "";
            }

            // Play reports a start; pause and end both report a stop with the same url and
            // attachment id.
            videoElement.attr("onPlay", "Android.onClickElement('" + DataType.VIDEO_PLAY + "', '" + src + "', '" + attachmentId + "')");
            videoElement.attr("onPause", "Android.onClickElement('" + DataType.VIDEO_STOP + "', '" + src + "', '" + attachmentId + "')");
            videoElement.attr("onEnded", "Android.onClickElement('" + DataType.VIDEO_STOP + "', '" + src + "', '" + attachmentId + "')");
            // The tap handler sends empty data and only keeps the tap from reaching the body.
            videoElement.attr("onClick", "onClickStopPropagate(event, '" + DataType.VIDEO + "', '')");
        }

        // Capture clicks on audio
        for (Element audioElement : document.getElementsByTag("audio")) {
            String src;
            String attachmentId;

            // Same wiring as for video, using the audio types.
            Element sourceElement = audioElement.getElementsByTag("source").first();
            if (sourceElement != null) {
                src = escapeJsString(sourceElement.attr("src"));
                attachmentId = escapeJsString(sourceElement.attr("data-hlt-attachment-id"));
            } else {
                // Default the value to an empty string
                src = "";
                attachmentId = "";
            }

            audioElement.attr("onPlay", "Android.onClickElement('" + DataType.AUDIO_PLAY + "', '" + src + "', '" + attachmentId + "')");
            audioElement.attr("onPause", "Android.onClickElement('" + DataType.AUDIO_STOP + "', '" + src + "', '" + attachmentId + "')");
            audioElement.attr("onEnded", "Android.onClickElement('" + DataType.AUDIO_STOP + "', '" + src + "', '" + attachmentId + "')");
            audioElement.attr("onClick", "onClickStopPropagate(event, '" + DataType.AUDIO + "', '')");
        }

        return document;
    }

    /**
     * Escapes backslash, both quote marks, CR, LF and the two Unicode line separators, which would
     * end or break a JavaScript string literal; other characters pass unchanged. Example: it's
     * becomes it\'s. jsoup attr returns an empty string for a missing attribute, so callers here
     * never pass null.
     */
    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private void loadContent(@NonNull final String html, final boolean useMathmlFallback) {
        Debug.v();
        useMathmlFallback(useMathmlFallback);
        // The asset folder base url lets relative paths such as MathJax/MathJax.js and
        // highlighter/highlighter.js resolve to bundled files; null mime type and encoding use the
        // WebView defaults.
        loadDataWithBaseURL("file:///android_asset/", html, null, null, null);
    }

    /**
     * Example: a video play of a.mp4 with attachment 12 yields media name a.mp4, Time Start set to
     * the current millis, Media Type Video, av id 12, and the attachment's name as av title when
     * it loads.
     */
    private HashMap<String, String> createEmbeddedMediaUrlProperties(String url, @Nullable String attachmentId, String mediaType, String eventTime) {
        Debug.v("url: %s, attachmentId: %s", url, attachmentId);

        // Store the event time for this media url event
        HashMap<String, String> properties = new HashMap<>();
        properties.put(mContext.getString(R.string.property_media_name), url);
        properties.put(eventTime, String.valueOf(System.currentTimeMillis()));
        properties.put(PROPERTY_MEDIA_TYPE, mediaType);
        if (!TextUtils.isEmpty(attachmentId)) {
            properties.put(mContext.getString(R.string.property_av_id), attachmentId);

            // A non-numeric id or any failure while loading drops the title but keeps the other
            // properties.
            try {
                AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(mContext, Integer.parseInt(attachmentId));
                Debug.v("attachmentAsset: %s", attachmentAsset);
                if (attachmentAsset != null) {
                    properties.put(mContext.getString(R.string.property_av_title), attachmentAsset.getName());
                }
            } catch (Exception e) {
                // Ignore
            }
        }

        return properties;
    }

    /**
     * Reports the stored start map, not the stop call's map. Example: a start of 10000 and an end
     * of 75500 give 65500 ms, which toSeconds truncates to 65, stored under the listening or
     * viewing key.
     */
    private void trackMediaEndEvent(@StringRes int eventResId, @Nullable SparseArray<HashMap<String, String>> event, long eventEndTime) {
        Debug.v("eventResId: %s, mediaEvent: %s", eventResId, event);

        if (event != null) {
            int mediaEventsKey = event.keyAt(0);
            HashMap<String, String> properties = event.get(mediaEventsKey);

            // Remove the event start property and set the duration
            // in seconds instead of milliseconds
            String startValue = properties.remove(ContentWebView.PROPERTY_TIME_START);
            // A missing start counts as 0, which skips the duration but still tracks the event.
            long eventStartTime = startValue != null ? Long.parseLong(startValue) : 0;

            Debug.v("eventTimeStart: %s, eventTimeEnd: %s", eventStartTime, eventEndTime);
            if (eventStartTime > 0 && eventEndTime > 0) {
                long mediaPlaybackTime = TimeUnit.MILLISECONDS.toSeconds(eventEndTime - eventStartTime);
                Debug.v("mediaPlaybackTime: %d", mediaPlaybackTime);

                // Get the media type set in createEmbeddedMediaUrlProperties
                String mediaType = properties.remove(PROPERTY_MEDIA_TYPE);
                Debug.v("mediaType: %s", mediaType);
                if (mediaType != null) {
                    switch (mediaType) {
                        case PROPERTY_MEDIA_AUDIO:
                            properties.put(mContext.getString(R.string.property_time_spent_listening), String.valueOf(mediaPlaybackTime));
                            break;
                        case PROPERTY_MEDIA_VIDEO:
                            properties.put(mContext.getString(R.string.property_time_spent_viewing), String.valueOf(mediaPlaybackTime));
                            break;
                    }
                }
            }

            // eventResId is the stop event from the caller; mediaEventsKey, the start event id, is
            // only used to find the map.
            Analytics.getInstance().trackEvent(eventResId, event.get(mediaEventsKey));
        }
    }

    private void trackAnalyticsEvent(@StringRes int eventResId) {
        trackAnalyticsEvent(eventResId, null);
    }

    /**
     * Merges the call's properties with mProperties and adds asset or av identifiers. It then
     * either tracks the event at once or, for media, opens or closes a play in mMediaEvents.
     */
    private void trackAnalyticsEvent(@StringRes int eventResId, @Nullable HashMap<String, String> properties) {
        Debug.v();

        HashMap<String, String> eventProperties = new HashMap<>();

        //
        // Include any properties sent along in this method
        //
        if (properties != null) {
            eventProperties.putAll(properties);
        }

        //
        // Include any custom analytic properties set by parent views
        //
        if (mProperties != null) {
            eventProperties.putAll(mProperties);
        }

        //
        // Include media event and media event playtime properties
        //

        boolean mediaEventStart = false;
        boolean mediaEventEnd = false;
        String mediaUrl = null;

        if (properties != null) {
            // Which time key is present decides start versus stop;
            // createEmbeddedMediaUrlProperties sets exactly one of them.
            mediaEventStart = properties.containsKey(PROPERTY_TIME_START);
            mediaEventEnd = properties.containsKey(PROPERTY_TIME_END);
            mediaUrl = properties.get(mContext.getString(R.string.property_media_name));
        }

        Debug.v("mediaEventStart: %b, mediaEventEnd: %b, mediaUrl: %s", mediaEventStart, mediaEventEnd, mediaUrl);

        if (mediaEventStart || mediaEventEnd) {
            // Include the av resource id and av resource type as event properties
            // since we are tracking a media start/end event
            if (mSyncableAsset != null) {
                // Media events use the av resource keys; generic events below use the asset keys.
                eventProperties.put(mContext.getString(R.string.property_av_resource_id), String.valueOf(mSyncableAsset.getId()));
                eventProperties.put(mContext.getString(R.string.property_av_resource_type), mSyncableAsset.getType());
            }

            if (mediaEventStart) {
                // Allocate new events hash map for this 'event start' call
                SparseArray<HashMap<String, String>> mediaEvents = new SparseArray<>();
                // The full merged map is stored, keeping Time Start and Media Type for the later
                // stop.
                mediaEvents.append(eventResId, eventProperties);

                // Replaces any open play of the same url without reporting it.
                mMediaEvents.put(mediaUrl, mediaEvents);

                // Track the event start property
                HashMap<String, String> eventStartProperties = new HashMap<>(eventProperties);
                // Start events are reported without the internal type and time keys.
                eventStartProperties.remove(PROPERTY_MEDIA_TYPE);
                eventStartProperties.remove(PROPERTY_TIME_START);
                Analytics.getInstance().trackEvent(eventResId, eventStartProperties);
            }
            if (mediaEventEnd) {
                // The stop's own merged properties are not reported; the stored start map is, so
                // mProperties values from the start are the ones sent.
                SparseArray<HashMap<String, String>> mediaEvent = mMediaEvents.remove(mediaUrl);

                // Removes the end time from the caller's map, which
                // createEmbeddedMediaUrlProperties created for this call.
                String endValue = properties.remove(PROPERTY_TIME_END);
                long eventEndTime = endValue != null ? Long.parseLong(endValue) : 0;

                trackMediaEndEvent(eventResId, mediaEvent, eventEndTime);
            }
        } else {
            //
            // Include the asset id and asset type as event properties for any generic event
            //
            if (mSyncableAsset != null) {
                // Generic events carry the asset id and type only when an asset is set.
                eventProperties.put(mContext.getString(R.string.property_asset_id), String.valueOf(mSyncableAsset.getId()));
                eventProperties.put(mContext.getString(R.string.property_asset_type), mSyncableAsset.getType());
            }

            Analytics.getInstance().trackEvent(eventResId, eventProperties);
        }
    }

    /**
     * Every link tap is handled by the app and returns true, so the WebView never navigates away
     * from the loaded content.
     */
    private class WebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            Debug.v("url: %s", uri.toString());

            Context context = view.getContext();
            Activity activity = Utils.getActivity(context);
            // App deep links open a navigation item, mailto links open an email intent, and
            // everything else, including any link when no activity is found, opens in custom tabs.
            NavigationItemAsset navigationItemAsset = Utils.getNavigationItemAssetFromUri(context, uri);
            Debug.v("navigationItemAsset: %s", navigationItemAsset);

            if (activity != null && navigationItemAsset != null) {
                FragmentFactory.startDeeplinkNavigationItem(activity, navigationItemAsset);
            } else if (activity != null && "mailto".equalsIgnoreCase(uri.getScheme())) {
                new Utils.SupportEmailIntentBuilder(activity)
                        .setUri(uri)
                        .startIntent();
            } else {
                Utils.openUrlInCustomTabs(context, uri.toString(), mContext.getString(R.string.value_web_view));
            }

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Add 'showMore' OnClickListener for dynamically updated 'showMore' button
            evaluateJavascript(JS_ON_SHOW_MORE_CLICK, null);

            // Visibility is set here and in onPageCommitVisible, whichever runs first;
            // onMathJaxRenderCompleted sets it again later.
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);

            Debug.v();

            // Once the page content has been rendered, show the view
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * HTML5 full-screen video is handed to BaseActivity; with any other activity type the request
     * is ignored.
     */
    private class ChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            Debug.v();

            Activity activity = Utils.getActivity(mContext);
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).showHTML5FullscreenVideo(view, callback);
            }
        }

        @Override
        public void onHideCustomView() {
            Debug.v();

            Activity activity = Utils.getActivity(mContext);
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).hideHTML5FullscreenVideo();
            }
        }
    }
}
