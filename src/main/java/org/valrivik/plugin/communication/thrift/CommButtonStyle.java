package org.valrivik.plugin.communication.thrift;

/**
 * The look of a button without an icon.
 */
@SuppressWarnings("all")
public enum CommButtonStyle {
  PRIMARY_ACTION(1),
  SECONDARY_ACTION(2),
  WARNING_ACTION(3),
  ;

  public final int value;

  private CommButtonStyle(int value) {
    this.value = value;
  }

  /**
   * Returns null for a value with no constant; the adapters turn that into a protocol error.
   */
  public static CommButtonStyle findByValue(int value) {
    switch (value) {
      case 1:
        return PRIMARY_ACTION;
      case 2:
        return SECONDARY_ACTION;
      case 3:
        return WARNING_ACTION;
      default:
        return null;
    }
  }
}
