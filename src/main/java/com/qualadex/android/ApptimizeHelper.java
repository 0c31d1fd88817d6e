package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.apptimize.Apptimize;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The A/B tests the app runs. Each test is an Apptimize experiment whose variant name carries the
 * value the user gets; a user in no variant of a test gets the app's normal behaviour:
 * <ul>
 * <li>show_simple_filters, show_library_ribbon, disable_today_widget, show_discussions: "true"
 * turns the feature on;</li>
 * <li>hidden_navigation_items, always_hidden_widgets: comma-separated ids to leave out;</li>
 * <li>preferred_purchase_orders: JSON map of classification id to preferred purchase order id.</li>
 * </ul>
 */
public class ApptimizeHelper {

    /**
     * @return Experiment name to variant name for every variant the user is in.
     */
    @NonNull
    public static Map<String, String> getAllApptimizeValues(@NonNull Context context) {
        // Values are read again on each call, so every getter sees the current variants.
        Map<String, String> values = new HashMap<>();
        Map<Long, Map<String, Object>> variants = Apptimize.getVariants();
        // A null from the SDK gives an empty map, so every test keeps the normal behaviour.
        if (variants != null) {
            for (Map<String, Object> variant : variants.values()) {
                // A missing name becomes "null". If two variants share an experiment name, only
                // one is kept.
                values.put(String.valueOf(variant.get("experimentName")), String.valueOf(variant.get("variantName")));
            }
        }
        return values;
    }

    @NonNull
    public static List<Integer> getAlwaysHiddenWidgetIds(@NonNull Context context) {
        return getIds(context, "always_hidden_widgets");
    }

    /**
     * @return A list the caller may add to.
     */
    @NonNull
    public static List<Integer> getHiddenNavigationItemsIds(@NonNull Context context) {
        return getIds(context, "hidden_navigation_items");
    }

    /**
     * @param preferredPurchaseOrderId The classification's own preferred order, used when the user
     *                                 is in no variant.
     * @return Classification id to preferred purchase order id.
     */
    @NonNull
    public static Map<String, Integer> getPreferredPOIds(@NonNull Context context, @NonNull String classificationId, @Nullable Integer preferredPurchaseOrderId) {
        String variant = getAllApptimizeValues(context).get("preferred_purchase_orders");
        if (variant != null) {
            // The variant's map replaces the default completely, and both parameters are ignored.
            // Malformed JSON makes Gson throw JsonSyntaxException.
            return new Gson().fromJson(variant, new TypeToken<Map<String, Integer>>() {}.getType());
        }
        Map<String, Integer> preferredPurchaseOrderIds = new HashMap<>();
        // A null preferredPurchaseOrderId gives a map entry of null.
        preferredPurchaseOrderIds.put(classificationId, preferredPurchaseOrderId);
        return preferredPurchaseOrderIds;
    }

    public static boolean getShowSimpleFilters(@NonNull Context context) {
        return isOn(context, "show_simple_filters");
    }

    public static boolean isTodayWidgetDisabled(@NonNull Context context) {
        return isOn(context, "disable_today_widget");
    }

    public static boolean showDiscussions(@NonNull Context context) {
        return isOn(context, "show_discussions");
    }

    public static boolean showLibraryRibbon(@NonNull Context context) {
        return isOn(context, "show_library_ribbon");
    }

    @NonNull
    private static List<Integer> getIds(@NonNull Context context, @NonNull String experiment) {
        // A new list is made on each call, so callers may add to it.
        List<Integer> ids = new ArrayList<>();
        String variant = getAllApptimizeValues(context).get(experiment);
        if (variant != null) {
            // "3, 7,12" gives [3, 7, 12]. A trailing comma is dropped, but an empty or non-numeric
            // part inside throws NumberFormatException.
            for (String id : variant.split(",")) {
                ids.add(Integer.parseInt(id.trim()));
            }
        }
        return ids;
    }

    private static boolean isOn(@NonNull Context context, @NonNull String experiment) {
        // Only the exact string "true" turns a feature on. "TRUE", or no variant, leaves it off.
        return "true".equals(getAllApptimizeValues(context).get(experiment));
    }
}
