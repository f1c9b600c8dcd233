package org.valrivik.plugin.cloudprint.thrift;

/**
 * Order of the pages on a sheet.
 */
public enum CloudPrintMultiPageLayout {
  /**
   * Rows, left to right
   */
  LEFT_TO_RIGHT_TOP_TO_BOTTOM(1),

  /**
   * Columns, left to right
   */
  TOP_TO_BOTTOM_LEFT_TO_RIGHT(2),

  /**
   * Rows, right to left
   */
  RIGHT_TO_LEFT_TOP_TO_BOTTOM(3),

  /**
   * Columns, right to left
   */
  TOP_TO_BOTTOM_RIGHT_TO_LEFT(4);

  public final int value;

  private CloudPrintMultiPageLayout(int value) {
    this.value = value;
  }

  /**
   * Find the enum type by its integer value.
   * @return null if the value is not found.
   */
  public static CloudPrintMultiPageLayout findByValue(int value) {
    switch (value) {
      case 1:
        return LEFT_TO_RIGHT_TOP_TO_BOTTOM;
      case 2:
        return TOP_TO_BOTTOM_LEFT_TO_RIGHT;
      case 3:
        return RIGHT_TO_LEFT_TOP_TO_BOTTOM;
      case 4:
        return TOP_TO_BOTTOM_RIGHT_TO_LEFT;
      default:
        return null;
    }
  }
}
