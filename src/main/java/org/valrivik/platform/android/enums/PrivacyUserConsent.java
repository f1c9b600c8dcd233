package org.valrivik.platform.android.enums;

/**
 * The user's answer to the privacy consent prompt.
 */
public enum PrivacyUserConsent {
    UNKNOWN,
    GRANTED,
    DENIED
}
