/*
 * Implements the four transport operations as queued Thrift calls: each public method wraps its
 * request and callback in one of the nested call classes and hands it to enqueue. Every call class
 * carries its method name, writes its arguments in send as a struct named "args", and reads the
 * reply struct back into the typed result in receive. All four classes use one reply rule: field
 * 0, if it is a struct, is the result, and every other field is skipped. A null request is
 * rejected when the call object is built, so nothing invalid is queued.
 */
package org.valrivik.plugin.transport.thrift;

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
public class TransportServiceClient extends AsyncClientBase implements TransportService {
  /**
   * Both arguments go straight to AsyncClientBase; this class keeps no state of its own.
   */
  public TransportServiceClient(Protocol protocol, AsyncClientBase.Listener listener) {
    super(protocol, listener);
  }

  @Override
  public void getDefaultStations(ServiceMethodCallback<TransportDefaultStationsResponse> callback
      ) {
    enqueue(new GetDefaultStationsCall(callback));
  }

  @Override
  public void searchStations(TransportStationSearchRequest request,
      ServiceMethodCallback<TransportStationSearchResponse> callback) {
    enqueue(new SearchStationsCall(request, callback));
  }

  @Override
  public void getStationDetail(TransportStationDetailRequest request,
      ServiceMethodCallback<TransportStation> callback) {
    enqueue(new GetStationDetailCall(request, callback));
  }

  @Override
  public void searchTrips(TransportTripSearchRequest request,
      ServiceMethodCallback<TransportTripSearchResponse> callback) {
    enqueue(new SearchTripsCall(request, callback));
  }

  /**
   * Sends an empty argument struct, since getDefaultStations takes no request.
   */
  public static final class GetDefaultStationsCall extends MethodCall<TransportDefaultStationsResponse> {
    public GetDefaultStationsCall(ServiceMethodCallback<TransportDefaultStationsResponse> callback) {
      super("getDefaultStations", (byte) 1, callback);
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      // Only the struct begin, STOP and struct end are written, so the argument struct has no
      // fields.
      protocol.writeStructBegin("args");

      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public TransportDefaultStationsResponse receive(Protocol protocol, MessageMetadata metadata) throws Exception {
      // Stays null unless a field 0 of type STRUCT arrives; it then holds the last such value
      // read.
      TransportDefaultStationsResponse _result = null;

      protocol.readStructBegin();

      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }

        // Field 0 is the only one read; any other id, and field 0 with a non-struct type, are
        // skipped, so the stream stays aligned for the next field.
        switch (field.fieldId) {
          case 0: {
            if (field.typeId == TType.STRUCT) {
              _result = TransportDefaultStationsResponse.ADAPTER.read(protocol);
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

      // Example: a reply carrying only a field with id 1 leaves _result null and ends in
      // MISSING_RESULT.
      if (_result != null) {
        return _result;
      }

      throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
    }
  }

  /**
   * Sends the search request as field 1 of the argument struct and expects the response as field 0
   * of the reply.
   */
  public static final class SearchStationsCall extends MethodCall<TransportStationSearchResponse> {
    public final TransportStationSearchRequest request;

    public SearchStationsCall(TransportStationSearchRequest request,
        ServiceMethodCallback<TransportStationSearchResponse> callback) {
      super("searchStations", (byte) 1, callback);
      // Checked in the constructor, so a null request throws from searchStations itself before
      // anything is enqueued.
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");

      protocol.writeFieldBegin("request", 1, TType.STRUCT);
      // The request's own adapter writes it as a nested struct between the field begin and field
      // end.
      TransportStationSearchRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();

      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public TransportStationSearchResponse receive(Protocol protocol, MessageMetadata metadata) throws Exception {
      TransportStationSearchResponse _result = null;

      protocol.readStructBegin();

      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }

        switch (field.fieldId) {
          case 0: {
            if (field.typeId == TType.STRUCT) {
              _result = TransportStationSearchResponse.ADAPTER.read(protocol);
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

      // A reply without a struct in field 0 becomes a ThriftException of kind MISSING_RESULT
      // instead of a null result.
      if (_result != null) {
        return _result;
      }

      throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
    }
  }

  /**
   * Same shape as SearchStationsCall, but the result is a single TransportStation read with that
   * struct's adapter.
   */
  public static final class GetStationDetailCall extends MethodCall<TransportStation> {
    public final TransportStationDetailRequest request;

    public GetStationDetailCall(TransportStationDetailRequest request,
        ServiceMethodCallback<TransportStation> callback) {
      super("getStationDetail", (byte) 1, callback);
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");

      protocol.writeFieldBegin("request", 1, TType.STRUCT);
      TransportStationDetailRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();

      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public TransportStation receive(Protocol protocol, MessageMetadata metadata) throws Exception {
      TransportStation _result = null;

      protocol.readStructBegin();

      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }

        switch (field.fieldId) {
          case 0: {
            if (field.typeId == TType.STRUCT) {
              // TransportStation's adapter builds through its Builder, so a station missing its id
              // or name fails here with IllegalStateException.
              _result = TransportStation.ADAPTER.read(protocol);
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

  /**
   * Same shape again, for trip searches.
   */
  public static final class SearchTripsCall extends MethodCall<TransportTripSearchResponse> {
    public final TransportTripSearchRequest request;

    public SearchTripsCall(TransportTripSearchRequest request,
        ServiceMethodCallback<TransportTripSearchResponse> callback) {
      super("searchTrips", (byte) 1, callback);
      // As in the other call classes, null is refused before the call can be queued.
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");

      protocol.writeFieldBegin("request", 1, TType.STRUCT);
      TransportTripSearchRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();

      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public TransportTripSearchResponse receive(Protocol protocol, MessageMetadata metadata) throws Exception {
      TransportTripSearchResponse _result = null;

      protocol.readStructBegin();

      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }

        switch (field.fieldId) {
          case 0: {
            if (field.typeId == TType.STRUCT) {
              _result = TransportTripSearchResponse.ADAPTER.read(protocol);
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
