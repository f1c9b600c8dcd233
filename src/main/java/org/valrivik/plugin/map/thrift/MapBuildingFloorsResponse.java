/*
 * Holds a required status code, optional lists of MapBuildingFloor and MapBuilding, and an
 * optional map from int to String. The nested adapter encodes these through a Thrift Protocol and
 * hands each list element to MapBuildingFloor.ADAPTER or MapBuilding.ADAPTER. It decodes by
 * filling a Builder whose build() requires statusCode. The lists and the map are exposed as
 * read-only views over whatever collections the Builder held. CREATOR and writeToParcel move the
 * same four fields through an Android Parcel in a fixed order.
 */
package org.valrivik.plugin.map.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.MapMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("all") public final class MapBuildingFloorsResponse implements Struct, Parcelable {
  /**
   * Shared adapter that write() here delegates to.
   */
  public static final Adapter<MapBuildingFloorsResponse, Builder> ADAPTER = new MapBuildingFloorsResponseAdapter();

  public final MapStatusCode statusCode;

  public final List<MapBuildingFloor> mapBuildingFloor;

  public final List<MapBuilding> buildings;

  public final Map<Integer, String> allFloors;

  private MapBuildingFloorsResponse(Builder builder) {
    this.statusCode = builder.statusCode;
    // unmodifiableList and unmodifiableMap give views, not copies: later changes to a collection
    // passed to the Builder show through these fields. Null stays null rather than becoming empty.
    this.mapBuildingFloor = builder.mapBuildingFloor == null ? null : Collections.unmodifiableList(builder.mapBuildingFloor);
    this.buildings = builder.buildings == null ? null : Collections.unmodifiableList(builder.buildings);
    this.allFloors = builder.allFloors == null ? null : Collections.unmodifiableMap(builder.allFloors);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof MapBuildingFloorsResponse)) return false;
    MapBuildingFloorsResponse o = (MapBuildingFloorsResponse) other;
    // statusCode is dereferenced directly, relying on build() having required it. The collection
    // fields compare element by element through List.equals and Map.equals.
    return (this.statusCode == o.statusCode || this.statusCode.equals(o.statusCode))
      && (this.mapBuildingFloor == o.mapBuildingFloor || (this.mapBuildingFloor != null && this.mapBuildingFloor.equals(o.mapBuildingFloor)))
      && (this.buildings == o.buildings || (this.buildings != null && this.buildings.equals(o.buildings)))
      && (this.allFloors == o.allFloors || (this.allFloors != null && this.allFloors.equals(o.allFloors)));
  }

  @Override
  public int hashCode() {
    // Uses the same xor-then-multiply mixing as MapBuildingFloor. List and map hashes are computed
    // from their contents, so hashing walks every floor, every building and every map entry.
    int hashCode = 16777619;
    hashCode ^= statusCode.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (mapBuildingFloor == null) ? 0 : mapBuildingFloor.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (buildings == null) ? 0 : buildings.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (allFloors == null) ? 0 : allFloors.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "MapBuildingFloorsResponse{"
        + "statusCode=" + statusCode
        + ", mapBuildingFloor=" + mapBuildingFloor
        + ", buildings=" + buildings
        + ", allFloors=" + allFloors
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class MapBuildingFloorsResponseAdapter implements Adapter<MapBuildingFloorsResponse, Builder> {
    @Override
    public void write(Protocol protocol, MapBuildingFloorsResponse struct) throws IOException {
      protocol.writeStructBegin("MapBuildingFloorsResponse");
      protocol.writeFieldBegin("statusCode", 1, TType.I32);
      // The enum goes out as its integer value; read() maps it back with findByValue.
      protocol.writeI32(struct.statusCode.value);
      protocol.writeFieldEnd();
      // A null list is omitted. An empty list is still written, with size 0, and reads back as an
      // empty list, not null.
      if (struct.mapBuildingFloor != null) {
        protocol.writeFieldBegin("mapBuildingFloor", 2, TType.LIST);
        // Element type and count come before the items so the reader can presize its list and loop
        // exactly that many times.
        protocol.writeListBegin(TType.STRUCT, struct.mapBuildingFloor.size());
        for (MapBuildingFloor _item0 : struct.mapBuildingFloor) {
          MapBuildingFloor.ADAPTER.write(protocol, _item0);
        }
        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      if (struct.buildings != null) {
        protocol.writeFieldBegin("buildings", 3, TType.LIST);
        protocol.writeListBegin(TType.STRUCT, struct.buildings.size());
        for (MapBuilding _item0 : struct.buildings) {
          MapBuilding.ADAPTER.write(protocol, _item0);
        }
        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      if (struct.allFloors != null) {
        protocol.writeFieldBegin("allFloors", 4, TType.MAP);
        // Each entry writes its key and then its value. The reader rebuilds a HashMap, so the
        // entry order on the wire does not matter.
        protocol.writeMapBegin(TType.I32, TType.STRING, struct.allFloors.size());
        for (Map.Entry<Integer, String> _item0 : struct.allFloors.entrySet()) {
          Integer _key0 = _item0.getKey();
          String _value0 = _item0.getValue();
          protocol.writeI32(_key0);
          protocol.writeString(_value0);
        }
        protocol.writeMapEnd();
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapBuildingFloorsResponse read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.I32) {
              int i32_0 = protocol.readI32();
              MapStatusCode value = MapStatusCode.findByValue(i32_0);
              // An integer with no matching MapStatusCode aborts the whole read with a
              // PROTOCOL_ERROR. A wrong field type, by contrast, is only skipped.
              if (value == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type MapStatusCode: " + i32_0);
              }
              builder.statusCode(value);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.LIST) {
              final ListMetadata _list0 = protocol.readListBegin();
              // Each element is built by MapBuildingFloor.ADAPTER.read. An element missing a
              // required field throws and fails the whole response. For example, in a list of 2
              // where the second lacks floor, IllegalStateException is thrown.
              final List<MapBuildingFloor> _result0 = new ArrayList<MapBuildingFloor>(_list0.size);
              for (int _i0 = 0; _i0 < _list0.size; ++_i0) {
                MapBuildingFloor _item0;
                _item0 = MapBuildingFloor.ADAPTER.read(protocol);
                _result0.add(_item0);
              }
              protocol.readListEnd();
              builder.mapBuildingFloor(_result0);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.LIST) {
              final ListMetadata _list1 = protocol.readListBegin();
              final List<MapBuilding> _result1 = new ArrayList<MapBuilding>(_list1.size);
              for (int _i1 = 0; _i1 < _list1.size; ++_i1) {
                MapBuilding _item1;
                _item1 = MapBuilding.ADAPTER.read(protocol);
                _result1.add(_item1);
              }
              protocol.readListEnd();
              builder.buildings(_result1);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == TType.MAP) {
              final MapMetadata _map2 = protocol.readMapBegin();
              // With duplicate keys, put keeps the last value. Entries (1,"A") and (1,"B") give
              // {1="B"}, one entry fewer than _map2.size.
              final Map<Integer, String> _result2 = new HashMap<Integer, String>(_map2.size);
              for (int _i2 = 0; _i2 < _map2.size; ++_i2) {
                Integer _key2;
                String _value2;
                int _item0;
                // Reads the key and then the value, matching the order write() uses.
                _item0 = protocol.readI32();
                _key2 = _item0;
                String _item1;
                _item1 = protocol.readString();
                _value2 = _item1;
                _result2.put(_key2, _value2);
              }
              protocol.readMapEnd();
              builder.allFloors(_result2);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            // Ids other than 1 to 4 are skipped, so extra fields do not stop decoding.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throws IllegalStateException unless a field 1 of type I32 was decoded.
      return builder.build();
    }

    @Override
    public MapBuildingFloorsResponse read(Protocol protocol) throws IOException {
      // A fresh Builder for each call keeps separate reads independent.
      return read(protocol, new MapBuildingFloorsResponse.Builder());
    }
  }

  /**
   * Holds the caller's collections by reference, without copying them.
   */
  public static final class Builder implements StructBuilder<MapBuildingFloorsResponse> {
    private MapStatusCode statusCode;

    private List<MapBuildingFloor> mapBuildingFloor;

    private List<MapBuilding> buildings;

    private Map<Integer, String> allFloors;

    public Builder() {
    }

    /**
     * The copied lists and map are the struct's read-only views, so calling add or put on them
     * throws UnsupportedOperationException. Building again wraps them a second time.
     */
    public Builder(MapBuildingFloorsResponse struct) {
      this.statusCode = struct.statusCode;
      this.mapBuildingFloor = struct.mapBuildingFloor;
      this.buildings = struct.buildings;
      this.allFloors = struct.allFloors;
    }

    /**
     * Required: null is rejected here at once, while a value that was never set is caught later by
     * build().
     */
    public Builder statusCode(MapStatusCode statusCode) {
      if (statusCode == null) {
        throw new NullPointerException("Required field 'statusCode' cannot be null");
      }
      this.statusCode = statusCode;
      return this;
    }

    public Builder mapBuildingFloor(List<MapBuildingFloor> mapBuildingFloor) {
      this.mapBuildingFloor = mapBuildingFloor;
      return this;
    }

    public Builder buildings(List<MapBuilding> buildings) {
      this.buildings = buildings;
      return this;
    }

    public Builder allFloors(Map<Integer, String> allFloors) {
      this.allFloors = allFloors;
      return this;
    }

    @Override
    public MapBuildingFloorsResponse build() {
      if (statusCode == null) {
        throw new IllegalStateException("Required field 'statusCode' is missing");
      }
      return new MapBuildingFloorsResponse(this);
    }

    /**
     * Clears every field for reuse; build() then fails until statusCode is set again.
     */
    @Override
    public void reset() {
      this.statusCode = null;
      this.mapBuildingFloor = null;
      this.buildings = null;
      this.allFloors = null;
    }
  }

  /**
   * Lets readValue resolve the enum and the element classes inside the lists.
   */
  private static final ClassLoader CLASS_LOADER = MapBuildingFloorsResponse.class.getClassLoader();

  public static final Parcelable.Creator<MapBuildingFloorsResponse> CREATOR = new Parcelable.Creator<MapBuildingFloorsResponse>() {
    @Override
    public MapBuildingFloorsResponse createFromParcel(Parcel in) {
      return new MapBuildingFloorsResponse(in);
    }

    @Override
    public MapBuildingFloorsResponse[] newArray(int size) {
      return new MapBuildingFloorsResponse[size];
    }
  };

  private MapBuildingFloorsResponse(Parcel in) {
    // Must mirror the order in writeToParcel. The casts are unchecked, so the element types of the
    // lists and the map are not verified here.
    this.statusCode = (MapStatusCode) in.readValue(CLASS_LOADER);
    this.mapBuildingFloor = (List<MapBuildingFloor>) in.readValue(CLASS_LOADER);
    this.buildings = (List<MapBuilding>) in.readValue(CLASS_LOADER);
    this.allFloors = (Map<Integer, String>) in.readValue(CLASS_LOADER);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeValue records each value's kind and writes list and map elements one by one the same
    // way, so null fields come back as null.
    dest.writeValue(statusCode);
    dest.writeValue(mapBuildingFloor);
    dest.writeValue(buildings);
    dest.writeValue(allFloors);
  }
}
