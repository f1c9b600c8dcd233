package org.valrivik.plugin.communication.thrift;

/**
 * How a thumbnail is drawn: not at all or as a circle; without a style it is a rounded
 * square.
 */
@SuppressWarnings("all")
public enum CommThumbnailStyle {
  NONE(1),
  CIRCLE(2),
  ;

  public final int value;

  private CommThumbnailStyle(int value) {
    this.value = value;
  }

  /**
   * Returns null for a value with no constant; the adapters turn that into a protocol error.
   */
  public static CommThumbnailStyle findByValue(int value) {
    switch (value) {
      case 1:
        return NONE;
      case 2:
        return CIRCLE;
      default:
        return null;
    }
  }
}
