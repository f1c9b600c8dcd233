package org.valrivik.plugin.cloudprint.thrift;

/**
 * Paper size.
 */
public enum CloudPrintPaperSize {
  /**
   * A4
   */
  A4(1),

  /**
   * A3
   */
  A3(2);

  public final int value;

  private CloudPrintPaperSize(int value) {
    this.value = value;
  }

  /**
   * Find the enum type by its integer value.
   * @return null if the value is not found.
   */
  public static CloudPrintPaperSize findByValue(int value) {
    switch (value) {
      case 1:
        return A4;
      case 2:
        return A3;
      default:
        return null;
    }
  }
}
