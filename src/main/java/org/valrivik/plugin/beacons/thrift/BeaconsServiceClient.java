/*
 * Asynchronous client for a six-method beacon service built on thrifty's AsyncClientBase. Each
 * public method wraps its arguments and callback in a MethodCall subclass and passes it to
 * enqueue(); the result comes back through the callback, not as a return value. For each call,
 * send() writes an "args" struct holding the request as field 1, or no fields at all for
 * getBleAuthConfig. receive() scans the reply struct for field 0 as a struct, skips everything
 * else, and throws a MISSING_RESULT ThriftException if field 0 never appeared.
 */
package org.valrivik.plugin.beacons.thrift;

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

@SuppressWarnings("all")
public class BeaconsServiceClient extends AsyncClientBase implements BeaconsService {
  /**
   * The protocol and listener go straight to AsyncClientBase, which owns the connection the queued
   * calls use.
   */
  public BeaconsServiceClient(Protocol protocol, Listener listener) {
    super(protocol, listener);
  }

  @Override
  public void getRegions(BeaconRegionRequest request,
      ServiceMethodCallback<BeaconRegionResponse> callback) {
    // The call constructor throws NullPointerException on a null request here, on the caller's
    // thread, so nothing is queued.
    GetRegionsCall call = new GetRegionsCall(request, callback);
    // Hands the call to the base class; the caller learns of success or failure only through the
    // callback.
    enqueue(call);
  }

  @Override
  public void startedMonitoringGroup(BeaconGroupMonitoringRequest request,
      ServiceMethodCallback<BeaconGroupMonitoringResponse> callback) {
    // Shares the request and response types with stoppedMonitoringGroup; only the method name sent
    // differs.
    StartedMonitoringGroupCall call = new StartedMonitoringGroupCall(request, callback);
    enqueue(call);
  }

  @Override
  public void stoppedMonitoringGroup(BeaconGroupMonitoringRequest request,
      ServiceMethodCallback<BeaconGroupMonitoringResponse> callback) {
    StoppedMonitoringGroupCall call = new StoppedMonitoringGroupCall(request, callback);
    enqueue(call);
  }

  @Override
  public void enteredRegion(BeaconDiscoveryRequest request,
      ServiceMethodCallback<BeaconDiscoveryResponse> callback) {
    // Shares the request and response types with exitedRegion; the method name string is the only
    // difference on the wire.
    EnteredRegionCall call = new EnteredRegionCall(request, callback);
    enqueue(call);
  }

  @Override
  public void exitedRegion(BeaconDiscoveryRequest request,
      ServiceMethodCallback<BeaconDiscoveryResponse> callback) {
    ExitedRegionCall call = new ExitedRegionCall(request, callback);
    enqueue(call);
  }

  @Override
  public void getBleAuthConfig(ServiceMethodCallback<BleAuthConfigResponse> callback) {
    // The only method without a request; the call object carries just the callback.
    GetBleAuthConfigCall call = new GetBleAuthConfigCall(callback);
    enqueue(call);
  }

  /**
   * One pending getRegions invocation: it holds the request to write and decodes a
   * BeaconRegionResponse from the reply.
   */
  public static final class GetRegionsCall extends MethodCall<BeaconRegionResponse> {
    public final BeaconRegionRequest request;

    public GetRegionsCall(BeaconRegionRequest request,
        ServiceMethodCallback<BeaconRegionResponse> callback) {
      // The name string is the method identifier written in the message, so it must match the name
      // the server dispatches on; CALL marks a message that expects a reply.
      super("getRegions", TMessageType.CALL, callback);
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol _oprot) throws IOException {
      _oprot.writeStructBegin("args");
      // The request goes in argument field 1 as a struct; the server reads the argument by this
      // id.
      _oprot.writeFieldBegin("request", 1, TType.STRUCT);
      BeaconRegionRequest.ADAPTER.write(_oprot, request);
      _oprot.writeFieldEnd();
      // STOP closes the args struct so the server stops reading fields.
      _oprot.writeFieldStop();
      _oprot.writeStructEnd();
    }

    @Override
    public BeaconRegionResponse receive(Protocol _iprot, MessageMetadata _metadata) throws
        Exception {
      // Stays null until a field 0 struct is decoded; the check after the loop depends on that.
      BeaconRegionResponse _result = null;

      _iprot.readStructBegin();
      while (true) {
        FieldMetadata _field = _iprot.readFieldBegin();
        if (_field.typeId == TType.STOP) {
          break;
        }

        switch (_field.fieldId) {
          // Field 0 carries the method's return value in the reply struct.
          case 0: {
            if (_field.typeId == TType.STRUCT) {
              _result = BeaconRegionResponse.ADAPTER.read(_iprot);
            } else {
              // A field 0 of any other type is skipped, leaving _result null, so the call ends in
              // MISSING_RESULT.
              ProtocolUtil.skip(_iprot, _field.typeId);
            }
            break;
          }
          // Any other id is consumed and dropped, so a reply that carries only such fields also
          // ends in MISSING_RESULT.
          default: {
            ProtocolUtil.skip(_iprot, _field.typeId);
            break;
          }
        }

        // Runs after every field, including skipped ones, to keep the protocol's field framing in
        // step.
        _iprot.readFieldEnd();
      }
      _iprot.readStructEnd();

      // A reply holding only STOP, or only fields other than a struct in field 0, reaches here
      // with null and fails the call.
      if (_result == null) {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      }
      return _result;
    }
  }

  /**
   * Same send and receive pattern as GetRegionsCall, for startedMonitoringGroup, decoding a
   * BeaconGroupMonitoringResponse.
   */
  public static final class StartedMonitoringGroupCall extends
      MethodCall<BeaconGroupMonitoringResponse> {
    public final BeaconGroupMonitoringRequest request;

    public StartedMonitoringGroupCall(BeaconGroupMonitoringRequest request,
        ServiceMethodCallback<BeaconGroupMonitoringResponse> callback) {
      // Same request and response types as StoppedMonitoringGroupCall, so the method name is the
      // only difference between the two.
      super("startedMonitoringGroup", TMessageType.CALL, callback);
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol _oprot) throws IOException {
      _oprot.writeStructBegin("args");
      _oprot.writeFieldBegin("request", 1, TType.STRUCT);
      BeaconGroupMonitoringRequest.ADAPTER.write(_oprot, request);
      _oprot.writeFieldEnd();
      _oprot.writeFieldStop();
      _oprot.writeStructEnd();
    }

    @Override
    public BeaconGroupMonitoringResponse receive(Protocol _iprot, MessageMetadata _metadata) throws
        Exception {
      BeaconGroupMonitoringResponse _result = null;

      _iprot.readStructBegin();
      while (true) {
        FieldMetadata _field = _iprot.readFieldBegin();
        if (_field.typeId == TType.STOP) {
          break;
        }

        switch (_field.fieldId) {
          case 0: {
            if (_field.typeId == TType.STRUCT) {
              // Field 0 of the reply is decoded through the response type's shared ADAPTER.
              _result = BeaconGroupMonitoringResponse.ADAPTER.read(_iprot);
            } else {
              ProtocolUtil.skip(_iprot, _field.typeId);
            }
            break;
          }
          default: {
            ProtocolUtil.skip(_iprot, _field.typeId);
            break;
          }
        }

        _iprot.readFieldEnd();
      }
      _iprot.readStructEnd();

      if (_result == null) {
        // As in GetRegionsCall, a reply that never supplied field 0 as a struct is turned into an
        // exception instead of a null result.
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      }
      return _result;
    }
  }

  /**
   * Same pattern for stoppedMonitoringGroup; its bytes differ from StartedMonitoringGroupCall only
   * in the method name.
   */
  public static final class StoppedMonitoringGroupCall extends
      MethodCall<BeaconGroupMonitoringResponse> {
    public final BeaconGroupMonitoringRequest request;

    public StoppedMonitoringGroupCall(BeaconGroupMonitoringRequest request,
        ServiceMethodCallback<BeaconGroupMonitoringResponse> callback) {
      super("stoppedMonitoringGroup", TMessageType.CALL, callback);
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol _oprot) throws IOException {
      _oprot.writeStructBegin("args");
      _oprot.writeFieldBegin("request", 1, TType.STRUCT);
      BeaconGroupMonitoringRequest.ADAPTER.write(_oprot, request);
      _oprot.writeFieldEnd();
      _oprot.writeFieldStop();
      _oprot.writeStructEnd();
    }

    @Override
    public BeaconGroupMonitoringResponse receive(Protocol _iprot, MessageMetadata _metadata) throws
        Exception {
      BeaconGroupMonitoringResponse _result = null;

      _iprot.readStructBegin();
      while (true) {
        FieldMetadata _field = _iprot.readFieldBegin();
        if (_field.typeId == TType.STOP) {
          break;
        }

        switch (_field.fieldId) {
          case 0: {
            if (_field.typeId == TType.STRUCT) {
              _result = BeaconGroupMonitoringResponse.ADAPTER.read(_iprot);
            } else {
              ProtocolUtil.skip(_iprot, _field.typeId);
            }
            break;
          }
          default: {
            ProtocolUtil.skip(_iprot, _field.typeId);
            break;
          }
        }

        _iprot.readFieldEnd();
      }
      _iprot.readStructEnd();

      if (_result == null) {
        // Any reply without a field 0 struct ends here with MISSING_RESULT.
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      }
      return _result;
    }
  }

  /**
   * Same pattern for enteredRegion, sending a BeaconDiscoveryRequest and decoding a
   * BeaconDiscoveryResponse.
   */
  public static final class EnteredRegionCall extends MethodCall<BeaconDiscoveryResponse> {
    public final BeaconDiscoveryRequest request;

    public EnteredRegionCall(BeaconDiscoveryRequest request,
        ServiceMethodCallback<BeaconDiscoveryResponse> callback) {
      super("enteredRegion", TMessageType.CALL, callback);
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol _oprot) throws IOException {
      _oprot.writeStructBegin("args");
      _oprot.writeFieldBegin("request", 1, TType.STRUCT);
      BeaconDiscoveryRequest.ADAPTER.write(_oprot, request);
      _oprot.writeFieldEnd();
      _oprot.writeFieldStop();
      _oprot.writeStructEnd();
    }

    @Override
    public BeaconDiscoveryResponse receive(Protocol _iprot, MessageMetadata _metadata) throws
        Exception {
      BeaconDiscoveryResponse _result = null;

      _iprot.readStructBegin();
      while (true) {
        FieldMetadata _field = _iprot.readFieldBegin();
        if (_field.typeId == TType.STOP) {
          break;
        }

        switch (_field.fieldId) {
          case 0: {
            if (_field.typeId == TType.STRUCT) {
              _result = BeaconDiscoveryResponse.ADAPTER.read(_iprot);
            } else {
              ProtocolUtil.skip(_iprot, _field.typeId);
            }
            break;
          }
          default: {
            ProtocolUtil.skip(_iprot, _field.typeId);
            break;
          }
        }

        _iprot.readFieldEnd();
      }
      _iprot.readStructEnd();

      if (_result == null) {
        // A reply with no field 0 struct ends here with MISSING_RESULT.
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      }
      return _result;
    }
  }

  /**
   * Same pattern as EnteredRegionCall, with the method name exitedRegion.
   */
  public static final class ExitedRegionCall extends MethodCall<BeaconDiscoveryResponse> {
    public final BeaconDiscoveryRequest request;

    public ExitedRegionCall(BeaconDiscoveryRequest request,
        ServiceMethodCallback<BeaconDiscoveryResponse> callback) {
      super("exitedRegion", TMessageType.CALL, callback);
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol _oprot) throws IOException {
      _oprot.writeStructBegin("args");
      _oprot.writeFieldBegin("request", 1, TType.STRUCT);
      BeaconDiscoveryRequest.ADAPTER.write(_oprot, request);
      _oprot.writeFieldEnd();
      _oprot.writeFieldStop();
      _oprot.writeStructEnd();
    }

    @Override
    public BeaconDiscoveryResponse receive(Protocol _iprot, MessageMetadata _metadata) throws
        Exception {
      BeaconDiscoveryResponse _result = null;

      _iprot.readStructBegin();
      while (true) {
        FieldMetadata _field = _iprot.readFieldBegin();
        if (_field.typeId == TType.STOP) {
          break;
        }

        switch (_field.fieldId) {
          case 0: {
            if (_field.typeId == TType.STRUCT) {
              _result = BeaconDiscoveryResponse.ADAPTER.read(_iprot);
            } else {
              ProtocolUtil.skip(_iprot, _field.typeId);
            }
            break;
          }
          default: {
            ProtocolUtil.skip(_iprot, _field.typeId);
            break;
          }
        }

        _iprot.readFieldEnd();
      }
      _iprot.readStructEnd();

      if (_result == null) {
        // A reply with no field 0 struct ends here with MISSING_RESULT.
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      }
      return _result;
    }
  }

  /**
   * The only call without arguments, so it has no request field and no null check.
   */
  public static final class GetBleAuthConfigCall extends MethodCall<BleAuthConfigResponse> {
    public GetBleAuthConfigCall(ServiceMethodCallback<BleAuthConfigResponse> callback) {
      super("getBleAuthConfig", TMessageType.CALL, callback);
    }

    @Override
    public void send(Protocol _oprot) throws IOException {
      _oprot.writeStructBegin("args");
      // The args struct is written with no fields, only the STOP marker.
      _oprot.writeFieldStop();
      _oprot.writeStructEnd();
    }

    @Override
    public BleAuthConfigResponse receive(Protocol _iprot, MessageMetadata _metadata) throws
        Exception {
      BleAuthConfigResponse _result = null;

      _iprot.readStructBegin();
      while (true) {
        FieldMetadata _field = _iprot.readFieldBegin();
        if (_field.typeId == TType.STOP) {
          break;
        }

        switch (_field.fieldId) {
          case 0: {
            if (_field.typeId == TType.STRUCT) {
              // Field 0 holds the BleAuthConfigResponse returned by the server.
              _result = BleAuthConfigResponse.ADAPTER.read(_iprot);
            } else {
              ProtocolUtil.skip(_iprot, _field.typeId);
            }
            break;
          }
          default: {
            ProtocolUtil.skip(_iprot, _field.typeId);
            break;
          }
        }

        _iprot.readFieldEnd();
      }
      _iprot.readStructEnd();

      if (_result == null) {
        // As in the other calls, a reply without a field 0 struct fails here instead of passing
        // null to the callback.
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      }
      return _result;
    }
  }
}
