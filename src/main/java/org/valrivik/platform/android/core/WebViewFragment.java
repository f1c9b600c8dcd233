/*
 * Shows web content in a ValriVikWebView with a transparent background. The content comes from a
 * URL, an HTML string or a local file, chosen from the arguments in that order of priority.
 * Optional arguments set the action bar title, allow zoom in wrapped HTML, load http(s) links
 * inline, and delete the source file. HTML and file content are wrapped by HtmlUtils and loaded
 * against a fixed base URL. A file marked for deletion is remembered in onCreateView and removed
 * in onDestroy, unless the activity is only changing configuration.
 */
package org.valrivik.platform.android.core;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

import org.valrivik.platform.android.utils.HtmlUtils;
import org.valrivik.platform.android.utils.IOUtils;

import timber.log.Timber;

public class WebViewFragment extends ValriVikFragment {
    // one of : required
    public static final String ARG_BODY_URL_KEY = "ARG_BODY_URL_KEY";
    public static final String ARG_BODY_HTML_KEY = "ARG_BODY_HTML_KEY";
    public static final String ARG_BODY_FILE_KEY = "ARG_BODY_FILE_KEY";

    // optional
    public static final String ARG_APPBAR_TITLE_KEY = "ARG_APPBAR_TITLE_KEY";
    public static final String ARG_ALLOW_ZOOM_KEY = "ARG_ALLOW_ZOOM_KEY";
    public static final String ARG_OPEN_HTTP_LINKS_IN_PLACE_KEY = "ARG_OPEN_HTTP_LINKS_IN_PLACE_KEY";
    public static final String ARG_DELETE_FILE_KEY = "ARG_DELETE_FILE_KEY";

    /**
     * Non-null only for a file body with ARG_DELETE_FILE_KEY true; onDestroy deletes this path.
     */
    private String filePathToDelete;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();

        Function<Uri, Boolean> uriHandler = null;
        // The custom handler is created only when this flag is true; otherwise null is passed to
        // the WebView.
        if (args != null && args.getBoolean(ARG_OPEN_HTTP_LINKS_IN_PLACE_KEY, false)) {
            uriHandler = (uri -> {

                // For example, a "tel" link fails the regex and goes to the activity, while
                // "HTTPS" is lowercased to "https", matches, and loads inline unless it is an
                // applink.
                if (!uri.getScheme().toLowerCase().matches("^https?$") || GlobalContext.isApplink(uri)) {
                    safeCallOnParent(
                            ValriVikActivity.class,
                            parent -> parent.openUrl(uri.toString())
                    );
                    return true;
                }

                // If this returns false, webview will handle the uri and load the page inline.
                return false;
            });
        }
        // isDark is inherited from ValriVikFragment.
        final WebView view = new ValriVikWebView(this, uriHandler, false, isDark);
        view.getSettings().setDomStorageEnabled(true);

        view.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }
        });
        // A transparent background lets the fragment's container show through around the page
        // content.
        view.setBackgroundColor(Color.TRANSPARENT);

        if (args != null) {
            // The title is set on the parent activity's action bar, not inside the web content.
            if (args.containsKey(ARG_APPBAR_TITLE_KEY)) {
                safeCallOnParent(ValriVikActivity.class, parent -> {
                    parent.getSupportActionBar().setTitle(args.getString(ARG_APPBAR_TITLE_KEY));
                });
            }

            // Pinch zoom is enabled, but the on-screen zoom buttons are hidden.
            view.getSettings().setBuiltInZoomControls(true);
            view.getSettings().setDisplayZoomControls(false);
            boolean allowZoom = false;
            if (args.containsKey(ARG_ALLOW_ZOOM_KEY) && args.getBoolean(ARG_ALLOW_ZOOM_KEY)) {
                allowZoom = true;
            }

            // If several body keys are present, URL wins over HTML, and HTML wins over file.
            if (args.containsKey(ARG_BODY_URL_KEY)) {
                view.loadUrl(args.getString(ARG_BODY_URL_KEY));
            } else if (args.containsKey(ARG_BODY_HTML_KEY)) {
                // The fixed base URL is what relative links and resources in the wrapped HTML
                // resolve against.
                view.loadDataWithBaseURL(
                        "https://backend.valrivik.org/",
                        HtmlUtils.htmlWrapper(
                                getContext(),
                                args.getString(ARG_BODY_HTML_KEY),
                                "",
                                true,
                                allowZoom
                        ),
                        "text/html",
                        "UTF-8",
                        null
                );
            } else if (args.containsKey(ARG_BODY_FILE_KEY)) {
                // The path is recorded before the read is attempted, so it is deleted on destroy
                // even if reading fails.
                filePathToDelete = args.getBoolean(ARG_DELETE_FILE_KEY, false) ?
                        args.getString(ARG_BODY_FILE_KEY) : null;
                File file = new File(args.getString(ARG_BODY_FILE_KEY));
                try {
                    // The whole file is read into one string as UTF-8 before being wrapped the
                    // same way as ARG_BODY_HTML_KEY content.
                    final String fileContent = IOUtils.fromStream(new FileInputStream(file), StandardCharsets.UTF_8);
                    view.loadDataWithBaseURL(
                            "https://backend.valrivik.org/",
                            HtmlUtils.htmlWrapper(
                                    getContext(),
                                    fileContent,
                                    "",
                                    true,
                                    allowZoom
                            ),
                            "text/html",
                            "UTF-8",
                            null
                    );
                } catch (FileNotFoundException e) {
                    // A missing file is only logged, and the WebView is left without content.
                    Timber.e(e, "Failed to read " + args.getString(ARG_BODY_FILE_KEY));
                }
            }
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skipping deletion during a configuration change keeps the file for the recreated
        // fragment, which reads the same arguments again.
        safeCallOnParent(ValriVikActivity.class, parent -> {
            if (filePathToDelete != null) {
                if (!parent.isChangingConfigurations()) {
                    new File(filePathToDelete).delete();
                }
            }
        });
    }
}
