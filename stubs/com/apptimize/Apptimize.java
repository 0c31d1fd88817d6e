// Stand-in for the Apptimize A/B-test SDK (com.apptimize:apptimize-android): variants kept in memory.
package com.apptimize;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A/B tests without the Apptimize service: no experiment is fetched, so the known variants stay
 * those held in memory (none at start), and forcing only marks a variant id as forced.
 */
public final class Apptimize {
    /** Variant info by variant id: "experimentName", "variantName", "forced". */
    private static final Map<Long, Map<String, Object>> sVariants = new HashMap<>();
    private static final Set<Long> sForcedVariantIds = new HashSet<>();
    private static boolean sDisabled;

    private Apptimize() {
    }

    /**
     * The known variants by id, or null once disabled.
     */
    @Nullable
    public static synchronized Map<Long, Map<String, Object>> getVariants() {
        if (sDisabled) {
            return null;
        }
        Map<Long, Map<String, Object>> variants = new HashMap<>();
        for (Map.Entry<Long, Map<String, Object>> entry : sVariants.entrySet()) {
            Map<String, Object> info = new HashMap<>(entry.getValue());
            info.put("forced", sForcedVariantIds.contains(entry.getKey()));
            variants.put(entry.getKey(), info);
        }
        return variants;
    }

    public static synchronized void forceVariant(Long variantId) {
        sForcedVariantIds.add(variantId);
    }

    public static synchronized void clearForcedVariant(Long variantId) {
        sForcedVariantIds.remove(variantId);
    }

    public static synchronized void clearAllForcedVariants() {
        sForcedVariantIds.clear();
    }

    /** Turns testing off for this process: no variants are reported any more. */
    public static synchronized void disable() {
        sDisabled = true;
    }
}
