/*
 * Shows an alert screen, built from a shared alert layout, that tells the user the browser is not
 * supported. The alert's three buttons install the recommended browser, open the custom tab URI
 * passed in the arguments anyway, or go back. The message ends with a tappable learn-more link.
 * Actions that reach the activity go through safeCallOnParent, and the first two also finish the
 * activity.
 */
package org.valrivik.platform.android.core;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import java.util.Collections;

import org.valrivik.platform.android.R;
import org.valrivik.platform.android.utils.ClientUriUtils;
import org.valrivik.platform.android.utils.ThemeUtils;

public class UnsupportedBrowserFragment extends ValriVikFragment {
    public static final String CUSTOM_TAB_URI_ARG = "CUSTOM_TAB_URI";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.sdk_2_alert_message, container, false);

        MaterialButton button1 = fragment.findViewById(R.id.sdk_2_alert_button_1);
        MaterialButton button2 = fragment.findViewById(R.id.sdk_2_alert_button_2);
        MaterialButton button3 = fragment.findViewById(R.id.sdk_2_alert_button_3);

        TextView messageView = fragment.findViewById(R.id.sdk_2_alert_text);
        TextView titleView = fragment.findViewById(R.id.sdk_2_alert_title);

        // This screen uses all three buttons and the title, so each is made visible explicitly.
        button2.setVisibility(View.VISIBLE);
        button3.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        button1.setText(R.string.sdk_install_chrome);
        button2.setText(R.string.sdk_proceed_at_my_own_risks);
        button3.setText(R.string.sdk_cancel);

        Spannable learnMore = new SpannableString(getString(R.string.sdk_learn_more));

        // The span covers the whole learn-more text, from 0 to its length, so a tap anywhere on it
        // opens the learn-more URL taken from resources.
        learnMore.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                safeCallOnParent(
                        ValriVikActivity.class,
                        parent -> parent.openUrl(getString(R.string.sdk_unsupported_browser_learn_more_url))
                );
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);

                // The theme's accent color without an underline replaces the default link look
                // applied by super.
                ds.setColor(ThemeUtils.getThemeAccentColor(getContext()));
                ds.setUnderlineText(false);
            }
        }, 0, learnMore.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        messageView.setText(TextUtils.concat(getString(R.string.sdk_browser_not_supported_message), " ", learnMore));
        // Without LinkMovementMethod the ClickableSpan would never receive taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

        titleView.setText(R.string.sdk_browser_not_supported_title);

        // Builds an "osOpenUrl" platform URI whose single "url" parameter points at the browser's
        // store listing, hands it to the activity, and then finishes the activity.
        button1.setOnClickListener(v -> safeCallOnParent(ValriVikActivity.class, parent -> {
            parent.openUrl(ClientUriUtils.createPlatformUri(parent, null, null, "osOpenUrl", Collections.singletonMap(
                    "url", "https://play.google.com/store/apps/details?id=com.android.chrome"
            )));
            parent.finish();
        }));

        button2.setOnClickListener(v -> safeCallOnParent(ValriVikActivity.class, parent -> {
            // CUSTOM_TAB_URI_ARG must be present in the arguments; the proceed button opens that
            // URI unchanged.
            parent.openUrl(getArguments().getString(CUSTOM_TAB_URI_ARG));
            parent.finish();
        }));

        button3.setOnClickListener(v -> {
            // Cancel only navigates back and does not finish the activity, unlike the other two
            // buttons.
            goBack();
        });

        return fragment;
    }
}
