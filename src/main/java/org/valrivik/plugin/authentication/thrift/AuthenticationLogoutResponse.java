/*
 * Holds the result of a logout, a required status code and an optional URL, and converts it to and
 * from a Thrift struct and an Android Parcel. The Builder enforces the required status twice: its
 * setter rejects null, and build rejects a builder on which status was never set. The nested
 * adapter writes status as a 32-bit integer taken from the enum's value and reads it back by
 * looking that integer up in AuthStatusCode, failing with a protocol error when no constant
 * matches. The Parcel path writes and reads both values in a fixed order and does not go through
 * the Builder.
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

public final class AuthenticationLogoutResponse implements Struct, Parcelable {
  /**
   * Passed to readValue so it can resolve the classes of the values read back from the Parcel.
   */
  private static final ClassLoader CLASS_LOADER = AuthenticationLogoutResponse.class.getClassLoader();

  public static final Parcelable.Creator<AuthenticationLogoutResponse> CREATOR = new Parcelable.Creator<AuthenticationLogoutResponse>() {
    @Override
    public AuthenticationLogoutResponse createFromParcel(Parcel in) {
      return new AuthenticationLogoutResponse(in);
    }

    @Override
    public AuthenticationLogoutResponse[] newArray(int size) {
      return new AuthenticationLogoutResponse[size];
    }
  };

  public static final Adapter<AuthenticationLogoutResponse, Builder> ADAPTER = new AuthenticationLogoutResponseAdapter();

  /** Required status code of the logout. */
  public final AuthStatusCode status;

  /** Optional URL to go to after logging out. */
  public final String postLogoutUrl;

  /**
   * Reads status and then postLogoutUrl, matching the order in writeToParcel; these values do not
   * pass through the Builder's required-field checks.
   */
  private AuthenticationLogoutResponse(Parcel in) {
    this.status = (AuthStatusCode) in.readValue(CLASS_LOADER);
    this.postLogoutUrl = (String) in.readValue(CLASS_LOADER);
  }

  private AuthenticationLogoutResponse(Builder builder) {
    this.status = builder.status;
    this.postLogoutUrl = builder.postLogoutUrl;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(status);
    dest.writeValue(postLogoutUrl);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof AuthenticationLogoutResponse)) return false;

    AuthenticationLogoutResponse that = (AuthenticationLogoutResponse) other;
    // Status is compared by reference first and then by equals; the URL comparison treats two
    // nulls as equal and a null on one side only as unequal.
    return (this.status == that.status || this.status.equals(that.status))
         && (this.postLogoutUrl == that.postLogoutUrl || (this.postLogoutUrl != null && this.postLogoutUrl.equals(that.postLogoutUrl)));
  }

  @Override
  public int hashCode() {
    int code = 16777619;
    // Folds in status and then the URL, each by xor with the field's hash followed by a multiply
    // that wraps on overflow; the order of fields affects the result, and a null URL adds 0.
    code ^= this.status.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.postLogoutUrl == null) ? 0 : this.postLogoutUrl.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("AuthenticationLogoutResponse");
    sb.append("{status=");
    sb.append(this.status);
    sb.append(", postLogoutUrl=");
    sb.append(this.postLogoutUrl);
    sb.append("}");

    return sb.toString();
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<AuthenticationLogoutResponse> {
    private AuthStatusCode status;

    private String postLogoutUrl;

    public Builder() {
    }

    /**
     * Starts from an existing response's fields, for example to build a copy that differs only in
     * postLogoutUrl.
     */
    public Builder(AuthenticationLogoutResponse struct) {
      this.status = struct.status;
      this.postLogoutUrl = struct.postLogoutUrl;
    }

    public Builder status(AuthStatusCode status) {
      if (status == null) {
        throw new NullPointerException("Required field 'status' cannot be null");
      }
      this.status = status;
      return this;
    }

    public Builder postLogoutUrl(String postLogoutUrl) {
      this.postLogoutUrl = postLogoutUrl;
      return this;
    }

    @Override
    public AuthenticationLogoutResponse build() {
      // Status left unset, as when a decoded struct lacked field 1 or carried it with a non-i32
      // type, makes this throw instead of producing a response.
      if (status == null) {
        throw new IllegalStateException("Required field 'status' is missing");
      }
      return new AuthenticationLogoutResponse(this);
    }

    @Override
    public void reset() {
      this.status = null;
      this.postLogoutUrl = null;
    }
  }

  private static final class AuthenticationLogoutResponseAdapter implements Adapter<AuthenticationLogoutResponse, Builder> {
    @Override
    public void write(Protocol protocol, AuthenticationLogoutResponse struct) throws IOException {
      protocol.writeStructBegin("AuthenticationLogoutResponse");
      // Status is written unconditionally as field 1 with the enum's numeric value; only the URL
      // is optional.
      protocol.writeFieldBegin("status", 1, TType.I32);
      protocol.writeI32(struct.status.value);
      protocol.writeFieldEnd();
      if (struct.postLogoutUrl != null) {
        protocol.writeFieldBegin("postLogoutUrl", 2, TType.STRING);
        protocol.writeString(struct.postLogoutUrl);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public AuthenticationLogoutResponse read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();

      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }

        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.I32) {
              int value = protocol.readI32();
              // findByValue returns null for an integer with no matching constant. That case
              // becomes a protocol error here instead of leaving status unset, which would only
              // fail later in build.
              AuthStatusCode status = AuthStatusCode.findByValue(value);
              if (status == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type AuthStatusCode: " + value);
              }
              builder.status(status);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.STRING) {
              String postLogoutUrl = protocol.readString();
              builder.postLogoutUrl(postLogoutUrl);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;

          default:
            // Unknown field ids are skipped so that a struct with extra fields still decodes.
            ProtocolUtil.skip(protocol, field.typeId);
        }
        protocol.readFieldEnd();
      }

      protocol.readStructEnd();

      return builder.build();
    }

    @Override
    public AuthenticationLogoutResponse read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }
}
