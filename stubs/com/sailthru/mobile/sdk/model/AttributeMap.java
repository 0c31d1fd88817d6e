// Stand-in for the messaging SDK's public API (com.sailthru.mobile.sdk): custom attributes to set on the device.
package com.sailthru.mobile.sdk.model;

import app.device.payload.CustomAttribute;
import app.device.payload.ValueContainer;

import java.util.HashMap;
import java.util.Map;

/**
 * Custom attributes to set on the device.
 */
public class AttributeMap {
    private final Map<String, ValueContainer<?>> mAttributes = new HashMap<>();

    public void putString(String key, String value) {
        mAttributes.put(key, new CustomAttribute<>(value, "string"));
    }

    public Map<String, ValueContainer<?>> getAttributes() {
        return mAttributes;
    }

    /**
     * 1: merge into the device's attributes (2 would replace them). The app only merges.
     */
    public int getMergeRules() {
        return 1;
    }
}
