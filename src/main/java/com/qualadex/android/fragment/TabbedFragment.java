/*
 * Hosts one navigation item's screen inside its own child fragment manager. The child is placed
 * once on first creation; later screens pushed onto the child back stack are popped by
 * navigateBack. A back-stack listener keeps the activity's up arrow in step: it is shown exactly
 * while the child back stack is non-empty.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.model.NavigationItemAsset;

public class TabbedFragment extends BaseFragment {

    /**
     * Requires the context to be a BaseActivity, as the cast shows.
     */
    private void updateHomeAsUp() {
        Debug.v();
        int backStackCount = mChildFragmentManager.getBackStackEntryCount();
        Debug.v("backStackCount: %d", backStackCount);
        ((BaseActivity) mContext).showHomeAsUp(backStackCount > 0);
    }

    public static TabbedFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);
        TabbedFragment fragment = new TabbedFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns true only when it popped a child entry, so the caller can fall back to its own back
     * handling on false.
     */
    public boolean navigateBack() {
        Debug.v();
        boolean handled = false;
        if (mChildFragmentManager != null && mChildFragmentManager.getBackStackEntryCount() > 0) {
            mChildFragmentManager.popBackStack();
            handled = true;
        }
        Debug.v(handled);
        return handled;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Debug.v();

        // Registered in onCreate so every later push or pop onto the child back stack refreshes
        // the up arrow.
        mChildFragmentManager.addOnBackStackChangedListener(this::updateHomeAsUp);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Debug.v();
        // Also refreshes when the menu is rebuilt, because a back stack restored without any
        // change does not fire the listener.
        updateHomeAsUp();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Debug.v();
        mView = inflater.inflate(R.layout.fragment_tabbed_container, container, false);
        // On recreation the child fragment manager restores the existing child, so adding one
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            Fragment childFragment = FragmentFactory.getFragment((Activity) mContext, mNavigationItemAsset);
            // If the factory returns no fragment, the container stays empty.
            if (childFragment != null) {
                mChildFragmentManager.beginTransaction()
                        .replace(R.id.container, childFragment)
                        .commitAllowingStateLoss();
            }
        }
        return mView;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void updateView(int eventId) {
    }

}
