/*
 * Thrift client for ChatService built on AsyncClientBase: each interface method wraps its request
 * and callback in a MethodCall subclass and enqueues it, and the base class sends queued calls
 * over the shared Protocol and passes the reply or error to the callback. Every call class writes
 * an args struct whose only field, id 1, is the request, and reads a result struct where field 0
 * holds the response. Every other reply field is skipped, and a reply with no struct at field 0
 * becomes a ThriftException of kind MISSING_RESULT.
 */
package org.valrivik.plugin.chat.thrift;

import com.microsoft.thrifty.TMessageType;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.MessageMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.service.AsyncClientBase;
import com.microsoft.thrifty.service.MethodCall;
import com.microsoft.thrifty.service.ServiceMethodCallback;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

public class ChatServiceClient extends AsyncClientBase implements ChatService {

  /**
   * The protocol is shared by every call this client enqueues; the listener goes to the base class
   * unchanged.
   */
  public ChatServiceClient(Protocol protocol, Listener listener) {
    super(protocol, listener);
  }

  @Override
  public void getChatConversations(ChatConversationsRequest request,
      ServiceMethodCallback<ChatConversationsResponse> callback) {
    // A null request makes the constructor throw NullPointerException, so nothing is queued;
    // otherwise this returns right after queuing, before any reply arrives.
    MethodCall methodCall = new GetChatConversationsCall(request, callback);
    enqueue(methodCall);
  }

  @Override
  public void createOrEditChatConversation(ChatConversationRequest request,
      ServiceMethodCallback<ChatConversationResponse> callback) {
    // Same pattern as getChatConversations: build the call, queue it, and let the callback receive
    // the response later.
    MethodCall methodCall = new CreateOrEditChatConversationCall(request, callback);
    enqueue(methodCall);
  }

  @Override
  public void getChatMessages(ChatMessagesRequest request,
      ServiceMethodCallback<ChatMessagesResponse> callback) {
    // Queued like the other calls; the callback receives a ChatMessagesResponse.
    MethodCall methodCall = new GetChatMessagesCall(request, callback);
    enqueue(methodCall);
  }

  @Override
  public void sendChatMessage(ChatSendMessageRequest request,
      ServiceMethodCallback<ChatSendMessageResponse> callback) {
    // Queued like the other calls; success here carries no data beyond the reply having arrived.
    MethodCall methodCall = new SendChatMessageCall(request, callback);
    enqueue(methodCall);
  }

  @Override
  public void getChatMessage(ChatMessageRequest request,
      ServiceMethodCallback<ChatMessageResponse> callback) {
    // Queued like the other calls; the callback receives a ChatMessageResponse.
    MethodCall methodCall = new GetChatMessageCall(request, callback);
    enqueue(methodCall);
  }

  /**
   * Call object for getChatConversations; it keeps the request until the base class asks it to
   * write itself.
   */
  public static final class GetChatConversationsCall extends MethodCall<ChatConversationsResponse> {
    public final ChatConversationsRequest request;

    public GetChatConversationsCall(ChatConversationsRequest request,
        ServiceMethodCallback<ChatConversationsResponse> callback) {
      // The method name and CALL type go to the base class first; the null check follows, so a
      // null request still fails construction.
      super("getChatConversations", TMessageType.CALL, callback);
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      // Nests the request as field 1 of an args struct and closes the struct with a stop marker.
      protocol.writeStructBegin("args");
      protocol.writeFieldBegin("request", 1, TType.STRUCT);
      ChatConversationsRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public ChatConversationsResponse receive(Protocol protocol, MessageMetadata metadata)
        throws Exception {
      // Stays null unless a field 0 of struct type is seen; a field 0 of any other type is skipped
      // like an unknown field.
      ChatConversationsResponse _result = null;
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 0:
            if (field.typeId == TType.STRUCT) {
              _result = ChatConversationsResponse.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;

          default:
            ProtocolUtil.skip(protocol, field.typeId);
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Example: a reply holding only a field 1 struct is skipped entirely, leaves _result null
      // and ends in MISSING_RESULT.
      if (_result != null) {
        return _result;
      }
      throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
    }
  }

  /**
   * Call object for createOrEditChatConversation; its encoding mirrors GetChatConversationsCall,
   * with ChatConversationRequest as field 1.
   */
  public static final class CreateOrEditChatConversationCall extends MethodCall<ChatConversationResponse> {
    public final ChatConversationRequest request;

    public CreateOrEditChatConversationCall(ChatConversationRequest request,
        ServiceMethodCallback<ChatConversationResponse> callback) {
      super("createOrEditChatConversation", TMessageType.CALL, callback);
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");
      protocol.writeFieldBegin("request", 1, TType.STRUCT);
      // The request's own adapter writes its fields inside this nested struct.
      ChatConversationRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public ChatConversationResponse receive(Protocol protocol, MessageMetadata metadata)
        throws Exception {
      // If a reply holds more than one field 0 struct, the last one wins, since each read
      // overwrites _result.
      ChatConversationResponse _result = null;
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 0:
            if (field.typeId == TType.STRUCT) {
              _result = ChatConversationResponse.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;

          default:
            ProtocolUtil.skip(protocol, field.typeId);
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      if (_result != null) {
        return _result;
      }
      throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
    }
  }

  /**
   * Call object for getChatMessages, the plural form; GetChatMessageCall below is the
   * single-message variant.
   */
  public static final class GetChatMessagesCall extends MethodCall<ChatMessagesResponse> {
    public final ChatMessagesRequest request;

    public GetChatMessagesCall(ChatMessagesRequest request,
        ServiceMethodCallback<ChatMessagesResponse> callback) {
      super("getChatMessages", TMessageType.CALL, callback);
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");
      protocol.writeFieldBegin("request", 1, TType.STRUCT);
      // The args layout is the same for all five calls; only the request adapter differs.
      ChatMessagesRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public ChatMessagesResponse receive(Protocol protocol, MessageMetadata metadata)
        throws Exception {
      // The decoded response is returned only after readStructEnd, so the whole result struct is
      // consumed before the base class sees it.
      ChatMessagesResponse _result = null;
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 0:
            if (field.typeId == TType.STRUCT) {
              _result = ChatMessagesResponse.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;

          default:
            ProtocolUtil.skip(protocol, field.typeId);
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      if (_result != null) {
        return _result;
      }
      throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
    }
  }

  /**
   * Call object for sendChatMessage. Its response type has no fields, yet a successful reply must
   * still contain an empty struct at field 0; a reply with nothing there is reported as
   * MISSING_RESULT.
   */
  public static final class SendChatMessageCall extends MethodCall<ChatSendMessageResponse> {
    public final ChatSendMessageRequest request;

    public SendChatMessageCall(ChatSendMessageRequest request,
        ServiceMethodCallback<ChatSendMessageResponse> callback) {
      super("sendChatMessage", TMessageType.CALL, callback);
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");
      protocol.writeFieldBegin("request", 1, TType.STRUCT);
      // ChatSendMessageRequest's adapter writes its two string fields inside this nested struct.
      ChatSendMessageRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public ChatSendMessageResponse receive(Protocol protocol, MessageMetadata metadata)
        throws Exception {
      ChatSendMessageResponse _result = null;
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 0:
            if (field.typeId == TType.STRUCT) {
              // The empty-struct adapter skips any fields inside and always yields a non-null
              // instance, so reaching this line is enough for success.
              _result = ChatSendMessageResponse.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;

          default:
            ProtocolUtil.skip(protocol, field.typeId);
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      if (_result != null) {
        return _result;
      }
      throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
    }
  }

  /**
   * Call object for getChatMessage, the singular form, encoded the same way as the other calls.
   */
  public static final class GetChatMessageCall extends MethodCall<ChatMessageResponse> {
    public final ChatMessageRequest request;

    public GetChatMessageCall(ChatMessageRequest request,
        ServiceMethodCallback<ChatMessageResponse> callback) {
      super("getChatMessage", TMessageType.CALL, callback);
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");
      protocol.writeFieldBegin("request", 1, TType.STRUCT);
      // ChatMessageRequest's adapter writes the nested request struct here.
      ChatMessageRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public ChatMessageResponse receive(Protocol protocol, MessageMetadata metadata)
        throws Exception {
      ChatMessageResponse _result = null;
      protocol.readStructBegin();
      while (true) {
        // Any IOException from reading fields or from the nested adapter propagates out of
        // receive, which is declared to throw Exception.
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 0:
            if (field.typeId == TType.STRUCT) {
              _result = ChatMessageResponse.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;

          default:
            ProtocolUtil.skip(protocol, field.typeId);
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      if (_result != null) {
        return _result;
      }
      // Reached when no field 0 struct was found, even if the reply contained other fields.
      throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
    }
  }
}
