/*
 * Immutable Thrift request carrying one required station id, which can be made through Builder,
 * encoded or decoded by ADAPTER against a Thrifty Protocol, and passed between Android components
 * as a Parcelable. Decoding feeds each recognised field into a fresh Builder, and build() rejects
 * the result if the id never arrived, so every adapter-produced instance has a non-null id. The
 * Parcel path skips Builder and reads the value back directly.
 */
package org.valrivik.plugin.transport.thrift;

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

@SuppressWarnings("all")
public final class TransportStationDetailRequest implements Struct, Parcelable {
  /**
   * Class loader handed to Parcel.readValue so that stored values are resolved against this
   * class's loader.
   */
  private static final ClassLoader CLASS_LOADER = TransportStationDetailRequest.class.getClassLoader();

  public final String stationId;

  private TransportStationDetailRequest(Builder builder) {
    this.stationId = builder.stationId;
  }

  public static final Creator<TransportStationDetailRequest> CREATOR = new Creator<TransportStationDetailRequest>() {
    @Override
    public TransportStationDetailRequest createFromParcel(Parcel parcel) {
      return new TransportStationDetailRequest(parcel);
    }

    @Override
    public TransportStationDetailRequest[] newArray(int size) {
      return new TransportStationDetailRequest[size];
    }
  };

  /**
   * One stateless adapter shared by all instances; write(Protocol) below delegates to it, and
   * readers call it to decode new instances.
   */
  public static final Adapter<TransportStationDetailRequest, Builder> ADAPTER = new TransportStationDetailRequestAdapter();

  /**
   * Must read values in the same order writeToParcel writes them; here there is only the id.
   */
  private TransportStationDetailRequest(Parcel in) {
    this.stationId = (String) in.readValue(CLASS_LOADER);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(stationId);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (o == null) return false;
    if (!(o instanceof TransportStationDetailRequest)) return false;
    TransportStationDetailRequest that = (TransportStationDetailRequest) o;
    return (this.stationId == that.stationId || this.stationId.equals(that.stationId));
  }

  @Override
  public int hashCode() {
    // Mixes the id's hash into a fixed seed by XOR and then multiply, with int overflow wrapping
    // silently; e.g. an id whose hashCode is 0 yields 16777619 * 0x811c9dc5 truncated to 32 bits.
    int hashCode = 16777619;
    hashCode ^= stationId.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "TransportStationDetailRequest{" +
        "stationId=" + stationId +
        "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class TransportStationDetailRequestAdapter implements Adapter<TransportStationDetailRequest, Builder> {
    @Override
    public void write(Protocol protocol, TransportStationDetailRequest struct) throws IOException {
      protocol.writeStructBegin("TransportStationDetailRequest");
      // Field id 1 with type STRING is what the reader below matches on, so changing either here
      // breaks decoding on the other side.
      protocol.writeFieldBegin("stationId", 1, TType.STRING);
      protocol.writeString(struct.stationId);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public TransportStationDetailRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      // Reads fields in whatever order they arrive until the STOP marker; a repeated id 1 simply
      // overwrites the earlier value in the builder.
      while (true) {
        FieldMetadata f = protocol.readFieldBegin();
        if (f.typeId == TType.STOP) {
          break;
        }
        switch (f.fieldId) {
          case 1:
            // A field 1 with some other wire type is skipped rather than read, so build() then
            // fails unless a proper string field also arrives.
            if (f.typeId == TType.STRING) {
              builder.stationId(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, f.typeId);
            }
            break;
          // Unknown field ids are skipped whole, so messages carrying extra fields still decode.
          default:
            ProtocolUtil.skip(protocol, f.typeId);
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }

    @Override
    public TransportStationDetailRequest read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }

  public static final class Builder implements StructBuilder<TransportStationDetailRequest> {
    private String stationId;

    public Builder() {
    }

    public Builder(TransportStationDetailRequest struct) {
      this.stationId = struct.stationId;
    }

    /**
     * Rejects null at the call site; build() checks again because this setter may never have been
     * called.
     */
    public Builder stationId(String stationId) {
      if (stationId == null) {
        throw new NullPointerException("Required field 'stationId' cannot be null");
      }
      this.stationId = stationId;
      return this;
    }

    @Override
    public TransportStationDetailRequest build() {
      if (this.stationId == null) {
        throw new IllegalStateException("Required field 'stationId' is missing");
      }
      return new TransportStationDetailRequest(this);
    }

    @Override
    public void reset() {
      // Clears the id so the builder can be reused; build() then fails until stationId is set
      // again.
      this.stationId = null;
    }
  }
}
