/*
 * Picks, on a background thread, the first checklist among the given ids (tried in order) that
 * qualifies, then flags certain items' navigation extras and returns that checklist. A checklist
 * qualifies when it loads and has a state. Outside single mode it must also not be completed, and
 * it is skipped if its context is "Onboarding" and the user is paid. The result is null when no id
 * qualifies.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.ChecklistAsset;
import com.qualadex.android.model.ChecklistItemAsset;
import com.qualadex.android.model.ChecklistState;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.List;

public class ChecklistLoader extends AsyncTaskLoader<ChecklistAsset> {

    /**
     * Varargs, so a call with no ids gives an empty array rather than null; only an explicit null
     * array suppresses loading.
     */
    private final int[] mChecklistIds;
    /**
     * When true, the completion and onboarding checks are bypassed and any checklist with a
     * non-null state is accepted.
     */
    private final boolean bSingleChecklist;

    public ChecklistLoader(@NonNull Context context, boolean singleChecklist, int... checklistIds) {
        super(context);
        bSingleChecklist = singleChecklist;
        mChecklistIds = checklistIds;
    }

    @Override
    protected void onStartLoading() {
        // Without ids no load is forced, so nothing is delivered.
        if (mChecklistIds != null ) {
            forceLoad();
        }
    }

    @Nullable
    @Override
    public ChecklistAsset loadInBackground() {
        Context context = getContext();

        // Example: ids {5, 9}, single mode off, 5 completed: 5 is skipped and 9 is returned if it
        // qualifies.
        for (int checklistId : mChecklistIds) {
            //find ChecklistAsset for the given id
            ChecklistAsset checklistAsset = AssetHelper.loadChecklist(context, checklistId);
            // Ids that fail to load are skipped rather than ending the search.
            if (checklistAsset != null) {
                ChecklistState checklistState = checklistAsset.getChecklistState();

                //only checklists that aren't completed should be considered, onboarding ones only for unpaid users
                if (checklistState != null && (bSingleChecklist || (!checklistState.isCompleted() &&
                        !("Onboarding".equals(checklistAsset.getContext()) && UserHelper.isPaidUser(context))))) {
                    //update navigation item extras
                    List<ChecklistItemAsset> checklistItems = checklistAsset.getChecklistItems();
                    // Actions other than the two matched strings leave their item's extras
                    // untouched.
                    for (ChecklistItemAsset checklistItemAsset : checklistItems) {
                        NavigationItemAsset navigationItemAsset = checklistItemAsset.getNavigationItemAsset();
                        switch (checklistItemAsset.getAction()) {
                            case "Complete Mobile Mini Sim":
                                navigationItemAsset.getExtraBundle().putBoolean("Complete Mobile Mini Sim", true);
                                break;
                            case "Complete Tooltips Tour":
                                navigationItemAsset.getExtraBundle().putBoolean("key_onboarding_flow", true);
                                break;
                        }
                    }
                    // Returning here means later ids are never loaded.
                    return checklistAsset;
                }
            }
        }

        // Reached for an empty id array or when no checklist qualifies.
        return null;
    }
}
