/*
 * Shows the web login page in a WebView and turns the page's redirect back into the app into a
 * login result for the hosting activity. onCreateView builds the login URL with
 * buildAuthUrlForBrowser and loads it. It also installs a URL handler that looks only at URLs in
 * the app's own scheme, including app links that map to it. A "code" query parameter finishes
 * authentication and closes with RESULT_OK. An "access_denied" error wipes web storage and cookies
 * and reloads the same URL. Pressing back instead closes the activity with RESULT_CANCELED.
 */
package org.valrivik.plugin.authentication.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebView;

import java.util.function.Function;

import okhttp3.HttpUrl;

import org.valrivik.platform.android.R;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.core.ValriVikWebView;
import org.valrivik.platform.android.io.ValriVikHttpClient;
import org.valrivik.platform.android.utils.ValriVikUtils;

import timber.log.Timber;

/**
 * Displays the web login page inside the plugin and processes the returned authorization code.
 */
public class WebLoginFragment extends ValriVikFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The interceptor returns true, so the activity treats back as handled and finishes with
        // RESULT_CANCELED and an empty Intent.
        safeCallOnParent(ValriVikActivity.class, valriVikActivity ->
                valriVikActivity.setBackButtonInterceptor(() -> {
                    valriVikActivity.setResult(Activity.RESULT_CANCELED, new Intent());
                    valriVikActivity.finish();
                    return true; // Back button was intercepted
                }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read once here; the handler below captures it, so a later code is reported under the
        // same variant.
        String variant = safeFunctionCallOnParent(ValriVikActivity.class, ValriVikActivity::getVariant);
        safeCallOnParent(ValriVikActivity.class, a -> a.getSupportActionBar().setTitle(getString("account_title")));

        String webLoginUrl = buildAuthUrlForBrowser(this);

        // Returning false leaves the URL unhandled. Returning true means the fragment acted on it,
        // by finishing, reloading or showing an error.
        Function<Uri, Boolean> urlHandler = url -> {
            Uri uri;
            // App links are first mapped to the app scheme; a link with no mapping is left
            // unhandled.
            if (GlobalContext.isApplink(url)) {
                String pcUrl = GlobalContext.applinkToPcScheme(url);
                if (pcUrl == null) {
                    return false;
                }
                uri = Uri.parse(pcUrl);
            } else {
                uri = url;
            }
            if (!getString(R.string.pc_scheme).equals(uri.getScheme())) {
                return false;
            }
            String code = uri.getQueryParameter("code");
            String error = uri.getQueryParameter("error");
            // A code takes priority over any error in the same URL.
            if (code != null) {
                safeCallOnParent(GlobalContext.class, context ->
                        context.interactiveAuthFinished(variant, "{}", code));
                // authentication succeeded
                sendResultAndFinish(Activity.RESULT_OK, new Intent());
            } else if ("access_denied".equals(error)) {
                // Clear cookies and local storage, then reload the login page.
                Timber.w("Got access_denied error from uri: " + url);
                // Storage and cookies are cleared before the reload, so the login page starts
                // without the previous session.
                WebStorage.getInstance().deleteAllData();
                CookieManager.getInstance().removeAllCookies(null);
                ((WebView) getView()).loadUrl(webLoginUrl);
            } else {
                // A scheme URL with neither a code nor "access_denied" is still reported as
                // handled, after showing a retry prompt.
                showErrorRetrySnackBar(null);
            }
            return true;
        };

        // getView() in the access_denied branch is this WebView, which is why that cast holds.
        WebView wv = new ValriVikWebView(this, urlHandler, false, isDark);
        wv.getSettings().setDomStorageEnabled(true);
        wv.loadUrl(webLoginUrl);

        return wv;
    }

    /**
     * Static so other fragments can build the same URL. The query parameters are added in this
     * order: device_name, app_identifier, action=start_authentication, then environment=debug only
     * in debug builds.
     */
    public static String buildAuthUrlForBrowser(ValriVikFragment fragment) {
        String pluginId = ValriVikUtils.pluginIdFromClass(fragment.getClass());
        String variant = fragment.safeFunctionCallOnParent(ValriVikActivity.class, ValriVikActivity::getVariant);
        String packageName = fragment.safeFunctionCallOnParent(GlobalContext.class, GlobalContext::getPackageName);

        HttpUrl.Builder builder = ValriVikHttpClient.DUMMY_URL.newBuilder()
                .addQueryParameter("device_name", GlobalContext.getDeviceName())
                .addQueryParameter("app_identifier", packageName)
                .addQueryParameter("action", "start_authentication");
        if (GlobalContext.isDebugBuild()) {
            builder.addQueryParameter("environment", "debug");
        }

        // The finished URL goes to overrideRawUrl together with this fragment's plugin id and its
        // activity's variant.
        return ValriVikHttpClient.overrideRawUrl(builder.build(), pluginId, variant).toString();
    }

    @Override
    protected String provideScreenName() {
        return "/authentication";
    }

}
