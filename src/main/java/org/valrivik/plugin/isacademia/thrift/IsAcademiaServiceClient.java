/*
 * Client side of IsAcademiaService built on Thrifty. Each interface method wraps its arguments and
 * callback in one of the nested MethodCall classes and hands it to enqueue. AsyncClientBase later
 * calls the call's send to write an "args" struct, then its receive to read the reply's result
 * struct. The value or exception that receive produces is what the callback gets. All three call
 * classes read replies the same way: they keep field 0 as the result and skip everything else.
 */
package org.valrivik.plugin.isacademia.thrift;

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

/**
 * Each method only queues a call object; the result or failure reaches the callback later, through
 * AsyncClientBase.
 */
@SuppressWarnings("unused")
public class IsAcademiaServiceClient extends AsyncClientBase implements IsAcademiaService {
  /**
   * The protocol and listener are passed straight to AsyncClientBase, which owns the queue and the
   * connection they describe.
   */
  public IsAcademiaServiceClient(Protocol protocol, AsyncClientBase.Listener listener) {
    super(protocol, listener);
  }

  @Override
  public void getSchedule2(ScheduleRequest2 request,
      ServiceMethodCallback<ScheduleResponse2> callback) {
    enqueue(new GetSchedule2Call(request, callback));
  }

  @Override
  public void getIcs(ServiceMethodCallback<IsaIcsResponse> callback
      ) {
    enqueue(new GetIcsCall(callback));
  }

  @Override
  public void getGrades2(IsaGradesRequest2 request,
      ServiceMethodCallback<IsaGradesResponse2> callback) {
    enqueue(new GetGrades2Call(request, callback));
  }

  public static final class GetSchedule2Call extends MethodCall<ScheduleResponse2> {
    public final ScheduleRequest2 request;

    public GetSchedule2Call(ScheduleRequest2 request,
        ServiceMethodCallback<ScheduleResponse2> callback) {
      // The byte 1 is the Thrift CALL message type. The null check has to follow super because
      // Java requires super first, so a null request fails here, before enqueue, and never reaches
      // the callback.
      super("getSchedule2", (byte) 1, callback);
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");

      // Field id 1 with type STRUCT must match the server's argument definition for getSchedule2,
      // or the server will not find the request.
      protocol.writeFieldBegin("request", 1, TType.STRUCT);
      ScheduleRequest2.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();

      // The stop marker ends the field list; without it the server's reader would run past the
      // arguments.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public ScheduleResponse2 receive(Protocol protocol, MessageMetadata metadata) throws Exception {
      // This stays null unless a field 0 holding a struct arrives, and that null is what triggers
      // the exception at the end.
      ScheduleResponse2 _result = null;

      protocol.readStructBegin();

      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }

        // Any field id other than 0 is skipped, so extra fields in a reply do not break decoding.
        switch (field.fieldId) {
          // Field 0 of a Thrift result struct carries the method's return value.
          case 0: {
            if (field.typeId == TType.STRUCT) {
              _result = ScheduleResponse2.ADAPTER.read(protocol);
            } else {
              // A field 0 of the wrong type is skipped to keep the stream aligned, and the result
              // stays null.
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          default: {
            ProtocolUtil.skip(protocol, field.typeId);
            break;
          }
        }

        // Each field's end is read inside the loop, so the next readFieldBegin starts on the
        // following field.
        protocol.readFieldEnd();
      }

      protocol.readStructEnd();

      if (_result != null) {
        return _result;
      }

      // A reply with no usable field 0 becomes a MISSING_RESULT exception rather than a null value
      // passed to the callback.
      throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
    }
  }

  public static final class GetIcsCall extends MethodCall<IsaIcsResponse> {
    public GetIcsCall(ServiceMethodCallback<IsaIcsResponse> callback) {
      // getIcs takes no arguments, so there is no request field and no null check.
      super("getIcs", (byte) 1, callback);
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");

      // The arguments struct is empty: only the stop marker is written.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public IsaIcsResponse receive(Protocol protocol, MessageMetadata metadata) throws Exception {
      IsaIcsResponse _result = null;

      protocol.readStructBegin();

      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }

        switch (field.fieldId) {
          // Field 0 of a Thrift result struct carries the method's return value.
          case 0: {
            if (field.typeId == TType.STRUCT) {
              _result = IsaIcsResponse.ADAPTER.read(protocol);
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

      if (_result != null) {
        return _result;
      }

      throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
    }
  }

  public static final class GetGrades2Call extends MethodCall<IsaGradesResponse2> {
    public final IsaGradesRequest2 request;

    public GetGrades2Call(IsaGradesRequest2 request,
        ServiceMethodCallback<IsaGradesResponse2> callback) {
      // This works like GetSchedule2Call: a null request is rejected before enqueue.
      super("getGrades2", (byte) 1, callback);
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");

      // Field id 1 carries the grades request, mirroring the schedule call.
      protocol.writeFieldBegin("request", 1, TType.STRUCT);
      IsaGradesRequest2.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();

      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public IsaGradesResponse2 receive(Protocol protocol, MessageMetadata metadata) throws Exception {
      IsaGradesResponse2 _result = null;

      protocol.readStructBegin();

      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }

        switch (field.fieldId) {
          // Field 0 of a Thrift result struct carries the method's return value.
          case 0: {
            // The reply is decoded by IsaGradesResponse2's adapter, and only when field 0 is a
            // struct.
            if (field.typeId == TType.STRUCT) {
              _result = IsaGradesResponse2.ADAPTER.read(protocol);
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

      if (_result != null) {
        return _result;
      }

      throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
    }
  }
}
