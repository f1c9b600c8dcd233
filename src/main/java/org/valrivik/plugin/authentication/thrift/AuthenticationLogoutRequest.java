/*
 * Carries a single optional string, code, for a logout request and moves it between two encodings:
 * a Thrift struct through the nested adapter, and an Android Parcel through CREATOR and
 * writeToParcel. Instances are immutable and come from a Builder, from the adapter's read, or from
 * a Parcel. The adapter's read fills one builder field by field and then calls build. Because code
 * is optional, every path accepts null, and the Thrift writer then emits an empty struct.
 */
package org.valrivik.plugin.authentication.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

public final class AuthenticationLogoutRequest implements Struct, Parcelable {
  private static final ClassLoader CLASS_LOADER = AuthenticationLogoutRequest.class.getClassLoader();

  public static final Parcelable.Creator<AuthenticationLogoutRequest> CREATOR = new Parcelable.Creator<AuthenticationLogoutRequest>() {
    @Override
    public AuthenticationLogoutRequest createFromParcel(Parcel in) {
      return new AuthenticationLogoutRequest(in);
    }

    @Override
    public AuthenticationLogoutRequest[] newArray(int size) {
      return new AuthenticationLogoutRequest[size];
    }
  };

  public static final Adapter<AuthenticationLogoutRequest, Builder> ADAPTER = new AuthenticationLogoutRequestAdapter();

  public final String code;

  /**
   * Reads the value in the same position writeToParcel writes it; the two methods must stay in
   * step or the stored value would land in the wrong field.
   */
  private AuthenticationLogoutRequest(Parcel in) {
    this.code = (String) in.readValue(CLASS_LOADER);
  }

  private AuthenticationLogoutRequest(Builder builder) {
    this.code = builder.code;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(code);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof AuthenticationLogoutRequest)) return false;

    AuthenticationLogoutRequest that = (AuthenticationLogoutRequest) other;
    // Two null codes are equal through the reference check; otherwise this code must be non-null
    // and equal by value.
    return (this.code == that.code || (this.code != null && this.code.equals(that.code)));
  }

  /**
   * Mixes the field's hash into a fixed seed by xor and then multiply, with int overflow wrapping;
   * a null code contributes 0, which keeps it consistent with equals treating two nulls as equal.
   */
  @Override
  public int hashCode() {
    int code = 16777619;
    code ^= (this.code == null) ? 0 : this.code.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("AuthenticationLogoutRequest");
    sb.append("{code=");
    sb.append(this.code);
    sb.append("}");

    return sb.toString();
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<AuthenticationLogoutRequest> {
    private String code;

    public Builder() {
    }

    /**
     * Copies the fields of an existing request so that a modified copy can be built from it.
     */
    public Builder(AuthenticationLogoutRequest struct) {
      this.code = struct.code;
    }

    public Builder code(String code) {
      this.code = code;
      return this;
    }

    @Override
    public AuthenticationLogoutRequest build() {
      return new AuthenticationLogoutRequest(this);
    }

    /**
     * Clears the builder so it can be reused for another read or build.
     */
    @Override
    public void reset() {
      this.code = null;
    }
  }

  private static final class AuthenticationLogoutRequestAdapter implements Adapter<AuthenticationLogoutRequest, Builder> {
    @Override
    public void write(Protocol protocol, AuthenticationLogoutRequest struct) throws IOException {
      protocol.writeStructBegin("AuthenticationLogoutRequest");
      // A null code is left out of the encoded struct entirely, so the reader sees only the stop
      // marker and rebuilds the request with code null.
      if (struct.code != null) {
        protocol.writeFieldBegin("code", 1, TType.STRING);
        protocol.writeString(struct.code);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public AuthenticationLogoutRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();

      // Loops until the stop marker; fields may arrive in any order, a repeated id overwrites the
      // earlier value, and unknown ids or a field 1 whose type is not string are skipped so the
      // stream stays aligned.
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }

        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.STRING) {
              String code = protocol.readString();
              builder.code(code);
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

      return builder.build();
    }

    @Override
    public AuthenticationLogoutRequest read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }
}
