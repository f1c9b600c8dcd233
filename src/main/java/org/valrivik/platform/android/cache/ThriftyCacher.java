/*
 * Stores serialized Thrifty replies as files under the app cache directory. There is one file per
 * combination of plugin id, variant, method name, version and extra-key hash. writeCache
 * serializes and writes. readCache checks existence and a caller-supplied predicate, then reads
 * the whole file and deserializes it. Failures either way are logged and swallowed, so a failed
 * read returns null just like a miss.
 */
package org.valrivik.platform.android.cache;

import android.content.Context;

import com.microsoft.thrifty.service.MethodCall;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.function.Function;

import org.valrivik.platform.android.io.ThriftRequestBody;
import org.valrivik.platform.android.io.ThriftRequestInfo;
import org.valrivik.platform.android.io.ThriftySerializer;

import timber.log.Timber;

/**
 * Generic cacher for Thrifty datatypes
 *
 */
public class ThriftyCacher {


    /**
     * Only writes create the directory; a read from a missing directory simply fails the exists
     * check. A null _v or extraKey becomes the text "null" in the name, and extra keys with equal
     * hashCode share one file.
     */
    private static <T> String getCacheFileName(Context context, MethodCall<T> methodCall, ThriftRequestInfo requestInfo, Integer _v, Object extraKey, boolean mkdirs) {
        String cacheDirPath = context.getCacheDir().getAbsolutePath() + "/thrifty_cache/";
        if (mkdirs) {
            new File(cacheDirPath).mkdirs();
        }
        Integer extraKeyHash = extraKey == null ? null : extraKey.hashCode();
        return cacheDirPath + requestInfo.pluginId()+"_"+requestInfo.variant()+"_"+ThriftRequestBody.getMethodName(methodCall)+"_"+_v+"_"+extraKeyHash;
    }

    /**
     * Overwrites any existing file for the same key.
     */
    public static <T> void writeCache(Context context, ThriftySerializer<T> serializer, MethodCall<T> methodCall, ThriftRequestInfo requestInfo, Integer _v, Object extraKey, T obj) {
        String cacheFilePath = getCacheFileName(context, methodCall, requestInfo, _v, extraKey, true);
        try {
            try (OutputStream stream = new FileOutputStream(cacheFilePath)) {
                stream.write(serializer.toByteArray(obj));
            }
        } catch (Exception e) {
            Timber.e(e, "Could not write reply object to cache");
        }
    }

    /**
     * verif lets the caller reject an existing file, for example one judged too old, and is
     * consulted only when the file exists. Returns null on a miss, on rejection, or on a read or
     * deserialization failure.
     */
    public static <T> T readCache(Context context, ThriftySerializer<T> serializer, MethodCall<T> methodCall, ThriftRequestInfo requestInfo, Integer _v, Object extraKey, Function<File, Boolean> verif) {
        String cacheFilePath = getCacheFileName(context, methodCall, requestInfo, _v, extraKey, false);
        File cacheFile = new File(cacheFilePath);
        if (cacheFile.exists() && verif.apply(cacheFile)) {
            try {
                // The buffer is sized from the file length, and readFully fills exactly that many
                // bytes or throws.
                byte[] buffer = new byte[(int) cacheFile.length()];
                try (DataInputStream in = new DataInputStream(new FileInputStream(cacheFile))) {
                    in.readFully(buffer);
                }
                return serializer.fromByteArray(buffer);
            } catch (Exception e) {
                Timber.e(e, "Could not read reply object from cache");
            }
        }
        return null;
    }
}
