/*
 * Turns a URI passed in the fragment arguments under "DATA_URI" into a URL opened by the parent
 * ValriVikActivity, showing a spinner meanwhile. onCreate sorts the URI into one of three cases. A
 * URI in the app's own scheme supplies pluginId and redirectUrl from its query. An AppLink that
 * maps to that scheme is opened at once. Any other URI becomes plugin "AppLink" with the whole URI
 * as redirectUrl. When a pluginId is known, onResume asks the dashboard service for the plugin URL
 * through the worker and opens the reply. onPause drops the subscriptions, so each resume sends
 * the request again.
 */
package org.valrivik.plugin.dashboard.android;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.Collections;

import org.valrivik.platform.android.R;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.ClientUriUtils;
import org.valrivik.platform.android.utils.ObjectUtils;
import org.valrivik.plugin.dashboard.thrift.DashboardPluginUrlRequest;
import org.valrivik.plugin.dashboard.thrift.DashboardPluginUrlResponse;
import org.valrivik.plugin.dashboard.thrift.DashboardServiceClient;

import rx.subscriptions.CompositeSubscription;

/**
 * This fragment helps us open URLs from widgets, or from AppLinks.
 */
public class DashboardRedirectUrlFragment extends ValriVikFragment {

    private static final String PLUGIN_ID = "pluginId";
    private static final String REDIRECT_URL = "redirectUrl";

    @Nullable private String pluginId = null;
    @Nullable private String redirectUrl = null;

    @Nullable
    private DashboardMainWorker worker = null;

    private final CompositeSubscription subscriptions = new CompositeSubscription();

    private ProgressBar progressBar = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field because updateDisplay issues its service call through this worker.
        worker = createOrGetWorker(this, DashboardMainWorker.class);

        final Uri dataUri = ObjectUtils.ifNotNull(this::getArguments,
                b -> CastUtils.getParcelable(b, "DATA_URI", Uri.class));
        // The scheme is compared with a string resource, so only URIs in the app's own scheme read
        // their parameters here.
        if (dataUri != null && getString(R.string.pc_scheme).equals(dataUri.getScheme())) {
            // A missing parameter leaves its field null; a missing pluginId later leads onResume
            // to the error snackbar.
            if (dataUri.getQueryParameter(PLUGIN_ID) != null) {
                pluginId = dataUri.getQueryParameter(PLUGIN_ID);
            }
            if (dataUri.getQueryParameter(REDIRECT_URL) != null) {
                redirectUrl = dataUri.getQueryParameter(REDIRECT_URL);
            }

        } else if (dataUri != null && GlobalContext.isApplink(dataUri) && GlobalContext.applinkToPcScheme(dataUri) != null) {
            final String pcUri = GlobalContext.applinkToPcScheme(dataUri);
            final Uri actualDataUri = Uri.parse(pcUri);
            // In this branch pluginId stays null; all the work is done here through the parent
            // activity.
            safeCallOnParent(ValriVikActivity.class, parentActivity -> {

                if ("authentication.plugin.valrivik.org".equals(actualDataUri.getAuthority()) &&
                        "callback".equals(actualDataUri.getLastPathSegment())) {
                    // Authentication callbacks get "clearTop=1" appended and the activity finishes
                    // at once.
                    parentActivity.openUrl(actualDataUri.buildUpon().appendQueryParameter("clearTop", "1").build().toString());
                    parentActivity.finish();
                    return;
                }

                // In the home task, every plugin is exited first and then the link is opened,
                // without finishing the activity.
                if (parentActivity.isRunningInHomeTask()) {
                    parentActivity.openUrl(ClientUriUtils.createPlatformUri(parentActivity, null,
                            null, "exitAllPlugins", null));
                    parentActivity.openUrl(actualDataUri.toString());
                } else {
                    parentActivity.openUrl(actualDataUri.toString());
                    parentActivity.finish();
                }
            });
        } else if (dataUri != null) {
            // Both fields are set together, so whenever pluginId is "AppLink", redirectUrl is not
            // null; onEmit relies on this.
            pluginId = "AppLink";
            redirectUrl = dataUri.toString();
        }

        // Lets a tap outside the window finish the activity.
        safeCallOnParent(ValriVikActivity.class, parentActivity -> parentActivity.setFinishOnTouchOutside(true));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflateProgressView(inflater, container);
        TextView operationName = v.findViewById(R.id.sdk_2_operation_name);
        View cancel = v.findViewById(R.id.sdk_2_operation_cancel);
        progressBar = v.findViewById(R.id.sdk_2_operation_progress);

        operationName.setText(R.string.sdk_one_moment_please);
        // INVISIBLE rather than GONE, so the hidden cancel view still keeps its place in the
        // layout.
        cancel.setVisibility(View.INVISIBLE);

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the pending call and the progress listener; onResume subscribes again from
        // scratch.
        subscriptions.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pluginId != null) {
            updateDisplay();
        } else {
            showErrorRetrySnackBar(null);

        }
    }

    private void updateDisplay() {
        // Clearing first means that retries, which call this method again, never leave two
        // subscriptions active.
        subscriptions.clear();
        DashboardPluginUrlRequest req = new DashboardPluginUrlRequest.Builder()
                .pluginId(pluginId)
                // A link without redirectUrl asks for the plugin's own URL.
                .redirectUrl(redirectUrl != null ? redirectUrl : "")
                .build();
        final ObservableThriftCall<DashboardPluginUrlResponse> rxCall = worker.methodCall(DashboardServiceClient.GetPluginUrlCall.class, req);
        final RequestObserver<DashboardPluginUrlResponse> observer = new RequestObserver<DashboardPluginUrlResponse>() {
            @Override
            public void onErrorRetry() {
                updateDisplay();
            }

            @Override
            public void onEmit(DashboardPluginUrlResponse value) {
                safeCallOnParent(ValriVikActivity.class, parentActivity -> {
                    final String url;
                    // If the service returns the same URL that came in as an AppLink, it is
                    // wrapped in a platform "osOpenUrl" URI with that URL as "url". Opening it
                    // as-is would just bring the same link back here.
                    if (pluginId.equals("AppLink") && redirectUrl.equals(value.pluginUrl)) {
                        url = ClientUriUtils.createPlatformUri(parentActivity, null, null, "osOpenUrl",
                                Collections.singletonMap("url", value.pluginUrl));
                    } else {
                        url = value.pluginUrl;
                    }

                    safeCallOnParent(ValriVikActivity.class, parentActivity1 -> {
                        // Same split as in onCreate: AppLinks in the home task exit all plugins
                        // first and keep the activity, while every other case opens the URL and
                        // finishes.
                        if (pluginId.equals("AppLink") && parentActivity1.isRunningInHomeTask()) {
                            parentActivity1.openUrl(ClientUriUtils.createPlatformUri(parentActivity1, null, null, "exitAllPlugins", null));
                            parentActivity1.openUrl(url);
                        } else {
                            parentActivity1.openUrl(url);
                            parentActivity1.finish();
                        }
                    });
                });
            }
        };

        subscriptions.add(rxCall.subscribeToData(observer));

        // Register listener to display if we are currently emitting
        subscriptions.add(rxCall.subscribeToWorkingStateChange(ObservableThriftCall.getGlueFor(progressBar)));
    }

}
