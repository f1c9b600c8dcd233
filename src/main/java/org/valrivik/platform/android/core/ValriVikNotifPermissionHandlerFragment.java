/*
 * Drives a step-by-step notification permission flow for a fragment. It starts with the app-level
 * permission and an "emergency" channel. When pushNotifCritical asks for it, the flow goes on to a
 * "critical" channel, Do Not Disturb access and a DND bypass on that channel. Each step either
 * shows a runtime permission request or a dialog that opens a settings screen, and
 * onActivityCreated registers the matching result handlers on the parent ValriVikActivity under
 * the same keys. Every outcome ends in notifGrantedCallback, in ignoreCriticalAndContinue when a
 * critical step fails under Attempt, or in updateDisplay. pushNotifCritical is the shared state
 * and is saved across recreation.
 */
package org.valrivik.platform.android.core;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import org.jetbrains.annotations.NotNull;

import java.util.function.Consumer;

import org.valrivik.platform.android.R;
import org.valrivik.platform.android.ui.PCAlertDialogBuilder;

import timber.log.Timber;

@SuppressWarnings("unused")
public abstract class ValriVikNotifPermissionHandlerFragment extends ValriVikFragment {
	private static final String STATE_PUSH_NOTIF_CRITICAL_KEY = "STATE_PUSH_NOTIF_CRITICAL_KEY";

	/**
	 * Sets how insistent the critical part of the flow is. value is the int written to instance
	 * state, so the numbers must stay stable. Attempt tries the critical steps but drops them on
	 * refusal, while Required leaves the flow stopped at updateDisplay.
	 */
	public enum PushNotifCritical {
		NotRequired(0),
		Attempt(1),
		Required(2);
		public final int value;
		PushNotifCritical(int value) { this.value = value;}

		public boolean shouldRequestCriticalPermission() {
			return this != NotRequired;
		}

		/**
		 * Only Boolean.TRUE yields Required; null and false give NotRequired, and Attempt is never
		 * produced here.
		 */
		public static PushNotifCritical getRequiredOrNot(Boolean criticalRequired) {
			return Boolean.TRUE.equals(criticalRequired) ? PushNotifCritical.Required : NotRequired;
		}

		/**
		 * Null and any unknown number fall back to NotRequired, e.g. 7 gives NotRequired.
		 */
		public static PushNotifCritical findByValue(Integer value) {
			if (value == null) {
				return PushNotifCritical.NotRequired;
			}
			switch (value) {
				case 0: return PushNotifCritical.NotRequired;
				case 1: return PushNotifCritical.Attempt;
				case 2: return PushNotifCritical.Required;
				default: return PushNotifCritical.NotRequired;
			}
		}
	}

	public static final String NOTIF_PERMISSION_REQUEST_ID_KEY = "NOTIF_PERMISSION_REQUEST_ID";
	public static final String NOTIF_PERMISSION_FROM_SETTINGS_ID_KEY = "NOTIF_PERMISSION_FROM_SETTINGS_ID_KEY";
	public static final String ALLOW_DND_BYPASS_FOR_APP_KEY = "ALLOW_DND_BYPASS_FOR_APP";
	public static final String ALLOW_DND_BYPASS_FOR_CRITICAL_CHANNEL_KEY = "ALLOW_DND_BYPASS_FOR_CRITICAL_CHANNEL";

	/**
	 * Read by every step of the flow; ignoreCriticalAndContinue resets it to NotRequired once
	 * critical steps are abandoned.
	 */
	protected PushNotifCritical pushNotifCritical = PushNotifCritical.NotRequired;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restore pushNotifCritical on device rotations
		if (savedInstanceState != null) {
			// getInt yields 0 for a missing key, which findByValue maps to NotRequired.
			pushNotifCritical = PushNotifCritical.findByValue(savedInstanceState.getInt(STATE_PUSH_NOTIF_CRITICAL_KEY));
		}
	}

	@Override
	public void onSaveInstanceState(@NotNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// Store pushNotifCritical on device rotations
		outState.putInt(STATE_PUSH_NOTIF_CRITICAL_KEY, pushNotifCritical.value);
	}

	abstract protected void updateDisplay();

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The four handlers below use the keys that requestNotifPermission, showCustomNotifDialog
		// and the DND dialogs pass to the activity, so the results of those screens are routed
		// back here.
		safeCallOnParent(ValriVikActivity.class, activity -> {
			activity.setupResultHandler(NOTIF_PERMISSION_FROM_SETTINGS_ID_KEY, (requestCode, result, data) -> {
				// Success needs app notifications on and, when the settings screen reported a
				// channel, that channel enabled too. Otherwise, under Attempt, coming back from
				// the emergency or critical channel drops the critical requirement instead of
				// blocking.
				String channelId = result.getStringExtra(Settings.EXTRA_CHANNEL_ID);
				if (
						GlobalContext.areNotificationsEnabled(activity) && (
								channelId == null ||
								GlobalContext.areNotificationChannelsEnabled(getContext(), channelId)
						)
				) {
					notifGrantedCallback();
				} else if (
						pushNotifCritical == PushNotifCritical.Attempt &&
						("emergency".equals(channelId) || "critical".equals(channelId))
				) {
					ignoreCriticalAndContinue();
				} else {
					updateDisplay();
				}
			});

			activity.setupPermissionHandler(NOTIF_PERMISSION_REQUEST_ID_KEY, (extras, permissions, grantResults) -> {
				// An empty grantResults array skips both branches and only refreshes the display.
				// The channel id handed to the settings dialog comes from the extras put in
				// requestNotifPermission.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					notifGrantedCallback();
				} else if (grantResults.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
					// If the user denies a second time the permission request
					showCustomNotifDialog(activity, extras.getString(Settings.EXTRA_CHANNEL_ID));
				} else {
					updateDisplay();
				}
			});

			// Both DND results succeed only when the checked access is now granted. On refusal,
			// checkCriticalAttempt chooses between continuing without critical delivery (Attempt)
			// and stopping (Required).
			activity.setupResultHandler(ALLOW_DND_BYPASS_FOR_APP_KEY, (requestCode, result, data) -> {
				if (GlobalContext.isDndAccessGranted(getContext())) {
					notifGrantedCallback();
				} else {
					checkCriticalAttempt();
				}
			});

			activity.setupResultHandler(ALLOW_DND_BYPASS_FOR_CRITICAL_CHANNEL_KEY, (requestCode, result, data) -> {
				if (GlobalContext.isCriticalChannelDndBypassEnabled(getContext())) {
					notifGrantedCallback();
				} else {
					checkCriticalAttempt();
				}
			});
		});
	}

	protected void checkAndRequestEmergencyNotifPermissions() {
		checkAndRequestEmergencyNotifPermissions(false);
	}

	/**
	 * Performs at most one missing step per call and returns; the next step happens only if this
	 * method is invoked again. force skips the emergency check, and with NotRequired the method
	 * then returns with no callback. Trace: Attempt, both channels on, no DND access, so the DND
	 * dialog shows; if the user refuses, the handler's checkCriticalAttempt resets to NotRequired
	 * and calls notifGrantedCallback.
	 */
	protected void checkAndRequestEmergencyNotifPermissions(boolean force) {
		if (
				!force &&
				!GlobalContext.areNotificationsAndChannelsEnabled(getContext(), "emergency")
		) {
			// Emergency notif not enabled. Enable notification channels.
			requestNotifPermission("emergency");
			return;
		} else if (!pushNotifCritical.shouldRequestCriticalPermission()) {
			return;
		}

		if (!GlobalContext.areNotificationChannelsEnabled(getContext(), "critical")) {
			// Critical notifications not enabled. Enable critical channel.
			requestNotifPermission("critical");
		} else if (!GlobalContext.isDndAccessGranted(getContext())) {
			// Require DND permission.
			showRequestDndAccessDialog();
		} else if (!GlobalContext.isCriticalChannelDndBypassEnabled(getContext())) {
			// Require DND exception.
			showRequestCriticalChannelDndDialog();
		} else {
			// Reached when every critical step is already satisfied; pushNotifCritical is still
			// reset to NotRequired before the callback.
			ignoreCriticalAndContinue();
		}
	}

	protected void requestNotifPermission(String channelId) {
		safeCallOnParent(ValriVikActivity.class, activity -> {
			// The runtime POST_NOTIFICATIONS prompt exists only from API 33 and is only needed
			// while app-level notifications are off. Otherwise, on older devices or with the app
			// on but a channel off, the settings dialog is shown directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !GlobalContext.areNotificationsEnabled(getContext())) {
				Bundle extras = new Bundle();
				extras.putString(Settings.EXTRA_CHANNEL_ID, channelId);
				activity.requestPermissions(extras, new String[] {Manifest.permission.POST_NOTIFICATIONS}, NOTIF_PERMISSION_REQUEST_ID_KEY);
			} else {
				showCustomNotifDialog(activity, channelId);
			}
		});
	}

	private void showCustomNotifDialog(ValriVikActivity activity, String channelId) {
		// A channel page is opened only when app-level notifications are already on; with them
		// off, the app notification page is used and the channel extra is null. The label is
		// looked up by resource name, e.g. "emergency" gives string "emergency_pushnotif_channel".
		// getIdentifier returns 0 when no such string exists, which selects the generic app
		// message while still opening the channel page.
		boolean isChannel = channelId != null && GlobalContext.areNotificationsEnabled(activity);
		int channelStringId = isChannel ?
			activity.getResources().getIdentifier(channelId + "_pushnotif_channel", "string", activity.getPackageName()) :
			0;
		showPermissionDialog(builder -> {
			builder.setTitle(R.string.notif_permission_blocked);
			if (channelStringId != 0) {
				builder.setMessage(getString(R.string.notif_channel_permission_subtitle, getString(channelStringId)));
			} else {
				builder.setMessage(getString(R.string.notif_permission_subtitle, getString(R.string.app_name)));
			}
			builder.setPositiveButton(R.string.sdk_settings, (dialog, which) -> {
				Intent intent = new Intent(isChannel ? Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS : Settings.ACTION_APP_NOTIFICATION_SETTINGS);
				intent.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
				intent.putExtra(Settings.EXTRA_CHANNEL_ID, !isChannel ? null : channelId);
				activity.startActivityForResult(intent, NOTIF_PERMISSION_FROM_SETTINGS_ID_KEY);
			});
		}, channelId);
	}

	/**
	 * Drops the critical requirement so later checks skip the critical steps, then reports
	 * success.
	 */
	private void ignoreCriticalAndContinue() {
		pushNotifCritical = PushNotifCritical.NotRequired;
		notifGrantedCallback();
	}

	/**
	 * Handles refusal of a critical step: under Attempt the flow continues without it, and under
	 * any other value only the display is refreshed.
	 */
	private void checkCriticalAttempt() {
		if (pushNotifCritical == PushNotifCritical.Attempt) {
			ignoreCriticalAndContinue();
		} else {
			updateDisplay();
		}
	}

	/**
	 * The default success hook only refreshes the display; subclasses can override it to proceed.
	 */
	protected void notifGrantedCallback() {
		updateDisplay();
	}

	/**
	 * Require the DND access required for some notifications to be sent during the DND times.
	 */
	private void showRequestDndAccessDialog() {
		safeCallOnParent(ValriVikActivity.class, activity -> {
			showPermissionDialog(builder -> {
				builder.setTitle(getString(R.string.sdk_bypass_dnd_notif_title, getString(R.string.app_name)));
				builder.setMessage(getString(R.string.sdk_bypass_dnd_notif_subtitle, getString(R.string.sdk_allow_do_not_disturb)));
				builder.setPositiveButton(R.string.sdk_continue, (dialog, which) -> {
					Intent intent;
					// From API 29 the per-app DND access detail page is targeted by its action
					// string with a package URI. If no activity handles it, the general DND access
					// list is opened instead under the same result key.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						intent = new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_DETAIL_SETTINGS", Uri.fromParts("package", getContext().getPackageName(), null));
					} else {
						intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
					}
					try {
						activity.startActivityForResult(intent, ALLOW_DND_BYPASS_FOR_APP_KEY);
					} catch (ActivityNotFoundException e) {
						Timber.e(new RuntimeException("No Activity to handle DND access page"));
						intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
						activity.startActivityForResult(intent, ALLOW_DND_BYPASS_FOR_APP_KEY);
					}
				});
			}, null);
		});
	}

	private void showRequestCriticalChannelDndDialog() {
		safeCallOnParent(ValriVikActivity.class, activity -> {
			showPermissionDialog(builder -> {
				builder.setTitle(getString(R.string.sdk_bypass_dnd_notif_title, getString(R.string.app_name)));
				builder.setMessage(getString(R.string.sdk_bypass_dnd_notif_subtitle, getString(R.string.sdk_override_do_not_disturb)));
				builder.setPositiveButton(R.string.sdk_continue, (dialog, which) -> {
					Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
					intent.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
					intent.putExtra(Settings.EXTRA_CHANNEL_ID, "critical");
					activity.startActivityForResult(intent, ALLOW_DND_BYPASS_FOR_CRITICAL_CHANNEL_KEY);
				});
			}, null);
		});
	}

	/**
	 * channelId only steers the cancel path: null (from the DND dialogs), "critical" or
	 * "emergency" go through checkCriticalAttempt, and any other channel just refreshes the
	 * display. A touch outside does not close the dialog, so leaving it by tap goes through a
	 * button.
	 */
	private void showPermissionDialog(Consumer<AlertDialog.Builder> builderSetup, String channelId) {
		final AlertDialog.Builder builder = new PCAlertDialogBuilder(getContext());
		builderSetup.accept(builder);
		builder.setNegativeButton(R.string.sdk_cancel, (dialog, id) -> {
			dialog.dismiss();
			if (channelId == null || "critical".equals(channelId) || "emergency".equals(channelId)) {
				checkCriticalAttempt();
			} else {
				updateDisplay();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}
