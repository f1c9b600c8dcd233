/*
 * Holds the server's reply to a login as an immutable Thrift struct that is also Parcelable. The
 * reply is a required status code plus an optional session id and refresh token. The status
 * travels on the wire as its integer value and is mapped back through AuthStatusCode.findByValue.
 * An integer with no matching constant aborts decoding with a protocol error. The Builder enforces
 * that statusCode is set, and the adapter writes only the non-null optional fields before the stop
 * marker.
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
 * <code>AuthenticationLoginResponse</code> is how the server replies when the client asks to authenticate given some credentials.
 */
@SuppressWarnings("all")
public final class AuthenticationLoginResponse implements Struct, Parcelable {
  public static final Adapter<AuthenticationLoginResponse, Builder> ADAPTER = new AuthenticationLoginResponseAdapter();

  /**
   * The returned login status code.
   */
  public final AuthStatusCode statusCode;

  /**
   * The session ID to be used in the client's further requests.
   */
  public final String sessionId;

  /**
   * Optional; Thrift field id 3, left out of the wire form when null.
   */
  public final String refreshToken;

  /**
   * Only reached from build(), which has already checked that statusCode is set.
   */
  private AuthenticationLoginResponse(Builder builder) {
    this.statusCode = builder.statusCode;
    this.sessionId = builder.sessionId;
    this.refreshToken = builder.refreshToken;
  }

  public static final Parcelable.Creator<AuthenticationLoginResponse> CREATOR = new Parcelable.Creator<AuthenticationLoginResponse>() {
    @Override
    public AuthenticationLoginResponse createFromParcel(Parcel in) {
      return new AuthenticationLoginResponse(in);
    }

    @Override
    public AuthenticationLoginResponse[] newArray(int size) {
      return new AuthenticationLoginResponse[size];
    }
  };

  /**
   * Passed to readValue so the enum and strings written by writeValue are resolved with this
   * class's loader.
   */
  private static final ClassLoader CLASS_LOADER = AuthenticationLoginResponse.class.getClassLoader();

  private AuthenticationLoginResponse(Parcel in) {
    // The enum is serialized by Parcel.writeValue as a Serializable value, and the three values
    // are read back in the order they were written.
    this.statusCode = (AuthStatusCode) in.readValue(CLASS_LOADER);
    this.sessionId = (String) in.readValue(CLASS_LOADER);
    this.refreshToken = (String) in.readValue(CLASS_LOADER);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(statusCode);
    dest.writeValue(sessionId);
    dest.writeValue(refreshToken);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof AuthenticationLoginResponse)) return false;

    AuthenticationLoginResponse that = (AuthenticationLoginResponse) o;

    // Enum constants are singletons, so == already decides statusCode; the optional strings are
    // null-guarded.
    return (this.statusCode == that.statusCode || this.statusCode.equals(that.statusCode))
         && (this.sessionId == that.sessionId || (this.sessionId != null && this.sessionId.equals(that.sessionId)))
         && (this.refreshToken == that.refreshToken || (this.refreshToken != null && this.refreshToken.equals(that.refreshToken)));

  }

	@Override
	public int hashCode() {
	  int hashCode = 16777619;
    // Enum hashCode is identity-based, so this hash can differ between processes even for equal
    // responses.
    hashCode ^= statusCode.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (sessionId == null ? 0 : sessionId.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (refreshToken == null ? 0 : refreshToken.hashCode());
    hashCode *= 0x811c9dc5;
		return hashCode;
	}

  @Override
  public String toString() {
    return "AuthenticationLoginResponse{"
         + "statusCode=" + statusCode + ", "
         + "sessionId=" + sessionId + ", "
         + "refreshToken=" + refreshToken
         + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class AuthenticationLoginResponseAdapter implements Adapter<AuthenticationLoginResponse, Builder> {
    @Override
    public void write(Protocol protocol, AuthenticationLoginResponse struct) throws IOException {
      protocol.writeStructBegin("AuthenticationLoginResponse");
      protocol.writeFieldBegin("statusCode", 1, TType.I32);
      // Writes the numeric value, for example 407 for BAD_CREDENTIALS, not the constant's name or
      // ordinal.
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
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public AuthenticationLoginResponse read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.I32) {
              int enumValue = protocol.readI32();
              // Maps the integer back to a constant, for example 447 to SECOND_FACTOR_REQUIRED.
              AuthStatusCode statusCode = AuthStatusCode.findByValue(enumValue);
              // A value such as 404 has no constant; it throws instead of leaving statusCode
              // unset.
              if (statusCode == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type AuthStatusCode: " + enumValue);
              }
              builder.statusCode(statusCode);
            } else {
              // A field 1 with a non-I32 type is skipped, which leaves statusCode unset so build()
              // throws.
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.STRING) {
              String sessionId = protocol.readString();
              builder.sessionId(sessionId);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.STRING) {
              String refreshToken = protocol.readString();
              builder.refreshToken(refreshToken);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            // Unknown field ids are read past and ignored instead of failing the decode.
            ProtocolUtil.skip(protocol, field.typeId);
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Fails with IllegalStateException if the stream carried no usable status code.
      return builder.build();
    }

    @Override
    public AuthenticationLoginResponse read(Protocol protocol) throws IOException {
      // Starts from an empty Builder so no earlier values carry over.
      return read(protocol, new Builder());
    }
  }

  /**
   * Builder for {@link AuthenticationLoginResponse}.
   */
  public static final class Builder implements StructBuilder<AuthenticationLoginResponse> {
    private AuthStatusCode statusCode;

    private String sessionId;

    private String refreshToken;

    public Builder() {
    }

    /**
     * Copies all three fields so a changed copy can be built from an existing response.
     */
    public Builder(AuthenticationLoginResponse struct) {
      this.statusCode = struct.statusCode;
      this.sessionId = struct.sessionId;
      this.refreshToken = struct.refreshToken;
    }

    /**
     * Required field
     */
    public Builder statusCode(AuthStatusCode statusCode) {
      // Null is rejected here immediately; an unset status is caught later in build().
      if (statusCode == null) {
        throw new NullPointerException("Required field 'statusCode' cannot be null");
      }
      this.statusCode = statusCode;
      return this;
    }

    public Builder sessionId(String sessionId) {
      this.sessionId = sessionId;
      return this;
    }

    /**
     * Accepts null, which leaves the token out when written.
     */
    public Builder refreshToken(String refreshToken) {
      this.refreshToken = refreshToken;
      return this;
    }

    @Override
    public AuthenticationLoginResponse build() {
      // statusCode is the only required field; both strings may stay null.
      if (statusCode == null) {
        throw new IllegalStateException("Required field 'statusCode' is missing");
      }
      return new AuthenticationLoginResponse(this);
    }

    @Override
    public void reset() {
      // Clears all fields so the builder can be reused.
      this.statusCode = null;
      this.sessionId = null;
      this.refreshToken = null;
    }
  }
}
