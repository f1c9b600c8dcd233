/*
 * Implements the dashboard operations as an asynchronous Thrift client. Each public method wraps
 * its arguments and callback in a call object and hands it to the base class queue, returning at
 * once. Each call object carries its method name, writes its argument struct in send, and parses
 * the reply struct in receive, where field 0 holds the success value. The base class drives send
 * and receive on the supplied protocol and delivers the outcome to the callback. A null request is
 * rejected in the call's constructor, before anything is queued.
 */
package org.valrivik.plugin.dashboard.thrift;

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

/**
 * Protocol and listener are passed straight to the base class; this class adds no fields of its
 * own.
 */
public class DashboardServiceClient extends AsyncClientBase implements DashboardService {
    public DashboardServiceClient(Protocol protocol, Listener listener) {
        super(protocol, listener);
    }

    /**
     * getConfig takes no request, so only the callback is wrapped and queued.
     */
    @Override
    public void getConfig(ServiceMethodCallback<DashboardConfigResponse> callback) {
        GetConfigCall call = new GetConfigCall(callback);
        enqueue(call);
    }

    /**
     * A null p0 makes the call constructor throw NullPointerException on the caller's thread, so
     * nothing is enqueued and the callback is never invoked; the same holds for the other
     * request-taking methods below.
     */
    @Override
    public void getPluginUrl(DashboardPluginUrlRequest p0, ServiceMethodCallback<DashboardPluginUrlResponse> callback) {
        GetPluginUrlCall call = new GetPluginUrlCall(p0, callback);
        enqueue(call);
    }

    @Override
    public void getWidgetData(DashboardWidgetRequest p0, ServiceMethodCallback<DashboardWidgetResponse> callback) {
        GetWidgetDataCall call = new GetWidgetDataCall(p0, callback);
        enqueue(call);
    }

    @Override
    public void getDashboardSections(DashboardSectionsRequest p0, ServiceMethodCallback<DashboardSectionsResponse> callback) {
        GetDashboardSectionsCall call = new GetDashboardSectionsCall(p0, callback);
        enqueue(call);
    }

    @Override
    public void getDashboardSectionItems(DashboardSectionItemsRequest p0, ServiceMethodCallback<DashboardSectionItemsResponse> callback) {
        GetDashboardSectionItemsCall call = new GetDashboardSectionItemsCall(p0, callback);
        enqueue(call);
    }

    /**
     * The name given to super is the method name the server dispatches on, so it must match the
     * service definition exactly.
     */
    public static final class GetConfigCall extends MethodCall<DashboardConfigResponse> {
        public GetConfigCall(ServiceMethodCallback<DashboardConfigResponse> callback) {
            super("getConfig", TMessageType.CALL, callback);
        }

        @Override
        public void send(Protocol protocol) throws IOException {
            // The argument struct holds only the stop marker, since getConfig takes no parameters.
            protocol.writeStructBegin("args");
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public DashboardConfigResponse receive(Protocol protocol, MessageMetadata metadata) throws Exception {
            DashboardConfigResponse result_ = null;
            protocol.readStructBegin();

            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 0: {
                        if (field.typeId == TType.STRUCT) {
                            result_ = DashboardConfigResponse.ADAPTER.read(protocol);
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
            // result_ is still null when the reply had no usable field 0, for example a reply
            // struct holding only the stop marker.
            if (result_ != null) {
                return result_;
            } else {
                throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
            }
        }
    }

    /**
     * Same reply handling as GetConfigCall; it differs by sending one struct argument.
     */
    public static final class GetPluginUrlCall extends MethodCall<DashboardPluginUrlResponse> {
        /**
         * Never null after construction, because of the check in the constructor.
         */
        public final DashboardPluginUrlRequest request;

        public GetPluginUrlCall(DashboardPluginUrlRequest request, ServiceMethodCallback<DashboardPluginUrlResponse> callback) {
            super("getPluginUrl", TMessageType.CALL, callback);
            // The check sits after super() because Java requires the super call first; it still
            // runs before the object can be queued, so a null request fails at the getPluginUrl
            // call site.
            if (request == null) {
                throw new NullPointerException("request");
            } else {
                this.request = request;
            }
        }

        @Override
        public void send(Protocol protocol) throws IOException {
            protocol.writeStructBegin("args");
            // The request goes under argument field id 1, the id the server reads it by, so it
            // must match the service definition.
            protocol.writeFieldBegin("request", 1, TType.STRUCT);
            DashboardPluginUrlRequest.ADAPTER.write(protocol, this.request);
            protocol.writeFieldEnd();
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public DashboardPluginUrlResponse receive(Protocol protocol, MessageMetadata metadata) throws Exception {
            DashboardPluginUrlResponse result_ = null;
            protocol.readStructBegin();

            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 0: {
                        if (field.typeId == TType.STRUCT) {
                            result_ = DashboardPluginUrlResponse.ADAPTER.read(protocol);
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
            if (result_ != null) {
                return result_;
            } else {
                throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
            }
        }
    }

    /**
     * Same shape as GetPluginUrlCall: one DashboardWidgetRequest sent as field 1, and a
     * DashboardWidgetResponse expected under reply field 0.
     */
    public static final class GetWidgetDataCall extends MethodCall<DashboardWidgetResponse> {
        public final DashboardWidgetRequest request;

        public GetWidgetDataCall(DashboardWidgetRequest request, ServiceMethodCallback<DashboardWidgetResponse> callback) {
            super("getWidgetData", TMessageType.CALL, callback);
            if (request == null) {
                throw new NullPointerException("request");
            } else {
                this.request = request;
            }
        }

        @Override
        public void send(Protocol protocol) throws IOException {
            protocol.writeStructBegin("args");
            protocol.writeFieldBegin("request", 1, TType.STRUCT);
            DashboardWidgetRequest.ADAPTER.write(protocol, this.request);
            protocol.writeFieldEnd();
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public DashboardWidgetResponse receive(Protocol protocol, MessageMetadata metadata) throws Exception {
            DashboardWidgetResponse result_ = null;
            protocol.readStructBegin();

            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 0: {
                        if (field.typeId == TType.STRUCT) {
                            result_ = DashboardWidgetResponse.ADAPTER.read(protocol);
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
            if (result_ != null) {
                return result_;
            } else {
                throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
            }
        }
    }

    /**
     * Sends a DashboardSectionsRequest and reads the reply through
     * DashboardSectionsResponse.ADAPTER, so the labels, URIs and sections list are built by that
     * class's read loop.
     */
    public static final class GetDashboardSectionsCall extends MethodCall<DashboardSectionsResponse> {
        public final DashboardSectionsRequest request;

        public GetDashboardSectionsCall(DashboardSectionsRequest request, ServiceMethodCallback<DashboardSectionsResponse> callback) {
            super("getDashboardSections", TMessageType.CALL, callback);
            if (request == null) {
                throw new NullPointerException("request");
            } else {
                this.request = request;
            }
        }

        @Override
        public void send(Protocol protocol) throws IOException {
            protocol.writeStructBegin("args");
            protocol.writeFieldBegin("request", 1, TType.STRUCT);
            DashboardSectionsRequest.ADAPTER.write(protocol, this.request);
            protocol.writeFieldEnd();
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public DashboardSectionsResponse receive(Protocol protocol, MessageMetadata metadata) throws Exception {
            DashboardSectionsResponse result_ = null;
            protocol.readStructBegin();

            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 0: {
                        if (field.typeId == TType.STRUCT) {
                            // The inner read skips unknown fields of the response on its own, so
                            // only the outer id and type are checked here.
                            result_ = DashboardSectionsResponse.ADAPTER.read(protocol);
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
            // A reply missing field 0 ends in MISSING_RESULT even if the nested struct would have
            // been empty, because only a struct actually read sets result_.
            if (result_ != null) {
                return result_;
            } else {
                throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
            }
        }
    }

    /**
     * Same structure as the other calls, with DashboardSectionItemsRequest sent as field 1 and
     * DashboardSectionItemsResponse expected under reply field 0.
     */
    public static final class GetDashboardSectionItemsCall extends MethodCall<DashboardSectionItemsResponse> {
        public final DashboardSectionItemsRequest request;

        public GetDashboardSectionItemsCall(DashboardSectionItemsRequest request, ServiceMethodCallback<DashboardSectionItemsResponse> callback) {
            super("getDashboardSectionItems", TMessageType.CALL, callback);
            if (request == null) {
                throw new NullPointerException("request");
            } else {
                this.request = request;
            }
        }

        @Override
        public void send(Protocol protocol) throws IOException {
            protocol.writeStructBegin("args");
            protocol.writeFieldBegin("request", 1, TType.STRUCT);
            DashboardSectionItemsRequest.ADAPTER.write(protocol, this.request);
            protocol.writeFieldEnd();
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public DashboardSectionItemsResponse receive(Protocol protocol, MessageMetadata metadata) throws Exception {
            DashboardSectionItemsResponse result_ = null;
            protocol.readStructBegin();

            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 0: {
                        if (field.typeId == TType.STRUCT) {
                            result_ = DashboardSectionItemsResponse.ADAPTER.read(protocol);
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
            if (result_ != null) {
                return result_;
            } else {
                throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
            }
        }
    }
}
