/*
 * Runs login in an external browser and receives the result when the app is reopened through a
 * callback URL. onCreate installs a new-intent handler on the host activity and, only on first
 * creation, opens the URL from WebLoginFragment.buildAuthUrlForBrowser through the platform
 * "openInChrome" URI. A matching callback carrying a code is passed to
 * GlobalContext.interactiveAuthFinished for the activity's variant, and the screen finishes with
 * RESULT_OK. onResume posts a check that finishes with RESULT_CANCELED if the fragment is still
 * resumed.
 */
package org.valrivik.plugin.authentication.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import java.util.Collections;

import org.valrivik.platform.android.R;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.utils.ClientUriUtils;

import timber.log.Timber;

public class ExternalLoginFragment extends ValriVikFragment {

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        safeCallOnParent(ValriVikActivity.class, activity -> {
            activity.setNewIntentHandler(newIntent -> {
                // Triggered when returning to the app by navigating to the URL authentication.plugin.valrivik.org/callback
                Uri uri = newIntent.getData();
                // An intent without data opens the browser again instead of finishing.
                if (uri == null) {
                    openExternalBrowser(activity);
                    return;
                }
                String scheme = uri.getScheme();
                String code;
                // All four conditions must hold: the scheme from pc_scheme, this authority,
                // "callback" as the last segment, and a code parameter. For example,
                // <scheme>://authentication.plugin.valrivik.org/callback?code=abc passes "abc".
                if (getString(R.string.pc_scheme).equals(scheme) &&
                        "authentication.plugin.valrivik.org".equals(uri.getAuthority())
                        && "callback".equals(uri.getLastPathSegment())
                        && (code = uri.getQueryParameter("code")) != null) {
                    safeCallOnParent(GlobalContext.class, x -> x.interactiveAuthFinished(
                            activity.getVariant(),
                            "{}",
                            code
                    ));
                } else {
                    Timber.e(new RuntimeException("ExternalLoginFragment.onNewIntent called with " + uri));
                }
                // RESULT_OK is sent even when the URI did not match and only an error was logged.
                sendResultAndFinish(Activity.RESULT_OK, new Intent());
            });

            // Only open the browser on first creation
            if (savedInstanceState == null) {
                openExternalBrowser(activity);
            }
        });
    }

    private void openExternalBrowser(ValriVikActivity activity) {
        String loginUrlForBrowser = WebLoginFragment.buildAuthUrlForBrowser(this);
        // The browser URL travels as the "url" parameter of a platform URI whose action is
        // "openInChrome".
        activity.openUrl(ClientUriUtils.createPlatformUri(activity, null, null, "openInChrome", Collections.singletonMap("url", loginUrlForBrowser)));
    }


    @Override
    public void onResume() {
        super.onResume();

        // Returning to the app without a callback means the login was cancelled.

        // Use a handler because it is triggered as part of onResume, which is illegal
        new Handler(Looper.getMainLooper()).post(() -> {
            // The check runs inside the posted task, so a fragment paused before the task runs
            // does not finish.
            if (isResumed()) {
                sendResultAndFinish(Activity.RESULT_CANCELED, new Intent());
            }
        });
    }


    @Override
    protected String provideScreenName() {
        return "/authentication";
    }
}
