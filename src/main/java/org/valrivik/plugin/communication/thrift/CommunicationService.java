/*
 * Asynchronous client contract for the communication service. Each call takes a request struct
 * where it needs one and returns nothing. It hands the typed reply, or a failure, to the given
 * ServiceMethodCallback.
 */
package org.valrivik.plugin.communication.thrift;

import com.microsoft.thrifty.service.ServiceMethodCallback;

public interface CommunicationService {
  void getCommGroups(final ServiceMethodCallback<CommEntriesReply> callback);

  /**
   * getCommGroup and getCommMessages take the same CommMessagesRequest, and both answer with
   * CommEntriesReply.
   */
  void getCommGroup(final CommMessagesRequest request,
      final ServiceMethodCallback<CommEntriesReply> callback);

  void getCommTabs(final ServiceMethodCallback<CommTabsReply> callback);

  void getCommMessage(final CommEntryIdRequest request,
      final ServiceMethodCallback<CommMessageReply> callback);

  void getCommMessages(final CommMessagesRequest request,
      final ServiceMethodCallback<CommEntriesReply> callback);

  void searchCommMessages(final CommSearchRequest request,
      final ServiceMethodCallback<CommEntriesReply> callback);

  void updateCommGroupSubscription(final CommGroupSubscriptionRequest request,
      final ServiceMethodCallback<CommStatusReply> callback);

  void updateCommMessageProperties(final CommMessagePropertiesRequest request,
      final ServiceMethodCallback<CommStatusReply> callback);

  /**
   * Drafts and messages share types: the save calls take CommSaveMessageRequest and answer with
   * CommStatusReply, while the get calls take CommGetMessageRequest.
   */
  void saveDraft(final CommSaveMessageRequest request,
      final ServiceMethodCallback<CommStatusReply> callback);

  void getDraft(final CommGetMessageRequest request,
      final ServiceMethodCallback<CommGetMessageReply> callback);

  void saveMessage(final CommSaveMessageRequest request,
      final ServiceMethodCallback<CommStatusReply> callback);

  void getMessage(final CommGetMessageRequest request,
      final ServiceMethodCallback<CommGetMessageReply> callback);

}
