/*
 * Sends screen views, events and user properties to Firebase Analytics through one shared
 * instance. start must be called before any send or userProperty call, since they all use the
 * FirebaseAnalytics object it sets. Screen and event calls build an ordered parameter map, drop
 * null values and pass it to reportEvent, which cuts the event name, keys and values to the length
 * limits before logging. User properties are truncated too, and a property is skipped when the
 * same value was last sent for its key.
 */
package org.valrivik.platform.android.tracker;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.StringGluer;
import org.valrivik.platform.android.utils.StringUtils;

import timber.log.Timber;

public class FirebaseAnalyticsTracker {
    private static final FirebaseAnalyticsTracker mTracker = new FirebaseAnalyticsTracker();
    public static FirebaseAnalyticsTracker getInstance() {
        return mTracker;
    }

    private FirebaseAnalytics mFirebaseAnalytics;
    private static final int MAX_EVENT_NAME_LENGTH = 40;
    private static final int MAX_EVENT_PARAM_KEY_LENGTH = 40;
    private static final int MAX_EVENT_PARAM_VALUE_LENGTH = 100;
    private static final int MAX_USER_ATTRIBUTE_KEY_LENGTH = 24;
    private static final int MAX_USER_ATTRIBUTE_VALUE_LENGTH = 36;

    public void start(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void sendScreen(AnalyticsScreen screen) {
        Timber.i("[SCREEN] %s", screen);

        // The map is copied so the screen's own map is not changed; the fixed keys below are put
        // afterwards and override any screen parameter with the same name.
        Map<String, String> params = new LinkedHashMap<>(CollectionUtils.treatNullAsEmpty(screen.screenParams()));
        params.put("screen_name", getLegacyScreenNameWithVariant(screen));
        params.put("screen_class", screen.screenClass());
        params.put("screen", screen.screenName());
        if (screen.variant() != null) params.put("variant", screen.variant());
        // Drops entries such as screen_class when the screen has no class, so the bundle never
        // holds null strings.
        params.values().removeIf(value -> Objects.isNull(value));

        reportEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    public void sendEvent(AnalyticsScreen screen, String label, Map<String, String> params) {
        Map<String, String> label_params = new LinkedHashMap<>(CollectionUtils.treatNullAsEmpty(params));
        String logMessage = "[EVENT] " + screen + "-" + label;
        if (!label_params.isEmpty()) {
            String mapStr = label_params.entrySet().stream()
                    .map(e -> e.getKey() + ": " + e.getValue())
                    .collect(Collectors.joining(", "));
            logMessage += " (" + mapStr + ")";
        }
        Timber.i("%s", logMessage);

        // The log line above is still written for a null label; only the reporting is skipped.
        if (label == null) return;

        // Built from the caller's values only, in insertion order and before any screen data is
        // added, so {a=x, b=y} gives "x-y".
        final String pc_label = String.join("-", label_params.values());
        if (!pc_label.isEmpty()) {
            label_params.put("pc_label", pc_label);
        }
        if (screen != null) {
            // Screen parameters and the screen keys overwrite caller parameters of the same name.
            label_params.putAll(CollectionUtils.treatNullAsEmpty(screen.screenParams()));
            label_params.put("screen", screen.screenName());
            label_params.put("pc_screen", getLegacyScreenNameWithVariant(screen));
            if (screen.variant() != null) label_params.put("variant", screen.variant());
        }
        label_params.values().removeIf(value -> Objects.isNull(value));

        reportEvent(label, label_params);
    }

    private void reportEvent(String event, Map<String, String> params) {
        Bundle bundle = new Bundle();
        // Keys that match in their first 40 characters collapse into one bundle entry, and the
        // later one wins.
        params.forEach((key, value) -> bundle.putString(
                StringUtils.truncate(key, MAX_EVENT_PARAM_KEY_LENGTH),
                StringUtils.truncate(value, MAX_EVENT_PARAM_VALUE_LENGTH)));

        mFirebaseAnalytics.logEvent(
                StringUtils.truncate(event, MAX_EVENT_NAME_LENGTH), bundle);
    }

    private String getLegacyScreenNameWithVariant(AnalyticsScreen screen) {
        if (screen == null) return null;
        return StringGluer.on("-", screen.variant(), screen.screenName());
    }

    public void userProperty(String key, String value) {
        String truncatedKey = StringUtils.truncate(key, MAX_USER_ATTRIBUTE_KEY_LENGTH);
        String truncatedValue = value == null ? null : StringUtils.truncate(value, MAX_USER_ATTRIBUTE_VALUE_LENGTH);

        // The cache is checked with truncated values, so a value that differs only past its 36th
        // character counts as unchanged and is not sent again.
        if (Objects.equals(GlobalContext.getAnalyticsUserProperties().get(truncatedKey), truncatedValue)) return;
        // Keys and values that are too long are reported as errors but are still sent in truncated
        // form.
        if (key.length() > MAX_USER_ATTRIBUTE_KEY_LENGTH) {
            Timber.e(new RuntimeException(
                    "User property key " + key + " exceeds the max length " + MAX_USER_ATTRIBUTE_KEY_LENGTH + ", and will be trimmed."));
        }
        if (value != null && value.length() > MAX_USER_ATTRIBUTE_VALUE_LENGTH) {
            Timber.e(new RuntimeException(
                    "User property value " + value + " exceeds the max length " + MAX_USER_ATTRIBUTE_VALUE_LENGTH + ", and will be trimmed."));
        }

        GlobalContext.getAnalyticsUserProperties().put(truncatedKey, truncatedValue);
        mFirebaseAnalytics.setUserProperty(truncatedKey, truncatedValue);
    }
}
