/*
 * Holds a required id string and name string in an immutable value that travels through an Android
 * Parcel or a Thrift protocol stream. Builder rejects null in each setter and checks both values
 * again in build(). The adapter's read fills a Builder from the stream and calls build(), so a
 * stream lacking field 1 or 2 fails with IllegalStateException. Parcel reading and writing must
 * keep the same order, id then name.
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
 * Represents a type of map element, made of a string identifier and a name.
 */
public final class MapElementType implements Struct, Parcelable {
  private static final ClassLoader CLASS_LOADER = MapElementType.class.getClassLoader();
  /**
   * Android rebuilds instances from a Parcel through this creator, which calls the private Parcel
   * constructor.
   */
  public static final Parcelable.Creator<MapElementType> CREATOR = new Parcelable.Creator<MapElementType>() {
    @Override
    public MapElementType createFromParcel(Parcel in) {
      return new MapElementType(in);
    }

    @Override
    public MapElementType[] newArray(int size) {
      return new MapElementType[size];
    }
  };

  public static final Adapter<MapElementType, Builder> ADAPTER = new MapElementTypeAdapter();

  public final String id;

  public final String name;

  /**
   * Reads id and then name, the same order writeToParcel uses; swapping one side would exchange
   * the two strings.
   */
  private MapElementType(Parcel in) {
    this.id = (String) in.readValue(CLASS_LOADER);
    this.name = (String) in.readValue(CLASS_LOADER);
  }

  private MapElementType(Builder builder) {
    this.id = builder.id;
    this.name = builder.name;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeValue(this.id);
    out.writeValue(this.name);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof MapElementType)) return false;
        MapElementType o = (MapElementType) other;
    // Strings match by reference or by String.equals, which is case-sensitive, so "Road" and
    // "road" are not equal.
    if (this.id != o.id && !this.id.equals(o.id)) return false;
    if (this.name != o.name && !this.name.equals(o.name)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Mixes in id and then name by XOR and multiply; because of the ordering, swapping the two
    // strings generally changes the hash.
    int hash = 16777619;
    hash = (hash ^ id.hashCode()) * 0x811c9dc5;
    hash = (hash ^ name.hashCode()) * 0x811c9dc5;
    return hash;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("MapElementType{");
    // Produces text such as MapElementType{id=road, name=Road}.
    sb.append("id=").append(id);
    sb.append(", name=").append(name);
    sb.append("}");
    return sb.toString();
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Encodes the value as STRING fields 1 (id) and 2 (name), followed by a stop marker.
   */
  private static final class MapElementTypeAdapter implements Adapter<MapElementType, Builder> {
    @Override
    public void write(Protocol protocol, MapElementType struct) throws IOException {
      protocol.writeStructBegin("MapElementType");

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
    public MapElementType read(Protocol protocol, Builder builder) throws IOException {
      // Loops until STOP. Ids 1 and 2 with STRING type go to the builder; a wrong type or an
      // unknown id is skipped. A repeated id overwrites the earlier value.
      protocol.readStructBegin();

      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }

        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.STRING) {
              String _result = protocol.readString();
              builder.id(_result);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.STRING) {
              String _result = protocol.readString();
              builder.name(_result);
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
      // Throws IllegalStateException when id or name never arrived in the stream.
      return builder.build();
    }

    @Override
    public MapElementType read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }

  /**
   * Mutable staging object; setters reject null at once and build() rejects fields left unset.
   */
  public static final class Builder implements StructBuilder<MapElementType> {
    private String id;

    private String name;

    public Builder() {
    }

    /**
     * Copies both values from an existing instance, so a caller can build a modified copy.
     */
    public Builder(MapElementType struct) {
      this.id = struct.id;
      this.name = struct.name;
    }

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
    public MapElementType build() {
      if (id == null) {
        throw new IllegalStateException("Required field 'id' is missing");
      }
      if (name == null) {
        throw new IllegalStateException("Required field 'name' is missing");
      }
      return new MapElementType(this);
    }

    @Override
    public void reset() {
      this.id = null;
      this.name = null;
    }
  }
}
