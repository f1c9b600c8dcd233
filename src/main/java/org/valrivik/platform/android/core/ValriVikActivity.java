/*
 * Base activity for the app's screens. It places each screen in a logical navigation stack,
 * applies the user's language and dark-mode choices, and routes activity and permission results to
 * handlers registered under string keys. onCreate must run before any handler is set up. It
 * restores or creates handlersState, where prepareRequestId gives each key a random numeric
 * request id, and it registers local broadcast receivers for dark-mode changes and stack popping,
 * which onDestroy unregisters. Activities launched from here carry the same stack id and an index
 * one higher, so a pop broadcast can finish every screen at or above a chosen index. The touch
 * point recorded in dispatchTouchEvent is later used by getLastClickedView to find a view under
 * it, or to inject one there.
 */
package org.valrivik.platform.android.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.os.LocaleListCompat;
import androidx.core.splashscreen.SplashScreen;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.material.appbar.MaterialToolbar;
import com.microsoft.thrifty.service.MethodCall;
import com.squareup.picasso.Cache;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.valrivik.platform.android.cache.PicassoInMemoryCache;
import org.valrivik.platform.android.io.RawPicassoRequestHandler;
import org.valrivik.platform.android.tracker.FirebaseAnalyticsTracker;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.ClientUriUtils;
import org.valrivik.platform.android.utils.DisplayUtils;
import org.valrivik.platform.android.utils.LocationPermissionUtils;
import org.valrivik.platform.android.utils.ObjectUtils;
import org.valrivik.platform.android.utils.StringUtils;
import org.valrivik.platform.android.utils.ThemePreference;
import org.valrivik.platform.android.utils.ThemeUtils;
import org.valrivik.platform.android.utils.lambdas.TriConsumer;
import org.valrivik.plugin.authentication.android.BiometricAuthActivity;
import org.valrivik.plugin.authentication.android.LoginActivity;
import org.valrivik.plugin.authentication.android.SecondFactorActivity;

import timber.log.Timber;

/**
 * Subclasses can override provideVariant to give a default variant and onAuthResult to react to
 * the authentication screens.
 */
public abstract class ValriVikActivity extends AppCompatActivity {

    /**
     * A pop broadcast's action is this prefix plus a stack id, so only activities registered for
     * that stack receive it.
     */
    public static final String POP_STACK_BROADCAST_PREFIX = "POP_STACK_BROADCAST_";
    /**
     * Every live activity that receives this action flushes the in-memory image cache, re-reads
     * the dark-mode preference and reapplies day/night to itself.
     */
    public static final String DARK_MODE_CHANGED_BROADCAST = "DARK_MODE_CHANGED_BROADCAST";
    /**
     * Position of an activity within its stack; an intent without it reads as 0, the root.
     */
    public static final String EXTRA_STACK_INDEX_KEY = "STACK_INDEX";
    public static final String EXTRA_STACK_ID_KEY = "STACK_ID";
    /**
     * Activities whose stack index is at least this value finish; when the extra is absent the
     * default Integer.MAX_VALUE finishes nothing.
     */
    public static final String EXTRA_MIN_STACK_INDEX_TO_POP_KEY = "MIN_STACK_INDEX_TO_POP";
    /**
     * The activity whose intent data equals this URL stays open and asks every activity above it
     * to finish.
     */
    public static final String EXTRA_POP_STACK_UNTIL_URL_KEY = "POP_STACK_UNTIL_URL";
    public static final String EXTRA_TRACK_EVENT_KEY = "EXTRA_TRACK_EVENT";
    public static final String EXTRA_TRACK_PARAMS_KEY = "EXTRA_TRACK_PARAMS";
    /**
     * When true, onBackPressed does nothing and setupBackButton shows no navigation icon.
     */
    public static final String EXTRA_DISABLE_CANCEL_STACK_KEY = "EXTRA_DISABLE_CANCEL_STACK_KEY";
    private static final String EXTRA_VARIANT_KEY = "EXTRA_VARIANT";
    /**
     * Keys into handlersState, each mapping to a random numeric request id that is fixed on first
     * setup.
     */
    private static final String LOGIN_REQUESTID_KEY = "LOGIN_REQUESTID";
    private static final String BIOMETRIC_AUTH_REQUESTID_KEY = "BIOMETRIC_AUTH_REQUESTID";
    private static final String SECOND_FACTOR_REQUESTID_KEY = "SECOND_FACTOR_REQUESTID_KEY";
    private static final String LOCATION_REQUESTID_KEY = "GLOBAL_LOCATION_REQUESTID";
    /**
     * Marks the placeholder view injected by injectAndGetViewAtTouchPosition, so a later call can
     * find and remove it.
     */
    private static final String CONTEXT_MENU_TOUCH_POSITION_VIEW_TAG = "CONTEXT_MENU_TOUCH_POSITION_VIEW_TAG";
    /**
     * Prefix of the string resource names looked up by getString(String, String, String).
     */
    private static final String PC_STRINGS_PREFIX = "pc_string_";
    /**
     * handlersState stores, under this prefix plus a numeric request id, the launching intent (for
     * results) or the caller's bundle (for permissions).
     */
    private static final String REQUESTID_PREFIX = "request_";
    /**
     * Keyed by numeric request id. This map is not saved; the setup calls in each onCreate rebuild
     * it, and they find the same ids in the restored handlersState.
     */
    private final SparseArray<TriConsumer<Integer, Intent, Intent>> resultHandlers =
            new SparseArray<>();
    private final SparseArray<TriConsumer<Bundle, String[], int[]>> permissionHandlers =
            new SparseArray<>();
    /**
     * handlersState is saved under this key so that request ids and stored intents survive
     * activity recreation, and results still reach a handler.
     */
    private static final String HANDLERS_SAVEDSTATE_KEY = "HANDLERS_SAVEDSTATE";
    /**
     * Read and written only under the class lock in createOrGetPicasso, so the singleton is built
     * and installed at most once through this method.
     */
    private static boolean createdPicasso;
    /**
     * Source of the request ids made in prepareRequestId.
     */
    private final Random rand = new Random(System.nanoTime());
    private boolean backButtonDisabled;
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver popStackReceiver;
    private BroadcastReceiver darkModeChangeReceiver;
    private String stackId;
    private MaterialToolbar toolbar;
    /**
     * Position of the last ACTION_DOWN, compared against window locations in
     * findViewAtTouchPosition and used as margins for the injected placeholder.
     */
    private int lastTouchX = 0;
    private int lastTouchY = 0;
    /**
     * Null until onCreate runs; prepareRequestId throws while it is still null.
     */
    private Bundle handlersState = null;
    /**
     * The default interceptor never consumes the back press.
     */
    private Supplier<Boolean> backButtonInterceptor = () -> false;
    private Consumer<Intent> newIntentHandler;

    /**
     * The first call builds a Picasso that has the raw request handler and the custom memory
     * cache, then installs it as the singleton. Later calls only return Picasso.get(). The
     * class-level lock keeps two concurrent first calls from both building one.
     */
    public static Picasso createOrGetPicasso(Context ctx) {
        synchronized (ValriVikActivity.class) {
            if (!createdPicasso) {
                createdPicasso = true;
                Picasso.Builder builder = new Picasso.Builder(ctx);
                builder.addRequestHandler(new RawPicassoRequestHandler(ctx));
                builder.memoryCache(new PicassoInMemoryCache(ctx));
                Picasso.setSingletonInstance(builder.build());
            }
            return Picasso.get();
        }
    }

    /**
     * Default variant used by getVariant when the intent carries no variant extra; subclasses may
     * return their own.
     */
    protected String provideVariant() {
        return null;
    }

    public Picasso createOrGetPicasso() {
        return createOrGetPicasso(this);
    }

    /**
     * Reads Picasso's private "cache" field by reflection and clears it, which drops decoded
     * in-memory images. Any reflection failure is only logged, and the cache then stays as it was.
     */
    public void invalidatePicassoCache() {
        try {
            Field cacheField = Picasso.class.getDeclaredField("cache");
            cacheField.setAccessible(true);
            Cache cache = (Cache) cacheField.get(createOrGetPicasso());
            cache.clear();
        } catch (ReflectiveOperationException ex) {
            Timber.e(ex);
        }
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        // The overflow icon is tinted with the theme accent after the toolbar is installed as the
        // action bar.
        Drawable overflowIcon = toolbar.getOverflowIcon();
        overflowIcon.setColorFilter(ThemeUtils.getThemeAccentColor(this),
                PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and the splash screen are set before super.onCreate, because the window
        // and its content are created from that point on.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        SplashScreen.installSplashScreen(this);
        GlobalContext global = ((GlobalContext) this.getApplicationContext());
        String userLanguageCode = (global).getModel().getLanguageLocale();
        String currentLocale = (global).getLanguageLocale();

        // "auto" means follow the device language. Otherwise the user's language is combined with
        // the current country: for example, a preference "de" with current country "FR" gives
        // de_FR. Locales are only set when they differ from the current one.
        if (!userLanguageCode.equals("auto") && !currentLocale.equals(userLanguageCode)) {
            Locale newLocale = new Locale(userLanguageCode, (global).getCurrentLocale().getCountry());
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.create(newLocale));
        }
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        // Read early because setupBackButton and onBackPressed both depend on this flag.
        backButtonDisabled = intent.getBooleanExtra(EXTRA_DISABLE_CANCEL_STACK_KEY, false);

        // Night mode is applied during creation so the screen is drawn with the chosen theme.
        changeDarkModeIfNeeded();

        // Restoring the saved bundle keeps the same request ids as before recreation; a fresh
        // start gets an empty bundle and new random ids.
        handlersState = (savedInstanceState != null && savedInstanceState.containsKey(HANDLERS_SAVEDSTATE_KEY)) ? savedInstanceState.getBundle(HANDLERS_SAVEDSTATE_KEY) : new Bundle();

        // All three authentication screens report to onAuthResult, each under its own request id.
        this.setupResultHandler(LOGIN_REQUESTID_KEY, this::onAuthResult);
        this.setupResultHandler(BIOMETRIC_AUTH_REQUESTID_KEY, this::onAuthResult);
        this.setupResultHandler(SECOND_FACTOR_REQUESTID_KEY, this::onAuthResult);
        this.setupPermissionHandler(LOCATION_REQUESTID_KEY, (state, permissions, grantResults) -> {
            // Denied unless the first result is a grant; an empty result array, as for a cancelled
            // request, counts as denied.
            boolean isGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            global.onLocationPermissionResult.accept(this, isGranted);
        });

        // The stack id is inherited from the launching activity. Without it a random UUID is made,
        // so this activity starts a new stack.
        this.stackId = ObjectUtils.ifNotNull(() -> this.getIntent().getExtras(),
                (carry) -> carry.getString(EXTRA_STACK_ID_KEY));
        if (this.stackId == null) {
            this.stackId = UUID.randomUUID().toString();
        }
        localBroadcastManager = LocalBroadcastManager.getInstance(this.getBaseContext());
        // Reacts to DARK_MODE_CHANGED_BROADCAST while this activity is alive.
        darkModeChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Flush all cache except disk cache
                invalidatePicassoCache();
                changeDarkModeIfNeeded();
                ValriVikActivity.this.getDelegate().applyDayNight();
            }
        };
        localBroadcastManager.registerReceiver(darkModeChangeReceiver,
                new IntentFilter(ValriVikActivity.DARK_MODE_CHANGED_BROADCAST));
        // register local broadcast to pop activities:
        // - pop the stack until one in the stack is matching a provided URI.
        // - or pop to specified index.
        // only handle local broadcast cause external ones should open the app anyways (and then
        // retrigger this)
        popStackReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // If this activity's URL matches the target, it sends a new pop for its own index
                // plus one: at index 2, indices 3 and up finish. That follow-up carries no URL, so
                // the matching activity does not match again, and with index 2 below the minimum 3
                // it stays open.
                Uri currentUri = ValriVikActivity.this.getIntent().getData();
                if (currentUri != null &&
                        currentUri.toString().equals(intent.getStringExtra(EXTRA_POP_STACK_UNTIL_URL_KEY))) {
                    localBroadcastManager.sendBroadcast(
                            new Intent(POP_STACK_BROADCAST_PREFIX + ValriVikActivity.this.stackId)
                                    .putExtra(EXTRA_MIN_STACK_INDEX_TO_POP_KEY, ValriVikActivity.this.getStackIndex() + 1));
                } else if (ValriVikActivity.this.getStackIndex() >=
                        intent.getIntExtra(EXTRA_MIN_STACK_INDEX_TO_POP_KEY, Integer.MAX_VALUE)) {
                    ValriVikActivity.this.finish();
                }
            }
        };
        // Listens only on this stack's action, so pops sent for other stacks are ignored.
        localBroadcastManager.registerReceiver(popStackReceiver,
                new IntentFilter(ValriVikActivity.POP_STACK_BROADCAST_PREFIX + this.stackId));
        Bundle extras = intent.getExtras();
        // Launch intents may ask for an analytics event; its parameters come as a URL-encoded
        // string, empty when absent.
        if (extras != null && extras.getString(EXTRA_TRACK_EVENT_KEY) != null) {
            GlobalContext.trackEvent(extras.getString(EXTRA_TRACK_EVENT_KEY),
                    StringUtils.decodeUrlParams(extras.getString(EXTRA_TRACK_PARAMS_KEY, "")));
        }

        // A URL that arrives at the root of a stack, except through AppLinkActivity, is logged
        // with its query removed and then passed to openUrl.
        if (this.getIntent().getData() != null &&
                this.getStackIndex() == 0 && this.getClass() != AppLinkActivity.class) {
            // someone opened URI from the top of the stack.
            Uri url = this.getIntent().getData();
            Timber.e(new RuntimeException("external pcscheme url " + (url.buildUpon()
                    .clearQuery().build().toString())));
            // In the home task, an "exitAllPlugins" platform URL is opened first and then the
            // target, so the target opens on a reset state; elsewhere the URL is handed over and
            // this activity finishes.
            if (this.isRunningInHomeTask()) {
                // We want to push the url while resetting its state
                String homeUrl = ClientUriUtils
                        .createPlatformUri(this, null, null, "exitAllPlugins", null);
                this.openUrl(homeUrl);
                this.openUrl(url.toString());
            } else {
                this.openUrl(url.toString());
                this.finish();
            }
        }

        // The top inset is included and no extra padding is added.
        this.applySystemInsets(true, 0);
        setGlobalAnalyticsUserProperties();
    }


    /**
     * Sends device, display, accessibility and permission settings to analytics as string user
     * properties, with booleans as "YES" or "NO". Color-blind mode 0 reports "NO" and any other
     * value reports "YES". Blocked notification channel ids are joined with commas.
     */
    public void setGlobalAnalyticsUserProperties() {
        FirebaseAnalyticsTracker analyticsTracker = FirebaseAnalyticsTracker.getInstance();
        GlobalContext globalContext = (GlobalContext) this.getApplicationContext();
        GlobalModel globalModel = globalContext.getModel();
        analyticsTracker.userProperty("Device", GlobalContext.getDeviceName());
        analyticsTracker.userProperty("PixelPointRatio", "" + this.getResources().getDisplayMetrics().density);
        analyticsTracker.userProperty("VoiceOverEnabled", globalContext.voiceOverEnabled() ? "YES" : "NO");
        analyticsTracker.userProperty("InterfaceStyle", globalContext.isDark() ? "dark" : "light");
        analyticsTracker.userProperty("ColorBlindModeEnabled", globalModel.getColorBlindMode() == 0 ? "NO" : "YES");
        analyticsTracker.userProperty("UserFontScale", "" + this.getResources().getConfiguration().fontScale);

        analyticsTracker.userProperty("LocationAuthStatus", LocationPermissionUtils.getLocationPermissionState(this).toString());
        analyticsTracker.userProperty("PushNotifAuthorized", GlobalContext
                .areNotificationsEnabled(globalContext) ? "YES" : "NO");
        analyticsTracker.userProperty("PushNotifBlockedChannels",
                TextUtils.join(",", GlobalContext
                        .blockedNotificationsChannelsIdsSorted(globalContext)));
    }

    /**
     * Pads the decor view by the system insets plus paddingDp on every side. For example, top 24,
     * bottom 48, paddingDp 8 and applyTopInset false give a top padding of 8 and a bottom padding
     * of 56.
     */
    protected void applySystemInsets(boolean applyTopInset, int paddingDp) {
        getWindow().getDecorView().setOnApplyWindowInsetsListener((v, insets) -> {
            Insets fullInsets = null;
            // From API 30 on, system bars, navigation bars, display cutout and keyboard insets are
            // combined; older versions use the system window insets, and fullInsets stays null
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                fullInsets = insets.getInsets(
                        WindowInsets.Type.systemBars()
                                | WindowInsets.Type.navigationBars()
                                | WindowInsets.Type.displayCutout()
                                | WindowInsets.Type.ime());
            }
            int top = Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? insets.getSystemWindowInsetTop() : fullInsets.top;
            int bottom = Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? insets.getSystemWindowInsetBottom() : fullInsets.bottom;
            int left = Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? insets.getSystemWindowInsetLeft() : fullInsets.left;
            int right = Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? insets.getSystemWindowInsetRight() : fullInsets.right;
            v.setPadding(left + paddingDp, (applyTopInset ? top : 0) + paddingDp, right + paddingDp, bottom + paddingDp);

            // The insets are returned unchanged.
            return insets;
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The handler is optional and is set through setNewIntentHandler.
        if (newIntentHandler != null) {
            this.newIntentHandler.accept(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes both receivers registered in onCreate, so a destroyed activity no longer reacts
        // to broadcasts.
        localBroadcastManager.unregisterReceiver(darkModeChangeReceiver);
        localBroadcastManager.unregisterReceiver(popStackReceiver);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the point where a gesture starts is recorded; move and up events leave it
        // unchanged.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchX = (int) ev.getX();
            lastTouchY = (int) ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * By default a cancelled authentication screen backs out of this activity. It calls the
     * superclass directly, so the interceptor and the disabled-back flag are bypassed.
     */
    protected void onAuthResult(Integer code, Intent req, Intent intent) {
        if (code == RESULT_CANCELED) {
            super.onBackPressed();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the request ids and the stored intents and bundles under one key, which onCreate
        // reads back.
        if (this.handlersState != null) {
            savedInstanceState.putBundle(HANDLERS_SAVEDSTATE_KEY, this.handlersState);
        }
    }

    public void openSecondFactorDialog(String title) {
        // All three authentication openers do nothing while the activity is finishing.
        if (isFinishing()) {
            return;
        }
        this.startActivityForResult(this.singletonAuthActivityIntent(SecondFactorActivity.class, title), SECOND_FACTOR_REQUESTID_KEY);
    }

    public void openBiometricAuthDialog(String reason, String variant) {
        if (isFinishing()) {
            return;
        }
        Intent intent = this.singletonAuthActivityIntent(BiometricAuthActivity.class, variant);
        intent.putExtra("reason", reason);
        this.startActivityForResult(intent, BIOMETRIC_AUTH_REQUESTID_KEY);
    }

    public void openAuthenticationDialog(String title) {
        if (isFinishing()) {
            return;
        }
        this.startActivityForResult(this.singletonAuthActivityIntent(LoginActivity.class, title), LOGIN_REQUESTID_KEY);
    }

    /**
     * The given string is stored as the variant extra of the authentication screen. CLEAR_TOP with
     * SINGLE_TOP makes an instance already in the task receive the intent, instead of a second
     * copy being stacked. The stack index is one higher than the current one.
     */
    private Intent singletonAuthActivityIntent(Class<? extends ValriVikActivity> ctx, String title) {
        final Intent intent = new Intent(this, ctx);
        intent.putExtra(EXTRA_VARIANT_KEY, title);
        intent.putExtra(EXTRA_STACK_INDEX_KEY, this.getStackIndex() + 1);
        intent.putExtra(EXTRA_STACK_ID_KEY, this.stackId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public void requestLocationPermission() {
        // No state bundle is kept; the location handler set up in onCreate ignores it.
        this.requestPermissions(null,
                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                LOCATION_REQUESTID_KEY);
    }

    /**
     * An explicit variant in the intent wins; otherwise provideVariant is used, which may return
     * null.
     */
    public String getVariant() {
        final Bundle extras = this.getIntent().getExtras();
        if (extras != null && extras.getString(EXTRA_VARIANT_KEY) != null) {
            return extras.getString(EXTRA_VARIANT_KEY);
        } else {
            return this.provideVariant();
        }
    }

    public int getStackIndex() {
        final Bundle extras = this.getIntent().getExtras();
        // 0 when the intent has no extras or no index.
        return extras == null ? 0 : extras.getInt(EXTRA_STACK_INDEX_KEY, 0);
    }

    public String getStackId() {
        return this.stackId;
    }

    /**
     * Looks up the resource "pc_string_<plugin>_<section>_<label>". A null section becomes the
     * literal "null": for example ("wallet", "home", "title") tries pc_string_wallet_home_title,
     * then pc_string_wallet_null_title. Returns null if neither exists.
     */
    public final String getString(String pluginFormattedName, String optSectionName, String labelName) {
        String variantVar = PC_STRINGS_PREFIX + pluginFormattedName + "_" + optSectionName + "_" + labelName;
        int id = this.getResources().getIdentifier(variantVar, "string", this.getPackageName());
        if (id == 0 && optSectionName != null) {
            // try without section, simply to avoid creating duplicate keys for sections
            String fallbackVar = PC_STRINGS_PREFIX + pluginFormattedName + "_null_" + labelName;
            id = this.getResources().getIdentifier(fallbackVar, "string", this.getPackageName());
        }
        return id == 0 ? null : this.getString(id);
    }

    public boolean isRunningInHomeTask() {
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        int currentId = this.getTaskId();
        // True when the current task id is among the app's own tasks; API 29 and later read
        // taskId, older versions read id.
        return manager
                .getAppTasks().stream()
                .map(it -> {
                    ActivityManager.RecentTaskInfo info = it.getTaskInfo();
                    return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? info.id : info.taskId;
                })
                .anyMatch(taskId -> currentId == taskId);
    }

    public void setupBackButton(MaterialToolbar toolbar) {
        this.toolbar = toolbar;
        toolbar.setNavigationContentDescription(org.valrivik.platform.android.R.string.sdk_back);
        // The navigation icon is hidden when back is disabled. The click listener is still set,
        // and onBackPressed checks the flag anyway.
        toolbar.setNavigationIcon(backButtonDisabled ? null : ThemeUtils.tintDrawableWithAccent(
                this, org.valrivik.platform.android.R.drawable.sdk_back));
        toolbar.setNavigationOnClickListener((ignored) -> this.onBackPressed());
    }

    public void unsetBackButton() {
        // Only acts after setupBackButton has stored a toolbar.
        if (toolbar != null) {
            toolbar.setNavigationIcon(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // If requestId is not specified or in another format, it won't do anything
        Intent req = CastUtils.getParcelable(this.handlersState, REQUESTID_PREFIX + requestCode, Intent.class);
        TriConsumer<Integer, Intent, Intent> handler = this.resultHandlers.get(requestCode);
        if (handler != null) {
            handler.accept(resultCode, req, data);
        }
    }

    /**
     * Call during or after onCreate. The key's id is created once and reused after restore, so
     * calling this again in each onCreate links the same id to the new handler.
     */
    public void setupResultHandler(String requestIDKey, TriConsumer<Integer, Intent, Intent> handler) {
        this.prepareRequestId(requestIDKey);
        this.resultHandlers
                .put(this.handlersState.getInt(requestIDKey), handler);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The bundle stored by requestPermissions for this code, which can be null.
        Bundle state = this.handlersState.getBundle(REQUESTID_PREFIX + requestCode);
        TriConsumer<Bundle, String[], int[]> handler = this.permissionHandlers.get(requestCode);
        if (handler != null) {
            handler.accept(state, permissions, grantResults);
        }
    }

    /**
     * Like setupResultHandler, but for permission results; it must also be repeated in each
     * onCreate.
     */
    public void setupPermissionHandler(String requestIDKey, TriConsumer<Bundle, String[], int[]> handler) {
        this.prepareRequestId(requestIDKey);
        this.permissionHandlers
                .put(this.handlersState.getInt(requestIDKey), handler);
    }

    public void requestPermissions(Bundle state, String[] permissions, String requestIDKey) {
        // The key should already have been set up with setupPermissionHandler, so that the id maps
        // to a handler.
        int requestId = this.handlersState.getInt(requestIDKey);
        this.handlersState.putBundle(REQUESTID_PREFIX + requestId, state);
        ActivityCompat.requestPermissions(this, permissions, requestId);
    }

    public void startGenericActivity(Class<? extends ValriVikFragment> delegateClass,
                                     Bundle fragmentArgs, boolean isHeadless, boolean transparent) {
        // Starts a generic host activity that shows the given fragment; transparent selects the
        // popup host.
        startActivity(this.genericActivityIntent(delegateClass, fragmentArgs, isHeadless, transparent));
    }

    public void startActivity(Class<? extends ValriVikActivity> activity, Bundle fragmentArgs) {
        startActivity(this.activityIntent(activity, fragmentArgs));
    }

    public void startGenericActivityForResult(Class<? extends ValriVikFragment> delegateClass,
                                              Bundle delegateArguments, boolean isHeadless,
                                              boolean transparent, String requestIDKey) {
        // The result comes back to the handler registered under requestIDKey.
        this.startActivityForResult(this
                .genericActivityIntent(delegateClass, delegateArguments, isHeadless, transparent), requestIDKey);
    }

    public void startActivityForResult(Class<? extends ValriVikActivity> activityClass,
                                       Bundle delegateArguments,
                                       String requestIDKey) {
        this.startActivityForResult(this.activityIntent(activityClass, delegateArguments),
                requestIDKey);
    }

    /**
     * Start activity for result with custom intent
     *
     * @param intent       The intent to start; it is stored and handed back to the result handler
     * @param requestIDKey The key of the request id set up with a result handler
     */
    public void startActivityForResult(Intent intent, String requestIDKey) {
        // Same id lookup as requestPermissions; the key should have been set up with
        // setupResultHandler.
        int requestID = this.handlersState.getInt(requestIDKey);
        // Stored in handlersState, so it is saved with the activity state and comes back as the
        // request argument in onActivityResult.
        this.handlersState.putParcelable(REQUESTID_PREFIX + requestID, intent);
        this.startActivityForResult(intent, requestID);
    }


    /**
     * The resolution result arrives through onActivityResult under the same id, and data is stored
     * as the request passed to the handler. A failed send is only logged.
     */
    public void startResolutionForResult(Activity activity,
                                         String requestIDKey,
                                         ResolvableApiException rae,
                                         Intent data) {
        int requestID = this.handlersState.getInt(requestIDKey);
        this.handlersState.putParcelable(REQUESTID_PREFIX + requestID, data);
        try {
            rae.startResolutionForResult(activity, requestID);
        } catch (IntentSender.SendIntentException e) {
            Timber.e(e, "Failed to resolve location error by OS");
        }
    }

    private Intent genericActivityIntent(Class<? extends ValriVikFragment> delegateClass,
                                         Bundle delegateArguments,
                                         boolean isHeadless,
                                         boolean transparent) {
        // The host reads the fragment class, its arguments and the headless flag from these
        // extras; the variant and stack position are passed on as for other launches.
        final Intent intent = new Intent(this, transparent ? GenericPopupActivity.class : GenericActivity.class);
        intent.putExtra("FRAGMENT_ARGS_KEY", delegateArguments);
        intent.putExtra("FRAGMENT_CLASS_KEY", delegateClass);
        intent.putExtra("IS_HEADLESS_KEY", isHeadless);
        intent.putExtra(EXTRA_VARIANT_KEY, this.getVariant());
        intent.putExtra(EXTRA_STACK_INDEX_KEY, this.getStackIndex() + 1);
        intent.putExtra(EXTRA_STACK_ID_KEY, this.stackId);
        return intent;
    }

    private Intent activityIntent(Class<? extends ValriVikActivity> activityClass,
                                  Bundle delegateArguments) {
        // The caller's arguments become top-level extras. The variant and stack extras are put
        // afterwards, so they replace any same-named keys in the arguments.
        final Intent intent = new Intent(this, activityClass);
        if (delegateArguments != null) {
            intent.putExtras(delegateArguments);
        }
        intent.putExtra(EXTRA_VARIANT_KEY, this.getVariant());
        intent.putExtra(EXTRA_STACK_INDEX_KEY, this.getStackIndex() + 1);
        intent.putExtra(EXTRA_STACK_ID_KEY, this.stackId);
        return intent;
    }


    public <T extends Parcelable> void setupGenericCallHandler(String requestIDKey,
                                                               ValriVikFragment.GenericCallHandler<T> handler) {
        // Adapts the typed handler to a raw result handler through its onRawResult.
        this.setupResultHandler(requestIDKey, handler::onRawResult);
    }

    public <T> void performGenericCall(Class<? extends ValriVikWorker> plugin,
                                       Class<? extends MethodCall<?>> type,
                                       T request,
                                       String requestIDKey,
                                       Bundle userFriendlyInformation) {
        Bundle args = new Bundle();
        if (userFriendlyInformation != null) {
            args.putAll(userFriendlyInformation);
        }
        // The request must be Parcelable; otherwise this cast throws ClassCastException.
        args.putParcelable("REQUEST_OBJECT", (Parcelable) request);
        args.putString("WORKER_CLASS", plugin.getName());
        args.putString("CALL_CLASS", type.getName());

        // The call runs in a headless, transparent generic activity hosting GenericCallFragment,
        // and its result comes back under requestIDKey.
        startGenericActivityForResult(GenericCallFragment.class, args, true, true, requestIDKey);
    }

    public boolean openUrl(String url) {
        // Routing of URLs is delegated to the application context.
        return ((GlobalContext) this.getApplicationContext()).openUrl(this, url);
    }

    @Override
    public final void onBackPressed() {
        // Back goes ahead only when the interceptor returns false and back is not disabled.
        if (!backButtonInterceptor.get() && !backButtonDisabled) {
            super.onBackPressed();
        }
    }

    public void setBackButtonInterceptor(Supplier<Boolean> backButtonInterceptor) {
        this.backButtonInterceptor = backButtonInterceptor;
    }

    public void setNewIntentHandler(Consumer<Intent> handler) {
        this.newIntentHandler = handler;
    }

    /**
     * Each key gets an id once, masked to the low 16 bits (0 to 65535), the range FragmentActivity
     * accepts for request codes. An existing id is kept, so restored and repeated setups agree.
     */
    private synchronized void prepareRequestId(String requestIDKey) {
        if (this.handlersState == null) {
            throw new IllegalStateException("onCreate should be executed before you can setup any handler");
        }
        if (!this.handlersState.containsKey(requestIDKey)) {
            this.handlersState.putInt(requestIDKey, this.rand.nextInt() & 0xffff);
        }
    }

    /**
     * Maps the stored preference to AppCompat's default night mode. For SYSTEM it compares the
     * remembered system dark state with the current one, flushes the image cache when they differ,
     * and stores the new state. An unexpected value throws.
     */
    private void changeDarkModeIfNeeded() {
        GlobalContext global = (GlobalContext) this.getApplicationContext();
        final ThemePreference darkModePref = global.getModel().getDarkModePref();

        switch (darkModePref) {
            case LIGHT:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case DARK:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case SYSTEM:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                if (global.getLastSystemDarkMode() != global.isDark()) {
                    // Flush all cache except disk cache
                    this.invalidatePicassoCache();
                    global.setLastSystemDarkMode(global.isDark());
                }
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + darkModePref);
        }
    }

    public View getLastClickedView() {
        // Searches from the window's root view, not only from the content view.
        ViewGroup root = (ViewGroup) this.findViewById(android.R.id.content).getRootView();
        View view = this.findViewAtTouchPosition(root);
        // Falls back to a placeholder when no leaf view contains the touch point, or when the
        // found view sits at its parent's origin (x and y both 0).
        if (view == null || (view.getX() == 0f && view.getY() == 0f)) {
            view = this.injectAndGetViewAtTouchPosition(root);
        }
        return view;
    }

    // Injects a small placeholder view at the last touch position into the first FrameLayout found,
    // replacing any placeholder injected earlier into that layout.
    private View injectAndGetViewAtTouchPosition(ViewGroup parentView) {
        // Searches depth-first in child order, so the first FrameLayout found receives the
        // placeholder.
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View childView = parentView.getChildAt(i);

            // First find an existing FrameLayout
            if (childView instanceof FrameLayout) {
                FrameLayout layout = (FrameLayout) childView;

                // remove any previously injected views
                for (int j = 0; j < layout.getChildCount(); j++) {
                    View childOfLayout = layout.getChildAt(j);
                    // Only views carrying this tag are removed; the layout's own children stay.
                    if (CONTEXT_MENU_TOUCH_POSITION_VIEW_TAG.equals(childOfLayout.getTag())) {
                        layout.removeView(childOfLayout);
                    }
                }

                // add view to cover the last touch position
                View injectedView = new View(this);
                injectedView.setTag(CONTEXT_MENU_TOUCH_POSITION_VIEW_TAG);
                int sizeInDP = 40; // a few pixels better than nothing
                int sizeInPX = DisplayUtils.dp2px(this.getResources().getDisplayMetrics().density, sizeInDP);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(sizeInPX, sizeInPX);
                // Centers the square on the touch point: at density 2 the 40dp square is 80px, so
                // a touch at x 300 in a layout at x 0 gives a left margin of 260.
                int leftMargin = (int) (lastTouchX - layout.getX() - (double)sizeInPX * .5d);
                int topMargin = (int) (lastTouchY - layout.getY() - (double)sizeInPX * .5d);
                layoutParams.setMargins(leftMargin, topMargin, 0, 0);
                injectedView.setLayoutParams(layoutParams);
                layout.addView(injectedView);

                return injectedView;
            }

            // Nested groups are searched only when this child is not a FrameLayout.
            if (childView instanceof ViewGroup) {
                // view can contain the context-view click, good to keep looking.
                View ret = injectAndGetViewAtTouchPosition((ViewGroup) childView);
                if (ret != null) {
                    return ret;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first leaf view whose window rectangle contains the last touch
     * point. Groups are never returned themselves, and a nested match is used only if it is shown.
     */
    private View findViewAtTouchPosition(ViewGroup parentView) {
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View childView = parentView.getChildAt(i);

            // we need to dig deeper in normal views
            if (childView instanceof ViewGroup) {
                // view can contain the touch position, good to keep looking.
                View ret = findViewAtTouchPosition((ViewGroup) childView);
                if (ret != null && ret.isShown()) {
                    return ret;
                } else {
                    // A group with no shown match is skipped; its own bounds are not tested.
                    continue;
                }
            }

            int left, top;
            int[] location = new int[2];
            // Window coordinates, the same frame in which the touch point is compared.
            childView.getLocationInWindow(location);
            left = location[0];
            top = location[1];
            Rect childRect = new Rect(left, top, left + childView.getWidth(), top + childView.getHeight());
            if (childRect.contains(lastTouchX, lastTouchY)) {
                return childView;
            }
        }
        return null;
    }
}
