package org.valrivik.plugin.communication.thrift;

/**
 * A folder of messages, and the tab that shows it (the groups tab has no messages of its own).
 * The values are the tabs' menu item ids, so they stay distinct.
 */
@SuppressWarnings("all")
public enum CommMessageFolder {
  INBOX(1),
  SENT(2),
  ARCHIVE(3),
  DRAFTS(4),
  GROUPS(5),
  ;

  public final int value;

  private CommMessageFolder(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /**
   * Returns null for a value with no constant; the adapters turn that into a protocol error.
   */
  public static CommMessageFolder findByValue(int value) {
    switch (value) {
      case 1:
        return INBOX;
      case 2:
        return SENT;
      case 3:
        return ARCHIVE;
      case 4:
        return DRAFTS;
      case 5:
        return GROUPS;
      default:
        return null;
    }
  }
}
