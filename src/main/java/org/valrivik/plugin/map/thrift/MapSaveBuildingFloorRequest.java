/*
 * Holds a request to save one map building floor, with an optional remove flag, and converts it to
 * and from the Thrift wire format and Android Parcels. Instances are made only through Builder,
 * either directly or by the adapter, which reads fields into a Builder and calls build() at the
 * end. The adapter writes field 1 (the floor struct) and field 2 (the Boolean) and reads them back
 * by id, skipping anything else. writeToParcel and the Parcel constructor use the same field
 * order, so they must change together.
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

public final class MapSaveBuildingFloorRequest implements Struct, Parcelable {
  public static final Adapter<MapSaveBuildingFloorRequest, Builder> ADAPTER = new MapSaveBuildingFloorRequestAdapter();

  public static final Parcelable.Creator<MapSaveBuildingFloorRequest> CREATOR = new Parcelable.Creator<MapSaveBuildingFloorRequest>() {
    @Override
    public MapSaveBuildingFloorRequest createFromParcel(Parcel in) {
      return new MapSaveBuildingFloorRequest(in);
    }

    @Override
    public MapSaveBuildingFloorRequest[] newArray(int size) {
      return new MapSaveBuildingFloorRequest[size];
    }
  };

  private static final ClassLoader CLASS_LOADER = MapSaveBuildingFloorRequest.class.getClassLoader();

  /**
   * The map building floor to save
   */
  public final MapBuildingFloor mapBuildingFloor;

  /**
   * Null when the flag was never set; the adapter then leaves field 2 out of the encoded struct.
   */
  public final Boolean remove;

  private MapSaveBuildingFloorRequest(Builder builder) {
    this.mapBuildingFloor = builder.mapBuildingFloor;
    this.remove = builder.remove;
  }

  private MapSaveBuildingFloorRequest(Parcel in) {
    // Values are read back in the exact order writeToParcel wrote them, and readValue uses the
    // class loader to resolve the nested floor's class.
    mapBuildingFloor = (MapBuildingFloor) in.readValue(CLASS_LOADER);
    remove = (Boolean) in.readValue(CLASS_LOADER);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(mapBuildingFloor);
    dest.writeValue(remove);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof MapSaveBuildingFloorRequest)) return false;
    MapSaveBuildingFloorRequest that = (MapSaveBuildingFloorRequest) o;
    return (this.mapBuildingFloor == that.mapBuildingFloor || this.mapBuildingFloor.equals(that.mapBuildingFloor))
        && (this.remove == that.remove || (this.remove != null && this.remove.equals(that.remove)));
  }

  @Override
  public int hashCode() {
    // Starts from a fixed seed and, for each field in declaration order, XORs in that field's hash
    // and then multiplies by a fixed constant, so the field order changes the result; a null
    // remove contributes 0.
    int hashCode = 16777619;
    hashCode ^= mapBuildingFloor.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (remove == null) ? 0 : remove.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "MapSaveBuildingFloorRequest{"
        + "mapBuildingFloor=" + mapBuildingFloor
        + ", remove=" + remove
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<MapSaveBuildingFloorRequest> {
    private MapBuildingFloor mapBuildingFloor;

    private Boolean remove;

    public Builder() {
    }

    /**
     * Copies both references from an existing request, so the new builder shares the same floor
     * object but can change fields without touching the original.
     */
    public Builder(MapSaveBuildingFloorRequest request) {
      this.mapBuildingFloor = request.mapBuildingFloor;
      this.remove = request.remove;
    }

    @Override
    public MapSaveBuildingFloorRequest build() {
      // The setter already rejects null, so this fires only when mapBuildingFloor was never set or
      // reset() cleared it.
      if (mapBuildingFloor == null) {
        throw new IllegalStateException("Required field 'mapBuildingFloor' is missing");
      }
      return new MapSaveBuildingFloorRequest(this);
    }

    /**
     * The map building floor to save
     */
    public Builder mapBuildingFloor(MapBuildingFloor mapBuildingFloor) {
      if (mapBuildingFloor == null) throw new NullPointerException("Required field 'mapBuildingFloor' cannot be null");
      this.mapBuildingFloor = mapBuildingFloor;
      return this;
    }

    public Builder remove(Boolean remove) {
      this.remove = remove;
      return this;
    }

    @Override
    public void reset() {
      // Clears both fields, after which build() throws until a floor is set again.
      this.mapBuildingFloor = null;
      this.remove = null;
    }
  }

  private static final class MapSaveBuildingFloorRequestAdapter implements Adapter<MapSaveBuildingFloorRequest, Builder> {
    @Override
    public void write(Protocol protocol, MapSaveBuildingFloorRequest struct) throws IOException {
      protocol.writeStructBegin("MapSaveBuildingFloorRequest");
      protocol.writeFieldBegin("mapBuildingFloor", 1, TType.STRUCT);
      MapBuildingFloor.ADAPTER.write(protocol, struct.mapBuildingFloor);
      protocol.writeFieldEnd();
      // remove is optional on the wire: a null value writes nothing, and a reader that never sees
      // field 2 leaves it null.
      if (struct.remove != null) {
        protocol.writeFieldBegin("remove", 2, TType.BOOL);
        protocol.writeBool(struct.remove);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapSaveBuildingFloorRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      // Reads fields until the STOP marker; fields may arrive in any order, and a repeated id
      // overwrites the earlier value in the builder.
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        // An id or type that does not match is skipped, not rejected: for example, a field 1
        // tagged I32, or a field 3 of any type, is consumed by ProtocolUtil.skip and the loop
        // moves on.
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.STRUCT) {
              MapBuildingFloor mapBuildingFloor = MapBuildingFloor.ADAPTER.read(protocol);
              builder.mapBuildingFloor(mapBuildingFloor);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.BOOL) {
              Boolean remove = protocol.readBool();
              builder.remove(remove);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throws IllegalStateException if field 1 never appeared, unless the supplied builder
      // already held a floor.
      return builder.build();
    }

    @Override
    public MapSaveBuildingFloorRequest read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }
}
