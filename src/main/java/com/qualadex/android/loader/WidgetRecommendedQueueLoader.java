package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.QuestionnaireHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class WidgetRecommendedQueueLoader extends WidgetLoader {
  private static final int MAX_QUEUE_SIZE = 3;

  private int mDashboardWidgetQuestionId;

  public WidgetRecommendedQueueLoader(@NonNull Context context, int dashboardWidgetQuestionId, boolean includeNavItemCounts) {
    // Group id 0 is passed because this loader builds its items from questionnaire answers, not
    // from a navigation group.
    super(context, 0, includeNavItemCounts);
    mDashboardWidgetQuestionId = dashboardWidgetQuestionId;
    mData = new Data();
  }

  /**
   * Overrides onLoadInBackground, which wraps the inherited loadInBackground, so the group-based
   * loading is never run for this loader.
   */
  @Nullable
  @Override
  protected WidgetLoader.Data onLoadInBackground() {
    Context context = getContext();
    ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();
    // User's entered/selected answers on the question
    ArrayList<String> userInputAnswers = QuestionnaireHelper.getQuestionnaireStateLocalResponses(
            context, UserHelper.getActiveUser(context), mDashboardWidgetQuestionId
    );
    FlashcardAsset flashcardAsset = AssetHelper.loadFlashcard(context, mDashboardWidgetQuestionId, 0,
            false,false,false
    );
    if (flashcardAsset != null) {
      Debug.v("flashcard id: %d", flashcardAsset.getId());
      // Iterate over all possible answers and see if the user entered/selected them
      for (AnswerAsset answerAsset : flashcardAsset.getAnswers()) {
        // Answers are matched by exact text against the user's stored responses, and items follow
        // the flashcard's answer order.
        if (userInputAnswers.contains(answerAsset.getText())) {
          // User selected/entered this possible answer, add the associated nav item for it in the
          // returned list
          NavigationItemAsset navigationItemAsset = AssetHelper.loadNavigationItem(context,
                  String.valueOf(answerAsset.getNavigationItemId())
          );
          Debug.v("navigation item: %s", navigationItemAsset);
          if (navigationItemAsset != null) {
            // The user entered this answer and a nav item is associated with it, add it to the
            // returned list
            navigationItemAssets.add(navigationItemAsset);
            // At most MAX_QUEUE_SIZE (3) items are kept. Answers with no navigation item do not
            // count toward the limit.
            if (navigationItemAssets.size() == MAX_QUEUE_SIZE) {
              // Only add MAX_QUEUE_SIZE recommended nav items
              break;
            }
          }
        }
      }
    }
    // Same change check as WidgetLoader. Unchanged results keep the old list and report
    // refreshViews as false.
    mData.refreshViews = !navigationItemAssets.equals(mData.navigationItemAssets);
    if (mData.refreshViews) {
      mData.navigationItemAssets = navigationItemAssets;
    }
    return mData;
  }
}
