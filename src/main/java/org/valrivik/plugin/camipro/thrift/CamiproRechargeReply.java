/*
 * Carries a recharge reply holding a required redirect URL string and an optional status,
 * converted through a Builder, an Android Parcel or a Thrift Protocol, in the same pattern as the
 * card-list reply. The adapter writes the URL unconditionally and the status as its integer value
 * only when present. On read, fields are dispatched by id and type, and an unrecognised status
 * value raises a protocol error. Builder.build then rejects a reply with no URL. The Parcel path
 * stores both fields in one fixed order and does not go through the Builder checks.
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

public final class CamiproRechargeReply implements Struct, Parcelable {
  public static final Adapter<CamiproRechargeReply, Builder> ADAPTER = new CamiproRechargeReplyAdapter();

  private static final ClassLoader CLASS_LOADER = CamiproRechargeReply.class.getClassLoader();

  public final String redirectUrl;

  public final CamiproStatus status;

  /**
   * Only used by parcelable.
   */
  private CamiproRechargeReply(Parcel in) {
    // Read order must match writeToParcel: the URL first, then status.
    this.redirectUrl = (String) in.readValue(CLASS_LOADER);
    this.status = (CamiproStatus) in.readValue(CLASS_LOADER);
  }

  private CamiproRechargeReply(Builder builder) {
    // No copying is needed here because both fields hold immutable values.
    this.redirectUrl = builder.redirectUrl;
    this.status = builder.status;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeValue tags each value with its type, so a null status is written as a null marker and
    // read back as null.
    dest.writeValue(this.redirectUrl);
    dest.writeValue(this.status);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null) {
      return false;
    }
    if (!(other instanceof CamiproRechargeReply)) {
      return false;
    }
    CamiproRechargeReply that = (CamiproRechargeReply) other;
    // The URL is compared by calling equals on this instance's value directly, while status is
    // checked for null first. Two nulls match through the == test.
    return (this.redirectUrl == that.redirectUrl || this.redirectUrl.equals(that.redirectUrl))
        && (this.status == that.status || (this.status != null && this.status.equals(that.status)));
  }

  @Override
  public int hashCode() {
    // The same XOR-then-multiply mixing as the other records; a null status contributes 0 before
    // the final multiply.
    int hashCode = 16777619;
    hashCode ^= this.redirectUrl.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= this.status == null ? 0 : this.status.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "CamiproRechargeReply{"
        + "redirectUrl=" + this.redirectUrl 
        + ", status=" + this.status 
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<CamiproRechargeReply> CREATOR = new Creator<CamiproRechargeReply>() {
    @Override
    public CamiproRechargeReply createFromParcel(Parcel in) {
      return new CamiproRechargeReply(in);
    }

    @Override
    public CamiproRechargeReply[] newArray(int size) {
      return new CamiproRechargeReply[size];
    }
  };

  private static final class CamiproRechargeReplyAdapter implements Adapter<CamiproRechargeReply, Builder> {
    @Override
    public void write(Protocol protocol, CamiproRechargeReply struct) throws IOException {
      protocol.writeStructBegin("CamiproRechargeReply");
      // Written with field id 2 and the string type byte, matching the TType.STRING check in read
      // for id 2.
      protocol.writeFieldBegin("redirectUrl", 2, (byte) 11);
      protocol.writeString(struct.redirectUrl);
      protocol.writeFieldEnd();
      // Status is written as its integer value under id 1, only when non-null.
      if (struct.status != null) {
        protocol.writeFieldBegin("status", 1, (byte) 8);
        protocol.writeI32(struct.status.value);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public CamiproRechargeReply read(Protocol protocol, CamiproRechargeReply.Builder builder) throws IOException {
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
              // A value with no matching constant makes findByValue return null, and the read then
              // fails with PROTOCOL_ERROR.
              CamiproStatus status = CamiproStatus.findByValue(value);
              if (status == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR,
                    "Unexpected value for enum-type CamiproStatus: " + value);
              }
              builder.status(status);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            // A field 2 with any type other than STRING is skipped, which leaves redirectUrl
            // unset, so build then fails.
            if (field.typeId == TType.STRING) {
              String redirectUrl = protocol.readString();
              builder.redirectUrl(redirectUrl);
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
      // Throws IllegalStateException when the stream never supplied redirectUrl.
      return builder.build();
    }

    @Override
    public CamiproRechargeReply read(Protocol protocol) throws IOException {
      // Uses a fresh Builder, so nothing carries over between reads.
      return read(protocol, new CamiproRechargeReply.Builder());
    }
  }

  public static final class Builder implements StructBuilder<CamiproRechargeReply> {
    private String redirectUrl;

    private CamiproStatus status;

    public Builder() {
    }

    public Builder(CamiproRechargeReply struct) {
      this.redirectUrl = struct.redirectUrl;
      this.status = struct.status;
    }

    /**
     * Rejects null at once, so build only has to catch a URL that was never set.
     */
    public Builder redirectUrl(String redirectUrl) {
      if (redirectUrl == null) {
        throw new NullPointerException("Required field 'redirectUrl' cannot be null");
      }
      this.redirectUrl = redirectUrl;
      return this;
    }

    /**
     * Accepts null, which leaves status out of the written stream.
     */
    public Builder status(CamiproStatus status) {
      this.status = status;
      return this;
    }

    @Override
    public CamiproRechargeReply build() {
      // redirectUrl is the only required field, so this is the only check before construction.
      if (this.redirectUrl == null) {
        throw new IllegalStateException("Required field 'redirectUrl' is missing");
      }
      return new CamiproRechargeReply(this);
    }

    @Override
    public void reset() {
      this.redirectUrl = null;
      this.status = null;
    }
  }
}
