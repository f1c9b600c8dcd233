/*
 * Asynchronous Thrift client for the cloud print service. Each public method wraps its request and
 * callback in a call object and hands it to AsyncClientBase via enqueue; the base class owns the
 * protocol and listener given to the constructor. Each call writes an "args" struct in send,
 * holding the request as field 1, or no fields for getAccountBalance and getPrintJobs. In receive,
 * each call reads the reply struct, takes the success value from field 0 and skips every other
 * field. The six call classes differ only in method name, request type and response adapter.
 */
package org.valrivik.plugin.cloudprint.thrift;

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

public class CloudPrintServiceClient extends AsyncClientBase implements CloudPrintService {
    public CloudPrintServiceClient(
            Protocol protocol,
            Listener listener
    ) {
        // The base class keeps the protocol and listener; this class adds no state of its own.
        super(protocol, listener);
    }

    @Override
    public void getAvailableConfig(
            CloudPrintAvailableConfigRequest request,
            ServiceMethodCallback<CloudPrintAvailableConfigResponse> callback) {
        // The call's constructor validates the request, so a null request throws
        // NullPointerException here, before anything is enqueued.
        MethodCall<CloudPrintAvailableConfigResponse> call = new GetAvailableConfigCall(request, callback);
        // The method returns void; the response or failure reaches the caller only through the
        // callback stored in the call.
        enqueue(call);
    }

    @Override
    public void printDocument(
            PrintDocumentRequest request,
            ServiceMethodCallback<PrintDocumentResponse> callback) {
        MethodCall<PrintDocumentResponse> call = new PrintDocumentCall(request, callback);
        enqueue(call);
    }

    @Override
    public void printPreview(
            PrintDocumentRequest request,
            ServiceMethodCallback<PrintPreviewDocumentResponse> callback) {
        // The preview reuses PrintDocumentRequest, the same request type printDocument sends. It
        // differs only in message name and in the response type it expects.
        MethodCall<PrintPreviewDocumentResponse> call = new PrintPreviewCall(request, callback);
        enqueue(call);
    }

    @Override
    public void getAccountBalance(
            ServiceMethodCallback<PrintAccountBalanceResponse> callback) {
        // Takes no request, so its call object carries only the callback.
        MethodCall<PrintAccountBalanceResponse> call = new GetAccountBalanceCall(callback);
        enqueue(call);
    }

    @Override
    public void rechargeAccount(
            PrintAccountTransferRequest request,
            ServiceMethodCallback<PrintAccountTransferResponse> callback) {
        MethodCall<PrintAccountTransferResponse> call = new RechargeAccountCall(request, callback);
        enqueue(call);
    }

    @Override
    public void getPrintJobs(
            ServiceMethodCallback<PrintJobsResponse> callback) {
        MethodCall<PrintJobsResponse> call = new GetPrintJobsCall(callback);
        enqueue(call);
    }

    /**
     * Holds one request for getAvailableConfig. send and receive must agree with the service's
     * argument and result layout for that method.
     */
    public static final class GetAvailableConfigCall extends MethodCall<CloudPrintAvailableConfigResponse> {
        public final CloudPrintAvailableConfigRequest request;

        public GetAvailableConfigCall(
                CloudPrintAvailableConfigRequest request,
                ServiceMethodCallback<CloudPrintAvailableConfigResponse> callback) {
            // The string is sent as the Thrift message name, so it must match the service method
            // exactly. CALL marks a request that expects a reply.
            super("getAvailableConfig", TMessageType.CALL, callback);
            if (request == null) {
                throw new NullPointerException("request");
            }
            this.request = request;
        }

        @Override
        public void send(Protocol protocol) throws IOException {
            protocol.writeStructBegin("args");

            // The request is always written as struct field 1. The constructor's null check
            // guarantees there is something to write.
            protocol.writeFieldBegin("request", 1, TType.STRUCT);
            CloudPrintAvailableConfigRequest.ADAPTER.write(protocol, this.request);
            protocol.writeFieldEnd();

            // The stop marker closes the args struct even when it holds a single field.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public CloudPrintAvailableConfigResponse receive(Protocol protocol, MessageMetadata metadata) throws Exception {
            // Starts as null so that a reply missing field 0 can be detected after the loop.
            CloudPrintAvailableConfigResponse result = null;
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    // Field 0 is the success slot in a Thrift result struct. A struct there is
                    // decoded by the response type's own adapter.
                    case 0:
                        if (field.typeId == TType.STRUCT) {
                            result = CloudPrintAvailableConfigResponse.ADAPTER.read(protocol);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    // Any other field id is skipped, so unexpected reply fields do not break
                    // decoding.
                    default:
                        ProtocolUtil.skip(protocol, field.typeId);
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // Returns only when field 0 was read as a struct; otherwise the throw below reports
            // MISSING_RESULT.
            if (result != null) {
                return result;
            }
            throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
        }
    }

    /**
     * Same pattern as GetAvailableConfigCall, but for printDocument with a PrintDocumentRequest.
     */
    public static final class PrintDocumentCall extends MethodCall<PrintDocumentResponse> {
        public final PrintDocumentRequest request;

        public PrintDocumentCall(
                PrintDocumentRequest request,
                ServiceMethodCallback<PrintDocumentResponse> callback) {
            super("printDocument", TMessageType.CALL, callback);
            if (request == null) {
                throw new NullPointerException("request");
            }
            this.request = request;
        }

        @Override
        public void send(Protocol protocol) throws IOException {
            protocol.writeStructBegin("args");

            protocol.writeFieldBegin("request", 1, TType.STRUCT);
            // The document request is serialized by its own adapter, nested inside the args struct
            // as field 1.
            PrintDocumentRequest.ADAPTER.write(protocol, this.request);
            protocol.writeFieldEnd();

            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public PrintDocumentResponse receive(Protocol protocol, MessageMetadata metadata) throws Exception {
            PrintDocumentResponse result = null;
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 0:
                        // A field 0 of any type other than STRUCT is skipped, so result stays null
                        // and the call fails with MISSING_RESULT.
                        if (field.typeId == TType.STRUCT) {
                            result = PrintDocumentResponse.ADAPTER.read(protocol);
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
            if (result != null) {
                return result;
            }
            throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
        }
    }

    /**
     * Sends the same request shape as PrintDocumentCall under the message name printPreview. It
     * decodes the reply with PrintPreviewDocumentResponse.ADAPTER.
     */
    public static final class PrintPreviewCall extends MethodCall<PrintPreviewDocumentResponse> {
        public final PrintDocumentRequest request;

        public PrintPreviewCall(
                PrintDocumentRequest request,
                ServiceMethodCallback<PrintPreviewDocumentResponse> callback) {
            super("printPreview", TMessageType.CALL, callback);
            if (request == null) {
                throw new NullPointerException("request");
            }
            this.request = request;
        }

        @Override
        public void send(Protocol protocol) throws IOException {
            protocol.writeStructBegin("args");

            protocol.writeFieldBegin("request", 1, TType.STRUCT);
            // Argument encoding is identical to printDocument's; only the message name set in the
            // constructor tells the two apart.
            PrintDocumentRequest.ADAPTER.write(protocol, this.request);
            protocol.writeFieldEnd();

            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public PrintPreviewDocumentResponse receive(Protocol protocol, MessageMetadata metadata) throws Exception {
            PrintPreviewDocumentResponse result = null;
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 0:
                        if (field.typeId == TType.STRUCT) {
                            // Only the response adapter differs from PrintDocumentCall's receive.
                            result = PrintPreviewDocumentResponse.ADAPTER.read(protocol);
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
            if (result != null) {
                return result;
            }
            throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
        }
    }

    /**
     * Takes no arguments, so there is no request field and no null check.
     */
    public static final class GetAccountBalanceCall extends MethodCall<PrintAccountBalanceResponse> {
        public GetAccountBalanceCall(
                ServiceMethodCallback<PrintAccountBalanceResponse> callback) {
            super("getAccountBalance", TMessageType.CALL, callback);
        }

        @Override
        public void send(Protocol protocol) throws IOException {
            // An empty args struct is still framed with begin, stop and end, because the reader of
            // the message expects a struct even with no fields.
            protocol.writeStructBegin("args");

            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public PrintAccountBalanceResponse receive(Protocol protocol, MessageMetadata metadata) throws Exception {
            PrintAccountBalanceResponse result = null;
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 0:
                        if (field.typeId == TType.STRUCT) {
                            result = PrintAccountBalanceResponse.ADAPTER.read(protocol);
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
            // As in the other calls, an empty reply struct gives MISSING_RESULT rather than a null
            // balance.
            if (result != null) {
                return result;
            }
            throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
        }
    }

    /**
     * Carries the transfer request for rechargeAccount, in the same one-field layout as the other
     * request calls.
     */
    public static final class RechargeAccountCall extends MethodCall<PrintAccountTransferResponse> {
        public final PrintAccountTransferRequest request;

        public RechargeAccountCall(
                PrintAccountTransferRequest request,
                ServiceMethodCallback<PrintAccountTransferResponse> callback) {
            super("rechargeAccount", TMessageType.CALL, callback);
            if (request == null) {
                throw new NullPointerException("request");
            }
            this.request = request;
        }

        @Override
        public void send(Protocol protocol) throws IOException {
            protocol.writeStructBegin("args");

            protocol.writeFieldBegin("request", 1, TType.STRUCT);
            // The transfer request is written as field 1 by its own adapter.
            PrintAccountTransferRequest.ADAPTER.write(protocol, this.request);
            protocol.writeFieldEnd();

            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public PrintAccountTransferResponse receive(Protocol protocol, MessageMetadata metadata) throws Exception {
            PrintAccountTransferResponse result = null;
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 0:
                        if (field.typeId == TType.STRUCT) {
                            // The reply's field 0 is decoded as a PrintAccountTransferResponse.
                            result = PrintAccountTransferResponse.ADAPTER.read(protocol);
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
            if (result != null) {
                return result;
            }
            throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
        }
    }

    /**
     * Parameterless like GetAccountBalanceCall, but sent as getPrintJobs and decoded into
     * PrintJobsResponse.
     */
    public static final class GetPrintJobsCall extends MethodCall<PrintJobsResponse> {
        public GetPrintJobsCall(
                ServiceMethodCallback<PrintJobsResponse> callback) {
            super("getPrintJobs", TMessageType.CALL, callback);
        }

        @Override
        public void send(Protocol protocol) throws IOException {
            protocol.writeStructBegin("args");

            // No fields are written, so the stop marker directly follows the struct start.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public PrintJobsResponse receive(Protocol protocol, MessageMetadata metadata) throws Exception {
            PrintJobsResponse result = null;
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 0:
                        if (field.typeId == TType.STRUCT) {
                            // The job list reply is read from field 0; any other field is skipped
                            // by the default branch.
                            result = PrintJobsResponse.ADAPTER.read(protocol);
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
            if (result != null) {
                return result;
            }
            // Reached when the reply had no usable field 0, for example an empty struct.
            throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
        }
    }
}
