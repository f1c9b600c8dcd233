package org.valrivik.plugin.beacons.android.enums;

/**
 * What the BLE reader authentication screen shows.
 */
public enum FragmentState {
	LOOKING_FOR_READER,
	AUTHENTICATING,
	AUTHENTICATION_SUCCEEDED,
	AUTHENTICATION_FAILED
}
