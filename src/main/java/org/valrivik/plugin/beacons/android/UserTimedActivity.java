/*
 * Immutable pair of an activity type code and a time in milliseconds, compared by value so that
 * equal detections count as one in hashed collections.
 */
package org.valrivik.plugin.beacons.android;

import java.util.Objects;

/**
 * A user activity (DetectedActivity type) and the wall-clock time it was detected at.
 */
public class UserTimedActivity {
    public final int activityType;
    public final long timestampMs;

    public UserTimedActivity(int activityType, long timestampMs) {
        this.activityType = activityType;
        this.timestampMs = timestampMs;
    }

    @Override
    public boolean equals(Object o) {
        // A null argument also fails this instanceof test, so equals returns false for null.
        if (!(o instanceof UserTimedActivity)) {
            return false;
        }
        UserTimedActivity other = (UserTimedActivity) o;
        return activityType == other.activityType && timestampMs == other.timestampMs;
    }

    @Override
    public int hashCode() {
        return Objects.hash(activityType, timestampMs);
    }
}
