/*
 * Pairs an optional MapItem with an optional MapLayer2 in an immutable value that travels through
 * an Android Parcel or a Thrift protocol stream. Either part may be null: the adapter writes only
 * the non-null parts, read leaves an absent part null, and equals, hashCode and toString all
 * accept null. The nested values are encoded by the MapItem and MapLayer2 adapters, so this
 * struct's stream form follows theirs.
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
 * MapEntry holds an optional map item and an optional map layer.
 */
public final class MapEntry implements Struct, Parcelable {
  private static final ClassLoader CLASS_LOADER = MapEntry.class.getClassLoader();
  /**
   * Android rebuilds instances from a Parcel through this creator, which calls the private Parcel
   * constructor.
   */
  public static final Parcelable.Creator<MapEntry> CREATOR = new Parcelable.Creator<MapEntry>() {
    @Override
    public MapEntry createFromParcel(Parcel in) {
      return new MapEntry(in);
    }

    @Override
    public MapEntry[] newArray(int size) {
      return new MapEntry[size];
    }
  };

  public static final Adapter<MapEntry, Builder> ADAPTER = new MapEntryAdapter();

  public final MapItem item;

  public final MapLayer2 layer;

  /**
   * Reads item and then layer, the order writeToParcel uses; a null written by writeValue comes
   * back from readValue as null.
   */
  private MapEntry(Parcel in) {
    this.item = (MapItem) in.readValue(CLASS_LOADER);
    this.layer = (MapLayer2) in.readValue(CLASS_LOADER);
  }

  private MapEntry(Builder builder) {
    this.item = builder.item;
    this.layer = builder.layer;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeValue(this.item);
    out.writeValue(this.layer);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof MapEntry)) return false;
        MapEntry o = (MapEntry) other;
    // Two nulls match by reference; if only this side is null, the guard returns false before
    // equals could be called on null.
    if (this.item != o.item && (this.item == null || !this.item.equals(o.item))) return false;
    if (this.layer != o.layer && (this.layer == null || !this.layer.equals(o.layer))) return false;
    return true;
  }

  @Override
  public int hashCode() {
    int hash = 16777619;
    // A null part is mixed in as 0, so every entry with both parts null has the same hash.
    hash = (hash ^ (item == null ? 0 : item.hashCode())) * 0x811c9dc5;
    hash = (hash ^ (layer == null ? 0 : layer.hashCode())) * 0x811c9dc5;
    return hash;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("MapEntry{");
    // A null part prints as the text null, as in MapEntry{item=null, layer=null}.
    sb.append("item=").append(item);
    sb.append(", layer=").append(layer);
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

  private static final class MapEntryAdapter implements Adapter<MapEntry, Builder> {
    @Override
    public void write(Protocol protocol, MapEntry struct) throws IOException {
      protocol.writeStructBegin("MapEntry");

      // Absent parts are left out of the stream entirely rather than written as empty structs;
      // item uses id 3 and layer uses id 4.
      if (struct.item != null) {
        protocol.writeFieldBegin("item", 3, TType.STRUCT);
        MapItem.ADAPTER.write(protocol, struct.item);
        protocol.writeFieldEnd();
      }
      if (struct.layer != null) {
        protocol.writeFieldBegin("layer", 4, TType.STRUCT);
        MapLayer2.ADAPTER.write(protocol, struct.layer);
        protocol.writeFieldEnd();
      }

      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapEntry read(Protocol protocol, Builder builder) throws IOException {
      // Loops until STOP. Id 3 or 4 with STRUCT type is decoded by the nested type's adapter; a
      // wrong type or an unknown id is skipped whole, together with any nested content.
      protocol.readStructBegin();

      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }

        switch (field.fieldId) {
          case 3:
            if (field.typeId == TType.STRUCT) {
              MapItem _result = MapItem.ADAPTER.read(protocol);
              builder.item(_result);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == TType.STRUCT) {
              MapLayer2 _result = MapLayer2.ADAPTER.read(protocol);
              builder.layer(_result);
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
      // build() performs no checks, so a stream holding only a STOP marker yields an entry with
      // both parts null.
      return builder.build();
    }

    @Override
    public MapEntry read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }

  /**
   * Unlike the builders of the required-field structs, these setters accept null, which clears
   * that part.
   */
  public static final class Builder implements StructBuilder<MapEntry> {
    private MapItem item;

    private MapLayer2 layer;

    public Builder() {
    }

    /**
     * Copies the references to the existing parts; the parts themselves are shared with the source
     * instance.
     */
    public Builder(MapEntry struct) {
      this.item = struct.item;
      this.layer = struct.layer;
    }

    public Builder item(MapItem item) {
      this.item = item;
      return this;
    }

    public Builder layer(MapLayer2 layer) {
      this.layer = layer;
      return this;
    }

    @Override
    public MapEntry build() {
      return new MapEntry(this);
    }

    @Override
    public void reset() {
      // Sets both parts back to null, so build() right after reset yields an empty entry.
      this.item = null;
      this.layer = null;
    }
  }
}
