/*
 * Holds a single optional account identifier and moves it between two encodings: the Thrift wire
 * format through the nested adapter, and Android Parcels through writeToParcel and CREATOR.
 * Instances are immutable and are made only by Builder, which the adapter's read fills field by
 * field before calling build(). write() hands the work to the shared ADAPTER. A null accountId is
 * allowed throughout and is simply left out of the wire output.
 */
package org.valrivik.plugin.camipro.thrift;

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

public final class CamiproAccountRequest implements Struct, Parcelable {
  /**
   * Class loader handed to Parcel.readValue when fields are restored from a Parcel.
   */
  private static final ClassLoader CLASS_LOADER = CamiproAccountRequest.class.getClassLoader();

  public static final Parcelable.Creator<CamiproAccountRequest> CREATOR = new Parcelable.Creator<CamiproAccountRequest>() {
    @Override
    public CamiproAccountRequest createFromParcel(Parcel in) {
      return new CamiproAccountRequest(in);
    }

    @Override
    public CamiproAccountRequest[] newArray(int size) {
      return new CamiproAccountRequest[size];
    }
  };

  public static final Adapter<CamiproAccountRequest, Builder> ADAPTER = new CamiproAccountRequestAdapter();

  public final String accountId;

  private CamiproAccountRequest(Builder builder) {
    this.accountId = builder.accountId;
  }

  private CamiproAccountRequest(Parcel in) {
    // Reads back the one value writeToParcel wrote; a null written by writeValue comes back as
    // null.
    this.accountId = (String) in.readValue(CLASS_LOADER);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(accountId);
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
    if (!(o instanceof CamiproAccountRequest)) {
      return false;
    }
    CamiproAccountRequest that = (CamiproAccountRequest) o;
    // The reference check covers the case where both are null; after that, equals runs only when
    // this side is non-null, so a null accountId matches only another null.
    return (this.accountId == that.accountId) || (this.accountId != null && this.accountId.equals(that.accountId));
  }

  @Override
  public int hashCode() {
    // Starts from a fixed seed, XORs in the field's hash (0 for null), then multiplies, and int
    // overflow wraps silently. With accountId null the result is 16777619 times 0x811c9dc5,
    // truncated to 32 bits.
    int result = 16777619;
    result ^= (accountId == null) ? 0 : accountId.hashCode();
    result *= 0x811c9dc5;
    return result;
  }

  @Override
  public String toString() {
    return "CamiproAccountRequest{"
         + "accountId=" + accountId
         + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<CamiproAccountRequest> {
    private String accountId;

    public Builder() {
    }

    public Builder(CamiproAccountRequest source) {
      this.accountId = source.accountId;
    }

    public Builder accountId(String accountId) {
      this.accountId = accountId;
      return this;
    }

    @Override
    public CamiproAccountRequest build() {
      return new CamiproAccountRequest(this);
    }

    @Override
    public void reset() {
      this.accountId = null;
    }
  }

  private static final class CamiproAccountRequestAdapter implements Adapter<CamiproAccountRequest, Builder> {
    @Override
    public void write(Protocol protocol, CamiproAccountRequest struct) throws IOException {
      // Field 1 is written only when non-null, so an absent field and a null field look the same
      // on the wire; the stop marker always closes the struct.
      protocol.writeStructBegin("CamiproAccountRequest");
      if (struct.accountId != null) {
        protocol.writeFieldBegin("accountId", 1, TType.STRING);
        protocol.writeString(struct.accountId);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public CamiproAccountRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      // Loops until the STOP field, so fields may arrive in any order, and a repeated field
      // overwrites the value already in the builder.
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.STRING) {
              String _result = protocol.readString();
              builder.accountId(_result);
            } else {
              // A field 1 with the wrong wire type is skipped rather than rejected, which leaves
              // accountId unset.
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            // Unknown field ids are skipped, so data carrying extra fields still decodes.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }

    @Override
    public CamiproAccountRequest read(Protocol protocol) throws IOException {
      // Starts from a fresh builder; the two-argument form keeps whatever a passed builder already
      // held for fields missing from the input.
      return read(protocol, new Builder());
    }
  }
}
