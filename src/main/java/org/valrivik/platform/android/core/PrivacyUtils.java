/*
 * Decides and applies data collection from the user's stored privacy consent, which is read from
 * the application's GlobalContext model, together with boolean resource flags. The three decision
 * methods each put a debug-build check first, so in debug builds they return the
 * ALLOW_COLLECTION_IN_DEBUG_BUILDS constant before any resource or consent is read.
 * configureCollectionForCurrentConsent uses those decisions to set Firebase Analytics consent and
 * collection, Crashlytics collection, and which Timber tree receives logs. Each call reads the
 * consent as it is at that moment.
 */
package org.valrivik.platform.android.core;

import android.content.Context;
import android.content.res.Resources;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.EnumMap;
import java.util.Map;

import org.valrivik.platform.android.R;
import org.valrivik.platform.android.enums.PrivacyUserConsent;

import timber.log.Timber;

public class PrivacyUtils {
    /**
     * Both collection checks return this in debug builds; while it is false, debug builds never
     * collect analytics or crash reports, whatever the consent.
     */
    private static final boolean ALLOW_COLLECTION_IN_DEBUG_BUILDS = false;

    public static void configureCollectionForCurrentConsent(Context context) {
        GlobalContext gc = (GlobalContext) context.getApplicationContext();
        Map<ConsentType, ConsentStatus> consentMap = new EnumMap<>(ConsentType.class);

        // Only GRANTED reports storage as granted; UNKNOWN and DENIED both report DENIED, even in
        // the case where shouldCollectAnalytics still enables collection for a DENIED user.
        consentMap.put(
                ConsentType.ANALYTICS_STORAGE,
                gc.getModel().getPrivacyUserConsent() == PrivacyUserConsent.GRANTED
                        ? ConsentStatus.GRANTED
                        : ConsentStatus.DENIED
        );
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.setConsent(consentMap);
        if (PrivacyUtils.shouldCollectAnalytics(context)) {
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);

            // This static property collection is cleared only on the enabling branch.
            GlobalContext.getAnalyticsUserProperties().clear();
        } else {
            firebaseAnalytics.setAnalyticsCollectionEnabled(false);
            // Besides stopping collection, this clears analytics data Firebase has already stored
            // on the device.
            firebaseAnalytics.resetAnalyticsData();
        }

        // Configure crashlytics
        Timber.uprootAll();
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        if (PrivacyUtils.shouldCollectCrashlytics(context)) {
            // Timber.uprootAll just above removes every planted tree first, so repeated calls
            // never stack trees and exactly one tree is planted when this method returns.
            Timber.plant(new CrashReportingTree(context));
            crashlytics.setCrashlyticsCollectionEnabled(true);
        } else {
            Timber.plant(new Timber.DebugTree());
            crashlytics.setCrashlyticsCollectionEnabled(false);
            // Reports cached on the device but not yet sent are dropped, so turning collection off
            // also discards pending crash data.
            crashlytics.deleteUnsentReports();
        }
    }

    /**
     * With the prompt resource off this always returns false. Otherwise it returns true for
     * UNKNOWN, and for DENIED only when rejecting is not allowed. For example, DENIED with
     * allow_reject false returns true, DENIED with allow_reject true returns false, and GRANTED
     * returns false.
     */
    public static boolean shouldShowPrivacyConsent(Context context) {
        GlobalContext gc = (GlobalContext) context.getApplicationContext();
        PrivacyUserConsent currentConsent = gc.getModel().getPrivacyUserConsent();
        if (!context.getResources().getBoolean(R.bool.sdk_privacy_consent_prompt_enabled)) {
            return false;
        }

        return currentConsent == PrivacyUserConsent.UNKNOWN ||
                currentConsent == PrivacyUserConsent.DENIED &&
                        !context.getResources().getBoolean(R.bool.sdk_privacy_consent_prompt_allow_reject);
    }

    /**
     * The checks run in order: debug build, tracking resource, production server, then consent. On
     * a production release build with tracking on, GRANTED collects, and DENIED collects only when
     * sdk_privacy_consent_prompt_allow_reject is true; UNKNOWN never collects.
     */
    public static boolean shouldCollectAnalytics(Context context) {
        Resources resources = context.getResources();

        if (GlobalContext.isDebugBuild()) {
            return ALLOW_COLLECTION_IN_DEBUG_BUILDS;
        }

        if (!resources.getBoolean(R.bool.sdk_tracking_enabled)) {
            return false;
        }

        GlobalModel model = ((GlobalContext) context.getApplicationContext()).getModel();
        if (!model.isProdServer()) {
            return false;
        }

        PrivacyUserConsent currentConsent = model.getPrivacyUserConsent();
        return
                (currentConsent == PrivacyUserConsent.GRANTED) ||
                        (currentConsent == PrivacyUserConsent.DENIED &&
                                resources.getBoolean(R.bool.sdk_privacy_consent_prompt_allow_reject));
    }

    /**
     * This follows shouldCollectAnalytics, except that there is no production-server check and
     * only GRANTED consent allows collection.
     */
    public static boolean shouldCollectCrashlytics(Context context) {
        Resources resources = context.getResources();

        if (GlobalContext.isDebugBuild()) {
            return ALLOW_COLLECTION_IN_DEBUG_BUILDS;
        }

        if (!resources.getBoolean(R.bool.sdk_tracking_enabled)) {
            return false;
        }

        PrivacyUserConsent currentConsent = ((GlobalContext) context.getApplicationContext())
                .getModel()
                .getPrivacyUserConsent();
        return currentConsent == PrivacyUserConsent.GRANTED;
    }
}
