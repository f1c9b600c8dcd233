/*
 * Lazily builds one shared OkHttpClient whose interceptor acts on the request tag. Requests tagged
 * with ThriftRequestInfo or RawRequestInfo are sent to the configured server base URL and get
 * device, session and settings headers from attachExtraHeaders. Their response headers are applied
 * to app state by processServerHeaders before the auth check. Thrift requests fail at once on an
 * auth error, raw requests retry after silent re-authentication, and untagged requests pass
 * through unchanged. The public static hooks let other code change how auth failures, the session
 * header and the auth scope are handled.
 */
package org.valrivik.platform.android.io;

import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.valrivik.platform.android.auth.ServerHeaderCapturer;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.errors.AuthenticationError;
import org.valrivik.platform.android.errors.LegitimateError;
import org.valrivik.platform.android.tracker.FirebaseAnalyticsTracker;
import org.valrivik.platform.android.tuple.GenericBanner;
import org.valrivik.platform.android.tuple.RichContextMenu;
import org.valrivik.platform.android.tuple.Shareable;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.StringUtils;
import org.threeten.bp.ZoneId;

import timber.log.Timber;

/**
 * Static holder for the shared OkHttpClient and the header handling used by both request paths.
 */
public class ValriVikHttpClient {

    /**
     * Replaceable test run on every tagged response; by default only status 401 counts as an auth
     * failure.
     */
    public static Function<Response, Boolean> AUTH_ERROR_CHECKER = response -> response.code() == 401;

    /**
     * Replaceable hook that writes the session id into a request, by default as
     * X-PC-AUTH-PCSESSID.
     */
    public static BiConsumer<Request.Builder, String> AUTH_SESSION_ATTACHER = (builder, sessId) -> builder.header("X-PC-AUTH-PCSESSID", sessId);

    /**
     * Replaceable hook whose result is stored on the capturer as the auth scope.
     */
    public static Function<Response, String> SCOPE_HEADER_EXTRACTOR = response -> response.header("X-PC-AUTH-SCOPE");

    /**
     * A package name found here is sent as X-PC-APP-IDENTIFIER under its mapped value; any other
     * package name is sent unchanged.
     */
    private static final Map<String, String> APP_ID_HACK = Map.of(
            "org.valrivik.pceftf2", "org.valrivik.pceftf"
    );

    public static final HttpUrl DUMMY_URL = new HttpUrl.Builder().scheme("https").host("valrivik.org").build();

    private static final Gson GSON = new Gson();

    /**
     * Built once by get and then shared by every caller.
     */
    private static OkHttpClient client = null;

    private static GlobalContext globalContext;

    private ValriVikHttpClient() {

    }

    /**
     * Class-level synchronization makes concurrent first calls build a single client; after that
     * the argument is ignored and the same client is returned.
     */
    public static synchronized OkHttpClient get(GlobalContext globalContext) {
        if (client == null) {
            client = create(globalContext);
        }
        return client;
    }

    private static OkHttpClient create(GlobalContext globalContext) {
        ValriVikHttpClient.globalContext = globalContext;
        var builder = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();

            @Nullable
            ThriftRequestInfo info = (request.tag() != null && request.tag() instanceof ThriftRequestInfo)
                    ? (ThriftRequestInfo)request.tag()
                    : null;
            if (info != null) {
                var url = HttpUrl.parse(globalContext.getModel().getServerBaseUrl()).newBuilder();
                if (info.variant() != null) {
                    url.addPathSegment(info.variant());
                }
                url.addPathSegment(info.pluginId());
                var builder2 = attachExtraHeaders(globalContext, request.newBuilder(), info)
                        .url(url.build());
                Response response = chain.proceed(builder2.build());
                // Response headers are applied before the auth check, so session updates and other
                // side effects happen even on a 401.
                processServerHeadersOrClose(globalContext, info.variant(), response, info.serverHeaderCapturer());
                // Thrift requests get a single attempt: an auth failure closes the response and
                // throws.
                if (AUTH_ERROR_CHECKER.apply(response)) {
                    response.close();
                    throw new AuthenticationError();
                }
                return response;
            }

            @Nullable
            RawRequestInfo raw = (request.tag() != null && request.tag() instanceof RawRequestInfo)
                    ? (RawRequestInfo)request.tag()
                    : null;
            if (raw != null) {
                // Computed once and reused by every attempt.
                HttpUrl modifiedUrl = overrideRawUrl(request.url(), raw.pluginId(), raw.variant());
                boolean fail = false;
                Response response = null;

                // One capturer per intercepted call, shared by all attempts and by the silent
                // re-authentication.
                ServerHeaderCapturer capturer = new ServerHeaderCapturer();

                // Retry after a silent re-authentication, at most 10 attempts in total
                int retries = 10;
                do {
                    retries--;
                    // On a retry the failed response is closed first and then silent auth runs;
                    // headers are rebuilt below so that a session id stored by it reaches the next
                    // attempt.
                    if (fail) {
                        response.close();
                        globalContext.performSilentAuth(raw.variant(), raw.callPreprocessor(), capturer);
                    }

                    var builder2 = request.newBuilder();
                    attachExtraHeaders(globalContext, builder2, raw);
                    // header() replaces earlier values, so rebuilding from the previous attempt's
                    // request does not duplicate headers.
                    request = builder2.url(modifiedUrl).build();

                    response = chain.proceed(request);

                    processServerHeadersOrClose(globalContext, raw.variant(), response, capturer);

                    // Counts as a failure if either the global checker or the request's own
                    // checkAuthError reports one.
                    fail = AUTH_ERROR_CHECKER.apply(response) || raw.checkAuthError(response);
                } while (fail && retries > 0);
                // retries drops once per attempt from 10, so by the time this runs silent auth has
                // run at most nine times; a remaining failure closes the response and throws.
                if (fail) {
                    response.close();
                    throw new AuthenticationError();
                }
                return response;
            }

            // Untagged requests are forwarded with no extra headers and no response processing.
            return chain.proceed(request);
        });
        // Redirects are not followed, so 3xx responses reach the caller as they are.
        builder.followRedirects(false).followSslRedirects(false);
        builder.connectTimeout(5, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS);
        return builder.build();
    }

    public static HttpUrl overrideRawUrl(HttpUrl url, String pluginId, @Nullable String variant) {
        HttpUrl.Builder modifiedUrl = HttpUrl.parse(GlobalContext.get().getModel().getServerBaseUrl()).newBuilder();
        if (variant != null)
            modifiedUrl.addPathSegment(variant);
        modifiedUrl.addPathSegment("raw-"+pluginId);
        for (String queryName : url.queryParameterNames()) {
            for (String queryValue : url.queryParameterValues(queryName)) {
                modifiedUrl.addQueryParameter(queryName, queryValue);
            }
        }
        return modifiedUrl.build();
    }
    /**
     * Each header() call replaces any earlier value of that name; optional headers are added only
     * when their value exists, and the same builder is returned.
     */
    public static Request.Builder attachExtraHeaders(GlobalContext globalContext, Request.Builder builder, RequestInfo info) {
        String pushNotifToken = globalContext.getPushNotifToken();
        if (pushNotifToken != null) {
            // Carriage returns and line feeds are removed because OkHttp rejects header values
            // that contain them.
            builder.header("X-PC-PUSHNOTIF-TOKEN", stripNewLines(pushNotifToken));
        }
        @Nullable
        Set<String> eventTickets = globalContext.getEventTickets();
        if (eventTickets != null) {
            // Tickets are joined with commas in the set's iteration order.
            builder.header("X-PC-EVENTS-TICKETS", stripNewLines(TextUtils.join(",", eventTickets)));
        }
        if (globalContext.getModel().getLocationSending()) {
            Location location = globalContext.getLastKnownLocation();
            if (location != null) {
                try {
                    // Sent as a JSON object holding latitude and longitude; nothing is sent when
                    // location sending is off or no location is known.
                    JSONObject loc = new JSONObject();
                    loc.put("latitude", location.getLatitude());
                    loc.put("longitude", location.getLongitude());
                    builder.header("X-PC-LOCATION", loc.toString());
                } catch(JSONException e) {
                    Timber.e(e, "Problem with JSON location");
                }
            }
        }
        builder.header("X-PC-NOTIF-AUTHORIZED", GlobalContext.areNotificationsEnabled(globalContext) ? "1" : "0");
        String blockedChannels = TextUtils.join(",", GlobalContext.blockedNotificationsChannelsIdsSorted(globalContext));
        // An empty blocked-channel list omits the header rather than sending an empty value.
        if (!blockedChannels.isEmpty()) {
            builder.header("X-PC-BLOCKED-PUSH-CHANNELS", blockedChannels);
        }
        builder.header("X-PC-DEVICE-ID", globalContext.getModel().getDeviceId());
        builder.header("X-PC-DEVICE-ANONYMOUS-ID", globalContext.getModel().getAnonymousId());
        builder.header("X-PC-PUSHNOTIF-OS", "ANDROID");
        builder.header("X-PC-APP-VERSION", globalContext.getAppVersion());
        builder.header("X-PC-OS-VERSION", Build.VERSION.RELEASE);
        builder.header("X-PC-LANG-CODE", globalContext.getCurrentLocale().getLanguage());
        builder.header("X-PC-APP-IDENTIFIER", Objects.requireNonNull(APP_ID_HACK.getOrDefault(globalContext.getPackageName(), globalContext.getPackageName())));
        if (GlobalContext.isDebugBuild()) {
            builder.header("X-PC-ENVIRONMENT", "debug");
        }
        builder.header("X-PC-TIMEZONE", ZoneId.systemDefault().getId());
        builder.header("X-PC-COLOR-BLIND-MODE", globalContext.getModel().getColorBlindMode()+"");
        builder.header("X-PC-DARK-MODE", globalContext.isDark() ? "1" : "0");
        builder.header("X-PC-SERVER-BASE-URL", globalContext.getModel().getServerBaseUrl());
        String launchUrl = info.launchUrl();
        if (launchUrl != null) {
            builder.header("X-PC-LAUNCH-URL", launchUrl);
        }
        var disp = globalContext.getSystemDisplayMetrics();
        if (disp != null) {
            builder.header("X-PC-PIXEL-POINT-RATIO", disp.density+"");
        }
        // The session id is looked up per variant and written through the replaceable
        // AUTH_SESSION_ATTACHER.
        @Nullable String sessId = globalContext.getSessionId(info.variant());
        if (sessId != null) {
            AUTH_SESSION_ATTACHER.accept(builder, stripNewLines(sessId));
        }
        @Nullable String debug = globalContext.getModel().getDebugHeader();
        if (debug != null) {
            builder.header("X-PC-DEBUG-MODE", debug);
        }
        return builder;
    }

    /**
     * As processServerHeaders, but a header it cannot process closes the response before the
     * exception goes on, since the caller then never gets the response to close.
     */
    private static void processServerHeadersOrClose(GlobalContext globalContext, @Nullable String variant, Response response, ServerHeaderCapturer capturer) {
        try {
            processServerHeaders(globalContext, variant, response, capturer);
        } catch (RuntimeException e) {
            response.close();
            throw e;
        }
    }

    /**
     * Order matters: every state change above the legitimate-error check is already applied when
     * that check throws, and the accent color after it is then skipped. Malformed JSON in the
     * banner, shareable or context menu headers, and a bad brightness number, throw runtime
     * exceptions out of this method.
     */
    public static void processServerHeaders(GlobalContext globalContext, @Nullable String variant, Response response, ServerHeaderCapturer capturer) {
        capturer.setAuthReason(StringUtils.decodeHeader(response.header("X-PC-AUTH-REASON")));
        capturer.setAuthScope(SCOPE_HEADER_EXTRACTOR.apply(response));
        @Nullable String newSessId = response.header("X-PC-UPDATE-SESSID");
        @Nullable String newRefreshToken = response.header("X-PC-UPDATE-REFRESH-TOKEN");
        // Both headers together finish an interactive login; a new session id alone only updates
        // the session; a refresh token alone is ignored.
        if (newSessId != null && newRefreshToken != null) {
            globalContext.interactiveAuthFinished(variant, newSessId, newRefreshToken);
        }
        else if (newSessId != null) {
            globalContext.updateSessionId(variant, newSessId);
        }
        @Nullable String requireLocation = response.header("X-PC-REQUIRE-LOCATION");
        if (requireLocation != null) {
            // 1 turns location sending on and any other value turns it off; with no header the
            // setting is left unchanged.
            globalContext.getModel().setLocationSending("1".equals(requireLocation));
        }
        @Nullable String gaSetUserProps = StringUtils.decodeHeader(response.header("X-PC-GA-SET-USER-PROPERTIES"));
        if (gaSetUserProps != null) {
            // Bad JSON here is only logged; properties sent before the error stay sent.
            try {
                JSONObject props = new JSONObject(gaSetUserProps);
                Iterator<String> keys = props.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    FirebaseAnalyticsTracker.getInstance().userProperty(k, props.getString(k));
                }
            } catch(JSONException e) {
                Timber.e(e);
            }
        }
        @Nullable String genericBanner = StringUtils.decodeHeader(response.header("X-PC-GENERIC-BANNER"));
        if (genericBanner != null) {
            capturer.setGenericBanner(GSON.fromJson(genericBanner, GenericBanner.class));
        }
        @Nullable String keepScrOn = StringUtils.decodeHeader(response.header("X-PC-KEEP-SCREEN-ON"));
        if (keepScrOn != null) {
            capturer.setKeepScreenOn("1".equals(keepScrOn));
        }
        @Nullable String preventScreenshot = StringUtils.decodeHeader(response.header("X-PC-PREVENT-SCREENSHOT"));
        if (preventScreenshot != null) {
            capturer.setPreventScreenshot("1".equals(preventScreenshot));
        }
        @Nullable String overrideBrightness = StringUtils.decodeHeader(response.header("X-PC-OVERRIDE-BRIGHTNESS"));
        if (overrideBrightness != null) {
            capturer.setOverrideBrightness(Float.parseFloat(overrideBrightness));
        }
        @Nullable String newUrl = StringUtils.decodeHeader(response.header("X-PC-OPEN-URL"));
        if (newUrl != null) {
            globalContext.openUrl(globalContext, newUrl);
        }

        @Nullable String shareable = StringUtils.decodeHeader(response.header("X-PC-SHAREABLE"));
        if (shareable != null) {
            capturer.setShareUrl(GSON.fromJson(shareable, Shareable.class).url);
        }

        var ctxMenuEncoded = StringUtils.decodeHeader(response.header("X-PC-CONTEXT-MENU"));
        // The header is read as a URI whose json query parameter holds the menu; a missing header
        // becomes an empty string, which has no such parameter, so nothing is set.
        var ctxMenuEncodedJson = Uri.parse(StringUtils.treatNullAsEmpty(ctxMenuEncoded)).getQueryParameter("json");
        if (ctxMenuEncodedJson != null) {
            capturer.setRichContextMenu(GSON.fromJson(ctxMenuEncodedJson, RichContextMenu.class));
        }

        // Both headers may repeat; each value is decoded, and values that decode to null are
        // dropped.
        List<String> addTickets = CollectionUtils.treatNullAsEmpty(response.headers("X-PC-ADD-EVENTS-TICKET")).stream().map(StringUtils::decodeHeader).filter(Objects::nonNull).collect(Collectors.toList());
        List<String> removeTickets = CollectionUtils.treatNullAsEmpty(response.headers("X-PC-REMOVE-EVENTS-TICKET")).stream().map(StringUtils::decodeHeader).filter(Objects::nonNull).collect(Collectors.toList());
        if (!addTickets.isEmpty() || !removeTickets.isEmpty()) {
            Set<String> curTickets = globalContext.getEventTickets();
            if (curTickets == null) {
                curTickets = new HashSet<>();
            }
            // Additions are applied before removals, so a ticket named in both ends up removed; an
            // empty result is stored as null.
            curTickets.addAll(addTickets);
            curTickets.removeAll(removeTickets);
            globalContext.setEventTickets(CollectionUtils.treatEmptyAsNull(curTickets));
        }

        @Nullable String legErr = StringUtils.decodeHeader(response.header("X-PC-LEGITIMATE-ERROR"));
        if (legErr != null) {
            @Nullable String legErrButtJson = StringUtils.decodeHeader(response.header("X-PC-LEGITIMATE-ERROR-BUTTON"));
            // The error text is required and the button JSON is optional.
            throw new LegitimateError(legErr, legErrButtJson != null ? GSON.fromJson(legErrButtJson, LegitimateError.LegitimateErrorButton.class) : null);
        }

        @Nullable String accentColor = response.header("X-PC-UPDATE-ACCENT-COLOR");
        if (accentColor != null) {
            globalContext.getModel().setAccentColorString(accentColor);
        }
    }

    /**
     * Returns null for null and removes every \n and \r, so "a\r\nb" becomes "ab".
     */
    private static String stripNewLines(@Nullable String s) {
        if (s == null) {
            return null;
        }
        return s.replace("\n", "")
                .replace("\r", "");
    }

}
