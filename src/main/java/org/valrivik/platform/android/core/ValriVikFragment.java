package org.valrivik.platform.android.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.javatuples.Pair;
import org.valrivik.platform.android.R;
import org.valrivik.platform.android.cache.CacheRefreshError;
import org.valrivik.platform.android.cache.FromCacheBecauseError;
import org.valrivik.platform.android.errors.AuthenticationError;
import org.valrivik.platform.android.errors.BiometricAuthError;
import org.valrivik.platform.android.errors.LegitimateError;
import org.valrivik.platform.android.errors.SecondFactorNeededError;
import org.valrivik.platform.android.io.ServerResponseWrapper;
import org.valrivik.platform.android.tracker.AnalyticsScreen;
import org.valrivik.platform.android.tracker.FirebaseAnalyticsTracker;
import org.valrivik.platform.android.tuple.GenericBanner;
import org.valrivik.platform.android.tuple.RichContextMenu;
import org.valrivik.platform.android.ui.PCSnackBar;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.ClientUriUtils;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.Holder;
import org.valrivik.platform.android.utils.ObjectUtils;
import org.valrivik.platform.android.utils.PlatformUri;
import org.valrivik.platform.android.utils.ValriVikUtils;
import org.valrivik.platform.android.utils.ThemeUtils;
import org.valrivik.plugin.dashboard.android.DashboardPrivacyConsentFragment;

import rx.Observer;

import timber.log.Timber;

/**
 * A base class for fragments, handling workers, calls on parents, analytics, the options menu and error messages.
 */
public abstract class ValriVikFragment extends Fragment {
    public static final String STATE_RECYCLERVIEW_KEY = "STATE_RECYCLERVIEW_KEY";
    private final List<Runnable> onDestroyTasks = new ArrayList<>();
    protected String variant = null;
    protected boolean isDark = false;

    //
    // Handling of the Share button
    //

    private String shareUrl = null;
    private RichContextMenu richContextMenu = null;

    //
    // Creation and destruction of Fragments, handling global state, and interface for persistence
    //

    public ValriVikFragment() {
    }

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires a ValriVikActivity host and a GlobalContext application, or the casts
        // throw.
        variant = ((ValriVikActivity) getActivity()).getVariant();
        isDark = ((GlobalContext) getContext().getApplicationContext()).isDark();

        boolean shouldShowConsent = PrivacyUtils.shouldShowPrivacyConsent(getContext());

        // If we should show consent and this is not our privacy fragment, we start the privacy fragment instead!
        if (shouldShowConsent && this.getClass() != DashboardPrivacyConsentFragment.class)
            safeCallOnParent(ValriVikActivity.class, activity -> {
                Bundle args = new Bundle();
                args.putBoolean("SHOW_BACK_BUTTON", false);
                activity.startGenericActivity(DashboardPrivacyConsentFragment.class, args, true, false);
                // Finishing the current activity means the user does not come back to this screen
                // after the consent screen.
                activity.finish();
            });
    }


    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Tasks run in the order they were added. The list is never cleared, so a task added twice
        // runs twice.
        onDestroyTasks.forEach(Runnable::run);
    }

    @NonNull
    protected synchronized static <T extends ValriVikWorker> T createOrGetWorker(ValriVikFragment caller, Class<T> cls) {
        // Requires the host activity to be a ValriVikActivity; any other host throws a
        // ClassCastException here.
        String variant = ((ValriVikActivity) caller.getActivity()).getVariant();
        return createOrGetWorker(caller, cls, ValriVikUtils.pluginIdFromClass(cls), variant);
    }

    /**
     * Creates or otherwise gets a worker that is bound to their caller's lifecycle, the caller being a fragment.
     * @param caller the fragment that calls to create or get a worker
     * @param cls the class of worker to create or re-use, if necessary
     * @param plugin the plugin string, e.g. "plugin_name"
     * @param beta the variant for this worker
     * @param <T> the return type
     * @return a worker
     */
    @NonNull
    protected synchronized static <T extends ValriVikWorker> T createOrGetWorker(ValriVikFragment caller, Class<T> cls, String plugin, String beta) {
        // Identify the current request uniquely
        String intentDataUri = caller.safeFunctionCallOnParent(ValriVikActivity.class, activity -> {
            // The launch URL is part of the worker's identity. It is null when the activity has no
            // intent data or when no ValriVikActivity parent is found.
            Uri uri = activity.getIntent().getData();
            return uri == null ? null : uri.toString();
        });

        // Create the argument bundle based on the current request
        Bundle workerArgs = new Bundle();
        workerArgs.putString("ARG_PLUGIN_KEY", plugin);
        workerArgs.putString("ARG_VARIANT_KEY", beta);
        workerArgs.putString("ARG_LAUNCH_URL_KEY", intentDataUri);

        // Get the tag for this argument bundle
        String workerTag = cls.getName() + "-" + workerArgs.toString();

        FragmentManager fragmentManager = caller.getChildFragmentManager();
        // The worker is looked up in this fragment's child fragment manager, so it is tied to the
        // caller's lifecycle. Two calls with the same worker class, plugin, variant and launch URL
        // build the same tag from the bundle's printed contents and get the same worker back.
        T worker = (T) fragmentManager.findFragmentByTag(workerTag);

        if (worker == null) {
            // Actually instantiate the new worker
            try {
                // The worker class needs an accessible no-argument constructor; reflection
                // failures are rethrown unchecked.
                worker = cls.newInstance();
            } catch (java.lang.InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            worker.setArguments(workerArgs);
            fragmentManager.beginTransaction().add(worker, workerTag).commit();
            // The commit is asynchronous. Executing it right away attaches the worker before it is
            // returned, and lets a second call made before the next frame find it by tag instead
            // of adding a duplicate.
            fragmentManager.executePendingTransactions();
        }

        return worker;
    }

    protected Pair<View, MaterialToolbar> wrapWithTopBar(LayoutInflater inflater, ViewGroup container, View toWrap, String title) {
        View wrapper = inflater.inflate(R.layout.sdk_generic_activity, container, false);

        MaterialToolbar topBar = wrapper.findViewById(R.id.sdk_toolbar);
        topBar.setTitle(title);

        // The toolbar only becomes the action bar when the parent is a ValriVikActivity.
        safeCallOnParent(ValriVikActivity.class, activity -> {
            //noinspection unchecked
            activity.setSupportActionBar(topBar);
            activity.setupBackButton(topBar);
        });

        FrameLayout frame = wrapper.findViewById(R.id.sdk_generic_body);
        // Clears anything already in the layout's body, so the wrapped view is its only child.
        frame.removeAllViews();
        frame.addView(toWrap);

        return new Pair<>(wrapper, topBar);
    }

    //
    // For implementing the view and real implementations, giving access to other fragments
    //

    /**
     * Call a function on one of our parents (or ultimately activity) that implements a given interface with the first parent in the order of: parent fragment, activity, application
     * @param cls the interface of the parent who should receive the data
     * @param setter possibly type checked setter for the given class
     * @param <T> the interface's type
     */
    @UiThread
    @SuppressWarnings("unchecked")
    public <T> void safeCallOnParent(Class<T> cls, Consumer<T> setter) {
        Fragment parentFragment = getParentFragment();
        FragmentActivity activity = getActivity();
        Application application = activity == null ? null : activity.getApplication();

        // The first match wins, in the order parent fragment, activity, application. If none
        // matches, the setter is silently never called.
        if (parentFragment != null && cls.isAssignableFrom(parentFragment.getClass())) {
            setter.accept((T) parentFragment);
        } else if (activity != null && cls.isAssignableFrom(activity.getClass())) {
            setter.accept((T) activity);
        } else if (application != null && cls.isAssignableFrom(application.getClass())) {
            setter.accept((T) application);
        }
    }

    /**
     * Call a function on one of our parents (or ultimately activity) that implements a given
     * interface with the first parent in the order of: parent fragment, activity, application
     * @param cls the interface of the parent who should receive the data
     * @param function a function that you want to call on your parent
     * @param <T> the interface's type
     * @param <V> the result's type
     */
    @UiThread
    @SuppressWarnings("unchecked")
    public <T, V> V safeFunctionCallOnParent(Class<T> cls, Function<T, V> function) {
        Holder<V> holder = new Holder<>();

        safeCallOnParent(cls, activity -> holder.value = function.apply(activity));

        // Null here means either that no parent matched or that the function itself returned null;
        // callers cannot tell these apart.
        return holder.value;
    }

    public Picasso getPicasso() {
        return safeFunctionCallOnParent(ValriVikActivity.class, activity -> activity.createOrGetPicasso());
    }

    /**
     * Get a uri builder for a plugin resource to be loaded with picasso. This method assembles the base picasso uri, the required "variant" and "plugin" (derived from the object's class).
     * @return a uri builder with variant and plugin path components already appended
     */
    public Uri.Builder buildPicassoRawUri() {
        // The plugin id is derived from the concrete fragment class, not from this base class.
        return buildPicassoRawUri(ValriVikUtils.pluginIdFromClass(getClass()), variant);
    }

    /**
     * Get a uri builder for a plugin resource to be loaded with picasso. This method assembles the base picasso uri, the required "variant" and "plugin"
     * @param plugin the plugin
     * @param variant the variant
     * @return a uri builder with variant and plugin path components already appended
     */
    public Uri.Builder buildPicassoRawUri(final String plugin, final String variant) {
        // Only the presence of "noImageCache" in the DATA_URI argument matters. Any value, even an
        // empty one, selects the volatile host.
        String noImageCacheQueryParameter =
                ObjectUtils.ifNotNull(this::getArguments,
                        args -> ObjectUtils.ifNotNull(() -> CastUtils.getParcelable(args, "DATA_URI", Uri.class),
                                uri -> uri.getQueryParameter("noImageCache")));

        Uri.Builder builder = new Uri.Builder()
                .scheme("https");

        // Without the "noImageCache" parameter, images are served from the cached host
        builder.authority(noImageCacheQueryParameter == null ?
                        "raw-picasso.mobile-platform.example" :
                        "raw-picasso-volatile.mobile-platform.example"
        );

        if (variant != null)
            builder.appendPath(variant);

        builder.appendPath(plugin);

        return builder;
    }

    //
    // Analytics
    //

    /**
     * Return a screen name for this fragment, if this is not null, events for this screen will be reported.
     * @return an analytics screen name for analytics, or null if you don't want your screens tracked
     */
    @Nullable
    protected String provideScreenName() {
        return null;
    }

    /**
     * Return a custom set of parameters to report along with this screen.
     * @return the parameters of the screen, or null if there are none
     */
    @Nullable
    protected Map<String, String> provideScreenParams() {
        return null;
    }

    private AnalyticsScreen getScreenName(boolean traverseParents) {
        ValriVikFragment thisFragment = this;

        // Walks up until a fragment names its screen. Every parent on the way must be a
        // ValriVikFragment, or the cast throws. provideScreenName is called more than once, so
        // it should return the same value each time.
        while (traverseParents && thisFragment != null && thisFragment.provideScreenName() == null) {
            thisFragment = (ValriVikFragment) thisFragment.getParentFragment();
        }

        // Null when no fragment in the chain provides a screen name; in that case nothing is
        // reported.
        return (thisFragment == null || thisFragment.provideScreenName() == null)
                ? null
                : new AnalyticsScreen(thisFragment.provideScreenName(), thisFragment.getClass().getSimpleName(),
                thisFragment.variant,
                thisFragment.provideScreenParams());
    }

    public void trackEvent(String eventAction, Map<String, String> data) {
        AnalyticsScreen screenName = getScreenName(true);
        if (screenName != null) {
            FirebaseAnalyticsTracker.getInstance().sendEvent(screenName, eventAction, data);
        }
    }

    private void reportScreenView() {
        // Parents are not consulted here, so a child without its own screen name reports no screen
        // view at all.
        AnalyticsScreen screenName = getScreenName(false);
        if (screenName != null) {
            FirebaseAnalyticsTracker.getInstance().sendScreen(screenName);
        }
    }

    //
    // Attaching and detaching fragments from the view
    //

    @Override
    public void onResume() {
        super.onResume();

        reportScreenView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Makes icons visible for items that end up in the overflow menu.
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }

        for (Consumer<MenuItem> menuItemConsumer : getOptionsMenuItems()) {
            // Each entry starts as a placeholder with id Menu.NONE and is filled in by its
            // consumer. Clicks must therefore be handled by the item's own listener, not by id in
            // onOptionsItemSelected.
            MenuItem dummyItem = menu.add(Menu.NONE, Menu.NONE, Menu.CATEGORY_SECONDARY, "dummy");
            menuItemConsumer.accept(dummyItem);
            ThemeUtils.tintMenuItemAccent(getContext(), dummyItem);
        }
    }

    protected List<Consumer<MenuItem>> getOptionsMenuItems() {
            List<Consumer<MenuItem>> result = new ArrayList<>();

            if (shareUrl != null)
                result.add(item -> {
                    item.setIcon(R.drawable.sdk_share);
                    item.setTitle(R.string.sdk_share);

                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setOnMenuItemClickListener(mi -> {
                        trackEvent("ShareButtonClicked", CollectionUtils.mapOf("shareUrl", shareUrl));

                        safeCallOnParent(ValriVikActivity.class, valriVikActivity -> {
                            //noinspection unchecked
                            valriVikActivity.openUrl(ClientUriUtils.createPlatformUri(valriVikActivity, null, null, "share", CollectionUtils.mapOf("text", shareUrl)));
                        });

                        return true;
                    });
                });

            if (richContextMenu != null) {
                // A null item list, including the case where no ValriVikActivity parent
                // exists, is treated as no extra items.
                result.addAll(CollectionUtils.treatNullAsEmpty(safeFunctionCallOnParent(ValriVikActivity.class, (ValriVikActivity valriVikActivity) -> richContextMenu.getMenuItems(valriVikActivity, this::trackEvent))));
            }

            return result;
    }

    //
    // Utilities
    //
    protected String getString(String string) {
        String pluginId = ValriVikUtils.pluginIdFromClass(getClass());

        // The string is resolved for this fragment's plugin id and the activity's current variant.
        return safeFunctionCallOnParent(ValriVikActivity.class, activity -> activity.getString(pluginId, activity.getVariant(), string));
    }

    public void addOnDestroyTask(Runnable task) {
        onDestroyTasks.add(task);
    }

    protected View inflateProgressView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.sdk_2_operation_in_progress, container, false);
    }

    /**
     * Find the most appropriate anchor to show the snack bar.
     * @return A view in which the snack bar should be shown.
     */
    protected View getSnackBarAnchor() {
        View anchor = getView();

        // The view is null before onCreateView and after the view is destroyed. Callers skip
        // showing their snack bar in that case.
        if (anchor == null)
            Timber.e(new RuntimeException("We are supposed to have a root view in this fragment"));

        return anchor;
    }

    //
    // Error handling
    //

    /**
     * Implementation of the {@link Observer} interface that takes care of handling errors correctly.
     * Override `onEmit(...)` to handle the response.
     *
     * This handler also takes care of displaying errors for you by default.
     * The overrideable methods of this class should suffice in most cases:
     *  - `onGenericError(...)` is called whenever an error is obtained that is not handled by the other hooks.
     *  - `onErrorRetry` is called when the user taps the retry button shown by the default `onGenericError(...)`.
     * @param <T> the type of response for this request
     */
    public abstract class RequestObserver<T> implements Observer<ServerResponseWrapper<T, ?>> {
        private Runnable invalidateCacheFunction;

        public void setInvalidateCacheFunction(Runnable invalidateCacheFunction) {
            this.invalidateCacheFunction = invalidateCacheFunction;
        }

        /**
         * This method is called when a response has been received (maybe from cache). In general, you should not need to override this function, rather, override the "onEmit" function
         * @param response_set the response wrapper object, including the response and display options
         */
        @Override
        @UiThread
        public void onNext(ServerResponseWrapper<T, ?> response_set) {
            GenericBanner banners = response_set.getGenericBanner();
            boolean keepScreenOn = response_set.isKeepScreenOn();
            boolean hide_contents = response_set.isScreenshotPrevented();
            Float screenBrightness = response_set.getOverrideBrightness();

            // We handle the share button
            if (response_set.getShareUrl() != null) {
                // Only replaced when present, so a later response without a share URL keeps the
                // previous one. The same holds for the rich context menu.
                shareUrl = response_set.getShareUrl();
            }

            if (response_set.getRichContextMenu() != null) {
                richContextMenu = response_set.getRichContextMenu();
            }

            // The regular response is handled first
            onEmit(response_set.getWrappedResponse());

            if (banners != null) {
                showGenericBannerSnackBar(banners, () -> {
                    // Clearing the banner on the wrapper when the user dismisses it means that the
                    // same wrapper, if emitted again, shows no banner.
                    response_set.setGenericBanner(null);
                });
            }

            safeCallOnParent(ValriVikActivity.class, activity -> {
                if (keepScreenOn) {
                    // Window flags are only ever added here, never cleared, so they stay on the
                    // activity's window for later screens too.
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                if (screenBrightness != null) {
                    WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                    lp.screenBrightness = screenBrightness;
                    activity.getWindow().setAttributes(lp);
                }

                if (hide_contents) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            });

            if (shareUrl != null || richContextMenu != null) {
                // Both are needed: the fragment must opt in to the options menu, and the
                // invalidation reruns onCreateOptionsMenu with the new share and context entries.
                setHasOptionsMenu(true);
                safeCallOnParent(ValriVikActivity.class, ValriVikActivity::invalidateOptionsMenu);
            }
        }

        /**
         * This method is called when the task is done. It does nothing.
         */
        @Override
        @UiThread
        public final void onCompleted() {

        }

        /**
         * This method is called when an error is encountered. It dispatches the error to the matching hook.
         *
         * @param e - the error
         */
        @Override
        @UiThread
        public void onError(Throwable e) {
            // First, log the error
            Timber.w(e);

            // Then, invalidate the cache
            invalidateCacheFunction.run();

            // The first matching type wins, so an error matching several of these types only
            // reaches the earliest hook.
            if (e instanceof AuthenticationError) {
                // Exception implies wrong authentication
                onAuthenticationError();
            } else if (e instanceof SecondFactorNeededError) {
                // Exception implies we have to deal with two-factor auth
                onSecondFactorNeededError();
            } else if (e instanceof BiometricAuthError) {
                // Exception implies we have to deal with biometric auth
                onBiometricAuthError(((BiometricAuthError) e).reason);
            } else if (e instanceof LegitimateError) {
                onLegitimateError((LegitimateError) e);
            } else if (e instanceof CacheRefreshError) {
                onCacheRefreshError();
                // The cached value is emitted after the notice is shown. The unchecked cast
                // assumes it has the response type.
                onEmit((T) ((CacheRefreshError) e).getCached());
            } else if (e instanceof FromCacheBecauseError) {
                onFromCacheBecauseError();
                // Handed on as a reply, so that an observer that overrides onNext shows it too
                onNext(new ServerResponseWrapper<>((T) ((FromCacheBecauseError) e).getCached()));
            } else {
                // There was some other error or exception
                onGenericError(e);
            }
        }

        /**
         * This method is called to do something with the result of the request. It is also called with the
         * cached value after a cache related error.
         * Note that the result of `response_set.getWrappedResponse()` may be `null`.
         */
        @UiThread
        public void onEmit(T response) {
        }

        /**
         * This method is called when the user taps the retry button of the snack bar shown by `onGenericError`.
         */
        @UiThread
        public void onErrorRetry() {

        }

        /**
         * This method is called when there has been an attempt at calling a method requiring authentication, but the user is not logged in (maybe because they 
         * need to reauthenticate). Try to prompt the user to log in.
         */
        @UiThread
        public void onAuthenticationError() {
            // The dialog is opened for this fragment's variant.
            safeCallOnParent(ValriVikActivity.class, activity -> activity.openAuthenticationDialog(variant));
        }

        /**
         * The second auth factor for the user is expired and/or not authenticated correctly yet.
         */
        @UiThread
        public void onSecondFactorNeededError() {
            safeCallOnParent(ValriVikActivity.class, activity -> activity.openSecondFactorDialog(variant));
        }

        /**
         * Biometric authentication is needed for this request.
         */
        @UiThread
        public void onBiometricAuthError(String reason) {
            safeCallOnParent(ValriVikActivity.class, activity -> activity.openBiometricAuthDialog(reason, variant));
        }

        /**
         * This method is called when the error is supposed to be totally legitimate (e.g. no meals for a canteen, etc.).
         * By default, its message is shown in a snack bar.
         */
        @UiThread
        public void onLegitimateError(LegitimateError e) {
            showLegitimateErrorSnackBar(e);
        }

        /**
         * The cache could not be refreshed, the cached value is used.
         */
        @UiThread
        public void onCacheRefreshError() {
            showErrorRefreshingCacheSnackBar();
        }

        /**
         * The request failed, the cached value is used instead.
         */
        @UiThread
        public void onFromCacheBecauseError() {
            showUsedCacheSnackBar();
        }

        /**
         * This method is called if an error that is not handled by the previous methods occurs. By default, it shows
         * an error snack bar with a retry button calling `onErrorRetry`.
         */
        @UiThread
        public void onGenericError(Throwable error) {
            // The retry button calls back into this observer's onErrorRetry.
            showErrorRetrySnackBar(this::onErrorRetry);
        }
    }

    /**
     * Displays a snack bar in the anchor view (provided by getSnackBarAnchor) with R.string.sdk_error
     * and a retry button showing R.string.sdk_retry (if onRetry is not null).
     * @param onRetry A function to call when user taps on the retry button. If the parameter is null,
     *                no button is displayed.
     */
    public void showErrorRetrySnackBar(Runnable onRetry) {
        View snackBarAnchor = getSnackBarAnchor();

        if (snackBarAnchor == null)
            return;

        // An indefinite snack bar stays until it is dismissed or replaced.
        Snackbar snackbar = PCSnackBar.make(getContext(), snackBarAnchor, R.string.sdk_error, Snackbar.LENGTH_INDEFINITE);

        // With a null onRetry, the error message is shown without any action.
        if (onRetry != null)
            snackbar.setAction(R.string.sdk_retry, view -> onRetry.run());

        snackbar.show();
    }

    /**
     * Show the message of a legitimate error, with its button if it has one
     */
    public void showLegitimateErrorSnackBar(LegitimateError e) {
        View snackBarAnchor = getSnackBarAnchor();

        if (snackBarAnchor == null)
            return;

        Snackbar snackbar = PCSnackBar.make(getContext(), snackBarAnchor, e.message, Snackbar.LENGTH_INDEFINITE);

        // Tapping the button reports the tap, then opens the button's URL through the activity.
        if (e.button != null) {
            snackbar.setAction(e.button.text, view -> {
                trackEvent("TapLegitimateErrorButton", CollectionUtils.mapOf("buttonText", e.button.text));
                safeCallOnParent(ValriVikActivity.class, activity -> activity.openUrl(e.button.url));
            });
        }

        // The cap of 20 lines lets long server messages show past the default line limit.
        setSnackBarMaxLines(snackbar, 20);

        snackbar.show();
    }

    public void showGenericBannerSnackBar(GenericBanner genericBanner, Runnable onUserDismissed) {
        View snackBarAnchor = getSnackBarAnchor();

        if (snackBarAnchor == null)
            return;

        Snackbar snackbar = PCSnackBar.make(getContext(), snackBarAnchor, genericBanner.message, Snackbar.LENGTH_INDEFINITE);

        // An action is only added when both the button text and the URL are present.
        if (genericBanner.button != null && genericBanner.url != null) {
            snackbar.setAction(genericBanner.button, view -> {
                trackEvent("TapGenericBannerButton", CollectionUtils.mapOf("buttonText", genericBanner.button));
                safeCallOnParent(ValriVikActivity.class, activity -> activity.openUrl(genericBanner.url));
            });
        }

        setSnackBarMaxLines(snackbar, 20);

        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                switch (event) {
                    // Only a tap on the action or a swipe counts as the user dismissing the
                    // banner. Being replaced by another snack bar or being dismissed in code does
                    // not call onUserDismissed.
                    case DISMISS_EVENT_ACTION:
                    case DISMISS_EVENT_SWIPE:
                        onUserDismissed.run();
                        break;
                }
            }
        });

        snackbar.show();
    }

    /**
     * Show an error message as a legitimate error. You are strongly discouraged from using this method.
     */
    public void showLegitimateErrorSnackBar(String message) {
        // Wraps the message in an error with no button, so no action is shown.
        showLegitimateErrorSnackBar(new LegitimateError(message, null));
    }

    /**
     * Displays a snack bar in the anchor view (provided by getSnackBarAnchor) with R.string.sdk_error_but_cache
     */
    public void showUsedCacheSnackBar() {
        View snackBarAnchor = getSnackBarAnchor();

        if (snackBarAnchor == null)
            return;

        // Cache notices are short-lived, unlike the indefinite error snack bars.
        Snackbar snackbar = PCSnackBar.make(getContext(), snackBarAnchor, R.string.sdk_error_but_cache, Snackbar.LENGTH_SHORT);

        snackbar.show();
    }

    /**
     * Displays a snack bar in the anchor view (provided by getSnackBarAnchor) with R.string.sdk_error_refreshing_cache
     */
    public void showErrorRefreshingCacheSnackBar() {
        View snackBarAnchor = getSnackBarAnchor();

        if (snackBarAnchor == null)
            return;

        Snackbar snackbar = PCSnackBar.make(getContext(), snackBarAnchor, R.string.sdk_error_refreshing_cache, Snackbar.LENGTH_SHORT);

        snackbar.show();
    }

    /**
     * Sets the maximum number of lines of a snack bar. In case this operation fails, an exception is
     * logged. The snack bar is still shown afterwards.
     * @param snackbar Snack bar.
     * @param maxLines Maximum number of lines.
     */
    private void setSnackBarMaxLines(Snackbar snackbar, int maxLines) {
        // Relies on the Material library's internal id for the message view. When it is not found,
        // the line limit is skipped and only logged.
        TextView messageTextView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);

        if (messageTextView != null)
            messageTextView.setMaxLines(maxLines);
        else
            Timber.e(new RuntimeException("Shit man, we couldn't find the snackbar's textview"));
    }

    //
    // Our implementation of picasso helpers
    //

    /**
     * Converts a platform url to use the platform raw image hosting.
     * @param uri a platform uri
     * @return the modified uri
     */
    protected Uri getPicassoUriFromFileOverRaw(String uri) {
        PlatformUri platformUri = PlatformUri.parse(Uri.parse(uri));
        Uri.Builder builder = buildPicassoRawUri(platformUri.pluginId, platformUri.variant);

        // Every query parameter is copied, including repeated ones. For example, ?a=1&a=2 keeps
        // both values.
        for (String name : platformUri.params.queryParameterNames()) {
            for (String value : platformUri.params.queryParameterValues(name)) {
                builder.appendQueryParameter(name, value);
            }
        }

        return builder.build();
    }

    /**
     * Get a filter for receiving the broadcast which is a result of deep linking non-interactively.
     * @param suffix a suffix for the filter's name
     * @return an IntentFilter catching the result of a deep linking non-interactively
     */
    protected IntentFilter intentFilterForSilentUri(String suffix) {
        String pluginName = ValriVikUtils.pluginIdFromClass(getClass());

        // String concatenation turns a null variant into "null". For example, plugin "food" with
        // suffix "x" gives "SILENT_URI_BROADCAST_food_null_x".
        return new IntentFilter("SILENT_URI_BROADCAST_" + pluginName + "_" + variant + "_" + suffix);
    }

    protected void sendResultAndFinish(int resultCode, Intent intent) {
        safeCallOnParent(ValriVikActivity.class, activity -> {
            activity.setResult(resultCode, intent);
            activity.finish();
        });
    }

    protected void goBack() {
        safeCallOnParent(ValriVikActivity.class, ValriVikActivity::onBackPressed);
    }

    //
    // Generic call
    //

    public abstract class GenericCallHandler<T extends Parcelable> {
        public void onRawResult(Integer resultCode, Intent requestIntent, Intent resultIntent) {
            // These are the fragment arguments stored in the request intent; they may be null.
            Bundle arguments = requestIntent.getBundleExtra("FRAGMENT_ARGS_KEY");

            // Any result code other than canceled or OK is only logged, and no callback runs.
            if (resultCode == Activity.RESULT_CANCELED) {
                onResultCanceled(arguments);
            } else if (resultCode == Activity.RESULT_OK) {
                // An exception in the result takes precedence: onResponse only runs when none was
                // sent.
                onResultOk(arguments,
                        CastUtils.getSerializableExtra(resultIntent, "RESPONSE_EXCEPTION", Throwable.class),
                        (T) CastUtils.getParcelableExtra(resultIntent, "RESPONSE_OBJECT", Parcelable.class));
            } else {
                Timber.e(new RuntimeException("Abnormal result value"));
            }
        }

        public void onResultCanceled(Bundle arguments) {

        }

        public void onResultOk(Bundle arguments, Throwable throwable, T result) {
            if (throwable != null) {
                Timber.w(throwable);
                if (throwable instanceof LegitimateError) {
                    // Legitimate errors show their message; all other errors show a generic error
                    // with no retry button.
                    onLegitimateError((LegitimateError) throwable);
                } else {
                    onGenericError(throwable);
                }
            } else {
                onResponse(arguments, result);
            }
        }

        public abstract void onResponse(Bundle arguments, T result);

        public void onLegitimateError(LegitimateError error) {
            showLegitimateErrorSnackBar(error);
        }

        public void onGenericError(Throwable throwable) {
            // Passing null shows the error message without a retry action.
            showErrorRetrySnackBar(null);
        }
    }
}
