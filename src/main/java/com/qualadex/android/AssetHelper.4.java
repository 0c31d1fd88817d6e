package com.qualadex.android;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationIconAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.PossibilityOfPassingState;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.ProductVarTypeAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TagAsset;
import com.qualadex.android.model.Taggable;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

public class AssetHelper {

	@Nullable
	public static LearningModuleAsset loadLearningModuleAssetForCards(@NonNull ContentResolver contentResolver, int learningModuleId) {
		LearningModuleAsset asset = null;

		Cursor cursor = contentResolver.query(DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_LEARNING_MODULES_STATES, LearningModuleAsset.PROJECTION_SIMPLE, "learning_modules.id=?", new String[]{String.valueOf(learningModuleId)}, null);
		if (cursor != null) {
			// Only the first matching row is used; further rows are ignored and no match returns
			// null.
			if (cursor.moveToFirst()) {
				asset = new LearningModuleAsset(cursor);
			}
			cursor.close();
		}

		return asset;
	}

	@NonNull
	public static ArrayList<LearningModuleAsset> loadLearningModuleAssets(@NonNull ContentResolver contentResolver, int categoryTypeId, @Nullable int[] categoryIds) {
		ArrayList<LearningModuleAsset> assets = new ArrayList<>();

		Uri uri = DatabaseContract.ProductAssociations.buildLearningModulesCategoryTypeIdUri(String.valueOf(categoryTypeId));
		StringBuilder selection = new StringBuilder();
		ArrayList<String> selectionArgs = new ArrayList<>();

		// With no category ids the selection stays empty and the category-type URI is queried
		// unfiltered; given ids, the query switches to the states URI and ORs one
		// "categories.id=?" clause per id, for example {4, 7} gives "categories.id=? OR
		// categories.id=?".
		if (categoryIds != null && categoryIds.length > 0) {
			uri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_LEARNING_MODULES_STATES;
			for (int categoryId : categoryIds) {
				selection.append("categories");
				selection.append(".");
				selection.append("id");
				selection.append("=?");

				selectionArgs.add(String.valueOf(categoryId));
				// indexOf finds the first occurrence, so with duplicate ids such as {4, 7, 4} the
				// first 4 reports index 0 and gets a trailing " OR "; with the last element
				// duplicated, an earlier copy is treated as last and the clauses run together
				// without " OR ".
				if (ArrayUtils.indexOf(categoryIds, categoryId) < categoryIds.length - 1) {
					selection.append(" OR ");
				}
			}
		}

		Cursor cursor = contentResolver.query(uri, LearningModuleAsset.PROJECTION_SIMPLE, selection.toString(), selectionArgs.toArray(new String[0]), "product_associations.sort_order");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				assets.add(new LearningModuleAsset(cursor));
			}
			cursor.close();
		}

		return assets;
	}

	public static ArrayList<Taggable> loadLibraryTaggableAssets(@NonNull Context context, int primaryTagId, int secondaryTagId, @Nullable Integer assetLimit) {
		ArrayList<Taggable> taggableAssets = new ArrayList<>();

		// A null limit is passed through as null, which leaves the URI without a limit.
		Uri uri = DatabaseContract.TagsAssets.buildAssetsDirUri(String.valueOf(primaryTagId), String.valueOf(secondaryTagId), assetLimit != null ? assetLimit.toString() : null);
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, "asset_title COLLATE NOCASE");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Rows lacking asset_type, or with a type other than Attachment or Topic, are
				// skipped silently.
				int assetTypeIndex = cursor.getColumnIndex("asset_type");
				if (assetTypeIndex != -1) {
					String assetType = cursor.getString(assetTypeIndex);
					if (assetType != null) {
						if (assetType.equals("Attachment")) {
							AttachmentAsset asset = new AttachmentAsset(cursor);
							// Attachments whose content type the categories screen cannot show are
							// dropped, so the result may be shorter than the count query reports.
							if (MediaHelper.isCategoriesSupportedMediaType(asset.getContentContentType())) {
								// The joined row carries prefixed id and display columns; these
								// override what the asset constructor read, and each is applied
								// only when the column exists.
								int idIndex = cursor.getColumnIndex("attachments_id");
								if (idIndex != -1) {
									asset.setId(cursor.getInt(idIndex));
								}
								int displayTitleIndex = cursor.getColumnIndex("attachments_display_title");
								if (displayTitleIndex != -1) {
									asset.setDisplayTitle(cursor.getString(displayTitleIndex));
								}
								int displayDescIndex = cursor.getColumnIndex("attachments_display_description");
								if (displayDescIndex != -1) {
									asset.setDisplayDescription(cursor.getString(displayDescIndex));
								}
								taggableAssets.add(asset);
							}
						} else if (assetType.equals("Topic")) {
							TopicAsset asset = new TopicAsset(cursor);
							int idIndex = cursor.getColumnIndex("topics_id");
							if (idIndex != -1) {
								asset.setId(cursor.getInt(idIndex));
							}
							int displayTitleIndex = cursor.getColumnIndex("topics_display_title");
							if (displayTitleIndex != -1) {
								asset.setDisplayTitle(cursor.getString(displayTitleIndex));
							}
							int displayDescIndex = cursor.getColumnIndex("topics_display_description");
							if (displayDescIndex != -1) {
								asset.setDisplayDescription(cursor.getString(displayDescIndex));
							}
							taggableAssets.add(asset);
						}
					}
				}
			}
			cursor.close();
		}

		return taggableAssets;
	}

	public static int loadLibraryTaggableAssetsCount(@NonNull Context context, int primaryTagId, int secondaryTagId) {
		int result = 0;

		Uri uri = DatabaseContract.TagsAssets.buildAssetsDirUri(String.valueOf(primaryTagId), String.valueOf(secondaryTagId), null);
		// This counts the same URI without a limit, before the media type filtering of the list
		// loader, so it can exceed the list size.
		Cursor cursor = context.getContentResolver().query(uri, new String[]{"count(*) AS count"}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int countIndex = cursor.getColumnIndex("count");
				if (countIndex != -1) {
					result = cursor.getInt(countIndex);
				}
			}
			cursor.close();
		}

		return result;
	}

	@NonNull
	private static ArrayList<ModuleSectionAsset> loadModuleSectionAssets(@NonNull ContentResolver contentResolver, int learningModuleId) {
		ArrayList<ModuleSectionAsset> assets = new ArrayList<>();

		Cursor cursor = contentResolver.query(DatabaseContract.ModuleSections.CONTENT_URI, null, "learning_module_id=?", new String[]{String.valueOf(learningModuleId)}, "sort_order");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ModuleSectionAsset asset = new ModuleSectionAsset(cursor);

				// Each section runs its own query for its section assets, one extra query per row.
				asset.setSectionAssets(loadSectionAssetAssociations(contentResolver, asset.getId()));

				assets.add(asset);
			}
			cursor.close();
		}

		return assets;
	}

	@Nullable
	public static NavigationGroupAsset loadNavigationGroup(@NonNull Context context, int navigationGroupId) {
		NavigationGroupAsset asset = null;

		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(DatabaseContract.NavigationGroups.buildNavigationGroupUri(String.valueOf(navigationGroupId)), null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				asset = new NavigationGroupAsset(cursor);
			}
			cursor.close();
		}

		return asset;
	}

	@Nullable
	public static NavigationGroupAsset loadNavigationGroupByName(@NonNull Context context, @NonNull String navigationGroupName) {
		NavigationGroupAsset asset = null;

		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(DatabaseContract.NavigationGroups.CONTENT_URI, null, "name=?", new String[]{navigationGroupName}, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				asset = new NavigationGroupAsset(cursor);
			}
			cursor.close();
		}

		return asset;
	}

	@Nullable
	public static NavigationIconAsset loadNavigationIcon(@NonNull ContentResolver contentResolver, @NonNull String navigationIconId) {
		NavigationIconAsset asset = null;

		Cursor cursor = contentResolver.query(DatabaseContract.NavigationIcons.buildNavigationIconUri(navigationIconId), null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				asset = new NavigationIconAsset(cursor);
			}
			cursor.close();
		}

		return asset;
	}

	@NonNull
	public static ArrayList<NavigationIconAsset> loadNavigationIcons(@NonNull ContentResolver contentResolver) {
		ArrayList<NavigationIconAsset> assets = new ArrayList<>();

		Cursor cursor = contentResolver.query(DatabaseContract.NavigationIcons.CONTENT_URI, null, null, null, null);
		if (cursor != null) {
			// The do-while form only runs after moveToFirst succeeds, so an empty cursor leaves
			// the list empty.
			if (cursor.moveToFirst()) {
				do {
					assets.add(new NavigationIconAsset(cursor));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return assets;
	}

	@Nullable
	public static NavigationItemAsset loadNavigationItem(@NonNull Context context, @NonNull String navigationItemId) {
		NavigationItemAsset asset = null;

		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(DatabaseContract.NavigationItems.buildNavigationItemUri(navigationItemId), null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				NavigationItemAsset tempAsset = new NavigationItemAsset(cursor);
				// An item whose destination is not supported on this device is treated as absent
				// and null is returned.
				if (NavigationDestination.isSupported(context, tempAsset.getNavigationDestination())) {
					asset = tempAsset;
				}
			}
			cursor.close();
		}

		return asset;
	}

	@NonNull
	public static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull Context context) {
		ArrayList<NavigationItemAsset> assets = new ArrayList<>();

		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(DatabaseContract.NavigationItems.CONTENT_URI, null, null, null, "sort_order");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					NavigationItemAsset asset = new NavigationItemAsset(cursor);
					if (NavigationDestination.isSupported(context, asset.getNavigationDestination())) {
						assets.add(asset);
					}
				} while (cursor.moveToNext());
			}

			cursor.close();
		}

		return assets;
	}

	@NonNull
	public static ArrayList<NavigationItemAsset> loadNavigationItemsByGroupId(@NonNull Context context, int navigationGroupId, @Nullable List<Integer> navItemIdsToIgnore) {
		ArrayList<NavigationItemAsset> assets = new ArrayList<>();

		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(DatabaseContract.NavigationItems.CONTENT_URI, null, "navigation_group_id=?", new String[]{String.valueOf(navigationGroupId)}, "sort_order");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				NavigationItemAsset asset = new NavigationItemAsset(cursor);
				if(NavigationDestination.isSupported(context, asset.getNavigationDestination())){
					// A null ignore list keeps every supported item; contains relies on the id
					// boxing to Integer to match list entries.
					if(navItemIdsToIgnore == null || !navItemIdsToIgnore.contains(asset.getId())){
						assets.add(asset);
					}
				}
			}
			cursor.close();
		}

		return assets;

	}

	/**
	 * Loads navigation items by group id.
	 * Returned nav items will contain isPurchased() set accordingly.
	 *
	 * If one or multiple navigation destinations are provided, nav items with those destinations will be ignored.
	 *
	 * @param context
	 * @param navigationGroupId
	 * @param navItemIdsToIgnore list of navigation item ids that should be ignored.
	 * @param ignoredDestinations one or more navigation destinations that should be ignored.
	 * @return list of navigation items.
	 */
	@NonNull
	public static ArrayList<NavigationItemAsset> loadNavigationItemsByGroupIdWithOwnership(@NonNull Context context, int navigationGroupId, @Nullable List<Integer> navItemIdsToIgnore, @Nullable String... ignoredDestinations) {
		ArrayList<NavigationItemAsset> result = new ArrayList<>();
		// A null varargs array leaves the set empty, so no destination is filtered out.
		Set<String> ignoredDestinationSet = new HashSet<>();

		if(ignoredDestinations != null){
			ignoredDestinationSet.addAll(Arrays.asList(ignoredDestinations));
		}

		ArrayList<NavigationItemAsset> itemAssets = loadNavigationItemsByGroupId(context, navigationGroupId, navItemIdsToIgnore);

		// Purchase flags are set on every loaded item before destination filtering, so only kept
		// items are returned, each with its ownership set.
		PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getInstance(context).getPurchaseData();
		for (NavigationItemAsset navigationItemAsset : itemAssets) {
			navigationItemAsset.setPurchased(purchaseData.purchasedNavigationItemIds.contains(navigationItemAsset.getId()));
			if(!ignoredDestinationSet.contains(navigationItemAsset.getNavigationDestination())) {
				result.add(navigationItemAsset);
			}
		}

		return result;
	}

	@Nullable
	public static NoteState loadNoteState(@NonNull Context context, @NonNull Syncable notableAsset, @Nullable Syncable contextAsset) {
		Debug.v("notableAsset: %s, contextAsset: %s", notableAsset, contextAsset);

		NoteState noteState = null;

		NoteState referenceState = createNoteState(notableAsset, contextAsset, null);
		if (referenceState != null) {
			// The notable and context values are concatenated straight into the SQL text rather
			// than bound as arguments; a null type becomes the empty string literal '' so the
			// comparison still matches rows stored with an empty type.
			String selection =
				"notable_id" + " = " + referenceState.getNotableId() + " AND " +
				"deleted" + "=0 AND " +
				"notable_type" + "=" + (referenceState.getNotableType() == null ? "''" : ("'" + referenceState.getNotableType() + "'")) + " AND " +
				"context_id" + " = " + referenceState.getContextId() + " AND " +
				"context_type" + "=" + (referenceState.getContextType() == null ? "''" : ("'" + referenceState.getContextType() + "'"));

			Debug.v("selection: %s", selection);

			ContentResolver contentResolver = context.getContentResolver();
			// Only the first non-deleted note is read; no match, or a null reference state,
			// returns null.
			Cursor noteCursor = contentResolver.query(referenceState.getDatabaseUri(), NoteState.PROJECTION, selection, null, null);
			if (noteCursor != null) {
				if (noteCursor.moveToFirst()) {
					noteState = new NoteState(noteCursor);
				}

				noteCursor.close();
			}
		}

		return noteState;
	}

	public static ArrayList<NoteState> loadNoteStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset userAsset, boolean nonSyncedOnly) {
		ArrayList<NoteState> noteStates = new ArrayList<>();

		String selection = null;
		String[] selectionArgs = null;

		// When nonSyncedOnly is false the selection stays null and every note for the user is
		// returned.
		if (nonSyncedOnly) {
			selection = "notes.synced=?";
			selectionArgs = new String[]{"0"};
		}

		// The user id always travels on the URI, so the notes returned belong to the given user
		// rather than whoever the URI would default to.
		Uri uri = DatabaseContractHelper.addOverrideUserId(DatabaseContract.Notes.CONTENT_URI, String.valueOf(userAsset.getId()));
		Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				noteStates.add(new NoteState(cursor));
			}
			cursor.close();
		}

		return noteStates;
	}

	@Nullable
	public static PossibilityOfPassingState loadPossibilityOfPassingState(@NonNull Context context, @NonNull UserAsset userAsset) {
		PossibilityOfPassingState possibilityOfPassingState = null;

		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(DatabaseContractHelper.addOverrideUserId(DatabaseContract.PossibilityOfPassingState.CONTENT_URI, String.valueOf(userAsset.getId())), PossibilityOfPassingState.PROJECTION, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				possibilityOfPassingState = new PossibilityOfPassingState(cursor);
			}
			cursor.close();
		}

		return possibilityOfPassingState;
	}

	public static ArrayList<TagAsset> loadPrimaryLibraryTags(@NonNull Context context) {
		ArrayList<TagAsset> tagAssets = new ArrayList<>();

		ContentResolver contentResolver = context.getContentResolver();
		// Top level tags are those with no parent, stored either as NULL or as 0.
		Cursor cursor = contentResolver.query(DatabaseContract.LibraryTaggings.CONTENT_URI, TagAsset.PROJECTION, "parent_id IS NULL OR parent_id IS 0", null, "sort_order");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				tagAssets.add(new TagAsset(cursor));
			}
			cursor.close();
		}

		return tagAssets;
	}

	@Nullable
	public static ProductVarAsset loadProductVar(@NonNull Context context, int productVarTypeId) {
		ProductVarAsset productVarAsset = null;

		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(DatabaseContract.ProductVars.CONTENT_URI, ProductVarAsset.PROJECTION, "product_var_type_id=?", new String[]{String.valueOf(productVarTypeId)}, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				productVarAsset = new ProductVarAsset(cursor);
			}
			cursor.close();
		}

		return productVarAsset;
	}

	@Nullable
	public static ProductVarTypeAsset loadProductVarType(@NonNull Context context, @NonNull String productVarTypeKey) {
		ProductVarTypeAsset productVarTypeAsset = null;

		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(DatabaseContract.ProductVarTypes.CONTENT_URI, null, "key=?", new String[]{productVarTypeKey}, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				productVarTypeAsset = new ProductVarTypeAsset(cursor);
			}
			cursor.close();
		}

		return productVarTypeAsset;
	}

	public static ArrayList<CategoryTypeAsset> loadProgressCategoryTypes(@NonNull ContentResolver contentResolver) {
		ArrayList<CategoryTypeAsset> results = new ArrayList<>();

		String[] supportedProgressionNavigationDestinations = new String[] {
			"flashcard_categories"
		};
		// IN(?) holds a single placeholder, so the argument array must have exactly one element;
		// adding a second destination to the array needs a matching second placeholder or the
		// query fails to bind.
		Cursor cursor = contentResolver.query(DatabaseContract.CategoryTypes.CONTENT_NAVIGATION_DESTINATION_URI, CategoryTypeAsset.PROJECTION_CATEGORY_TYPE_ID_DISTINCT, "navigation_items.navigation_destination IN(?)", supportedProgressionNavigationDestinations, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				results.add(new CategoryTypeAsset(cursor));
			}
			cursor.close();
		}

		return results;
	}

	@Nullable
	public static PurchaseOrderAsset loadPurchaseOrder(@NonNull ContentResolver contentResolver, int id) {
		PurchaseOrderAsset asset = null;

		Cursor cursor = contentResolver.query(DatabaseContract.PurchaseOrders.buildPurchaseOrderUri(String.valueOf(id)), null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				asset = new PurchaseOrderAsset(cursor);
			}
			cursor.close();
		}

		return asset;
	}

	@NonNull
	public static int[] loadPurchaseOrderAppDashboardIds(@NonNull Context context, int purchaseOrderId) {
		int[] appDashboardIds = new int[0];

		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(DatabaseContract.PurchaseOrders.buildAppDashboardsDirUri(String.valueOf(purchaseOrderId)), null, null, null, null);
		if (cursor != null) {
			// The array is sized from getCount and each row writes at its own cursor position, so
			// positions 0 to count-1 fill it exactly; an empty or null cursor yields an empty
			// array, never null.
			appDashboardIds = new int[cursor.getCount()];

			while (cursor.moveToNext()) {
				// getColumnIndex returns -1 when the column is absent, and getInt(-1) then fails,
				// so the result must include app_dashboard_id.
				appDashboardIds[cursor.getPosition()] = cursor.getInt(cursor.getColumnIndex("app_dashboard_id"));
			}

			cursor.close();
		}

		return appDashboardIds;
	}

	public static HashSet<Integer> loadPurchaseOrderAppDashboardsOwned(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset) {
		HashSet<Integer> appDashboardIdsOwned = new HashSet<>();

		Uri uri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_APP_DASHBOARDS_IDS;
		// Without a user the default URI is queried; with one, the user id override is added to
		// the URI.
		if (userAsset != null) {
			uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
		}

		Cursor cursor = contentResolver.query(uri, PurchaseOrderAsset.PROJECTION_APP_DASHBOARD_ID_DISTINCT, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Column 0 is the sole distinct app dashboard id column of the projection; the set
				// drops duplicate ids.
				appDashboardIdsOwned.add(cursor.getInt(0));
			}

			cursor.close();
		}

		return appDashboardIdsOwned;
	}

	@NonNull
	private static int[] loadPurchaseOrderAttachmentIds(@NonNull ContentResolver contentResolver, int purchaseOrderId) {
		int[] attachmentIds = new int[0];

		Cursor cursor = contentResolver.query(DatabaseContract.PurchaseOrders.buildAttachmentsDirUri(String.valueOf(purchaseOrderId)), null, null, null, null);
		if (cursor != null) {
			attachmentIds = new int[cursor.getCount()];

			while (cursor.moveToNext()) {
				// As with dashboard ids, the attachment_id column must be present in the result or
				// getInt receives -1.
				attachmentIds[cursor.getPosition()] = cursor.getInt(cursor.getColumnIndex("attachment_id"));
			}

			cursor.close();
		}

		return attachmentIds;
	}

}
