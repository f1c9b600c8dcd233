package org.valrivik.plugin.communication.thrift;

/**
 * How the user follows a group: not at all, silently, or with alerts.
 */
@SuppressWarnings("all")
public enum CommSubscriptionLevel {
  NOTHING(1),
  SILENT(2),
  ALERT(3),
  ;

  public final int value;

  private CommSubscriptionLevel(int value) {
    this.value = value;
  }

  /**
   * Returns null for a value with no constant; the adapters turn that into a protocol error.
   */
  public static CommSubscriptionLevel findByValue(int value) {
    switch (value) {
      case 1:
        return NOTHING;
      case 2:
        return SILENT;
      case 3:
        return ALERT;
      default:
        return null;
    }
  }
}
