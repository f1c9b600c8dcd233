/*
 * Process-wide hub of the app. onCreate stores the static instance that get returns and builds the
 * GlobalModel that holds most persistent state. It then starts analytics, consent, the HTTP
 * client, notification channels and beacon monitoring, in that order. openUrl routes each URL: app
 * links are first converted, platform endpoints are handled here, pc-scheme URIs go to this
 * package's receivers or activities with stack extras, and everything else goes to the system.
 * Auth values live in the model under keys that authKey builds from the mapped variant, and
 * performSilentAuth runs one refresh at a time. Beacon and geofence regions are stored in the
 * model and mirrored to their monitoring services, and storages are cached once per process.
 */
package org.valrivik.platform.android.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.accessibility.AccessibilityManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.HashSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import okhttp3.Call;

import org.valrivik.pchepvs.BuildConfig;
import org.valrivik.platform.android.R;
import org.valrivik.platform.android.auth.ServerHeaderCapturer;
import org.valrivik.platform.android.errors.AuthenticationError;
import org.valrivik.platform.android.errors.BiometricAuthError;
import org.valrivik.platform.android.errors.SecondFactorNeededError;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.io.ThriftRequestInfo;
import org.valrivik.platform.android.io.ValriVikHttpClient;
import org.valrivik.platform.android.tracker.FirebaseAnalyticsTracker;
import org.valrivik.platform.android.utils.PlatformUri;
import org.valrivik.platform.android.utils.StringUtils;
import org.valrivik.plugin.authentication.thrift.AuthStatusCode;
import org.valrivik.plugin.authentication.thrift.AuthenticationScopeRequest;
import org.valrivik.plugin.authentication.thrift.AuthenticationScopeResponse;
import org.valrivik.plugin.authentication.thrift.AuthenticationServiceClient;
import org.altbeacon.beacon.BeaconManager;
import org.valrivik.plugin.beacons.android.BeaconsListener;
import org.valrivik.plugin.beacons.android.BeaconsUtils;
import org.valrivik.plugin.beacons.android.DetectedActivityReceiver;
import org.valrivik.plugin.beacons.android.GeofenceBroadcastReceiver;
import org.valrivik.plugin.beacons.thrift.BeaconRegion;
import org.valrivik.plugin.dashboard.android.DashboardMainActivity;

import timber.log.Timber;

/**
 * The Application: starts analytics, crash reporting and logging, holds the settings model and
 * the authentication state, and routes every URL the app opens (openUrl).
 */
public class GlobalContext extends Application {
    /**
     * Host of the https app links: https://app.valrivik.org/<host>/<path>?<query> stands for
     * <pc_scheme>://<host>/<path>?<query>.
     */
    private static final String APPLINK_HOST = "app.valrivik.org";
    /**
     * Package of the one browser that openInChrome targets. If it does not resolve, an in-app
     * popup opens instead.
     */
    private static final String CHROME_PACKAGE = "com.android.chrome";
    /**
     * Channel ids created at startup. Each needs a string resource named <id>_pushnotif_channel
     * for its name.
     */
    private static final String[] NOTIFICATION_CHANNELS = {"emergency", "critical", "events"};

    /**
     * Maps the variant of a plugin to the variant of the authentication plugin that signs it in.
     */
    public interface VariantMapper {
        /**
         * Returns the auth variant for a plugin variant. authKey and the second-factor map use the
         * returned value as their key.
         */
        String resolve(String variant);
    }

    /**
     * The identity by default. The field is public and not final, so the mapping can be replaced.
     * Plugin variants that map to the same value then share tokens and usernames.
     */
    public static VariantMapper AUTH_VARIANT_MAPPER = variant -> variant;

    /**
     * Set in onCreate. Static helpers such as applinkToPcScheme dereference it, so they need
     * onCreate to have run.
     */
    private static GlobalContext instance;
    /**
     * Wrapped with synchronizedMap, so each get or put is synchronized. Iterating over it still
     * needs a lock on the map itself.
     */
    private static final Map<String, String> analyticsUserProperties = Collections.synchronizedMap(new HashMap<>());
    /**
     * Keyed by class name plus the printed argument bundle. Every access in createOrGetStorage
     * synchronizes on this map.
     */
    private static final Map<String, ValriVikStorage> storages = new HashMap<>();

    /**
     * A no-op by default. Code elsewhere can assign a handler that receives the activity and
     * whether location permission was granted.
     */
    public BiConsumer<ValriVikActivity, Boolean> onLocationPermissionResult = (activity, granted) -> {
    };

    private GlobalModel model;
    /**
     * Pending second-factor codes keyed by mapped auth variant. refreshSession removes a code as
     * it reads it, so each code is sent at most once.
     */
    private final Map<String, String> secondFactors = Collections.synchronizedMap(new HashMap<>());
    /**
     * A private lock, so silent refreshes do not contend with other code that synchronizes on this
     * Application.
     */
    private final Object silentAuthLock = new Object();
    private String pushNotifToken;
    private boolean lastSystemDarkMode;
    /**
     * Night-mode bits of the last configuration seen. onConfigurationChanged compares against them
     * to broadcast only on a real change.
     */
    private int uiNightMode;
    private BeaconManager beaconManager;

    public static GlobalContext get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, so code that calls get() during the rest of onCreate
        // finds the instance.
        instance = this;
        model = new GlobalModel(this);
        lastSystemDarkMode = isDark();
        // The mask keeps only the night-mode bits, so changes to other uiMode bits, such as the
        // device type, do not count as a dark mode change.
        uiNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        // No merged manifest runs FirebaseInitProvider, so the default app is created here from
        // the google-services string resources.
        FirebaseApp.initializeApp(this);
        FirebaseAnalyticsTracker.getInstance().start(this);
        // Runs right after the tracker starts, so collection follows the user's stored consent
        // from the first event on.
        PrivacyUtils.configureCollectionForCurrentConsent(this);
        // The raw and image paths read the context that the client keeps, so it is built first.
        ValriVikHttpClient.get(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            for (String channelId : NOTIFICATION_CHANNELS) {
                // For example, "emergency" looks up the string emergency_pushnotif_channel. A
                // missing resource gives 0, and getString then throws.
                int nameId = getResources().getIdentifier(channelId + "_pushnotif_channel", "string", getPackageName());
                // Creating a channel whose id already exists keeps the user's settings for it, so
                // this can run on every launch.
                manager.createNotificationChannel(new NotificationChannel(channelId, getString(nameId), NotificationManager.IMPORTANCE_HIGH));
            }
        }
        // Beacon monitoring ends with the process: the stored BLE regions are monitored again.
        for (BeaconRegion region : model.getBleRegions()) {
            // The first call to beaconManager() creates the manager and attaches the listener.
            beaconManager().startMonitoring(BeaconsUtils.transformBleRegion(region));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int night = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // When the night bits have not changed, as on a rotation, no broadcast is sent.
        if (night == uiNightMode) {
            return;
        }
        uiNightMode = night;
        // Activities re-read the dark mode preference and flush their image caches.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ValriVikActivity.DARK_MODE_CHANGED_BROADCAST));
    }

    public GlobalModel getModel() {
        return model;
    }

    //
    // Navigation
    //

    /**
     * Opens a URL: platform URIs are handled here, plugin URIs go to this app's receivers (silent
     * URIs) or activities (through the manifest), and anything else goes to the system.
     *
     * @return false when nothing could open it
     */
    public boolean openUrl(Context context, String url) {
        // A null URL reports failure at once.
        if (url == null) {
            return false;
        }
        // The X-PC-OPEN-URL header calls this from a network thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Returns true before the posted call runs, so a caller off the main thread never
            // learns whether the URL actually opened.
            new Handler(Looper.getMainLooper()).post(() -> openUrl(context, url));
            return true;
        }
        Uri uri = Uri.parse(url);
        // An app link whose first path segment is not a valrivik.org host stays an https URI and
        // goes to the system.
        String pcScheme = isApplink(uri) ? applinkToPcScheme(uri) : null;
        if (pcScheme != null) {
            uri = Uri.parse(pcScheme);
        }

        // Platform endpoints are checked first, so they never reach this app's receivers or
        // activities.
        PlatformUri platformUri = PlatformUri.parse(uri);
        if (platformUri != null) {
            return openPlatformUri(context, platformUri, uri);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (getString(R.string.pc_scheme).equals(uri.getScheme())) {
            // Limiting the intent to this package keeps pc-scheme URIs inside the app.
            intent.setPackage(getPackageName());
            // When a receiver in this package matches, the URI is silent: it is broadcast and no
            // screen opens.
            if (!getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
                sendBroadcast(intent);
                return true;
            }
            // Only the exact value "1" turns this on. A matching screen already in the task is
            // then reused instead of stacked again.
            if ("1".equals(uri.getQueryParameter("clearTop"))) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            return startScreen(context, intent);
        }
        // Any other scheme goes to whichever app the system picks.
        return startExternal(context, intent);
    }

    private boolean openPlatformUri(Context context, PlatformUri platformUri, Uri uri) {
        String param;
        // Each case returns whether its action started. An unknown endpoint is logged and returns
        // false.
        switch (platformUri.endpoint) {
            case "exitAllPlugins":
                // The home screen becomes the only screen of the task.
                return startExternal(context, new Intent(this, DashboardMainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            case "destroyStack":
                // Closes every screen of the caller's stack above its root.
                if (!(context instanceof ValriVikActivity)) {
                    // Only a ValriVikActivity has a stack id to address, so any other context
                    // reports failure.
                    return false;
                }
                // The action is the prefix plus the caller's stack id, so the broadcast addresses
                // that one stack.
                LocalBroadcastManager.getInstance(this).sendBroadcast(
                        new Intent(ValriVikActivity.POP_STACK_BROADCAST_PREFIX + ((ValriVikActivity) context).getStackId())
                                .putExtra(ValriVikActivity.EXTRA_MIN_STACK_INDEX_TO_POP_KEY, 1));
                return true;
            case "share":
                Intent share = new Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, platformUri.params.queryParameter("text"));
                // The chooser lets the user pick the target app each time.
                return startExternal(context, Intent.createChooser(share, getString(R.string.sdk_share)));
            case "copyToClipboard":
                param = platformUri.params.queryParameter("text");
                ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE))
                        .setPrimaryClip(ClipData.newPlainText(param, param));
                return true;
            case "osOpenUrl":
                // No package is set, so the system picks a handler for the URL.
                return startExternal(context, new Intent(Intent.ACTION_VIEW, Uri.parse(platformUri.params.queryParameter("url"))));
            case "openInDefaultBrowser":
                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(platformUri.params.queryParameter("url")));
                // The handler of a bare http URL is the default browser, unless none is set.
                ResolveInfo browser = getPackageManager().resolveActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), PackageManager.MATCH_DEFAULT_ONLY);
                // With no default browser set, the resolver is the system chooser from the
                // "android" package. In that case no package is set and the user is asked.
                if (browser != null && !"android".equals(browser.activityInfo.packageName)) {
                    browse.setPackage(browser.activityInfo.packageName);
                }
                return startExternal(context, browse);
            case "openInChrome":
                param = platformUri.params.queryParameter("url");
                Intent chrome = new Intent(Intent.ACTION_VIEW, Uri.parse(param)).setPackage(CHROME_PACKAGE);
                // Opens the URL in that browser only if the browser is installed.
                if (getPackageManager().resolveActivity(chrome, 0) != null) {
                    return startExternal(context, chrome);
                }
                Bundle browserArgs = new Bundle();
                browserArgs.putString(UnsupportedBrowserFragment.CUSTOM_TAB_URI_ARG, param);
                // IS_HEADLESS_KEY makes GenericActivity show the fragment directly, without the
                // GenericFragment toolbar wrapper.
                return startScreen(context, popupIntent(UnsupportedBrowserFragment.class, browserArgs));
            case "fileOverRaw":
                Bundle fileArgs = new Bundle();
                // The whole URI is passed on, not just one of its parameters.
                fileArgs.putParcelable(GenericDownloadFileFragment.ARG_URI_KEY, uri);
                return startScreen(context, popupIntent(GenericDownloadFileFragment.class, fileArgs));
            default:
                Timber.e(new RuntimeException("Unknown platform endpoint " + platformUri.endpoint));
                return false;
        }
    }

    /**
     * Builds an intent for GenericPopupActivity that carries the fragment class and arguments
     * under GenericActivity's extra keys.
     */
    private Intent popupIntent(Class<? extends ValriVikFragment> fragmentClass, Bundle args) {
        return new Intent(this, GenericPopupActivity.class)
                .putExtra(GenericActivity.FRAGMENT_CLASS_KEY, fragmentClass)
                .putExtra(GenericActivity.FRAGMENT_ARGS_KEY, args)
                .putExtra(GenericActivity.IS_HEADLESS_KEY, true);
    }

    /**
     * A screen opened from a ValriVikActivity joins its stack one level deeper; from anywhere else
     * it starts a new stack. The index is never 0, so the screen does not reopen its own URI.
     */
    private boolean startScreen(Context context, Intent intent) {
        if (context instanceof ValriVikActivity) {
            ValriVikActivity activity = (ValriVikActivity) context;
            // For example, a screen opened from index 2 of stack S gets stack S and index 3.
            intent.putExtra(ValriVikActivity.EXTRA_STACK_ID_KEY, activity.getStackId());
            intent.putExtra(ValriVikActivity.EXTRA_STACK_INDEX_KEY, activity.getStackIndex() + 1);
        } else {
            // A random id starts a new stack, with its first screen at index 1.
            intent.putExtra(ValriVikActivity.EXTRA_STACK_ID_KEY, UUID.randomUUID().toString());
            intent.putExtra(ValriVikActivity.EXTRA_STACK_INDEX_KEY, 1);
        }
        return startExternal(context, intent);
    }

    private boolean startExternal(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // A context that is not an Activity can only start an activity with
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Timber.e(e, "Nothing can open %s", intent.getData());
            return false;
        }
    }

    public static boolean isApplink(Uri uri) {
        // Scheme and host are compared without regard to case, and the path is not checked here.
        return "https".equalsIgnoreCase(uri.getScheme()) && APPLINK_HOST.equalsIgnoreCase(uri.getHost());
    }

    /**
     * @return the pc-scheme form of an app link, or null when its first path segment is not a
     * valrivik.org host
     */
    public static String applinkToPcScheme(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // For example, path segments [h, a, b] with query q=1 become <pc_scheme>://h/a/b?q=1,
        // provided that h ends with .valrivik.org.
        if (segments.isEmpty() || !segments.get(0).endsWith(".valrivik.org")) {
            return null;
        }
        // The encoded query is copied as it is, so escapes are not decoded and encoded again.
        Uri.Builder builder = new Uri.Builder()
                .scheme(instance.getString(R.string.pc_scheme))
                .authority(segments.get(0))
                .encodedQuery(uri.getEncodedQuery());
        for (String segment : segments.subList(1, segments.size())) {
            // The remaining segments keep their order, and appendPath encodes each one.
            builder.appendPath(segment);
        }
        return builder.build().toString();
    }

    //
    // Authentication
    //

    private static String authKey(String name, String variant) {
        // For example, SESSION_ID with a variant that the mapper maps to "x" gives
        // "AUTH_SESSION_ID_x".
        return "AUTH_" + name + "_" + AUTH_VARIANT_MAPPER.resolve(variant);
    }

    public String getSessionId(String variant) {
        // Tokens live in the model's secure store. The username and the screen lock flag use its
        // plain store.
        return model.getSecureString(authKey("SESSION_ID", variant));
    }

    public String getRefreshToken(String variant) {
        return model.getSecureString(authKey("REFRESH_TOKEN", variant));
    }

    /**
     * Null values log out.
     */
    public void setAuthTokens(String variant, String sessId, String refreshToken) {
        // Writes both values, so a logout with two nulls clears the session and the refresh token
        // together.
        model.setSecureString(authKey("SESSION_ID", variant), sessId);
        model.setSecureString(authKey("REFRESH_TOKEN", variant), refreshToken);
    }

    public void updateSessionId(String variant, String sessId) {
        model.setSecureString(authKey("SESSION_ID", variant), sessId);
    }

    /**
     * Stores the tokens of a finished login, and whether the device was locked by a screen lock
     * at that time (biometric confirmation is only offered then).
     */
    public void interactiveAuthFinished(String variant, String sessId, String refreshToken) {
        setAuthTokens(variant, sessId, refreshToken);
        // Read back by getScreenLockStateAtLogin under the same mapped key.
        model.setBoolean(authKey("SCREEN_LOCK_AT_LOGIN", variant), hasScreenLock());
    }

    public boolean getScreenLockStateAtLogin(String variant) {
        return model.getBoolean(authKey("SCREEN_LOCK_AT_LOGIN", variant));
    }

    public boolean hasScreenLock() {
        // isDeviceSecure is true for a PIN, pattern or password lock, or a SIM lock.
        return ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).isDeviceSecure();
    }

    public String getUsername(String variant) {
        return model.getString(authKey("USERNAME", variant));
    }

    public void setUsername(String variant, String username) {
        model.setString(authKey("USERNAME", variant), username);
    }

    /**
     * The code is sent with the next silent authentication of this variant, then forgotten.
     */
    public void setSecondFactor(String variant, String code) {
        // Stored under the mapped variant to match the lookup in refreshSession.
        secondFactors.put(AUTH_VARIANT_MAPPER.resolve(variant), code);
    }

    /**
     * Gets a new session for the scope the server asked for (X-PC-AUTH-SCOPE), using the stored
     * refresh token. Runs on the calling (network) thread.
     *
     * @throws AuthenticationError      no refresh token, or the server refused it
     * @throws SecondFactorNeededError  the server wants a second factor code
     * @throws BiometricAuthError       the server wants the user to confirm (X-PC-AUTH-REASON)
     */
    public void performSilentAuth(String variant, Consumer<Call> callPreprocessor, ServerHeaderCapturer capturer) throws IOException {
        // One refresh at a time, so parallel calls do not spend the same refresh token twice.
        synchronized (silentAuthLock) {
            // The variant is mapped once here, and refreshSession uses that mapped value for every
            // key it reads or writes.
            refreshSession(AUTH_VARIANT_MAPPER.resolve(variant), callPreprocessor, capturer);
        }
    }

    private void refreshSession(String authVariant, Consumer<Call> callPreprocessor, ServerHeaderCapturer capturer) throws IOException {
        // If the server asked for confirmation, no refresh is attempted.
        if (capturer.getAuthReason() != null) {
            throw new BiometricAuthError(capturer.getAuthReason());
        }
        String refreshToken = getRefreshToken(authVariant);
        if (refreshToken == null) {
            throw new AuthenticationError();
        }
        AuthenticationScopeRequest request = new AuthenticationScopeRequest.Builder()
                .refreshToken(refreshToken)
                .scope(StringUtils.treatNullAsEmpty(capturer.getAuthScope()))
                .secondFactor(secondFactors.remove(authVariant))
                .build();
        // Routes the call to the authentication plugin under the mapped variant.
        ThriftRequestInfo info = new ThriftRequestInfo() {
            @Override
            public String variant() {
                return authVariant;
            }

            @Override
            public String pluginId() {
                return "authentication";
            }
        };
        // callPreprocessor is passed through, so the caller can adjust the HTTP call made for the
        // refresh.
        AuthenticationScopeResponse response = ObservableThriftCall.executeThriftCall(this,
                new AuthenticationServiceClient.GetSessionForScopeCall(request, ValriVikWorker.getDummyCallback()),
                info, callPreprocessor);
        if (response == null) {
            throw new IOException("No answer to getSessionForScope");
        }
        // Tested before the general non-OK check, so that status raises its own error.
        if (response.statusCode == AuthStatusCode.SECOND_FACTOR_REQUIRED) {
            throw new SecondFactorNeededError();
        }
        if (response.statusCode != AuthStatusCode.OK) {
            throw new AuthenticationError();
        }
        // On OK the session id is always replaced. The refresh token is replaced only when the
        // response carries a new one.
        updateSessionId(authVariant, response.sessionId);
        if (response.refreshToken != null) {
            model.setSecureString(authKey("REFRESH_TOKEN", authVariant), response.refreshToken);
        }
    }

    //
    // Device and app state
    //

    public String getPushNotifToken() {
        return pushNotifToken;
    }

    public Set<String> getEventTickets() {
        return model.getEventTickets();
    }

    public void setEventTickets(Set<String> tickets) {
        model.setEventTickets(tickets);
    }

    /**
     * The most recent fix of any enabled provider, or null without location permission.
     */
    @SuppressLint("MissingPermission")
    public Location getLastKnownLocation() {
        // Either fine or coarse permission is enough.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // getProviders(true) lists enabled providers only. The fix with the latest getTime() wins,
        // whatever its accuracy.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    public String getAppVersion() {
        return BuildConfig.VERSION_NAME;
    }

    public static boolean isDebugBuild() {
        return BuildConfig.DEBUG;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The per-app language when one is set, else the system one.
     */
    public Locale getCurrentLocale() {
        LocaleListCompat appLocales = AppCompatDelegate.getApplicationLocales();
        // Only the first locale of either list is used.
        return appLocales.isEmpty() ? ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0) : appLocales.get(0);
    }

    public String getLanguageLocale() {
        return getCurrentLocale().getLanguage();
    }

    public DisplayMetrics getSystemDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public boolean isDark() {
        switch (getModel().getDarkModePref()) {
            case LIGHT:
                return false;
            case DARK:
                return true;
            default:
                // For the default preference, the system configuration's night bits decide, not
                // this app's own configuration.
                return (Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        }
    }

    public boolean getLastSystemDarkMode() {
        return lastSystemDarkMode;
    }

    public void setLastSystemDarkMode(boolean dark) {
        lastSystemDarkMode = dark;
    }

    public boolean voiceOverEnabled() {
        AccessibilityManager manager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Touch exploration has to be on as well, so having some accessibility service enabled is
        // not enough.
        return manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    public DecimalFormat getMoneyFormatter() {
        // Always two decimals with the current locale's separator, e.g. 3.5 prints as "3.50", or
        // as "3,50" in a locale that uses a decimal comma.
        return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(getCurrentLocale()));
    }

    public File getExternalCacheDirIfPossible() {
        File dir = getExternalCacheDir();
        // getExternalCacheDir gives null when external storage is unavailable, and the internal
        // cache is used then.
        return dir != null ? dir : getCacheDir();
    }

    public File getExternalFilesDirIfPossible(String type) {
        File dir = getExternalFilesDir(type);
        if (dir != null) {
            return dir;
        }
        // The internal fallback keeps the same type subfolder, e.g. a type of "Pictures" gives
        // files/Pictures.
        return type == null ? getFilesDir() : new File(getFilesDir(), type);
    }

    /**
     * Restarts the app from its launcher in a new process.
     */
    public void triggerRebirth() {
        Intent launcher = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // The restart intent opens the launcher activity as the root of a new task, and exit(0)
        // ends this process so that the launch runs in a new one.
        startActivity(Intent.makeRestartActivityTask(launcher.getComponent()));
        Runtime.getRuntime().exit(0);
    }

    //
    // Beacons: BLE regions are monitored by the beacon library, geo regions are Play services'
    // geofences; both report to the beacons plugin's receivers, and the stored set is the model's
    //

    private BeaconManager beaconManager() {
        // Created on first use, so the listener is attached only once.
        if (beaconManager == null) {
            beaconManager = BeaconManager.getInstanceForApplication(this);
            beaconManager.addMonitorNotifier(new BeaconsListener(this));
        }
        return beaconManager;
    }

    public void addBleRegion(BeaconRegion region) {
        // The model's set is changed and written back before monitoring starts.
        Set<BeaconRegion> regions = model.getBleRegions();
        regions.add(region);
        model.setBleRegions(regions);
        beaconManager().startMonitoring(BeaconsUtils.transformBleRegion(region));
    }

    public void removeBleRegion(BeaconRegion region) {
        Set<BeaconRegion> regions = model.getBleRegions();
        regions.remove(region);
        model.setBleRegions(regions);
        beaconManager().stopMonitoring(BeaconsUtils.transformBleRegion(region));
    }

    @SuppressLint("MissingPermission")
    public void addGeoRegion(BeaconRegion region) {
        Set<BeaconRegion> regions = model.getGeoRegions();
        regions.add(region);
        model.setGeoRegions(regions);
        Geofence geofence = new Geofence.Builder()
                .setRequestId(region.id)
                .setCircularRegion(region.centerLat, region.centerLon, region.radius.floatValue())
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();
        GeofencingRequest request = new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofence(geofence)
                .build();
        // A failure is only logged, and the region stays stored in the model.
        LocationServices.getGeofencingClient(this).addGeofences(request, receiverIntent(GeofenceBroadcastReceiver.class))
                .addOnFailureListener(e -> Timber.e(e, "Could not add geofence %s", region.id));
    }

    public void removeGeoRegion(BeaconRegion region) {
        Set<BeaconRegion> regions = model.getGeoRegions();
        regions.remove(region);
        model.setGeoRegions(regions);
        // Removal goes by the request id set in addGeoRegion. A failure is only logged, and the
        // region is already gone from the model.
        LocationServices.getGeofencingClient(this).removeGeofences(Collections.singletonList(region.id))
                .addOnFailureListener(e -> Timber.e(e, "Could not remove geofence %s", region.id));
    }

    /**
     * Activity transitions are detected while any monitored region's reports need the user's
     * activities, and no longer once none does.
     */
    @SuppressLint("MissingPermission")
    public void updateActivityDetection() {
        // Copying into a new HashSet lets the union be built without changing the model's BLE set.
        Set<BeaconRegion> regions = new HashSet<>(model.getBleRegions());
        regions.addAll(model.getGeoRegions());
        // One region that needs user activity is enough to keep detection on.
        boolean needed = regions.stream().anyMatch(r -> model.getUserActivityRequiredForRegion(r.id));
        PendingIntent intent = receiverIntent(DetectedActivityReceiver.class);
        if (!needed) {
            ActivityRecognition.getClient(this).removeActivityTransitionUpdates(intent)
                    .addOnFailureListener(e -> Timber.e(e, "Could not stop activity detection"));
            return;
        }
        List<ActivityTransition> transitions = new java.util.ArrayList<>();
        // Requests ENTER transitions for these five activity types only.
        for (int type : new int[]{DetectedActivity.STILL, DetectedActivity.WALKING, DetectedActivity.RUNNING,
                DetectedActivity.ON_BICYCLE, DetectedActivity.IN_VEHICLE}) {
            transitions.add(new ActivityTransition.Builder().setActivityType(type)
                    .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER).build());
        }
        ActivityRecognition.getClient(this).requestActivityTransitionUpdates(new ActivityTransitionRequest(transitions), intent)
                .addOnFailureListener(e -> Timber.e(e, "Could not start activity detection"));
    }

    /**
     * Play services fill the event into the intent, so it is mutable.
     */
    private PendingIntent receiverIntent(Class<?> receiver) {
        // Request code 0 and the same component give one PendingIntent per receiver class.
        // FLAG_UPDATE_CURRENT keeps that same one, so removeActivityTransitionUpdates matches the
        // earlier request.
        return PendingIntent.getBroadcast(this, 0, new Intent(this, receiver),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    //
    // Storage
    //

    public static <T extends ValriVikStorage> T createOrGetStorage(ValriVikActivity activity, Class<T> cls) {
        return createOrGetStorage(activity, activity.getVariant(), cls, null);
    }

    public static <T extends ValriVikStorage> T createOrGetStorage(ValriVikActivity activity, Class<T> cls, Bundle extra) {
        return createOrGetStorage(activity, activity.getVariant(), cls, extra);
    }

    /**
     * One instance per class, variant and extra arguments, shared by the whole process.
     */
    public static <T extends ValriVikStorage> T createOrGetStorage(Context context, String variant, Class<T> cls, Bundle extra) {
        Bundle args = new Bundle();
        args.putString(ValriVikStorage.ARG_VARIANT_KEY, variant);
        if (extra != null) {
            args.putAll(extra);
        }
        // The key depends on how the Bundle prints, e.g. class Foo with variant v gives "Foo-"
        // followed by the printed bundle.
        String key = cls.getName() + "-" + args;
        synchronized (storages) {
            ValriVikStorage storage = storages.get(key);
            if (storage == null) {
                try {
                    // newInstance needs an accessible no-argument constructor. A failure is
                    // rethrown as a RuntimeException.
                    storage = cls.newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
                // init runs once per key, and it gets the application context, so the shared
                // instance holds no activity.
                storage.init(context.getApplicationContext(), args);
                storages.put(key, storage);
            }
            return cls.cast(storage);
        }
    }

    //
    // Analytics
    //

    public static void trackEvent(String event, Map<String, String> params) {
        FirebaseAnalyticsTracker.getInstance().sendEvent(null, event, params);
    }

    /**
     * User properties already sent, so unchanged ones are not sent again.
     */
    public static Map<String, String> getAnalyticsUserProperties() {
        // The map returned is the live map itself, so callers change it directly.
        return analyticsUserProperties;
    }

    //
    // Notifications
    //

    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean areNotificationChannelsEnabled(Context context, String channelId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // There are no channels before API 26, so they count as enabled.
            return true;
        }
        NotificationChannel channel = context.getSystemService(NotificationManager.class).getNotificationChannel(channelId);
        // A channel that was never created counts as disabled.
        return channel != null && channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }

    public static boolean areNotificationsAndChannelsEnabled(Context context, String channelId) {
        return areNotificationsEnabled(context) && areNotificationChannelsEnabled(context, channelId);
    }

    public static Iterable<String> blockedNotificationsChannelsIdsSorted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return Collections.emptyList();
        }
        // Returns the ids of channels the user has turned off, sorted.
        return context.getSystemService(NotificationManager.class).getNotificationChannels().stream()
                .filter(channel -> channel.getImportance() == NotificationManager.IMPORTANCE_NONE)
                .map(NotificationChannel::getId)
                .sorted()
                .collect(Collectors.toList());
    }

    public static boolean isDndAccessGranted(Context context) {
        return context.getSystemService(NotificationManager.class).isNotificationPolicyAccessGranted();
    }

    public static boolean isCriticalChannelDndBypassEnabled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Before API 26 there are no channels to configure, so this reports true.
            return true;
        }
        NotificationChannel channel = context.getSystemService(NotificationManager.class).getNotificationChannel("critical");
        return channel != null && channel.canBypassDnd();
    }

    /**
     * True when the emergency channel is off, or, for critical messages, when the critical channel
     * or its Do Not Disturb bypass is not granted.
     */
    public static boolean shouldRequestEmergencyNotifPermission(Context context, boolean critical) {
        // && binds tighter than ||, so the critical checks only apply when critical is true. For
        // example, with emergency enabled and critical false the result is false. With emergency
        // enabled, critical true and Do Not Disturb access not granted, the result is true.
        return !areNotificationsAndChannelsEnabled(context, "emergency") || critical && (
                !areNotificationChannelsEnabled(context, "critical")
                        || !isDndAccessGranted(context)
                        || !isCriticalChannelDndBypassEnabled(context));
    }
}
