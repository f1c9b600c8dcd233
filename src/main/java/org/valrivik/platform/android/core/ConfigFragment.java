/*
 * Developer settings screen: a crash button, a bug-report restart, switches bound to the global
 * model, a debug-header spinner, and the server base URL set by typing or by preset radio buttons.
 * Every setting is read from and written straight to the GlobalContext model through
 * safeCallOnParent. The text field and the radio group stay in step through currentBaseUrl: typing
 * updates it and rebuilds the group, and clicking a preset writes the text and rebuilds the group
 * too. The group is first built in onResume, after onCreateView has set the fields it reads.
 */
package org.valrivik.platform.android.core;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.util.Map;

import org.valrivik.platform.android.R;
import org.valrivik.platform.android.ui.PCAlertDialogBuilder;
import org.valrivik.platform.android.ui.PCRadioButton;
import org.valrivik.platform.android.ui.PCSwitch;
import org.valrivik.platform.android.utils.ClientUriUtils;
import org.valrivik.platform.android.utils.StringUtils;

import timber.log.Timber;

/**
 * Configuration fragment to perform setup tasks
 *
 */public class ConfigFragment extends ValriVikFragment {
    private RadioGroup radioGroup;
    private EditText urlEditText;
    /**
     * Maps preset label to URL, parsed from a string resource with ";" between entries and "="
     * between label and URL.
     */
    private Map<String, String> baseUrlsMap;
    /**
     * Shared by the text watcher and the preset buttons. It must be non-null before
     * setupRadioGroup runs, because that method calls equals on it.
     */
    private String currentBaseUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        safeCallOnParent(ValriVikActivity.class, a -> a.getSupportActionBar().setTitle("Configure App"));

        View v = inflater.inflate(R.layout.sdk_config, container, false);

        /* Setup the crash button */
        v.findViewById(R.id.config_crash_button).setOnClickListener((view) -> {
            // Throws from the click handler on purpose, which crashes the app.
            throw new RuntimeException("Crash");
        });

        /* Setup the bug report button */
        v.findViewById(R.id.config_bug_report_button).setOnClickListener((view) -> {
            new PCAlertDialogBuilder(getContext())
                    .setMessage("The app will restart to send the bug report")
                    .setPositiveButton("Restart and send", (f, g) -> {
                        // The error is logged before the restart so that planted Timber trees
                        // record it.
                        Timber.e(new RuntimeException("Bug report"));
                        safeCallOnParent(GlobalContext.class, xx -> xx.triggerRebirth());
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        });

        /* Setup selectable server URLs */
        baseUrlsMap = StringUtils.getMapFromString(getString(R.string.server_base_url_presets), ";", "=");
        urlEditText = v.findViewById(R.id.config_url_text);
        radioGroup = v.findViewById(R.id.config_radio_group);

        PCSwitch widgetDebugSwitch = v.findViewById(R.id.config_widget_debug_switch);
        safeCallOnParent(GlobalContext.class, g -> {
            widgetDebugSwitch.setChecked(g.getModel().isWidgetDebugEnabled());
        });
        // Besides saving the flag, opens the dashboard plugin's refreshWidget URI so the widget
        // picks up the change.
        widgetDebugSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            safeCallOnParent(GlobalContext.class, g -> {
                g.getModel().setWidgetDebugEnabled(isChecked);
            });
            safeCallOnParent(ValriVikActivity.class, a -> {
                a.openUrl(ClientUriUtils.createPluginUri(getContext(), "dashboard", null, "refreshWidget", null));
            });
        });

        PCSwitch dashboardBannerSwitch = v.findViewById(R.id.config_show_dashboard_banners_switch);
        safeCallOnParent(GlobalContext.class, g -> {
            dashboardBannerSwitch.setChecked(g.getModel().isDashboardBannerEnabled());
        });
        dashboardBannerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            safeCallOnParent(GlobalContext.class, g -> {
                g.getModel().setDashboardBannerEnabled(isChecked);
            });
        });

        PCSwitch contextMenuSwitch = v.findViewById(R.id.config_show_dashboard_context_menu_switch);
        safeCallOnParent(GlobalContext.class, g -> {
            contextMenuSwitch.setChecked(g.getModel().isDashboardContextMenuEnabled());
        });
        contextMenuSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            safeCallOnParent(GlobalContext.class, g -> {
                g.getModel().setDashboardContextMenuEnabled(isChecked);
            });
        });

        Spinner headerSpinner = v.findViewById(R.id.config_debug_header_spinner);
        // The result is dereferenced directly, so the parent must provide a GlobalContext model.
        currentBaseUrl = safeFunctionCallOnParent(GlobalContext.class, g -> g.getModel()).getServerBaseUrl();
        urlEditText.setText(currentBaseUrl);

        String headerVal = safeFunctionCallOnParent(GlobalContext.class, g -> g.getModel()).getDebugHeader();
        // The header is stored as the spinner position in text form, with null meaning position 0.
        // For example "2" selects item 2.
        int selectorPos = headerVal != null ? Integer.parseInt(headerVal) : 0 ;
        headerSpinner.setSelection(selectorPos);
        headerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Inverse of the mapping above: position 0 stores null, and position 3 stores "3".
                safeCallOnParent(GlobalContext.class, g -> g.getModel().setDebugHeader((position == 0) ? null : ""+position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke, including partial URLs, is saved to the model at once.
                currentBaseUrl = s.toString();
                safeCallOnParent(GlobalContext.class, g -> {g.getModel().setServerBaseUrl(currentBaseUrl);});
                // Rebuilds the group so a preset is checked only while the text matches its URL
                // exactly.
                setupRadioGroup();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        // The watcher is attached only while the field has focus. setText calls made while it is
        // unfocused, such as the initial value or a preset click, therefore do not re-enter the
        // watcher.
        urlEditText.setOnFocusChangeListener((v1, hasFocus) -> {
            if (hasFocus) {
                urlEditText.addTextChangedListener(watcher);
            } else {
                urlEditText.removeTextChangedListener(watcher);
            }
        });

        return v;
    }

    /**
     * Runs on every resume, rebuilding the presets from currentBaseUrl.
     */
    public void onResume() {
        super.onResume();
        setupRadioGroup();
    }

    private void setupRadioGroup() {
        // Rebuilds from scratch each time and sets each button's checked state directly, instead
        // of relying on the RadioGroup's own selection.
        radioGroup.removeAllViews();
        for (Map.Entry<String, String> entry : baseUrlsMap.entrySet()) {
            final String url = entry.getValue();
            // Exact string match. A URL differing only by a trailing slash leaves every preset
            // unchecked.
            boolean isSelected = currentBaseUrl.equals(url);

            final PCRadioButton button = new PCRadioButton(getContext());
            button.setChecked(isSelected);
            button.setText(entry.getKey());
            button.setOnClickListener((v) -> {
                // currentBaseUrl is set before setText, so if the watcher is attached it sees the
                // same value. The rebuild then leaves only this preset checked.
                currentBaseUrl = url;
                urlEditText.setText(url);
                safeCallOnParent(GlobalContext.class, g -> {g.getModel().setServerBaseUrl(currentBaseUrl);});
                setupRadioGroup();
            });

            radioGroup.addView(button);
        }
    }
}
