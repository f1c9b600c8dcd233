/*
 * An asynchronous client for a food service over Thrift. Each public method wraps its arguments
 * and callback in a MethodCall subclass and hands it to AsyncClientBase.enqueue. The base client
 * later runs that call's send and receive against the shared Protocol. send writes an "args"
 * struct: the request goes in as field 1, and the parameterless calls write no fields at all.
 * receive parses the reply struct and keeps field 0 when it is a struct. It skips every other
 * field and throws a MISSING_RESULT ThriftException if field 0 never arrived.
 */
package org.valrivik.plugin.food.thrift;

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

@SuppressWarnings("unused")
public class FoodServiceClient extends AsyncClientBase implements FoodService {
  /**
   * The protocol and listener go straight to the base class, which runs the queued calls over that
   * protocol.
   */
  public FoodServiceClient(Protocol protocol, AsyncClientBase.Listener listener) {
    super(protocol, listener);
  }

  @Override
  public void getRestaurants(ServiceMethodCallback<FoodRestaurantsResponse> callback
      ) {
    // Nothing is written here; the call object is only queued, and its result or error reaches the
    // callback later.
    enqueue(new GetRestaurantsCall(callback));
  }

  @Override
  public void getMealTypes(ServiceMethodCallback<FoodTypesResponse> callback
      ) {
    enqueue(new GetMealTypesCall(callback));
  }

  @Override
  public void getMeals(FoodMealsRequest request,
      ServiceMethodCallback<FoodMealsResponse> callback) {
    // GetMealsCall throws NullPointerException for a null request at construction, so a null
    // request is never queued.
    enqueue(new GetMealsCall(request, callback));
  }

  @Override
  public void reportFoodSatisfaction(FoodSatisfactionRequest request,
      ServiceMethodCallback<FoodSatisfactionResponse> callback) {
    enqueue(new ReportFoodSatisfactionCall(request, callback));
  }

  /**
   * Call object for the parameterless getRestaurants method; its reply is parsed into
   * FoodRestaurantsResponse.
   */
  public static final class GetRestaurantsCall extends MethodCall<FoodRestaurantsResponse> {
    public GetRestaurantsCall(ServiceMethodCallback<FoodRestaurantsResponse> callback) {
      super("getRestaurants", (byte) 1, callback);
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      // With no arguments, the args struct is only a begin, a stop marker and an end, so the peer
      // sees an empty struct.
      protocol.writeStructBegin("args");

      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public FoodRestaurantsResponse receive(Protocol protocol, MessageMetadata metadata) throws Exception {
      FoodRestaurantsResponse _result = null;

      protocol.readStructBegin();

      // Reads fields until the STOP marker, and each pass ends with readFieldEnd so the protocol
      // stays aligned with the next field header.
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }

        switch (field.fieldId) {
          // Field 0 of the reply carries the return value; a value under id 0 that is not a struct
          // is skipped, so it counts as missing.
          case 0: {
            if (field.typeId == TType.STRUCT) {
              _result = FoodRestaurantsResponse.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          // Unknown field ids are skipped by their type, so later fields in the same reply can
          // still be read.
          default: {
            ProtocolUtil.skip(protocol, field.typeId);
            break;
          }
        }

        protocol.readFieldEnd();
      }

      protocol.readStructEnd();

      // If the loop ended without a struct in field 0, for example on an empty reply struct, the
      // caller gets a MISSING_RESULT exception instead of null.
      if (_result != null) {
        return _result;
      }

      throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
    }
  }

  /**
   * Same empty-args and field-0 reply pattern as GetRestaurantsCall, parsed into
   * FoodTypesResponse.
   */
  public static final class GetMealTypesCall extends MethodCall<FoodTypesResponse> {
    public GetMealTypesCall(ServiceMethodCallback<FoodTypesResponse> callback) {
      super("getMealTypes", (byte) 1, callback);
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");

      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public FoodTypesResponse receive(Protocol protocol, MessageMetadata metadata) throws Exception {
      FoodTypesResponse _result = null;

      protocol.readStructBegin();

      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }

        switch (field.fieldId) {
          case 0: {
            if (field.typeId == TType.STRUCT) {
              _result = FoodTypesResponse.ADAPTER.read(protocol);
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
   * The request is kept on the call because it is serialized later, when the base client invokes
   * send, not at construction.
   */
  public static final class GetMealsCall extends MethodCall<FoodMealsResponse> {
    public final FoodMealsRequest request;

    public GetMealsCall(FoodMealsRequest request,
        ServiceMethodCallback<FoodMealsResponse> callback) {
      super("getMeals", (byte) 1, callback);
      // Rejecting null here keeps send from ever passing a null struct to the adapter.
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");

      // The request is nested as struct field 1 of args and written through its own adapter
      // between the field begin and end markers.
      protocol.writeFieldBegin("request", 1, TType.STRUCT);
      FoodMealsRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();

      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public FoodMealsResponse receive(Protocol protocol, MessageMetadata metadata) throws Exception {
      FoodMealsResponse _result = null;

      protocol.readStructBegin();

      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }

        switch (field.fieldId) {
          case 0: {
            if (field.typeId == TType.STRUCT) {
              _result = FoodMealsResponse.ADAPTER.read(protocol);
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
   * Mirrors GetMealsCall: a non-null request is written as field 1, and FoodSatisfactionResponse
   * is read from field 0 of the reply.
   */
  public static final class ReportFoodSatisfactionCall extends MethodCall<FoodSatisfactionResponse> {
    public final FoodSatisfactionRequest request;

    public ReportFoodSatisfactionCall(FoodSatisfactionRequest request,
        ServiceMethodCallback<FoodSatisfactionResponse> callback) {
      super("reportFoodSatisfaction", (byte) 1, callback);
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");

      // Field id 1 and type STRUCT must match what the service expects for the request argument.
      protocol.writeFieldBegin("request", 1, TType.STRUCT);
      FoodSatisfactionRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();

      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public FoodSatisfactionResponse receive(Protocol protocol, MessageMetadata metadata) throws Exception {
      FoodSatisfactionResponse _result = null;

      protocol.readStructBegin();

      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }

        switch (field.fieldId) {
          case 0: {
            if (field.typeId == TType.STRUCT) {
              _result = FoodSatisfactionResponse.ADAPTER.read(protocol);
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

      // Reached when the reply had no struct in field 0, the same rule the other three calls
      // apply.
      throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
    }
  }
}
