package org.valrivik.plugin.moodle.thrift;

/**
 * Submission state of an assignment, sent as its number; the screen shows submissionStatusString.
 */
public enum MoodleAssignmentStatus {
    NOT_SUBMITTED(0),
    DRAFT(1),
    SUBMITTED(2);

    public final int value;

    private MoodleAssignmentStatus(int value) {
        this.value = value;
    }

    public static MoodleAssignmentStatus findByValue(int value) {
        switch (value) {
            case 0:
                return NOT_SUBMITTED;
            case 1:
                return DRAFT;
            case 2:
                return SUBMITTED;
            default:
                return null;
        }
    }
}
