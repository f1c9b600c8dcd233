/*
 * Carries one required authentication status code and moves it over two channels: Thrift protocols
 * through the nested adapter, and Android parcels through CREATOR and writeToParcel. Instances
 * read from Thrift data pass through Builder. Its build step rejects a missing status code, so an
 * instance read by the adapter always has one. Writing sends the enum as its numeric value under
 * field id 1, and reading maps that number back with AuthStatusCode.findByValue.
 */
package org.valrivik.plugin.authentication.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

@SuppressWarnings("all")
public final class BiometricAuthResponse implements Struct, Parcelable {
  private static final ClassLoader CLASS_LOADER = BiometricAuthResponse.class.getClassLoader();

  public static final Adapter<BiometricAuthResponse, Builder> ADAPTER = new BiometricAuthResponseAdapter();

  /**
   * Rebuilds instances through the private Parcel constructor, which reads the values in the same
   * order writeToParcel writes them.
   */
  public static final Parcelable.Creator<BiometricAuthResponse> CREATOR = new Parcelable.Creator<BiometricAuthResponse>() {
    public BiometricAuthResponse createFromParcel(Parcel in) {
      return new BiometricAuthResponse(in);
    }

    public BiometricAuthResponse[] newArray(int size) {
      return new BiometricAuthResponse[size];
    }
  };

  public final AuthStatusCode statusCode;

  private BiometricAuthResponse(Parcel in) {
    // The read order here must match the write order in writeToParcel. The class loader is passed
    // so that readValue can resolve the enum class.
    this.statusCode = (AuthStatusCode) in.readValue(CLASS_LOADER);
  }

  private BiometricAuthResponse(Builder builder) {
    this.statusCode = builder.statusCode;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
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
    if (!(other instanceof BiometricAuthResponse)) return false;
    BiometricAuthResponse that = (BiometricAuthResponse) other;
    // The reference check covers the same-constant case. equals then runs on this side's
    // statusCode, which a builder-made instance always holds.
    return (this.statusCode == that.statusCode || this.statusCode.equals(that.statusCode));
  }

  @Override
  public int hashCode() {
    // FNV-1 style hash
    int hashCode = 0x1000193;
    // Each field adds an XOR of its hash followed by a multiply. The other structs here repeat
    // this pair once per field in declaration order, so field order changes the result.
    hashCode ^= this.statusCode.hashCode();
    hashCode *= -2128831035;
    return hashCode;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("BiometricAuthResponse{");
    builder.append("statusCode=").append(this.statusCode);
    builder.append("}");
    return builder.toString();
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class BiometricAuthResponseAdapter implements Adapter<BiometricAuthResponse, Builder> {
    @Override
    public void write(Protocol protocol, BiometricAuthResponse struct) throws IOException {
      protocol.writeStructBegin("BiometricAuthResponse");
      // Field id 1 uses Thrift type 8 (i32), matching the writeI32 that follows. The enum goes on
      // the wire as its number, not its name.
      protocol.writeFieldBegin("statusCode", 1, (byte) 8);
      protocol.writeI32(struct.statusCode.value);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public BiometricAuthResponse read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        // Type id 0 is the stop marker written by writeFieldStop. This is the only exit from the
        // loop.
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // A field id 1 of any other type is skipped rather than rejected. That leaves
            // statusCode unset, so build throws.
            if (field.typeId == 8) {
              int intValue = protocol.readI32();
              // findByValue returns null for a number with no matching constant. That case becomes
              // a protocol error here instead of a missing field.
              AuthStatusCode item0 = AuthStatusCode.findByValue(intValue);
              if (item0 != null) {
                builder.statusCode(item0);
              }
              else {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type AuthStatusCode: " + intValue);
              }
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          // Unknown field ids are skipped, so data that carries extra fields still reads.
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throws IllegalStateException if the stream held no usable field 1.
      return builder.build();
    }

    @Override
    public BiometricAuthResponse read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }

  public static final class Builder implements StructBuilder<BiometricAuthResponse> {
    private AuthStatusCode statusCode;

    public Builder() {
    }

    /**
     * Starts from an existing response, so a copy can be changed field by field.
     */
    public Builder(BiometricAuthResponse struct) {
      this.statusCode = struct.statusCode;
    }

    public Builder statusCode(AuthStatusCode statusCode) {
      if (statusCode == null) {
        throw new NullPointerException("Required field 'statusCode' cannot be null");
      }
      this.statusCode = statusCode;
      return this;
    }

    @Override
    public BiometricAuthResponse build() {
      if (this.statusCode == null) {
        throw new IllegalStateException("Required field 'statusCode' is missing");
      }
      return new BiometricAuthResponse(this);
    }

    @Override
    public void reset() {
      this.statusCode = null;
    }
  }
}
