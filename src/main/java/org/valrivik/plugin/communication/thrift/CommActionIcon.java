package org.valrivik.plugin.communication.thrift;

/**
 * The icon of a message's action button.
 */
@SuppressWarnings("all")
public enum CommActionIcon {
  REPLY(1),
  FORWARD(2),
  REPLY_ALL(3),
  ATTACHMENT(4),
  ;

  public final int value;

  private CommActionIcon(int value) {
    this.value = value;
  }

  /**
   * Returns null for a value with no constant; the adapters turn that into a protocol error.
   */
  public static CommActionIcon findByValue(int value) {
    switch (value) {
      case 1:
        return REPLY;
      case 2:
        return FORWARD;
      case 3:
        return REPLY_ALL;
      case 4:
        return ATTACHMENT;
      default:
        return null;
    }
  }
}
