package org.valrivik.plugin.moodle.android;

import android.app.Activity;
import android.os.Bundle;

import java.io.File;

import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.utils.FileUtils;
import org.valrivik.plugin.moodle.thrift.MoodleFile2;
import org.valrivik.plugin.moodle.thrift.MoodleServiceClient;
import org.valrivik.plugin.moodle.thrift.MoodleTrackingRequest;
import org.valrivik.plugin.moodle.thrift.MoodleTrackingResponse;

/**
 * Base of the moodle screens that open files and track views: holds the plugin storage, downloads a
 * file when it is missing (or stale, when the user asks for new versions) and opens it with another
 * app through the plugin's file provider.
 */
public class MoodleFragment extends ValriVikFragment {

    public static final String FILE_PROVIDER_SUFFIX = ".moodle_files_provider";
    private static final String DOWNLOAD_FILE_REQUESTID_KEY = "MOODLE_DOWNLOAD_FILE_REQUESTID";

    protected MoodleMainStorage storage = null;
    private MoodleMainWorker mainWorker = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storage = GlobalContext.createOrGetStorage((ValriVikActivity) getActivity(), MoodleMainStorage.class);
        mainWorker = createOrGetWorker(this, MoodleMainWorker.class);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // set up once the activity has made its handlers' ids (a screen made again restores its fragments first)
        safeCallOnParent(ValriVikActivity.class, activity -> activity.setupResultHandler(DOWNLOAD_FILE_REQUESTID_KEY, (resultCode, unused, resultIntent) -> {
            if (resultCode == Activity.RESULT_OK && resultIntent != null) {
                openDownloadedFile(activity, new File(resultIntent.getStringExtra(MoodleFileDownloadFragment.EXTRA_FILE_PATH_KEY)));
                trackViewResource(resultIntent.getStringExtra(MoodleFileDownloadFragment.EXTRA_FILE_TRACKING_ID_KEY));
            }
        }));
    }

    protected void trackViewResource(String trackingId) {
        if (trackingId == null) {
            return;
        }
        MoodleTrackingRequest req = new MoodleTrackingRequest.Builder().trackingId(trackingId).build();
        ObservableThriftCall<MoodleTrackingResponse> call = mainWorker.methodCall(MoodleServiceClient.TrackViewResourceCall.class, req);
        // each view counts: the worker keeps the call, so its last reply is dropped first
        call.invalidateCache();
        call.subscribeToData(new RequestObserver<MoodleTrackingResponse>() {
        });
    }

    /**
     * Opens the local copy of the file, unless there is none or the server's copy is newer and the
     * user asked to always download new versions: then the file is downloaded first.
     */
    protected void checkFileStaleDownloadAndOpen(MoodleFile2 file, String courseId) {
        safeCallOnParent(ValriVikActivity.class, activity -> {
            File local = new File(MoodleMainWorker.getLocalPath(activity, file, courseId, false));
            boolean stale = storage.getAlwaysDownloadNewVersion() && file.lastModified != null && file.lastModified > local.lastModified();
            if (local.exists() && !stale) {
                openDownloadedFile(activity, local);
                trackViewResource(file.trackingId);
            } else {
                Bundle args = new Bundle();
                args.putParcelable(MoodleFileDownloadFragment.ARG_FILE_KEY, file);
                args.putString("ARG_COURSE_ID_KEY", courseId);
                activity.startGenericActivityForResult(MoodleFileDownloadFragment.class, args, true, true, DOWNLOAD_FILE_REQUESTID_KEY);
            }
        });
    }

    private static void openDownloadedFile(ValriVikActivity activity, File file) {
        FileUtils.openFile(activity, file, FILE_PROVIDER_SUFFIX, "", null);
    }
}
