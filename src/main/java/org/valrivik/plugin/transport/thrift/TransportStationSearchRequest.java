/*
 * Immutable Thrift request for a station search by a required name and an optional geographic
 * point, made through Builder, encoded and decoded by ADAPTER, and passable as an Android
 * Parcelable. Encoding always writes the name as field 1 and writes the point as field 2 only when
 * it is present. Decoding accepts fields in any order, skips unknown or mistyped ones, and leaves
 * build() to enforce that a name arrived. The nested point is handled by TransportGeoPoint's own
 * adapter in both directions.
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
public final class TransportStationSearchRequest implements Struct, Parcelable {
  private static final ClassLoader CLASS_LOADER = TransportStationSearchRequest.class.getClassLoader();

  public final String stationName;

  public final TransportGeoPoint geoPoint;

  private TransportStationSearchRequest(Builder builder) {
    this.stationName = builder.stationName;
    this.geoPoint = builder.geoPoint;
  }

  public static final Creator<TransportStationSearchRequest> CREATOR = new Creator<TransportStationSearchRequest>() {
    @Override
    public TransportStationSearchRequest createFromParcel(Parcel parcel) {
      return new TransportStationSearchRequest(parcel);
    }

    @Override
    public TransportStationSearchRequest[] newArray(int size) {
      return new TransportStationSearchRequest[size];
    }
  };

  public static final Adapter<TransportStationSearchRequest, Builder> ADAPTER = new TransportStationSearchRequestAdapter();

  /**
   * Reads the name and then the point, the same order writeToParcel uses; swapping either side
   * would cast a value to the wrong type.
   */
  private TransportStationSearchRequest(Parcel in) {
    this.stationName = (String) in.readValue(CLASS_LOADER);
    this.geoPoint = (TransportGeoPoint) in.readValue(CLASS_LOADER);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(stationName);
    dest.writeValue(geoPoint);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (o == null) return false;
    if (!(o instanceof TransportStationSearchRequest)) return false;
    TransportStationSearchRequest that = (TransportStationSearchRequest) o;
    // The name is compared directly while the point check tolerates null, so two requests without
    // points are equal whenever their names match.
    return (this.stationName == that.stationName || this.stationName.equals(that.stationName))
        && (this.geoPoint == that.geoPoint || (this.geoPoint != null && this.geoPoint.equals(that.geoPoint)));
  }

  @Override
  public int hashCode() {
    // Each field is XORed in and then multiplied by the same constant; an absent point contributes
    // 0 but still goes through its multiplication step.
    int hashCode = 16777619;
    hashCode ^= stationName.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (geoPoint == null) ? 0 : geoPoint.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "TransportStationSearchRequest{" +
        "stationName=" + stationName +
        ", geoPoint=" + geoPoint +
        "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class TransportStationSearchRequestAdapter implements Adapter<TransportStationSearchRequest, Builder> {
    @Override
    public void write(Protocol protocol, TransportStationSearchRequest struct) throws IOException {
      protocol.writeStructBegin("TransportStationSearchRequest");
      protocol.writeFieldBegin("stationName", 1, TType.STRING);
      protocol.writeString(struct.stationName);
      protocol.writeFieldEnd();
      // A null point is left off the wire rather than written as an empty struct, so readers never
      // see field 2 and leave the builder's point null.
      if (struct.geoPoint != null) {
        protocol.writeFieldBegin("geoPoint", 2, TType.STRUCT);
        TransportGeoPoint.ADAPTER.write(protocol, struct.geoPoint);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public TransportStationSearchRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata f = protocol.readFieldBegin();
        if (f.typeId == TType.STOP) {
          break;
        }
        switch (f.fieldId) {
          case 1:
            if (f.typeId == TType.STRING) {
              builder.stationName(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, f.typeId);
            }
            break;
          case 2:
            // The nested point is decoded by its own adapter, which consumes the inner struct
            // through its STOP marker before readFieldEnd runs here.
            if (f.typeId == TType.STRUCT) {
              builder.geoPoint(TransportGeoPoint.ADAPTER.read(protocol));
            } else {
              ProtocolUtil.skip(protocol, f.typeId);
            }
            break;
          // Unknown field ids are skipped whole so that extra fields from a sender do not break
          // decoding.
          default:
            ProtocolUtil.skip(protocol, f.typeId);
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throws IllegalStateException if no string field 1 was seen, even when a point was read.
      return builder.build();
    }

    @Override
    public TransportStationSearchRequest read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }

  public static final class Builder implements StructBuilder<TransportStationSearchRequest> {
    private String stationName;

    private TransportGeoPoint geoPoint;

    public Builder() {
    }

    /**
     * Copies both references from an existing request so a caller can change one field and build a
     * new instance.
     */
    public Builder(TransportStationSearchRequest struct) {
      this.stationName = struct.stationName;
      this.geoPoint = struct.geoPoint;
    }

    public Builder stationName(String stationName) {
      if (stationName == null) {
        throw new NullPointerException("Required field 'stationName' cannot be null");
      }
      this.stationName = stationName;
      return this;
    }

    /**
     * Unlike stationName, accepts null, which clears the optional point.
     */
    public Builder geoPoint(TransportGeoPoint geoPoint) {
      this.geoPoint = geoPoint;
      return this;
    }

    @Override
    public TransportStationSearchRequest build() {
      if (this.stationName == null) {
        throw new IllegalStateException("Required field 'stationName' is missing");
      }
      return new TransportStationSearchRequest(this);
    }

    @Override
    public void reset() {
      // Clears both fields so the builder can be reused; build() then fails until a name is set
      // again.
      this.stationName = null;
      this.geoPoint = null;
    }
  }
}
