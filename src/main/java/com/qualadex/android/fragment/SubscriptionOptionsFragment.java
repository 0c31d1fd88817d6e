/*
 * Lists subscription plans and starts buying the one the user picks. A loader fetches the purchase
 * orders into the inherited mPurchaseOrderAssets. If the billing client is ready, getProductInfos
 * checks active subscriptions and then asks for product details. updateView rebuilds one row per
 * purchase order, both when the loader finishes and again in onPurchaseInfoReady, so rows first
 * drawn without price data are redrawn once it comes. Each row's tag holds its PurchaseOrderAsset
 * and its status_view's selected flag marks the choice. startPurchase reads both back. The start
 * button stays disabled until at least one row has been drawn.
 */
package com.qualadex.android.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.android.billingclient.api.SkuDetails;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.loader.PurchaseOrderUpgradeLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class SubscriptionOptionsFragment extends BaseUpgradeFragment {

	/**
	 * Picks out this fragment's loader in onCreateLoader and onLoadFinished. Ids other than this
	 * one go to the superclass.
	 */
	private static final int LOADER_PURCHASE_ORDER_ID = 240;

	private ViewGroup mOptionsHolder;
	private Button mStartButton;
	/**
	 * The option to select first, taken from the arguments. It may be null, and then the first row
	 * is selected.
	 */
	@Nullable
	private PurchaseOrderAsset mPurchaseOrderAsset;

	public static SubscriptionOptionsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @Nullable PurchaseOrderAsset preSelected) {
		Debug.v();
		SubscriptionOptionsFragment fragment = new SubscriptionOptionsFragment();
		Bundle args = new Bundle();
		args.putParcelable("key_navigation_item_asset", navigationItemAsset);
		args.putParcelable("args_purchase_order", preSelected);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Scans the rows for the one whose status view is selected and buys it, passing along the
	 * user's current subscription. If no row is selected, nothing happens.
	 */
	private void startPurchase() {
		Debug.v();
		// Get the selected option (check status view)
		for (int i = 0; i < mOptionsHolder.getChildCount(); i++) {
			View option = mOptionsHolder.getChildAt(i);
			if (((ImageView) option.findViewById(R.id.status_view)).isSelected()) {
				PurchaseOrderAsset purchaseOrder = (PurchaseOrderAsset) option.getTag();
				PurchaseOrderAsset userSubscriptionPo = SubscriptionHelper.getCurrentlySubscribedPurchaseOrder(mContext);
				onBuyButtonClick(purchaseOrder, userSubscriptionPo);
				break;
			}
		}
	}

	/**
	 * Sets a row's selected look, meaning the status indicator and a bold or normal title. When
	 * product details exist, it also fills in the period and trial texts.
	 */
	private void updateSelectedView(@NonNull View view, @NonNull PurchaseOrderAsset purchaseOrder, boolean selected, boolean trackSelection) {
		Debug.v();
		// Set/change status indicator
		((ImageView) view.findViewById(R.id.status_view)).setSelected(selected);

		// Set period and description
		SkuDetails skuDetails = purchaseOrder.getSkuDetails();
		// Without SkuDetails only the status indicator changes, and the title and description keep
		// what the layout shows.
		if (skuDetails != null) {
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView description = (TextView) view.findViewById(R.id.description);
			String subscriptionPeriod = SubscriptionHelper.getSubscriptionPeriodText(mContext, skuDetails);
			Debug.v("subscriptionPeriodText: %s", subscriptionPeriod);
			title.setText(subscriptionPeriod);
			title.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);

			String trialPeriodText = SubscriptionHelper.getSubscriptionTrialPeriodText(mContext, skuDetails);
			Debug.v("subscriptionTrialPeriodText: %s", trialPeriodText);
			// A plan with no trial hides the description line instead of showing empty text.
			if (trialPeriodText == null) {
				description.setVisibility(View.GONE);
			} else {
				description.setText(trialPeriodText);
				description.setVisibility(View.VISIBLE);
			}
		}

		// Only set for a user's tap, so drawing the rows at start does not record a selection.
		if (trackSelection) {
			trackSelectedPurchaseOrder(purchaseOrder);
		}
	}

	/**
	 * Active subscriptions are checked before the superclass asks for product details.
	 */
	@Override
	void getProductInfos() {
		checkActiveSubscriptions();
		super.getProductInfos();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initLoader reuses an existing loader with this id, so a configuration change does not
		// load again.
		mLoaderManager.initLoader(LOADER_PURCHASE_ORDER_ID, null, this);
	}

	@Override
	public void onClick(View v) {
		Debug.v(v.getId());

		switch (v.getId()) {
			case R.id.start_btn:
				startPurchase();
				break;

			default:
				super.onClick(v);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug.v();

		Bundle args = getArguments();
		if (args != null) {
			// Stays null when no arguments were set or no preselected order was passed.
			mPurchaseOrderAsset = args.getParcelable("args_purchase_order");
		}
	}

	@NonNull
	@Override
	public Loader<?> onCreateLoader(int id, Bundle args) {
		// Uses the same type name as getPurchaseOrderTypeName.
		if (id == LOADER_PURCHASE_ORDER_ID) {
			return new PurchaseOrderUpgradeLoader(mContext, "Subscription");
		} else {
			return super.onCreateLoader(id, args);
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Debug.v();

		// Inflate layout
		mView = inflater.inflate(R.layout.fragment_subscription_options, container, false);

		// Setup close button
		mView.findViewById(R.id.btn_close).setOnClickListener(this);

		// Store options holder viewgroup
		mOptionsHolder = (ViewGroup) mView.findViewById(R.id.options_holder);

		// Setup buy button
		mStartButton = (Button) mView.findViewById(R.id.start_btn);
		mStartButton.setText(R.string.become_a_member);
		mStartButton.setSelected(false);
		// Kept disabled until updateView has added at least one option.
		mStartButton.setEnabled(false);
		mStartButton.setOnClickListener(this);

		// Setup tos and pp
		setupLegalViews();

		return mView;
	}

	@Override
	public void onLoadFinished(@NotNull Loader loader, Object data) {
		if (loader.getId() == LOADER_PURCHASE_ORDER_ID) {
			Debug.v("purchaseOrderAssets: %s", data);
			// Replaces the whole list. Later calls to updateView draw from it.
			mPurchaseOrderAssets = (ArrayList<PurchaseOrderAsset>) data;

			// Check if we also need to initiate the query for product details (if billing client is setup)
			if (mBillingClient.isReady()) {
				// When the client is not ready, the rows are drawn without product details for
				// now.
				getProductInfos();
			}

			// Attempt to update purchase option view (we might not have the product informations here)
			updateView(LOADER_PURCHASE_ORDER_ID);
		}
	}

	@Override
	protected void onPurchaseInfoReady() {
		Debug.v();
		updateView(LOADER_PURCHASE_ORDER_ID);
	}

	@Override
	public void onResume() {
		super.onResume();
		Debug.v();
	}

	@Override
	public void updateView(int loaderId) {
		Debug.v();

		// Update options to present
		int numOptions = mPurchaseOrderAssets.size();
		// With an empty list, the old rows and the button state are left as they were.
		if (numOptions > 0) {
			// Clear out current options
			mOptionsHolder.removeAllViews();

			// Create an option view for each purchase order
			LayoutInflater inflater = LayoutInflater.from(mContext);

			// Check if one was already selected (passed as argument)
			// Otherwise select first option
			int indexToSelect = mPurchaseOrderAssets.indexOf(mPurchaseOrderAsset);
			// For example, with orders [A, B, C] and B preselected the index is 1, and a
			// preselected order not in the list gives 0. indexOf compares with equals. Each call
			// rebuilds all rows from this index, so a choice the user tapped falls back to it when
			// updateView runs again.
			indexToSelect = indexToSelect == -1 ? 0 : indexToSelect;

			for (int i = 0; i < numOptions; i++) {
				// Inflate view for option
				final PurchaseOrderAsset purchaseOrder = mPurchaseOrderAssets.get(i);
				// Inflated without a parent, then attached below with addView.
				View view = inflater.inflate(R.layout.view_subscription_option, null, false);

				// Set layout tag and content description
				view.setTag(purchaseOrder);
				view.setContentDescription(purchaseOrder.getName());

				// Setup view (click state)
				view.setOnClickListener(v -> {
					Debug.v();
					// Deselect all options, then select the clicked one
					for (int ix = 0; ix < mOptionsHolder.getChildCount(); ix++) {
						View optionToChange = mOptionsHolder.getChildAt(ix);
						PurchaseOrderAsset purchaseOrderToChange = (PurchaseOrderAsset) optionToChange.getTag();
						// Tracking is off during this reset, so only the tapped row records a
						// selection.
						updateSelectedView(optionToChange, purchaseOrderToChange, false, false);
					}
					// Update view for clicked item
					updateSelectedView(v, purchaseOrder, true, true);
				});

				// Setup divider line
				view.findViewById(R.id.divider_bottom).setVisibility(i == numOptions - 1 ? View.VISIBLE : View.GONE);

				// Update state and info
				updateSelectedView(view, purchaseOrder, i == indexToSelect, false);

				// Add to options holder
				mOptionsHolder.addView(view);
			}

			// Enable start/buy button
			mStartButton.setSelected(true);
			// The button is enabled only after the rows exist, so startPurchase always has a row
			// to scan.
			mStartButton.setEnabled(true);
		}
	}

	@Override
	protected String getPurchaseOrderTypeName() {
		// Must match the type string given to PurchaseOrderUpgradeLoader in onCreateLoader.
		return "Subscription";
	}
}
