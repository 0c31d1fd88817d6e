package app.device.payload;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * The device as the API knows it. The ID, token and paths come from DeviceManager; this adds the
 * custom attributes (kept in its customAttributes map), the wrapper and geo-IP fields and the cached
 * instance shared by all requests.
 */
public class Device extends DeviceManager {
    /**
     * One instance is shared process-wide. Whichever Device last called cache() is the one every
     * fromCache() caller gets.
     */
    @Nullable
    public static Device cachedDevice;

    private String mWrapperName;
    private String mWrapperVersion;
    private boolean mGeoIpTrackingDisabled;

    /**
     * The cached device, or null before the first one is made.
     */
    public static Device fromCache() {
        return cachedDevice;
    }

    public Device cache() {
        cachedDevice = this;
        return this;
    }

    public Map<String, ValueContainer<?>> getAttributes() {
        return customAttributes;
    }

    public void setAttributes(Map<String, ValueContainer<?>> attributes) {
        // This keeps the caller's map itself. Later addAttribute calls write into that same map.
        customAttributes = attributes;
    }

    public void addAttribute(String key, ValueContainer<?> value) {
        // A key that is already present has its earlier value replaced.
        customAttributes.put(key, value);
    }

    @Nullable
    public ValueContainer<?> getAttribute(String key) {
        return customAttributes.get(key);
    }

    /**
     * The push token stored for this device.
     */
    @Nullable
    public String getDeviceToken() {
        return getToken();
    }

    public String getWrapperName() {
        return mWrapperName;
    }

    public void setWrapperName(String wrapperName) {
        mWrapperName = wrapperName;
    }

    public String getWrapperVersion() {
        return mWrapperVersion;
    }

    public void setWrapperVersion(String wrapperVersion) {
        mWrapperVersion = wrapperVersion;
    }

    public boolean isGeoIpTrackingDisabled() {
        return mGeoIpTrackingDisabled;
    }

    public void setGeoIpTrackingDisabled(boolean geoIpTrackingDisabled) {
        mGeoIpTrackingDisabled = geoIpTrackingDisabled;
    }
}
