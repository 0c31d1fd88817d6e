/*
 * Shows one onboarding tooltip at a time over the content of this frame. The tooltip points at a
 * child view found by its tag, or is centered when there is no tag. showUserOnboardingTip clears
 * any previous tip and builds a TargetViewObserver. The observer checks at once, and on every
 * global layout, whether the target has a screen position, and then calls renderView. renderView
 * compares the current frame size and target center with the values stored by the last check. Only
 * when either changed does it redraw the tooltip and an optional pulse spot into a top holder
 * layer and report the view to TourHelper. cleanUp removes those views and the listener, and tells
 * the tour interface when the user dismissed the tip.
 */
package com.qualadex.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.TourHelper;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CustomBaseLayout extends FrameLayout {

    /**
     * Bit flags returned by checkUiState; NO_CHANGE is set in every result, so callers test only
     * the ORIENTATION_CHANGE and LAYOUT_CHANGE bits.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            UiState.NO_CHANGE,
            UiState.ORIENTATION_CHANGE,
            UiState.LAYOUT_CHANGE
    })
    private @interface UiState {

        int NO_CHANGE = 1 << 0;
        int ORIENTATION_CHANGE = 1 << 1;
        int LAYOUT_CHANGE = 1 << 2;
    }

    /**
     * Holds every argument of one showUserOnboardingTip call so renderView can be retried with
     * them after each layout pass; the listener it registers stays attached until cleanUp is asked
     * to remove it.
     */
    private static class TargetViewObserver {

        CustomBaseLayout mCustomBaseLayout;
        ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
        Context mContext;
        TourHelper.TourInterface mTourInterface;
        TourHelper.TourConfig mTourConfig;
        String mTitle;
        String mText;
        Object mTag;
        boolean mDisableTarget;
        NavigationItemAsset mAction;
        String mTour;
        int mUserId;
        int mSequenceNumber;
        Object[] mParams;

        TargetViewObserver(@NonNull CustomBaseLayout customBaseLayout,
                           @NonNull Context context,
                           @Nullable TourHelper.TourInterface tourInterface,
                           @NonNull TourHelper.TourConfig tourConfig,
                           @Nullable String title,
                           @Nullable String text,
                           @Nullable Object tag,
                           boolean disableTarget,
                           @Nullable NavigationItemAsset action,
                           @NonNull String tour,
                           int userId,
                           int sequenceNumber,
                           @Nullable Object... params) {
            Debug.v("title: %s, text: %s, tag: %s", title, text, tag);
            mCustomBaseLayout = customBaseLayout;
            mContext = context;
            mTourInterface = tourInterface;
            mTourConfig = tourConfig;
            mTitle = title;
            mText = text;
            mTag = tag;
            mDisableTarget = disableTarget;
            mAction = action;
            mTour = tour;
            mUserId = userId;
            mSequenceNumber = sequenceNumber;
            mParams = params;

            // Adds a permanent OnGlobalLayoutListener on mCustomBaseLayout to always check if the target view is ready
            mLayoutListener = () -> {
                Debug.v();
                check();
            };
            // The listener is registered before the first check, so a target that is not ready yet
            // is picked up by a later layout pass without further calls from outside.
            customBaseLayout.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);

            // Check what we have as of now
            check();
        }

        /**
         * Calls renderView only while the target is ready; renderView itself skips the redraw when
         * nothing moved, so repeated calls from layout passes leave an unchanged tip alone.
         */
        private void check() {
            Debug.v();
            if (isTargetReady(mCustomBaseLayout, mTag)) {
                mCustomBaseLayout.renderView(mContext, mTourConfig, mTitle, mText, mTag, mDisableTarget, mAction, mTour, mUserId, mSequenceNumber, mParams);
            }
        }

        /**
         * A null tag counts as ready, which gives a tooltip with no target; a tag with no matching
         * view, or a view still at screen position 0,0, counts as not ready.
         */
        private boolean isTargetReady(CustomBaseLayout customBaseLayout, Object tag) {
            Debug.v("tag: %s", tag);
            boolean ready = true;

            if (tag != null) {
                // A tag is provided, try and find the view
                View view = customBaseLayout.findViewWithTag(tag);
                Debug.v("view: %s", view);
                if (view != null) {
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    // A view whose x and y on screen are both 0 is treated as not laid out yet, so
                    // a target sitting exactly at the top left corner is not rendered.
                    if (location[0] > 0 || location[1] > 0) {
                        // The view has an x or y value greater than 0, the view is ready!
                        ready = true;
                    } else {
                        // The view is not positioned yet
                        ready = false;
                    }
                } else {
                    // The view is not visible anywhere
                    ready = false;
                }
            }
            Debug.v("ready: %b", ready);

            return ready;
        }
    }

    /**
     * Full-size child drawn above the other children; the tooltip and pulse views are inflated
     * into it, and cleanUp removes them from it.
     */
    private FrameLayout mLayoutHolder;
    private TargetViewObserver mTargetViewObserver;
    /**
     * Size of this layout at the last checkUiState call; 0 marks that no check has run yet.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    /**
     * Target center from the last checkUiState call; the starting -1 differs from the 0,0 used
     * when there is no target, so the first render of an untargeted tip is not skipped.
     */
    private float mTargetX = -1;
    private float mTargetY = -1;

    public CustomBaseLayout(@NonNull Context context) {
        super(context);
        Debug.v();

        init(context);
    }

    public CustomBaseLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Debug.v();

        init(context);
    }

    public CustomBaseLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Debug.v();

        init(context);
    }

    /**
     * Measures this layout and the target's center, compares them with the stored values, then
     * stores the new ones, so each call reports change relative to the previous call only. Target
     * coordinates are relative to the window's visible display frame, and stay 0,0 when the tag is
     * null or no view carries it.
     */
    private int checkUiState(@NonNull Context context, @Nullable Object tag) {
        Debug.v();

        int uiState = UiState.NO_CHANGE;

        // Check for a ui layout size change
        int screenWidth = getWidth();
        int screenHeight = getHeight();
        Debug.v("screenWidth w: %s, screenHeight: %s", screenWidth, screenHeight);

        // Get target x and y
        float targetX = 0;
        float targetY = 0;
        if (tag != null) {
            // A tag is provided, try and find the view
            View view = findViewWithTag(tag);
            Debug.v("view: %s", view);
            if (view != null) {
                // The view is somewhere on the screen, set key values
                Rect rect = new Rect();
                // The cast requires the context passed to showUserOnboardingTip to be an Activity.
                Window window = ((Activity) context).getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(rect);
                int topOffset = rect.top;
                int leftOffset = rect.left;
                Debug.v("topOffset: %s, leftOffset: %s", topOffset, leftOffset);

                // Center of the view's x and y
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // Example: an 80 by 40 view on screen at 100,400, with a visible frame starting at
                // left 0 and top 63, gives a center of 140,357.
                targetX = location[0] - leftOffset + (view.getWidth() / 2f);
                targetY = location[1] - topOffset + (view.getHeight() / 2f);
            }
        }
        Debug.v("targetX: %s, targetY: %s", targetX, targetY);

        // Any difference in width or height is flagged as ORIENTATION_CHANGE, whatever its cause;
        // while either stored size is still 0, only NO_CHANGE is set here.
        if (mScreenWidth != 0 && mScreenHeight != 0) {
            if (mScreenWidth != screenWidth || mScreenHeight != screenHeight) {
                // Orientation change happened
                uiState |= (UiState.ORIENTATION_CHANGE | UiState.NO_CHANGE);
            }
        } else {
            // First time
            uiState |= UiState.NO_CHANGE;
        }

        // Exact float comparison: any shift of the target center, even by a fraction of a pixel,
        // forces a redraw.
        if (mTargetX != targetX || mTargetY != targetY) {
            // Layout change happened
            uiState |= UiState.LAYOUT_CHANGE;
        }

        // Set current values
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        mTargetX = targetX;
        mTargetY = targetY;
        Debug.v("uiState: %d", uiState);

        return uiState;
    }

    /**
     * Each flag selects one removal step: the global layout listener, the pulse view, the tooltip
     * view and the dismiss notification. The notification and the clearing of mTargetViewObserver
     * happen only when a tour interface was given; otherwise the observer object stays referenced.
     */
    private void cleanUp(boolean tooltip, boolean target, boolean listener, boolean userClosed) {
        Debug.v("tooltip: %b, target: %b, listener: %b, userClosed: %b", tooltip, target, listener, userClosed);

        // Remove layout listener
        if (listener && mTargetViewObserver != null) {
            Debug.v("Removing layout listener");
            // Uses the layout stored in the observer, the same object the listener was added to,
            // so the removal matches the registration.
            mTargetViewObserver.mCustomBaseLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mTargetViewObserver.mLayoutListener);
        }

        // Clean up target view
        if (target && mLayoutHolder != null) {
            // Looks up by id in the holder, so only the first pulse view found is removed;
            // renderView clears before inflating, which keeps at most one of each view there.
            View view = mLayoutHolder.findViewById(R.id.pulse);
            Debug.v("Removing target view: %s", view);
            if (view != null) {
                mLayoutHolder.removeView(view);
            }
        }

        // Clean up tooltip
        if (tooltip && mLayoutHolder != null) {
            View view = mLayoutHolder.findViewById(R.id.tooltip);
            Debug.v("Removing tooltip view: %s", view);
            if (view != null) {
                mLayoutHolder.removeView(view);
            }
        }

        // Send out notifications for dismissal if user closed was tapped
        if (userClosed && mTargetViewObserver != null && mTargetViewObserver.mTourInterface != null) {
            // onDismiss fires only for user actions (close button, navigation button or a touch on
            // the holder), never for the silent clean ups done by renderView and
            // showUserOnboardingTip.
            Debug.v("Notifying listeners");
            mTargetViewObserver.mTourInterface.onDismiss();
            mTargetViewObserver = null;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init(@NonNull Context context) {
        Debug.v();

        // Create the layout holder
        mLayoutHolder = new FrameLayout(context);
        // The highest possible Z keeps the holder, and with it the tooltip, drawn above every
        // other child of this layout.
        mLayoutHolder.setZ(Float.MAX_VALUE);
        addView(mLayoutHolder, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // A touch that reaches the holder and is not taken by a tooltip control dismisses the tip
        // as a user close; this layout's own onTouchEvent result for the event decides whether the
        // touch is consumed.
        mLayoutHolder.setOnTouchListener((v, e) -> {
            Debug.v("Touch outside the tooltip");
            cleanUp(true, true, true, true);
            return super.onTouchEvent(e);
        });
    }

    /**
     * Redraws the tooltip only after checkUiState reports a size or target change; otherwise it
     * returns without touching the views or reporting to TourHelper. The old tooltip and pulse are
     * removed first but the layout listener is kept, so later moves redraw again. Each redraw also
     * calls trackEvent and updateUniqueKey, so a tip redrawn after a layout change is reported
     * again.
     */
    private void renderView(@NonNull Context context, @NonNull TourHelper.TourConfig tourConfig, @Nullable String title, @Nullable String text, @Nullable Object tag, boolean disableTarget, @Nullable NavigationItemAsset action, @NonNull String tour, int userId, int sequenceNumber, @Nullable Object... params) {
        Debug.v("title: %s, text: %s, tag: %s, tour: %s, userId: %d, sequenceNumber: %d", title, text, tag, tour, userId, sequenceNumber);

        // Check ui state
        int uiState = checkUiState(context, tag);
        boolean uiOrientationChange = (uiState & UiState.ORIENTATION_CHANGE) == UiState.ORIENTATION_CHANGE;
        boolean uiLayoutChange = (uiState & UiState.LAYOUT_CHANGE) == UiState.LAYOUT_CHANGE;
        Debug.v("uiOrientationChange: %b, uiLayoutChange: %b", uiOrientationChange, uiLayoutChange);
        if (!uiOrientationChange && !uiLayoutChange) {
            // The ui state has not changed at all
            Debug.v("No change");
            return;
        }
        Debug.v("Rendering new layout");

        // Clean up old layout
        cleanUp(true, true, false, false);

        // Create the layout
        LayoutInflater inflater = LayoutInflater.from(context);

        // Determine if render the target
        boolean renderTarget = true;
        // Both coordinates are 0 when checkUiState had no tag or found no tagged view, which
        // selects the centered tooltip with no arrows or pulse.
        if (mTargetX == 0 && mTargetY == 0) {
            renderTarget = false;
        }
        Debug.v("renderTarget: %b", renderTarget);

        // Inflate rest of tooltip view layout
        View view = inflater.inflate(R.layout.view_tooltip, mLayoutHolder, true);
        // Inflating with attachToRoot returns the holder itself; because the old tooltip was just
        // removed, this lookup finds the new one.
        View tooltip = view.findViewById(R.id.tooltip);

        // Set tooltip content
        TextView titleView = tooltip.findViewById(R.id.tooltip_title);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY));
        } else {
            titleView.setVisibility(View.GONE);
        }

        TextView textView = tooltip.findViewById(R.id.tooltip_text);
        if (!TextUtils.isEmpty(text)) {
            textView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView.setVisibility(View.GONE);
        }

        // Set or hide navigation button
        Button button = tooltip.findViewById(R.id.tooltip_button);
        if (action != null) {
            button.setText(Html.fromHtml(action.getName(), Html.FROM_HTML_MODE_LEGACY));

            // If button points to home navigation, set an icon
            if (NavigationDestination.isHome(action.getNavigationDestination())) {
                // Set an icon for the home page
                Drawable icon = ContextCompat.getDrawable(context, R.drawable.ic_home);
                if (icon != null) {
                    int color = ContextCompat.getColor(context, R.color.text_primary);
                    // mutate gives this drawable its own state, so the color filter does not tint
                    // other drawables loaded from the same resource.
                    icon.mutate();
                    icon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
                }
                button.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
            }

            // Button click listener for this navigation
            button.setOnClickListener(v -> {
                Debug.v("Clicked on tooltip");
                // The Activity cast again depends on the context being an Activity; navigation
                // happens before the tip is removed and dismissed.
                FragmentFactory.setFragment((Activity) context, action);
                cleanUp(true, true, true, true);
            });
        } else {
            // No navigation, hide the button
            button.setVisibility(View.GONE);
        }

        // Close button click listener
        View close = tooltip.findViewById(R.id.close);
        close.setOnClickListener(v -> {
            Debug.v("Clicked on close button");
            // Removes the pulse spot and the layout listener too, so a later layout change does
            // not render the tip again.
            cleanUp(true, true, true, true);
        });

        // Figure out tooltip width
        view.measure(MeasureSpec.makeMeasureSpec(mScreenWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // These sizes come from measuring the holder with the screen width as an upper bound and
        // no height limit, so they are known before layout; tooltipHeight is what places the tip
        // above a target.
        int tooltipWidth = tooltip.getMeasuredWidth();
        int tooltipHeight = tooltip.getMeasuredHeight();
        Debug.v("tooltipWidth: %s, tooltipHeight: %s", tooltipWidth, tooltipHeight);

        // Handle rendering the target
        if (renderTarget) {
            Debug.v("Creating tooltip");

            // Figure out max height offset
            float maxHeight = mScreenHeight / 2f;

            // Figure out tooltip's x and y
            float x = mTargetX;
            // The clamp keeps the arrow anchor at least this dimension away from both screen
            // edges; the tooltip body itself is never moved horizontally here.
            int xOffset = context.getResources().getDimensionPixelSize(R.dimen.user_onboarding_tooltip_min);
            int xMax = mScreenWidth - xOffset;
            if (x < xOffset) {
                // Clip x to minimum
                x = xOffset;
            } else if (x > xMax) {
                // Clip x to maximum
                x = xMax;
            }

            // Set the tooltip above or below the target
            View arrowTop = tooltip.findViewById(R.id.tooltip_arrow_top);
            View arrowBottom = tooltip.findViewById(R.id.tooltip_arrow_bottom);
            // Offset of the clamped x from the screen center, with mScreenWidth / 2 done as
            // integer division; for a width of 1080 and an x of 140 it is 140 - 540 = -400.
            int arrowX = (int) (x - (mScreenWidth / 2));
            // Targets in the upper half of this layout get the tooltip below them, with its top at
            // the target center; targets in the lower half get it above, with its bottom at the
            // target center.
            if (mTargetY < maxHeight) {
                // Set tooltip below the target
                arrowBottom.setVisibility(View.GONE);
                tooltip.setY(mTargetY);
                arrowTop.setX(arrowX);
            } else {
                // Set tooltip above the target
                arrowTop.setVisibility(View.GONE);
                float y = mTargetY - tooltipHeight;
                tooltip.setY(y);
                arrowBottom.setX(arrowX);
            }

            // Create the pulsing spot on the view
            if (disableTarget == false) {
                Debug.v("Creating pulse view");
                Resources resources = context.getResources();
                float pulseSize = resources.getDimension(R.dimen.user_onboarding_pulse_layout_size);
                View target = inflater.inflate(R.layout.pulse_view, mLayoutHolder, true);
                View pulse = target.findViewById(R.id.pulse);
                // Subtracting half the pulse size centers the spot on the target; a 48 pixel spot
                // and a target at 140,357 place it at 116,333.
                pulse.setX(mTargetX - (pulseSize / 2));
                pulse.setY(mTargetY - (pulseSize / 2));
            }
        } else {
            // Hide the arrows, we do not have a target view
            View arrowTop = tooltip.findViewById(R.id.tooltip_arrow_top);
            View arrowBottom = tooltip.findViewById(R.id.tooltip_arrow_bottom);

            arrowTop.setVisibility(View.GONE);
            arrowBottom.setVisibility(View.GONE);

            // No target, center this tooltip in the middle of the screen
            FrameLayout.LayoutParams layoutParams = (LayoutParams) tooltip.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER;
            // Gravity on these layout params takes effect because the holder is a FrameLayout.
            tooltip.setLayoutParams(layoutParams);
        }

        // Track the tour event
        TourHelper.trackEvent(context, tour, tourConfig, userId, sequenceNumber, title, text, params);

        // Update event state
        TourHelper.updateUniqueKey(context, tour, userId, sequenceNumber);
    }

    /**
     * Entry point: clears any shown tip and removes the previous observer's listener without
     * calling its onDismiss. The new observer then checks at once and on each later layout pass,
     * so only the latest call's tip is shown.
     */
    public void showUserOnboardingTip(@NonNull Context context, @Nullable TourHelper.TourInterface tourInterface, @NonNull TourHelper.TourConfig tourConfig, @Nullable String title, @Nullable String text, @Nullable Object tag, boolean disableTarget, @Nullable NavigationItemAsset action, @NonNull String tour, int userId, int sequenceNumber, @Nullable Object... params) {
        Debug.v("title: %s, text: %s, tag: %s, tour: %s, userId: %d, sequenceNumber: %d", title, text, tag, tour, userId, sequenceNumber);

        // Clean up old views
        cleanUp(true, true, true, false);

        // Set the latest target observer
        mTargetViewObserver = new TargetViewObserver(this, context, tourInterface, tourConfig, title, text, tag, disableTarget, action, tour, userId, sequenceNumber, params);
    }
}
