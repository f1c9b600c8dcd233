/*
 * Immutable Thrift struct naming a building by an id and a display name, both required. Builder
 * rejects null for either field, and build() refuses to run until both are set. The nested adapter
 * writes both fields to a Thrift Protocol and reads them back through the Builder. The Parcelable
 * methods copy both fields across Android parcels.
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
 * Simple struct holding informations about a room's building
 * @uml.annotations equals=["id", "name"]
 * hashCode=["id", "name"]
 */
@SuppressWarnings("all")
public final class MapBuilding implements Struct, Parcelable {
  /**
   * Id of the building the room is into
   */
  public final String id;

  /**
   * Displayed name
   */
  public final String name;

  /**
   * Only build() calls this, after confirming both fields are set.
   */
  private MapBuilding(Builder builder) {
    this.id = builder.id;
    this.name = builder.name;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null) {
      return false;
    }
    if (other instanceof MapBuilding) {
      MapBuilding that = (MapBuilding) other;
      // Both fields are dereferenced without null checks, relying on build() having set them;
      // String.equals makes the comparison case-sensitive.
      return (this.id == that.id || this.id.equals(that.id))
          && (this.name == that.name || this.name.equals(that.name));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // XORs in the hash of id, multiplies, then does the same for name; neither can be null after
    // build(), so there is no null case.
    int code = 16777619;
    code ^= id.hashCode();
    code *= 0x811c9dc5;
    code ^= name.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    return "MapBuilding{"
        + "id=" + id + ", "
        + "name=" + name
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final Adapter<MapBuilding, Builder> ADAPTER = new MapBuildingAdapter();

  public static final Parcelable.Creator<MapBuilding> CREATOR = new Parcelable.Creator<MapBuilding>() {
    @Override
    public MapBuilding createFromParcel(Parcel in) {
        return new MapBuilding(in);
    }

    @Override
    public MapBuilding[] newArray(int size) {
        return new MapBuilding[size];
    }
  };

  private static final ClassLoader CLASS_LOADER = MapBuilding.class.getClassLoader();

  /**
   * Restores id, then name, in the order writeToParcel writes them; this path skips Builder's
   * checks.
   */
  private MapBuilding(Parcel in) {
    id =  (String) in.readValue(CLASS_LOADER);
    name =  (String) in.readValue(CLASS_LOADER);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(id);
    dest.writeValue(name);
  }

  /**
   * Setters chain by returning this; the copy constructor lets a changed copy be built from an
   * existing building.
   */
  public static final class Builder implements StructBuilder<MapBuilding> {
    private String id;

    private String name;

    public Builder() {
    }

    public Builder(MapBuilding source) {
      this.id = source.id;
      this.name = source.name;
    }

    /**
     * Both setters throw NullPointerException on null, so a field, once set, stays non-null until
     * reset().
     */
    public Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Required field 'id' cannot be null");
      }
      this.id = id;
      return this;
    }

    public Builder name(String name) {
      if (name == null) {
        throw new NullPointerException("Required field 'name' cannot be null");
      }
      this.name = name;
      return this;
    }

    @Override
    public MapBuilding build() {
      // id is checked first, so a builder with neither field set reports id as missing.
      if (id == null) {
          throw new IllegalStateException("Required field 'id' is missing");
      }
      if (name == null) {
          throw new IllegalStateException("Required field 'name' is missing");
      }
      return new MapBuilding(this);
    }

    @Override
    public void reset() {
      // Clears both fields; build() then fails until both are set again.
      this.id = null;
      this.name = null;
    }
  }

  private static final class MapBuildingAdapter implements Adapter<MapBuilding, Builder> {
    @Override
    public void write(Protocol protocol, MapBuilding struct) throws IOException {
      // Both fields are always written as STRING, with ids 1 and 2, followed by the STOP marker.
      protocol.writeStructBegin("MapBuilding");
      protocol.writeFieldBegin("id", 1, TType.STRING);
      protocol.writeString(struct.id);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("name", 2, TType.STRING);
      protocol.writeString(struct.name);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapBuilding read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    @Override
    public MapBuilding read(Protocol protocol, Builder builder) throws IOException {
      // Loops until STOP; a field of the wrong type or with an unknown id is skipped, and a
      // repeated id replaces the earlier value.
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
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
            if (field.typeId == TType.STRING) {
              String name = protocol.readString();
              builder.name(name);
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
      // Throws IllegalStateException if the message lacked either field; for example, a message
      // with only field 2 reports id missing.
      return builder.build();
    }
  }
}
