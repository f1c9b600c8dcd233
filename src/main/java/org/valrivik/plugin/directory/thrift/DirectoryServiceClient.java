/*
 * Implements the directory service as an asynchronous Thrift client: each service method wraps its
 * request and callback in a call object and passes it to the inherited enqueue. Each call object
 * writes its request as field 1 of an args struct in send, then in receive scans the reply struct
 * for field 0 holding the result struct and skips every other field. A reply without a usable
 * field 0 raises a MISSING_RESULT ThriftException. Every call constructor rejects a null request,
 * so a bad argument fails before anything is queued.
 */
package org.valrivik.plugin.directory.thrift;

import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.MessageMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.service.AsyncClientBase;
import com.microsoft.thrifty.service.MethodCall;
import com.microsoft.thrifty.service.ServiceMethodCallback;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

public class DirectoryServiceClient extends AsyncClientBase implements DirectoryService {
  /**
   * Both arguments go straight to AsyncClientBase; this class keeps no state of its own.
   */
  public DirectoryServiceClient(Protocol protocol, AsyncClientBase.Listener listener) {
    super(protocol, listener);
  }

  @Override
  public void getDirectoryConfig(DirectoryConfigRequest request,
      ServiceMethodCallback<DirectoryConfigResponse> _callback) {
    // Only queues the call; the result goes to _callback instead of being returned.
    enqueue(new GetDirectoryConfigCall(request, _callback));
  }

  @Override
  public void searchGenericDirectory(DirectorySearchRequest2 request,
      ServiceMethodCallback<DirectorySearchResponse2> _callback) {
    enqueue(new SearchGenericDirectoryCall(request, _callback));
  }

  @Override
  public void getPerson(DirectoryPersonRequest request,
      ServiceMethodCallback<DirectoryPersonResponse> _callback) {
    enqueue(new GetPersonCall(request, _callback));
  }

  /**
   * Carries one getDirectoryConfig request; send and receive define the wire shape of the args and
   * the reply.
   */
  public static final class GetDirectoryConfigCall extends MethodCall<DirectoryConfigResponse> {
    public final DirectoryConfigRequest request;

    public GetDirectoryConfigCall(DirectoryConfigRequest request,
        ServiceMethodCallback<DirectoryConfigResponse> callback) {
      // message type 1 is CALL
      super("getDirectoryConfig", (byte) 1, callback);
      if (request == null) {
        throw new NullPointerException("request");
      }
      // The null check follows super() because Java requires the super call first; a null request
      // still throws before enqueue is reached.
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      // Arguments are framed as a struct named args whose field 1 (type 12, struct) holds the
      // request, closed by a stop field.
      protocol.writeStructBegin("args");
      protocol.writeFieldBegin("request", 1, (byte) 12);
      DirectoryConfigRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public DirectoryConfigResponse receive(Protocol protocol,
        MessageMetadata metadata) throws Exception {
      protocol.readStructBegin();
      // Stays null unless field 0 arrives with struct type, which triggers the missing-result
      // error below.
      DirectoryConfigResponse _returnValue = null;

      while (true) {
        final FieldMetadata _field = protocol.readFieldBegin();
        if (_field.typeId == 0) {
          break;
        }
        // Field 0 is the return slot; any other field id is skipped.
        switch (_field.fieldId) {
          case 0: {
            if (_field.typeId == 12) {
              _returnValue = DirectoryConfigResponse.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, _field.typeId);
            }
            break;
          }
          default: {
            ProtocolUtil.skip(protocol, _field.typeId);
            break;
          }
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // An empty reply struct, or one whose field 0 had the wrong type, ends here.
      if (_returnValue == null) throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      return _returnValue;
    }
  }

  /**
   * Same framing as GetDirectoryConfigCall; the result is decoded by
   * DirectorySearchResponse2.ADAPTER, which itself throws on an unknown status code or a missing
   * required field.
   */
  public static final class SearchGenericDirectoryCall extends MethodCall<DirectorySearchResponse2> {
    public final DirectorySearchRequest2 request;

    public SearchGenericDirectoryCall(DirectorySearchRequest2 request,
        ServiceMethodCallback<DirectorySearchResponse2> callback) {
      super("searchGenericDirectory", (byte) 1, callback);
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");
      protocol.writeFieldBegin("request", 1, (byte) 12);
      DirectorySearchRequest2.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public DirectorySearchResponse2 receive(Protocol protocol,
        MessageMetadata metadata) throws Exception {
      protocol.readStructBegin();
      DirectorySearchResponse2 _returnValue = null;

      while (true) {
        final FieldMetadata _field = protocol.readFieldBegin();
        if (_field.typeId == 0) {
          break;
        }
        switch (_field.fieldId) {
          case 0: {
            if (_field.typeId == 12) {
              _returnValue = DirectorySearchResponse2.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, _field.typeId);
            }
            break;
          }
          default: {
            ProtocolUtil.skip(protocol, _field.typeId);
            break;
          }
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // A reply that skipped field 0, or sent it with a non-struct type, ends here.
      if (_returnValue == null) throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      return _returnValue;
    }
  }

  /**
   * Call for fetching one directory entry; its write and read steps mirror the other two call
   * classes.
   */
  public static final class GetPersonCall extends MethodCall<DirectoryPersonResponse> {
    public final DirectoryPersonRequest request;

    public GetPersonCall(DirectoryPersonRequest request,
        ServiceMethodCallback<DirectoryPersonResponse> callback) {
      super("getPerson", (byte) 1, callback);
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");
      protocol.writeFieldBegin("request", 1, (byte) 12);
      DirectoryPersonRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public DirectoryPersonResponse receive(Protocol protocol,
        MessageMetadata metadata) throws Exception {
      protocol.readStructBegin();
      DirectoryPersonResponse _returnValue = null;

      while (true) {
        final FieldMetadata _field = protocol.readFieldBegin();
        if (_field.typeId == 0) {
          break;
        }
        switch (_field.fieldId) {
          case 0: {
            if (_field.typeId == 12) {
              _returnValue = DirectoryPersonResponse.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, _field.typeId);
            }
            break;
          }
          default: {
            ProtocolUtil.skip(protocol, _field.typeId);
            break;
          }
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Reached when the reply struct has no struct-typed field 0.
      if (_returnValue == null) throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      return _returnValue;
    }
  }
}
