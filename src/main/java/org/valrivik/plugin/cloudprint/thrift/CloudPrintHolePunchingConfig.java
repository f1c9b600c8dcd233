package org.valrivik.plugin.cloudprint.thrift;

/**
 * Hole punching.
 */
public enum CloudPrintHolePunchingConfig {
  /**
   * Two holes
   */
  TWO_HOLES(1),

  /**
   * Four holes
   */
  FOUR_HOLES(2);

  public final int value;

  private CloudPrintHolePunchingConfig(int value) {
    this.value = value;
  }

  /**
   * Find the enum type by its integer value.
   * @return null if the value is not found.
   */
  public static CloudPrintHolePunchingConfig findByValue(int value) {
    switch (value) {
      case 1:
        return TWO_HOLES;
      case 2:
        return FOUR_HOLES;
      default:
        return null;
    }
  }
}
