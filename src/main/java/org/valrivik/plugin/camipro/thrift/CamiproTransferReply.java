/*
 * Carries a CamiproStatus and an optional error message, and converts them to and from Thrift
 * protocols and Android parcels. Neither field is required: the Builder checks nothing, and
 * build() always succeeds, so either field may be null. The nested adapter maps the status to and
 * from an integer on the wire and rejects unknown numbers while reading. The Parcel constructor
 * and writeToParcel keep their own fixed order of status then message.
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

public final class CamiproTransferReply implements Struct, Parcelable {
  private static final ClassLoader CLASS_LOADER = CamiproTransferReply.class.getClassLoader();

  public static final Parcelable.Creator<CamiproTransferReply> CREATOR = new Parcelable.Creator<CamiproTransferReply>() {
    public CamiproTransferReply createFromParcel(Parcel _in) {
      return new CamiproTransferReply(_in);
    }

    public CamiproTransferReply[] newArray(int size) {
      return new CamiproTransferReply[size];
    }
  };

  /**
   * One stateless adapter shared by every instance; write(Protocol) delegates to it.
   */
  public static final Adapter<CamiproTransferReply, Builder> ADAPTER = new CamiproTransferReplyAdapter();

  public final CamiproStatus status;

  public final String errorMessage;

  private CamiproTransferReply(Parcel in) {
    // Must read in the same order writeToParcel writes, status first, or the casts fail.
    status = (CamiproStatus) in.readValue(CLASS_LOADER);
    errorMessage = (String) in.readValue(CLASS_LOADER);
  }

  private CamiproTransferReply(Builder builder) {
    this.status = builder.status;
    this.errorMessage = builder.errorMessage;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeValue(status);
    out.writeValue(errorMessage);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof CamiproTransferReply)) return false;
    CamiproTransferReply o = (CamiproTransferReply) other;
    // Both fields may be null, so each comparison first tests reference equality, which covers two
    // nulls, and then guards equals with a null check.
    return (this.status == o.status || (this.status != null && this.status.equals(o.status)))
     && (this.errorMessage == o.errorMessage || (this.errorMessage != null && this.errorMessage.equals(o.errorMessage)));
  }

  @Override
  public int hashCode() {
    // Uses the same XOR-then-multiply mix as the other records. A null field contributes 0, so a
    // reply with both fields null hashes to the seed multiplied by the constant twice, with int
    // overflow wrapping.
    int h = 0x01000193;
    h ^= (this.status == null ? 0 : this.status.hashCode()); h *= 0x811c9dc5;
    h ^= (this.errorMessage == null ? 0 : this.errorMessage.hashCode()); h *= 0x811c9dc5;
    return h;
  }

  @Override
  public String toString() {
    return "CamiproTransferReply{"
         + "status=" + this.status
         + ", " + "errorMessage=" + this.errorMessage
         + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class CamiproTransferReplyAdapter implements Adapter<CamiproTransferReply, Builder> {
    @Override
    public CamiproTransferReply read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    @Override
    public CamiproTransferReply read(Protocol protocol, Builder builder) throws IOException {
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
              // A null result from findByValue means the number has no matching status. The read
              // then ends with a ThriftException of kind PROTOCOL_ERROR instead of leaving status
              // unset.
              CamiproStatus status = CamiproStatus.findByValue(value);
              if (status == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type CamiproStatus: " + value);
              }
              builder.status(status);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.STRING) {
              String errorMessage = protocol.readString();
              builder.errorMessage(errorMessage);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // With no required-field check, a struct holding only STOP yields a reply whose fields are
      // both null.
      return builder.build();
    }

    @Override
    public void write(Protocol protocol, CamiproTransferReply struct) throws IOException {
      protocol.writeStructBegin("CamiproTransferReply");
      if (struct.status != null) {
        protocol.writeFieldBegin("status", 1, TType.I32);
        protocol.writeI32(struct.status.value);
        protocol.writeFieldEnd();
      }
      if (struct.errorMessage != null) {
        protocol.writeFieldBegin("errorMessage", 2, TType.STRING);
        protocol.writeString(struct.errorMessage);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }
  }

  /**
   * Builder without validation; both setters accept null.
   */
  public static final class Builder implements StructBuilder<CamiproTransferReply> {
    private CamiproStatus status;

    private String errorMessage;

    public Builder() {
    }

    public Builder(CamiproTransferReply struct) {
      this.status = struct.status;
      this.errorMessage = struct.errorMessage;
    }

    public Builder status(CamiproStatus status) {
      this.status = status;
      return this;
    }

    public Builder errorMessage(String errorMessage) {
      this.errorMessage = errorMessage;
      return this;
    }

    @Override
    public CamiproTransferReply build() {
      return new CamiproTransferReply(this);
    }

    @Override
    public void reset() {
      // Clears both fields so the builder can be reused for another read.
      this.status = null;
      this.errorMessage = null;
    }
  }
}
