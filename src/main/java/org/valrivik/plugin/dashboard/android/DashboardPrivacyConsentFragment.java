/*
 * Shows the privacy consent screen inside the platform's generic toolbar layout and records the
 * user's accept or reject decision. onCreateView reads the current consent and last decision time
 * from the application's GlobalModel to label and color the two buttons, and wires the policy
 * card, accept and reject actions. When analytics are not allowed at the moment the policy card is
 * clicked, the OpenPrivacyPolicy event is deferred through a flag that survives recreation and is
 * sent by updateConsentAndClose once the new consent is in place. updateConsentAndClose stores the
 * decision, reconfigures collection, tracks events and then finishes, exits or stays, depending on
 * the back-button argument and whether rejection is allowed.
 */
package org.valrivik.plugin.dashboard.android;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import org.valrivik.platform.android.R;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.GlobalModel;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.core.PrivacyUtils;
import org.valrivik.platform.android.enums.PrivacyUserConsent;
import org.valrivik.platform.android.ui.PCAlertDialogBuilder;
import org.valrivik.platform.android.ui.PCButton;
import org.valrivik.platform.android.utils.ClientUriUtils;
import org.valrivik.platform.android.utils.LocalDateUtils;
import org.valrivik.platform.android.utils.StringUtils;
import org.valrivik.platform.android.utils.ThemeUtils;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

public class DashboardPrivacyConsentFragment extends ValriVikFragment
{
    /**
     * Read from arguments in onCreateView and consulted again when a decision closes the screen.
     */
    private boolean showBackButton;
    private static final String STATE_OPEN_PRIVACY_POLICY_BEFORE_ACCEPT_KEY = "STATE_OPEN_PRIVACY_POLICY_BEFORE_ACCEPT_KEY";
    /**
     * True when the policy was opened while analytics were off, meaning its tracking event is
     * still owed to the next decision.
     */
    private boolean openPrivacyPolicyBeforeAccept = false;
    public static final String SHOW_BACK_BUTTON = "SHOW_BACK_BUTTON";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no arguments bundle this is false; with a bundle lacking the key it defaults to
        // true.
        showBackButton = getArguments() != null && getArguments().getBoolean(SHOW_BACK_BUTTON, true);

        // base
        View root = inflater.inflate(R.layout.sdk_generic_activity, container, false);
        FrameLayout genericBody = root.findViewById(R.id.sdk_generic_body);
        // Clears whatever the generic layout placed in the body so that only the consent content
        // is shown.
        genericBody.removeAllViews();

        // main content
        View view = inflater.inflate(R.layout.dashboard_privacy_consent, container, false);
        genericBody.addView(view);

        // setup and styling
        MaterialToolbar toolbarPC = root.findViewById(R.id.sdk_toolbar);
        toolbarPC.setTitle("");
        safeCallOnParent(ValriVikActivity.class, parent -> {
            parent.setSupportActionBar(toolbarPC);
            if (showBackButton) {
                parent.setupBackButton(toolbarPC);
            }
        });

        // institution logo
        ImageView ivLogo = view.findViewById(R.id.dashboard_privacy_consent_institution_logo);
        // parseBoolean yields true only for the text "true", in any case; any other value, or
        // null, shows the logo.
        if (Boolean.parseBoolean(getString("hide_institution_logo"))) {
            ivLogo.setVisibility(View.GONE);
        } else {
            ivLogo.setVisibility(View.VISIBLE);
            Uri uri = buildPicassoRawUri().appendQueryParameter("action", "get_institution_logo").build();
            getPicasso().load(uri).placeholder(R.drawable.sdk_transparent).error(R.drawable.sdk_transparent).into(ivLogo);
        }

        // content
        GlobalModel model = ((GlobalContext) getContext().getApplicationContext()).getModel();
        // granted drives the message, the accept label and the reject visibility. The reject label
        // instead checks DENIED directly, so any state other than GRANTED or DENIED shows plain
        // Accept and Reject.
        boolean granted = model.getPrivacyUserConsent() == PrivacyUserConsent.GRANTED;

        TextView welcome = view.findViewById(R.id.dashboard_privacy_consent_welcome);
        welcome.setText(getString(R.string.dashboard_welcome_to_app, getString(R.string.app_name)));

        TextView message = view.findViewById(R.id.dashboard_privacy_consent_message);
        message.setText(StringUtils.fromHtml(getString(granted ? R.string.dashboard_privacy_consent_granted_message : R.string.dashboard_privacy_consent_default_message)));

        // date
        DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT).withLocale(((GlobalContext) getContext().getApplicationContext()).getCurrentLocale());
        TextView lastDecision = view.findViewById(R.id.dashboard_privacy_consent_last_decision);
        long lastDecisionDateInMillis = model.getPrivacyLastDecisionDateInMillis();
        // A value of 0 or less hides the line, but the text is still formatted, using that epoch
        // value.
        lastDecision.setVisibility(lastDecisionDateInMillis > 0 ? View.VISIBLE : View.GONE);
        lastDecision.setText(
                getString(
                        R.string.dashboard_policy_last_decision,
                        getString(granted ? R.string.sdk_accept : R.string.sdk_reject),
                        formatter.format(LocalDateUtils.localDateTimeFromEpochMilli(lastDecisionDateInMillis))));

        // buttons
        PCButton accept = view.findViewById(R.id.dashboard_privacy_consent_accept);
        MaterialButton reject = view.findViewById(R.id.dashboard_privacy_consent_reject);

        // button styling
        CardView privacyPolicyCard = view.findViewById(R.id.dashboard_privacy_consent_card);
        // set background with transparency
        int themeAccentColor = ThemeUtils.getThemeAccentColor(getContext());
        // Alpha 50 of 255 gives about 20% opacity over the theme accent's RGB.
        privacyPolicyCard
                .setCardBackgroundColor(Color.argb(
                        50,
                        Color.red(themeAccentColor),
                        Color.green(themeAccentColor),
                        Color.blue(themeAccentColor)));
        // update colors according to app theme
        TextView privacyPolicyCardText = privacyPolicyCard.findViewById(R.id.dashboard_privacy_consent_card_text);
        privacyPolicyCardText.setTextColor(themeAccentColor);
        ImageView privacyPolicyCardIcon = privacyPolicyCard.findViewById(R.id.dashboard_privacy_consent_card_icon);
        ThemeUtils.accentTintImage(getContext(), privacyPolicyCardIcon);

        // button actions
        privacyPolicyCard.setOnClickListener(v -> {
            boolean analyticsAllowedBeforeOpen = PrivacyUtils.shouldCollectAnalytics(getContext());
            // Records whether tracking must wait. If analytics were already allowed, the event is
            // sent now and not repeated later.
            openPrivacyPolicyBeforeAccept = !analyticsAllowedBeforeOpen;
            if (analyticsAllowedBeforeOpen) {
                trackEvent("OpenPrivacyPolicy", null);
            }
            safeCallOnParent(ValriVikActivity.class, p -> p.openUrl(getString( R.string.dashboard_privacy_policy_link)));
        });

        accept.setText(granted ? (getString(R.string.sdk_accepted) + " " + getString(R.string.sdk_checkmark)) : getString(R.string.sdk_accept));
        accept.setBackgroundColor(
                granted ?
                        ContextCompat.getColor(getContext(), R.color.system_green) :
                        ThemeUtils.getThemeAccentColor(getContext()));
        accept.setOnClickListener(v -> { updateConsentAndClose(PrivacyUserConsent.GRANTED); });

        reject.setText(model.getPrivacyUserConsent() == PrivacyUserConsent.DENIED ? (getString(R.string.sdk_rejected) + " " + getString(R.string.sdk_checkmark)) : getString(R.string.sdk_reject));
        reject.setBackgroundColor(
                model.getPrivacyUserConsent() == PrivacyUserConsent.DENIED ?
                        ContextCompat.getColor(getContext(), R.color.system_green) :
                        ThemeUtils.getThemeAccentColor(getContext()));
        // Captured by the listener below when the view is created.
        boolean allowReject = getResources().getBoolean(R.bool.sdk_privacy_consent_prompt_allow_reject);
        reject.setOnClickListener(v -> {
            if (allowReject) {
                updateConsentAndClose(PrivacyUserConsent.DENIED);
            } else {
                new PCAlertDialogBuilder(getContext())
                        .setMessage(getString(R.string.dashboard_policy_reject_prompt_message))
                        .setPositiveButton(getString(R.string.sdk_reject), (dialog, which) -> { updateConsentAndClose(PrivacyUserConsent.DENIED); })
                        .setNegativeButton(getString(R.string.sdk_cancel), null)
                        .show();
            }
        });
        // The reject button and the reject message are mutually exclusive. For example, when
        // consent is not granted and rejecting is not allowed, the button is hidden and the
        // message explains why; the confirmation dialog is therefore reachable only when consent
        // is already granted.
        reject.setVisibility(granted || allowReject ? View.VISIBLE : View.GONE);
        View rejectMsg = view.findViewById(R.id.dashboard_privacy_consent_reject_message);
        rejectMsg.setVisibility(granted || allowReject ? View.GONE : View.VISIBLE);

        // Restoring after the listeners are set works because the click listeners read the field
        // only when clicked.
        if (savedInstanceState != null) {
            openPrivacyPolicyBeforeAccept = savedInstanceState.getBoolean(STATE_OPEN_PRIVACY_POLICY_BEFORE_ACCEPT_KEY);
        }

        return root;
    }

    @Override
    protected String provideScreenName() {
        return "/dashboard/privacy";
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keeps a deferred OpenPrivacyPolicy event from being lost when the fragment is recreated
        // between the policy click and the decision.
        outState.putBoolean(STATE_OPEN_PRIVACY_POLICY_BEFORE_ACCEPT_KEY, openPrivacyPolicyBeforeAccept);
    }

    /**
     * Sets the decision and its time on the model before reconfiguring collection and tracking, so
     * the stored consent is already current when those steps run.
     */
    private void updateConsentAndClose(PrivacyUserConsent decision) {
        ((GlobalContext) getContext().getApplicationContext()).getModel().setPrivacyUserConsent(decision);
        ((GlobalContext) getContext().getApplicationContext()).getModel().setPrivacyLastDecisionDateInMillis(System.currentTimeMillis());
        PrivacyUtils.configureCollectionForCurrentConsent(getContext());

        // Sends the event held back while analytics were off, now under the new consent.
        if (openPrivacyPolicyBeforeAccept) {
            trackEvent("OpenPrivacyPolicy", null);
        }
        trackEvent((decision == PrivacyUserConsent.GRANTED) ? "AcceptPrivacyPolicy" : "RejectPrivacyPolicy", null);
        // Outcome table: with a back button, closing finishes the activity and not closing exits
        // all plugins; without one, closing exits all plugins and not closing leaves the screen
        // open. For example, with no back button and rejection not allowed, a confirmed reject
        // stays on this screen.
        safeCallOnParent(ValriVikActivity.class, parent -> {
                    // Read from resources again here rather than reusing the value captured in
                    // onCreateView.
                    boolean allowReject = getResources().getBoolean(R.bool.sdk_privacy_consent_prompt_allow_reject);
                    // close if accepted, or if rejecting is allowed
                    boolean close = decision == PrivacyUserConsent.GRANTED || allowReject;
                    if (showBackButton) {
                        if (close) {
                            parent.finish();
                        } else {
                            parent.openUrl(ClientUriUtils.createPlatformUri(parent, null, null, "exitAllPlugins", null));
                        }
                    } else {
                        if (close) {
                            parent.openUrl(ClientUriUtils.createPlatformUri(parent, null, null, "exitAllPlugins", null));
                        } else {
                            return;
                        }
                    }
                }
        );
    }
}
