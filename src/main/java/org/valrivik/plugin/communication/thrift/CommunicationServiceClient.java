/*
 * Implements the communication service as an asynchronous Thrift client. Each public service
 * method wraps its request and callback in one of the nested MethodCall subclasses and hands it to
 * the base class through enqueue, then returns at once. When the base class processes a queued
 * call, it invokes send to write the arguments struct onto the shared Protocol. Once the reply
 * arrives, it invokes receive to decode the result struct, and the decoded value or the thrown
 * exception is then delivered to the caller's callback. Every nested call class has the same shape
 * and differs only in method name, request type and reply type.
 */
package org.valrivik.plugin.communication.thrift;

import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.MessageMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.service.AsyncClientBase;
import com.microsoft.thrifty.service.MethodCall;
import com.microsoft.thrifty.service.ServiceMethodCallback;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

@SuppressWarnings("all")
public class CommunicationServiceClient extends AsyncClientBase implements CommunicationService {
  /**
   * The protocol given here is shared by every call this client sends. The listener receives the
   * base class's client-level events, not per-call results, which go to each call's own callback.
   */
  public CommunicationServiceClient(Protocol protocol, Listener listener) {
    super(protocol, listener);
  }

  @Override
  public void getCommTabs(ServiceMethodCallback<CommTabsReply> callback) {
    enqueue(new GetCommTabsCall(callback));
  }

  @Override
  public void getCommMessages(CommMessagesRequest request, ServiceMethodCallback<CommEntriesReply> callback) {
    enqueue(new GetCommMessagesCall(request, callback));
  }

  @Override
  public void getCommGroups(ServiceMethodCallback<CommEntriesReply> callback) {
    // Like getCommTabs, this sends an empty argument struct, but its reply is decoded as a
    // CommEntriesReply.
    enqueue(new GetCommGroupsCall(callback));
  }

  @Override
  public void getCommMessage(CommEntryIdRequest request, ServiceMethodCallback<CommMessageReply> callback) {
    // This is the only method that takes a CommEntryIdRequest and the only one answered with a
    // CommMessageReply.
    enqueue(new GetCommMessageCall(request, callback));
  }

  @Override
  public void getCommGroup(CommMessagesRequest request, ServiceMethodCallback<CommEntriesReply> callback) {
    // This uses the same request and reply types as getCommMessages. The two calls reach the
    // server as different methods only because of the name in the message header.
    enqueue(new GetCommGroupCall(request, callback));
  }

  @Override
  public void updateCommMessageProperties(CommMessagePropertiesRequest request, ServiceMethodCallback<CommStatusReply> callback) {
    // This and updateCommGroupSubscription both report their outcome as a CommStatusReply instead
    // of returning data.
    enqueue(new UpdateCommMessagePropertiesCall(request, callback));
  }

  @Override
  public void updateCommGroupSubscription(CommGroupSubscriptionRequest request, ServiceMethodCallback<CommStatusReply> callback) {
    enqueue(new UpdateCommGroupSubscriptionCall(request, callback));
  }

  @Override
  public void searchCommMessages(CommSearchRequest request, ServiceMethodCallback<CommEntriesReply> callback) {
    // Search results come back as the same CommEntriesReply used by the listing calls, so callers
    // can handle both alike.
    enqueue(new SearchCommMessagesCall(request, callback));
  }

  @Override
  public void getMessage(CommGetMessageRequest request, ServiceMethodCallback<CommGetMessageReply> callback) {
    // getMessage and getDraft share request and reply types, so a caller can pass the same
    // CommGetMessageRequest to either.
    enqueue(new GetMessageCall(request, callback));
  }

  @Override
  public void saveMessage(CommSaveMessageRequest request, ServiceMethodCallback<CommStatusReply> callback) {
    // saveMessage and saveDraft take the same CommSaveMessageRequest and differ only in the method
    // name sent.
    enqueue(new SaveMessageCall(request, callback));
  }

  @Override
  public void getDraft(CommGetMessageRequest request, ServiceMethodCallback<CommGetMessageReply> callback) {
    enqueue(new GetDraftCall(request, callback));
  }

  @Override
  public void saveDraft(CommSaveMessageRequest request, ServiceMethodCallback<CommStatusReply> callback) {
    enqueue(new SaveDraftCall(request, callback));
  }

  /**
   * Builds the call for getCommTabs. Its argument struct is empty, and its reply is a
   * CommTabsReply.
   */
  public static final class GetCommTabsCall extends MethodCall<CommTabsReply> {
    public GetCommTabsCall(ServiceMethodCallback<CommTabsReply> callback) {
      // The byte 1 is the Thrift CALL message type, which tells the server to answer with a reply
      // message that receive then decodes.
      super("getCommTabs", (byte) 1, callback);
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      // The empty args struct is still written, begin, stop and end, because the server reads
      // exactly one struct per message. The stop field is what marks that struct as empty.
      protocol.writeStructBegin("args");
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public CommTabsReply receive(Protocol protocol, MessageMetadata metadata) throws Exception {
      // Reads the result struct one field at a time until it reaches the stop field, which has
      // type id 0.
      protocol.readStructBegin();
      CommTabsReply result = null;
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          // Field 0 holds the success value of a Thrift result struct. It is taken only when its
          // type is 12 (struct), and otherwise it is skipped so the reader stays aligned on the
          // next field.
          case 0: {
            if (field.typeId == 12) {
              result = CommTabsReply.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          // Any other field id is consumed whole by ProtocolUtil.skip. Without this, unknown
          // fields would leave unread bytes that break the next readFieldBegin.
          default: {
            ProtocolUtil.skip(protocol, field.typeId);
            break;
          }
        }
        // Each readFieldBegin is paired with readFieldEnd so the protocol's nesting state stays
        // balanced for protocols that track it.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();

      // A result struct with no struct-typed field 0, such as one that holds only the stop field,
      // ends in a MISSING_RESULT ThriftException rather than a null reply.
      if (result != null) {
        return result;
      } else {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      }
    }
  }

  /**
   * Builds the call for getCommMessages, sending a CommMessagesRequest and decoding a
   * CommEntriesReply.
   */
  public static final class GetCommMessagesCall extends MethodCall<CommEntriesReply> {
    /**
     * This field is final, and the constructor guarantees it is non-null by the time send
     * serializes it.
     */
    public final CommMessagesRequest request;

    public GetCommMessagesCall(CommMessagesRequest request, ServiceMethodCallback<CommEntriesReply> callback) {
      super("getCommMessages", (byte) 1, callback);
      // The check runs after super has stored the callback. The throw still stops the half-built
      // call from ever reaching enqueue.
      if (request == null) {
        throw new NullPointerException("request");
      } else {
        this.request = request;
      }
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");
      // The request is written as field id 1 with type 12 (struct), and the adapter writes its
      // inner fields between field begin and end. The id and type must agree with the service
      // definition on the receiving side.
      protocol.writeFieldBegin("request", 1, (byte) 12);
      CommMessagesRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public CommEntriesReply receive(Protocol protocol, MessageMetadata metadata) throws Exception {
      protocol.readStructBegin();
      CommEntriesReply result = null;
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }
        // For example, a reply of field 0 typed 12 followed by stop yields the decoded
        // CommEntriesReply. A reply holding only a field 1 has that field skipped and ends at the
        // missing-result exception.
        switch (field.fieldId) {
          case 0: {
            if (field.typeId == 12) {
              result = CommEntriesReply.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          default: {
            ProtocolUtil.skip(protocol, field.typeId);
            break;
          }
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();

      if (result != null) {
        return result;
      } else {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      }
    }
  }

  /**
   * Builds the call for getCommGroups. It has no arguments, but its reply shares the
   * CommEntriesReply type used by the message listing calls.
   */
  public static final class GetCommGroupsCall extends MethodCall<CommEntriesReply> {
    public GetCommGroupsCall(ServiceMethodCallback<CommEntriesReply> callback) {
      super("getCommGroups", (byte) 1, callback);
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      // As with GetCommTabsCall, only the stop field is written, so the server sees an argument
      // struct with no fields.
      protocol.writeStructBegin("args");
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public CommEntriesReply receive(Protocol protocol, MessageMetadata metadata) throws Exception {
      protocol.readStructBegin();
      CommEntriesReply result = null;
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 0: {
            if (field.typeId == 12) {
              // Three other calls decode through this same CommEntriesReply adapter: the message
              // listing, group fetch and search calls. A change to that struct therefore affects
              // all four.
              result = CommEntriesReply.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          default: {
            ProtocolUtil.skip(protocol, field.typeId);
            break;
          }
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();

      // Returning only a non-null result means the callback never receives null as a successful
      // CommEntriesReply.
      if (result != null) {
        return result;
      } else {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      }
    }
  }

  /**
   * Builds the call for getCommMessage, which addresses one entry through a CommEntryIdRequest.
   */
  public static final class GetCommMessageCall extends MethodCall<CommMessageReply> {
    public final CommEntryIdRequest request;

    public GetCommMessageCall(CommEntryIdRequest request, ServiceMethodCallback<CommMessageReply> callback) {
      super("getCommMessage", (byte) 1, callback);
      // The request is mandatory even though the method only identifies an entry. A null is
      // rejected here before any bytes are written.
      if (request == null) {
        throw new NullPointerException("request");
      } else {
        this.request = request;
      }
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");
      // The argument id is 1 here as well, because every call with a request in this client uses a
      // single struct argument at that id.
      protocol.writeFieldBegin("request", 1, (byte) 12);
      CommEntryIdRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public CommMessageReply receive(Protocol protocol, MessageMetadata metadata) throws Exception {
      protocol.readStructBegin();
      CommMessageReply result = null;
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 0: {
            if (field.typeId == 12) {
              // Only this call decodes a CommMessageReply. Its adapter consumes the nested struct
              // fully, including that struct's own stop field.
              result = CommMessageReply.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          default: {
            ProtocolUtil.skip(protocol, field.typeId);
            break;
          }
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();

      // An absent field 0 yields the MISSING_RESULT exception, so a successful callback always
      // carries a decoded message reply.
      if (result != null) {
        return result;
      } else {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      }
    }
  }

  /**
   * Builds the call for getCommGroup. It is encoded exactly like GetCommMessagesCall, and only the
   * method name in the header differs, which is what a Thrift server dispatches on.
   */
  public static final class GetCommGroupCall extends MethodCall<CommEntriesReply> {
    public final CommMessagesRequest request;

    public GetCommGroupCall(CommMessagesRequest request, ServiceMethodCallback<CommEntriesReply> callback) {
      // The name string must match the service's method name exactly, or the server cannot route
      // the call.
      super("getCommGroup", (byte) 1, callback);
      if (request == null) {
        throw new NullPointerException("request");
      } else {
        this.request = request;
      }
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");
      protocol.writeFieldBegin("request", 1, (byte) 12);
      // The argument is serialized with the CommMessagesRequest adapter, the same one
      // getCommMessages uses.
      CommMessagesRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public CommEntriesReply receive(Protocol protocol, MessageMetadata metadata) throws Exception {
      protocol.readStructBegin();
      CommEntriesReply result = null;
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 0: {
            if (field.typeId == 12) {
              result = CommEntriesReply.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          default: {
            ProtocolUtil.skip(protocol, field.typeId);
            break;
          }
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();

      if (result != null) {
        return result;
      } else {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      }
    }
  }

  /**
   * Builds the call for updateCommMessageProperties, whose reply is a status rather than data.
   */
  public static final class UpdateCommMessagePropertiesCall extends MethodCall<CommStatusReply> {
    public final CommMessagePropertiesRequest request;

    public UpdateCommMessagePropertiesCall(CommMessagePropertiesRequest request, ServiceMethodCallback<CommStatusReply> callback) {
      // The method name written in the header decides which server handler receives these
      // properties.
      super("updateCommMessageProperties", (byte) 1, callback);
      if (request == null) {
        throw new NullPointerException("request");
      } else {
        this.request = request;
      }
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");
      protocol.writeFieldBegin("request", 1, (byte) 12);
      // The request struct is written in full by its adapter, so the server receives whatever
      // fields the caller set on it.
      CommMessagePropertiesRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public CommStatusReply receive(Protocol protocol, MessageMetadata metadata) throws Exception {
      protocol.readStructBegin();
      CommStatusReply result = null;
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 0: {
            if (field.typeId == 12) {
              // CommStatusReply is shared with the group subscription, save and draft-save calls,
              // so all four decode through this adapter.
              result = CommStatusReply.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          default: {
            ProtocolUtil.skip(protocol, field.typeId);
            break;
          }
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();

      // A missing status is reported as an exception rather than assumed to mean success.
      if (result != null) {
        return result;
      } else {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      }
    }
  }

  /**
   * Builds the call for updateCommGroupSubscription, carrying a CommGroupSubscriptionRequest and
   * answered with a CommStatusReply.
   */
  public static final class UpdateCommGroupSubscriptionCall extends MethodCall<CommStatusReply> {
    public final CommGroupSubscriptionRequest request;

    public UpdateCommGroupSubscriptionCall(CommGroupSubscriptionRequest request, ServiceMethodCallback<CommStatusReply> callback) {
      super("updateCommGroupSubscription", (byte) 1, callback);
      if (request == null) {
        throw new NullPointerException("request");
      } else {
        this.request = request;
      }
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");
      protocol.writeFieldBegin("request", 1, (byte) 12);
      // Like every argument here, it is wrapped as struct field 1 inside the args struct, followed
      // by the stop field.
      CommGroupSubscriptionRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public CommStatusReply receive(Protocol protocol, MessageMetadata metadata) throws Exception {
      protocol.readStructBegin();
      CommStatusReply result = null;
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 0: {
            if (field.typeId == 12) {
              // If field 0 arrives with a type other than 12, it is skipped, and the call then
              // fails with MISSING_RESULT instead of misreading the bytes.
              result = CommStatusReply.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          default: {
            ProtocolUtil.skip(protocol, field.typeId);
            break;
          }
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();

      // The callback sees either a decoded status or the thrown exception, never both.
      if (result != null) {
        return result;
      } else {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      }
    }
  }

  /**
   * Builds the call for searchCommMessages. The CommSearchRequest goes out as the sole argument,
   * and matches come back as a CommEntriesReply.
   */
  public static final class SearchCommMessagesCall extends MethodCall<CommEntriesReply> {
    public final CommSearchRequest request;

    public SearchCommMessagesCall(CommSearchRequest request, ServiceMethodCallback<CommEntriesReply> callback) {
      super("searchCommMessages", (byte) 1, callback);
      if (request == null) {
        throw new NullPointerException("request");
      } else {
        this.request = request;
      }
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");
      protocol.writeFieldBegin("request", 1, (byte) 12);
      // The search criteria travel entirely inside the request struct, and the args wrapper adds
      // nothing beyond field id 1.
      CommSearchRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public CommEntriesReply receive(Protocol protocol, MessageMetadata metadata) throws Exception {
      protocol.readStructBegin();
      CommEntriesReply result = null;
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 0: {
            if (field.typeId == 12) {
              // An empty search is still a CommEntriesReply struct at field 0. Only a missing
              // field 0 raises the exception.
              result = CommEntriesReply.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          default: {
            ProtocolUtil.skip(protocol, field.typeId);
            break;
          }
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();

      // The loop has consumed the result struct through readStructEnd before this check, so the
      // protocol is positioned after the reply even on failure.
      if (result != null) {
        return result;
      } else {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      }
    }
  }

  /**
   * Builds the call for getMessage. GetDraftCall uses the same request and reply types.
   */
  public static final class GetMessageCall extends MethodCall<CommGetMessageReply> {
    public final CommGetMessageRequest request;

    public GetMessageCall(CommGetMessageRequest request, ServiceMethodCallback<CommGetMessageReply> callback) {
      // Only this name separates it from GetDraftCall on the wire. Swapping the two strings would
      // silently swap which method the server runs.
      super("getMessage", (byte) 1, callback);
      if (request == null) {
        throw new NullPointerException("request");
      } else {
        this.request = request;
      }
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");
      protocol.writeFieldBegin("request", 1, (byte) 12);
      // The encoding is identical to GetDraftCall.send.
      CommGetMessageRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public CommGetMessageReply receive(Protocol protocol, MessageMetadata metadata) throws Exception {
      protocol.readStructBegin();
      CommGetMessageReply result = null;
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 0: {
            if (field.typeId == 12) {
              // The decoded CommGetMessageReply is the value passed to the callback on success.
              result = CommGetMessageReply.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          default: {
            ProtocolUtil.skip(protocol, field.typeId);
            break;
          }
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();

      // A reply without the struct at field 0 fails with MISSING_RESULT.
      if (result != null) {
        return result;
      } else {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      }
    }
  }

  /**
   * Builds the call for saveMessage, sending a CommSaveMessageRequest and receiving a
   * CommStatusReply.
   */
  public static final class SaveMessageCall extends MethodCall<CommStatusReply> {
    public final CommSaveMessageRequest request;

    public SaveMessageCall(CommSaveMessageRequest request, ServiceMethodCallback<CommStatusReply> callback) {
      // The name separates this call from saveDraft, which shares its request type.
      super("saveMessage", (byte) 1, callback);
      if (request == null) {
        throw new NullPointerException("request");
      } else {
        this.request = request;
      }
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");
      protocol.writeFieldBegin("request", 1, (byte) 12);
      // The message content is serialized by the request's adapter inside field 1.
      CommSaveMessageRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public CommStatusReply receive(Protocol protocol, MessageMetadata metadata) throws Exception {
      protocol.readStructBegin();
      CommStatusReply result = null;
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 0: {
            if (field.typeId == 12) {
              // A save is confirmed only by a struct-typed field 0. Any other shape is skipped.
              result = CommStatusReply.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          default: {
            ProtocolUtil.skip(protocol, field.typeId);
            break;
          }
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();

      // Without a decoded status, the save is surfaced as an exception to the caller.
      if (result != null) {
        return result;
      } else {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      }
    }
  }

  /**
   * Builds the call for getDraft, mirroring GetMessageCall except for the method name.
   */
  public static final class GetDraftCall extends MethodCall<CommGetMessageReply> {
    public final CommGetMessageRequest request;

    public GetDraftCall(CommGetMessageRequest request, ServiceMethodCallback<CommGetMessageReply> callback) {
      // Passing the same request object to getMessage and getDraft sends the same argument bytes
      // under different method names.
      super("getDraft", (byte) 1, callback);
      if (request == null) {
        throw new NullPointerException("request");
      } else {
        this.request = request;
      }
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");
      protocol.writeFieldBegin("request", 1, (byte) 12);
      // The request is written with the CommGetMessageRequest adapter, as in GetMessageCall.
      CommGetMessageRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public CommGetMessageReply receive(Protocol protocol, MessageMetadata metadata) throws Exception {
      protocol.readStructBegin();
      CommGetMessageReply result = null;
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 0: {
            if (field.typeId == 12) {
              // Drafts come back as the same CommGetMessageReply type that getMessage returns.
              result = CommGetMessageReply.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          default: {
            ProtocolUtil.skip(protocol, field.typeId);
            break;
          }
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();

      // A reply with no draft struct at field 0 raises the missing-result exception rather than
      // returning null.
      if (result != null) {
        return result;
      } else {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      }
    }
  }

  /**
   * Builds the call for saveDraft, mirroring SaveMessageCall except for the method name.
   */
  public static final class SaveDraftCall extends MethodCall<CommStatusReply> {
    public final CommSaveMessageRequest request;

    public SaveDraftCall(CommSaveMessageRequest request, ServiceMethodCallback<CommStatusReply> callback) {
      // This name is the only wire difference from SaveMessageCall.
      super("saveDraft", (byte) 1, callback);
      if (request == null) {
        throw new NullPointerException("request");
      } else {
        this.request = request;
      }
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");
      protocol.writeFieldBegin("request", 1, (byte) 12);
      // The request is encoded exactly as in SaveMessageCall.send.
      CommSaveMessageRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public CommStatusReply receive(Protocol protocol, MessageMetadata metadata) throws Exception {
      protocol.readStructBegin();
      CommStatusReply result = null;
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 0: {
            if (field.typeId == 12) {
              // The status struct is decoded with the CommStatusReply adapter shared by all update
              // and save calls.
              result = CommStatusReply.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          default: {
            ProtocolUtil.skip(protocol, field.typeId);
            break;
          }
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();

      // As in every call here, only a non-null decoded status counts as success.
      if (result != null) {
        return result;
      } else {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      }
    }
  }
}
