/*
 * Shows a print help page built from three raw HTML resources whose placeholders are filled from
 * string resources, config values and the app model. The page is shown as a single web view cell
 * in a recycler view, inside a refresh layout that cannot be pulled. On each resume a print
 * service call fetches the supported formats. The reply, an error message or null becomes the
 * adapter's one item, and binding puts it into the page before loading it. A browse menu item
 * opens the system file picker, and a picked file's URI is handed to the print configuration
 * screen.
 */
package org.valrivik.plugin.cloudprint.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.io.IOUtils;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.core.ValriVikWebView;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.ColorfulSwipeRefreshLayout;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.ClientUriUtils;
import org.valrivik.platform.android.utils.HtmlUtils;
import org.valrivik.platform.android.utils.StringUtils;
import org.valrivik.plugin.cloudprint.R;
import org.valrivik.plugin.cloudprint.thrift.CloudPrintAvailableConfigRequest;
import org.valrivik.plugin.cloudprint.thrift.CloudPrintAvailableConfigResponse;
import org.valrivik.plugin.cloudprint.thrift.CloudPrintServiceClient;

import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class PrintHelpFragment extends ValriVikFragment {

    // RequestID's
    private static final String FILEPICKER_REQUESTID_KEY = "FILEPICKER_REQUESTID";

    // Views
    private RecyclerView recyclerView;
    /**
     * Root view returned by onCreateView. Pulling is disabled; updateDisplay binds its loading
     * indicator to the formats request.
     */
    private ColorfulSwipeRefreshLayout pullRefreshLayout = null;

    // POJO's
    private PrintWorker worker = null;

    /**
     * Holds the observers of the current formats request. It is cleared before each new request
     * and on pause, so a stale reply cannot rebind the page.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    protected String provideScreenName() {
        return "/cloudprint/splash";
    }

    @MainThread
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The worker obtained here issues the formats call in updateDisplay, so it must exist
        // before onResume runs.
        worker = createOrGetWorker(this, PrintWorker.class);
        // Without this, the browse item built in getOptionsMenuItems would not reach the
        // activity's menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view may never have been created, hence the null check; detaching the adapter and
        // removing children drops the web view cells it created.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.removeAllViews();
        }
    }

    @MainThread
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(getContext());

        pullRefreshLayout = new ColorfulSwipeRefreshLayout(getContext());
        pullRefreshLayout.addView(recyclerView);
        // Pull gestures stay off, but the layout can still show the progress driven by
        // updateDisplay.
        pullRefreshLayout.setEnabled(false);

        String html;
        // try-with-resources closes all three streams whether reading succeeds or throws.
        try (InputStream textStream = getResources().openRawResource(R.raw.print_help_text);
             InputStream additionalStream = getResources().openRawResource(R.raw.print_help_additional_instructions);
             InputStream footerStream = getResources().openRawResource(R.raw.print_help_instructions_footer)) {
            html = IOUtils.toString(textStream, "UTF-8");
            String additionalInstructions = IOUtils.toString(additionalStream, "UTF-8");
            String instructionsFooter = IOUtils.toString(footerStream, "UTF-8");
            // The two fragments are spliced in first, so any placeholders they contain are also
            // filled by the replacements that follow.
            html = html.replace("$$$ADDITIONAL_INSTRUCTIONS$$$", additionalInstructions)
                    .replace("$$$INSTRUCTIONS_FOOTER$$$", instructionsFooter)
                    ;
            // The support_email config value chooses the support link: if present, a mailto link
            // labelled with the address; if absent, a plugin URI that opens the support survey
            // with id "{}", labelled with the generic contact text.
            String email = (String)getString("support_email");
            if (email != null) {
                html = html.replace("$$$SUPPORT_BUTTON_URL$$$", "mailto:" + email)
                        .replace("$$$SUPPORT_BUTTON_TEXT$$$", email);
            } else {
                html = html.replace("$$$SUPPORT_BUTTON_URL$$$", ClientUriUtils.createPluginUri(getContext(), "survey", "support", "showSurvey", Collections.singletonMap("id", "{}")))
                        .replace("$$$SUPPORT_BUTTON_TEXT$$$", getString(R.string.sdk_contact_us));
            }
            // The boolean resource sets the auth block's CSS display: inline shows the account
            // block and none hides it.
            html = html.replace("$$$INSTRUCTIONS_INTRO$$$", getString(R.string.cloudprint_instruction_intro))
                       .replace("$$$INSTITUTION_NAME$$$", getString(R.string.institution_name))
                       .replace("$$$PC_SCHEME$$$", getString(R.string.pc_scheme))
                       .replace("$$$APP_NAME$$$", getString(R.string.app_name))
                       .replace("$$$PRINT_AT_TITLE$$$", getString(R.string.cloudprint_plugin_title))
                       .replace("$$$AUTH_BLOCK_CSS_DISPLAY$$$", (getResources().getBoolean(R.bool.cloudprint_show_auth_button)?"inline":"none"))
                       .replace("$$$AUTH_BUTTON_TITLE$$$", getString(R.string.sdk_account_title));
            // A missing or empty Moodle name hides the Moodle block. Spaces become &nbsp; so the
            // name never wraps, e.g. "A B" becomes "A&nbsp;B".
            final String moodleName = StringUtils.treatNullAsEmpty(safeFunctionCallOnParent(GlobalContext.class, ctx->ctx.getModel().getMoodleName()));
            html = html.replace(
                    "$$$MOODLE_BLOCK_CSS_DISPLAY$$$", (moodleName.isEmpty()?"none":"inline"))
                    .replace("$$$MOODLE_NAME$$$", moodleName.replace(" ", "&nbsp;"));
        } catch (IOException e) {
            // On a read failure the bare recycler view is detached and returned with no adapter
            // and no layout manager. showPrintHelpInfo then does nothing, and onSaveInstanceState
            // stores no scroll state.
            Timber.e(e, "Failed to get print help html");
            pullRefreshLayout.removeView(recyclerView);
            return recyclerView;
        }
        // Effectively final copy so the bind lambda can capture it.
        final String finalHtml = html;

        safeCallOnParent(ValriVikActivity.class, activity -> {
            activity.getSupportActionBar().setTitle(R.string.cloudprint_plugin_title);
            // Boolean.parseBoolean is true only for a case-insensitive "true", so a missing value
            // or any other text removes the back arrow.
            if (!Boolean.parseBoolean(getString("enable_back_arrow"))) {
                activity.unsetBackButton();
            }
        });

        RecyclerAdapter<String> recyclerAdapter = getRecyclerAdapter(finalHtml);
        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The layout manager has to be set before this restore, because the saved scroll position
        // is applied through it.
        if (savedInstanceState != null) {
            // Retrieving State
            Parcelable parcelable = CastUtils.getParcelable(savedInstanceState, STATE_RECYCLERVIEW_KEY, Parcelable.class);
            recyclerView.getLayoutManager().onRestoreInstanceState(parcelable);
        }
        // Rebuilds the activity menu so the browse item from getOptionsMenuItems is shown.
        safeCallOnParent(ValriVikActivity.class, ValriVikActivity::invalidateOptionsMenu);

        recyclerView.setBackgroundResource(R.color.background);
        return pullRefreshLayout;
    }

    /**
     * Builds an adapter whose only cell type is a web view. On bind, the item fills
     * $$$SUPPORTED_FORMATS$$$ and the page is wrapped and loaded with a fixed base URL, so
     * relative links resolve against it.
     */
    @NonNull
    private RecyclerAdapter<String> getRecyclerAdapter(String finalHtml) {
        RecyclerAdapter<String> recyclerAdapter = new RecyclerAdapter<>(new CellDefiner(
                parent -> new ValriVikWebView(this, null, true, isDark),
                (str, v) -> { // Bind
                    WebView web = (WebView)v;
                    // A non-null item gets a heading in front of it; null, as after an
                    // authentication error, leaves the slot empty and the page has no formats
                    // section.
                    String formatsPlaceholder = str != null ? "<h2>" + getString(R.string.cloudprint_supported_format) + "</h2>" + str : "";

                    web.loadDataWithBaseURL("https://backend.example/",
                            HtmlUtils.printHelpHtmlWrapper(getContext(), finalHtml.replace("$$$SUPPORTED_FORMATS$$$", formatsPlaceholder)),
                            "text/html",
                            "UTF-8",
                            null);
                }
        ));
        // Every item maps to view type 0, the single type the cell definer supplies.
        recyclerAdapter.setViewTypeMapper(__ -> 0);
        return recyclerAdapter;
    }

    /**
     * Registers the picker result handler. On RESULT_OK the picked URI goes under FILE_URI and the
     * print configuration screen opens; any other result is ignored.
     */
    @MainThread
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        safeCallOnParent(ValriVikActivity.class, activity->
                activity.setupResultHandler(FILEPICKER_REQUESTID_KEY, (resultCode, req, data) -> {
                    if (resultCode == Activity.RESULT_OK) {
                        trackEvent("PickFile", null);
                        Bundle b = new Bundle();
                        b.putParcelable("FILE_URI", data.getData());
                        activity.startGenericActivity(PrintConfigFragment.class, b, false, false);
                    }
                }));
    }

    /**
     * Loads the supported document formats and shows them in the help page.
     */
    private void updateDisplay() {
        // cancelling current task
        subscriptions.clear();
        // The request carries only documentId 0; just supportedFormatsHelpString is used from the
        // reply.
        CloudPrintAvailableConfigRequest request = new CloudPrintAvailableConfigRequest.Builder().documentId(0L).build();
        ObservableThriftCall<CloudPrintAvailableConfigResponse> call = worker.methodCall(CloudPrintServiceClient.GetAvailableConfigCall.class, request);
        RequestObserver<CloudPrintAvailableConfigResponse> obs = new RequestObserver<CloudPrintAvailableConfigResponse>() {
            // A generic failure puts the not-loaded message in the formats slot and offers a retry
            // that reruns updateDisplay.
            @Override
            public void onGenericError(Throwable e) {
                showPrintHelpInfo(getString(R.string.cloudprint_supported_format_not_loaded));
                showErrorRetrySnackBar(PrintHelpFragment.this::updateDisplay);
            }

            @Override
            public void onAuthenticationError() {
                showPrintHelpInfo(null);
            }

            @Override
            public void onEmit(CloudPrintAvailableConfigResponse cloudPrintAvailableConfigResponse) {
                Timber.v("resp: %s", cloudPrintAvailableConfigResponse);
                showPrintHelpInfo(cloudPrintAvailableConfigResponse.supportedFormatsHelpString);
            }
        };

        // The refresh indicator follows the call's working state. Both subscriptions go into the
        // same set, so one clear() detaches them together.
        subscriptions.add(call.subscribeToWorkingStateChange(ObservableThriftCall.getGlueFor(pullRefreshLayout)));
        subscriptions.add(call.subscribeToData(obs));
    }

    /**
     * Replaces the adapter's items with a single entry (the formats text or null) and rebinds. If
     * the view was built without an adapter, the method returns without doing anything.
     */
    private void showPrintHelpInfo(@Nullable String supportedFormats) {
        RecyclerAdapter<String> recyclerAdapter = (RecyclerAdapter<String>) recyclerView.getAdapter();
        if (recyclerAdapter == null) {
            return;
        }
        recyclerAdapter.setItems(Collections.singletonList(supportedFormats));
        recyclerAdapter.notifyDataSetChanged();
    }

    @MainThread
    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a fresh formats request; onPause clears it again.
        updateDisplay();
    }

    @MainThread
    @Override
    public void onPause() {
        super.onPause();
        subscriptions.clear();
    }

    /**
     * Adds one always-visible browse item to the base list. A click tracks the action and opens
     * the picker through the parent activity.
     */
    @NonNull
    @Override
    protected List<Consumer<MenuItem>> getOptionsMenuItems() {
        List<Consumer<MenuItem>> items = super.getOptionsMenuItems();
        items.add(item -> {
                    item.setIcon(R.drawable.sdk_browse);
                    item.setTitle(R.string.cloudprint_browse);
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setOnMenuItemClickListener(i -> {
                        trackEvent("PickFileAction", null);
                        safeCallOnParent(ValriVikActivity.class, this::openPicker);
                        return true;
                    });
                }
        );

        return items;
    }

    private void openPicker(@NonNull ValriVikActivity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // Opens Android's standard file picker
            intent.setType("*/*"); //all files

            activity.startActivityForResult(intent, FILEPICKER_REQUESTID_KEY);
        } catch (ActivityNotFoundException e) {
            Timber.e(e, "Failed to open FilePicker");
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the scroll position under STATE_RECYCLERVIEW_KEY for onCreateView to restore. If
        // the page failed to load there is no layout manager, so nothing is stored.
        super.onSaveInstanceState(outState);

        // Saving State in Bundle
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            outState.putParcelable(STATE_RECYCLERVIEW_KEY, layoutManager.onSaveInstanceState());
        }
    }

    // States Key
    private static final String STATE_RECYCLERVIEW_KEY = "STATE_RECYCLERVIEW_KEY";
}
