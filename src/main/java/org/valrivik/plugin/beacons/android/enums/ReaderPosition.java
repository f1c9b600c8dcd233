package org.valrivik.plugin.beacons.android.enums;

/**
 * Where the BLE reader is, judged from the signal strength of its packets.
 */
public enum ReaderPosition {
	FAR,
	CLOSE
}
