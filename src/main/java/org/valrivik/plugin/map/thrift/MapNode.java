/*
 * Immutable point record with a required latitude and longitude and an optional id, floor, typeId
 * and connectedToId, which can move as an Android Parcel or through a Thrifty protocol.
 * Builder.build() and the nested adapter's read both reject a node that lacks either coordinate;
 * read fills a Builder from field headers before building. CREATOR rebuilds a node from a Parcel
 * without that check. write hands off to the shared ADAPTER, and Builder(MapNode) copies an
 * instance so it can be altered.
 */
package org.valrivik.plugin.map.thrift;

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
 * A MapNode is a point in a Map
 */
public final class MapNode implements Struct, Parcelable {
  /**
   * Every Parcel.readValue call in the Parcel constructor uses this loader to resolve the boxed
   * values.
   */
  private static final ClassLoader CLASS_LOADER = MapNode.class.getClassLoader();

  /**
   * Optional field 1, as are floor, typeId and connectedToId (fields 4 to 6). Null means unset,
   * and nothing is written for these fields.
   */
  public final String id;

  /**
   * Required field 2. latitude and longitude are the only fields that build() insists on.
   */
  public final Double latitude;

  public final Double longitude;

  public final Integer floor;

  public final String typeId;

  public final String connectedToId;

  /**
   * Takes the builder's values unchanged. It is reached only from build(), after both coordinates
   * have been checked.
   */
  private MapNode(Builder builder) {
    this.id = builder.id;
    this.latitude = builder.latitude;
    this.longitude = builder.longitude;
    this.floor = builder.floor;
    this.typeId = builder.typeId;
    this.connectedToId = builder.connectedToId;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The order here is the contract with the Parcel constructor. writeValue records a type tag,
    // so null optional fields come back as null.
    out.writeValue(this.id);
    out.writeValue(this.latitude);
    out.writeValue(this.longitude);
    out.writeValue(this.floor);
    out.writeValue(this.typeId);
    out.writeValue(this.connectedToId);
  }

  /**
   * Unparcelling goes through the Parcel constructor, so the coordinate checks in build() are not
   * applied on this path.
   */
  public static final Parcelable.Creator<MapNode> CREATOR = new Parcelable.Creator<MapNode>() {
    @Override
    public MapNode createFromParcel(Parcel in) {
      return new MapNode(in);
    }

    @Override
    public MapNode[] newArray(int size) {
      return new MapNode[size];
    }
  };

  private MapNode(Parcel in) {
    // The casts rely on writeToParcel's order. Swapping two lines in either method misreads every
    // later value.
    this.id = (String) in.readValue(CLASS_LOADER);
    this.latitude = (Double) in.readValue(CLASS_LOADER);
    this.longitude = (Double) in.readValue(CLASS_LOADER);
    this.floor = (Integer) in.readValue(CLASS_LOADER);
    this.typeId = (String) in.readValue(CLASS_LOADER);
    this.connectedToId = (String) in.readValue(CLASS_LOADER);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null) {
      return false;
    }
    if (!(other instanceof MapNode)) {
      return false;
    }

    MapNode that = (MapNode) other;

    // The coordinates compare with Double.equals, which works by bit pattern: 0.0 and -0.0 are
    // unequal, while two NaN values are equal. == on the boxes only matches the same object, so
    // equal values in separate boxes fall through to equals. The coordinates have no null guard,
    // since build() rejects null ones.
    return (this.id == that.id || (this.id != null && this.id.equals(that.id)))
        && (this.latitude == that.latitude || this.latitude.equals(that.latitude))
        && (this.longitude == that.longitude || this.longitude.equals(that.longitude))
        && (this.floor == that.floor || (this.floor != null && this.floor.equals(that.floor)))
        && (this.typeId == that.typeId || (this.typeId != null && this.typeId.equals(that.typeId)))
        && (this.connectedToId == that.connectedToId || (this.connectedToId != null && this.connectedToId.equals(that.connectedToId)));
  }

  @Override
  public int hashCode() {
    // FNV-1a style hash over all fields
    int code = 16777619;
    // Null optional fields contribute 0, and the int multiply wraps silently on overflow.
    code ^= (this.id == null) ? 0 : this.id.hashCode();
    code *= -2128831035;
    // Double.hashCode mixes the value's bits, which stays consistent with the bitwise equals
    // above; 0.0 and -0.0 hash apart.
    code ^= this.latitude.hashCode();
    code *= -2128831035;
    code ^= this.longitude.hashCode();
    code *= -2128831035;
    code ^= (this.floor == null) ? 0 : this.floor.hashCode();
    code *= -2128831035;
    code ^= (this.typeId == null) ? 0 : this.typeId.hashCode();
    code *= -2128831035;
    code ^= (this.connectedToId == null) ? 0 : this.connectedToId.hashCode();
    code *= -2128831035;
    return code;
  }

  @Override
  public String toString() {
    return "MapNode{"
        + "id=" + this.id
        + ", latitude=" + this.latitude
        + ", longitude=" + this.longitude
        + ", floor=" + this.floor
        + ", typeId=" + this.typeId
        + ", connectedToId=" + this.connectedToId
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    // All Thrift encoding is kept in the adapter, so this just forwards to it.
    ADAPTER.write(protocol, this);
  }

  /**
   * The adapter has no fields, so one shared instance serves every call.
   */
  public static final Adapter<MapNode, MapNode.Builder> ADAPTER = new MapNodeAdapter();

  @Override
  public int describeContents() {
    return 0;
  }

  private static final class MapNodeAdapter implements Adapter<MapNode, MapNode.Builder> {
    @Override
    public void write(Protocol protocol, MapNode struct) throws IOException {
      // Skips any optional field that is null. Field ids 1 to 6 and their wire types must match
      // the cases in read.
      protocol.writeStructBegin("MapNode");
      if (struct.id != null) {
        protocol.writeFieldBegin("id", 1, TType.STRING);
        protocol.writeString(struct.id);
        protocol.writeFieldEnd();
      }
      // The coordinates are written every time; writeDouble unboxes them.
      protocol.writeFieldBegin("latitude", 2, TType.DOUBLE);
      protocol.writeDouble(struct.latitude);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("longitude", 3, TType.DOUBLE);
      protocol.writeDouble(struct.longitude);
      protocol.writeFieldEnd();
      if (struct.floor != null) {
        protocol.writeFieldBegin("floor", 4, TType.I32);
        protocol.writeI32(struct.floor);
        protocol.writeFieldEnd();
      }
      if (struct.typeId != null) {
        protocol.writeFieldBegin("typeId", 5, TType.STRING);
        protocol.writeString(struct.typeId);
        protocol.writeFieldEnd();
      }
      if (struct.connectedToId != null) {
        protocol.writeFieldBegin("connectedToId", 6, TType.STRING);
        protocol.writeString(struct.connectedToId);
        protocol.writeFieldEnd();
      }
      // The reader stops only when it sees this marker.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapNode read(Protocol protocol, MapNode.Builder builder) throws IOException {
      protocol.readStructBegin();
      // Loops over field headers until STOP. An unknown id, or a known id with the wrong wire
      // type, is skipped so the stream stays aligned. A repeated field overwrites the earlier
      // value in the builder.
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          protocol.readStructEnd();
          // Throws IllegalStateException if latitude or longitude was absent from the input.
          return builder.build();
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.STRING) {
              String id = protocol.readString();
              builder.id(id);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.DOUBLE) {
              // readDouble returns a primitive that is boxed here, so the null check in the setter
              // cannot trip on this path.
              Double latitude = protocol.readDouble();
              builder.latitude(latitude);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.DOUBLE) {
              builder.longitude(protocol.readDouble());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == TType.I32) {
              Integer floor = protocol.readI32();
              builder.floor(floor);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 5:
            if (field.typeId == TType.STRING) {
              String typeId = protocol.readString();
              builder.typeId(typeId);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 6:
            if (field.typeId == TType.STRING) {
              String connectedToId = protocol.readString();
              builder.connectedToId(connectedToId);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        // Closes each field, whether read or skipped, before the next header.
        protocol.readFieldEnd();
      }
    }

    @Override
    public MapNode read(Protocol protocol) throws IOException {
      // Uses a new Builder so that no values carry over from an earlier read.
      return read(protocol, new MapNode.Builder());
    }
  }

  /**
   * Mutable and unsynchronized. Setters chain by returning this, and only latitude and longitude
   * refuse null.
   */
  public static final class Builder implements StructBuilder<MapNode> {
    private String id;

    private Double latitude;

    private Double longitude;

    private Integer floor;

    private String typeId;

    private String connectedToId;

    public Builder() {
    }

    /**
     * Copies every field of an existing node so that selected values can be changed before
     * build().
     */
    public Builder(MapNode struct) {
      this.id = struct.id;
      this.latitude = struct.latitude;
      this.longitude = struct.longitude;
      this.floor = struct.floor;
      this.typeId = struct.typeId;
      this.connectedToId = struct.connectedToId;
    }

    public MapNode.Builder id(String id) {
      this.id = id;
      return this;
    }

    public MapNode.Builder latitude(Double latitude) {
      // An explicit null is rejected here with NullPointerException. A coordinate that was never
      // set is caught later by build().
      if (latitude == null) {
        throw new NullPointerException("Required field 'latitude' cannot be null");
      }
      this.latitude = latitude;
      return this;
    }

    public MapNode.Builder longitude(Double longitude) {
      if (longitude == null) {
        throw new NullPointerException("Required field 'longitude' cannot be null");
      }
      this.longitude = longitude;
      return this;
    }

    public MapNode.Builder floor(Integer floor) {
      this.floor = floor;
      return this;
    }

    public MapNode.Builder typeId(String typeId) {
      this.typeId = typeId;
      return this;
    }

    public MapNode.Builder connectedToId(String connectedToId) {
      this.connectedToId = connectedToId;
      return this;
    }

    @Override
    public MapNode build() {
      // Example: new Builder().latitude(1.5).build() passes this check and throws at the longitude
      // check.
      if (latitude == null) {
        throw new IllegalStateException("Required field 'latitude' is missing");
      }
      if (longitude == null) {
        throw new IllegalStateException("Required field 'longitude' is missing");
      }
      return new MapNode(this);
    }

    @Override
    public void reset() {
      // After reset() the builder is empty, and build() fails until both coordinates are set
      // again.
      this.id = null;
      this.latitude = null;
      this.longitude = null;
      this.floor = null;
      this.typeId = null;
      this.connectedToId = null;
    }
  }
}
