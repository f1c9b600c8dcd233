/*
 * Implements the survey service as an asynchronous Thrift client built on AsyncClientBase. Each
 * public method wraps its request in a MethodCall subclass and enqueues it. The base class then
 * drives the call, using send() to write the argument struct and receive() to decode the reply,
 * and it reports the outcome to the callback. The three call classes share one shape: the request
 * goes out as field 1 of an "args" struct, and the result comes back as field 0 of the reply.
 */
package org.valrivik.plugin.survey.thrift;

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
public class SurveyServiceClient extends AsyncClientBase implements SurveyService {
  /**
   * Both arguments go straight to AsyncClientBase; this class keeps no state of its own.
   */
  public SurveyServiceClient(Protocol protocol, Listener listener) {
    super(protocol, listener);
  }

  @Override
  public void getForm(SurveyFormRequest request, ServiceMethodCallback<SurveyFormResponse> callback) {
    // A null request throws NullPointerException inside the call constructor, before anything is
    // queued.
    enqueue(new GetFormCall(request, callback));
  }

  @Override
  public void getQuestionOptions(SurveyOptionsRequest request, ServiceMethodCallback<SurveyOptionsResponse> callback) {
    enqueue(new GetQuestionOptionsCall(request, callback));
  }

  @Override
  public void submitForm(SurveySubmissionRequest request, ServiceMethodCallback<SurveySubmissionResponse> callback) {
    enqueue(new SubmitFormCall(request, callback));
  }

  /**
   * Encodes and decodes one getForm exchange, holding the request until send() writes it.
   */
  public static final class GetFormCall extends MethodCall<SurveyFormResponse> {
    public final SurveyFormRequest request;

    public GetFormCall(SurveyFormRequest request, ServiceMethodCallback<SurveyFormResponse> callback) {
      // Passes the wire method name, Thrift message type 1 (CALL) and the callback; the name must
      // match the method name the server expects.
      super("getForm", (byte) 1, callback);
      // Java requires super() to run first, so this check follows it; a null request fails here
      // rather than later in send().
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      // The single argument goes under field id 1, which is how the receiving side locates it.
      protocol.writeStructBegin("args");
      protocol.writeFieldBegin("request", 1, TType.STRUCT);
      SurveyFormRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public SurveyFormResponse receive(Protocol protocol, MessageMetadata metadata) throws Exception {
      // _result stays null unless a struct arrives as field 0; every other field, and a field 0 of
      // the wrong type, is skipped.
      SurveyFormResponse _result = null;
      protocol.readStructBegin();
      while (true) {
      FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          // Field 0 carries the successful return value in a Thrift reply struct.
          case 0:
          if (field.typeId == TType.STRUCT) {
            _result = SurveyFormResponse.ADAPTER.read(protocol);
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
      // A reply without a usable field 0, for example one holding only a STOP marker, becomes a
      // MISSING_RESULT ThriftException instead of a null response.
      if (_result != null) {
        return _result;
      }
      throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
    }
  }

  /**
   * Same layout as GetFormCall, for getQuestionOptions with SurveyOptionsRequest and
   * SurveyOptionsResponse.
   */
  public static final class GetQuestionOptionsCall extends MethodCall<SurveyOptionsResponse> {
    public final SurveyOptionsRequest request;

    public GetQuestionOptionsCall(SurveyOptionsRequest request,
        ServiceMethodCallback<SurveyOptionsResponse> callback) {
      super("getQuestionOptions", (byte) 1, callback);
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");
      protocol.writeFieldBegin("request", 1, TType.STRUCT);
      SurveyOptionsRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public SurveyOptionsResponse receive(Protocol protocol, MessageMetadata metadata) throws Exception {
      SurveyOptionsResponse _result = null;
      protocol.readStructBegin();
      while (true) {
      FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 0:
          if (field.typeId == TType.STRUCT) {
            _result = SurveyOptionsResponse.ADAPTER.read(protocol);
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
      if (_result != null) {
        return _result;
      }
      throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
    }
  }

  /**
   * Same layout as GetFormCall, for submitForm with SurveySubmissionRequest and
   * SurveySubmissionResponse.
   */
  public static final class SubmitFormCall extends MethodCall<SurveySubmissionResponse> {
    public final SurveySubmissionRequest request;

    public SubmitFormCall(SurveySubmissionRequest request, ServiceMethodCallback<SurveySubmissionResponse> callback) {
      super("submitForm", (byte) 1, callback);
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");
      protocol.writeFieldBegin("request", 1, TType.STRUCT);
      SurveySubmissionRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public SurveySubmissionResponse receive(Protocol protocol, MessageMetadata metadata) throws Exception {
      SurveySubmissionResponse _result = null;
      protocol.readStructBegin();
      while (true) {
      FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 0:
          if (field.typeId == TType.STRUCT) {
            _result = SurveySubmissionResponse.ADAPTER.read(protocol);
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
      // As in the other calls, a reply missing its field 0 struct is reported as an error rather
      // than as a null response.
      if (_result != null) {
        return _result;
      }
      throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
    }
  }
}
