/*
 * Fetches a calendar subscription key from the server, copies a link built from it to the
 * clipboard, and offers a shortcut to the Google Calendar page for adding a calendar by URL.
 * onActivityCreated registers a response handler on the parent activity under ICSKEY_REQUEST_ID.
 * The "get link" button calls getIcsKey, which asks the parent to run GetIcsCall through
 * IsaMainWorker under that same id, so the response reaches that handler. The handler puts action
 * and key query parameters on the client's base URL, applies any user-defined server override for
 * this plugin and variant, copies the result and confirms with a snackbar.
 */
package org.valrivik.plugin.isacademia.android;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;

import java.util.Collections;

import okhttp3.HttpUrl;

import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.io.ValriVikHttpClient;
import org.valrivik.platform.android.ui.PCSnackBar;
import org.valrivik.platform.android.utils.ClientUriUtils;
import org.valrivik.platform.android.utils.ValriVikUtils;
import org.valrivik.platform.android.utils.ThemeUtils;
import org.valrivik.plugin.isacademia.R;
import org.valrivik.plugin.isacademia.thrift.IsAcademiaServiceClient;
import org.valrivik.plugin.isacademia.thrift.IsaIcsResponse;

/**
 * IsaIcsFragment - fragment to get the ICS subscription link.
 */
public class IsaIcsFragment extends ValriVikFragment {

    /* Fields ************************************************************************************/

    private final String ICSKEY_REQUEST_ID = "ICSKEY_REQUEST_ID";

    /* Public Methods ****************************************************************************/

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The handler is keyed by ICSKEY_REQUEST_ID, which is also the id that getIcsKey passes to
        // performGenericCall, so the two must stay the same for the response to be routed here.
        safeCallOnParent(ValriVikActivity.class, parent -> {
            parent.setupGenericCallHandler(ICSKEY_REQUEST_ID, new GenericCallHandler<IsaIcsResponse>() {
                @Override
                public void onResponse(Bundle requestExtras, IsaIcsResponse response) {
                    // Get full URL
                    HttpUrl fullUrl = ValriVikHttpClient.DUMMY_URL.newBuilder()
                        .addQueryParameter("action", "get_ics")
                        .addQueryParameter("key", response.icsKey)
                        .build();

                    // Override the URL using user-defined server override
                    String pluginId = ValriVikUtils.pluginIdFromClass(getClass());
                    String variant = safeFunctionCallOnParent(ValriVikActivity.class, ValriVikActivity::getVariant);
                    // fullUrl is DUMMY_URL plus action=get_ics and key=<icsKey>; the override
                    // keeps those parameters and swaps in the server configured for this plugin id
                    // and variant.
                    HttpUrl overridedUrl = ValriVikHttpClient.overrideRawUrl(fullUrl, pluginId, variant);

                    // Copy the link
                    Boolean success = safeFunctionCallOnParent(ValriVikActivity.class, parent -> {
                        // If the clipboard service is unavailable, the lambda returns false, so
                        // success is false and no snackbar is shown.
                        ClipboardManager clipboard = (ClipboardManager) parent.getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clipboard == null)
                            return false;

                        // The first argument is only the clip's label; the copied text is the
                        // overridden URL.
                        ClipData clip = ClipData.newPlainText("ValriVik ICS Link", overridedUrl.toString());
                        clipboard.setPrimaryClip(clip);

                        return true;
                    });

                    // SnackBar
                    View parentView = getView();
                    // The response arrives asynchronously, so the fragment's view may already be
                    // gone; the snackbar needs both a live view and a successful copy.
                    if (parentView != null && success)
                        PCSnackBar.make(getContext(), parentView, R.string.sdk_copied_to_clipboard, Snackbar.LENGTH_SHORT).show();
                }
            });
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.isa_2_ics_subscription, container, false);

        safeCallOnParent(ValriVikActivity.class, parent -> parent.getSupportActionBar().setTitle(R.string.isa_2_ics_subscription_title));

        // Each tap logs a "Subscribe" event and starts a new key request; the result is handled by
        // the handler registered in onActivityCreated, not here.
        view.findViewById(R.id.isa_2_get_ics_link).setOnClickListener(v -> {
            trackEvent("Subscribe", null);
            getIcsKey();
        });

        TextView gcal = view.findViewById(R.id.isa_2_add_gcal_link);
        // The accent colour makes this plain TextView look like a tappable link.
        gcal.setTextColor(ThemeUtils.getThemeAccentColor(getContext()));
        gcal.setOnClickListener(v -> safeCallOnParent(ValriVikActivity.class, (parent) -> {
            // The Google Calendar "add by URL" page is wrapped in a platform URI asking the
            // activity to open it in the default browser.
            String uri = ClientUriUtils.createPlatformUri(parent, null, null, "openInDefaultBrowser", Collections.singletonMap("url", "https://calendar.google.com/calendar/r/settings/addbyurl"));
            parent.openUrl(uri);
        }));

        return view;
    }


    /* Protected Methods *************************************************************************/

    @Override
    protected String provideScreenName() {
        return "/isacademia/schedule/ics";
    }


    /* Private Methods ***************************************************************************/

    private void getIcsKey() {
        safeCallOnParent(ValriVikActivity.class, parent -> {
            Bundle extras = new Bundle();
            // These extras travel with the request and come back to the handler as requestExtras.
            extras.putBoolean("PREVENT_CANCEL", true);
            // GetIcsCall takes no argument, hence the null request; IsaMainWorker.onCreate binds
            // the factory for this call class.
            parent.performGenericCall(IsaMainWorker.class, IsAcademiaServiceClient.GetIcsCall.class, null, ICSKEY_REQUEST_ID, extras);
        });
    }

}
