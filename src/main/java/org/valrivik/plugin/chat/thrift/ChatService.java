/*
 * Asynchronous chat API with five operations; each takes one request struct and delivers its typed
 * response or failure through a ServiceMethodCallback rather than returning it.
 */
package org.valrivik.plugin.chat.thrift;

import com.microsoft.thrifty.service.ServiceMethodCallback;

public interface ChatService {
  void getChatConversations(ChatConversationsRequest request,
      ServiceMethodCallback<ChatConversationsResponse> callback);

  void createOrEditChatConversation(ChatConversationRequest request,
      ServiceMethodCallback<ChatConversationResponse> callback);

  void getChatMessages(ChatMessagesRequest request,
      ServiceMethodCallback<ChatMessagesResponse> callback);

  /**
   * On success the callback receives an empty ChatSendMessageResponse.
   */
  void sendChatMessage(ChatSendMessageRequest request,
      ServiceMethodCallback<ChatSendMessageResponse> callback);

  void getChatMessage(ChatMessageRequest request,
      ServiceMethodCallback<ChatMessageResponse> callback);
}
