/*
 * Maps the wire integer 200 to OK; findByValue returns null for any other code instead of
 * throwing.
 */
package org.valrivik.plugin.moodle.thrift;

public enum MoodleStatusCode2 {
    OK(200);

    public final int value;

    private MoodleStatusCode2(int value) {
        this.value = value;
    }

    public static MoodleStatusCode2 findByValue(int value) {
        switch (value) {
            case 200:
                return OK;
            default:
                return null;
        }
    }
}
