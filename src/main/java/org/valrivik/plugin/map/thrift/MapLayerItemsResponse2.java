/*
 * Holds a map-layer response, with a required status code and set of map items plus an optional
 * banner, two URL strings and a layer list, and moves it over a Thrift protocol or an Android
 * Parcel. The nested Builder collects values and its build method rejects a missing status code or
 * item set. The private adapter decodes by filling a Builder field by field and then calling
 * build. It encodes fields 1 and 2 always and fields 3 to 6 only when non-null. The Parcel
 * constructor and writeToParcel handle the six values in one fixed order, so the two must stay
 * aligned.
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
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.protocol.SetMetadata;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class MapLayerItemsResponse2 implements Struct, Parcelable {
  /**
   * Passed to every readValue call so the Parcel can resolve the classes of the nested values it
   * rebuilds.
   */
  private static final ClassLoader CLASS_LOADER = MapLayerItemsResponse2.class.getClassLoader();

  public static final Parcelable.Creator<MapLayerItemsResponse2> CREATOR = new Parcelable.Creator<MapLayerItemsResponse2>() {
    @Override
    public MapLayerItemsResponse2 createFromParcel(Parcel in) {
      return new MapLayerItemsResponse2(in);
    }

    @Override
    public MapLayerItemsResponse2[] newArray(int size) {
      return new MapLayerItemsResponse2[size];
    }
  };

  /**
   * The adapter class has no fields, so this single instance serves every write and read.
   */
  public static final Adapter<MapLayerItemsResponse2, Builder> ADAPTER = new MapLayerItemsResponse2Adapter();

  public final MapStatusCode statusCode;

  public final Set<MapItem> mapItems;

  public final MapBanner banner;

  public final String editLayersUrl;

  public final String editFloorsUrl;

  public final List<MapLayer2> allLayers;

  /**
   * Reads the six values in the same order writeToParcel wrote them; reordering either side casts
   * values into the wrong field or fails with ClassCastException. Unlike the Builder path, this
   * path does not check required fields or wrap the collections as unmodifiable.
   */
  private MapLayerItemsResponse2(Parcel in) {
    ClassLoader classLoader = CLASS_LOADER;
    this.statusCode = (MapStatusCode) in.readValue(classLoader);
    this.mapItems = (Set<MapItem>) in.readValue(classLoader);
    this.banner = (MapBanner) in.readValue(classLoader);
    this.editLayersUrl = (String) in.readValue(classLoader);
    this.editFloorsUrl = (String) in.readValue(classLoader);
    this.allLayers = (List<MapLayer2>) in.readValue(classLoader);
  }

  private MapLayerItemsResponse2(Builder builder) {
    this.statusCode = builder.statusCode;
    // build has already rejected a null set, so wrapping cannot fail; the view wraps the builder's
    // set without copying it, so later changes to that set show through.
    this.mapItems = Collections.unmodifiableSet(builder.mapItems);
    this.banner = builder.banner;
    this.editLayersUrl = builder.editLayersUrl;
    this.editFloorsUrl = builder.editFloorsUrl;
    // Null is kept as null, because allLayers is optional and unmodifiableList would throw on
    // null.
    this.allLayers = builder.allLayers == null ? null : Collections.unmodifiableList(builder.allLayers);
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeValue(this.statusCode);
    out.writeValue(this.mapItems);
    out.writeValue(this.banner);
    out.writeValue(this.editLayersUrl);
    out.writeValue(this.editFloorsUrl);
    out.writeValue(this.allLayers);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }

    if (other == null) {
      return false;
    }

    if (!(other instanceof MapLayerItemsResponse2)) {
      return false;
    }

    MapLayerItemsResponse2 that = (MapLayerItemsResponse2) other;
    // statusCode and mapItems are dereferenced without null checks, relying on build having
    // required them; the four optional fields are compared null-safely.
    return (this.statusCode == that.statusCode || this.statusCode.equals(that.statusCode))
        && (this.mapItems == that.mapItems || this.mapItems.equals(that.mapItems))
        && (this.banner == that.banner || (this.banner != null && this.banner.equals(that.banner)))
        && (this.editLayersUrl == that.editLayersUrl || (this.editLayersUrl != null && this.editLayersUrl.equals(that.editLayersUrl)))
        && (this.editFloorsUrl == that.editFloorsUrl || (this.editFloorsUrl != null && this.editFloorsUrl.equals(that.editFloorsUrl)))
        && (this.allLayers == that.allLayers || (this.allLayers != null && this.allLayers.equals(that.allLayers)));
  }

  @Override
  public int hashCode() {
    // Each field's hash is XORed in and the result multiplied, so the field order changes the
    // outcome; a null optional field contributes 0 and only its multiply step applies.
    int hashCode = (int) 16777619;
    hashCode ^= this.statusCode.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= this.mapItems.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= this.banner == null ? 0 : this.banner.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= this.editLayersUrl == null ? 0 : this.editLayersUrl.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= this.editFloorsUrl == null ? 0 : this.editFloorsUrl.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= this.allLayers == null ? 0 : this.allLayers.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "MapLayerItemsResponse2{"
        + "statusCode=" + statusCode
        + ", " + "mapItems=" + mapItems
        + ", " + "banner=" + banner
        + ", " + "editLayersUrl=" + editLayersUrl
        + ", " + "editFloorsUrl=" + editFloorsUrl
        + ", " + "allLayers=" + allLayers
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  private static final class MapLayerItemsResponse2Adapter implements Adapter<MapLayerItemsResponse2, Builder> {
    @Override
    public void write(Protocol protocol, MapLayerItemsResponse2 struct) throws IOException {
      protocol.writeStructBegin("MapLayerItemsResponse2");
      protocol.writeFieldBegin("statusCode", 1, TType.I32);
      // Writes the enum's numeric value, which read turns back into a constant with findByValue.
      protocol.writeI32(struct.statusCode.value);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("mapItems", 2, TType.SET);
      // The header declares the element type and count before the elements, so the count must
      // match the number of items the loop writes.
      protocol.writeSetBegin(TType.STRUCT, struct.mapItems.size());
      for (MapItem _iter0 : struct.mapItems) {
        MapItem.ADAPTER.write(protocol, _iter0);
      }
      protocol.writeSetEnd();
      protocol.writeFieldEnd();
      // Null optional fields are left out of the stream entirely, so a reader never calls their
      // builder setters and they stay null.
      if (struct.banner != null) {
        protocol.writeFieldBegin("banner", 3, TType.STRUCT);
        MapBanner.ADAPTER.write(protocol, struct.banner);
        protocol.writeFieldEnd();
      }
      if (struct.editLayersUrl != null) {
        protocol.writeFieldBegin("editLayersUrl", 4, TType.STRING);
        protocol.writeString(struct.editLayersUrl);
        protocol.writeFieldEnd();
      }
      if (struct.editFloorsUrl != null) {
        protocol.writeFieldBegin("editFloorsUrl", 5, TType.STRING);
        protocol.writeString(struct.editFloorsUrl);
        protocol.writeFieldEnd();
      }
      if (struct.allLayers != null) {
        protocol.writeFieldBegin("allLayers", 6, TType.LIST);
        protocol.writeListBegin(TType.STRUCT, struct.allLayers.size());
        for (MapLayer2 _iter1 : struct.allLayers) {
          MapLayer2.ADAPTER.write(protocol, _iter1);
        }
        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      // The stop marker is what ends the field loop in read.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapLayerItemsResponse2 read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    @Override
    public MapLayerItemsResponse2 read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      // Field headers are consumed until STOP, so fields may arrive in any order; if an id
      // repeats, the later value overwrites the earlier one in the builder.
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // A field whose wire type does not match is skipped rather than rejected; for
            // statusCode or mapItems that leaves the builder empty, so build then throws
            // IllegalStateException.
            if (field.typeId == TType.I32) {
              int value = protocol.readI32();
              MapStatusCode temp = MapStatusCode.findByValue(value);
              // An unknown enum number is not skipped but raised as a protocol error, which aborts
              // the whole read.
              if (temp == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type MapStatusCode: " + value);
              }
              builder.statusCode(temp);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.SET) {
              SetMetadata metadata = protocol.readSetBegin();
              // The set is pre-sized from the declared count, but equal items collapse, so three
              // encoded items of which two are equal yield a set of size two.
              Set<MapItem> mapItems = new HashSet<MapItem>(metadata.size);
              for (int i1 = 0; i1 < metadata.size; i1++) {
                MapItem _item1;
                _item1 = MapItem.ADAPTER.read(protocol);
                mapItems.add(_item1);
              }
              protocol.readSetEnd();
              builder.mapItems(mapItems);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.STRUCT) {
              MapBanner _item;
              _item = MapBanner.ADAPTER.read(protocol);
              builder.banner(_item);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == TType.STRING) {
              String _item;
              _item = protocol.readString();
              builder.editLayersUrl(_item);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 5:
            if (field.typeId == TType.STRING) {
              String _item;
              _item = protocol.readString();
              builder.editFloorsUrl(_item);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 6:
            if (field.typeId == TType.LIST) {
              ListMetadata metadata = protocol.readListBegin();
              // Unlike the set, the list keeps wire order and duplicate entries.
              List<MapLayer2> allLayers = new ArrayList<MapLayer2>(metadata.size);
              for (int i1 = 0; i1 < metadata.size; i1++) {
                MapLayer2 _item1;
                _item1 = MapLayer2.ADAPTER.read(protocol);
                allLayers.add(_item1);
              }
              protocol.readListEnd();
              builder.allLayers(allLayers);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            // Ids other than 1 to 6 are skipped, so a payload with extra fields still decodes.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // This is where a stream missing field 1 or 2 fails, with IllegalStateException from build.
      return builder.build();
    }
  }

  /**
   * Mutable holder for field values until build; each setter returns this so calls can be chained.
   */
  public static final class Builder implements StructBuilder<MapLayerItemsResponse2> {
    private MapStatusCode statusCode;

    private Set<MapItem> mapItems;

    private MapBanner banner;

    private String editLayersUrl;

    private String editFloorsUrl;

    private List<MapLayer2> allLayers;

    public Builder() {
    }

    /**
     * Copies references only, so the builder shares the struct's collections; a struct made by the
     * Parcel constructor can pass modifiable collections through here.
     */
    public Builder(MapLayerItemsResponse2 struct) {
      this.statusCode = struct.statusCode;
      this.mapItems = struct.mapItems;
      this.banner = struct.banner;
      this.editLayersUrl = struct.editLayersUrl;
      this.editFloorsUrl = struct.editFloorsUrl;
      this.allLayers = struct.allLayers;
    }

    /**
     * The required setters throw at once on null, while build separately catches a field that was
     * never set.
     */
    public Builder statusCode(MapStatusCode statusCode) {
      if (statusCode == null) {
        throw new NullPointerException("Required field 'statusCode' cannot be null");
      }
      this.statusCode = statusCode;
      return this;
    }

    /**
     * Rejects null the same way as statusCode; an empty set is allowed.
     */
    public Builder mapItems(Set<MapItem> mapItems) {
      if (mapItems == null) {
        throw new NullPointerException("Required field 'mapItems' cannot be null");
      }
      this.mapItems = mapItems;
      return this;
    }

    public Builder banner(MapBanner banner) {
      this.banner = banner;
      return this;
    }

    public Builder editLayersUrl(String editLayersUrl) {
      this.editLayersUrl = editLayersUrl;
      return this;
    }

    public Builder editFloorsUrl(String editFloorsUrl) {
      this.editFloorsUrl = editFloorsUrl;
      return this;
    }

    /**
     * Null is accepted and means the list is left out when written.
     */
    public Builder allLayers(List<MapLayer2> allLayers) {
      this.allLayers = allLayers;
      return this;
    }

    @Override
    public MapLayerItemsResponse2 build() {
      if (this.statusCode == null) {
        throw new IllegalStateException("Required field 'statusCode' is missing");
      }
      if (this.mapItems == null) {
        throw new IllegalStateException("Required field 'mapItems' is missing");
      }
      return new MapLayerItemsResponse2(this);
    }

    @Override
    public void reset() {
      this.statusCode = null;
      this.mapItems = null;
      this.banner = null;
      this.editLayersUrl = null;
      this.editFloorsUrl = null;
      this.allLayers = null;
    }
  }
}
