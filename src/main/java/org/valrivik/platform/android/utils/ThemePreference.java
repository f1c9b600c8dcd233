package org.valrivik.platform.android.utils;

/**
 * The user's choice of light or dark theme; SYSTEM follows the device setting.
 */
public enum ThemePreference {
    LIGHT,
    DARK,
    SYSTEM
}
