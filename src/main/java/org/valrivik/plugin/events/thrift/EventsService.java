package org.valrivik.plugin.events.thrift;

import com.microsoft.thrifty.service.ServiceMethodCallback;

/**
 * Events plugin service
 */
public interface EventsService {
  /**
   * Gets an event item.
   */
  void getEventItem2(EventItemRequest2 request, ServiceMethodCallback<EventItemReply2> callback);

  /**
   * Gets one page of a pool's children, with its tabs and tags.
   */
  void getEventPool2(EventPoolRequest2 request, ServiceMethodCallback<EventPoolReply2> callback);

  /**
   * Sets or removes (no duration) the reminder of an event item.
   */
  void setEventItemReminderSettings2(EventItemReminderSettingsRequest2 request, ServiceMethodCallback<EventItemReminderSettingsReply2> callback);

  /**
   * Saves a new order of the children of a pool or of an item.
   */
  void reorderChildren(EventsReorderRequest request, ServiceMethodCallback<EventsReorderReply> callback);
}
