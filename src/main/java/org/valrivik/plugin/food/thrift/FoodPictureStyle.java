package org.valrivik.plugin.food.thrift;

public enum FoodPictureStyle {
  /**
   * No picture is shown
   */
  NONE(0),

  /**
   * A small thumbnail beside the text
   */
  SMALL(1),

  /**
   * A large picture above the text
   */
  LARGE(2);

  /**
   * This is the integer sent on the wire. findByValue must list every constant's value.
   */
  public final int value;

  private FoodPictureStyle(int value) {
    this.value = value;
  }

  /**
   * Find the enum type by its integer value.
   * @return null if the value is not found.
   */
  public static FoodPictureStyle findByValue(int value) {
    switch (value) {
      case 0:
        return NONE;
      case 1:
        return SMALL;
      case 2:
        return LARGE;
      default:
        return null;
    }
  }
}
