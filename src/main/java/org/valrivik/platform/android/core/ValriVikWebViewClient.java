/*
 * Sends every WebView navigation decision to a Uri-to-Boolean handler chosen by the constructor,
 * and serves "fileOverRaw" platform URIs itself. The fragment constructor gives every navigation
 * to the activity's openUrl and returns true, so the WebView itself never loads it. The
 * no-argument constructor returns false, so the WebView loads everything. shouldInterceptRequest
 * fetches matching platform URIs through the app's HTTP client and streams the body back. Any
 * other request, or a failed fetch, returns null, and the WebView then loads it the default way.
 */
package org.valrivik.platform.android.core;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;
import java.util.function.Function;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.valrivik.platform.android.io.ValriVikHttpClient;
import org.valrivik.platform.android.io.RawRequestInfo;
import org.valrivik.platform.android.utils.PlatformUri;

import timber.log.Timber;

public class ValriVikWebViewClient extends WebViewClient {
    /**
     * If the handler returns true the navigation is treated as handled and the WebView does not
     * load it; if it returns false the WebView loads it inline.
     */
    private final Function<Uri, Boolean> handleUri;

    public ValriVikWebViewClient(ValriVikFragment fragment) {
        this.handleUri = uri -> {
            fragment.safeCallOnParent(
                    ValriVikActivity.class,
                    valriVikActivity -> valriVikActivity.openUrl(uri.toString())
            );
            return true;
        };
    }

    public ValriVikWebViewClient() {
        this.handleUri = uri -> false;
    }

    public ValriVikWebViewClient(Function<Uri, Boolean> handleUri) {
        this.handleUri = handleUri;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The older string overload parses the string and uses the same handler, so both WebView
        // callback paths decide the same way.
        Uri uri = Uri.parse(url);
        return handleUri.apply(uri);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        return handleUri.apply(url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        // Applinks are first rewritten to their scheme form. If that conversion yields null, the
        // request is left to default loading.
        if (url != null && GlobalContext.isApplink(url)) {
            String pcScheme = GlobalContext.applinkToPcScheme(url);
            if (pcScheme == null) return null;
            url = Uri.parse(pcScheme);
        }

        GlobalContext ctx = GlobalContext.get();

        // parse can return null for URIs that are not platform URIs, which then fall through to
        // null.
        final PlatformUri maybeRawUri = PlatformUri.parse(url);
        if (maybeRawUri != null && "fileOverRaw".equals(maybeRawUri.endpoint)) {
            Response result = null;
            try {
                // The tag gives the HTTP client the plugin id and variant, a no-op call
                // preprocessor, and an auth check that never reports an error. The URI's params
                // string is used as the URL to fetch.
                Request rawRequest = new Request.Builder()
                        .tag(new RawRequestInfo() {
                            @Override
                            public String pluginId() {
                                return maybeRawUri.pluginId;
                            }

                            @Override
                            public String variant() {
                                return maybeRawUri.variant;
                            }

                            @Override
                            public Consumer<Call> callPreprocessor() {
                                return call -> {};
                            }

                            @Override
                            public boolean checkAuthError(Response response) {
                                return false;
                            }
                        })
                        .url(maybeRawUri.params)
                        .build();

                result = ValriVikHttpClient.get(ctx).newCall(rawRequest).execute();
                // A non-success response is closed and null returned, so the WebView falls back to
                // loading the URL itself.
                if (!result.isSuccessful()) {
                    result.close();
                    return null;
                }

                ResponseBody responseBody = result.body();
                MediaType mediaType = responseBody.contentType();

                // The MIME type is rebuilt as type/subtype, and the charset defaults to UTF-8 when
                // the response names none. The body stream is handed to the WebView to read later,
                // so the response stays open on this path.
                return new WebResourceResponse(
                        mediaType.type() + "/" + mediaType.subtype(),
                        mediaType.charset(StandardCharsets.UTF_8).name(),
                        responseBody.byteStream()
                );
            } catch (Exception e) {
                // Any failure is logged, an open response is closed, and the method falls through
                // to null.
                Timber.e(e);
                if (result != null) result.close();
            }
        }

        return null;
    }
}
