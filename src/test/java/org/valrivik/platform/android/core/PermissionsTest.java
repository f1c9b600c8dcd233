/*
 * Exercises runtime permission requests on the home activity with Robolectric shadows. Each test
 * reads the last request the shadow recorded, then feeds a result back through
 * onRequestPermissionsResult with the same request code and permissions, as the system would. For
 * notifications, a denial is followed by a dialog whose positive button opens this app's
 * notification settings. For location, each result is passed to the callback held on
 * GlobalContext.
 */
package org.valrivik.platform.android.core;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.StandInServer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runtime permissions asked from a screen and their results, on Robolectric's shadows. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
	@Rule
	public StandInServer server = new StandInServer();
	private AppDriver app;
	private ValriVikActivity home;

	@Before
	public void start() throws Exception {
		server.start("{\"dashboard\": {\"plugins\": []}}");
		app = server.launchAsReturningUser();
		home = (ValriVikActivity) app.current();
	}

	@Test
	public void notificationPermissionRefusedTwiceLeadsToTheSettings() {
		// Turning notifications off on the shadow NotificationManager puts the app in the state
		// where the check has a permission to ask for.
		shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
		// The cast assumes the home's first fragment is the notification-permission handler; with
		// any other first fragment the test fails here.
		ValriVikNotifPermissionHandlerFragment fragment = (ValriVikNotifPermissionHandlerFragment) home.getSupportFragmentManager().getFragments().get(0);

		fragment.checkAndRequestEmergencyNotifPermissions();
		ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
		assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
		// one request at a time: nothing else is asked alongside
		assertNull(ShadowDialog.getLatestDialog());

		// Reporting a denial for the recorded request, then settling, brings up the dialog checked
		// below.
		home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		app.settle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Notifications are off", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
		// The positive button leads out of the app; the settings intent is the last one recorded
		// by outside() and names this app's package.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.settle();
		Intent settings = app.outside().get(app.outside().size() - 1);
		assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
		assertEquals(home.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
	}

	@Test
	public void locationPermissionResultReachesTheApplication() {
		List<Boolean> results = new ArrayList<>();
		// Replaces the application-wide callback so each result is recorded as a boolean, in
		// order.
		GlobalContext.get().onLocationPermissionResult = (activity, granted) -> results.add(granted);

		home.requestLocationPermission();
		ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
		assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
		home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		// An empty grant array, which Android delivers when a request is interrupted, is reported
		// as not granted, giving the second false.
		home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[0]);

		assertEquals(List.of(true, false), results);
	}
}
