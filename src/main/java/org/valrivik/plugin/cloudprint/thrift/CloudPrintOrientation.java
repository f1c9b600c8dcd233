package org.valrivik.plugin.cloudprint.thrift;

/**
 * Page orientation.
 */
public enum CloudPrintOrientation {
  /**
   * Portrait
   */
  PORTRAIT(1),

  /**
   * Landscape
   */
  LANDSCAPE(2);

  public final int value;

  private CloudPrintOrientation(int value) {
    this.value = value;
  }

  /**
   * Find the enum type by its integer value.
   * @return null if the value is not found.
   */
  public static CloudPrintOrientation findByValue(int value) {
    switch (value) {
      case 1:
        return PORTRAIT;
      case 2:
        return LANDSCAPE;
      default:
        return null;
    }
  }
}
