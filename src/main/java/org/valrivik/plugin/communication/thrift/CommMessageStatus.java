package org.valrivik.plugin.communication.thrift;

/**
 * Whether the user has read a message.
 */
@SuppressWarnings("all")
public enum CommMessageStatus {
  READ(1),
  UNREAD(2),
  ;

  public final int value;

  private CommMessageStatus(int value) {
    this.value = value;
  }

  /**
   * Returns null for a value with no constant; the adapters turn that into a protocol error.
   */
  public static CommMessageStatus findByValue(int value) {
    switch (value) {
      case 1:
        return READ;
      case 2:
        return UNREAD;
      default:
        return null;
    }
  }
}
