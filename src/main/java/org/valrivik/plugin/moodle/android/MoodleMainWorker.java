/*
 * Registers, when the worker is created, a factory for each Moodle service call and for file
 * downloads, and provides static helpers that map a Moodle file to its place on external storage.
 * Each bindCall pairs a call class with an in-memory cache whose lambda builds the observable call
 * for a request. For most read calls, the lambda also configures a disk cache with a keep
 * condition and a thirty-day reuse limit. The path, size, clear and existence helpers all work
 * under the same moodle_downloads root, so downloading, checking and deleting agree on where files
 * are.
 */
package org.valrivik.plugin.moodle.android;

import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URLDecoder;

import org.valrivik.platform.android.cache.GenericInMemoryCache;
import org.valrivik.platform.android.cache.ThriftyCacheUsageMode;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikWorker;
import org.valrivik.platform.android.io.ObservableRawCall;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.utils.FileUtils;
import org.valrivik.platform.android.utils.HashingUtils;
import org.valrivik.platform.android.utils.StringUtils;
import org.valrivik.plugin.moodle.android.utils.DownloadFileCall;
import org.valrivik.plugin.moodle.thrift.MoodleAssignmentDetailsResponse2;
import org.valrivik.plugin.moodle.thrift.MoodleCourseAssignmentsResponse2;
import org.valrivik.plugin.moodle.thrift.MoodleCourseGradesResponse2;
import org.valrivik.plugin.moodle.thrift.MoodleCourseListResponse;
import org.valrivik.plugin.moodle.thrift.MoodleCourseSectionsRequest2;
import org.valrivik.plugin.moodle.thrift.MoodleCourseSectionsResponse2;
import org.valrivik.plugin.moodle.thrift.MoodleFile2;
import org.valrivik.plugin.moodle.thrift.MoodleFolderResponse;
import org.valrivik.plugin.moodle.thrift.MoodleOptionalIdRequest;
import org.valrivik.plugin.moodle.thrift.MoodlePrintFileRequest2;
import org.valrivik.plugin.moodle.thrift.MoodleServiceClient;
import org.valrivik.plugin.moodle.thrift.MoodleSimpleIdRequest;
import org.valrivik.plugin.moodle.thrift.MoodleStatusCode2;
import org.valrivik.plugin.moodle.thrift.MoodleTrackingRequest;

public class MoodleMainWorker extends ValriVikWorker {

    /**
     * Size argument given to every GenericInMemoryCache built in onCreate.
     */
    private static final int MEMORY_CACHE_MAX_SIZE = 30;
    /**
     * Thirty days in milliseconds: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000. The long suffixes
     * matter because this exceeds Integer.MAX_VALUE (2,147,483,647), so int arithmetic would
     * overflow. Cached responses at least this old are not reused.
     */
    private static final long DISK_CACHE_MAX_VALIDITY = 30L * 24L * 60L * 60L * 1000L;

    static {
        // Runs once when the class loads, before any download call is bound, giving calls keyed on
        // DownloadFileCall a 60,000 ms (one minute) read timeout.
        ObservableRawCall.setReadTimeoutMillisFor(DownloadFileCall.class, 60000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The course list's response check always returns false, so no response is flagged by its
        // content, and every response is kept in the disk cache. The cached copy is reused while
        // its lastModified time is less than DISK_CACHE_MAX_VALIDITY old. The thrift call is built
        // lazily through a supplier rather than up front.
        bindCall(MoodleServiceClient.GetCourseListCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (MoodleOptionalIdRequest request) -> {
            ObservableThriftCall<MoodleCourseListResponse> call;
            call = new ObservableThriftCall<>(getContext(), () -> new MoodleServiceClient.GetCourseListCall(request, getDummyCallback()), getThriftRequestInfo(), response -> false, request);
            call.setCacheMode(ThriftyCacheUsageMode.EMIT_TWICE, MoodleCourseListResponse.ADAPTER, true);
            call.setKeepInCacheCondition(response -> true);
            call.setUseCachedObjectCondition(response -> System.currentTimeMillis() - response.lastModified() < DISK_CACHE_MAX_VALIDITY);
            return call;
        }));

        bindCall(MoodleServiceClient.GetSectionsCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (MoodleCourseSectionsRequest2 request) -> {
            ObservableThriftCall<MoodleCourseSectionsResponse2> call;
            // Same pattern as the course list, except any status other than OK flags the response,
            // and only OK responses are written to the disk cache, so error replies are not
            // stored.
            call = new ObservableThriftCall<>(getContext(), () -> new MoodleServiceClient.GetSectionsCall(request, getDummyCallback()), getThriftRequestInfo(), response -> MoodleStatusCode2.OK != response.statusCode, request);
            call.setCacheMode(ThriftyCacheUsageMode.EMIT_TWICE, MoodleCourseSectionsResponse2.ADAPTER, true);
            call.setKeepInCacheCondition(response -> response.statusCode == MoodleStatusCode2.OK);
            call.setUseCachedObjectCondition(response -> System.currentTimeMillis() - response.lastModified() < DISK_CACHE_MAX_VALIDITY);
            return call;
        }));

        // Folders, grades and assignment details follow the sections configuration: an OK status
        // check, an OK-only keep condition and the thirty-day reuse limit.
        bindCall(MoodleServiceClient.GetMoodleFolderCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (MoodleSimpleIdRequest request) -> {
            ObservableThriftCall<MoodleFolderResponse> call;
            call = new ObservableThriftCall<>(getContext(), () -> new MoodleServiceClient.GetMoodleFolderCall(request, getDummyCallback()), getThriftRequestInfo(), response -> MoodleStatusCode2.OK != response.statusCode, request);
            call.setCacheMode(ThriftyCacheUsageMode.EMIT_TWICE, MoodleFolderResponse.ADAPTER, true);
            call.setKeepInCacheCondition(response -> response.statusCode == MoodleStatusCode2.OK);
            call.setUseCachedObjectCondition(response -> System.currentTimeMillis() - response.lastModified() < DISK_CACHE_MAX_VALIDITY);
            return call;
        }));

        // Printing and view tracking get no cache mode or cache conditions here; only the call and
        // its status check are set up. Like the course list, tracking never flags a response by
        // its content.
        bindCall(MoodleServiceClient.PrintFileCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (MoodlePrintFileRequest2 request) -> new ObservableThriftCall<>(getContext(), () -> new MoodleServiceClient.PrintFileCall(request, getDummyCallback()), getThriftRequestInfo(), response -> MoodleStatusCode2.OK != response.statusCode, request)));

        bindCall(MoodleServiceClient.TrackViewResourceCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (MoodleTrackingRequest request) -> new ObservableThriftCall<>(getContext(), () -> new MoodleServiceClient.TrackViewResourceCall(request, getDummyCallback()), getThriftRequestInfo(), response -> false, request)));

        bindCall(DownloadFileCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (MoodleFile2 request) -> {
            ObservableRawCall<MoodleStatusCode2> call = new ObservableRawCall<>(getContext(), getRawRequestInfo(), new DownloadFileCall(getContext(), request));
            // A 407 Proxy Authentication Required status is the response this check reports as an
            // authentication error for downloads.
            call.setCheckAuthError(response -> response.code() == HttpURLConnection.HTTP_PROXY_AUTH);
            return call;
        }));

        bindCall(MoodleServiceClient.GetMoodleGradesCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (MoodleSimpleIdRequest request) -> {
            ObservableThriftCall<MoodleCourseGradesResponse2> call;
            call = new ObservableThriftCall<>(getContext(), () -> new MoodleServiceClient.GetMoodleGradesCall(request, getDummyCallback()), getThriftRequestInfo(), response -> MoodleStatusCode2.OK != response.statusCode, request);
            call.setCacheMode(ThriftyCacheUsageMode.EMIT_TWICE, MoodleCourseGradesResponse2.ADAPTER, true);
            call.setKeepInCacheCondition(response -> response.statusCode == MoodleStatusCode2.OK);
            call.setUseCachedObjectCondition(response -> System.currentTimeMillis() - response.lastModified() < DISK_CACHE_MAX_VALIDITY);
            return call;
        }));

        bindCall(MoodleServiceClient.GetAssignmentsCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (MoodleSimpleIdRequest request) -> {
            ObservableThriftCall<MoodleCourseAssignmentsResponse2> call;
            call = new ObservableThriftCall<>(getContext(), () -> new MoodleServiceClient.GetAssignmentsCall(request, getDummyCallback()), getThriftRequestInfo(), response -> MoodleStatusCode2.OK != response.statusCode, request);
            // Unlike the other cached calls, which use EMIT_TWICE, assignments use
            // USE_CACHE_ON_ERROR; the keep and age conditions match the others.
            call.setCacheMode(ThriftyCacheUsageMode.USE_CACHE_ON_ERROR, MoodleCourseAssignmentsResponse2.ADAPTER, true);
            call.setKeepInCacheCondition(response -> response.statusCode == MoodleStatusCode2.OK);
            call.setUseCachedObjectCondition(response -> System.currentTimeMillis() - response.lastModified() < DISK_CACHE_MAX_VALIDITY);
            return call;
        }));

        bindCall(MoodleServiceClient.GetAssignmentDetailsCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (MoodleSimpleIdRequest request) -> {
            ObservableThriftCall<MoodleAssignmentDetailsResponse2> call;
            call = new ObservableThriftCall<>(getContext(), () -> new MoodleServiceClient.GetAssignmentDetailsCall(request, getDummyCallback()), getThriftRequestInfo(), response -> MoodleStatusCode2.OK != response.statusCode, request);
            call.setCacheMode(ThriftyCacheUsageMode.EMIT_TWICE, MoodleAssignmentDetailsResponse2.ADAPTER, true);
            call.setKeepInCacheCondition(response -> response.statusCode == MoodleStatusCode2.OK);
            call.setUseCachedObjectCondition(response -> System.currentTimeMillis() - response.lastModified() < DISK_CACHE_MAX_VALIDITY);
            return call;
        }));
    }

    /**
     * Builds the absolute path of a downloaded file as root/[sanitized course name/]sha1 of
     * URL/sanitized name.extension. For example, courseName "Math", name "notes" and extension
     * "pdf" give .../moodle_downloads/<sanitized Math>/<sha1>/<sanitized notes>.pdf. The hash
     * directory keeps same-named files from different URLs apart. With createFolder true, the
     * file's directory and any missing ancestors are created; false leaves the disk untouched.
     */
    public static String getLocalPath(Context context, MoodleFile2 file, String courseName, boolean createFolder) {

        String fileName = HashingUtils.sha1(file.url) + "/" + StringUtils.sanitizeFilename(file.name) + "." + file.extension;
        String filePath = courseName != null ? StringUtils.sanitizeFilename(courseName) + "/" + fileName : fileName;

        String fullPath = getLocalPath(context) + filePath;

        // The folder is the path up to its last slash, which is the directory that will hold the
        // file.
        File folder = new File(fullPath.substring(0, fullPath.lastIndexOf("/")));
        if (createFolder) {
            folder.mkdirs();
        }

        return fullPath;
    }

    public static String getLocalPath(Context context) {
        GlobalContext globalContext = (GlobalContext) context.getApplicationContext();
        // Root for all downloads, ending in a slash so callers can append relative paths directly.
        return globalContext.getExternalFilesDirIfPossible(null).getAbsolutePath() + "/moodle_downloads/";
    }

    /**
     * Returns the last path segment of a URL with its query removed and percent-escapes decoded:
     * "/docs/My%20File.pdf?x=1" becomes "My File.pdf". A null URL gives null, an empty URL gives
     * "", and a URL with nothing before its "?" also gives "".
     */
    public static String getPrettyName(String url) {
        if (url == null) {
            return null;
        }
        if (url.length() < 1) {
            return "";
        } else {
            // Keeps only what precedes the first "?", dropping the query string.
            String withoutParams = url.split("[?]")[0];
            if (withoutParams.length() < 1) {
                return "";
            }
            // lastIndexOf returns -1 when there is no slash, so the +1 keeps the whole string.
            return URLDecoder.decode(withoutParams.substring(withoutParams.lastIndexOf("/") + 1));
        }
    }

    public static void clearDownloadedFiles(Context context) {
        // Deletes the whole downloads root, removing every course folder at once; the settings
        // screen calls this from its clear dialog.
        FileUtils.delete(new File(getLocalPath(context)));
    }

    public static long getDownloadedFilesSize(Context context) {
        // Total size of everything under the downloads root, which the settings screen shows and
        // uses to enable its clear button.
        return FileUtils.sizeOf(new File(MoodleMainWorker.getLocalPath(context)));
    }

    public static boolean isDownloaded(Context context, MoodleFile2 file, String courseName) {
        // Passes createFolder false so that checking for a file never creates directories; a null
        // file counts as not downloaded.
        return file != null && new File(getLocalPath(context, file, courseName, false)).exists();
    }

}
