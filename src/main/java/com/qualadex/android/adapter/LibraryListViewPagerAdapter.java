/*
 * Supplies the pages of a tabbed list, one page per TabData, each holding a vertical RecyclerView
 * driven by its own LibraryListAdapter. Binding a page hands that adapter the tab's data and page
 * index, so only the first page hides the header status. updateData replaces the tab list and
 * redraws every page, and getTabTitle returns the label for a tab.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.model.LibraryListLoader;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;

public class LibraryListViewPagerAdapter extends BaseLibraryAdapter {
	class AssetListHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

		private final LibraryListAdapter mLibraryListAdapter;
		private final RecyclerView mRecyclerView;

		AssetListHolder(@NonNull View itemView) {
			super(itemView);

			final int recyclerViewPadding = mContext.getResources().getDimensionPixelSize(R.dimen.global_padding_small);

			mLibraryListAdapter = new LibraryListAdapter(mContext);

			mRecyclerView = itemView.findViewById(R.id.recycler_view);
			mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
			// Declares that adapter content changes do not resize the list itself.
			mRecyclerView.setHasFixedSize(true);
			mRecyclerView.setPadding(recyclerViewPadding, 0, recyclerViewPadding, 0);
			mRecyclerView.setClipToPadding(true);
			// Draws dividers between rows but skips the row whose view id is library_list_header.
			mRecyclerView.addItemDecoration(new RecyclerViewListDivider(mContext) {
                @Override
                protected boolean isIgnoreViewId(int viewId) {
                    return viewId == R.id.library_list_header;
                }
			});
			mRecyclerView.setAdapter(mLibraryListAdapter);
		}

		@Override
		public void bind() {
			// The page index doubles as the tab index and is also passed on to control header
			// status visibility.
			int position = getAdapterPosition();
			LibraryListLoader.TabData tabData = tabDatas.get(position);
			mLibraryListAdapter.setTabData(tabData, position);
		}

	}

	private ArrayList<LibraryListLoader.TabData> tabDatas;

	public LibraryListViewPagerAdapter(@NonNull Context context) {
		super(context);
	}

	@Override
	public int getItemCount() {
		return tabDatas != null ? tabDatas.size() : 0;
	}

	@NonNull
	@Override
	public AssetListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// There is only one page type, so viewType is ignored.
		return new AssetListHolder(mLayoutInflater.inflate(R.layout.plain_recycler_view, parent, false));
	}

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((AssetListHolder) holder).bind();
    }

    /**
     * Requires that updateData has been called and that position is within the tab list.
     */
    public String getTabTitle(int position) {
		return tabDatas.get(position).tabText;
	}

	/**
	 * Replaces the whole tab list and rebinds every page.
	 */
	public void updateData(@NonNull ArrayList<LibraryListLoader.TabData> tabDatas) {
		this.tabDatas = tabDatas;
		notifyDataSetChanged();
	}

}
