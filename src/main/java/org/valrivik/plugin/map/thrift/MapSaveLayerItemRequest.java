/*
 * Wraps one map layer item to save, plus an optional remove flag, as an immutable value that can
 * be sent through a Thrift Protocol or an Android Parcel. Builder collects the fields and checks
 * that mapItem is set. The nested adapter encodes mapItem as struct field 1 through
 * MapItem.ADAPTER and remove as bool field 2. It decodes by filling a Builder in a loop over the
 * incoming fields, and write() hands this object to the shared adapter.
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

public final class MapSaveLayerItemRequest implements Struct, Parcelable {
  public static final Adapter<MapSaveLayerItemRequest, Builder> ADAPTER = new MapSaveLayerItemRequestAdapter();

  public static final Parcelable.Creator<MapSaveLayerItemRequest> CREATOR = new Parcelable.Creator<MapSaveLayerItemRequest>() {
    @Override
    public MapSaveLayerItemRequest createFromParcel(Parcel in) {
      return new MapSaveLayerItemRequest(in);
    }

    @Override
    public MapSaveLayerItemRequest[] newArray(int size) {
      return new MapSaveLayerItemRequest[size];
    }
  };

  /**
   * Passed to readValue so that nested values in the Parcel are loaded with this class's loader.
   */
  private static final ClassLoader CLASS_LOADER = MapSaveLayerItemRequest.class.getClassLoader();

  /**
   * The map layer item to save
   */
  public final MapItem mapItem;

  /**
   * Optional; null means the flag is absent rather than false, and equals and hashCode keep it
   * distinct from false.
   */
  public final Boolean remove;

  private MapSaveLayerItemRequest(Builder builder) {
    this.mapItem = builder.mapItem;
    this.remove = builder.remove;
  }

  private MapSaveLayerItemRequest(Parcel in) {
    mapItem = (MapItem) in.readValue(CLASS_LOADER);
    remove = (Boolean) in.readValue(CLASS_LOADER);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Written in field order; the Parcel constructor must read the same two values in this order.
    dest.writeValue(mapItem);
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
    if (!(o instanceof MapSaveLayerItemRequest)) return false;
    MapSaveLayerItemRequest that = (MapSaveLayerItemRequest) o;
    // A null remove equals only another null remove.
    return (this.mapItem == that.mapItem || this.mapItem.equals(that.mapItem))
        && (this.remove == that.remove || (this.remove != null && this.remove.equals(that.remove)));
  }

  @Override
  public int hashCode() {
    int hashCode = 16777619;
    hashCode ^= mapItem.hashCode();
    hashCode *= 0x811c9dc5;
    // A null remove adds 0, so a request with remove unset hashes differently from one with remove
    // false.
    hashCode ^= (remove == null) ? 0 : remove.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "MapSaveLayerItemRequest{"
        + "mapItem=" + mapItem
        + ", remove=" + remove
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<MapSaveLayerItemRequest> {
    private MapItem mapItem;

    private Boolean remove;

    public Builder() {
    }

    public Builder(MapSaveLayerItemRequest request) {
      this.mapItem = request.mapItem;
      this.remove = request.remove;
    }

    @Override
    public MapSaveLayerItemRequest build() {
      // Guards the case where mapItem was never set, since the setter refuses null.
      if (mapItem == null) {
        throw new IllegalStateException("Required field 'mapItem' is missing");
      }
      return new MapSaveLayerItemRequest(this);
    }

    /**
     * The map layer item to save
     */
    public Builder mapItem(MapItem mapItem) {
      if (mapItem == null) throw new NullPointerException("Required field 'mapItem' cannot be null");
      this.mapItem = mapItem;
      return this;
    }

    /**
     * Accepts null, which clears a flag set earlier.
     */
    public Builder remove(Boolean remove) {
      this.remove = remove;
      return this;
    }

    @Override
    public void reset() {
      this.mapItem = null;
      this.remove = null;
    }
  }

  private static final class MapSaveLayerItemRequestAdapter implements Adapter<MapSaveLayerItemRequest, Builder> {
    @Override
    public void write(Protocol protocol, MapSaveLayerItemRequest struct) throws IOException {
      protocol.writeStructBegin("MapSaveLayerItemRequest");
      // mapItem is required, so it is always written, nested inside field 1 by MapItem's own
      // adapter.
      protocol.writeFieldBegin("mapItem", 1, TType.STRUCT);
      MapItem.ADAPTER.write(protocol, struct.mapItem);
      protocol.writeFieldEnd();
      if (struct.remove != null) {
        protocol.writeFieldBegin("remove", 2, TType.BOOL);
        protocol.writeBool(struct.remove);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapSaveLayerItemRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // The nested struct is read only when the header says STRUCT; any other type on id 1
            // is skipped, which can leave mapItem unset and make build() throw.
            if (field.typeId == TType.STRUCT) {
              MapItem mapItem = MapItem.ADAPTER.read(protocol);
              builder.mapItem(mapItem);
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
      return builder.build();
    }

    @Override
    public MapSaveLayerItemRequest read(Protocol protocol) throws IOException {
      // Uses a fresh Builder so that no values carry over from earlier reads.
      return read(protocol, new Builder());
    }
  }
}
