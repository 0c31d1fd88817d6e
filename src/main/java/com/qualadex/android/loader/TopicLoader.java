package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.TopicAsset;

/**
 * Loads a {@link TopicAsset} with its associations, subtopics, category and rating state.
 */
public class TopicLoader extends AsyncTaskLoader<TopicAsset> {
  /**
   * Non-null only after a load finishes, so a null result leaves the next start to load again.
   */
  private TopicAsset mLoadedTopicAsset;	// Loaded result, used to avoid reloading on start
  private TopicAsset mTopicAsset;       // TopicAsset being loaded

  /**
   * Creates an instance.
   * @param context App context.
   * @param topicAsset {@link TopicAsset} to load.
   */
  public TopicLoader(@NonNull Context context, @NonNull TopicAsset topicAsset) {
    super(context);
    mTopicAsset = topicAsset;
    Debug.v("topicId: %d, categoryId: %d", topicAsset.getId(), topicAsset.getCategoryId());
  }

  @Override
  protected void onStartLoading() {
    // Only force load the first time
    if (mLoadedTopicAsset == null) {
      forceLoad();
    }
  }

  @Override
  public TopicAsset loadInBackground() {
    Debug.v();
    Context context = getContext();

    // Load the primary topicAsset
    TopicAsset topicAsset = AssetHelper.loadTopicAsset(context, mTopicAsset.getId());
    if (topicAsset != null) {

      // Case studies keep the given primary associable, otherwise it is loaded
      AssetAssociable topicAssetAssociablePrimary = mTopicAsset.getAssetAssociablePrimary();
      // The given primary associable is kept only for a "Case Study" topic that already has one.
      // Every other topic reloads it from storage.
      if (!"Case Study".equals(mTopicAsset.getTopicType()) || topicAssetAssociablePrimary == null) {
        topicAsset.setAssetAssociablePrimary(AssetHelper.loadTopicAssetAssociationsPrimary(context, mTopicAsset.getId()));
      } else {
        topicAsset.setAssetAssociablePrimary(topicAssetAssociablePrimary);
      }

      // Load the content for topic
      topicAsset.setAssetAssociables(AssetHelper.loadTopicAssetAssociationsContent(context, mTopicAsset.getId()));

      //load subtopics for topic
      topicAsset.setSubTopics(AssetHelper.loadTopicAssetSubtopics(context, mTopicAsset.getId()));

      //load subtopics associations for topics
      for (TopicAsset subTopicAsset : topicAsset.getSubTopics()) {
        // Each subtopic gets only its content associations here. Its category is set below, and
        // only when the category loads.
        subTopicAsset.setAssetAssociables(AssetHelper.loadTopicAssetAssociationsContent(context, subTopicAsset.getId()));
      }

      CategoryAsset categoryAsset = AssetHelper.loadCategory(context.getContentResolver(), mTopicAsset.getCategoryId(), false,  false);
      if (categoryAsset != null) {
        int categoryId = categoryAsset.getId();
        String categoryName = categoryAsset.getName();
        topicAsset.setCategoryId(categoryId);
        topicAsset.setCategoryName(categoryName);

        // Set the category for the subtopics
        for (TopicAsset subTopicAsset : topicAsset.getSubTopics()) {
          subTopicAsset.setCategoryId(categoryId);
          subTopicAsset.setCategoryName(categoryName);
        }
      }

      // Keep the subTopicPath of the given topic
      topicAsset.setSubTopicPath(mTopicAsset.getSubTopicPath());
      topicAsset.setRatingState(AssetHelper.loadRatingStateForAssetId(context.getContentResolver(), topicAsset.getId(), "Topic", "updown"));
    }
    Debug.v("topic: %s", topicAsset);
    mLoadedTopicAsset = topicAsset;
    return topicAsset;
  }
}
