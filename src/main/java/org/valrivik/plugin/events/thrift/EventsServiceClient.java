/*
 * Asynchronous Thrift client for an events service with four calls, each sending one request
 * struct and getting back one reply struct. Each public method wraps its request and callback in a
 * MethodCall subclass and passes it to enqueue of the AsyncClientBase base class. The base class
 * later has the call write its arguments through send and parse the answer through receive, and
 * the result or error goes to the callback. All four call classes share one shape: the request is
 * argument field 1, and the reply is field 0 of the result struct.
 */
package org.valrivik.plugin.events.thrift;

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

/** <pre>
 * Events plugin service
 * </pre> */
public class EventsServiceClient extends AsyncClientBase implements EventsService {
  /**
   * The protocol is the channel every queued call is written to and read from; the listener goes
   * to the base class unchanged.
   */
  public EventsServiceClient(Protocol protocol, Listener listener) {
    super(protocol, listener);
  }

  @Override
  public void getEventItem2(EventItemRequest2 request,
      ServiceMethodCallback<EventItemReply2> callback) {
    // Returns at once; the call's constructor checks the request, so a null request throws here on
    // the caller's thread and never reaches the callback.
    enqueue(new GetEventItem2Call(request, callback));
  }

  @Override
  public void getEventPool2(EventPoolRequest2 request,
      ServiceMethodCallback<EventPoolReply2> callback) {
    // Same pattern: the call object is built, null-checked and queued; the reply arrives later
    // through the callback.
    enqueue(new GetEventPool2Call(request, callback));
  }

  @Override
  public void setEventItemReminderSettings2(EventItemReminderSettingsRequest2 request,
      ServiceMethodCallback<EventItemReminderSettingsReply2> callback) {
    // Queued like the other calls; the reply type is EventItemReminderSettingsReply2.
    enqueue(new SetEventItemReminderSettings2Call(request, callback));
  }

  @Override
  public void reorderChildren(EventsReorderRequest request,
      ServiceMethodCallback<EventsReorderReply> callback) {
    // Queued like the other calls; the reply type is EventsReorderReply.
    enqueue(new ReorderChildrenCall(request, callback));
  }

  /**
   * One queued invocation of getEventItem2, keeping the request for send.
   */
  public static final class GetEventItem2Call extends MethodCall<EventItemReply2> {
    public final EventItemRequest2 request;

    public GetEventItem2Call(EventItemRequest2 request,
        ServiceMethodCallback<EventItemReply2> callback) {
      // Message type 1 is the Thrift CALL message type, so a reply message is expected back.
      super("getEventItem2", (byte) 1, callback);
      if (request == null) throw new NullPointerException("request");
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      // Arguments go out as a struct whose only field, id 1, has type 12 (Thrift STRUCT), and the
      // adapter writes the request body inside it. The field stop marks the end of the fields and
      // must come before writeStructEnd.
      protocol.writeStructBegin("args");
      protocol.writeFieldBegin("request", 1, (byte) 12);
      EventItemRequest2.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public EventItemReply2 receive(Protocol protocol, MessageMetadata metadata) throws Exception {
      // Reads the result struct field by field until a STOP field.
      protocol.readStructBegin();
      EventItemReply2 _result = null;
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          // Field 0 carries the return value in a Thrift result struct. It is parsed only when its
          // type is STRUCT and skipped otherwise; if it appears twice, the later one wins.
          case 0:
            if (field.typeId == TType.STRUCT) {
              _result = EventItemReply2.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          // Any other field id is skipped, so it can never fill the result.
          default:
            ProtocolUtil.skip(protocol, field.typeId);
        }
        // Each field, parsed or skipped, is closed before the next readFieldBegin.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();

      // With no field 0 of struct type, for example an empty result struct, the call ends in a
      // MISSING_RESULT ThriftException rather than a null reply.
      if (_result != null) {
        return _result;
      }

      throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
    }
  }

  /**
   * Same layout for getEventPool2: the request is argument field 1, EventPoolReply2 is read from
   * result field 0, and MISSING_RESULT is raised if it is absent.
   */
  public static final class GetEventPool2Call extends MethodCall<EventPoolReply2> {
    public final EventPoolRequest2 request;

    public GetEventPool2Call(EventPoolRequest2 request,
        ServiceMethodCallback<EventPoolReply2> callback) {
      super("getEventPool2", (byte) 1, callback);
      if (request == null) throw new NullPointerException("request");
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");
      protocol.writeFieldBegin("request", 1, (byte) 12);
      EventPoolRequest2.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public EventPoolReply2 receive(Protocol protocol, MessageMetadata metadata) throws Exception {
      protocol.readStructBegin();
      EventPoolReply2 _result = null;
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 0:
            // A field 0 of any type other than STRUCT is skipped and leaves the result null.
            if (field.typeId == TType.STRUCT) {
              _result = EventPoolReply2.ADAPTER.read(protocol);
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
   * Same layout for setEventItemReminderSettings2, with EventItemReminderSettingsReply2 read from
   * result field 0.
   */
  public static final class SetEventItemReminderSettings2Call extends MethodCall<EventItemReminderSettingsReply2> {
    public final EventItemReminderSettingsRequest2 request;

    public SetEventItemReminderSettings2Call(EventItemReminderSettingsRequest2 request,
        ServiceMethodCallback<EventItemReminderSettingsReply2> callback) {
      super("setEventItemReminderSettings2", (byte) 1, callback);
      if (request == null) throw new NullPointerException("request");
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");
      protocol.writeFieldBegin("request", 1, (byte) 12);
      EventItemReminderSettingsRequest2.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public EventItemReminderSettingsReply2 receive(Protocol protocol, MessageMetadata metadata)
        throws Exception {
      protocol.readStructBegin();
      EventItemReminderSettingsReply2 _result = null;
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 0:
            if (field.typeId == TType.STRUCT) {
              _result = EventItemReminderSettingsReply2.ADAPTER.read(protocol);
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

      // Raised when no struct-typed field 0 was read.
      throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
    }
  }

  /**
   * Same layout for reorderChildren, with EventsReorderReply read from result field 0.
   */
  public static final class ReorderChildrenCall extends MethodCall<EventsReorderReply> {
    public final EventsReorderRequest request;

    public ReorderChildrenCall(EventsReorderRequest request,
        ServiceMethodCallback<EventsReorderReply> callback) {
      super("reorderChildren", (byte) 1, callback);
      if (request == null) throw new NullPointerException("request");
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");
      protocol.writeFieldBegin("request", 1, (byte) 12);
      EventsReorderRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public EventsReorderReply receive(Protocol protocol, MessageMetadata metadata) throws Exception {
      protocol.readStructBegin();
      EventsReorderReply _result = null;
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 0:
            if (field.typeId == TType.STRUCT) {
              _result = EventsReorderReply.ADAPTER.read(protocol);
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

      // Raised when no struct-typed field 0 was read.
      throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
    }
  }
}
