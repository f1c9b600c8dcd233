package org.valrivik.platform.android.core;

import android.content.Context;
import android.os.Bundle;

import java.io.File;

import org.valrivik.platform.android.cache.GenericInMemoryCache;
import org.valrivik.platform.android.io.ObservableRawCall;
import org.valrivik.platform.android.utils.HashingUtils;

/**
 * Downloads files over the raw path (GenericDownloadFileCall). Each URL has its own folder, which
 * holds at most the one file last downloaded from it.
 */
public class ValriVikDownloadWorker extends ValriVikWorker {
    private static final int MEMORY_CACHE_MAX_SIZE = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bindCall(GenericDownloadFileCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE,
                url -> new ObservableRawCall<>(getContext(), getRawRequestInfo(), new GenericDownloadFileCall(getContext(), (String) url))));
    }

    /**
     * <external cache>/downloads/<sha1 of the url>
     */
    public static String getFolderPath(Context context, String url) {
        return ((GlobalContext) context.getApplicationContext()).getExternalCacheDirIfPossible().getAbsolutePath()
                + "/downloads/" + HashingUtils.sha1(url);
    }

    /**
     * The file in the folder, or null when there is none.
     */
    public static File getFileInFolder(String folder) {
        File[] files = new File(folder).listFiles();
        return files == null || files.length == 0 ? null : files[0];
    }
}
