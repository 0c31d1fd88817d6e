package com.qualadex.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.ui.CustomBaseLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Decides whether an onboarding tooltip step is shown, based on a server JSON config per user
 * classification and a per-user progress value kept in shared preferences.
 */
public class TourHelper {


	/**
	 * The key is formed from the tour type and the user id, so each user's progress in each tour
	 * is stored separately.
	 */
	private static final String KEY_TOUR_X_USER_X = "user_onboarding_tour_%s_user_%s";
	/**
	 * Looked up when the user has no classification.
	 */
	private static final String USER_CLASSIFICATION_DEFAULT = "default";

	/**
	 * Tour types, each configured through the tour product var.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface Tours {
		String QUESTION_BANK = "question_bank";
		String TOPIC_BOOKMARKS = "topic_bookmarks";
		String CATEGORY_ONBOARDING = "category_onboarding";
	}

	public static class Tags {
		public static final String TAG_QUESTION_STATUS = "tag_question_status";
		public static final String TAG_QUESTION_PROGRESS_HOLDER = "tag_question_progress_holder";
		public static final String TAG_KNOW_TAGS = "tag_know_tags";
		public static final String TAG_CATEGORY_FILTER_DONT_KNOW = "tag_category_filters_dont_know";
	}

	public interface TourInterface {
		void onDismiss();
	}

	/**
	 * Gson fills these fields from the config JSON, so the field names must match the JSON keys
	 * exactly.
	 */
	@VisibleForTesting
	public static class TourConfig {
		String type;
		int category;
		String title_1;
		String title_2;
		String title_3;
		String title_4;
		String title_5;
		String text_1;
		String text_2;
		String text_3;
		String text_4;
		String text_5;

		/**
		 * Convenience getter
		 *
		 * @param sequenceNumber  step in the sequence
		 * @param defaultString String returned when the config has no title for this step
		 * @return {@code String}
		 */
		@Nullable
		public String getTitle(int sequenceNumber, @Nullable String defaultString) {
			Debug.v("sequenceNumber: %d, defaultString: %s", sequenceNumber, defaultString);
			String title = null;
			// Step numbers start at 0, so step 0 reads title_1. Steps outside 0 to 4 always fall
			// back to the default.
			switch(sequenceNumber) {
				case 0: {
					title = title_1;
					break;
				}
				case 1: {
					title = title_2;
					break;
				}
				case 2: {
					title = title_3;
					break;
				}
				case 3: {
					title = title_4;
					break;
				}
				case 4: {
					title = title_5;
					break;
				}
			}
			// An empty string in the config counts as missing and the caller's default is kept.
			if (!TextUtils.isEmpty(title)) {
				defaultString = title;
			}
			Debug.v("title: %s", defaultString);
			return defaultString;
		}

		/**
		 * Convenience getter
		 *
		 * @param sequenceNumber   step in the sequence
		 * @param defaultString  String returned when the config has no text for this step
		 * @return {@code String}
		 */
		@Nullable
		public String getText(int sequenceNumber, @Nullable String defaultString) {
			Debug.v("sequenceNumber: %d, defaultString: %s", sequenceNumber, defaultString);
			String text = null;
			// Uses the same numbering from 0 as getTitle, so step 4 reads text_5.
			switch(sequenceNumber) {
				case 0: {
					text = text_1;
					break;
				}
				case 1: {
					text = text_2;
					break;
				}
				case 2: {
					text = text_3;
					break;
				}
				case 3: {
					text = text_4;
					break;
				}
				case 4: {
					text = text_5;
					break;
				}
			}
			if (!TextUtils.isEmpty(text)) {
				defaultString = text;
			}
			Debug.v("text: %s", defaultString);
			return defaultString;
		}

		/**
		 * Convenience method for debugging
		 * @return {@code String}
		 */
		@NonNull
		@Override
		public String toString() {
			return new Gson().toJson(this);
		}
	}

	/**
	 * Checks to see if there is a User On-boarding tour for current user and context.
	 *
	 * @param tour          One of the {@link Tours} for users role.
	 * @param title         Title to display with tip.
	 *                      Will be used if no title is returned from server config data.
	 * @param text         Text to display with tip.
	 *                      Will be used if no text is returned from server config data.
	 * @param navigationItem {@link NavigationItemAsset} for catch-all navigation.
	 * @param tag           Optional tag for tracking.
	 * @param disableTarget {@code true} to disable the object under tour.
	 * @param sequenceNumber    the sequential place in the tour
	 * @param params        optional Object(s) used to filter show event based on runtime criteria
	 */
	public static void checkForTour(
			@NonNull Context context,
			@NonNull String tour,
			@Nullable String title,
			@Nullable String text,
			@Nullable NavigationItemAsset navigationItem,
			@Nullable Object tag,
			boolean disableTarget,
			int sequenceNumber,
			@Nullable Object ... params) {
		Debug.v("tour: %s, title: %s, text: %s, sequenceNumber: %d, params: %s",
				tour, title, text, sequenceNumber, (params == null) ? null : Arrays.asList(params));
		checkForTour(context, null, tour, title, text, navigationItem, tag, disableTarget, sequenceNumber, params);
	}

	/**
	 * Used to check for a tour and present it.
	 *
	 * @param navigationItem {@link NavigationItemAsset} for catch-all navigation.
	 * @param disableTarget disable target when tip is showing
	 * @param sequenceNumber the sequential place in the tour
	 * @param params Optionals, passed on to the tip
	 * @see CustomBaseLayout#showUserOnboardingTip(Context, TourInterface, TourConfig, String, String, Object, boolean, NavigationItemAsset, String, int, int, Object...)
	 */
	public static void checkForTour(
			@NonNull Context context,
			@Nullable TourInterface tourInterface,
			@NonNull String tour,
			@Nullable String title,
			@Nullable String text,
			@Nullable NavigationItemAsset navigationItem,
			@Nullable Object tag,
			boolean disableTarget,
			int sequenceNumber,
			@Nullable Object ... params) {
		Debug.v("tour: %s, title: %s, text: %s, disableTarget: %b, sequenceNumber: %d, params: %s",
				tour, title, text, disableTarget, sequenceNumber, (params == null) ? null : Arrays.asList(params));
		// Only a BaseActivity with a layout and an active user can show a tip; in all other cases
		// the call silently does nothing.
		if (context instanceof BaseActivity) {
			CustomBaseLayout customBaseLayout = ((BaseActivity) context).getCustomBaseLayout();
			if (customBaseLayout != null) {
				UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
				if (userAsset != null) {
					TourConfig tourConfig = getTourConfig(
							userAsset.getClassification(),
							tour,
							getTourConfigString(context)
					);
					if (tourConfig != null && shouldDisplayTooltip(
							context,
							tour,
							tourConfig,
							userAsset.getId(),
							sequenceNumber,
							params)) {
						customBaseLayout.showUserOnboardingTip(
								context,
								tourInterface,
								tourConfig,
								tourConfig.getTitle(sequenceNumber, title),
								tourConfig.getText(sequenceNumber, text),
								tag,
								disableTarget,
								navigationItem,
								tour,
								userAsset.getId(),
								sequenceNumber,
								params);
					}
				}
			}
		}
	}

	/**
	 * Compares TourConfig params to Object params to ether confirm or deny that
	 * params match for this particular display case.
	 */
	private static boolean checkPropertyMatch(@NonNull String tour, @Nullable TourConfig tourConfig, @Nullable Object... params) {
		Debug.v();
		boolean propertyMatches = false;
		if (tourConfig != null) {
			// The default case placed before CATEGORY_ONBOARDING makes every unknown tour type
			// match as soon as a config exists.
			switch (tour) {
				case Tours.QUESTION_BANK:
				case Tours.TOPIC_BOOKMARKS:
				default:
					propertyMatches = true;
					break;
				case Tours.CATEGORY_ONBOARDING:
					// requires TourConfig.category matches objects passed
					if (tourConfig.category > 0 && (params == null || params.length == 0
							|| (params[0] instanceof Integer && tourConfig.category == (int) params[0]))) {
						propertyMatches = true;
					}
					break;
			}
		}
		Debug.v("propertyMatches: %b", propertyMatches);
		return propertyMatches;
	}

	/**
	 * Clears the user On-Boarding flag for the user.
	 */
	@SuppressLint("ApplySharedPref")
	public static void clearUniqueKeys(@NonNull Context context, @NonNull String tour, int userId) {
		Debug.v("tour: %s, userId: %d", tour, userId);
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		String key = String.format(KEY_TOUR_X_USER_X, tour, userId);
		editor.remove(key);
		// commit writes the change synchronously, so a check made right after already sees the key
		// removed.
		editor.commit();
	}

	/**
	 * Returns the config for a tour based on classification and tour type.
	 * <p>
	 *	Example JSON from server data:
	 *	{ "rn_cg": [ { "type": "question_bank", "title_1": "test title", "text_1": "test text" }, {...} ] }
	 * </p>
	 *
	 * @param userClassification  classification of user
	 * @param tour                {@link Tours}
	 * @param masteryTourConfigJson json from Mobile Product Variable, "mastery_tour_config_mobile"
	 * @return {@link TourConfig}
	 */
	@Nullable
	public static TourConfig getTourConfig(@Nullable String userClassification, @NonNull String tour, @Nullable String masteryTourConfigJson) {
		Debug.v("tour: %s userClassification: %s", tour, userClassification);
		// A null or empty classification falls back to the "default" list in the JSON.
		if (TextUtils.isEmpty(userClassification)) {
			userClassification = USER_CLASSIFICATION_DEFAULT;
		}

		TourConfig tourConfig = null;
		// Any parse failure, including malformed JSON or a wrong shape, means no tour. A null JSON
		// string also yields a null map and so no tour.
		try {
			Gson gson = new Gson();
			Type listType = new TypeToken<Map<String, List<TourConfig>>>() {}.getType();
			Map<String, List<TourConfig>> map = gson.fromJson(masteryTourConfigJson, listType);
			if (map != null) {
				List<TourConfig> list = map.get(userClassification);
				if (list != null) {
					for (TourConfig config : list) {
						// The tour type is compared without regard to case, and the first matching
						// entry in the list wins.
						if (tour.equalsIgnoreCase(config.type)) {
							tourConfig = config;
							break;
						}
					}
				}
			}
		} catch (Exception exception) {
			 // an unreadable config means no tour
		}
		Debug.v("tourConfig: %s", tourConfig);
		return tourConfig;
	}

	/**
	 * Pull user On-boarding tour information from server config data.
	 *
	 * @return {@link String} of JSON contained in the server config data.
	 */
	@Nullable
	private static String getTourConfigString(@NonNull Context context) {
		return AssetHelper.loadProductVar(context, context.getString(R.string.mastery_tour_config_mobile), null);
	}

	/**
	 * Checks to see if this tour is remotely configured and enabled for
	 * the current user and return the result {@code boolean}
	 *
	 * @param tour  {@link Tours} to check
	 * @param params Optionals
	 * @return boolean
	 */
	public static boolean isTourEnabled(@NonNull Context context, @NonNull String tour, @Nullable Object... params) {
		Debug.v("tour: %s, params: %s", tour, (params == null) ? null : Arrays.asList(params));
		boolean result = false;
		UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
		if (userAsset != null) {
			TourConfig tourConfig = getTourConfig(userAsset.getClassification(), tour, getTourConfigString(context));
			result = checkPropertyMatch(tour, tourConfig, params);
		}
		Debug.v("isTourEnabled: %b", result);
		return result;
	}

	/**
	 * Checks shared prefs  compares values with remote configuration
	 * to determine if we should display or not.
	 *
	 * @param context       Current context
	 * @param tour          {@link Tours}
	 * @param tourConfig	Remote configuration for this tour
	 * @param userId        {@link UserAsset#getId()}
	 * @param sequenceNumber The ordinal position in the tour
	 * @return {@code boolean}
	 */
	public static boolean shouldDisplayTooltip(@NonNull Context context, @NonNull String tour, @Nullable TourConfig tourConfig,  int userId, int sequenceNumber, @Nullable Object ... params) {
		Debug.v("tour: %s, userId: %d, sequenceNumber: %d, params: %s", tour, userId, sequenceNumber, (params == null) ? null : Arrays.asList(params));
		boolean displayTooltip = false;
		if (checkPropertyMatch(tour, tourConfig, params)){
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			// -1 means no step has been viewed yet, so only step 0 is shown first. After step n is
			// stored, only step n+1 can be shown.
			int prefsValue = sharedPreferences.getInt(String.format(KEY_TOUR_X_USER_X, tour, userId), -1);
			Debug.v("number: %d", prefsValue);
			displayTooltip = ((prefsValue + 1) == sequenceNumber);
		}
		Debug.v("displayTooltip: %b", displayTooltip);
		return displayTooltip;
	}

	/**
	 * Used to track the tour.
	 *
	 * @param context       Current context
	 * @param tour          {@link Tours}
	 * @param tourConfig	Remote configuration for this tour
	 * @param userId        {@link UserAsset#getId()}
	 * @param sequenceNumber The ordinal position in the tour
	 * @param title         Title to track with event.
	 * @param text         Text to track with event.
	 */
	public static void trackEvent(@NonNull Context context, @NonNull String tour, @NonNull TourConfig tourConfig, int userId, int sequenceNumber, @Nullable String title, @Nullable String text, @Nullable Object... params) {
		Debug.v("tour: %s, sequanceNumber: %d", tour, sequenceNumber);
		// The event is sent only while this step is still the next one due, so it must run before
		// updateUniqueKey records the step.
		if (shouldDisplayTooltip(context, tour, tourConfig, userId, sequenceNumber, params)) {
			HashMap<String, String> eventProperties = new HashMap<>();
			eventProperties.put(context.getString(R.string.property_type), tour);
			eventProperties.put(context.getString(R.string.property_description),  context.getString(R.string.value_ftux));
			// The event reports step numbers starting at 1, while the internal sequence starts at
			// 0.
			eventProperties.put(context.getString(R.string.property_step_number),  String.valueOf(sequenceNumber + 1));
			// A null title or text shows up as the word "null" in the tracked text.
			eventProperties.put(context.getString(R.string.property_step_text),  title + "\n" + text);
			Analytics.getInstance().trackEvent(R.string.event_viewed_tour, eventProperties);
		}
	}

	/**
	 * Used to record completion of tour (step) to user preferences.
	 *
	 * Save the index of the last viewed on-boarding tooltip to shared pref.
	 *
	 * @param tour             {@link Tours}
	 * @param sequenceNumber   step in the sequence
	 * @param userId           ID of the user
	 */
	@SuppressLint("ApplySharedPref")
	public static void updateUniqueKey(@NonNull Context context, @NonNull String tour, int userId, int sequenceNumber) {
		Debug.v("tour: %s, userId: %d, sequenceNumber: %d", tour, userId,  sequenceNumber);
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		String key = String.format(KEY_TOUR_X_USER_X, tour, userId);
		// Stores the last step viewed. shouldDisplayTooltip then allows only the step after it.
		editor.putInt(key, sequenceNumber);
		editor.commit();
	}
}
