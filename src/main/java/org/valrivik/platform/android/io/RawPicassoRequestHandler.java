/*
 * Serves Picasso requests for two special hosts by fetching the image through downloadImage and
 * decoding it with Picasso's own stream decoder. Volatile requests go straight from network to
 * bitmap. Other requests take a per-URI lock. On a cache hit they decode the cached file and start
 * a thread that refreshes it. On a miss they download while copying the bytes into the cache file.
 * Flags from the response headers are kept as empty marker files beside the image, and these
 * decide the file name and whether processBitmap tints the result.
 */
package org.valrivik.platform.android.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import okio.Okio;
import okio.Source;

import org.apache.commons.io.input.TeeInputStream;
import org.javatuples.Triplet;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.utils.BitmapUtils;
import org.valrivik.platform.android.utils.HashingUtils;
import org.valrivik.platform.android.utils.IOUtils;

import timber.log.Timber;

/**
 * Loads images through ValriVikHttpClient's raw requests and caches them on disk.
 * Images are cached in the raw-picasso-cache directory, under the sha1 of the request URI:
 *   - [sha1]: the image itself (with a _dark or _light suffix if it is theme dependent),
 *   - [sha1]_monochrome: the image is tinted according to the theme if this file exists,
 *   - [sha1]_theme_dependent: a separate image is cached for each theme if this file exists.
 * Requests on the volatile host are not cached.
 */
public class RawPicassoRequestHandler extends RequestHandler {
    /**
     * Uses its own plain OkHttpClient, so the ValriVikHttpClient interceptor and its silent
     * re-authentication never run for images. URL and headers are built in downloadImage instead.
     */
    private final Context context;
    private final Downloader downloader;

    public final static String RAW_PICASSO_REQUEST = "raw-picasso.mobile-platform.example";
    public final static String RAW_PICASSO_VOLATILE_REQUEST = "raw-picasso-volatile.mobile-platform.example";

    /**
     * The application context must be a GlobalContext, since theme checks and header building cast
     * it and would otherwise throw ClassCastException.
     */
    public RawPicassoRequestHandler(Context context) {
        this.context = context;
        this.downloader = new OkHttp3Downloader(new OkHttpClient());
    }

    @Override
    public boolean canHandleRequest(Request data) {
        // Matching is an exact, case-sensitive comparison of the authority; a URI without an
        // authority yields null and matches neither constant.
        return RAW_PICASSO_REQUEST.equals(data.uri.getAuthority()) || RAW_PICASSO_VOLATILE_REQUEST.equals(data.uri.getAuthority());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        // Nothing here touches the disk, the try block closes the body, and only the monochrome
        // flag is applied; the theme-dependent flag has no effect on this path.
        if (RAW_PICASSO_VOLATILE_REQUEST.equals(request.uri.getAuthority())) {
            var res = downloadImage(request.uri);
            try (InputStream body = res.getValue0()) {
                var img = decodeStream(Okio.source(body), request);
                return new Result(processBitmap(img, res.getValue1()), Picasso.LoadedFrom.NETWORK);
            }
        }

        // Only one load per URI in this process reads or creates its cache entry at a time.
        synchronized (request.uri.toString().intern()) { // .intern() makes sure the locks for the same URL are the same object.
            var baseCacheFile = getCacheDir(context, request.uri);
            var cacheFileAsMonochrome = new File(baseCacheFile.second+"_monochrome");
            var cacheFileAsThemeDependent = new File(baseCacheFile.second+"_theme_dependent");
            // The theme-dependent marker picks the file: with the marker and a dark theme, <sha1>
            // becomes <sha1>_dark; without the marker the plain <sha1> file is used.
            var cacheFile = themeDependentCacheFileName(context, cacheFileAsThemeDependent.exists(), baseCacheFile.second);
            if (new File(cacheFile).exists()) {
                // A hit returns the cached copy at once and refreshes it in the background, so a
                // changed server image shows up only on a later load.
                updateInBackground(cacheFileAsMonochrome, cacheFileAsThemeDependent, cacheFile, request.uri);
                try (Source source = Okio.source(new File(cacheFile))) {
                    var img = decodeStream(source, request);
                    return new Result(processBitmap(img, cacheFileAsMonochrome.exists()), Picasso.LoadedFrom.DISK);
                }
            }
            else {
                var downloadRes = downloadImage(request.uri);
                try (InputStream body = downloadRes.getValue0()) {
                    // Creates the cache directory on first use; the result is ignored, as an
                    // existing directory also returns false.
                    new File(baseCacheFile.first).mkdirs();
                    // The name comes from the freshly downloaded theme flag, not the marker, which
                    // may not exist yet; the tee copies each byte the decoder reads into the cache
                    // file, so the body is read only once.
                    var img = IOUtils.safeWriteToFile(themeDependentCacheFileName(context, downloadRes.getValue2(), baseCacheFile.second), destStream -> decodeStream(Okio.source(new TeeInputStream(body, destStream)), request));
                    saveState(cacheFileAsMonochrome, downloadRes.getValue1());
                    saveState(cacheFileAsThemeDependent, downloadRes.getValue2());
                    return new Result(processBitmap(img, downloadRes.getValue1()), Picasso.LoadedFrom.NETWORK);
                }
            }
        }
    }

    /**
     * Each call starts a new thread. A 404 removes the image and both markers so that the next
     * load downloads again, while other I/O failures are only logged and leave the cache as it
     * was.
     */
    private void updateInBackground(File cacheFileAsMonochrome, File cacheFileAsThemeDependent, String cacheFile, Uri uri) {
        (new Thread(() -> {
            synchronized (cacheFile.intern()) { // .intern() makes sure the locks for the same file are the same object
                try {
                    Triplet<InputStream, Boolean, Boolean> res = downloadImage(uri);
                    IOUtils.safeWriteToFile(cacheFile, res.getValue0());
                    saveState(cacheFileAsMonochrome, res.getValue1());
                    saveState(cacheFileAsThemeDependent, res.getValue2());
                } catch (ImageNotFoundException e) {
                    new File(cacheFile).delete();
                    cacheFileAsMonochrome.delete();
                    cacheFileAsThemeDependent.delete();
                } catch (IOException e) {
                    Timber.w(e, "Background image update failed");
                }
            }
        })).start();
    }

    /**
     * Appends _dark or _light from the current theme only when themeDependent is true; e.g. base
     * .../raw-picasso-cache/<sha1> in light mode gives .../raw-picasso-cache/<sha1>_light.
     */
    public static String themeDependentCacheFileName(Context context, boolean themeDependent, String baseFileName) {
        return themeDependent ? baseFileName + (((GlobalContext)context.getApplicationContext()).isDark() ? "_dark" : "_light") : baseFileName;
    }

    /**
     * Marker files are empty and only their existence carries the flag; the booleans from
     * createNewFile and delete are ignored.
     */
    private void saveState(File file, boolean state) throws IOException {
        if (state) file.createNewFile();
        else file.delete();
    }

    /**
     * Downloads the image.
     * Metadata (monochrome, theme dependent) is returned together with the stream.
     */
    private Triplet<InputStream, Boolean, Boolean> downloadImage(Uri uri) throws IOException {
        // The last path segment is the plugin id, and the first is the variant when there are two
        // or more: /v1/logo gives variant v1 and plugin logo, while /logo gives no variant.
        var segments = uri.getPathSegments();
        @Nullable String variant = segments.size() > 1 ? segments.get(0) : null;
        String pluginId = segments.get(segments.size() - 1);
        HttpUrl url = ValriVikHttpClient.overrideRawUrl(HttpUrl.parse(uri.toString()), pluginId, variant);
        var req = new okhttp3.Request.Builder().url(url);
        GlobalContext globalContext = ((GlobalContext)context.getApplicationContext());
        req = ValriVikHttpClient.attachExtraHeaders(globalContext, req, RequestInfo.of(pluginId, variant));
        okhttp3.Response res = downloader.load(req.build());
        // A 404 gets its own exception type so updateInBackground can clear the entry; load lets
        // it pass as an ordinary IOException.
        if (res.code() == 404) {
            res.close();
            throw new ImageNotFoundException();
        }
        if (res.isSuccessful()) {
            // A flag is set only when its header is exactly 1; an absent header means false.
            boolean isMonochrome = "1".equals(res.header("X-PC-MONOCHROME-ICON"));
            boolean isThemeDependent = "1".equals(res.header("X-PC-THEME-DEPENDENT"));
            // The body stream is returned open and the caller must close it.
            return new Triplet<>(res.body().byteStream(), isMonochrome, isThemeDependent);
        }
        else {
            res.close();
            throw new IOException("Raw Picasso Request returned status code " + res.code());
        }
    }

    /**
     * Tints the image according to the theme if it is monochrome.
     */
    private Bitmap processBitmap(Bitmap input, boolean theme) {
        // The theme parameter is the monochrome flag: white tint on a dark theme, black on a light
        // one; the input is recycled, so callers may use only the returned bitmap.
        if (theme) {
            Bitmap img = BitmapUtils.tintImage(input, ((GlobalContext) context.getApplicationContext()).isDark() ? Color.WHITE : Color.BLACK);
            input.recycle();
            return img;
        } else {
            return input;
        }
    }

    /**
     * Calls Picasso's static BitmapHunter.decodeStream(Source, Request) by reflection; any
     * reflective failure, including an exception thrown inside the decoder, surfaces as
     * IOException.
     */
    private Bitmap decodeStream(Source source, Request request) throws IOException {
        try {
            Class<?> clazz = Class.forName("com.squareup.picasso.BitmapHunter");
            Method method = clazz.getDeclaredMethod("decodeStream", Source.class, Request.class);
            method.setAccessible(true);
            return (Bitmap) method.invoke(null, source, request);
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }

    private static class ImageNotFoundException extends IOException {

    }

    /**
     * Returns the cache directory, ending in a slash, and the entry's base path, which is that
     * directory plus the sha1 of the full URI string.
     */
    public static Pair<String, String> getCacheDir(Context context, Uri uri) {
        var baseCacheDir = context.getCacheDir().getAbsolutePath()+"/raw-picasso-cache/";
        return Pair.create(baseCacheDir, baseCacheDir + HashingUtils.sha1(uri.toString()));
    }

}
