package org.valrivik.plugin.cloudprint.thrift;

/**
 * Color mode.
 */
public enum CloudPrintColorConfig {
  /**
   * Color
   */
  COLOR(1),

  /**
   * Black and white
   */
  BLACK_WHITE(2);

  public final int value;

  private CloudPrintColorConfig(int value) {
    this.value = value;
  }

  /**
   * Find the enum type by its integer value.
   * @return null if the value is not found.
   */
  public static CloudPrintColorConfig findByValue(int value) {
    switch (value) {
      case 1:
        return COLOR;
      case 2:
        return BLACK_WHITE;
      default:
        return null;
    }
  }
}
