/*
 * Holds an immutable latitude and longitude pair and moves it three ways: through Thrift protocols
 * via the nested adapter, across Android components as a Parcelable, and into new instances
 * through Builder. The adapter's read fills a Builder field by field and ends with build, which
 * rejects a point missing either coordinate. Write emits both values as doubles under ids 1 and 2.
 * Parcels carry the same two values in the same order, latitude then longitude, so writeToParcel
 * and the Parcel constructor must change together.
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

/**
 * A point in degrees (WGS 84), near which TransportStationSearchRequest may look.
 */
@SuppressWarnings("all")
public final class TransportGeoPoint implements Struct, Parcelable {
  /**
   * Class loader handed to Parcel.readValue when the two Double values are read back.
   */
  private static final ClassLoader CLASS_LOADER = TransportGeoPoint.class.getClassLoader();

  public final Double latitude;

  public final Double longitude;

  private TransportGeoPoint(Builder builder) {
    this.latitude = builder.latitude;
    this.longitude = builder.longitude;
  }

  /**
   * createFromParcel goes through the Parcel constructor, not through Builder, so build's checks
   * do not run on this path.
   */
  public static final Creator<TransportGeoPoint> CREATOR = new Creator<TransportGeoPoint>() {
    @Override
    public TransportGeoPoint createFromParcel(Parcel parcel) {
      return new TransportGeoPoint(parcel);
    }

    @Override
    public TransportGeoPoint[] newArray(int size) {
      return new TransportGeoPoint[size];
    }
  };

  public static final Adapter<TransportGeoPoint, Builder> ADAPTER = new TransportGeoPointAdapter();

  /**
   * Reads in the order writeToParcel writes, latitude first; changing the order on one side only
   * would swap the coordinates.
   */
  private TransportGeoPoint(Parcel in) {
    this.latitude = (Double) in.readValue(CLASS_LOADER);
    this.longitude = (Double) in.readValue(CLASS_LOADER);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(latitude);
    dest.writeValue(longitude);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (o == null) return false;
    if (!(o instanceof TransportGeoPoint)) return false;
    TransportGeoPoint that = (TransportGeoPoint) o;
    // Identity is tried first, then Double.equals, which compares bit patterns: 0.0 and -0.0 are
    // unequal, and NaN equals NaN, unlike with ==.
    return (this.latitude == that.latitude || this.latitude.equals(that.latitude))
        && (this.longitude == that.longitude || this.longitude.equals(that.longitude));
  }

  @Override
  public int hashCode() {
    // Starts from a fixed seed, then for each field xors in its hash and multiplies by a constant,
    // wrapping on int overflow; because the fields are mixed in order, swapping latitude and
    // longitude gives a different hash.
    int hashCode = 16777619;
    hashCode ^= latitude.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= longitude.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "TransportGeoPoint{" +
        "latitude=" + latitude +
        ", longitude=" + longitude +
        "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class TransportGeoPointAdapter implements Adapter<TransportGeoPoint, Builder> {
    @Override
    public void write(Protocol protocol, TransportGeoPoint struct) throws IOException {
      // Writes both coordinates as doubles under ids 1 and 2, then the STOP marker that ends
      // read's loop.
      protocol.writeStructBegin("TransportGeoPoint");
      protocol.writeFieldBegin("latitude", 1, TType.DOUBLE);
      protocol.writeDouble(struct.latitude);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("longitude", 2, TType.DOUBLE);
      protocol.writeDouble(struct.longitude);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public TransportGeoPoint read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      // Reads fields in any order until STOP; ids 1 and 2 with another type, and any other id, are
      // skipped, and a repeated id keeps the last value set on the builder.
      while (true) {
        FieldMetadata f = protocol.readFieldBegin();
        if (f.typeId == TType.STOP) {
          break;
        }
        switch (f.fieldId) {
          case 1:
            if (f.typeId == TType.DOUBLE) {
              builder.latitude(protocol.readDouble());
            } else {
              ProtocolUtil.skip(protocol, f.typeId);
            }
            break;
          case 2:
            if (f.typeId == TType.DOUBLE) {
              builder.longitude(protocol.readDouble());
            } else {
              ProtocolUtil.skip(protocol, f.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, f.typeId);
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throws IllegalStateException when either coordinate never arrived with the DOUBLE type.
      return builder.build();
    }

    @Override
    public TransportGeoPoint read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }

  public static final class Builder implements StructBuilder<TransportGeoPoint> {
    private Double latitude;

    private Double longitude;

    public Builder() {
    }

    public Builder(TransportGeoPoint struct) {
      this.latitude = struct.latitude;
      this.longitude = struct.longitude;
    }

    /**
     * Null is refused at once; a coordinate that is never set is only caught in build.
     */
    public Builder latitude(Double latitude) {
      if (latitude == null) {
        throw new NullPointerException("Required field 'latitude' cannot be null");
      }
      this.latitude = latitude;
      return this;
    }

    public Builder longitude(Double longitude) {
      if (longitude == null) {
        throw new NullPointerException("Required field 'longitude' cannot be null");
      }
      this.longitude = longitude;
      return this;
    }

    @Override
    public TransportGeoPoint build() {
      if (this.latitude == null) {
        throw new IllegalStateException("Required field 'latitude' is missing");
      }
      if (this.longitude == null) {
        throw new IllegalStateException("Required field 'longitude' is missing");
      }
      return new TransportGeoPoint(this);
    }

    @Override
    public void reset() {
      this.latitude = null;
      this.longitude = null;
    }
  }
}
