package org.valrivik.plugin.food.thrift;

public enum FoodStatusCode {
  /**
   * The request succeeded normally
   */
  OK(200);

  /**
   * This is the integer sent on the wire. findByValue must list every constant's value.
   */
  public final int value;

  private FoodStatusCode(int value) {
    this.value = value;
  }

  /**
   * Find the enum type by its integer value.
   * @return null if the value is not found.
   */
  public static FoodStatusCode findByValue(int value) {
    switch (value) {
      case 200:
        return OK;
      default:
        return null;
    }
  }
}
