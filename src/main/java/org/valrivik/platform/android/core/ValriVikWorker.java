/*
 * Base fragment that is kept across configuration changes and gives subclasses request metadata
 * built from its arguments, plus cached method-call results. Subclasses register a cache for each
 * MethodCall class with bindCall; methodCall then finds that cache by class name and returns its
 * value for the given parameter. Arguments must be set under the ARG_* keys before the
 * request-info methods are used.
 */
package org.valrivik.platform.android.core;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.microsoft.thrifty.service.MethodCall;
import com.microsoft.thrifty.service.ServiceMethodCallback;

import java.util.HashMap;
import java.util.Map;

import org.valrivik.platform.android.cache.GenericInMemoryCache;
import org.valrivik.platform.android.io.RawRequestInfo;
import org.valrivik.platform.android.io.ThriftRequestInfo;

public abstract class ValriVikWorker extends Fragment {
    public static final String ARG_PLUGIN_KEY = "ARG_PLUGIN_KEY";
    public static final String ARG_VARIANT_KEY = "ARG_VARIANT_KEY";
    public static final String ARG_LAUNCH_URL_KEY = "ARG_LAUNCH_URL_KEY";

    /**
     * Keyed by MethodCall class name and filled only through bindCall.
     */
    private final Map<String, GenericInMemoryCache> callCache = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain instance across configuration changes
        setRetainInstance(true);
    }

    /**
     * Reads the arguments on each call and captures the three values, so the returned object does
     * not change if the arguments are changed later.
     */
    protected ThriftRequestInfo getThriftRequestInfo() {
        Bundle args = this.getArguments();
        final String pluginId = args.getString(ARG_PLUGIN_KEY);
        final String variant = args.getString(ARG_VARIANT_KEY);
        final String launchUrl = args.getString(ARG_LAUNCH_URL_KEY);
        return new ThriftRequestInfo() {
            @Override
            public String pluginId() {
                return pluginId;
            }

            @Override
            public String variant() {
                return variant;
            }

            @Override
            public String launchUrl() {
                return launchUrl;
            }
        };
    }


    /**
     * Only the plugin id and variant are passed through; the launch URL is not part of the raw
     * request info.
     */
    protected RawRequestInfo getRawRequestInfo() {
        ThriftRequestInfo requestInfo = getThriftRequestInfo();
        return new RawRequestInfo() {
            @Override
            public String pluginId() {
                return requestInfo.pluginId();
            }

            @Override
            public String variant() {
                return requestInfo.variant();
            }
        };
    }

    /**
     * Returns a callback that ignores both success and error, for calls whose outcome the caller
     * does not need.
     */
    public static <T> ServiceMethodCallback<T> getDummyCallback() {
        return new ServiceMethodCallback<T>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onSuccess(T s) {

            }
        };
    }

    /**
     * Binding the same call class again replaces its earlier cache.
     */
    protected void bindCall(Class<? extends MethodCall> call, GenericInMemoryCache cache) {
        callCache.put(call.getName(), cache);
    }

    @SuppressWarnings("unchecked")
    public <U, V> V methodCall(Class<? extends MethodCall> call, U param) {
        return (V) callCache.get(call.getName()).get(param);
    }
}
