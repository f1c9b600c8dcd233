package org.valrivik.plugin.beacons.android.enums;

/**
 * Step of the GATT exchange with the BLE reader.
 */
public enum WorkerState {
	IDLE,
	STARTED,
	VALIDATING_APP,
	VALIDATING_READER,
	FINISHED
}
