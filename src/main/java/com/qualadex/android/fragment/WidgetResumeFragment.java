/*
 * Shows one study category as a tappable card with its title, a progress meter, a progress count,
 * a lock icon and an optional graphic. onCreate starts a ResumeLoader with the fragment's
 * arguments. onCreateView inflates the card hidden and caches its views. onLoadFinished passes the
 * result to renderData, which fills those cached views, so it depends on onCreateView having run.
 * The card becomes visible only when the result carries a category asset. A tap either opens the
 * upgrade screen, starts a quiz or opens flashcards, and then records an analytics event.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.QuizUtils;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.appwidget.AppWidgetResumeHelper;
import com.qualadex.android.loader.ResumeLoader;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.WidgetResumeConfig;
import com.qualadex.android.ui.ProgressMeter;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class WidgetResumeFragment extends WidgetBaseFragment {
	/**
	 * Id of the single loader this fragment owns. Both loader callbacks compare against it and
	 * pass any other id to the base class.
	 */
	private static final int LOADER_RESUME = 100;

	private TextView mCategoryNameView;
	private ImageView mGraphicView;
    private View mCardView;
	private ProgressMeter mProgressMeterView;
	private TextView mProgressTextView;
	private View mLockView;



	public static WidgetResumeFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
		Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);
		WidgetResumeFragment fragment = new WidgetResumeFragment();
		WidgetBaseFragment.setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
		return fragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug.v();
		// initLoader reuses an existing loader with this id if there is one. The fragment's
		// arguments are passed on as the loader's args.
		mLoaderManager.initLoader(LOADER_RESUME, getArguments(), this);
	}

	@NonNull
	@Override
	public Loader<?> onCreateLoader(int id, Bundle args) {
		Debug.v();
		// Only LOADER_RESUME builds a ResumeLoader here; any other id is created by the base
		// class.
		switch (id) {
			case LOADER_RESUME:
				return new ResumeLoader(mContext, args);
			default:
				return super.onCreateLoader(id, args);
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_widget_resume, container, false);
		// The card stays GONE, taking no space, until renderData finds a category asset.
		mView.setVisibility(View.GONE);

		mCardView = mView.findViewById(R.id.card_view);
		mGraphicView = (ImageView) mView.findViewById(R.id.graphic);
		mCategoryNameView = (TextView) mView.findViewById(R.id.category_name);
		mProgressMeterView = (ProgressMeter) mView.findViewById(R.id.progress_meter);
		mProgressTextView = (TextView) mView.findViewById(R.id.progress_text);
		mLockView = mView.findViewById(R.id.lock_icon);

		// Unlike the fixed strings in the other widget fragments, this widget type is read from
		// the widget asset itself.
		setup(mDashboardWidgetAsset.getWidgetType());
		return mView;
	}


	@Override
	public void onLoadFinished(@NonNull Loader loader, Object data) {
		int id = loader.getId();
		Debug.v(id);
		switch (id) {
			case LOADER_RESUME:
				// A result for this id is cast to ResumeData and handed to renderData, which is
				// declared to take a non-null value.
				renderData((AppWidgetResumeHelper.ResumeData) data);
				break;
			default:
				super.onLoadFinished(loader, data);
		}
	}


	/**
	 * Fills the cached views from one loader result and replaces the card's click listener. It
	 * runs again for each load that finishes.
	 */
	private void renderData(@NonNull AppWidgetResumeHelper.ResumeData resumeData) {
		Debug.v("resumeData: %s", resumeData);

		/* if there is no category asset then there is nothing left to show the user, hide widget/view */
		if (resumeData.categoryAsset != null) {
			mView.setVisibility(View.VISIBLE);

			/* decipher navigation destination from category asset */
			final String destination = resumeData.categoryAsset.getNavigationDestination();
			// The destination drives both the meter style and the tap action. Only
			// "quiz_categories" and "flashcard_categories" are handled; any other value leaves the
			// meter untouched and a tap only records analytics.
			Debug.v("navigationDestination: %s", destination);

			/* category name */
			mCategoryNameView.setText(resumeData.title);

			/* render progress based on navigation destination */
			if ("quiz_categories".equals(destination)) {
				// Quizzes use one colour and two counts. For example, a total of 10 with 4
				// answered fills the meter to four tenths.
				mProgressMeterView.setColors(mContext, R.color.accent_one);
				mProgressMeterView.updateProgressBar(false, resumeData.total, resumeData.totalAnswered);
			} else if ("flashcard_categories".equals(destination)) {
				mProgressMeterView.setColors(mContext, R.color.accent_two, R.color.accent_three, R.color.accent_four);
				// Flashcards use three colours that match the red, yellow and green counts, in
				// that order.
				mProgressMeterView.updateProgressBar(false, resumeData.total, resumeData.red, resumeData.yellow, resumeData.green);
			}

			// Answered and total are shown for every destination. For example, 4 and 10 are
			// formatted through progress_number_x_x.
			mProgressTextView.setText(getString(R.string.progress_number_x_x, resumeData.totalAnswered, resumeData.total));

            /* show/hide lock icon */
            mLockView.setVisibility(resumeData.locked ? View.VISIBLE : View.GONE);

            /* render graphic */
            WidgetResumeConfig config = null;
            try {
                // If the config fails to parse, the error is logged, config stays null and the
                // graphic is left as the layout defines it.
                config = AssetFactory.createAssetFromResponse(WidgetResumeConfig.class, mDashboardWidgetAsset.getConfig());
            } catch (Exception e) {
                Debug.w(e);
            }
            if (config != null) {
                AttachmentAsset asset = AssetHelper.loadAttachment(mContext, config.resume_card_attachment_id);
                if (asset != null) {
                    String url = Utils.getImagePreviewUrl(mContext, asset, 1);
                    // Picasso loads the image only when the attachment exists and yields a
                    // non-empty URL. The rocket placeholder shows while the image loads.
                    if (!TextUtils.isEmpty(url)) {
                        Picasso.get()
                                .load(url)
                                .placeholder(R.drawable.ic_rocket)
                                .into(mGraphicView);
                    }
                }
            }

            /* on click listener -> run startup logic for that specific category */
            mCardView.setOnClickListener(v -> {
                Debug.v();

                // The lock check comes first, so a locked category opens the upgrade screen
                // whatever its destination.
                if (resumeData.locked) {
                    FragmentFactory.showUpgradeScreen(mContext, resumeData.categoryAsset, null, null);
                } else if ("quiz_categories".equals(destination)) {
                	NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                	navigationItemAsset.setName(resumeData.categoryAsset.getName());
                	navigationItemAsset.setNavigationDestination(destination);
                	// A quiz is keyed by the category's own id, while the flashcard branch below
                	// uses its category type id.
                	navigationItemAsset.setResourceId(resumeData.categoryAsset.getId());
                	QuizUtils.checkForQuizStart(mContext, navigationItemAsset, resumeData.categoryAsset.getId());
                } else if ("flashcard_categories".equals(destination)) {
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setName(resumeData.categoryAsset.getName());
                    navigationItemAsset.setNavigationDestination(destination);
                    navigationItemAsset.setResourceId(resumeData.categoryAsset.getCategoryTypeId());
                    // The cast requires that mContext is an Activity when the card is tapped.
                    AppWidgetResumeHelper.startFlashcardCategories((Activity)mContext, navigationItemAsset, resumeData.categoryAsset, resumeData.flashcardAssets);
                }
                // The event is tracked after every tap, whichever branch ran, and reports the
                // widget's id, type and name.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(mContext.getString(R.string.property_widget_id), String.valueOf(mDashboardWidgetAsset.getId()));
                params.put(mContext.getString(R.string.property_widget_type), mDashboardWidgetAsset.getWidgetType());
                params.put(mContext.getString(R.string.property_widget_title), mDashboardWidgetAsset.getName());
                Analytics.getInstance().trackEvent(R.string.event_viewed_widget, params);
            });
        } else {
            // A result with no category asset hides the card again, even if an earlier result had
            // shown it.
            mView.setVisibility(View.GONE);
        }
	}
}
