/*
 * Creates, advances and closes per-checklist progress records that AssetHelper loads and saves.
 * For each checklist in the given contexts that has no state yet, a new one is created with its
 * first "Create Account" item already marked done. Later, each reported action adds the matching
 * item id to the open state of every checklist tied to that action. checkForCompletedState sets a
 * state as completed once every item id of its checklist has been recorded.
 */
package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.model.ChecklistAsset;
import com.qualadex.android.model.ChecklistItemAsset;
import com.qualadex.android.model.ChecklistState;

public class ChecklistHelper {

    /**
     * Only checklists without an existing state get a new one, so calling this again never resets
     * progress; with no context strings nothing happens.
     */
    public static void createNewClassificationChecklistState(@NonNull Context applicationContext, String... classificationContext) {
        // Create account item by default
        for (String context : classificationContext) {
            for (ChecklistAsset checklistAsset : AssetHelper.loadChecklistsWithContext(applicationContext, context)) {
                if (checklistAsset != null && checklistAsset.getChecklistState() == null) {
                    ChecklistState checklistState = new ChecklistState();
                    checklistState.setChecklistId(checklistAsset.getId());
                    for (ChecklistItemAsset checklistItem : checklistAsset.getChecklistItems()) {
                        if ("Create Account".equals(checklistItem.getAction())) {
                            checklistState.addCompletedChecklistItemId(checklistItem.getId());
                            // Stops at the first "Create Account" item, so at most one item id is
                            // pre-marked per checklist.
                            break;
                        }
                    }
                    AssetHelper.saveState(applicationContext, checklistState);
                }
            }
        }
    }

    public static boolean isSupportedChecklistAction(String action) {
        // A switch on a String throws NullPointerException for a null action, so callers must pass
        // a non-null value.
        switch (action) {
            case "Answer Practice Questions":
            case "Set Study Goal":
            case "Bookmark a Topic":
            case "View Bookmarks":
            case "Search for a Topic":
            case "Create Custom Quiz":
            case "Complete Mobile Mini Sim":
            case "Complete Interactive Case Study":
            case "Unlock Membership":
            case "Review Possibility of Passing":
            case "Create Account":
            case "Complete Tooltips Tour":
                return true;
        }
        return false;
    }

    public static void completedChecklistAction(@NonNull Context context, String action) {
        completedChecklistAction(context, action, 0);
    }

    /**
     * actionValue is handed to the loader so it can pick checklists by action and value; the
     * two-argument overload passes 0. A checklist is skipped when it has no state, is already
     * completed, or reports item id 0, which is treated as no matching item.
     */
    public static void completedChecklistAction(@NonNull Context applicationContext, String action, int actionValue) {
        for (ChecklistAsset checklistAsset : AssetHelper.loadChecklistsWithAction(applicationContext, action, actionValue)) {
            int itemId = checklistAsset.getCompletedChecklistItemId();
            ChecklistState checklistState = checklistAsset.getChecklistState();

            if (checklistState != null && !checklistState.isCompleted() && itemId != 0) {
                checklistState.addCompletedChecklistItemId(itemId);
                AssetHelper.saveState(applicationContext, checklistState);
            }
        }
    }

    public static void checkForCompletedState(@NonNull Context applicationContext, @Nullable ChecklistAsset checklistAsset) {
        boolean completed;
        if (checklistAsset == null) {
            return;
        }

        ChecklistState checklistState = checklistAsset.getChecklistState();
        if (checklistState == null || checklistState.isCompleted()) {
            return;
        }

        // By Default completed is true for each item
        completed = true;
        // An empty item list leaves completed true, so a checklist with no items is marked
        // completed on its first check.
        for (ChecklistItemAsset checklistItemAsset : checklistAsset.getChecklistItems()) {
            if (!checklistState.getCompletedChecklistItemIds().contains(checklistItemAsset.getId())) {
                completed = false;
                break;
            }
        }

        // Saved only when the state changes to completed; already completed states returned early
        // above.
        if (completed) {
            checklistState.setCompleted(true);
            AssetHelper.saveState(applicationContext, checklistState);
        }
    }
}
