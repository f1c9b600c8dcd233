package org.valrivik.plugin.beacons.thrift;

public enum DetectedUserActivity {
  STATIONARY(0),

  WALKING(1),

  RUNNING(2),

  CYCLING(3),

  AUTOMOTIVE(4),

  UNKNOWN(5);

  /**
   * This is the integer sent on the wire. findByValue must list every constant's value.
   */
  public final int value;

  private DetectedUserActivity(int value) {
    this.value = value;
  }

  /**
   * Find the enum type by its integer value.
   * @return null if the value is not found.
   */
  public static DetectedUserActivity findByValue(int value) {
    switch (value) {
      case 0:
        return STATIONARY;
      case 1:
        return WALKING;
      case 2:
        return RUNNING;
      case 3:
        return CYCLING;
      case 4:
        return AUTOMOTIVE;
      case 5:
        return UNKNOWN;
      default:
        return null;
    }
  }
}
