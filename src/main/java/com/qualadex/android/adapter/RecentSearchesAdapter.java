/*
 * Lists recent searches as HTML-formatted text rows and turns a tap into a navigation request. For
 * an owned result the click builds a navigation asset with the search's destination and id, plus
 * extras that depend on the destination type. An unowned result is sent to the upgrade destination
 * instead. setRecentSearches replaces the whole list, and each holder binds itself by its current
 * adapter position.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.SavedSearch;
import com.qualadex.android.model.TopicAsset;

import java.util.ArrayList;

public class RecentSearchesAdapter extends RecyclerView.Adapter<RecentSearchesAdapter.RecentSearchHolder> {

    class RecentSearchHolder extends RecyclerView.ViewHolder implements ViewHolderBinder{

        private TextView recentSearchItem;

        RecentSearchHolder(@NonNull View itemView) {
            super(itemView);

            recentSearchItem = itemView.findViewById(R.id.recent_search_item);
        }

        @Override
        public void bind(){
            int position = getAdapterPosition();
            final SavedSearch recentSearch = mRecentSearches.get(position);

            // Names are parsed as HTML in legacy mode, so markup in a name such as bold tags is
            // rendered rather than shown as text.
            recentSearchItem.setText(Html.fromHtml(recentSearch.name, Html.FROM_HTML_MODE_LEGACY));

            itemView.setOnClickListener(view -> {
                NavigationItemAsset destination = new NavigationItemAsset();
                if(recentSearch.owned){
                    destination.setNavigationDestination(recentSearch.assetDestination);
                    destination.setResourceId(recentSearch.id);

                    // The term, flashcard, topic_categories and topics destinations take the
                    // category id as their int extra. A topic gets a TopicAsset holding its id,
                    // category and sub-topic path, plus the name as its string extra. Any other
                    // destination gets only the destination and resource id.
                    switch (recentSearch.assetDestination){
                        case "term":
                        case "flashcard":
                        case "topic_categories":
                        case "topics":
                            // Set category id.
                            destination.setExtraInt(recentSearch.categoryId);
                            break;
                        case "topic":
                            // Set topic.
                            TopicAsset recentTopic = new TopicAsset();
                            recentTopic.setId(recentSearch.id);
                            recentTopic.setCategoryId(recentSearch.categoryId);
                            // For a topic result, the saved search's extraString holds the
                            // sub-topic path.
                            recentTopic.setSubTopicPath(recentSearch.extraString);

                            destination.setExtraParcelable(recentTopic);
                            destination.setExtraString(recentSearch.name);
                            break;
                    }
                }
                else {
                    // For an unowned item, send the user to the upgrade screen.
                    destination.setNavigationDestination("upgrade");
                }
                // The adapter's context must be an Activity; any other context fails this cast
                // when a row is tapped.
                FragmentFactory.setFragment((Activity)mContext, destination);
            });

        }
    }


    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<SavedSearch> mRecentSearches = new ArrayList<>();

    public RecentSearchesAdapter(@NonNull Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return mRecentSearches.size();
    }

    public void setRecentSearches(@NonNull ArrayList<SavedSearch> recentSearches) {
        // The caller's list is kept as is, not copied, so later changes to it show after the next
        // notify.
        this.mRecentSearches = recentSearches;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecentSearchHolder holder, int position) {
        holder.bind();
    }

    @NonNull
    @Override
    public RecentSearchHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecentSearchHolder(mLayoutInflater.inflate(R.layout.recent_search_item, parent, false));
    }
}
