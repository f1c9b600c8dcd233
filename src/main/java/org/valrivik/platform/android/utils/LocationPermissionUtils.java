/*
 * Reduces the grant states of the fine, coarse and background location permissions to one of four
 * levels, checking fine first and background only once fine is held.
 */
package org.valrivik.platform.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public final class LocationPermissionUtils {

    public enum LocationPermissionState {
        AUTHORIZED_ALWAYS,
        AUTHORIZED_WHEN_IN_USE,
        AUTHORIZED_APPROXIMATE,
        DENIED
    }

    private LocationPermissionUtils() {
    }

    /**
     * The location access the app has now; background access counts as "always".
     */
    public static LocationPermissionState getLocationPermissionState(Activity activity) {
        if (!isGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Without fine access, coarse alone gives the approximate level; neither gives DENIED.
            return isGranted(activity, Manifest.permission.ACCESS_COARSE_LOCATION) ? LocationPermissionState.AUTHORIZED_APPROXIMATE : LocationPermissionState.DENIED;
        }
        // Background location became a separate permission in Android 10 (API 29); before that,
        // fine access already covered the background.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || isGranted(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            return LocationPermissionState.AUTHORIZED_ALWAYS;
        }
        return LocationPermissionState.AUTHORIZED_WHEN_IN_USE;
    }

    private static boolean isGranted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
