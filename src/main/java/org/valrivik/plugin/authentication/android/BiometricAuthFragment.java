/*
 * Asks the user to confirm with biometrics or device credentials, then reports the outcome to the
 * host activity. onCreate reads the reason text, builds the prompt and its callback, restores
 * saved state and routes the back button to a cancel result. onActivityCreated registers the
 * handler for NOTIFY_SERVER_REQUEST_ID. A successful prompt sends PerformedBiometricAuthCall
 * through AuthWorker under that id, and the handler finishes with RESULT_OK when the response
 * arrives. onResume re-shows a saved error, rejects a missing screen lock or a mismatched lock
 * state, or else posts the prompt once. Every error goes through showError, whose dialog finishes
 * with RESULT_CANCELED.
 */
package org.valrivik.plugin.authentication.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import org.valrivik.platform.android.R;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.utils.DialogUtils;
import org.valrivik.plugin.authentication.thrift.AuthenticationServiceClient;
import org.valrivik.plugin.authentication.thrift.BiometricAuthResponse;

import timber.log.Timber;

public class BiometricAuthFragment extends ValriVikFragment {

    /**
     * Key inside the "EXTRAS_BUNDLE" argument bundle; its value becomes the prompt subtitle.
     */
    public static final String AUTHENTICATION_REASON_KEY = "reason";

    private static final String ERROR_MESSAGE_STATE_KEY = "ERROR_MESSAGE_STATE";
    private static final String AUTH_STARTED_STATE_KEY = "AUTH_STARTED_STATE";

    /**
     * Links the performGenericCall in the success callback to the handler registered in
     * onActivityCreated.
     */
    private static final String NOTIFY_SERVER_REQUEST_ID = "NOTIFY_SERVER_REQUESTID";

    private String reasonText;
    /**
     * Set by showError and saved across recreation, so onResume shows the same error again instead
     * of prompting.
     */
    private String errorMessage;

    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;

    private String variant;
    /**
     * Saved in instance state, so a recreated fragment does not launch a second prompt.
     */
    private boolean authStarted = false;
    /**
     * Not saved, so after recreation it starts false and onResume shows the stored error once
     * more.
     */
    private boolean errorAlertShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle argumentsBundle = getArguments();
        if (argumentsBundle != null) {
            Bundle extrasBundle = argumentsBundle.getBundle("EXTRAS_BUNDLE");
            if (extrasBundle != null) {
                reasonText = extrasBundle.getString(AUTHENTICATION_REASON_KEY);
            }
        }

        biometricPrompt = new BiometricPrompt(getActivity(),
                ContextCompat.getMainExecutor(getContext()), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                // ERROR_CANCELED while the fragment is not resumed is ignored, so pausing during
                // the prompt does not end the flow with an error.
                if (!isResumed() && errorCode == BiometricPrompt.ERROR_CANCELED) {
                    // Making the BiometricPrompt disappear while still loading triggers an error
                    return;
                }
                if (errorCode == BiometricPrompt.ERROR_USER_CANCELED) {
                    // User cancellation is not shown as an error, the screen is just closed
                    safeCallOnParent(ValriVikActivity.class, activity -> {
                        sendResultAndFinish(Activity.RESULT_CANCELED, new Intent());
                    });
                    return;
                }
                showError(errString.toString());
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                // Local success is not the final result. The server is notified, and RESULT_OK
                // comes only from the handler's onResponse. The request is null because AuthWorker
                // builds this call without one.
                safeCallOnParent(ValriVikActivity.class, activity -> {
                    activity.performGenericCall(AuthWorker.class, AuthenticationServiceClient.PerformedBiometricAuthCall.class, null, NOTIFY_SERVER_REQUEST_ID, null);
                });
            }

            @Override
            public void onAuthenticationFailed() {
                // We don't provide feedback here, the failure feedback is handled by the system
            }
        });
        // Device credentials such as a PIN may replace biometrics. Confirmation is required, so a
        // passive biometric such as a face match still needs an explicit tap.
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.sdk_confirmation))
                .setSubtitle(reasonText)
                .setDeviceCredentialAllowed(true) // Allow PIN authentication
                .setConfirmationRequired(true)
                .build();

        // The variant is read once here and used by onResume for the screen-lock-at-login check.
        variant = safeFunctionCallOnParent(ValriVikActivity.class, activity -> activity.getVariant());

        if (savedInstanceState != null) {
            errorMessage = savedInstanceState.getString(ERROR_MESSAGE_STATE_KEY, null);
            authStarted = savedInstanceState.getBoolean(AUTH_STARTED_STATE_KEY, false);
        }

        // A back press finishes with RESULT_CANCELED, and the interceptor returns true.
        safeCallOnParent(ValriVikActivity.class, x -> x.setBackButtonInterceptor(() -> {
            sendResultAndFinish(Activity.RESULT_CANCELED, new Intent());
            return true;
        }));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ERROR_MESSAGE_STATE_KEY, errorMessage);
        outState.putBoolean(AUTH_STARTED_STATE_KEY, authStarted);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // All results of the server notification arrive here. Cancellation and any error end the
        // screen through sendResultAndFinish or showError.
        safeCallOnParent(ValriVikActivity.class, x -> x.setupGenericCallHandler(
                NOTIFY_SERVER_REQUEST_ID,
                new GenericCallHandler<BiometricAuthResponse>() {
                    @Override
                    public void onResultCanceled(Bundle extras) {
                        sendResultAndFinish(Activity.RESULT_CANCELED, new Intent());
                    }

                    @Override
                    public void onGenericError(Throwable throwable) {
                        showError(getString(R.string.sdk_error));
                    }

                    @Override
                    public void onResponse(@Nullable Bundle extras, BiometricAuthResponse response) {
                        sendResultAndFinish(Activity.RESULT_OK, new Intent());
                    }
                }
        ));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Empty the title bar
        safeCallOnParent(ValriVikActivity.class, x -> {
            ActionBar actionBar = x.getSupportActionBar();
            actionBar.setTitle("");
        });
        // A bare TextView is the content, because the visible UI is the system prompt and the
        // dialogs.
        return new TextView(getContext());
    }


    @Override
    public void onResume() {
        super.onResume();

        safeCallOnParent(ValriVikActivity.class, activity -> {
            // A pending error takes priority and no prompt is shown. The dialog appears only if
            // this instance has not shown it yet.
            if (errorMessage != null) {
                if (!errorAlertShown) {
                    showError(errorMessage);
                }
                return;
            }
            GlobalContext globalContext = (GlobalContext) activity.getApplicationContext();
            // Without a screen lock the flow ends in an error dialog instead of a prompt.
            if (!globalContext.hasScreenLock()) {
                showError(getString(R.string.sdk_secure_access_needed));
                return;
            }

            // Don't show a biometric prompt without the password authentication
            // since this would be a higher security level than the one required by the current auth variant.
            if (!globalContext.getScreenLockStateAtLogin(variant)) {
                Timber.e(new RuntimeException("This should never happen. Malicious user?"));
                showError(getString(R.string.sdk_error));
            } else if (!authStarted) {
                // Set before posting, so a further onResume before the posted task runs does not
                // queue another prompt.
                authStarted = true;
                // This needs a handler because it isn't callable in onResume apparently
                new Handler(Looper.getMainLooper()).post(() -> {
                    biometricPrompt.authenticate(promptInfo);
                });
            }
        });
    }

    /**
     * Stores the message so onSaveInstanceState keeps it, marks the alert as shown, and finishes
     * with RESULT_CANCELED when the dialog's callback runs.
     */
    private void showError(String errorMessage) {
        this.errorMessage = errorMessage;
        errorAlertShown = true;
        DialogUtils.alert(getContext(), null, errorMessage, () -> {
            sendResultAndFinish(Activity.RESULT_CANCELED, new Intent());
        });
    }
}
