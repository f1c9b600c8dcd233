package org.valrivik.plugin.cloudprint.thrift;

/**
 * Double-sided printing, by binding edge.
 */
public enum CloudPrintDoubleSidedConfig {
  /**
   * Bound on the long edge
   */
  LONG_EDGE(1),

  /**
   * Bound on the short edge
   */
  SHORT_EDGE(2);

  public final int value;

  private CloudPrintDoubleSidedConfig(int value) {
    this.value = value;
  }

  /**
   * Find the enum type by its integer value.
   * @return null if the value is not found.
   */
  public static CloudPrintDoubleSidedConfig findByValue(int value) {
    switch (value) {
      case 1:
        return LONG_EDGE;
      case 2:
        return SHORT_EDGE;
      default:
        return null;
    }
  }
}
