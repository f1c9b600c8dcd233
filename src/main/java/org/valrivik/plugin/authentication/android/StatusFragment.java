/*
 * Shows the signed-in user's name and extra attributes, or a signed-out state, and offers logging
 * in or out. updateDisplay runs on every resume and after logout. It asks the AuthWorker obtained
 * in onCreate for the first and last name plus any additional attributes, then passes the response
 * to showStatus, or passes null on an authentication error. showStatus rebuilds the views inside
 * pullRefreshLayout on each call. Logging out sends a session-destroy request through the parent
 * activity. The handler registered under the same id in onActivityCreated then clears the stored
 * credentials, web data and app files, and refreshes the display.
 */
package org.valrivik.plugin.authentication.android;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;

import java.util.Arrays;

import org.valrivik.platform.android.R;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.ui.ColorfulSwipeRefreshLayout;
import org.valrivik.platform.android.ui.PCAlertDialogBuilder;
import org.valrivik.platform.android.utils.ClientUriUtils;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.FileUtils;
import org.valrivik.platform.android.utils.StringUtils;
import org.valrivik.platform.android.utils.ThemeUtils;
import org.valrivik.plugin.authentication.thrift.AuthenticationLogoutRequest;
import org.valrivik.plugin.authentication.thrift.AuthenticationLogoutResponse;
import org.valrivik.plugin.authentication.thrift.AuthenticationServiceClient;
import org.valrivik.plugin.authentication.thrift.AuthenticationUserAttribute;
import org.valrivik.plugin.authentication.thrift.UserAttributesRequest;
import org.valrivik.plugin.authentication.thrift.UserAttributesResponse;

import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * Shows whether the user is logged in and lets them log in or out.
 */
public class StatusFragment extends ValriVikFragment {

    /**
     * Ties the logout request sent from showStatus to the handler set up in onActivityCreated.
     */
    private static final String LOGOUT_CALL_REQUEST_ID = "LOGOUT_CALL_REQUEST_ID";

    /**
     * Obtained in onCreate. updateDisplay sends its attribute request through it, so it must be
     * set before the first onResume.
     */
    private AuthWorker worker;

    /**
     * Holds the subscriptions of the current attribute request. It is cleared before each new
     * request and in onPause, so a paused fragment keeps no observers.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public StatusFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        worker = createOrGetWorker(this, AuthWorker.class);
    }

    /**
     * Root view returned by onCreateView. showStatus finds all of its views through it, and it
     * shows the progress of each attribute request.
     */
    private ColorfulSwipeRefreshLayout pullRefreshLayout = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        safeCallOnParent(ValriVikActivity.class, (activity -> {
            activity.getSupportActionBar().setTitle(getString("account_title"));
        }));
        // main view
        pullRefreshLayout = new ColorfulSwipeRefreshLayout(getContext());
        // The inflated layout is wrapped in the refresh layout, which becomes the fragment's root.
        pullRefreshLayout.addView(inflater.inflate(R.layout.auth_status_frag, container, false));
        pullRefreshLayout.setOnRefreshListener(
                StatusFragment.this::updateDisplay);
        // swiping down is disabled, the updating is handled manually
        pullRefreshLayout.setEnabled(false);
        return pullRefreshLayout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        safeCallOnParent(ValriVikActivity.class, activity -> {
            // Runs when the session-destroy call returns. The response content is not inspected,
            // so the local sign-out below follows any response delivered here.
            activity.setupGenericCallHandler(LOGOUT_CALL_REQUEST_ID,
                    new GenericCallHandler<AuthenticationLogoutResponse>() {
                        @Override
                        public void onResponse(Bundle requestExtras,
                                               AuthenticationLogoutResponse response) {
                            final String variant = safeFunctionCallOnParent(
                                    ValriVikActivity.class,
                                    ValriVikActivity::getVariant);
                            safeCallOnParent(GlobalContext.class, context -> {
                                // Local sign-out for this variant: the username and both tokens
                                // are cleared, then web storage and cookies are wiped, so web
                                // content starts without the old session.
                                context.setUsername(variant, null);
                                context.setAuthTokens(variant, null, null);
                                WebStorage.getInstance().deleteAllData();
                                CookieManager.getInstance().removeAllCookies(null);

                                // Delete the files and cache dirs
                                FileUtils.delete(context.getExternalFilesDirIfPossible(null));
                                FileUtils.delete(context.getExternalCacheDirIfPossible());

                                // Internal files and cache are removed as well as the external
                                // ones above.
                                FileUtils.delete(context.getFilesDir());
                                FileUtils.delete(context.getCacheDir());

                                // Sends the refreshWidget action to the dashboard plugin through a
                                // plugin URI.
                                context.openUrl(context,
                                        ClientUriUtils.createPluginUri(context, "dashboard",
                                                null, "refreshWidget", null));
                            });
                            // Refetches the attributes so the screen reflects the cleared
                            // credentials.
                            updateDisplay();
                        }
                    });
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a fresh request, which pairs with the subscriptions being cleared in
        // onPause.
        updateDisplay();
    }

    @Override
    public void onPause() {
        super.onPause();
        subscriptions.clear();
    }

    private void updateDisplay() {
        // Drops the previous request's subscriptions, so retries and repeated resumes do not stack
        // observers.
        subscriptions.clear();
        // The order of attributeNames matters: showStatus reads the first name at index 0 and the
        // last name at index 1 of userAttributes.
        final UserAttributesRequest req = new UserAttributesRequest.Builder()
                .attributeNames(Arrays.asList("firstname", "lastname")) // the first and last name
                .requestAdditionalAttributes(true)  // plus the additional ones
                .build();
        final ObservableThriftCall<UserAttributesResponse> call =
                worker.methodCall(AuthenticationServiceClient
                        .GetUserAttributesCall.class, req);
        final RequestObserver<UserAttributesResponse> o =
                new RequestObserver<UserAttributesResponse>() {
                    @Override
                    public void onEmit(UserAttributesResponse response) {
                        Timber.v("resp: " + response);
                        showStatus(response);
                    }

                    @Override
                    public void onErrorRetry() {
                        // A failed request is retried by starting over, and that clears these
                        // subscriptions first.
                        updateDisplay();
                    }

                    @Override
                    public void onAuthenticationError() {
                        // An authentication error means there is no usable session, so the
                        // signed-out version is shown.
                        showStatus(null);
                    }
                };
        // Feeds the call's working state to pullRefreshLayout through the glue from getGlueFor, so
        // its progress indicator follows the request.
        subscriptions.add(call.subscribeToWorkingStateChange(ObservableThriftCall.getGlueFor(pullRefreshLayout)));
        call.invalidateCache();
        subscriptions.add(call.subscribeToData(o));
    }

    // pass null to show the 'not logged in' version
    private void showStatus(@Nullable UserAttributesResponse status) {
        // if we are logged in, we display the first and last name and the logout button
        final View attributesText = pullRefreshLayout.findViewById(
                R.id.auth_status_text);
        final View logInOutButton = pullRefreshLayout.findViewById(
                R.id.auth_status_button);
        final LinearLayout additionalAttributesLayout =
                pullRefreshLayout.findViewById(R.id.auth_status_additional_attributes_layout);
        final int accentColor = ThemeUtils.getThemeAccentColor(getContext());
        final MaterialButton myProfileButton = pullRefreshLayout.findViewById(
                R.id.auth_status_my_profile_button);
        // The profile button gets the accent colour and starts hidden. Each branch below shows it
        // again only when there is a link for it.
        myProfileButton.setTextColor(accentColor);
        myProfileButton.setIconTint(ColorStateList.valueOf(accentColor));
        myProfileButton.setVisibility(View.GONE);

        attributesText.setVisibility(View.VISIBLE);
        logInOutButton.setVisibility(View.VISIBLE);
        // The extra-attributes block is shown only for a non-null status with at least one
        // additional attribute; a null list counts as empty.
        additionalAttributesLayout.setVisibility(
                status != null && !CollectionUtils.treatNullAsEmpty(status.additionalAttributes)
                        .isEmpty() ? View.VISIBLE : View.GONE);
        // Rows from the previous call are removed so that a refresh does not duplicate them.
        additionalAttributesLayout.removeAllViews();

        // first and last names are at the first two positions
        final String attrFirstName = status == null ? null : status.userAttributes.get(0);
        final String attrLastName = status == null ? null : status.userAttributes.get(1);

        // The signed-in version needs both names. A null status, or either name missing, falls
        // through to the signed-out version.
        if (attrFirstName != null && attrLastName != null) {
            for (final AuthenticationUserAttribute additionalAttribute : CollectionUtils.treatNullAsEmpty(
                    status.additionalAttributes)) {
                // One row per additional attribute. Each row is inflated without being attached
                // and is added explicitly below.
                final View viewAdditionalAttribute =
                        getLayoutInflater().inflate(R.layout.auth_additional_attribute_layout,
                                additionalAttributesLayout, false);
                ((TextView) viewAdditionalAttribute.findViewById(
                        R.id.auth_status_additional_attribute_name)).setText(
                        additionalAttribute.name);
                ((TextView) viewAdditionalAttribute.findViewById(
                        R.id.auth_status_additional_attribute_value)).setText(
                        additionalAttribute.value);
                // A long press copies the value by opening a platform URI with the copyToClipboard
                // action and the value under the key text; returning true consumes the long press.
                viewAdditionalAttribute.setOnLongClickListener(v -> {
                    safeCallOnParent(ValriVikActivity.class,
                            activity -> {
                                activity.openUrl(ClientUriUtils.createPlatformUri(activity,
                                        null,
                                        null, "copyToClipboard",
                                        CollectionUtils.mapOf("text", additionalAttribute.value)));
                            });
                    return true;
                });
                additionalAttributesLayout.addView(viewAdditionalAttribute);
            }
            ((TextView) attributesText).setText(StringUtils.fromHtml(
                    getString(R.string.sdk_auth_logged_in_as,
                            attrFirstName, attrLastName)));
            ((TextView) logInOutButton).setText(R.string.sdk_auth_log_out);
            final String profileUrl = getString("my_profile_url");
            // The profile button appears only when a my_profile_url string is returned.
            if (profileUrl != null) {
                myProfileButton.setText(getString("my_profile_button_text"));
                myProfileButton.setVisibility(View.VISIBLE);
                myProfileButton.setOnClickListener((v) -> {
                    trackEvent("OpenProfile", null);
                    safeCallOnParent(ValriVikActivity.class,
                            activity -> activity.openUrl(profileUrl));
                });
            }
            // Logging out is confirmed in a dialog first. Cancel just closes the dialog.
            logInOutButton.setOnClickListener((v) -> new PCAlertDialogBuilder(
                    StatusFragment.this.getContext())
                    .setTitle(R.string.sdk_warning)
                    .setMessage(R.string.sdk_delete_cache_text)
                    .setPositiveButton(
                            StatusFragment.this
                                    .getString(R.string.sdk_auth_log_out),
                            (dialogInterface, i) -> {
                                trackEvent("LogOut", null);
                                // destroy the session of the stored refresh token
                                final String variant = safeFunctionCallOnParent(
                                        ValriVikActivity.class, activity -> activity.getVariant());
                                // The refresh token stored for this variant becomes the request's
                                // code. Local data is cleared only once the response reaches the
                                // handler under LOGOUT_CALL_REQUEST_ID.
                                final String refreshToken =
                                        safeFunctionCallOnParent(GlobalContext.class,
                                                globalContext -> globalContext.getRefreshToken(variant));

                                final AuthenticationLogoutRequest logoutReq =
                                        new AuthenticationLogoutRequest.Builder()
                                                .code(refreshToken)
                                                .build();
                                safeCallOnParent(ValriVikActivity.class,
                                        activity -> activity.performGenericCall(AuthWorker.class,
                                                AuthenticationServiceClient.DestroySessionCall.class,
                                                logoutReq, LOGOUT_CALL_REQUEST_ID, null));
                            })
                    .setNegativeButton(
                            StatusFragment.this
                                    .getString(R.string.sdk_cancel),
                            null)
                    .show());
        } else {
            ((TextView) attributesText).setText(R.string.sdk_auth_logged_out);
            ((TextView) logInOutButton).setText(getString("log_in"));
            // As on the login screen, an empty create_account_link counts as missing and keeps the
            // button hidden.
            @Nullable String createAccountLink = StringUtils.treatEmptyAsNull(
                    getString("create_account_link"));

            if (createAccountLink != null) {
                myProfileButton.setText(R.string.sdk_auth_dont_have_account);
                myProfileButton.setVisibility(View.VISIBLE);
                myProfileButton.setOnClickListener((v) -> {
                    trackEvent("CreateAccount", null);
                    safeCallOnParent(ValriVikActivity.class,
                            activity -> activity.openUrl(createAccountLink));
                });
            }
            // open the authentication dialog
            logInOutButton.setOnClickListener((v) -> {
                trackEvent("LogIn", null);
                // Logging in is handed to the activity's authentication dialog for this variant.
                safeCallOnParent(ValriVikActivity.class,
                        activity -> activity.openAuthenticationDialog(variant));
            });
        }
    }

    @Override
    protected String provideScreenName() {
        return "/authentication/status";
    }

}
