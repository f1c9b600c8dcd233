package org.valrivik.plugin.events.thrift;

/**
 * How a thumbnail is drawn on a card or an item's head.
 */
public enum EventThumbnailStyle {
  NONE(0),

  RECTANGLE(1),

  CIRCLE_LEFT(2),

  CIRCLE_TOP(3),

  FILL_VIEW(4);

  public final int value;

  private EventThumbnailStyle(int value) {
    this.value = value;
  }

  /**
   * Find the enum type by its integer value.
   * @return null if the value is not found.
   */
  public static EventThumbnailStyle findByValue(int value) {
    switch (value) {
      case 0:
        return NONE;
      case 1:
        return RECTANGLE;
      case 2:
        return CIRCLE_LEFT;
      case 3:
        return CIRCLE_TOP;
      case 4:
        return FILL_VIEW;
      default:
        return null;
    }
  }
}
