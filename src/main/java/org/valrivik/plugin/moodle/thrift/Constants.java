/*
 * Defines the raw HTTP parameter names, plus the one action value that requests a file download.
 */
package org.valrivik.plugin.moodle.thrift;

/**
 * Raw HTTP param keys.
 */
public final class Constants {
    private Constants() {
    }

    public static final String MOODLE_RAW_ACTION_KEY = "action";
    public static final String MOODLE_RAW_ACTION_DOWNLOAD_FILE = "download_file";
    public static final String MOODLE_RAW_ENCRYPTED_TOKEN = "sig";
    public static final String MOODLE_RAW_FILE_PATH = "file_path";
}
