/*
 * Asynchronous Thrift client for a map service. Each public method wraps its arguments and
 * callback in a MethodCall subclass and hands it to enqueue from AsyncClientBase. The base class
 * writes the call through the shared Protocol and later delivers a decoded reply or an error to
 * the callback. Every call object writes an args struct, holding the request as field 1 when the
 * method takes one. It then reads a result struct whose field 0 carries the reply struct, and a
 * reply lacking that field fails with a MISSING_RESULT ThriftException. Calls never touch the
 * protocol directly; they go through the base class's queue.
 */
package org.valrivik.plugin.map.thrift;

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

public class MapServiceClient extends AsyncClientBase implements MapService {
  /**
   * Both arguments go straight to AsyncClientBase, and this class adds no state of its own, so one
   * instance can hold many queued calls over the same protocol.
   */
  public MapServiceClient(Protocol protocol, Listener transactionListener) {
    super(protocol, transactionListener);
  }

  @Override
  public void getLayers2(ServiceMethodCallback<MapLayersResponse2> callback) {
     // Only queues the call and returns; the decoded reply or any failure reaches the callback
     // later, never through a return value here.
     enqueue(new GetLayers2Call(callback));
  }

  @Override
  public void getMapLayerItems2(MapLayerItemsRequest2 request,
      ServiceMethodCallback<MapLayerItemsResponse2> callback) {
     // A null request makes the call constructor throw NullPointerException here, on the caller's
     // thread, so nothing is queued.
     enqueue(new GetMapLayerItems2Call(request, callback));
  }

  @Override
  public void search2(MapSearchRequest2 request,
      ServiceMethodCallback<MapSearchResponse2> callback) {
     // Sent under the method name search2; the request is written only when the queued call's send
     // runs.
     enqueue(new Search2Call(request, callback));
  }

  @Override
  public void search3(MapSearchRequest3 request,
      ServiceMethodCallback<MapSearchResponse3> callback) {
     // Has its own call class, method name, and request and response structs; nothing is shared
     // with search2 beyond the queue.
     enqueue(new Search3Call(request, callback));
  }

  @Override
  public void getMapTileSet(MapTileSetRequest request,
      ServiceMethodCallback<MapTileSetReply> callback) {
     // The reply type here is MapTileSetReply; it is still taken from field 0 of the result struct
     // like every other call.
     enqueue(new GetMapTileSetCall(request, callback));
  }

  @Override
  public void getBuildingFloors(ServiceMethodCallback<MapBuildingFloorsResponse> callback) {
     // Takes no request, so unlike most methods here it cannot fail before queuing on a null
     // argument.
     enqueue(new GetBuildingFloorsCall(callback));
  }

  @Override
  public void saveBuildingFloor(MapSaveBuildingFloorRequest request,
      ServiceMethodCallback<MapSaveDataResponse> callback) {
     // Returns the same MapSaveDataResponse as saveMapLayerItem; the two differ only in request
     // type and the method name sent.
     enqueue(new SaveBuildingFloorCall(request, callback));
  }

  @Override
  public void saveMapLayerItem(MapSaveLayerItemRequest request,
      ServiceMethodCallback<MapSaveDataResponse> callback) {
     // See saveBuildingFloor: the same reply struct, told apart on the server by the method name
     // saveMapLayerItem.
     enqueue(new SaveMapLayerItemCall(request, callback));
  }

  @Override
  public void saveMapNode(MapSaveNodeRequest request,
      ServiceMethodCallback<MapSaveNodeResponse> callback) {
     // Its reply is MapSaveNodeResponse rather than the shared MapSaveDataResponse used by the
     // floor and layer item saves.
     enqueue(new SaveMapNodeCall(request, callback));
  }

  @Override
  public void saveMapSegment(MapSaveSegmentRequest request,
      ServiceMethodCallback<MapSaveSegmentResponse> callback) {
     // Mirrors saveMapNode for segments, with a segment-specific reply struct.
     enqueue(new SaveMapSegmentCall(request, callback));
  }

  @Override
  public void getNavigationData(MapGetNavigationDataRequest request,
      ServiceMethodCallback<MapGetNavigationDataResponse> callback) {
     // The request is checked for null and queued like the other single-argument methods.
     enqueue(new GetNavigationDataCall(request, callback));
  }

  @Override
  public void computeMapRoute(MapRouteRequest request,
      ServiceMethodCallback<MapRouteResponse> callback) {
     // Nothing is computed locally; the request is sent as computeMapRoute and the reply struct is
     // passed to the callback.
     enqueue(new ComputeMapRouteCall(request, callback));
  }

  /**
   * Loads the map layers.
   */
  public static final class GetLayers2Call extends MethodCall<MapLayersResponse2> {
    public GetLayers2Call(ServiceMethodCallback<MapLayersResponse2> callback) {
      // Byte 1 is the Thrift CALL message type, so a reply is expected and will be handed to
      // receive; the method name must match the server's exactly.
      super("getLayers2", (byte) 1, callback);

    }

    @Override
    public void send(Protocol protocol) throws IOException {
      // Even with no arguments an args struct is written, holding only the stop marker, because
      // the server reads one struct per call.
      protocol.writeStructBegin("args");

      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapLayersResponse2 receive(Protocol protocol, MessageMetadata metadata) throws Exception {
      // Stays null unless a field 0 of struct type arrives; the check after the loop turns a null
      // into an error instead of passing it to the callback.
      MapLayersResponse2 result = null;

      protocol.readStructBegin();

      // Fields are read in whatever order they arrive until the stop marker ends the struct.
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        // Type id 0 is TType.STOP, which marks the end of the result struct.
        if (field.typeId == 0) {
          break;
        }

        switch (field.fieldId) {
          case 0:  // success
            if (field.typeId == TType.STRUCT) {
              result = MapLayersResponse2.ADAPTER.read(protocol);
            } else {
              // A field 0 of any other type is skipped, leaving result null so the call fails
              // below.
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            // Any other field id is skipped according to its type, which keeps the reader
            // positioned at the next field header.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();

      // Example: a reply made of just the stop marker leaves the loop on its first pass with
      // result null and raises MISSING_RESULT.
      if (result == null) {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      }
      return result;
    }
  }

  /**
   * Carries one MapLayerItemsRequest2 as argument field 1; the request is kept in a public final
   * field until send writes it.
   */
  public static final class GetMapLayerItems2Call extends MethodCall<MapLayerItemsResponse2> {
    public final MapLayerItemsRequest2 request;

    public GetMapLayerItems2Call(MapLayerItemsRequest2 request,
        ServiceMethodCallback<MapLayerItemsResponse2> callback) {
      super("getMapLayerItems2", (byte) 1, callback);
      // Checked after super because the super call must come first; failing here keeps a null
      // request from ever reaching the queue.
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");

      // Field id 1 and type STRUCT have to match the server's argument declaration, or the server
      // will not find the request.
      protocol.writeFieldBegin("request", 1, TType.STRUCT);
      MapLayerItemsRequest2.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();

      // The stop marker closes the args struct; without it the reader on the other side would go
      // on expecting fields.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapLayerItemsResponse2 receive(Protocol protocol, MessageMetadata metadata)
        throws Exception {
      MapLayerItemsResponse2 result = null;

      protocol.readStructBegin();

      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }

        // Only field 0 is taken; the rest of this loop follows the same stop, skip and field-end
        // steps as GetLayers2Call.
        switch (field.fieldId) {
          case 0:  // success
            if (field.typeId == TType.STRUCT) {
              result = MapLayerItemsResponse2.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();

      // A reply lacking a struct at field 0 is reported as MISSING_RESULT rather than delivered as
      // null.
      if (result == null) {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      }
      return result;
    }
  }

  /**
   * Wraps search2: a MapSearchRequest2 goes out as field 1 and a MapSearchResponse2 comes back as
   * field 0.
   */
  public static final class Search2Call extends MethodCall<MapSearchResponse2> {
    public final MapSearchRequest2 request;

    public Search2Call(MapSearchRequest2 request,
        ServiceMethodCallback<MapSearchResponse2> callback) {
      super("search2", (byte) 1, callback);
      // Rejects null before storing, so request is never null once the object exists.
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");

      protocol.writeFieldBegin("request", 1, TType.STRUCT);
      MapSearchRequest2.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();

      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapSearchResponse2 receive(Protocol protocol, MessageMetadata metadata) throws Exception {
      MapSearchResponse2 result = null;

      protocol.readStructBegin();

      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }

        switch (field.fieldId) {
          case 0:  // success
            if (field.typeId == TType.STRUCT) {
              // The adapter reads the whole nested struct, leaving the protocol at the end of
              // field 0 for readFieldEnd.
              result = MapSearchResponse2.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();

      if (result == null) {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      }
      return result;
    }
  }

  /**
   * Same shape as Search2Call but for search3, with MapSearchRequest3 out and MapSearchResponse3
   * back.
   */
  public static final class Search3Call extends MethodCall<MapSearchResponse3> {
    public final MapSearchRequest3 request;

    public Search3Call(MapSearchRequest3 request,
        ServiceMethodCallback<MapSearchResponse3> callback) {
      super("search3", (byte) 1, callback);
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");

      // The request is written as field 1, the only argument this method has.
      protocol.writeFieldBegin("request", 1, TType.STRUCT);
      MapSearchRequest3.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();

      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapSearchResponse3 receive(Protocol protocol, MessageMetadata metadata) throws Exception {
      MapSearchResponse3 result = null;

      protocol.readStructBegin();

      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }

        switch (field.fieldId) {
          case 0:  // success
            if (field.typeId == TType.STRUCT) {
              result = MapSearchResponse3.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();

      // Without a field 0 struct in the reply, the thrown MISSING_RESULT error is what the call
      // yields instead of a response.
      if (result == null) {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      }
      return result;
    }
  }

  /**
   * Requests a tile set with a MapTileSetRequest at field 1 and decodes a MapTileSetReply from
   * field 0.
   */
  public static final class GetMapTileSetCall extends MethodCall<MapTileSetReply> {
    public final MapTileSetRequest request;

    public GetMapTileSetCall(MapTileSetRequest request,
        ServiceMethodCallback<MapTileSetReply> callback) {
      super("getMapTileSet", (byte) 1, callback);
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");

      protocol.writeFieldBegin("request", 1, TType.STRUCT);
      // Serialization of the request's own fields is left to its adapter; this method only frames
      // it as the single args field.
      MapTileSetRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();

      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapTileSetReply receive(Protocol protocol, MessageMetadata metadata) throws Exception {
      MapTileSetReply result = null;

      protocol.readStructBegin();

      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }

        switch (field.fieldId) {
          case 0:  // success
            if (field.typeId == TType.STRUCT) {
              result = MapTileSetReply.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();

      if (result == null) {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      }
      return result;
    }
  }

  /**
   * Like GetLayers2Call it takes no arguments, so it holds only the callback and its args struct
   * is empty.
   */
  public static final class GetBuildingFloorsCall extends MethodCall<MapBuildingFloorsResponse> {
    public GetBuildingFloorsCall(
        ServiceMethodCallback<MapBuildingFloorsResponse> callback) {
      super("getBuildingFloors", (byte) 1, callback);

    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");

      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapBuildingFloorsResponse receive(Protocol protocol, MessageMetadata metadata)
        throws Exception {
      MapBuildingFloorsResponse result = null;

      protocol.readStructBegin();

      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }

        switch (field.fieldId) {
          case 0:  // success
            if (field.typeId == TType.STRUCT) {
              result = MapBuildingFloorsResponse.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();

      // An empty result struct ends here with MISSING_RESULT, as in the other calls.
      if (result == null) {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      }
      return result;
    }
  }

  /**
   * Sent as saveBuildingFloor; its reply shares the MapSaveDataResponse type with
   * SaveMapLayerItemCall, so only the method name tells the server which save to run.
   */
  public static final class SaveBuildingFloorCall extends MethodCall<MapSaveDataResponse> {
    public final MapSaveBuildingFloorRequest request;

    public SaveBuildingFloorCall(MapSaveBuildingFloorRequest request,
        ServiceMethodCallback<MapSaveDataResponse> callback) {
      super("saveBuildingFloor", (byte) 1, callback);
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");

      protocol.writeFieldBegin("request", 1, TType.STRUCT);
      MapSaveBuildingFloorRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();

      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapSaveDataResponse receive(Protocol protocol, MessageMetadata metadata)
        throws Exception {
      MapSaveDataResponse result = null;

      protocol.readStructBegin();

      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }

        switch (field.fieldId) {
          case 0:  // success
            if (field.typeId == TType.STRUCT) {
              // The reply type alone does not show which save produced it; each queued call keeps
              // its own callback for that.
              result = MapSaveDataResponse.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();

      if (result == null) {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      }
      return result;
    }
  }

  /**
   * Sent as saveMapLayerItem with a MapSaveLayerItemRequest; decoding matches
   * SaveBuildingFloorCall because both read MapSaveDataResponse.
   */
  public static final class SaveMapLayerItemCall extends MethodCall<MapSaveDataResponse> {
    public final MapSaveLayerItemRequest request;

    public SaveMapLayerItemCall(MapSaveLayerItemRequest request,
        ServiceMethodCallback<MapSaveDataResponse> callback) {
      super("saveMapLayerItem", (byte) 1, callback);
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");

      protocol.writeFieldBegin("request", 1, TType.STRUCT);
      MapSaveLayerItemRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();

      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapSaveDataResponse receive(Protocol protocol, MessageMetadata metadata)
        throws Exception {
      MapSaveDataResponse result = null;

      protocol.readStructBegin();

      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }

        switch (field.fieldId) {
          case 0:  // success
            if (field.typeId == TType.STRUCT) {
              result = MapSaveDataResponse.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            // Skipping unknown fields lets replies carry fields this client does not read without
            // breaking the decode.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();

      if (result == null) {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      }
      return result;
    }
  }

  /**
   * Sent as saveMapNode; its reply is a MapSaveNodeResponse, not the shared save-data response.
   */
  public static final class SaveMapNodeCall extends MethodCall<MapSaveNodeResponse> {
    public final MapSaveNodeRequest request;

    public SaveMapNodeCall(MapSaveNodeRequest request,
        ServiceMethodCallback<MapSaveNodeResponse> callback) {
      super("saveMapNode", (byte) 1, callback);
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");

      protocol.writeFieldBegin("request", 1, TType.STRUCT);
      MapSaveNodeRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();

      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapSaveNodeResponse receive(Protocol protocol, MessageMetadata metadata)
        throws Exception {
      MapSaveNodeResponse result = null;

      protocol.readStructBegin();

      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        // Checked before the switch, so a stop marker never falls into the default skip branch.
        if (field.typeId == 0) {
          break;
        }

        switch (field.fieldId) {
          case 0:  // success
            if (field.typeId == TType.STRUCT) {
              result = MapSaveNodeResponse.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();

      if (result == null) {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      }
      return result;
    }
  }

  /**
   * Sent as saveMapSegment with a MapSaveSegmentRequest at field 1 and a MapSaveSegmentResponse
   * expected at field 0.
   */
  public static final class SaveMapSegmentCall extends MethodCall<MapSaveSegmentResponse> {
    public final MapSaveSegmentRequest request;

    public SaveMapSegmentCall(MapSaveSegmentRequest request,
        ServiceMethodCallback<MapSaveSegmentResponse> callback) {
      super("saveMapSegment", (byte) 1, callback);
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");

      protocol.writeFieldBegin("request", 1, TType.STRUCT);
      MapSaveSegmentRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();

      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapSaveSegmentResponse receive(Protocol protocol, MessageMetadata metadata)
        throws Exception {
      MapSaveSegmentResponse result = null;

      protocol.readStructBegin();

      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }

        switch (field.fieldId) {
          case 0:  // success
            if (field.typeId == TType.STRUCT) {
              result = MapSaveSegmentResponse.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        // Each field, read or skipped, is closed with readFieldEnd before the next header is read.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();

      if (result == null) {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      }
      return result;
    }
  }

  /**
   * Sent as getNavigationData; the MapGetNavigationDataRequest goes out as field 1.
   */
  public static final class GetNavigationDataCall extends MethodCall<MapGetNavigationDataResponse> {
    public final MapGetNavigationDataRequest request;

    public GetNavigationDataCall(MapGetNavigationDataRequest request,
        ServiceMethodCallback<MapGetNavigationDataResponse> callback) {
      super("getNavigationData", (byte) 1, callback);
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");

      protocol.writeFieldBegin("request", 1, TType.STRUCT);
      MapGetNavigationDataRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();

      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapGetNavigationDataResponse receive(Protocol protocol, MessageMetadata metadata)
        throws Exception {
      MapGetNavigationDataResponse result = null;

      protocol.readStructBegin();

      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }

        switch (field.fieldId) {
          case 0:  // success
            if (field.typeId == TType.STRUCT) {
              // If field 0 were sent twice, the later struct would replace the earlier one, since
              // each read overwrites result.
              result = MapGetNavigationDataResponse.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();

      if (result == null) {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      }
      return result;
    }
  }

  /**
   * Sent as computeMapRoute; it frames a MapRouteRequest at field 1 and reads a MapRouteResponse
   * from field 0.
   */
  public static final class ComputeMapRouteCall extends MethodCall<MapRouteResponse> {
    public final MapRouteRequest request;

    public ComputeMapRouteCall(MapRouteRequest request,
        ServiceMethodCallback<MapRouteResponse> callback) {
      super("computeMapRoute", (byte) 1, callback);
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");

      // The field header is written before the adapter output and closed after it, so the server
      // sees one struct-typed argument.
      protocol.writeFieldBegin("request", 1, TType.STRUCT);
      MapRouteRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();

      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapRouteResponse receive(Protocol protocol, MessageMetadata metadata) throws Exception {
      MapRouteResponse result = null;

      protocol.readStructBegin();

      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }

        switch (field.fieldId) {
          case 0:  // success
            if (field.typeId == TType.STRUCT) {
              result = MapRouteResponse.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();

      // Example: a reply holding only an unknown field 5 is skipped in full, the loop ends at the
      // stop marker and this check throws MISSING_RESULT.
      if (result == null) {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      }
      return result;
    }
  }
}
