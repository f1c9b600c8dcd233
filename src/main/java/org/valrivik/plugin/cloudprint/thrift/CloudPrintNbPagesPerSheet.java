package org.valrivik.plugin.cloudprint.thrift;

/**
 * Pages printed on one sheet.
 */
public enum CloudPrintNbPagesPerSheet {
  /**
   * Two pages
   */
  TWO(2),

  /**
   * Four pages
   */
  FOUR(4),

  /**
   * Six pages
   */
  SIX(6),

  /**
   * Nine pages
   */
  NINE(9),

  /**
   * Sixteen pages
   */
  SIXTEEN(16);

  public final int value;

  private CloudPrintNbPagesPerSheet(int value) {
    this.value = value;
  }

  /**
   * Find the enum type by its integer value.
   * @return null if the value is not found.
   */
  public static CloudPrintNbPagesPerSheet findByValue(int value) {
    switch (value) {
      case 2:
        return TWO;
      case 4:
        return FOUR;
      case 6:
        return SIX;
      case 9:
        return NINE;
      case 16:
        return SIXTEEN;
      default:
        return null;
    }
  }
}
