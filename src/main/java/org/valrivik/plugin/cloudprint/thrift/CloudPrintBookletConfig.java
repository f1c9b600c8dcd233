package org.valrivik.plugin.cloudprint.thrift;

/**
 * Booklet printing.
 */
public enum CloudPrintBookletConfig {
  /**
   * A3 booklet
   */
  A3_NO_STAPLE(1),

  /**
   * A3 booklet, stapled
   */
  A3_WITH_STAPLE(2),

  /**
   * A4 booklet
   */
  A4_NO_STAPLE(3),

  /**
   * A4 booklet, stapled
   */
  A4_WITH_STAPLE(4);

  public final int value;

  private CloudPrintBookletConfig(int value) {
    this.value = value;
  }

  /**
   * Find the enum type by its integer value.
   * @return null if the value is not found.
   */
  public static CloudPrintBookletConfig findByValue(int value) {
    switch (value) {
      case 1:
        return A3_NO_STAPLE;
      case 2:
        return A3_WITH_STAPLE;
      case 3:
        return A4_NO_STAPLE;
      case 4:
        return A4_WITH_STAPLE;
      default:
        return null;
    }
  }
}
