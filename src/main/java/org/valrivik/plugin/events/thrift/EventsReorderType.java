package org.valrivik.plugin.events.thrift;

/**
 * What a reorder request reorders: the children of a pool or the child pools of an item.
 */
public enum EventsReorderType {
  POOL_CHILDREN(1),

  ITEM_CHILDREN(2);

  public final int value;

  private EventsReorderType(int value) {
    this.value = value;
  }

  /**
   * Find the enum type by its integer value.
   * @return null if the value is not found.
   */
  public static EventsReorderType findByValue(int value) {
    switch (value) {
      case 1:
        return POOL_CHILDREN;
      case 2:
        return ITEM_CHILDREN;
      default:
        return null;
    }
  }
}
