package org.valrivik.plugin.food.thrift;

public enum FoodSatisfaction {
  /**
   * The user was not satisfied with the restaurant
   */
  UNSATISFIED(1),

  /**
   * The user was neither satisfied nor unsatisfied
   */
  NEUTRAL(2),

  /**
   * The user was satisfied with the restaurant
   */
  SATISFIED(3);

  /**
   * This is the integer sent on the wire. findByValue must list every constant's value.
   */
  public final int value;

  private FoodSatisfaction(int value) {
    this.value = value;
  }

  /**
   * Find the enum type by its integer value.
   * @return null if the value is not found.
   */
  public static FoodSatisfaction findByValue(int value) {
    switch (value) {
      case 1:
        return UNSATISFIED;
      case 2:
        return NEUTRAL;
      case 3:
        return SATISFIED;
      default:
        return null;
    }
  }
}
