package org.valrivik.plugin.cloudprint.thrift;

/**
 * Status codes travel as plain ints on the wire; value holds the number that is sent.
 */
public enum CloudPrintStatusCode {
    /**
     * Document was filed
     */
    OK(200),

    /**
     * Unsupported file format
     */
    UNSUPPORTED_FILE_FORMAT(450),

    /**
     * The submitted encrypted file can't be decrypted.
     */
    DECRYPTION_PASSWORD_REQUIRED(451),

    /**
     * The print file is too big
     */
    FILE_TOO_BIG(452);

    public final int value;

    CloudPrintStatusCode(int value) {
        this.value = value;
    }

    /**
     * Maps a wire number back to its constant. Unknown numbers return null instead of throwing, so
     * callers must check for null.
     */
    public static CloudPrintStatusCode findByValue(int value) {
        switch (value) {
            case 200:
                return OK;

            case 450:
                return UNSUPPORTED_FILE_FORMAT;

            case 451:
                return DECRYPTION_PASSWORD_REQUIRED;

            case 452:
                return FILE_TOO_BIG;

            default:
                return null;
        }
    }
}
