/*
 * Shows a progress view while a download worker fetches a file, then opens or shares that file and
 * finishes the hosting activity. onCreate turns the Uri argument into a URL and picks the worker.
 * onResume subscribes to the worker's call for that URL, and onPause drops those subscriptions, so
 * the download is observed only while the fragment is resumed. The pair emitted by
 * GenericDownloadFileCall carries the stored file path and the Content-Type. On an error, a file
 * already stored in the URL's folder is used instead.
 */
package org.valrivik.platform.android.core;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import okhttp3.HttpUrl;

import org.javatuples.Pair;
import org.valrivik.platform.android.R;
import org.valrivik.platform.android.io.ObservableRawCall;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.FileUtils;
import org.valrivik.platform.android.utils.PlatformUri;
import org.valrivik.platform.android.utils.TrackingProgressOption;

import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class GenericDownloadFileFragment extends ValriVikFragment {
    private static final String GENERIC_FILE_PROVIDER = ".generic_files_provider";

    // Arguments
    public static final String ARG_SHARE_FILE_OVER_RAW_KEY = "ARG_SHARE_FILE_OVER_RAW_KEY";
    public static final String ARG_URI_KEY = "ARG_URI_KEY";

    private ValriVikDownloadWorker worker = null;
    private ProgressBar progressBar = null;
    private String fileUrl;
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private boolean shareFileOverRaw = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        Uri givenUri = CastUtils.getParcelable(arguments, ARG_URI_KEY, Uri.class);
        // When the flag is absent or false, the file is opened in a viewer rather than shared.
        shareFileOverRaw = arguments.getBoolean(ARG_SHARE_FILE_OVER_RAW_KEY, false);

        PlatformUri uri = PlatformUri.parse(givenUri);

        HttpUrl.Builder builder = uri.params.newBuilder();

        builder.addPathSegment(uri.pluginId);

        if (uri.variant != null) {
            builder.addPathSegment(uri.variant);
        }

        // This one string is both the request URL for the worker call and the key for the cache
        // folder lookup in onGenericError, so both refer to the same folder.
        fileUrl = builder.build().toString();

        worker = createOrGetWorker(this, ValriVikDownloadWorker.class, uri.pluginId, uri.variant);

        // Touches outside the window do not close the activity while the download runs.
        safeCallOnParent(ValriVikActivity.class, valriVikActivity -> valriVikActivity.setFinishOnTouchOutside(false));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflateProgressView(inflater, container);

        progressBar = view.findViewById(R.id.sdk_2_operation_progress);

        ((TextView)view.findViewById(R.id.sdk_2_operation_name)).setText(R.string.sdk_loading);

        view.findViewById(R.id.sdk_2_operation_cancel).setOnClickListener(v -> safeCallOnParent(ValriVikActivity.class, ValriVikActivity::onBackPressed));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        updateDisplay();
    }

    @Override
    public void onPause() {
        super.onPause();

        subscriptions.clear();
    }

    @SuppressWarnings("unchecked")
    private void updateDisplay() {
        // Cleared first because onErrorRetry calls this method again; without it, each retry would
        // stack another set of subscriptions on top of the old ones.
        subscriptions.clear();

        ObservableRawCall call = (ObservableRawCall) worker.methodCall(GenericDownloadFileCall.class, fileUrl);

        RequestObserver<Pair<String, String>> observer = new RequestObserver<Pair<String, String>>() {
            @Override
            public void onGenericError(Throwable e) {
                // When the request fails but a file is already stored for this URL, the cached
                // copy is opened with a null mime type, since no response header is available.
                File file = ValriVikDownloadWorker.getFileInFolder(ValriVikDownloadWorker.getFolderPath(getContext(), fileUrl));

                if (file != null) {
                    Toast.makeText(getContext().getApplicationContext(), R.string.sdk_error_but_cache, Toast.LENGTH_SHORT).show();
                    handleFileAndClose(file, null);
                } else {
                    super.onGenericError(e);
                }
            }

            @Override
            public void onErrorRetry() {
                updateDisplay();
            }

            @Override
            public void onEmit(Pair<String, String> data) {
                Timber.v("resp: " + data);
                File file = new File(data.getValue0());

                handleFileAndClose(file, data.getValue1());
            }
        };

        // All three subscriptions live in one set, so clearing it in onPause or on retry drops the
        // progress, data and cancel subscriptions together.
        subscriptions.add(call.subscribeToWorkingProgressChange(ObservableRawCall.getGlueFor(progressBar), TrackingProgressOption.TRACKING_DOWNLOAD));

        subscriptions.add(call.subscribeToData(observer));

        subscriptions.add(call.cancelOnUnsubscribe());
    }

    /**
     * The activity is finished after either branch, so the popup closes once the file has been
     * handed off.
     */
    private void handleFileAndClose(File file, String mimeType) {
        safeCallOnParent(ValriVikActivity.class, valriVikActivity -> {
            if (shareFileOverRaw) {
                FileUtils.shareFile(valriVikActivity, file, GENERIC_FILE_PROVIDER, mimeType);
            } else {
                FileUtils.openFile(valriVikActivity, file, GENERIC_FILE_PROVIDER, "", mimeType);
            }

            // Close activity
            valriVikActivity.finish();
        });
    }
}
