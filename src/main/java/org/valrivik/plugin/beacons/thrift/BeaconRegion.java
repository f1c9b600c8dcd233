/*
 * Describes a beacon region by seven optional values: two strings, two 32-bit integers and three
 * doubles, each of which may be null. Builder collects them with plain setters and no checks, so
 * build always succeeds, even with every field null. Two encodings are kept. writeToParcel and the
 * Parcel constructor move all seven values in one fixed order. The adapter writes only non-null
 * fields to a Thrift protocol under fixed field IDs and reads them back by those IDs. equals,
 * hashCode and toString cover all seven fields and treat null as a value.
 */
package org.valrivik.plugin.beacons.thrift;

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

public final class BeaconRegion implements Struct, Parcelable {
  /**
   * Used by the Parcel constructor so each readValue resolves boxed values with this class's
   * loader.
   */
  private static final ClassLoader CLASS_LOADER = BeaconRegion.class.getClassLoader();

  public static final Parcelable.Creator<BeaconRegion> CREATOR = new Parcelable.Creator<BeaconRegion>() {
    @Override
    public BeaconRegion createFromParcel(Parcel source) {
      return new BeaconRegion(source);
    }

    @Override
    public BeaconRegion[] newArray(int size) {
      return new BeaconRegion[size];
    }
  };

  /**
   * ID of the Beacon Group the region belongs to
   */
  public final String id;

  /**
   * Universally unique identifier for the device
   */
  public final String uuid;

  /**
   * Secondary identifier for the device
   */
  public final Integer major;

  /**
   * Tertiary identifier for the device
   */
  public final Integer minor;

  /**
   * Latitude of the center of the region
   */
  public final Double centerLat;

  /**
   * Longitude of the center of the region
   */
  public final Double centerLon;

  /**
   * Indication of the scale of the region
   */
  public final Double radius;

  /**
   * Shared adapter with no state of its own, used by write and by any caller decoding a region
   * from a protocol.
   */
  public static final Adapter<BeaconRegion, Builder> ADAPTER = new BeaconRegionAdapter();

  private BeaconRegion(Builder builder) {
    this.id = builder.id;
    this.uuid = builder.uuid;
    this.major = builder.major;
    this.minor = builder.minor;
    this.centerLat = builder.centerLat;
    this.centerLon = builder.centerLon;
    this.radius = builder.radius;
  }

  /**
   * Reads in exactly the order writeToParcel writes; changing either order without the other would
   * put values into the wrong fields or fail the casts.
   */
  private BeaconRegion(Parcel in) {
    this.id = (String) in.readValue(CLASS_LOADER);
    this.uuid = (String) in.readValue(CLASS_LOADER);
    this.major = (Integer) in.readValue(CLASS_LOADER);
    this.minor = (Integer) in.readValue(CLASS_LOADER);
    this.centerLat = (Double) in.readValue(CLASS_LOADER);
    this.centerLon = (Double) in.readValue(CLASS_LOADER);
    this.radius = (Double) in.readValue(CLASS_LOADER);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Parcel.writeValue records null as well as boxed values, so absent fields come back as null
    // after the round trip.
    dest.writeValue(this.id);
    dest.writeValue(this.uuid);
    dest.writeValue(this.major);
    dest.writeValue(this.minor);
    dest.writeValue(this.centerLat);
    dest.writeValue(this.centerLon);
    dest.writeValue(this.radius);
  }

  @Override
  public int describeContents() {
      return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof BeaconRegion)) return false;
    BeaconRegion other = (BeaconRegion) o;
    // Each field matches if both sides are the same reference, including both null, or this side
    // is non-null and equals the other; a null on one side only fails.
    return (this.id == other.id || (this.id != null && this.id.equals(other.id)))
         && (this.uuid == other.uuid || (this.uuid != null && this.uuid.equals(other.uuid)))
         && (this.major == other.major || (this.major != null && this.major.equals(other.major)))
         && (this.minor == other.minor || (this.minor != null && this.minor.equals(other.minor)))
         && (this.centerLat == other.centerLat || (this.centerLat != null && this.centerLat.equals(other.centerLat)))
         && (this.centerLon == other.centerLon || (this.centerLon != null && this.centerLon.equals(other.centerLon)))
         && (this.radius == other.radius || (this.radius != null && this.radius.equals(other.radius)));
  }

  @Override
  public int hashCode() {
    // Folds in each field in declaration order by XOR then multiply, using 0 for a null field, so
    // the code depends on both the values and their positions; int overflow wraps.
    int code = 16777619;
    code ^= (this.id == null) ? 0 : this.id.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.uuid == null) ? 0 : this.uuid.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.major == null) ? 0 : this.major.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.minor == null) ? 0 : this.minor.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.centerLat == null) ? 0 : this.centerLat.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.centerLon == null) ? 0 : this.centerLon.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.radius == null) ? 0 : this.radius.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("BeaconRegion{");
    builder.append("id=").append(this.id);
    builder.append(", uuid=").append(this.uuid);
    builder.append(", major=").append(this.major);
    builder.append(", minor=").append(this.minor);
    builder.append(", centerLat=").append(this.centerLat);
    builder.append(", centerLon=").append(this.centerLon);
    builder.append(", radius=").append(this.radius);
    return builder.append('}').toString();
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<BeaconRegion> {
    /**
     * Builder fields mirror the struct's and start null; none of them is required.
     */
    private String id;

    private String uuid;

    private Integer major;

    private Integer minor;

    private Double centerLat;

    private Double centerLon;

    private Double radius;

    public Builder() {
    }

    /**
     * Copies all seven references, so a built region can be edited into a new one without touching
     * the original.
     */
    public Builder(BeaconRegion struct) {
      this.id = struct.id;
      this.uuid = struct.uuid;
      this.major = struct.major;
      this.minor = struct.minor;
      this.centerLat = struct.centerLat;
      this.centerLon = struct.centerLon;
      this.radius = struct.radius;
    }

    /**
     * ID of the Beacon Group the region belongs to
     */
    public Builder id(String id) {
      this.id = id;
      return this;
    }

    /**
     * Universally unique identifier for the device
     */
    public Builder uuid(String uuid) {
      this.uuid = uuid;
      return this;
    }

    /**
     * Secondary identifier for the device
     */
    public Builder major(Integer major) {
      this.major = major;
      return this;
    }

    /**
     * Tertiary identifier for the device
     */
    public Builder minor(Integer minor) {
      this.minor = minor;
      return this;
    }

    /**
     * Latitude of the center of the region
     */
    public Builder centerLat(Double centerLat) {
      this.centerLat = centerLat;
      return this;
    }

    /**
     * Longitude of the center of the region
     */
    public Builder centerLon(Double centerLon) {
      this.centerLon = centerLon;
      return this;
    }

    /**
     * Indication of the scale of the region
     */
    public Builder radius(Double radius) {
      this.radius = radius;
      return this;
    }

    @Override
    public BeaconRegion build() {
      // No field is checked, so an empty builder yields a region with all fields null.
      return new BeaconRegion(this);
    }

    @Override
    public void reset() {
      // Clears every field so the builder can be reused for another region.
      this.id = null;
      this.uuid = null;
      this.major = null;
      this.minor = null;
      this.centerLat = null;
      this.centerLon = null;
      this.radius = null;
    }
  }

  private static final class BeaconRegionAdapter implements Adapter<BeaconRegion, Builder> {
    @Override
    public void write(Protocol protocol, BeaconRegion struct) throws IOException {
      protocol.writeStructBegin("BeaconRegion");
      // Each field is written only when non-null; a region with every field null encodes as just
      // the struct markers and the stop marker.
      if (struct.id != null) {
        // Field IDs are fixed and do not follow declaration order: id is 9, uuid 1, major 4, minor
        // 5, centerLat 6, centerLon 7, radius 8; read must use the same numbers.
        protocol.writeFieldBegin("id", 9, TType.STRING);
        protocol.writeString(struct.id);
        protocol.writeFieldEnd();
      }
      if (struct.uuid != null) {
        protocol.writeFieldBegin("uuid", 1, TType.STRING);
        protocol.writeString(struct.uuid);
        protocol.writeFieldEnd();
      }
      if (struct.major != null) {
        protocol.writeFieldBegin("major", 4, TType.I32);
        // The Integer is unboxed here; the check above means it is non-null.
        protocol.writeI32(struct.major);
        protocol.writeFieldEnd();
      }
      if (struct.minor != null) {
        protocol.writeFieldBegin("minor", 5, TType.I32);
        protocol.writeI32(struct.minor);
        protocol.writeFieldEnd();
      }
      if (struct.centerLat != null) {
        protocol.writeFieldBegin("centerLat", 6, TType.DOUBLE);
        protocol.writeDouble(struct.centerLat);
        protocol.writeFieldEnd();
      }
      if (struct.centerLon != null) {
        protocol.writeFieldBegin("centerLon", 7, TType.DOUBLE);
        protocol.writeDouble(struct.centerLon);
        protocol.writeFieldEnd();
      }
      if (struct.radius != null) {
        protocol.writeFieldBegin("radius", 8, TType.DOUBLE);
        protocol.writeDouble(struct.radius);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public BeaconRegion read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        // Each pass reads one field header; the loop ends at STOP, and fields may arrive in any
        // order.
        FieldMetadata tag = protocol.readFieldBegin();
        if (tag.typeId == TType.STOP) {
          break;
        }
        switch (tag.fieldId) {
          // Matches by field ID, then checks the wire type: for example, a field 4 sent as STRING
          // is skipped and major stays null rather than being misread.
          case 9:
            if (tag.typeId == TType.STRING) {
              builder.id(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, tag.typeId);
            }
            break;
          case 1:
            if (tag.typeId == TType.STRING) {
              builder.uuid(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, tag.typeId);
            }
            break;
          case 4:
            if (tag.typeId == TType.I32) {
              builder.major(protocol.readI32());
            } else {
              ProtocolUtil.skip(protocol, tag.typeId);
            }
            break;
          case 5:
            if (tag.typeId == TType.I32) {
              builder.minor(protocol.readI32());
            } else {
              ProtocolUtil.skip(protocol, tag.typeId);
            }
            break;
          case 6:
            if (tag.typeId == TType.DOUBLE) {
              builder.centerLat(protocol.readDouble());
            } else {
              ProtocolUtil.skip(protocol, tag.typeId);
            }
            break;
          case 7:
            if (tag.typeId == TType.DOUBLE) {
              builder.centerLon(protocol.readDouble());
            } else {
              ProtocolUtil.skip(protocol, tag.typeId);
            }
            break;
          case 8:
            if (tag.typeId == TType.DOUBLE) {
              builder.radius(protocol.readDouble());
            } else {
              ProtocolUtil.skip(protocol, tag.typeId);
            }
            break;
          // IDs with no case here, such as 2 or 3, are skipped whole and the rest of the struct is
          // still read.
          default:
            ProtocolUtil.skip(protocol, tag.typeId);
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Fields never seen stay null in the builder, since no defaults are set.
      return builder.build();
    }

    @Override
    public BeaconRegion read(Protocol protocol) throws IOException {
      // Uses a fresh builder; passing an existing builder to the other read lets its preset values
      // stand unless the stream overrides them.
      return read(protocol, new Builder());
    }
  }
}
