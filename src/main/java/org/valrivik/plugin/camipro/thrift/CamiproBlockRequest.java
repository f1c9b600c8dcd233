/*
 * Wraps one required card identifier for Thrift and Parcel transport. Builder enforces the
 * requirement twice: the cardId setter rejects null at once, and build() rejects a builder that
 * never received one. The adapter's read therefore fails when field 1 is missing from the input.
 * The writer emits field 1 unconditionally, and equals and hashCode use cardId without null
 * checks.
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

public final class CamiproBlockRequest implements Struct, Parcelable {
  /**
   * Class loader passed to Parcel.readValue when restoring cardId.
   */
  private static final ClassLoader CLASS_LOADER = CamiproBlockRequest.class.getClassLoader();

  public static final Parcelable.Creator<CamiproBlockRequest> CREATOR = new Parcelable.Creator<CamiproBlockRequest>() {
    @Override
    public CamiproBlockRequest createFromParcel(Parcel in) {
      return new CamiproBlockRequest(in);
    }

    @Override
    public CamiproBlockRequest[] newArray(int size) {
      return new CamiproBlockRequest[size];
    }
  };

  public static final Adapter<CamiproBlockRequest, Builder> ADAPTER = new CamiproBlockRequestAdapter();

  public final String cardId;

  private CamiproBlockRequest(Builder builder) {
    this.cardId = builder.cardId;
  }

  private CamiproBlockRequest(Parcel in) {
    // Restores cardId from the single value writeToParcel writes.
    this.cardId = (String) in.readValue(CLASS_LOADER);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(cardId);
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
    if (!(o instanceof CamiproBlockRequest)) {
      return false;
    }
    CamiproBlockRequest that = (CamiproBlockRequest) o;
    // Identity check first, then String.equals called on this side's cardId with no null guard.
    return (this.cardId == that.cardId) || (this.cardId.equals(that.cardId));
  }

  @Override
  public int hashCode() {
    int result = 16777619;
    // Unlike the optional fields elsewhere, there is no null branch: cardId.hashCode() is mixed
    // straight into the seed before the wrapping multiply.
    result ^= cardId.hashCode();
    result *= 0x811c9dc5;
    return result;
  }

  @Override
  public String toString() {
    return "CamiproBlockRequest{"
         + "cardId=" + cardId
         + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<CamiproBlockRequest> {
    private String cardId;

    public Builder() {
    }

    public Builder(CamiproBlockRequest source) {
      this.cardId = source.cardId;
    }

    public Builder cardId(String cardId) {
      // Fails fast at the setter, so a null is never staged in the builder.
      if (cardId == null) {
        throw new NullPointerException("Required field 'cardId' cannot be null");
      }
      this.cardId = cardId;
      return this;
    }

    @Override
    public CamiproBlockRequest build() {
      // Catches builders that never had cardId set, including after reset() or when decoding input
      // that lacks field 1.
      if (cardId == null) {
        throw new IllegalStateException("Required field 'cardId' is missing");
      }
      return new CamiproBlockRequest(this);
    }

    @Override
    public void reset() {
      this.cardId = null;
    }
  }

  private static final class CamiproBlockRequestAdapter implements Adapter<CamiproBlockRequest, Builder> {
    @Override
    public void write(Protocol protocol, CamiproBlockRequest struct) throws IOException {
      protocol.writeStructBegin("CamiproBlockRequest");
      // Written with no presence check, so every encoded request carries field 1.
      protocol.writeFieldBegin("cardId", 1, TType.STRING);
      protocol.writeString(struct.cardId);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public CamiproBlockRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.STRING) {
              String _result = protocol.readString();
              // Strings from readString pass through the same null-rejecting setter as callers'
              // values.
              builder.cardId(_result);
            } else {
              // A field 1 of the wrong type is skipped; if no valid field 1 follows, build() below
              // throws.
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            // Unknown field ids are skipped, so extra fields from a peer don't abort the read.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throws IllegalStateException here if the loop never set cardId.
      return builder.build();
    }

    @Override
    public CamiproBlockRequest read(Protocol protocol) throws IOException {
      // Fresh builder, so a cardId from any earlier read cannot satisfy the required check.
      return read(protocol, new Builder());
    }
  }
}
