/*
 * Stores the app's persistent settings as key/value entries in one private SharedPreferences file,
 * giving each setting a typed getter and setter with its own default for a missing entry. Device
 * and anonymous ids are generated once and then reused. Beacon regions are turned into Base64 text
 * of their serialized bytes, and detected user activities into "type:timestamp" strings, because a
 * preference can only hold strings, numbers, booleans and string sets. Package-private string
 * accessors let other classes in this package store values under their own keys, and the secure
 * pair encrypts values through SecureModel and keeps decrypted results in a cache.
 */
package org.valrivik.platform.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.valrivik.platform.android.R;
import org.valrivik.platform.android.enums.PrivacyUserConsent;
import org.valrivik.platform.android.io.ThriftySerializer;
import org.valrivik.platform.android.secure.SecureModel;
import org.valrivik.platform.android.utils.ThemePreference;
import org.valrivik.plugin.beacons.android.UserTimedActivity;
import org.valrivik.plugin.beacons.thrift.BeaconRegion;

/**
 * Persistent settings of the app, kept in one SharedPreferences file. Secret values (session ids
 * and refresh tokens) are stored encrypted through SecureModel.
 */
public class GlobalModel {
    private static final String PREFS_NAME = "GlobalModel";
    private static final String SERVER_BASE_URL_KEY = "SERVER_BASE_URL";
    private static final String DEVICE_ID_KEY = "DEVICE_ID";
    private static final String ANONYMOUS_ID_KEY = "ANONYMOUS_ID";
    private static final String COLOR_BLIND_MODE_KEY = "COLOR_BLIND_MODE";
    private static final String DARK_MODE_PREF_KEY = "DARK_MODE_PREF";
    private static final String LANGUAGE_LOCALE_KEY = "LANGUAGE_LOCALE";
    private static final String LOCATION_SENDING_KEY = "LOCATION_SENDING";
    private static final String DEBUG_HEADER_KEY = "DEBUG_HEADER";
    private static final String ACCENT_COLOR_KEY = "ACCENT_COLOR";
    private static final String DEVELOPER_MODE_KEY = "DEVELOPER_MODE";
    private static final String PRIVACY_USER_CONSENT_KEY = "PRIVACY_USER_CONSENT";
    private static final String PRIVACY_LAST_DECISION_KEY = "PRIVACY_LAST_DECISION";
    private static final String WIDGET_DEBUG_KEY = "WIDGET_DEBUG";
    private static final String DASHBOARD_BANNER_KEY = "DASHBOARD_BANNER";
    private static final String DASHBOARD_CONTEXT_MENU_KEY = "DASHBOARD_CONTEXT_MENU";
    private static final String MOODLE_NAME_KEY = "MOODLE_NAME";
    private static final String AUTH_AES_KEY_KEY = "AUTH_AES_KEY";
    private static final String EVENT_TICKETS_KEY = "EVENT_TICKETS";
    private static final String BLE_REGIONS_KEY = "BLE_REGIONS";
    private static final String GEO_REGIONS_KEY = "GEO_REGIONS";
    /**
     * Prefixes for per-region entries: the region id is appended, so region "r1" gets its group
     * under "REGION_GROUP_ID_r1" and its activity flag under "REGION_USER_ACTIVITY_r1".
     */
    private static final String REGION_GROUP_ID_KEY_PREFIX = "REGION_GROUP_ID_";
    private static final String REGION_USER_ACTIVITY_KEY_PREFIX = "REGION_USER_ACTIVITY_";
    private static final String USER_ACTIVITY_SET_KEY = "USER_ACTIVITY_SET";
    /**
     * One shared serializer for BeaconRegion, used in both directions by getRegions and
     * setRegions, so stored bytes always match the adapter that reads them.
     */
    private static final ThriftySerializer<BeaconRegion> REGION_SERIALIZER = new ThriftySerializer<>(BeaconRegion.ADAPTER);

    private final Context context;
    private final SharedPreferences prefs;
    private final SecureModel secureModel;
    // Decrypted secrets, so the key store is only used once per value and process
    private final Map<String, String> secureCache = new HashMap<>();

    public GlobalModel(Context context) {
        // Keeps the application context rather than the given one, so the model does not hold on
        // to a shorter-lived context such as an activity.
        this.context = context.getApplicationContext();
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Runs after prefs is assigned, because the SecureModel receives this model and may read
        // or write preferences through it while it is being built.
        this.secureModel = new SecureModel(this);
    }

    public String getServerBaseUrl() {
        // Falls back to the default URL resource when none is stored; setting null through
        // setServerBaseUrl also brings back this default.
        return prefs.getString(SERVER_BASE_URL_KEY, context.getString(R.string.sdk_default_server_base_url));
    }

    public void setServerBaseUrl(String url) {
        prefs.edit().putString(SERVER_BASE_URL_KEY, url).apply();
    }

    public boolean isProdServer() {
        // True both when no URL was ever stored and when the stored one equals the default
        // resource.
        return context.getString(R.string.sdk_default_server_base_url).equals(getServerBaseUrl());
    }

    public String getDeviceId() {
        return getOrCreateId(DEVICE_ID_KEY);
    }

    public String getAnonymousId() {
        return getOrCreateId(ANONYMOUS_ID_KEY);
    }

    /**
     * Synchronized so that two first calls cannot each create a different UUID; apply updates the
     * in-memory preferences at once, so the next call finds the id even before it is written to
     * disk.
     */
    private synchronized String getOrCreateId(String key) {
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }

    public int getColorBlindMode() {
        return prefs.getInt(COLOR_BLIND_MODE_KEY, 0);
    }

    public ThemePreference getDarkModePref() {
        // The stored text must be a ThemePreference constant name; SYSTEM is used when nothing is
        // stored.
        return ThemePreference.valueOf(prefs.getString(DARK_MODE_PREF_KEY, ThemePreference.SYSTEM.name()));
    }

    /**
     * "auto" follows the system language, anything else is a language code.
     */
    public String getLanguageLocale() {
        return prefs.getString(LANGUAGE_LOCALE_KEY, "auto");
    }

    public boolean getLocationSending() {
        return prefs.getBoolean(LOCATION_SENDING_KEY, false);
    }

    public void setLocationSending(boolean locationSending) {
        prefs.edit().putBoolean(LOCATION_SENDING_KEY, locationSending).apply();
    }

    public String getDebugHeader() {
        return prefs.getString(DEBUG_HEADER_KEY, null);
    }

    public void setDebugHeader(String debugHeader) {
        prefs.edit().putString(DEBUG_HEADER_KEY, debugHeader).apply();
    }

    public String getAccentColorString() {
        return prefs.getString(ACCENT_COLOR_KEY, null);
    }

    public void setAccentColorString(String accentColor) {
        prefs.edit().putString(ACCENT_COLOR_KEY, accentColor).apply();
    }

    public boolean getDeveloperMode() {
        return prefs.getBoolean(DEVELOPER_MODE_KEY, false);
    }

    public PrivacyUserConsent getPrivacyUserConsent() {
        // Stored as the enum constant's name, written by setPrivacyUserConsent; UNKNOWN when no
        // decision has been saved.
        return PrivacyUserConsent.valueOf(prefs.getString(PRIVACY_USER_CONSENT_KEY, PrivacyUserConsent.UNKNOWN.name()));
    }

    public void setPrivacyUserConsent(PrivacyUserConsent consent) {
        prefs.edit().putString(PRIVACY_USER_CONSENT_KEY, consent.name()).apply();
    }

    public long getPrivacyLastDecisionDateInMillis() {
        // 0 when no decision time has been stored.
        return prefs.getLong(PRIVACY_LAST_DECISION_KEY, 0);
    }

    public void setPrivacyLastDecisionDateInMillis(long millis) {
        prefs.edit().putLong(PRIVACY_LAST_DECISION_KEY, millis).apply();
    }

    public boolean isWidgetDebugEnabled() {
        return prefs.getBoolean(WIDGET_DEBUG_KEY, false);
    }

    public void setWidgetDebugEnabled(boolean enabled) {
        prefs.edit().putBoolean(WIDGET_DEBUG_KEY, enabled).apply();
    }

    public boolean isDashboardBannerEnabled() {
        // Unlike the other flags, the dashboard banner and context menu default to enabled.
        return prefs.getBoolean(DASHBOARD_BANNER_KEY, true);
    }

    public void setDashboardBannerEnabled(boolean enabled) {
        prefs.edit().putBoolean(DASHBOARD_BANNER_KEY, enabled).apply();
    }

    public boolean isDashboardContextMenuEnabled() {
        return prefs.getBoolean(DASHBOARD_CONTEXT_MENU_KEY, true);
    }

    public void setDashboardContextMenuEnabled(boolean enabled) {
        prefs.edit().putBoolean(DASHBOARD_CONTEXT_MENU_KEY, enabled).apply();
    }

    public String getMoodleName() {
        return prefs.getString(MOODLE_NAME_KEY, null);
    }

    public String getAuthAesKey() {
        return prefs.getString(AUTH_AES_KEY_KEY, null);
    }

    public void setAuthAesKey(String key) {
        prefs.edit().putString(AUTH_AES_KEY_KEY, key).apply();
    }

    /**
     * A copy of the stored tickets, or null when there are none.
     */
    public Set<String> getEventTickets() {
        Set<String> tickets = prefs.getStringSet(EVENT_TICKETS_KEY, null);
        // The copy is needed because the set SharedPreferences returns must not be modified;
        // callers may change the returned copy freely.
        return tickets == null ? null : new HashSet<>(tickets);
    }

    public void setEventTickets(Set<String> tickets) {
        if (tickets == null) {
            prefs.edit().remove(EVENT_TICKETS_KEY).apply();
        } else {
            // Stores a copy so later changes to the caller's set do not reach the stored value;
            // null removes the entry instead.
            prefs.edit().putStringSet(EVENT_TICKETS_KEY, new HashSet<>(tickets)).apply();
        }
    }

    //
    // Beacons: the monitored regions (kept as Base64 of their Thrift bytes), their groups and
    // whether their reports carry the user's activities, and the activities detected
    //

    public Set<BeaconRegion> getBleRegions() {
        return getRegions(BLE_REGIONS_KEY);
    }

    public void setBleRegions(Set<BeaconRegion> regions) {
        setRegions(BLE_REGIONS_KEY, regions);
    }

    public Set<BeaconRegion> getGeoRegions() {
        return getRegions(GEO_REGIONS_KEY);
    }

    public void setGeoRegions(Set<BeaconRegion> regions) {
        setRegions(GEO_REGIONS_KEY, regions);
    }

    private Set<BeaconRegion> getRegions(String key) {
        // A missing entry yields an empty set. Each string is Base64 without line breaks, decoded
        // and then deserialized; regions that compare equal collapse into one element.
        return prefs.getStringSet(key, new HashSet<>()).stream()
                .map(r -> REGION_SERIALIZER.fromByteArray(Base64.decode(r, Base64.NO_WRAP)))
                .collect(Collectors.toSet());
    }

    private void setRegions(String key, Set<BeaconRegion> regions) {
        // Replaces the whole stored set in one write, so regions left out of the given set are
        // dropped from storage.
        prefs.edit().putStringSet(key, regions.stream()
                .map(r -> Base64.encodeToString(REGION_SERIALIZER.toByteArray(r), Base64.NO_WRAP))
                .collect(Collectors.toSet())).apply();
    }

    public String getGroupIdForRegion(String regionId) {
        // Null when no group was stored for this region.
        return prefs.getString(REGION_GROUP_ID_KEY_PREFIX + regionId, null);
    }

    public void setGroupIdForRegion(String regionId, String groupId) {
        prefs.edit().putString(REGION_GROUP_ID_KEY_PREFIX + regionId, groupId).apply();
    }

    public void removeGroupIdForRegion(String regionId) {
        prefs.edit().remove(REGION_GROUP_ID_KEY_PREFIX + regionId).apply();
    }

    /**
     * False when the region was stored without the flag (null).
     */
    public boolean getUserActivityRequiredForRegion(String regionId) {
        return prefs.getBoolean(REGION_USER_ACTIVITY_KEY_PREFIX + regionId, false);
    }

    /**
     * Null removes the flag.
     */
    public void setUserActivityRequiredForRegion(String regionId, Boolean required) {
        // Removing the entry makes getUserActivityRequiredForRegion return its false default
        // again.
        if (required == null) {
            prefs.edit().remove(REGION_USER_ACTIVITY_KEY_PREFIX + regionId).apply();
        } else {
            prefs.edit().putBoolean(REGION_USER_ACTIVITY_KEY_PREFIX + regionId, required).apply();
        }
    }

    /**
     * Each activity is kept as "type:timestampMs".
     */
    public Set<UserTimedActivity> getUserActivitySet() {
        return prefs.getStringSet(USER_ACTIVITY_SET_KEY, new HashSet<>()).stream().map(a -> {
            // Splits on ":" so "3:1500" becomes activity type 3 with timestamp 1500 ms, matching
            // the format setUserActivitySet writes.
            String[] parts = a.split(":");
            return new UserTimedActivity(Integer.parseInt(parts[0]), Long.parseLong(parts[1]));
        }).collect(Collectors.toSet());
    }

    public void setUserActivitySet(Set<UserTimedActivity> activities) {
        // Activities that give the same "type:timestamp" string are stored once.
        prefs.edit().putStringSet(USER_ACTIVITY_SET_KEY, activities.stream()
                .map(a -> a.activityType + ":" + a.timestampMs)
                .collect(Collectors.toSet())).apply();
    }

    /**
     * Package-private raw accessors for other classes in this package, with null and false as
     * defaults.
     */
    String getString(String key) {
        return prefs.getString(key, null);
    }

    void setString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    void setBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Decrypts the stored value on first read. Null when nothing is stored.
     */
    synchronized String getSecureString(String key) {
        // containsKey rather than a null check, so a key with nothing stored is cached as null and
        // the preferences are not read again for it.
        if (!secureCache.containsKey(key)) {
            String encrypted = prefs.getString(key, null);
            secureCache.put(key, encrypted == null ? null : secureModel.decrypt(encrypted));
        }
        return secureCache.get(key);
    }

    /**
     * Null removes the value.
     */
    synchronized void setSecureString(String key, String value) {
        // The cache keeps the plain value, so a later read needs no decryption; storing a null
        // value in the preferences removes the key.
        secureCache.put(key, value);
        prefs.edit().putString(key, value == null ? null : secureModel.encrypt(value)).apply();
    }
}
