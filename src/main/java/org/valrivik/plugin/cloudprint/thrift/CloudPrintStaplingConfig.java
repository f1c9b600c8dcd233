package org.valrivik.plugin.cloudprint.thrift;

/**
 * Stapling.
 */
public enum CloudPrintStaplingConfig {
  /**
   * One staple top left
   */
  TOP_LEFT(1),

  /**
   * One staple top right
   */
  TOP_RIGHT(2),

  /**
   * Two staples on the left edge
   */
  DOUBLE_LEFT(3);

  public final int value;

  private CloudPrintStaplingConfig(int value) {
    this.value = value;
  }

  /**
   * Find the enum type by its integer value.
   * @return null if the value is not found.
   */
  public static CloudPrintStaplingConfig findByValue(int value) {
    switch (value) {
      case 1:
        return TOP_LEFT;
      case 2:
        return TOP_RIGHT;
      case 3:
        return DOUBLE_LEFT;
      default:
        return null;
    }
  }
}
