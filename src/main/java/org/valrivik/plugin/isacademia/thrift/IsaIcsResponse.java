/*
 * Immutable Thrift struct holding an optional string key and an optional status code, which can be
 * written through a Thrifty protocol or an Android Parcel. Instances come from three places: the
 * Builder, the adapter's read (which fills a Builder field by field), or the Parcel constructor
 * through CREATOR. The adapter writes icsKey as field 2 and statusCode as field 1, and decodes
 * them by id in any order. Neither field is required, so a struct with both fields null is valid
 * on every path.
 */
package org.valrivik.plugin.isacademia.thrift;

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

public final class IsaIcsResponse implements Struct, Parcelable {
  /**
   * Shared codec that holds no state; write(Protocol) delegates to it, and callers decode with
   * ADAPTER.read.
   */
  public static final Adapter<IsaIcsResponse, Builder> ADAPTER = new IsaIcsResponseAdapter();

  private static final ClassLoader CLASS_LOADER = IsaIcsResponse.class.getClassLoader();

  public static final Parcelable.Creator<IsaIcsResponse> CREATOR = new Parcelable.Creator<IsaIcsResponse>() {
    @Override
    public IsaIcsResponse createFromParcel(Parcel in) {
      return new IsaIcsResponse(in);
    }

    @Override
    public IsaIcsResponse[] newArray(int size) {
      return new IsaIcsResponse[size];
    }
  };

  public final String icsKey;

  public final IsaStatusCode statusCode;

  /**
   * Reads values in the same order writeToParcel wrote them; swapping either side would cast the
   * wrong value and throw ClassCastException.
   */
  private IsaIcsResponse(Parcel in) {
    ClassLoader classLoader = CLASS_LOADER;

    icsKey = (String) in.readValue(classLoader);
    statusCode = (IsaStatusCode) in.readValue(classLoader);
  }

  private IsaIcsResponse(Builder builder) {
    this.icsKey = builder.icsKey;
    this.statusCode = builder.statusCode;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(icsKey);
    dest.writeValue(statusCode);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof IsaIcsResponse)) return false;
    IsaIcsResponse that = (IsaIcsResponse) other;
    // A field matches when both sides are null or equal by equals, so two empty responses are
    // equal.
    return (this.icsKey == that.icsKey || (this.icsKey != null && this.icsKey.equals(that.icsKey)))
      && (this.statusCode == that.statusCode || (this.statusCode != null && this.statusCode.equals(that.statusCode)));
  }

  @Override
  public int hashCode() {
    // Seeds the hash, then for each field XORs in its hash (0 for null) and multiplies by a
    // constant; int overflow wraps silently, and field order changes the result.
    int code = 16777619;
    code ^= (this.icsKey == null) ? 0 : this.icsKey.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.statusCode == null) ? 0 : this.statusCode.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    return "IsaIcsResponse{"
      + "icsKey=" + icsKey + ", "
      + "statusCode=" + statusCode
      + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<IsaIcsResponse> {
    private String icsKey;

    private IsaStatusCode statusCode;

    public Builder() {
    }

    /**
     * Copies both fields from an existing response so a modified copy can be built.
     */
    public Builder(IsaIcsResponse source) {
      this.icsKey = source.icsKey;
      this.statusCode = source.statusCode;
    }

    public Builder icsKey(String icsKey) {
      this.icsKey = icsKey;
      return this;
    }

    public Builder statusCode(IsaStatusCode statusCode) {
      this.statusCode = statusCode;
      return this;
    }

    @Override
    public IsaIcsResponse build() {
      return new IsaIcsResponse(this);
    }

    @Override
    public void reset() {
      this.icsKey = null;
      this.statusCode = null;
    }
  }

  private static final class IsaIcsResponseAdapter implements Adapter<IsaIcsResponse, Builder> {
    @Override
    public void write(Protocol protocol, IsaIcsResponse struct) throws IOException {
      protocol.writeStructBegin("IsaIcsResponse");
      // Null fields are left out of the stream rather than written as empty values; field 2 goes
      // before field 1, which the reader accepts because it dispatches on id.
      if (struct.icsKey != null) {
        protocol.writeFieldBegin("icsKey", 2, TType.STRING);
        protocol.writeString(struct.icsKey);
        protocol.writeFieldEnd();
      }
      if (struct.statusCode != null) {
        protocol.writeFieldBegin("statusCode", 1, TType.I32);
        protocol.writeI32(struct.statusCode.value);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public IsaIcsResponse read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        // Loops field by field until the STOP marker; a repeated id simply overwrites the earlier
        // value in the builder.
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 2: {
            if (field.typeId == TType.STRING) {
              String _result = protocol.readString();
              builder.icsKey(_result);
            } else {
              // A known id with an unexpected wire type is skipped, which leaves that field null
              // instead of failing.
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 1: {
            if (field.typeId == TType.I32) {
              int intValue = protocol.readI32();
              // Any value other than 200 maps to null and aborts the whole read with a protocol
              // error; for example, a stream carrying 404 fails here.
              IsaStatusCode _result = IsaStatusCode.findByValue(intValue);
              if (_result == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type IsaStatusCode: " + intValue);
              }
              builder.statusCode(_result);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
          }
          break;
          default: {
            // Unknown field ids are skipped, so a sender that adds extra fields can still be
            // decoded.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
          }
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // There is no required-field check, so a struct holding only STOP yields a response with
      // both fields null.
      return builder.build();
    }

    @Override
    public IsaIcsResponse read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }
}
