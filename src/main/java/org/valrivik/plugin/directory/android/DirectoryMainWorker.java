/*
 * Sets up a worker that binds three Thrift directory calls (config, search, person) and one raw
 * picture download to in-memory caches, and supplies static helpers that open the downloaded
 * picture. Each binding passes a factory lambda that builds a fresh observable call for a request
 * key, and the GenericInMemoryCache holds up to MEMORY_CACHE_MAX_SIZE of them. The Thrift calls
 * also get a disk cache: only responses with status OK are stored, and files older than
 * DISK_CACHE_MAX_VALIDITY are ignored. onCreate binds config and search through
 * initializeConfigAndSearchCache first, then person and picture. The picture helpers share one
 * fixed file path under the app's external cache, built by getDirectoryPicturePath and
 * getLocalPath.
 */
package org.valrivik.plugin.directory.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Arrays;
import java.util.function.Function;

import okhttp3.Response;

import org.valrivik.platform.android.cache.GenericInMemoryCache;
import org.valrivik.platform.android.cache.ThriftyCacheUsageMode;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikWorker;
import org.valrivik.platform.android.io.ObservableRawCall;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.plugin.directory.R;
import org.valrivik.plugin.directory.thrift.DirectoryConfigRequest;
import org.valrivik.plugin.directory.thrift.DirectoryConfigResponse;
import org.valrivik.plugin.directory.thrift.DirectoryPersonRequest;
import org.valrivik.plugin.directory.thrift.DirectoryPersonResponse;
import org.valrivik.plugin.directory.thrift.DirectorySearchRequest2;
import org.valrivik.plugin.directory.thrift.DirectorySearchResponse2;
import org.valrivik.plugin.directory.thrift.DirectoryServiceClient;
import org.valrivik.plugin.directory.thrift.DirectoryStatusCode;

/**
 * Network worker for the Directory Plugin
 */
public class DirectoryMainWorker extends ValriVikWorker {

	/**
	 * Thirty days in milliseconds: 30*24*60*60 = 2,592,000 as an int, and multiplying by the long
	 * 1000l promotes the result to 2,592,000,000 ms, which would overflow an int.
	 */
	private static final long DISK_CACHE_MAX_VALIDITY = 30*24*60*60*1000l;
	/**
	 * Passed as the maximum size to each GenericInMemoryCache below, so each bound call type keeps
	 * at most 30 call objects keyed by request.
	 */
	private static final int MEMORY_CACHE_MAX_SIZE = 30;

	// The config request gets a shorter read timeout
	static {
		// Runs once, when the class loads, so the timeout is registered before any config call is
		// created.
		ObservableThriftCall.setReadTimeoutMillisFor(DirectoryServiceClient.GetDirectoryConfigCall.class, 5000);
	}
	
	@Override
	@SuppressWarnings("check")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Binds the config and search calls before the person and picture calls below.
		initializeConfigAndSearchCache();

		// GetPersonCall cache
		bindCall(DirectoryServiceClient.GetPersonCall.class,
			// This function creates a new ObservableThriftCall object each time that this is called. It's a template
			new GenericInMemoryCache<DirectoryPersonRequest, ObservableThriftCall<DirectoryPersonResponse>>(
					MEMORY_CACHE_MAX_SIZE, directoryPersonRequest -> {
				// The fourth constructor argument here returns false for every response, while the
				// search binding tests the status instead.
				ObservableThriftCall<DirectoryPersonResponse>
						getPersonCall = new ObservableThriftCall<>(getContext(),
						() -> new DirectoryServiceClient.GetPersonCall(directoryPersonRequest, getDummyCallback()),
						getThriftRequestInfo(),
						r -> false,
						directoryPersonRequest
				);
				// The person call uses EMIT_TWICE, while config and search use USE_CACHE_ON_ERROR.
				// A disk entry counts only while now minus its lastModified is under 2,592,000,000
				// ms, so a file written 31 days ago fails the check.
				getPersonCall.setCacheMode(ThriftyCacheUsageMode.EMIT_TWICE, DirectoryPersonResponse.ADAPTER, true);
				//set some additional mode to avoid storing "not found" results in the cache
				getPersonCall.setKeepInCacheCondition(r -> r.status == DirectoryStatusCode.OK);
				// set the time out
				getPersonCall.setUseCachedObjectCondition(f -> System.currentTimeMillis() - f.lastModified()
						< DISK_CACHE_MAX_VALIDITY);
				return getPersonCall;
			}));

		// DownloadPictureCall
		bindCall(DownloadPictureCall.class,
				new GenericInMemoryCache<String, ObservableRawCall<File>>(MEMORY_CACHE_MAX_SIZE,
						thumbnailId -> {
							ObservableRawCall<File /*mURL*/> downloadCall =
									new ObservableRawCall<>(getContext(),
															getRawRequestInfo(),
															new DownloadPictureCall(getContext(), thumbnailId));
							// Only HTTP 407 is treated as an authentication error for picture
							// downloads; every other status code is left to the call's default
							// handling.
							downloadCall.setCheckAuthError( r -> (r.code() == 407) );
							return downloadCall;
						}));
	}

	/**
	 * Binds the config and search calls to their caches; onCreate calls this first.
	 */
	public void initializeConfigAndSearchCache() {
		// DirectoryConfigCall
		bindCall(DirectoryServiceClient.GetDirectoryConfigCall.class,
			new GenericInMemoryCache<DirectoryConfigRequest, ObservableThriftCall<DirectoryConfigResponse>>(
					MEMORY_CACHE_MAX_SIZE, thriftCallParams -> {
				ObservableThriftCall<DirectoryConfigResponse>
						directoryConfigCall = new ObservableThriftCall<>(getContext(),
						() -> new DirectoryServiceClient.GetDirectoryConfigCall(thriftCallParams, getDummyCallback()),
						getThriftRequestInfo(),
						r -> false,
						thriftCallParams
				);
				// A config response is written to disk only when its status is OK, so failed
				// lookups are never served from cache later.
				directoryConfigCall.setCacheMode(ThriftyCacheUsageMode.USE_CACHE_ON_ERROR, DirectoryConfigResponse.ADAPTER, true);
				//set some additional mode to avoid storing "not found" results in the cache
				directoryConfigCall.setKeepInCacheCondition(r -> r.status == DirectoryStatusCode.OK);
				// set some default cache disk behavior
				directoryConfigCall.setUseCachedObjectCondition(f -> System.currentTimeMillis() - f.lastModified()
						< DISK_CACHE_MAX_VALIDITY);
				return directoryConfigCall;
			}));


		// SearchGenericDirectoryCall
		bindCall(DirectoryServiceClient.SearchGenericDirectoryCall.class,
			new GenericInMemoryCache<DirectorySearchRequest2, ObservableThriftCall<DirectorySearchResponse2>>(
					MEMORY_CACHE_MAX_SIZE, directorySearchRequest -> {
				// The status check below flags every status except OK and STALE_PAGINATION_COOKIE.
				// A STALE_PAGINATION_COOKIE response passes that check but is not kept on disk,
				// because setKeepInCacheCondition accepts only OK.
				ObservableThriftCall<DirectorySearchResponse2>
						searchCall = new ObservableThriftCall<>(getContext(),
						() -> new DirectoryServiceClient.SearchGenericDirectoryCall(directorySearchRequest, getDummyCallback()),
						getThriftRequestInfo(),
						r -> !Arrays.asList(DirectoryStatusCode.OK, DirectoryStatusCode.STALE_PAGINATION_COOKIE).contains(r.status),
						directorySearchRequest
				);
				searchCall.setCacheMode(ThriftyCacheUsageMode.USE_CACHE_ON_ERROR, DirectorySearchResponse2.ADAPTER, true);
				//set some additional mode to avoid storing "not found" results in the cache
				searchCall.setKeepInCacheCondition(r -> r.status == DirectoryStatusCode.OK);
				// set the time out
				searchCall.setUseCachedObjectCondition(f -> System.currentTimeMillis() - f.lastModified()
						< DISK_CACHE_MAX_VALIDITY);
				return searchCall;
			}));
	}

	/**
	 * Opens the single temp picture file in any viewer app. It does not check that the file exists
	 * or create its directory.
	 */
	public static void openPicture(Context context) {
		File picture = new File(getLocalPath(context, false));
		try {
			// The authority must match a FileProvider declared by the app. getUriForFile throws
			// IllegalArgumentException for a file outside that provider's configured paths.
			Uri uri =
					FileProvider.getUriForFile(context.getApplicationContext(), context.getApplicationContext().getPackageName() + ".directory_files_provider", picture);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "image/*");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Lets the receiving app read the content URI, since it has no direct access to this
			// app's cache directory.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(intent);
		} catch (Exception e) {
			// Any exception (a missing viewer activity or a failed URI lookup) ends in the same
			// short toast.
			Toast.makeText(context.getApplicationContext(),
					context.getResources().getString(R.string.directory_no_app_to_handle_filetype),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Always returns the same file name, so each download replaces the previous picture. With
	 * createPath, the text up to the last slash, such as ".../directory/pictures", is created with
	 * mkdirs, and the boolean it returns is ignored.
	 */
	public static String getLocalPath(Context context, boolean createPath) {
		String path = getDirectoryPicturePath(context) + "temp_image.png";
		if (createPath) {
			File dir = new File(path.substring(0, path.lastIndexOf("/")));
			dir.mkdirs();
		}
		
		return path;
	}

	/**
	 * Returns the path to the pictures stored in GlobalContext's external cache.
	 */
	private static String getDirectoryPicturePath(Context context) {
		// The path ends with a slash so callers can append a file name directly. The cast throws
		// ClassCastException if the application context is not a GlobalContext.
		return ((GlobalContext) context.getApplicationContext())
				.getExternalCacheDirIfPossible().getAbsolutePath()
				+ "/directory/pictures/";
	}
}
