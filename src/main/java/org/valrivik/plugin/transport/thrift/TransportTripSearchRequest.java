/*
 * Carries a search query made of two required stations, an origin and a destination, and converts
 * it to and from Thrift and Android Parcels. A Builder collects both stations, refusing null at
 * each setter, and build() throws until both are present. The nested adapter's read feeds decoded
 * fields into that same Builder, so an incoming message lacking either station fails when decoding
 * ends. The adapter writes field ids 1 and 2, matching the cases its read accepts.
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

public final class TransportTripSearchRequest implements Struct, Parcelable {
  public static final Adapter<TransportTripSearchRequest, Builder> ADAPTER = new TransportTripSearchRequestAdapter();

  /**
   * Passed to readValue so the Parcel can find the TransportStation class when restoring fields.
   */
  private static final ClassLoader CLASS_LOADER = org.valrivik.plugin.transport.thrift.TransportTripSearchRequest.class.getClassLoader();

  public final TransportStation fromStation;

  public final TransportStation toStation;

  /**
   * Reads fromStation then toStation, in the same order writeToParcel writes them; reversing only
   * one side would silently swap origin and destination, since both fields have the same type.
   */
  private TransportTripSearchRequest(Parcel in) {
    this.fromStation =  (TransportStation) in.readValue(CLASS_LOADER);
    this.toStation =  (TransportStation) in.readValue(CLASS_LOADER);
  }

  private TransportTripSearchRequest(Builder builder) {
    this.fromStation = builder.fromStation;
    this.toStation = builder.toStation;
  }

  public static final Parcelable.Creator<TransportTripSearchRequest> CREATOR = new Parcelable.Creator<TransportTripSearchRequest>() {
    public TransportTripSearchRequest createFromParcel(Parcel in) {
      return new TransportTripSearchRequest(in);
    }

    public TransportTripSearchRequest[] newArray(int size) {
      return new TransportTripSearchRequest[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(fromStation);
    dest.writeValue(toStation);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof TransportTripSearchRequest)) return false;
    TransportTripSearchRequest other = (TransportTripSearchRequest) o;
    // Both stations must match, by reference or by equals, and direction matters: a request from A
    // to B is not equal to one from B to A.
    return (this.fromStation == other.fromStation || this.fromStation.equals(other.fromStation))
      && (this.toStation == other.toStation || this.toStation.equals(other.toStation));
  }

  @Override
  public int hashCode() {
    // Xors in fromStation's hash, multiplies, then does the same with toStation; the multiply
    // between them means swapping the two stations generally changes the result, in line with
    // equals treating direction as significant.
    int hashCode = 16777619;
    hashCode ^= this.fromStation.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= this.toStation.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("TransportTripSearchRequest{");
    sb.append("fromStation=");
    sb.append(this.fromStation);
    sb.append(", toStation=");
    sb.append(this.toStation);
    sb.append("}");
    return sb.toString();
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<TransportTripSearchRequest> {
    private TransportStation fromStation;

    private TransportStation toStation;

    public Builder() {
    }

    /**
     * Copies both references, so changing one station and building gives a new request that shares
     * the other station object.
     */
    public Builder(TransportTripSearchRequest struct) {
      this.fromStation = struct.fromStation;
      this.toStation = struct.toStation;
    }

    public Builder fromStation(TransportStation fromStation) {
      if (fromStation == null) {
        throw new NullPointerException("Required field 'fromStation' cannot be null");
      }
      this.fromStation = fromStation;
      return this;
    }

    public Builder toStation(TransportStation toStation) {
      if (toStation == null) {
        throw new NullPointerException("Required field 'toStation' cannot be null");
      }
      this.toStation = toStation;
      return this;
    }

    /**
     * If both stations are missing, the exception names fromStation, because it is checked first.
     */
    public TransportTripSearchRequest build() {
      if (fromStation == null) {
        throw new IllegalStateException("Required field 'fromStation' is missing");
      }
      if (toStation == null) {
        throw new IllegalStateException("Required field 'toStation' is missing");
      }
      return new TransportTripSearchRequest(this);
    }

    @Override
    public void reset() {
      // After reset both stations must be set again before build() succeeds.
      this.fromStation = null;
      this.toStation = null;
    }
  }

  private static final class TransportTripSearchRequestAdapter implements Adapter<TransportTripSearchRequest, Builder> {
    @Override
    public void write(Protocol protocol, TransportTripSearchRequest struct) throws IOException {
      protocol.writeStructBegin("TransportTripSearchRequest");
      // Each station is written as a nested struct by TransportStation's own adapter, between its
      // field begin and end.
      protocol.writeFieldBegin("fromStation", 1, TType.STRUCT);
      TransportStation.ADAPTER.write(protocol, struct.fromStation);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("toStation", 2, TType.STRUCT);
      TransportStation.ADAPTER.write(protocol, struct.toStation);
      protocol.writeFieldEnd();
      // The stop marker ends the field list; read loops until it sees this marker.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public TransportTripSearchRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1: {
            // Id 1 with a non-struct type is skipped, which leaves fromStation unset so that
            // build() throws once the struct has been read.
            if (field.typeId == TType.STRUCT) {
              TransportStation fromStation = TransportStation.ADAPTER.read(protocol);
              builder.fromStation(fromStation);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 2: {
            if (field.typeId == TType.STRUCT) {
              TransportStation toStation = TransportStation.ADAPTER.read(protocol);
              builder.toStation(toStation);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          default: {
            // Ids this struct does not define are skipped, so messages with extra fields still
            // decode.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
          }
        }
        // Closing each field, skipped or not, keeps the read aligned with the protocol's framing.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }

    @Override
    public TransportTripSearchRequest read(Protocol protocol) throws IOException {
      // A fresh Builder per call means no station from an earlier read leaks in.
      return read(protocol, new Builder());
    }
  }
}
