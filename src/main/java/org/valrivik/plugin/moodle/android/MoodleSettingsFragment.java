/*
 * Shows a storage settings screen for downloaded Moodle files: the space they use, a button that
 * deletes them after confirmation, and a switch for the always-download-new-version preference.
 * onCreate fetches the shared storage object before onCreateView reads it to set the switch.
 * onCreateView inflates a generic frame, hands its toolbar to the parent activity, and places the
 * settings body in the frame's body container. updateDisplay reads the size from MoodleMainWorker
 * and refreshes the label and button after creation, after clearing and on each resume.
 */
package org.valrivik.plugin.moodle.android;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;

import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.ui.PCAlertDialogBuilder;
import org.valrivik.platform.android.ui.PCSwitch;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.ThemeUtils;
import org.valrivik.plugin.moodle.R;

public class MoodleSettingsFragment extends ValriVikFragment {

    private MoodleMainStorage storage = null;
    private Context context;
    private TextView storageTitle;
    private ImageView clearStorageButton;

    @Override
    protected String provideScreenName() {
        return "/moodle/settings/storage";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here so it exists before onCreateView reads and writes the preference; the host
        // activity is cast to ValriVikActivity.
        storage = GlobalContext.createOrGetStorage((ValriVikActivity) getActivity(), MoodleMainStorage.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.sdk_generic_activity, container, false);

        MaterialToolbar toolbar = root.findViewById(R.id.sdk_toolbar);
        toolbar.setTitle(R.string.sdk_settings);

        safeCallOnParent(ValriVikActivity.class, parentActivity -> {
            parentActivity.setSupportActionBar(toolbar);
            parentActivity.setupBackButton(toolbar);
        });

        // Kept for the dialog listener and updateDisplay, which run later.
        context = getContext();
        // On confirmation: record the event, delete every downloaded file, then refresh so the
        // label shows the new size and the button is disabled.
        DialogInterface.OnClickListener onClickClearCache = (dialog, which) -> {
            trackEvent("DeleteAll", null);
            MoodleMainWorker.clearDownloadedFiles(context);
            updateDisplay();
        };

        View body = inflater.inflate(R.layout.moodle_2_settings, container, false);

        storageTitle = body.findViewById(R.id.moodle_2_storage_title);
        clearStorageButton = body.findViewById(R.id.moodle_2_storage_clear);
        clearStorageButton.setOnClickListener(v -> new PCAlertDialogBuilder(context)
                .setMessage(getString(R.string.moodle_clear_cache_dialog_title))
                .setPositiveButton(getString(R.string.moodle_clear_cache_dialog_delete), onClickClearCache)
                .setNegativeButton(getString(R.string.moodle_clear_cache_dialog_cancel), null)
                .show());
        clearStorageButton.setImageTintList(ThemeUtils.getAccentButtonStateList(getContext()));

        PCSwitch alwaysDownload = body.findViewById(R.id.moodle_2_settings_always_download_new_version);
        // The saved state is applied before the listener is attached, so this setChecked does not
        // record an event or write the value back.
        alwaysDownload.setChecked(storage.getAlwaysDownloadNewVersion());
        alwaysDownload.setOnCheckedChangeListener((buttonView, isChecked) -> {
            trackEvent("AlwaysDownloadNewVersionsSetting", CollectionUtils.mapOf("state", isChecked ? "YES" : "NO"));
            storage.setAlwaysDownloadNewVersion(isChecked);
        });
        // Needs storageTitle, clearStorageButton and context, all assigned above.
        updateDisplay();

        FrameLayout container2 = root.findViewById(R.id.sdk_generic_body);
        container2.removeAllViews();
        container2.addView(body);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the size on every resume, since files may have been downloaded or removed
        // while the screen was hidden.
        updateDisplay();
    }

    private void updateDisplay() {
        long currentStorage = MoodleMainWorker.getDownloadedFilesSize(context);
        // With zero bytes stored the clear button is disabled, so the delete dialog cannot be
        // opened.
        clearStorageButton.setEnabled(currentStorage > 0);
        storageTitle.setText(getString(R.string.moodle_total_storage_used_with_format, Formatter.formatFileSize(getContext(), currentStorage)));
    }

}
