/*
 * Holds one building floor as an immutable value that can be encoded and decoded through a Thrift
 * Protocol by the nested adapter, or packed into an Android Parcel. Instances come from
 * Builder.build(), from the adapter's read loop, which feeds decoded fields into a Builder, or
 * from CREATOR reading a Parcel. buildingId and floor are required, and the Builder setters and
 * build() enforce that. buildingFloorId and buildingParameters may be null and are left out of the
 * encoding when they are. Field ids 1 to 4 tie each field to its encoded form, and Parcel writes
 * and reads follow one fixed order.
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

@SuppressWarnings("all") public final class MapBuildingFloor implements Struct, Parcelable {
  /**
   * Shared adapter: write() here delegates to it, and MapBuildingFloorsResponse uses it for each
   * element of its floor list.
   */
  public static final Adapter<MapBuildingFloor, Builder> ADAPTER = new MapBuildingFloorAdapter();

  public final String buildingFloorId;

  public final String buildingId;

  public final Integer floor;

  public final MapBuildingParameters buildingParameters;

  /**
   * Copies the builder's values by reference; build() calls it only after checking the required
   * fields.
   */
  private MapBuildingFloor(Builder builder) {
    this.buildingFloorId = builder.buildingFloorId;
    this.buildingId = builder.buildingId;
    this.floor = builder.floor;
    this.buildingParameters = builder.buildingParameters;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof MapBuildingFloor)) return false;
    MapBuildingFloor o = (MapBuildingFloor) other;
    // buildingId and floor are dereferenced without a null guard, which relies on them being
    // non-null. The optional fields check for null first. The reference test first also makes two
    // nulls count as equal.
    return (this.buildingFloorId == o.buildingFloorId || (this.buildingFloorId != null && this.buildingFloorId.equals(o.buildingFloorId)))
      && (this.buildingId == o.buildingId || this.buildingId.equals(o.buildingId))
      && (this.floor == o.floor || this.floor.equals(o.floor))
      && (this.buildingParameters == o.buildingParameters || (this.buildingParameters != null && this.buildingParameters.equals(o.buildingParameters)));
  }

  @Override
  public int hashCode() {
    // Starts at 16777619 and, for each field in declaration order, xors in its hash (0 for a null
    // optional) and then multiplies by 0x811c9dc5, letting int overflow wrap.
    int hashCode = 16777619;
    hashCode ^= (buildingFloorId == null) ? 0 : buildingFloorId.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= buildingId.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= floor.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (buildingParameters == null) ? 0 : buildingParameters.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "MapBuildingFloor{"
        + "buildingFloorId=" + buildingFloorId
        + ", buildingId=" + buildingId
        + ", floor=" + floor
        + ", buildingParameters=" + buildingParameters
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class MapBuildingFloorAdapter implements Adapter<MapBuildingFloor, Builder> {
    @Override
    public void write(Protocol protocol, MapBuildingFloor struct) throws IOException {
      protocol.writeStructBegin("MapBuildingFloor");
      // A null optional field is omitted entirely, so read() leaves it null.
      if (struct.buildingFloorId != null) {
        protocol.writeFieldBegin("buildingFloorId", 1, TType.STRING);
        protocol.writeString(struct.buildingFloorId);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldBegin("buildingId", 2, TType.STRING);
      protocol.writeString(struct.buildingId);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("floor", 3, TType.I32);
      // Unboxes floor, so this relies on floor being non-null.
      protocol.writeI32(struct.floor);
      protocol.writeFieldEnd();
      if (struct.buildingParameters != null) {
        protocol.writeFieldBegin("buildingParameters", 4, TType.STRUCT);
        MapBuildingParameters.ADAPTER.write(protocol, struct.buildingParameters);
        protocol.writeFieldEnd();
      }
      // The stop marker is what ends the reader's field loop.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapBuildingFloor read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        // Fields may arrive in any order. Each known id is accepted only with its expected type.
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.STRING) {
              builder.buildingFloorId(protocol.readString());
            } else {
              // A wrong type is skipped, not rejected. For example, field 3 arriving as STRING is
              // skipped, floor stays unset, and build() then throws IllegalStateException.
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.STRING) {
              builder.buildingId(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.I32) {
              builder.floor(protocol.readI32());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == TType.STRUCT) {
              builder.buildingParameters(MapBuildingParameters.ADAPTER.read(protocol));
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            // Ids other than 1 to 4 are skipped, so extra fields in the input do not stop
            // decoding.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // If a field id repeats, the later value overwrites the earlier one.
      return builder.build();
    }

    @Override
    public MapBuildingFloor read(Protocol protocol) throws IOException {
      // Uses a fresh Builder for each call, so separate reads share no state.
      return read(protocol, new MapBuildingFloor.Builder());
    }
  }

  /**
   * Required setters reject null at once, while build() catches required fields that were never
   * set.
   */
  public static final class Builder implements StructBuilder<MapBuildingFloor> {
    private String buildingFloorId;

    private String buildingId;

    private Integer floor;

    private MapBuildingParameters buildingParameters;

    public Builder() {
    }

    /**
     * Starts from an existing struct's values so a changed copy can be built.
     */
    public Builder(MapBuildingFloor struct) {
      this.buildingFloorId = struct.buildingFloorId;
      this.buildingId = struct.buildingId;
      this.floor = struct.floor;
      this.buildingParameters = struct.buildingParameters;
    }

    public Builder buildingFloorId(String buildingFloorId) {
      this.buildingFloorId = buildingFloorId;
      return this;
    }

    public Builder buildingId(String buildingId) {
      if (buildingId == null) {
        throw new NullPointerException("Required field 'buildingId' cannot be null");
      }
      this.buildingId = buildingId;
      return this;
    }

    public Builder floor(Integer floor) {
      if (floor == null) {
        throw new NullPointerException("Required field 'floor' cannot be null");
      }
      this.floor = floor;
      return this;
    }

    public Builder buildingParameters(MapBuildingParameters buildingParameters) {
      this.buildingParameters = buildingParameters;
      return this;
    }

    @Override
    public MapBuildingFloor build() {
      if (buildingId == null) {
        throw new IllegalStateException("Required field 'buildingId' is missing");
      }
      if (floor == null) {
        throw new IllegalStateException("Required field 'floor' is missing");
      }
      return new MapBuildingFloor(this);
    }

    /**
     * Clears every field so the builder can be reused; build() then fails until buildingId and
     * floor are set again.
     */
    @Override
    public void reset() {
      this.buildingFloorId = null;
      this.buildingId = null;
      this.floor = null;
      this.buildingParameters = null;
    }
  }

  /**
   * Passed to readValue so that classes inside the parcel, such as MapBuildingParameters, can be
   * resolved.
   */
  private static final ClassLoader CLASS_LOADER = MapBuildingFloor.class.getClassLoader();

  public static final Parcelable.Creator<MapBuildingFloor> CREATOR = new Parcelable.Creator<MapBuildingFloor>() {
    @Override
    public MapBuildingFloor createFromParcel(Parcel in) {
      return new MapBuildingFloor(in);
    }

    @Override
    public MapBuildingFloor[] newArray(int size) {
      return new MapBuildingFloor[size];
    }
  };

  /**
   * Must read in exactly the order writeToParcel writes, or values land in the wrong fields and
   * the casts fail.
   */
  private MapBuildingFloor(Parcel in) {
    this.buildingFloorId = (String) in.readValue(CLASS_LOADER);
    this.buildingId = (String) in.readValue(CLASS_LOADER);
    this.floor = (Integer) in.readValue(CLASS_LOADER);
    this.buildingParameters = (MapBuildingParameters) in.readValue(CLASS_LOADER);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeValue records each value's kind, so null optional fields come back as null.
    dest.writeValue(buildingFloorId);
    dest.writeValue(buildingId);
    dest.writeValue(floor);
    dest.writeValue(buildingParameters);
  }
}
