/*
 * Builds a bottom menu on request and shows it over the screen content. The menu can be a lone
 * FAB, a FAB that opens an overflow list, or a navigation bar with at most three slots. The layout
 * also holds a dimming overlay for overflow items, primary and secondary action buttons, and an
 * asset tray that can expand. setupMenu runs first: it inflates the menu layout once, looks up the
 * child views that the other methods null-check, and tags each item view with its
 * NavigationItemAsset. setSyncableAsset then sets the current item, and its bookmark and note
 * state, loaded through AssetHelper, drives item text and icons and any views bound by syncUi. The
 * tray's open or closed state is kept in the tray layout's tag, and ScrollBehavior hides or shows
 * the menu during nested vertical scrolls.
 */
package com.qualadex.android.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;
import androidx.annotation.StringRes;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.NoteDialogFragment;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TopicAsset;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 * A CoordinatorLayout with a Toolbar, FAB (with menu), Overflow menu and Asset Tray.
 */
public class CustomCoordinatorLayout extends CoordinatorLayout {

  /**
   * String key for menu name
   */
  public static final String KEY_MENU_NAME = "key_menu_name";

  /**
   * Allowed values for the asset tray layout's tag. toggleAssetTray checks only for
   * ASSET_TRAY_OPENED, so any other tag, including no tag before the first update, counts as
   * closed.
   */
  @StringDef({
      AssetTrayState.ASSET_TRAY_OPENED,
      AssetTrayState.ASSET_TRAY_CLOSED
  })
  @Retention(RetentionPolicy.SOURCE)
  @interface AssetTrayState {
    String ASSET_TRAY_OPENED = "opened";
    String ASSET_TRAY_CLOSED = "closed";
  }

  /**
   * Menu kinds accepted by setupMenu. FAB runs the primary action straight away, FAB_MENU opens an
   * overflow list from the FAB, and NAVIGATION shows items in a bottom bar and puts the rest in
   * the overflow.
   */
  @IntDef({
      MenuType.FAB,
      MenuType.FAB_MENU,
      MenuType.NAVIGATION
  })
  @Retention(RetentionPolicy.SOURCE)
  public @interface MenuType {
    int FAB = 1;
    int FAB_MENU = 2;
    int NAVIGATION = 3;
  }

  /**
   * Upward fling speed that the tray content must exceed to switch the tray to full screen, in
   * pixels per second as reported by GestureDetector.
   */
  private static float FLING_VELOCITY_THRESHOLD = 6000;
  /**
   * Tag values stored on each menu item's icon view. setupMenuItemIcon uses ICON_TAG_NAVIGATION to
   * decide whether a bar icon falls back to the default drawable.
   */
  private static int ICON_TAG_NAVIGATION = 1;
  private static int ICON_TAG_OVERFLOW = 2;
  /**
   * Bar slot limit in NAVIGATION mode. Past this limit one slot goes to the overflow button, so 5
   * items give 2 bar items and 3 overflow items.
   */
  private static int MAX_ICONS_IN_NAV = 3;

  /**
   * Last loaded bookmark state of the current syncable. onMenuItemSelected toggles from it, and
   * while it is null the bookmark item does nothing.
   */
  private BookmarkState mBookmarkState;
  /**
   * Passed in with the syncable and only forwarded to AssetHelper.updateBookmarkState when a
   * bookmark is toggled.
   */
  private BaseAsset mSourceAsset;
  private CategoryAsset mCategoryAsset;
  /**
   * Current note, or null when there is none. It is handed to the note dialog and replaced through
   * the dialog's update callback.
   */
  private NoteState mNoteState;

  /**
   * Host callbacks set in setupMenu. Every button listener calls into this field, and the buttons
   * only exist once setupMenu has run and set it.
   */
  private ViewActions mViewActions;

  /**
   * showNote casts this to FragmentActivity and menu navigation casts it to Activity, so the view
   * must be inflated with an activity context.
   */
  private Context mContext;

  /**
   * Views found in the inflated menu layout. Any of them stays null when the layout lacks that id,
   * which is why most methods check them before use.
   */
  private ImageButton mImageButtonFab;
  private ImageButton mImageButtonPrimary;
  private Button mImageButtonSecondary;
  private ImageButton mImageButtonAssetTray;
  private LinearLayout mMenuNavigationItemsLayout;
  private LinearLayout mMenuOverflowItemsLayout;
  /**
   * Card inside the overlay that holds mMenuOverflowItemsLayout. Both are created together with
   * mOverlay.
   */
  private CardView mMenuOverflowHolder;
  /**
   * Dimming overlay for the overflow menu, created once in setupMenu and only when an overflow is
   * shown. Its visibility is the menu's open or closed state.
   */
  private FrameLayout mOverlay;
  /**
   * Toolbar holder inside the menu layout, hidden while the asset tray is in full screen mode.
   */
  private View mToolbarLayout;
  /**
   * Its height is set directly through its layout params to close, open, drag or maximize the
   * tray, and its tag holds an AssetTrayState value.
   */
  private View mAssetTrayLayout;

  /**
   * Null until setSyncableAsset runs; until then notes, bookmark toggling and state sync do
   * nothing.
   */
  private Syncable mSyncable;

  /**
   * Optional views bound through syncUi that show bookmark and note state outside NAVIGATION mode.
   */
  private View mImageBookmark;
  private View mImageNote;

  /**
   * Menu type of the bar
   */
  private int mMenuType;
  /**
   * One view per navigation item built by setupMenu, in the bar or the overflow, each tagged with
   * its NavigationItemAsset. The overflow trigger is not added, so setItemState can cast every
   * tag.
   */
  private ArrayList<View> mMenuItems = new ArrayList<>();

  /**
   * Replaced by updateAssetTray and read each time the tray opens to build its buttons.
   */
  private ArrayList<AssetAssociable> mAssetTrayAssets = new ArrayList<>();
  /**
   * Current selected asset tray item position
   */
  private int mAssetTraySelectedAssetIndex = 0;

  /**
   * Click listener to be used for all buttons to open the menu
   */
  private final OnClickListener mMenuClickListener = view -> {
    // In FAB mode a tap runs the primary action directly. Otherwise the overlay's visibility
    // decides: visible closes the menu, hidden opens it and logs an analytics event. Without an
    // overlay, meaning no overflow was set up, the tap does nothing.
    Debug.v();

    if (mMenuType == MenuType.FAB) {
      // immediately execute click listener immediately, with no menu expansion
      mViewActions.onButtonPrimaryClick();
    } else {
      if (mOverlay != null) {
        if (mOverlay.getVisibility() == VISIBLE) {
          closeMenu();
        } else {
          openMenu();
          // Analytics Tracker
          Analytics.getInstance().trackEvent(R.string.event_viewed_floating_action_screen);
        }
      }
    }
  };

  // region Constructor Methods

  /**
   * Default constructor
   *
   * @param context the context
   * @param attrs   the attributes
   */
  public CustomCoordinatorLayout(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    Debug.v();

    mContext = context;

    // Make sure children of this view can be out of bound
    setClipChildren(false);
  }

  // endregion

  // region Private Methods

  private void animateIn(final View view) {
    // Fades the view in. clearAnimation stops any earlier animation on the view so the new one
    // starts from its first frame, and visibility becomes VISIBLE only when the animation actually
    // starts.
    Debug.v();

    view.clearAnimation();

    Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.view_animate_alpha_in);
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        view.setVisibility(VISIBLE);
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Do nothing - not used
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
        // Do nothing - not used
      }
    });
    view.startAnimation(animation);
  }

  /**
   * Collapse/expand asset tray depending on provided full screen mode
   *
   * @param isFullscreenMode true to show asset tray in full screen mode
   */
  private void assetTrayFullscreenMode(boolean isFullscreenMode) {
    // Entering full screen grows the tray and hides the toolbar, the tray buttons and the bar
    // background, then shows the topic title, divider and collapse graphic. Leaving only swaps
    // those visibilities back and does not change the height.
    Debug.v("fullscreenMode: %b", isFullscreenMode);

    if (isFullscreenMode) {
      ViewGroup.LayoutParams layoutParams = mAssetTrayLayout.getLayoutParams();
      // Taking the larger of this layout's height and width keeps the tray at least as tall as the
      // layout in either orientation. For example, 1080 by 1920 gives 1920.
      layoutParams.height = getAssetTrayFullHeight();
      mAssetTrayLayout.setLayoutParams(layoutParams);
    }

    setToolbarVisibility(isFullscreenMode ? View.GONE : View.VISIBLE);

    ContentSmartView contentSmartView = mAssetTrayLayout.findViewById(R.id.view_topic_title);
    contentSmartView.setVisibility(isFullscreenMode ? View.VISIBLE : View.GONE);
    mAssetTrayLayout.findViewById(R.id.view_topic_divider).setVisibility(isFullscreenMode ? View.VISIBLE : View.GONE);

    View graphicCollapse = mAssetTrayLayout.findViewById(R.id.graphic_collapse);
    graphicCollapse.setVisibility(isFullscreenMode ? View.VISIBLE : View.GONE);
    // The collapse graphic first returns the tray to its opened height and then leaves full screen
    // mode. This listener is installed again on every call.
    graphicCollapse.setOnClickListener(view -> {
      Debug.v();
      ViewGroup.LayoutParams layoutParams = mAssetTrayLayout.getLayoutParams();
      layoutParams.height = getAssetTrayOpenedHeight();
      mAssetTrayLayout.setLayoutParams(layoutParams);
      assetTrayFullscreenMode(false);
    });

    mAssetTrayLayout.findViewById(R.id.asset_tray).setVisibility(isFullscreenMode ? View.GONE : View.VISIBLE);
    mAssetTrayLayout.findViewById(R.id.asset_tray_bar_bg_1).setVisibility(isFullscreenMode ? View.GONE : View.VISIBLE);
  }

  /**
   * Snaps the tray to its closed height without animation and marks it closed. It then always
   * closes the menu, even when the tray views are missing.
   */
  private void closeAssetTray() {
    Debug.v();

    if (mImageButtonAssetTray != null && mAssetTrayLayout != null) {
      Debug.v("Asset Tray - Closing");
      ViewGroup.LayoutParams layoutParams = mAssetTrayLayout.getLayoutParams();
      layoutParams.height = mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_closed);
      mAssetTrayLayout.setLayoutParams(layoutParams);

      updateAssetTrayButton(false);
    }

    closeMenu();
  }

  /**
   * Resets the FAB icon and description to the open-menu state and hides the overlay at once, with
   * no animation. openMenu is the animated counterpart.
   */
  private void closeMenu() {
    Debug.v();

    setupFabAsOpenMenu();

    if (mOverlay != null) {
      mOverlay.setVisibility(View.GONE);
    }
  }

  /**
   * Builds a full-size, hidden, semi-transparent black layer. It is used both for the overflow
   * menu and for each annotation overlay.
   */
  private FrameLayout createOverlay() {
    FrameLayout overlay = new FrameLayout(mContext);
    overlay.setLayoutParams(new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    overlay.setBackgroundColor(ContextCompat.getColor(mContext, R.color.black_60_transparent));
    overlay.setVisibility(View.GONE);
    return overlay;
  }

  /**
   * Tray heights and drag zones come from pixel dimension resources and are read again on each
   * call.
   */
  private int getAssetTrayClosedHeight() {
    return mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_closed);
  }

  private int getAssetTrayFullHeight() {
    return Math.max(getHeight(), getWidth());
  }

  private int getAssetTrayOpenedHeight() {
    return mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_opened);
  }

  private int getAssetTrayZoneLower() {
    return mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_zone_lower);
  }

  private int getAssetTrayZoneUpper() {
    return mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_zone_upper);
  }

  /**
   * Loads the drawable and tints it with the tertiary text color. mutate gives this instance its
   * own state, so the filter does not recolor other uses of the same resource. An id of 0 or a
   * failed load returns null.
   */
  @Nullable
  private Drawable getDrawableAndStyleFromResourceId(@DrawableRes int resourceId) {
    Drawable drawable = null;

    if (resourceId != 0) {
      drawable = ContextCompat.getDrawable(mContext, resourceId);

      if (drawable != null) {
        drawable.mutate();
        drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(mContext,
            R.color.text_tertiary), PorterDuff.Mode.SRC_ATOP));
      }
    }

    return drawable;
  }

  /**
   * Looks up a drawable named "nav_icon_" plus the id, such as "nav_icon_12" for id 12, and treats
   * a 0 result as not found. A missing icon falls back to the default button drawable only when
   * isDefault is true; otherwise null is returned and the caller hides the icon view.
   */
  private Drawable getDrawableFromNavigationItemIconId(int iconId, boolean isDefault) {
    int drawableResourceId = 0;

    if (iconId != 0) {
      drawableResourceId = Utils.getResourceDrawableFromString(mContext, "nav_icon_" + iconId);
    }

    if (drawableResourceId == 0 && isDefault) {
      drawableResourceId = R.drawable.icon_btn_default;
    }

    return drawableResourceId != 0 ? getDrawableAndStyleFromResourceId(drawableResourceId) : null;
  }

  /**
   * @return the title of the current topic, or null for other syncables
   */
  @Nullable
  private String getScreenName() {
    // Becomes the note dialog's name. Only topic assets supply a title.
    String screenName;

    // set the screen name based on the syncable type
    if (mSyncable instanceof TopicAsset) {
      TopicAsset topicAsset = (TopicAsset) mSyncable;
      screenName = topicAsset.getTitle();
    } else {
      screenName = null;
    }

    return screenName;
  }

  /**
   * Marks the tray opened first, then animates its height from the closed to the opened size. It
   * then rebuilds one button per tray asset and reselects the remembered one.
   */
  private void openAssetTray() {
    Debug.v();

    if (mImageButtonAssetTray != null && mAssetTrayLayout != null) {

      Debug.v("Asset Tray - Opening");

      updateAssetTrayButton(true);

      // Each animation frame writes the height into the layout params, replacing any height left
      // by a drag or by full screen mode.
      ValueAnimator valueAnimator = ValueAnimator.ofInt(getAssetTrayClosedHeight(), getAssetTrayOpenedHeight());
      valueAnimator.addUpdateListener(animation -> {
        ViewGroup.LayoutParams layoutParams = mAssetTrayLayout.getLayoutParams();
        layoutParams.height = (Integer) animation.getAnimatedValue();
        mAssetTrayLayout.setLayoutParams(layoutParams);
      });
      valueAnimator.setInterpolator(new DecelerateInterpolator());
      valueAnimator.setDuration(mContext.getResources().getInteger(R.integer.animation_duration));
      valueAnimator.start();

      ViewGroup assetTrayButtonsHolderLayout = mAssetTrayLayout.findViewById(R.id.asset_tray_buttons_holder);
      // The buttons are recreated on every open, so their tags and listeners always match the
      // current mAssetTrayAssets.
      assetTrayButtonsHolderLayout.removeAllViews();

      HorizontalScrollView assetTray = mAssetTrayLayout.findViewById(R.id.asset_tray);
      assetTray.fullScroll(View.FOCUS_LEFT);

      if (mAssetTrayAssets.size() > 0) {
        for (int i = 0; i < mAssetTrayAssets.size(); i++) {
          AssetAssociable assetAssociable = mAssetTrayAssets.get(i);

          Button assetTrayButton = (Button) LayoutInflater.from(mContext).inflate(R.layout.asset_tray_button, assetTrayButtonsHolderLayout, false);
          assetTrayButton.setTag(assetAssociable);
          assetTrayButton.setText(assetAssociable.getAssetAssociationButtonText());
          assetTrayButton.setTypeface(null, Typeface.NORMAL);
          // The selected index is the tapped button's position among the holder's children. This
          // matches its position in mAssetTrayAssets because buttons are added in list order.
          // Every button is restyled so that only one stays bold.
          assetTrayButton.setOnClickListener(v -> {
            Debug.v("button clicked: %s", v);
            for (int j = 0; j < assetTrayButtonsHolderLayout.getChildCount(); j++) {
              Button button = (Button) assetTrayButtonsHolderLayout.getChildAt(j);
              boolean isSelected = button == v;
              if (isSelected) {
                mAssetTraySelectedAssetIndex = j;
              }
              setSelectedAssetTrayAsset(assetTray, button, isSelected);
            }
          });

          assetTrayButtonsHolderLayout.addView(assetTrayButton);
        }

        // Restores the last selection, falling back to the first button if the saved index is not
        // less than the new button count.
        if (mAssetTraySelectedAssetIndex >= assetTrayButtonsHolderLayout.getChildCount()) {
          // For example, a saved index of 4 with three buttons restarts at 0.
          mAssetTraySelectedAssetIndex = 0;
        }
        Button assetTrayButton = (Button) assetTrayButtonsHolderLayout.getChildAt(mAssetTraySelectedAssetIndex);
        setSelectedAssetTrayAsset(assetTray, assetTrayButton, true);
      }
    }

    // The menu is closed whether or not the tray views exist.
    closeMenu();
  }

  /**
   * Switches the FAB to its close icon and fades the overlay in. This is only reached when
   * mOverlay exists, and mOverlay is created together with mMenuOverflowItemsLayout, so that
   * layout is present here.
   */
  private void openMenu() {
    Debug.v();

    setupFabAsCloseMenu();

    if (mAssetTrayLayout != null) {
      // Bottom padding equal to the tray's current height keeps the last overflow rows above the
      // tray.
      mMenuOverflowItemsLayout.setPaddingRelative(0, 0, 0, mAssetTrayLayout.getHeight());
    }

    // show menu overlay
    if (mOverlay != null) {
      animateIn(mOverlay);
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  private void setInitialAssetTrayFullScreenAction() {
    // Attaches two gestures: dragging the handle resizes or maximizes the tray, and a fast upward
    // fling on the topic content maximizes it. This runs on every topic selection because the
    // content is loaded anew.
    Debug.v();

    mAssetTrayLayout.findViewById(R.id.drag_view).setOnTouchListener((view, event) -> {
      if (MotionEvent.ACTION_MOVE == event.getAction()) {
        // A move whose raw screen Y is above the upper zone switches to full screen; otherwise the
        // tray height follows the finger.
        if (((int) event.getRawY()) < getAssetTrayZoneUpper()) {
          Debug.v("Asset tray entering to full screen");
          assetTrayFullscreenMode(true);
          updateAssetTrayButton(true);
        } else {
          Debug.v("Asset tray resizing on drag");
          assetTrayFullscreenMode(false);
          ViewGroup.LayoutParams layoutParams = mAssetTrayLayout.getLayoutParams();
          int minHeight = getAssetTrayZoneLower();
          // getY is relative to the drag view, so a finger above the view gives a negative value
          // and grows the tray. For example, height 600 and getY -40 give 640. A result below the
          // lower zone size is raised to that size.
          int resizedHeight = (int) (layoutParams.height - event.getY());
          Debug.v("minHeight: %d", minHeight);
          Debug.v("resizedHeight: %d", resizedHeight);
          layoutParams.height = resizedHeight >= minHeight ? resizedHeight : minHeight;
          mAssetTrayLayout.setLayoutParams(layoutParams);
          updateAssetTrayButton(true);
        }
      }
      // Returning true consumes every touch on the drag handle, not just moves.
      return true;
    });

    ContentSmartView contentSmartView = mAssetTrayLayout.findViewById(R.id.view_topic_content);
    // Set fling up gesture detector
    View renderedView = contentSmartView.getRenderedView();
    if (renderedView != null) {
      GestureDetectorCompat contentGestureDetectorCompat = new GestureDetectorCompat(mContext, new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
          Debug.v("onFling velocity: %s", velocityY);
          // Upward flings have a negative velocityY. For example, velocityY -7000 negates to 7000,
          // which passes the threshold.
          if (-velocityY > FLING_VELOCITY_THRESHOLD) {
            assetTrayFullscreenMode(true);
          }
          return true;
        }
      });
      // Returning false lets the content view handle the touch as usual; the detector only
      // observes it.
      renderedView.setOnTouchListener((view, event) -> {
        contentGestureDetectorCompat.onTouchEvent(event);
        return false;
      });
    }
  }

  /**
   * Set up active and inactive state for navigation item
   *
   * @param navigationDestination Navigation destination of the menu item
   * @param isActive              true if menu item is active
   */
  private void setItemState(String navigationDestination, boolean isActive) {
    // Restyles every item, in the bar or the overflow, whose destination equals the given one,
    // using the active text and icon when isActive is true.
    Debug.v("destination: %s, active: %b", navigationDestination, isActive);
    for (View item : mMenuItems) {
      NavigationItemAsset navigationItemAsset = (NavigationItemAsset) item.getTag();

      if (navigationItemAsset.getNavigationDestination().equals(navigationDestination)) {
        setupMenuItemText(item, isActive);
        setupMenuItemIcon(item, isActive);
      }
    }
  }

  /**
   * Only a selected TopicAsset changes the tray. Its title is loaded but kept hidden until full
   * screen mode, its content is shown under the buttons, and the gestures are attached.
   * Deselecting only resets the typeface.
   */
  private void setSelectedAssetTrayAsset(@NonNull HorizontalScrollView assetTray, @NonNull Button button, boolean isSelected) {
    Debug.v("selected: %b", isSelected);
    button.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
    if (isSelected) {
      AssetAssociable assetAssociable = (AssetAssociable) button.getTag();
      if (assetAssociable instanceof TopicAsset) {
        TopicAsset topicAsset = (TopicAsset) assetAssociable;
        mAssetTrayLayout.findViewById(R.id.graphic_collapse).setVisibility(View.GONE);
        ContentSmartView contentSmartViewTitle = mAssetTrayLayout.findViewById(R.id.view_topic_title);
        contentSmartViewTitle.setTextTypeFace(Typeface.BOLD);
        contentSmartViewTitle.setContent(topicAsset, topicAsset.getAssetAssociationButtonText(), "title");
        contentSmartViewTitle.setVisibility(View.GONE);
        mAssetTrayLayout.findViewById(R.id.view_topic_divider).setVisibility(View.GONE);
        ContentSmartView contentSmartView = mAssetTrayLayout.findViewById(R.id.view_topic_content);
        contentSmartView.setContent(topicAsset, topicAsset.getContent(), "content");

        // Center the selected button
        assetTray.smoothScrollTo((int) (button.getX() + button.getWidth() / 2 - getWidth() / 2), 0);

        setInitialAssetTrayFullScreenAction();
      }
    }
  }

  /**
   * Setup the FAB as the "Close Menu" state
   */
  private void setupFabAsCloseMenu() {
    // In FAB mode the FAB runs the primary action directly, so its icon is left as set by the
    // layout or setFabIcon.
    if (mMenuType != MenuType.FAB) {
      // set icon image resource for FAB
      if (mImageButtonFab != null) {
        mImageButtonFab.setImageResource(R.drawable.ic_fab_close);
        mImageButtonFab.setContentDescription(mContext.getResources().
            getString(R.string.fab_menu_close_menu));
      }
    }
  }

  /**
   * Setup the FAB as the "Open Menu" state
   */
  private void setupFabAsOpenMenu() {
    // Counterpart of setupFabAsCloseMenu. closeMenu, item taps and showLayout call it to restore
    // the open-menu look.
    if (mMenuType != MenuType.FAB) {
      // set icon image resource for FAB
      if (mImageButtonFab != null) {
        mImageButtonFab.setImageResource(R.drawable.ic_fab_open);
        mImageButtonFab.setContentDescription(mContext.getResources().
            getString(R.string.fab_menu_open_menu));
      }
    }
  }

  /**
   * Set up menu item icon
   *
   * @param item     Menu item
   * @param isActive true if menu item is active
   */
  private void setupMenuItemIcon(@NonNull View item, boolean isActive) {
    // When isActive is true the active icon is tried first, then the normal icon. Bar items fall
    // back to the default drawable, while overflow items with no icon get their icon view hidden.
    // The int cast relies on setupMenu tagging the icon view before this runs.
    ImageView icon = item.findViewById(R.id.icon);
    if (icon != null) {
      NavigationItemAsset navigationItemAsset = (NavigationItemAsset) item.getTag();

      Drawable iconDrawable = null;
      if (isActive) {
        iconDrawable = getDrawableFromNavigationItemIconId(navigationItemAsset.getActiveNavigationIconId(), (int) icon.getTag() == ICON_TAG_NAVIGATION);
      }

      if (iconDrawable == null) {
        iconDrawable = getDrawableFromNavigationItemIconId(navigationItemAsset.getNavigationIconId(), (int) icon.getTag() == ICON_TAG_NAVIGATION);
      }

      if (iconDrawable != null) {
        icon.setImageDrawable(iconDrawable);
        // The tint comes from Utils.getNavigationItemColor, with tertiary text passed as the
        // fallback color.
        icon.setImageTintList(ColorStateList.valueOf(Utils.getNavigationItemColor(mContext, navigationItemAsset, R.color.text_tertiary)));
      } else {
        icon.setVisibility(GONE);
      }
    }
  }

  /**
   * Set up menu item text
   *
   * @param item     Menu item
   * @param isActive true if menu item is active
   */
  private void setupMenuItemText(@NonNull View item, boolean isActive) {
    // The active name is used only when isActive is true and that name is non-empty. The chosen
    // text also becomes the item's content description.
    NavigationItemAsset navigationItemAsset = (NavigationItemAsset) item.getTag();

    String text;
    if (isActive && !TextUtils.isEmpty(navigationItemAsset.getActiveName())) {
      text = navigationItemAsset.getActiveName();
    } else {
      text = navigationItemAsset.getName();
    }

    TextView textView = item.findViewById(R.id.text);
    if (textView != null) {
      textView.setText(text);
      textView.setTextColor(Utils.getNavigationItemColor(mContext, navigationItemAsset, R.color.text_tertiary));
    }

    item.setContentDescription(text);
  }

  /**
   * Adds header to overflow menu if the overflow header product var is not empty
   */
  private void setupOverflowHeader() {
    // Only a NAVIGATION menu with an overflow list gets a header. A null or empty product variable
    // adds nothing.
    if (mMenuOverflowItemsLayout != null && mMenuType == MenuType.NAVIGATION) {
      String overflowHeader = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.overflow_header), null);
      if (!TextUtils.isEmpty(overflowHeader)) {
        View menuItem = ViewGroup.inflate(mContext, R.layout.menu_action_item_overflow_large, null);
        int padding = mContext.getResources().getDimensionPixelSize(R.dimen.global_padding_mid_small);
        menuItem.findViewById(R.id.item_view).setPadding(padding, padding, padding, padding);
        TextView textView = menuItem.findViewById(R.id.text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.text_copy));
        textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        textView.setAlpha(0.43f);
        textView.setText(overflowHeader);
        menuItem.setContentDescription(overflowHeader);
        // Inserting at index 0 after all items have been added puts the header above every
        // overflow row.
        mMenuOverflowItemsLayout.addView(menuItem, 0);
      }
    }
  }

  private void showNote() {
    // Does nothing before setSyncableAsset. The dialog's update callback writes the new state back
    // through updateNoteState, which restyles the note item and view.
    Debug.v();

    if (mSyncable != null) {
      NavigationItemAsset navigationItem = new NavigationItemAsset();
      navigationItem.setName(getScreenName());

      NoteDialogFragment noteDialogFragment = NoteDialogFragment.newInstance(navigationItem, mNoteState, mSyncable, null);
      noteDialogFragment.setOnUpdateListener(new NoteDialogFragment.OnUpdateListener() {
        @Override
        public void onUpdate(@Nullable NoteState noteState) {
          Debug.v();

          updateNoteState(noteState);
        }
      });
      // The cast requires the context to be a FragmentActivity.
      noteDialogFragment.show(((FragmentActivity) mContext).getSupportFragmentManager(), NoteDialogFragment.class.getSimpleName());
    }
  }

  private void toggleAssetTray() {
    Debug.v();

    // The tag written by updateAssetTrayButton is the single record of whether the tray is open.
    if (AssetTrayState.ASSET_TRAY_OPENED.equals(mAssetTrayLayout.getTag())) {
      closeAssetTray();
    } else {
      openAssetTray();
    }
  }

  /**
   * Updates asset tray
   *
   * @param assetAssociables Array of assets to show in asset tray
   */
  private void updateAssetTray(@NonNull ArrayList<AssetAssociable> assetAssociables) {
    // The tray button shows only when the list is non-empty, and the tray ends up closed either
    // way.
    Debug.v();
    mAssetTrayAssets = assetAssociables;
    updateButtonAssetTray(assetAssociables.size() > 0);
  }

  private void updateAssetTrayButton(boolean open) {
    // Swaps the tray button icon and records the state in the tray layout's tag. Both views must
    // exist; callers check for them or reach this only from tray listeners.
    Debug.v("opened: %b", open);
    mImageButtonAssetTray.setImageDrawable(ContextCompat.getDrawable(mContext, open ? R.drawable.ic_asset_tray_close : R.drawable.ic_asset_tray_open));
    mAssetTrayLayout.setTag(open ? AssetTrayState.ASSET_TRAY_OPENED : AssetTrayState.ASSET_TRAY_CLOSED);
  }

  /**
   * Update bookmark state on UI
   *
   * @param bookmarkState Bookmark state of the current syncable
   */
  private void updateBookmarkState(@Nullable BookmarkState bookmarkState) {
    Debug.v();

    mBookmarkState = bookmarkState;

    // Counts as bookmarked only when a state exists and is not deleted. In NAVIGATION mode the
    // state shows only through the item's text and icon, so the bound bookmark view is left as it
    // is.
    boolean isBookmarked = bookmarkState != null && !bookmarkState.isDeleted();
    setItemState("create_bookmark", isBookmarked);
    if (mImageBookmark != null && mMenuType != MenuType.NAVIGATION) {
      mImageBookmark.setVisibility(isBookmarked ? View.VISIBLE : View.GONE); // Showing the bookmark button
    }
  }

  private void updateNoteState(@Nullable NoteState noteState) {
    Debug.v();

    mNoteState = noteState;

    // Any non-null note state counts as having a note.
    boolean hasNote = noteState != null;
    setItemState("create_note", hasNote);
    if (mImageNote != null && mMenuType != MenuType.NAVIGATION) {
      mImageNote.setVisibility(hasNote ? View.VISIBLE : View.GONE); // Showing the Note button
    }
  }

  // endregion

  // region Public Methods

  /**
   * Set up drawable resource and its color to FAB icon
   *
   * @param drawableResourceId Drawable resource id
   * @param color              color int
   */
  public void setFabIcon(@DrawableRes int drawableResourceId, @ColorInt int color) {
    // In non-FAB modes, the next openMenu or closeMenu overwrites this icon; the background tint
    // stays.
    Debug.v("drawableResourceId: %d", drawableResourceId);
    // set icon image resource for FAB
    if (mImageButtonFab != null) {
      mImageButtonFab.setImageResource(drawableResourceId);
      mImageButtonFab.setBackgroundTintList(ColorStateList.valueOf(color));
    }
  }

  /**
   * Sets a syncable item as a current item
   *
   * @param syncable      Syncable asset
   * @param sourceAsset   Source asset
   * @param categoryAsset Category asset
   */
  public void setSyncableAsset(@NonNull Syncable syncable, @Nullable BaseAsset sourceAsset, @Nullable CategoryAsset categoryAsset) {
    // The fields are stored before the state updates because note, bookmark and dialog code reads
    // them. The tray is rebuilt last and ends closed.
    Debug.v();
    mSyncable = syncable;
    mSourceAsset = sourceAsset;
    mCategoryAsset = categoryAsset;
    BookmarkState bookmarkState = AssetHelper.loadBookmarkState(mContext, syncable, null);
    updateBookmarkState(bookmarkState);
    NoteState noteState = AssetHelper.loadNoteState(mContext, mSyncable, null);
    updateNoteState(noteState);
    // Set up asset tray
    updateAssetTray(AssetHelper.loadTopicAssetAssociationsAssetTray(mContext, mSyncable));
  }

  /**
   * Set visibility for menu toolbar
   *
   * @param visibility One of View.VISIBLE, View.INVISIBLE, or View.GONE.
   */
  public void setToolbarVisibility(int visibility) {
    if (mToolbarLayout != null) {
      mToolbarLayout.setVisibility(visibility);
    }
  }

  /**
   * Creates the menu for the action bar, fab and overflow menu. Makes
   * sure that the newly created menu becomes part of the layout by inflating the new
   * menu in the appropriate location based on menu type selected.
   *
   * @param menuType            the type of menu (FAB, FAB_MENU or NAVIGATION)
   * @param navigationGroupName name of the navigation group whose items are shown
   * @param viewActions         collection of view actions
   */
  public void setupMenu(@MenuType int menuType, @Nullable final String navigationGroupName, @NonNull final ViewActions viewActions) {
    // Records the type and callbacks and loads the named group's items; a null or unknown name
    // gives none. It then derives the bar slots, gravity, bottom offset and whether an overflow is
    // needed, and builds the overlay and the menu layout.
    Debug.v("menuType: %d, menuString: %s", menuType, navigationGroupName);

    mMenuType = menuType;
    mViewActions = viewActions;

    int numExtraMenuItems = 0;
    int gravity = 0;
    int dimension = 0;
    boolean showOverflow = false;
    int layoutResourceId = 0;

    ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();

    if (navigationGroupName != null) {
      BaseAsset navigationGroupAsset = AssetHelper.loadNavigationGroupByName(mContext, navigationGroupName);
      Debug.v("navigationGroupAsset: %s", navigationGroupAsset);
      if (navigationGroupAsset != null) {
        navigationItemAssets = AssetHelper.loadNavigationItemsByGroupIdWithOwnership(mContext, navigationGroupAsset.getId(), null);
      }
    }

    Debug.v("navigationItemAssets: %s", navigationItemAssets);

    switch (menuType) {
      case MenuType.FAB:
        layoutResourceId = R.layout.menu_fab; // set the menu layout to be the fab and init with right-gravity
        gravity = Gravity.RIGHT;
        break;
      case MenuType.FAB_MENU:
        showOverflow = !navigationItemAssets.isEmpty();
        // FAB_MENU with no items inflates nothing, so no FAB appears.
        layoutResourceId = showOverflow ? R.layout.menu_fab : 0; // only show the FAB menu if there are menu items to show
        dimension = mContext.getResources().getDimensionPixelSize(R.dimen.menu_offset_vertical_fab);
        gravity = Gravity.RIGHT;
        break;
      case MenuType.NAVIGATION:
        // For example, 5 items give 2 bar items plus the overflow button, while 3 items give 3 bar
        // items and no overflow.
        if (navigationItemAssets.size() > MAX_ICONS_IN_NAV) {
          numExtraMenuItems = MAX_ICONS_IN_NAV - 1; // always show an overflow button (and take up room) if there are over 3 items
          showOverflow = true;
        } else {
          numExtraMenuItems = navigationItemAssets.size();
        }

        dimension = mContext.getResources().getDimensionPixelSize(R.dimen.menu_offset_vertical_navigation);
        layoutResourceId = R.layout.menu_navigation;
        gravity = Gravity.LEFT;
        break;
    }

    // create the overlay which contains the menu options in the overflow menu
    if (showOverflow && mOverlay == null) {
      mOverlay = createOverlay();
      mOverlay.setOnClickListener(view -> closeMenu());
      addView(mOverlay);

      int margin = mContext.getResources().getDimensionPixelSize(R.dimen.menu_offset_horizontal);
      int radius = mContext.getResources().getDimensionPixelSize(R.dimen.xxlarge_corner_radius);

      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      layoutParams.gravity = Gravity.BOTTOM;
      // The bottom margin lifts the card above the bar or FAB by the vertical offset chosen for
      // the menu type.
      layoutParams.setMargins(margin, 0, margin, dimension); // set margins for the navigation overflow menu
      mMenuOverflowHolder = new CardView(mContext);
      mMenuOverflowHolder.setLayoutParams(layoutParams);
      mMenuOverflowHolder.setRadius(radius);

      mOverlay.addView(mMenuOverflowHolder);

      mMenuOverflowItemsLayout = new LinearLayout(mContext); // contains menu rows
      mMenuOverflowItemsLayout.setOrientation(LinearLayout.VERTICAL);
      mMenuOverflowItemsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      mMenuOverflowItemsLayout.setContentDescription(mContext.getString(R.string.menu_overflow));
      mMenuOverflowHolder.addView(mMenuOverflowItemsLayout);
    }

    Debug.v("layoutId: %d", layoutResourceId);

    // there should only be one library menu per activity
    if (layoutResourceId != 0 && mMenuNavigationItemsLayout == null && mImageButtonFab == null) {
      ViewGroup menuView = (ViewGroup) ViewGroup.inflate(mContext, layoutResourceId, null);
      addView(menuView); // add the overall menu layout to this layout

      // Searched from this layout rather than menuView, so a toolbar holder in any child is found.
      mToolbarLayout = findViewById(R.id.toolbar_holder);
      mMenuNavigationItemsLayout = menuView.findViewById(R.id.navigation_bar_menu);

      // If fab, remove the menu navigation bar background and visibility
      if (menuType != MenuType.NAVIGATION) {
        // FAB types hide the bar and its backgrounds but keep the FAB.
        View navigationBarBg1View = menuView.findViewById(R.id.navigation_bar_bg_1);
        if (navigationBarBg1View != null) {
          navigationBarBg1View.setVisibility(View.GONE);
        }
        View navigationBarBg2View = menuView.findViewById(R.id.navigation_bar_bg_2);
        if (navigationBarBg2View != null) {
          navigationBarBg2View.setVisibility(View.GONE);
        }
        if (mMenuNavigationItemsLayout != null) {
          mMenuNavigationItemsLayout.setVisibility(View.GONE);
        }
      }

      mImageButtonFab = menuView.findViewById(R.id.button_fab);
      if (mImageButtonFab != null) {
        mImageButtonFab.setOnClickListener(mMenuClickListener);
      }

      mImageButtonPrimary = menuView.findViewById(R.id.button_action_primary);
      // The primary, secondary and tray buttons start hidden, with the tray closed, until callers
      // update them.
      updateButtonPrimary(0, false);

      mImageButtonSecondary = menuView.findViewById(R.id.button_action_secondary);
      updateButtonSecondary((AssetAssociable) null);

      mAssetTrayLayout = menuView.findViewById(R.id.asset_tray_layout);

      mImageButtonAssetTray = menuView.findViewById(R.id.button_asset_tray);
      updateButtonAssetTray(false);

      if (mMenuNavigationItemsLayout != null && showOverflow) {
        // The overflow trigger goes into the bar first, so bar items inserted later at index 1
        // follow it.
        View menuNavigationItem = ViewGroup.inflate(mContext, R.layout.menu_action_item_navigation, null);
        menuNavigationItem.setContentDescription(mContext.getString(R.string.menu));
        menuNavigationItem.findViewById(R.id.item_view).setOnClickListener(mMenuClickListener); // set click listener for overflow menu
        ((ImageView) menuNavigationItem.findViewById(R.id.icon)).
            setImageDrawable(getDrawableAndStyleFromResourceId(R.drawable.ic_more_options_vertical)); // set image resource for overflow menu icon
        if (mMenuNavigationItemsLayout != null) {
          mMenuNavigationItemsLayout.addView(menuNavigationItem); // add overflow item to the bar's rows
        }
      }

      // menuView's params were created by addView as CoordinatorLayout params. Full width plus
      // bottom gravity pin the menu along the bottom edge.
      CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) menuView.getLayoutParams();
      params.width = LayoutParams.MATCH_PARENT;
      params.gravity = Gravity.BOTTOM | gravity;

      // Attaches ScrollBehavior so nested vertical scrolls hide or show the whole menu.
      ScrollBehavior scrollBehavior = new ScrollBehavior();
      ((LayoutParams) menuView.getLayoutParams()).setBehavior(scrollBehavior);

      for (final NavigationItemAsset navigationItemAsset : navigationItemAssets) {
        // Stores the group name in each item's extras before any click can read it.
        navigationItemAsset.getExtraBundle().putString(KEY_MENU_NAME, navigationGroupName);

        View menuItem;
        View parent;
        int menuIconTag;

        // Items are taken in list order: the first numExtraMenuItems go to the bar and the rest to
        // the overflow. In FAB types this count is 0, so every item takes the overflow path.
        if (numExtraMenuItems > 0) {
          // the first few items are full-bar buttons, others are menu options
          menuItem = ViewGroup.inflate(mContext, R.layout.menu_action_item_navigation, null);
          parent = menuItem.findViewById(R.id.item_view);

          menuIconTag = ICON_TAG_NAVIGATION;

          if (mMenuNavigationItemsLayout != null) {
            // Inserting at a fixed index reverses the order: with items A then B, B ends up before
            // A in the bar.
            mMenuNavigationItemsLayout.addView(menuItem, showOverflow ? 1 : 0); // add menu item to the bar's rows
          }

          numExtraMenuItems--;
        } else {
          // Overflow rows are attached only when mMenuOverflowItemsLayout exists. The view is
          // still tagged and tracked in mMenuItems either way.
          int menuItemResource = menuType == MenuType.NAVIGATION ? R.layout.menu_action_item_overflow_large : R.layout.menu_action_item_overflow;
          menuItem = ViewGroup.inflate(mContext, menuItemResource, null);
          parent = menuItem.findViewById(R.id.item_view);

          menuIconTag = ICON_TAG_OVERFLOW;

          ((FrameLayout.LayoutParams) parent.getLayoutParams()).gravity = gravity; // align overflow menu items with the menu gravity
          if (mMenuOverflowItemsLayout != null) {
            if (menuType == MenuType.FAB_MENU) {
              mMenuOverflowHolder.setBackground(null);
            } else if (menuType == MenuType.NAVIGATION) {
              mMenuOverflowItemsLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
            }

            // Index 0 again reverses the order, so the first overflow item ends up at the bottom,
            // nearest the bar or FAB.
            mMenuOverflowItemsLayout.addView(menuItem, 0); // add the overflow menu item to the column
          }
        }

        // The tags must be set before setupMenuItemIcon and setupMenuItemText, which read them.
        ImageView iconImageView = menuItem.findViewById(R.id.icon);
        menuItem.setTag(navigationItemAsset); // set the tag for each menu item view
        iconImageView.setTag(menuIconTag); // set the tag for each menu item image view

        parent.setOnClickListener(view -> {
          Debug.v();

          // An item tap hides the overlay and resets the FAB directly, then dispatches the item.
          if (mOverlay != null) {
            mOverlay.setVisibility(GONE);
          }

          // set up the FAB after clicking menu items
          setupFabAsOpenMenu();
          onMenuItemSelected(navigationItemAsset);

        });

        parent.setTag(navigationItemAsset.getNavigationDestination());

        mMenuItems.add(menuItem); // add the menu item to the items list

        setupMenuItemIcon(menuItem, false);
        setupMenuItemText(menuItem, false);
      }

      setupOverflowHeader();
    }

    // Always ends with the menu closed and the FAB in its open-menu state.
    closeMenu();
  }

  /**
   * Handle menu item selection to perform an action
   *
   * @param navigationItemAsset Navigation item asset selected
   */
  private void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset) {
    // An item that is not purchased opens the upgrade destination instead of its own. Special
    // destinations are handled here and any other goes to FragmentFactory. The host is told about
    // the selection in every case.
    Debug.v("navigationItemAsset: %s", navigationItemAsset);
    if (navigationItemAsset.isPurchased()) {
      switch (navigationItemAsset.getNavigationDestination()) {
        case "create_bookmark":
          // With no bookmark record yet, loadBookmarkState gives a deleted (not bookmarked) state,
          // so the first tap creates the bookmark. mBookmarkState is null only for an asset that
          // cannot be bookmarked, and then nothing happens.
          if (mSyncable != null && mBookmarkState != null) {
            updateBookmarkState(
                AssetHelper.updateBookmarkState(
                    mContext,
                    mSyncable,
                    null,
                    mSourceAsset,
                    mCategoryAsset,
                    !mBookmarkState.isDeleted()));
          }
          break;
        case "create_note":
          showNote();
          break;
        case "email":
          // Topics get a subject and body naming the product and topic id, plus an analytics
          // event; other items open a plain support email. Nothing happens when no activity is
          // found for the context.
          Activity activity = Utils.getActivity(mContext);
          if (activity != null) {
            if (mSyncable instanceof TopicAsset) {
              new Utils.SupportEmailIntentBuilder(activity)
                  .setSubject(activity.getString(R.string.improve_this_topic_subject,
                      App.getInstance(activity).getProductName(),
                      mSyncable.getId()))
                  .setBody(activity.getString(R.string.improve_this_topic_body,
                      mSyncable.getId()))
                  .startIntent();
              mViewActions.sendMenuAnalytics(R.string.event_improved_asset);
            } else {
              new Utils.SupportEmailIntentBuilder(activity).startIntent();
            }
          }
          break;
        case "suggest_topic":
          // The URL comes from a product variable.
          String suggestTopicUrl = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.suggest_url), null);
          Utils.openUrlInCustomTabs(mContext, suggestTopicUrl, mContext.getString(R.string.value_topic));
          break;
        default:
          FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
          break;
      }
    } else {
      NavigationItemAsset upgradeNavigationItemAsset = new NavigationItemAsset();
      upgradeNavigationItemAsset.setNavigationDestination("upgrade");
      FragmentFactory.setFragment((Activity) mContext, upgradeNavigationItemAsset);
    }
    mViewActions.onMenuItemSelected(navigationItemAsset);
  }

  public void showAnnotationOverlay(@NonNull final AnnotationAsset annotationAsset, @Nullable String title) {
    // Each call adds a new overlay showing the annotation body, with the title when it is
    // non-empty. Tapping outside the card or on the close button removes that overlay from this
    // layout.
    Debug.v();

    LayoutInflater inflater = LayoutInflater.from(mContext);

    FrameLayout overlay = createOverlay();
    OnClickListener onClickClose = view -> removeView(overlay);
    overlay.setVisibility(View.GONE);
    overlay.setOnClickListener(onClickClose);
    this.addView(overlay);

    ViewGroup overlayView = (ViewGroup) inflater.inflate(R.layout.view_annotation_overlay, overlay, false);
    // Overriding the overlay click to catch clicks within the potentially
    // smaller overlay_view
    overlayView.setOnClickListener(null);
    overlayView.findViewById(R.id.close).setOnClickListener(onClickClose);

    ContentWebView contentWebView = overlayView.findViewById(R.id.content_web_view);
    contentWebView.setContent(annotationAsset, annotationAsset.getBody());

    if (!TextUtils.isEmpty(title)) {
      TextView titleView = overlayView.findViewById(R.id.title);
      titleView.setText(title);
    }

    overlay.addView(overlayView);

    // The card slides up from the bottom while the dimming layer fades in.
    overlayView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom));

    animateIn(overlay);
  }

  /**
   * Given a navigationDestination key and a view resource id, syncs the state of that view.
   *
   * @param navigationDestination "create_bookmark" or "create_note"
   * @param resourceId            Resource id of a view.
   */
  public void syncUi(@NonNull String navigationDestination, @IdRes int resourceId) {
    Debug.v("navigationDestination: %s, resourceId: %d", navigationDestination, resourceId);

    // The view is looked up within this layout. An unknown id passes null, which clears that
    // binding.
    syncUi(navigationDestination, findViewById(resourceId));
  }

  /**
   * Updates visibility of the asset tray button and layout, and closes the asset tray.
   *
   * @param visibility true if the button should be visible, false if hidden.
   */
  public void updateButtonAssetTray(boolean visibility) {
    Debug.v();

    // The listener is installed again on each call. It toggles the tray and then notifies the
    // host.
    if (mImageButtonAssetTray != null) {
      mImageButtonAssetTray.setVisibility(visibility ? VISIBLE : GONE);
      // set click listener for asset tray button
      mImageButtonAssetTray.setOnClickListener(view -> {
        Debug.v();
        toggleAssetTray();
        mViewActions.onButtonAssetTrayClick();
      });
    }

    if (mAssetTrayLayout != null) {
      mAssetTrayLayout.setVisibility(visibility ? VISIBLE : GONE);
    }

    // Closing here resets the tray height and closes the menu, so any visibility change leaves
    // both closed.
    closeAssetTray();
  }

  /**
   * Updates ImageButton (Primary CTA button) with given state.
   *
   * @param resourceId a resource identifier of an image
   * @param visibility true if the button should be visible, false if hidden.
   */
  public void updateButtonPrimary(@DrawableRes int resourceId, boolean visibility) {
    Debug.v();

    if (mImageButtonPrimary != null) {
      // set the button state
      mImageButtonPrimary.setImageDrawable(resourceId != 0 ? ContextCompat.getDrawable(mContext, resourceId) : null);
      mImageButtonPrimary.setVisibility(visibility ? VISIBLE : GONE);
      // set click listener for primary button
      mImageButtonPrimary.setOnClickListener(view -> {
        // The menu closes before the host handles the tap.
        closeMenu();
        mViewActions.onButtonPrimaryClick();
      });
    }
  }

  public void updateButtonSecondary(@Nullable AssetAssociable assetAssociable) {
    Debug.v("assetAssociable: %s", assetAssociable);
    if (mImageButtonSecondary != null) {
      // With an asset, the button shows that asset's text and passes the asset back on tap. Null
      // hides the button and clears its text.
      if (assetAssociable != null) {
        mImageButtonSecondary.setText(assetAssociable.getAssetAssociationButtonText());
        mImageButtonSecondary.setVisibility(VISIBLE);
        // set click listener for secondary button
        mImageButtonSecondary.setOnClickListener(view -> {
          closeMenu();
          mViewActions.onButtonSecondaryClick(assetAssociable);
        });
      } else {
        mImageButtonSecondary.setText(null);
        mImageButtonSecondary.setVisibility(GONE);
      }
    }
  }

  /**
   * SyncsUI.
   *
   * @param navigationDestination "create_bookmark" or "create_note"
   */
  public void syncUi(@NonNull String navigationDestination, @Nullable View view) {
    // Binds an external view for bookmark or note state, hides it, and refreshes it from stored
    // state when a syncable is set. Other destination strings are ignored. Only the note view gets
    // a click listener, which opens the note dialog.
    Debug.v("navigationDestination: %s, view: %s", navigationDestination, view);

    switch (navigationDestination) {
      case "create_bookmark":
        mImageBookmark = view;

        if (mImageBookmark != null) {
          mImageBookmark.setVisibility(View.GONE);

          if (mSyncable != null) {
            BookmarkState bookmarkState = AssetHelper.loadBookmarkState(mContext, mSyncable, null);
            updateBookmarkState(bookmarkState);
          }
        }
        break;
      case "create_note":
        mImageNote = view;

        if (mImageNote != null) {
          mImageNote.setVisibility(View.GONE);
          mImageNote.setOnClickListener(view1 -> showNote());

          if (mSyncable != null) {
            NoteState noteState = AssetHelper.loadNoteState(mContext, mSyncable, null);
            updateNoteState(noteState);
          }
        }
        break;
    }
  }

  public void updateButtonSecondary(@Nullable String buttonText) {
    Debug.v("buttonText: %s", buttonText);
    if (mImageButtonSecondary != null) {
      // Null or empty text hides the button. A non-empty label shows it, and a tap passes null to
      // the host instead of an asset.
      if (TextUtils.isEmpty(buttonText)) {
        mImageButtonSecondary.setText(null);
        mImageButtonSecondary.setVisibility(GONE);
      } else {
        mImageButtonSecondary.setText(buttonText);
        mImageButtonSecondary.setVisibility(VISIBLE);
        // set click listener for secondary button
        mImageButtonSecondary.setOnClickListener(view -> {
          closeMenu();
          mViewActions.onButtonSecondaryClick(null);
        });
      }
    }
  }

  // endregion

  // region Inner Classes & Interfaces

  /**
   * Hides the menu layout when scrolling down and shows it again when scrolling up
   */
  public class ScrollBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    /**
     * Each animation field acts as a guard, so repeated scroll events in the same direction do not
     * restart that animation. Starting one direction cancels and clears the other.
     */
    private Animation mHideAnimation;
    private Animation mShowAnimation;

    ScrollBehavior() {
      Debug.v();
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                       @NonNull V child,
                                       @NonNull View directTargetChild,
                                       @NonNull View target,
                                       int nestedScrollAxes,
                                       int type) {
      Debug.v("onStartNestedScroll");
      // Accepts only when the axes equal exactly the vertical flag; otherwise it defers to the
      // default.
      return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                               @NonNull V child,
                               @NonNull View target,
                               int dxConsumed,
                               int dyConsumed,
                               int dxUnconsumed,
                               int dyUnconsumed,
                               int type,
                               @NonNull int[] consumed) {
      super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
      Debug.v();

      // Scrolling down by more than 1 pixel hides the menu and scrolling up by more than 1 shows
      // it; movement of 1 pixel or less is ignored. mHideAnimation stays set after it finishes, so
      // further down-scrolls do nothing until an up-scroll clears it.
      if (((dyConsumed > 1) || (dyUnconsumed > 1)) && mHideAnimation == null) {
        hideLayout(child);
      } else if (((dyConsumed < -1) || (dyUnconsumed < -1)) && mShowAnimation == null) {
        showLayout(child);
      }
    }

    private void hideLayout(@NonNull V view) {
      Debug.v();

      // Hiding also removes the overflow overlay at once. When the animation ends the menu becomes
      // INVISIBLE and the tray and menu close.
      if (mOverlay != null) {
        mOverlay.setVisibility(GONE);
      }

      if (mShowAnimation != null) {
        mShowAnimation.cancel();
        mShowAnimation = null;
      }

      mHideAnimation = AnimationUtils.loadAnimation(mContext, R.anim.view_animate_translate_alpha_out);
      mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
          // Do nothing
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          view.setVisibility(View.INVISIBLE);
          closeAssetTray();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
          // Do nothing
        }
      });
      view.startAnimation(mHideAnimation);
    }

    private void showLayout(@NonNull V view) {
      // Showing cancels any hide in progress, restores visibility when its animation ends, and
      // resets the FAB to its open-menu look.
      if (mHideAnimation != null) {
        mHideAnimation.cancel();
        mHideAnimation = null;
      }

      mShowAnimation = AnimationUtils.loadAnimation(mContext, R.anim.view_animate_translate_alpha_in);
      mShowAnimation.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
          // Do nothing
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
          // Do nothing
        }
      });
      view.startAnimation(mShowAnimation);

      setupFabAsOpenMenu();

    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target, int type) {
      super.onStopNestedScroll(coordinatorLayout, child, target, type);
      Debug.v("onStopNestedScroll");
    }
  }

  /**
   * ViewActions Interface
   */
  public interface ViewActions {

    /**
     * The host implements these callbacks: analytics events, primary, secondary and tray button
     * taps, and each menu item selection after this layout's own handling.
     */
    void sendMenuAnalytics(@StringRes int eventLabel);

    void onButtonPrimaryClick();

    void onButtonSecondaryClick(@NonNull AssetAssociable assetAssociable);

    void onButtonAssetTrayClick();

    void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset);
  }

  // endregion
}
