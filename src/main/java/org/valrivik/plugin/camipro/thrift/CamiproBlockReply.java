/*
 * Carries one optional CamiproStatus value and converts it between the Thrift wire format and
 * Android Parcels. On the wire the status travels as an I32 taken from status.value. While
 * reading, that number is turned back with CamiproStatus.findByValue, and Builder collects the
 * result before build() produces the immutable reply. The Parcel path instead writes the status
 * object itself via writeValue rather than its number.
 */
package org.valrivik.plugin.camipro.thrift;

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

public final class CamiproBlockReply implements Struct, Parcelable {
  /**
   * Class loader given to Parcel.readValue when the status is restored.
   */
  private static final ClassLoader CLASS_LOADER = CamiproBlockReply.class.getClassLoader();

  public static final Parcelable.Creator<CamiproBlockReply> CREATOR = new Parcelable.Creator<CamiproBlockReply>() {
    @Override
    public CamiproBlockReply createFromParcel(Parcel in) {
      return new CamiproBlockReply(in);
    }

    @Override
    public CamiproBlockReply[] newArray(int size) {
      return new CamiproBlockReply[size];
    }
  };

  public static final Adapter<CamiproBlockReply, Builder> ADAPTER = new CamiproBlockReplyAdapter();

  public final CamiproStatus status;

  private CamiproBlockReply(Builder builder) {
    this.status = builder.status;
  }

  private CamiproBlockReply(Parcel in) {
    // Casts whatever readValue returns, so this must stay paired with the single writeValue in
    // writeToParcel, which writes the status object rather than its int code.
    this.status = (CamiproStatus) in.readValue(CLASS_LOADER);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(status);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null) {
      return false;
    }
    if (!(o instanceof CamiproBlockReply)) {
      return false;
    }
    CamiproBlockReply that = (CamiproBlockReply) o;
    // Identity covers both being null; otherwise equals is called only on a non-null status, so
    // null equals only null.
    return (this.status == that.status) || (this.status != null && this.status.equals(that.status));
  }

  @Override
  public int hashCode() {
    int result = 16777619;
    // The seed is XORed with the status hash, or 0 when status is null, then multiplied with
    // wrapping int arithmetic; an empty reply therefore always hashes to the same constant
    // product.
    result ^= (status == null) ? 0 : status.hashCode();
    result *= 0x811c9dc5;
    return result;
  }

  @Override
  public String toString() {
    return "CamiproBlockReply{"
         + "status=" + status
         + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<CamiproBlockReply> {
    private CamiproStatus status;

    public Builder() {
    }

    public Builder(CamiproBlockReply source) {
      this.status = source.status;
    }

    public Builder status(CamiproStatus status) {
      this.status = status;
      return this;
    }

    @Override
    public CamiproBlockReply build() {
      return new CamiproBlockReply(this);
    }

    @Override
    public void reset() {
      this.status = null;
    }
  }

  private static final class CamiproBlockReplyAdapter implements Adapter<CamiproBlockReply, Builder> {
    @Override
    public void write(Protocol protocol, CamiproBlockReply struct) throws IOException {
      protocol.writeStructBegin("CamiproBlockReply");
      // A null status leaves field 1 out entirely; a present status is sent as its numeric value
      // field.
      if (struct.status != null) {
        protocol.writeFieldBegin("status", 1, TType.I32);
        protocol.writeI32(struct.status.value);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public CamiproBlockReply read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.I32) {
              int temp0 = protocol.readI32();
              // findByValue yields null for a number it has no constant for. For example, a peer
              // sending a code unknown on this side makes the whole read fail with PROTOCOL_ERROR
              // instead of leaving status unset.
              CamiproStatus _result = CamiproStatus.findByValue(temp0);
              if (_result == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type CamiproStatus: " + temp0);
              }
              builder.status(_result);
            } else {
              // A wrong wire type for field 1 is skipped silently, unlike an unknown enum number,
              // so status stays null.
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            // Unknown field ids are skipped so extra fields don't break decoding.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // No field is required, so build() succeeds even when the input had no status field.
      return builder.build();
    }

    @Override
    public CamiproBlockReply read(Protocol protocol) throws IOException {
      // Fresh builder, so no status from an earlier read leaks into this one.
      return read(protocol, new Builder());
    }
  }
}
