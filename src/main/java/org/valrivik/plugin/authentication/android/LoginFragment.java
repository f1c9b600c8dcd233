/*
 * Drives the username and password sign-in screen. onCreateView builds the form, shows the
 * optional help, forgot-password and create-account links, and pre-fills a remembered username.
 * The login button and the keyboard actions call performAuthentication, which stores the username
 * and sends a login request through the parent activity under LOGIN_REQUEST_ID. The handler
 * registered under that same id in onActivityCreated reads the response. Bad credentials clear the
 * password; a second-factor requirement asks for a code and resends the request with it; any other
 * status hands the session id and refresh token to GlobalContext and finishes with RESULT_OK. The
 * variant read in onCreate keys every value stored through GlobalContext.
 */
package org.valrivik.plugin.authentication.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.valrivik.platform.android.R;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.utils.DialogUtils;
import org.valrivik.platform.android.utils.StringUtils;
import org.valrivik.platform.android.utils.ThemeUtils;
import org.valrivik.plugin.authentication.thrift.AuthStatusCode;
import org.valrivik.plugin.authentication.thrift.AuthenticationLoginRequest;
import org.valrivik.plugin.authentication.thrift.AuthenticationLoginResponse;
import org.valrivik.plugin.authentication.thrift.AuthenticationServiceClient;

public class LoginFragment extends ValriVikFragment {

    /**
     * Links each login call sent by performAuthentication to the response handler registered in
     * onActivityCreated, so both places must use this same id.
     */
    private static final String LOGIN_REQUEST_ID = "LOGIN_REQUEST";

    /**
     * Key and value appended to the raw Picasso URI in loadInstitutionLogo, giving the query
     * action=get_institution_logo.
     */
    public static final String LOGIN_RAW_INSTITUTION_ICON_KEY = "get_institution_logo";
    public static final String LOGIN_RAW_ACTION_KEY = "action";

    private TextView username;
    private TextView password;
    /**
     * Variant of the parent activity, read once in onCreate and passed with every username, token
     * and login result stored through GlobalContext.
     */
    private String variant;
    private Picasso picasso;

    public LoginFragment() {
    }

    @Override
    protected String provideScreenName() {
        return "/authentication";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        variant = safeFunctionCallOnParent(ValriVikActivity.class,
                ValriVikActivity::getVariant);
        picasso = getPicasso();
        safeCallOnParent(ValriVikActivity.class, activity -> {
            // Back cancels the login: the activity finishes with RESULT_CANCELED and an empty
            // Intent, so the caller can tell this from the RESULT_OK sent after a successful
            // response.
            activity.setBackButtonInterceptor(() -> {
                activity.setResult(Activity.RESULT_CANCELED, new Intent());
                activity.finish();
                return true;
            });
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        safeCallOnParent(ValriVikActivity.class, activity -> {
            activity.setupGenericCallHandler(LOGIN_REQUEST_ID,
                    new GenericCallHandler<AuthenticationLoginResponse>() {
                        @Override
                        public void onResponse(Bundle requestExtras,
                                               AuthenticationLoginResponse response) {
                            // For a wrong username or password, the message is shown only while
                            // the view still exists. Only the password field is emptied, so the
                            // username stays for the next try.
                            if (response.statusCode == AuthStatusCode.BAD_CREDENTIALS) {
                                if (getView() != null) {
                                    showLegitimateErrorSnackBar(
                                            getString(R.string.sdk_authentication_invalid_credentials));
                                    TextView credentialsErrorText =
                                            getView().findViewById(R.id.auth_password_field);
                                    credentialsErrorText.setText(null);
                                }
                            } else if (response.statusCode == AuthStatusCode.SECOND_FACTOR_REQUIRED) {
                                // The server wants a second factor. The code typed into the dialog
                                // is sent with the same username and password in a second request,
                                // whose response comes back to this same handler.
                                safeCallOnParent(ValriVikActivity.class, innerActivity -> {
                                    DialogUtils.showInputDialog(innerActivity,
                                            getString(R.string.sdk_auth_2fa_title),
                                            getString(R.string.sdk_auth_2fa_subtitle,
                                                    username.getText().toString()),
                                            s -> {
                                                trackEvent("SecondFactorAuth", null);
                                                performAuthentication(username.getText().toString(),
                                                        password.getText().toString(), s);
                                            },
                                            editText -> {
                                                // The dialog's input gets a hint and a plain text
                                                // input type rather than a password type.
                                                editText.setHint(R.string.sdk_second_factor_hint);
                                                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                                            });
                                });
                            } else {
                                // Every status other than the two above takes this branch. The
                                // session id and refresh token are handed to GlobalContext for
                                // this variant before the activity finishes with RESULT_OK.
                                safeCallOnParent(GlobalContext.class,
                                        context -> context.interactiveAuthFinished(variant,
                                                response.sessionId, response.refreshToken));
                                sendResultAndFinish(Activity.RESULT_OK, new Intent());
                            }
                        }
                    });
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.auth_login_frag, container, false);
        safeCallOnParent(ValriVikActivity.class, activity -> {
            activity.getSupportActionBar().setTitle(getString("account_title"));
        });

        // Kept in fields because the response handler and the click listeners read them after this
        // method has returned.
        username = view.findViewById(R.id.auth_username_field);
        password = view.findViewById(R.id.auth_password_field);

        MaterialButton loginButton = view.findViewById(R.id.auth_login_button);
        loginButton.setText(getString("log_in"));
        MaterialButton forgotPasswordButton = view.findViewById(R.id.auth_forgotpassword_button);
        MaterialButton createAccountButton = view.findViewById(R.id.create_account_button);

        ImageView institutionLogoImageView = view.findViewById(R.id.auth_login_logo);
        // The same transparent drawable is used while loading and on error, so a missing logo
        // leaves an empty space instead of a broken image.
        loadInstitutionLogo().placeholder(R.drawable.sdk_transparent)
                .error(R.drawable.sdk_transparent)
                .into(institutionLogoImageView);

        ImageView helpView = view.findViewById(R.id.auth_help);
        ThemeUtils.accentTintImage(getContext(), helpView);
        // An empty setting becomes null, and that hides the help icon; a hidden icon cannot be
        // clicked, so the listener below only runs with a real URL.
        @Nullable String loginHelpUrl = StringUtils.treatEmptyAsNull(getString("login_help_url"));

        helpView.setVisibility(loginHelpUrl == null ? View.GONE : View.VISIBLE);
        helpView.setOnClickListener(v -> {
            trackEvent("OpenHelp", null);
            safeCallOnParent(ValriVikActivity.class,
                    activity -> activity.openUrl(loginHelpUrl));
        });

        // Same rule as the help link: an empty or missing link hides the button.
        @Nullable String forgotPasswordLink = StringUtils.treatEmptyAsNull(
                getString("forgot_password_link"));
        forgotPasswordButton.setVisibility(forgotPasswordLink == null ? View.GONE : View.VISIBLE);
        forgotPasswordButton.setOnClickListener(v -> {
            trackEvent("ForgotPassword", null);
            safeCallOnParent(ValriVikActivity.class,
                    activity -> activity.openUrl(forgotPasswordLink));
        });

        @Nullable String createAccountLink = StringUtils.treatEmptyAsNull(
                getString("create_account_link"));
        createAccountButton.setVisibility(createAccountLink == null ? View.GONE : View.VISIBLE);
        createAccountButton.setOnClickListener(v -> {
            trackEvent("CreateAccount", null);
            safeCallOnParent(ValriVikActivity.class,
                    activity -> activity.openUrl(createAccountLink));
        });

        // performAuthentication stores the username before sending, so a name from an earlier
        // attempt is pre-filled here and focus jumps to the password field.
        @Nullable String knownUsername = safeFunctionCallOnParent(GlobalContext.class,
                context -> context.getUsername(variant));
        if (knownUsername != null) {
            username.setText(knownUsername);
            password.requestFocus();
        }

        // A first attempt sends no second factor.
        loginButton.setOnClickListener(v -> {
            trackEvent("LogIn", null);
            performAuthentication(username.getText().toString(), password.getText().toString(),
                    null);
        });

        // Next or Done on the username keyboard moves focus to the password field. Other actions
        // return false, so their default handling still runs.
        username.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                password.requestFocus();
                return true;
            } else {
                return false;
            }
        });
        password.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                // Going through the login button means the LogIn event is tracked and the same
                // request is sent as on a tap.
                loginButton.callOnClick();
                return true;
            } else {
                return false;
            }
        });

        return view;
    }

    private RequestCreator loadInstitutionLogo() {
        // For example, the raw URI gets action=get_institution_logo appended as a query before
        // Picasso loads it.
        Uri uri = buildPicassoRawUri().appendQueryParameter(LOGIN_RAW_ACTION_KEY,
                LOGIN_RAW_INSTITUTION_ICON_KEY).build();
        return picasso.load(uri);
    }

    /**
     * secondFactor is null on the first attempt. It holds the dialog input when the server has
     * asked for a second factor.
     */
    private void performAuthentication(String username, String password, @Nullable String secondFactor) {
        final AuthenticationLoginRequest loginReq = new AuthenticationLoginRequest.Builder()
                .deviceName(GlobalContext.getDeviceName()).username(username).password(password)
                .secondFactor(secondFactor).build();

        // The username is stored before the response arrives, so it is kept even when the login
        // fails; onCreateView uses it to pre-fill the form next time.
        safeCallOnParent(GlobalContext.class, context -> context.setUsername(variant,
                loginReq.username));

        // Nothing is returned here. The response arrives in the handler registered under
        // LOGIN_REQUEST_ID in onActivityCreated.
        safeCallOnParent(ValriVikActivity.class,
                activity -> activity.performGenericCall(AuthWorker.class,
                        AuthenticationServiceClient.GetRefreshTokenCall.class, loginReq,
                        LOGIN_REQUEST_ID, null));
    }
}
