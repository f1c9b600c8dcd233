/*
 * An asynchronous Thrift client for the authentication service. Each interface method wraps its
 * request and callback in a `MethodCall` subclass and passes it to `enqueue` on `AsyncClientBase`.
 * The base class then drives each call's `send` and `receive` against the shared `Protocol`.
 * `send` writes an `args` struct whose field 1 holds the request, or no fields at all for the
 * biometric call. `receive` parses the reply struct, taking field 0 as the result and skipping
 * everything else. A reply without field 0 becomes a `MISSING_RESULT` exception.
 */
package org.valrivik.plugin.authentication.thrift;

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
 * Every call goes through the one `Protocol` given to the base class; none of the methods here
 * read or write it directly.
 */
public class AuthenticationServiceClient extends AsyncClientBase implements AuthenticationService {
    /**
     * The listener is handed to `AsyncClientBase` unchanged; none of the methods here use it.
     */
    public AuthenticationServiceClient(Protocol protocol, Listener listener) {
        super(protocol, listener);
    }

    @Override
    public void getRefreshToken(AuthenticationLoginRequest request, ServiceMethodCallback<AuthenticationLoginResponse> callback) {
        // Returns at once; the response or failure is delivered later through `callback`.
        enqueue(new GetRefreshTokenCall(request, callback));
    }

    /**
     * Public and static, so a call can be built and its `send`/`receive` run directly against any
     * `Protocol`, without a client.
     */
    static public final class GetRefreshTokenCall extends MethodCall<AuthenticationLoginResponse> {
        public final AuthenticationLoginRequest request;

        /**
         * The method name passed to `super` is the name the server dispatches on, so it must match
         * the service definition exactly.
         */
        public GetRefreshTokenCall(AuthenticationLoginRequest request, ServiceMethodCallback<AuthenticationLoginResponse> callback) {
            super("getRefreshToken", (byte) 1, callback);
            // Rejects a null request when the call is built, so the failure shows in the caller's
            // thread rather than during `send`.
            if (request == null) {
                throw new NullPointerException("request");
            }
            this.request = request;
        }

        @Override
        public void send(Protocol protocol) throws IOException {
            // The argument struct holds exactly one field, id 1, containing the whole login
            // request encoded by its own adapter.
            protocol.writeStructBegin("args");
            protocol.writeFieldBegin("request", 1, TType.STRUCT);
            AuthenticationLoginRequest.ADAPTER.write(protocol, request);
            protocol.writeFieldEnd();
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public AuthenticationLoginResponse receive(Protocol protocol, MessageMetadata metadata) throws Exception {
            // Stays null unless a field 0 of struct type is read, which is how a missing result is
            // detected after the loop.
            AuthenticationLoginResponse result_ = null;
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }

                switch (field.fieldId) {
                    // Field 0 carries the return value. If it arrives with a non-struct type, it
                    // is skipped and treated as absent.
                    case 0: {
                        if (field.typeId == TType.STRUCT) {
                            result_ = AuthenticationLoginResponse.ADAPTER.read(protocol);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    // Any other field id is consumed and dropped. There is no `break`, but this is
                    // the last case, so control just leaves the switch.
                    default: {
                        ProtocolUtil.skip(protocol, field.typeId);
                    }
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // Reaching the stop marker without a result means the reply had no usable return
            // value, which is reported as `MISSING_RESULT` instead of returning null.
            if (result_ != null) {
                return result_;
            } else {
                throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
            }
        }

    }

    @Override
    public void getSessionForScope(AuthenticationScopeRequest request, ServiceMethodCallback<AuthenticationScopeResponse> callback) {
        // Queues the call like `getRefreshToken`; the scope response arrives through `callback`.
        enqueue(new GetSessionForScopeCall(request, callback));
    }

    static public final class GetSessionForScopeCall extends MethodCall<AuthenticationScopeResponse> {
        public final AuthenticationScopeRequest request;

        public GetSessionForScopeCall(AuthenticationScopeRequest request, ServiceMethodCallback<AuthenticationScopeResponse> callback) {
            // Same framing as the login call: a single request struct in field 1 of `args`.
            super("getSessionForScope", (byte) 1, callback);
            if (request == null) {
                throw new NullPointerException("request");
            }
            this.request = request;
        }

        @Override
        public void send(Protocol protocol) throws IOException {
            protocol.writeStructBegin("args");
            protocol.writeFieldBegin("request", 1, TType.STRUCT);
            AuthenticationScopeRequest.ADAPTER.write(protocol, request);
            protocol.writeFieldEnd();
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public AuthenticationScopeResponse receive(Protocol protocol, MessageMetadata metadata) throws Exception {
            // Decoded with `AuthenticationScopeResponse.ADAPTER`, which itself throws if the
            // nested status code is missing or unknown.
            AuthenticationScopeResponse result_ = null;
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }

                switch (field.fieldId) {
                    case 0: {
                        if (field.typeId == TType.STRUCT) {
                            result_ = AuthenticationScopeResponse.ADAPTER.read(protocol);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    default: {
                        ProtocolUtil.skip(protocol, field.typeId);
                    }
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            if (result_ != null) {
                return result_;
            } else {
                // Same rule as the other calls: a reply without field 0 fails, and null is never
                // returned.
                throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
            }
        }

    }

    @Override
    public void destroySession(AuthenticationLogoutRequest request, ServiceMethodCallback<AuthenticationLogoutResponse> callback) {
        // Queues the logout call; completion is reported through `callback`.
        enqueue(new DestroySessionCall(request, callback));
    }

    static public final class DestroySessionCall extends MethodCall<AuthenticationLogoutResponse> {
        public final AuthenticationLogoutRequest request;

        public DestroySessionCall(AuthenticationLogoutRequest request, ServiceMethodCallback<AuthenticationLogoutResponse> callback) {
            // The request must be non-null, just as for the other request-carrying calls.
            super("destroySession", (byte) 1, callback);
            if (request == null) {
                throw new NullPointerException("request");
            }
            this.request = request;
        }

        @Override
        public void send(Protocol protocol) throws IOException {
            protocol.writeStructBegin("args");
            protocol.writeFieldBegin("request", 1, TType.STRUCT);
            AuthenticationLogoutRequest.ADAPTER.write(protocol, request);
            protocol.writeFieldEnd();
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public AuthenticationLogoutResponse receive(Protocol protocol, MessageMetadata metadata) throws Exception {
            // Parsed with the same loop as the other calls, field 0 or failure.
            AuthenticationLogoutResponse result_ = null;
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }

                switch (field.fieldId) {
                    case 0: {
                        if (field.typeId == TType.STRUCT) {
                            result_ = AuthenticationLogoutResponse.ADAPTER.read(protocol);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    default: {
                        ProtocolUtil.skip(protocol, field.typeId);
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

    @Override
    public void getUserAttributes(UserAttributesRequest request, ServiceMethodCallback<UserAttributesResponse> callback) {
        // Queues the attribute lookup; the attributes arrive through `callback`.
        enqueue(new GetUserAttributesCall(request, callback));
    }

    static public final class GetUserAttributesCall extends MethodCall<UserAttributesResponse> {
        public final UserAttributesRequest request;

        public GetUserAttributesCall(UserAttributesRequest request, ServiceMethodCallback<UserAttributesResponse> callback) {
            // As with the others, a null request is rejected here, before anything is queued.
            super("getUserAttributes", (byte) 1, callback);
            if (request == null) {
                throw new NullPointerException("request");
            }
            this.request = request;
        }

        @Override
        public void send(Protocol protocol) throws IOException {
            protocol.writeStructBegin("args");
            protocol.writeFieldBegin("request", 1, TType.STRUCT);
            UserAttributesRequest.ADAPTER.write(protocol, request);
            protocol.writeFieldEnd();
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public UserAttributesResponse receive(Protocol protocol, MessageMetadata metadata) throws Exception {
            // Field 0 is decoded by `UserAttributesResponse.ADAPTER`; anything else in the reply
            // is skipped.
            UserAttributesResponse result_ = null;
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }

                switch (field.fieldId) {
                    case 0: {
                        if (field.typeId == TType.STRUCT) {
                            result_ = UserAttributesResponse.ADAPTER.read(protocol);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    default: {
                        ProtocolUtil.skip(protocol, field.typeId);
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

    @Override
    public void performedBiometricAuth(ServiceMethodCallback<BiometricAuthResponse> callback) {
        // Takes no request, so the only thing queued is the callback.
        enqueue(new PerformedBiometricAuthCall(callback));
    }

    static public final class PerformedBiometricAuthCall extends MethodCall<BiometricAuthResponse> {
        public PerformedBiometricAuthCall(ServiceMethodCallback<BiometricAuthResponse> callback) {
            // Unlike the other calls, there is no request field and so no null check.
            super("performedBiometricAuth", (byte) 1, callback);
        }

        @Override
        public void send(Protocol protocol) throws IOException {
            // Writes an empty `args` struct: begin, stop marker, end. The server still receives a
            // well-formed argument struct.
            protocol.writeStructBegin("args");
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public BiometricAuthResponse receive(Protocol protocol, MessageMetadata metadata) throws Exception {
            // Even with no arguments, the reply must still carry a struct in field 0, or this call
            // fails with `MISSING_RESULT`.
            BiometricAuthResponse result_ = null;
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }

                switch (field.fieldId) {
                    case 0: {
                        if (field.typeId == TType.STRUCT) {
                            result_ = BiometricAuthResponse.ADAPTER.read(protocol);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    default: {
                        ProtocolUtil.skip(protocol, field.typeId);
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
