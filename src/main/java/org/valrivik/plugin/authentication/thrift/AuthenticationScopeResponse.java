/*
 * Holds the outcome of a scope authentication: a required status code and an optional session id
 * and refresh token. It moves between Thrift and Android `Parcel` form. Values are built through
 * `Builder`, which refuses to finish without a status code. `ADAPTER` writes the struct as Thrift
 * fields 1 to 3 and reads it back through a fresh or supplied `Builder`. `CREATOR` and
 * `writeToParcel` carry the same three fields across a `Parcel` in one fixed order.
 */
package org.valrivik.plugin.authentication.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

/**
 * The result of an authentication for a specific scope.
 **/
public final class AuthenticationScopeResponse implements Struct, Parcelable {
    /**
     * Android calls this to rebuild instances from a `Parcel`, so it must be a public static field
     * named `CREATOR`.
     */
    public static final Parcelable.Creator<AuthenticationScopeResponse> CREATOR = new Parcelable.Creator<AuthenticationScopeResponse>() {
        @Override
        public AuthenticationScopeResponse createFromParcel(Parcel in) {
            return new AuthenticationScopeResponse(in);
        }

        @Override
        public AuthenticationScopeResponse[] newArray(int size) {
            return new AuthenticationScopeResponse[size];
        }
    };

    /**
     * A single shared, stateless adapter that both `write(Protocol)` and the service client use to
     * encode and decode this struct.
     */
    public static final Adapter<AuthenticationScopeResponse, Builder> ADAPTER = new AuthenticationScopeResponseAdapter();

    /**
     * Non-null for any instance made by `Builder.build()`, since both the setter and `build()`
     * reject null.
     */
    public final AuthStatusCode statusCode;

    /**
     * May be null; when null, the adapter leaves field 2 out of the Thrift output entirely.
     */
    public final String sessionId;

    /**
     * May be null; when null, the adapter leaves field 3 out of the Thrift output.
     */
    public final String refreshToken;

    private AuthenticationScopeResponse(Builder builder) {
        this.statusCode = builder.statusCode;
        this.sessionId = builder.sessionId;
        this.refreshToken = builder.refreshToken;
    }

    /**
     * Reads the values in the same order that `writeToParcel` writes them; swapping any two lines
     * here or there would put a value into the wrong field or fail the cast.
     */
    private AuthenticationScopeResponse(Parcel in) {
        ClassLoader loader = CLASS_LOADER;

        this.statusCode = (AuthStatusCode) in.readValue(loader);
        this.sessionId = (String) in.readValue(loader);
        this.refreshToken = (String) in.readValue(loader);
    }

    /**
     * This is static, so it is set when the class loads, before either constructor can run, even
     * though it is declared below them.
     */
    private static final ClassLoader CLASS_LOADER = AuthenticationScopeResponse.class.getClassLoader();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.statusCode);
        dest.writeValue(this.sessionId);
        dest.writeValue(this.refreshToken);
    }

    @Override
    public int describeContents() {
        // Zero tells Android that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof AuthenticationScopeResponse)) return false;

        AuthenticationScopeResponse that = (AuthenticationScopeResponse) other;
        // The `==` test first covers identical references and two nulls. The optional strings then
        // fall back to `equals` only when this side is non-null.
        return (this.statusCode == that.statusCode || this.statusCode.equals(that.statusCode))
            && (this.sessionId == that.sessionId || (this.sessionId != null && this.sessionId.equals(that.sessionId)))
            && (this.refreshToken == that.refreshToken || (this.refreshToken != null && this.refreshToken.equals(that.refreshToken)));
    }

    @Override
    public int hashCode() {
        // Starts from a fixed seed, then mixes in each field in turn by XOR and multiplication,
        // letting `int` overflow wrap. A null string adds 0 to the XOR, so that step only
        // multiplies.
        int h = 0x1000193;
        h = (h ^ statusCode.hashCode()) * 0x811c9dc5;
        h = (h ^ (sessionId == null ? 0 : sessionId.hashCode())) * 0x811c9dc5;
        h = (h ^ (refreshToken == null ? 0 : refreshToken.hashCode())) * 0x811c9dc5;
        return h;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("AuthenticationScopeResponse{");
        sb.append("statusCode=").append(statusCode);
        sb.append(", sessionId=").append(sessionId);
        sb.append(", refreshToken=").append(refreshToken);
        sb.append("}");
        return sb.toString();
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    /**
     * Fields stay mutable until `build()`. The adapter's `read` fills one of these field by field
     * as it parses.
     */
    public static final class Builder implements StructBuilder<AuthenticationScopeResponse> {
        private AuthStatusCode statusCode;
        private String sessionId;
        private String refreshToken;

        public Builder() {
        }

        /**
         * Copies all three fields, so a changed copy can be built from an existing response.
         */
        public Builder(AuthenticationScopeResponse struct) {
            this.statusCode = struct.statusCode;
            this.sessionId = struct.sessionId;
            this.refreshToken = struct.refreshToken;
        }

        /**
         * The code indicating the status of the authentication operation.
         *
         * This field is required.
         */
        public Builder statusCode(AuthStatusCode statusCode) {
            if (statusCode == null) {
                throw new NullPointerException("Required field 'statusCode' cannot be null");
            }
            this.statusCode = statusCode;
            return this;
        }

        /**
         * The session token for the requested scope; may be null.
         */
        public Builder sessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        /**
         * The refresh token; may be null.
         */
        public Builder refreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
            return this;
        }

        /**
         * This is the only check that the status code was set at all; the setter guards only
         * against an explicit null.
         */
        public AuthenticationScopeResponse build() {
            if (statusCode == null) throw new IllegalStateException("Required field 'statusCode' is missing");
            return new AuthenticationScopeResponse(this);
        }

        @Override
        public void reset() {
            this.statusCode = null;
            this.sessionId = null;
            this.refreshToken = null;
        }
    }

    private static final class AuthenticationScopeResponseAdapter implements Adapter<AuthenticationScopeResponse, Builder> {
        @Override
        public void write(Protocol protocol, AuthenticationScopeResponse struct) throws IOException {
            protocol.writeStructBegin("AuthenticationScopeResponse");
            protocol.writeFieldBegin("statusCode", 1, TType.I32);
            // The status code is written unconditionally as its enum's `int` value, which `read`
            // maps back through `findByValue`.
            protocol.writeI32(struct.statusCode.value);
            protocol.writeFieldEnd();
            if (struct.sessionId != null) {
                protocol.writeFieldBegin("sessionId", 2, TType.STRING);
                protocol.writeString(struct.sessionId);
                protocol.writeFieldEnd();
            }
            if (struct.refreshToken != null) {
                protocol.writeFieldBegin("refreshToken", 3, TType.STRING);
                protocol.writeString(struct.refreshToken);
                protocol.writeFieldEnd();
            }
            // The stop marker ends the struct; `read` relies on it to leave its loop.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public AuthenticationScopeResponse read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            // Loops over fields in whatever order they arrive until the stop marker. A repeated
            // field id simply overwrites the builder's earlier value.
            while (true) {
                FieldMetadata metadata = protocol.readFieldBegin();
                if (metadata.typeId == TType.STOP) {
                    break;
                }
                switch (metadata.fieldId) {
                case 1:
                    if (metadata.typeId == TType.I32) {
                        int enumValue = protocol.readI32();
                        AuthStatusCode enumResult = AuthStatusCode.findByValue(enumValue);
                        // An integer with no matching `AuthStatusCode` (for example a code added
                        // on the sending side only) fails the whole read as a protocol error,
                        // rather than leaving the status unset.
                        if (enumResult == null) {
                            throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type AuthStatusCode: " + enumValue);
                        }
                        builder.statusCode(enumResult);
                    } else {
                        // A known id that carries an unexpected wire type is consumed and ignored,
                        // so the status stays unset and `build()` then throws.
                        ProtocolUtil.skip(protocol, metadata.typeId);
                    }
                    break;
                case 2:
                    if (metadata.typeId == TType.STRING) {
                        builder.sessionId(protocol.readString());
                    } else {
                        ProtocolUtil.skip(protocol, metadata.typeId);
                    }
                    break;
                case 3:
                    if (metadata.typeId == TType.STRING) {
                        builder.refreshToken(protocol.readString());
                    } else {
                        ProtocolUtil.skip(protocol, metadata.typeId);
                    }
                    break;
                default:
                    // Unknown field ids are read past and discarded, so extra fields in the input
                    // do not break decoding.
                    ProtocolUtil.skip(protocol, metadata.typeId);
                    break;
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // Throws `IllegalStateException` if field 1 never arrived, even when the other fields
            // parsed fine.
            return builder.build();
        }

        @Override
        public AuthenticationScopeResponse read(Protocol protocol) throws IOException {
            return read(protocol, new Builder());
        }
    }
}
