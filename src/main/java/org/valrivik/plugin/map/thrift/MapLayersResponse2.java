/*
 * Immutable Thrift struct describing a map-layers response, which can travel both through Thrift
 * protocols and through Android Parcels. The Builder collects field values, with statusCode and
 * layers required. build() wraps the collections read-only, and optional fields stay null when
 * absent. The nested adapter writes fields by id and type, and its read loop dispatches on field
 * id, skipping unknown or mistyped fields, until a STOP marker, then calls build(). The Parcel
 * path writes the nine fields in a fixed order that the Parcel constructor reads back in the same
 * order.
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
import com.microsoft.thrifty.protocol.SetMetadata;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MapLayersResponse2 implements Struct, Parcelable {
  /**
   * Single stateless adapter instance; write() delegates to it, and callers deserialize through
   * its read methods.
   */
  public static final Adapter<MapLayersResponse2, Builder> ADAPTER = new MapLayersResponse2Adapter();

  /**
   * Passed to every Parcel.readValue call so the classes of nested values can be resolved when the
   * struct is rebuilt from a Parcel.
   */
  private static final ClassLoader CLASS_LOADER = MapLayersResponse2.class.getClassLoader();

  /**
   * Required: build() throws if it was never set, and equals, hashCode and the adapter's write
   * dereference it without a null check.
   */
  public final MapStatusCode statusCode;

  /**
   * Required; build() wraps the builder's list in a read-only view rather than copying it, so the
   * list handed to the builder should not be changed afterwards.
   */
  public final List<MapLayer2> layers;

  /**
   * The default layers.
   */
  public final Set<String> defaultLayers;

  /**
   * Optional map written as Thrift field 4 with i32 keys; null, not empty, when the field was
   * absent.
   */
  public final Map<Integer, String> floorNames;

  /**
   * The default floor.
   */
  public final Integer defaultFloor;

  /**
   * The default region of the map.
   */
  public final MapBBox defaultRegion;

  /**
   * Whether the map should hide the search bar.
   */
  public final Boolean hideSearchBar;

  /**
   * The banner to show on the text overlay.
   */
  public final MapBanner textOverlayButton;

  /**
   * Whether offline map requests are supported.
   */
  public final Boolean supportsOffline;

  /**
   * Reads the nine values in exactly the order writeToParcel writes them; reordering either side
   * breaks the round trip. This path bypasses the Builder, so there are no required-field checks
   * and no read-only wrapping here.
   */
  private MapLayersResponse2(Parcel in) {
    this.statusCode = (MapStatusCode) in.readValue(CLASS_LOADER);
    this.layers = (List<MapLayer2>) in.readValue(CLASS_LOADER);
    this.defaultLayers = (Set<String>) in.readValue(CLASS_LOADER);
    this.floorNames = (Map<Integer, String>) in.readValue(CLASS_LOADER);
    this.defaultFloor = (Integer) in.readValue(CLASS_LOADER);
    this.defaultRegion = (MapBBox) in.readValue(CLASS_LOADER);
    this.hideSearchBar = (Boolean) in.readValue(CLASS_LOADER);
    this.textOverlayButton = (MapBanner) in.readValue(CLASS_LOADER);
    this.supportsOffline = (Boolean) in.readValue(CLASS_LOADER);
  }

  /**
   * Optional collections are wrapped only when present, so an absent field stays null and is not
   * turned into an empty collection.
   */
  private MapLayersResponse2(Builder builder) {
    this.statusCode = builder.statusCode;
    this.layers = Collections.unmodifiableList(builder.layers);
    this.defaultLayers = builder.defaultLayers == null ? null : Collections.unmodifiableSet(builder.defaultLayers);
    this.floorNames = builder.floorNames == null ? null : Collections.unmodifiableMap(builder.floorNames);
    this.defaultFloor = builder.defaultFloor;
    this.defaultRegion = builder.defaultRegion;
    this.hideSearchBar = builder.hideSearchBar;
    this.textOverlayButton = builder.textOverlayButton;
    this.supportsOffline = builder.supportsOffline;
  }

  /**
   * Order must match the Parcel constructor; writeValue also accepts null, which the optional
   * fields rely on.
   */
  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeValue(statusCode);
    out.writeValue(layers);
    out.writeValue(defaultLayers);
    out.writeValue(floorNames);
    out.writeValue(defaultFloor);
    out.writeValue(defaultRegion);
    out.writeValue(hideSearchBar);
    out.writeValue(textOverlayButton);
    out.writeValue(supportsOffline);
  }

  /**
   * No file descriptors are written, so no special content flags are reported.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof MapLayersResponse2)) return false;
    MapLayersResponse2 that = (MapLayersResponse2) other;
    // Required fields are compared with reference equality or equals directly, while optional
    // fields use a null-aware check. Two instances whose optional fields are both null match
    // through the == branch.
    return (this.statusCode == that.statusCode || this.statusCode.equals(that.statusCode))
      && (this.layers == that.layers || this.layers.equals(that.layers))
      && (this.defaultLayers == that.defaultLayers || (this.defaultLayers != null && this.defaultLayers.equals(that.defaultLayers)))
      && (this.floorNames == that.floorNames || (this.floorNames != null && this.floorNames.equals(that.floorNames)))
      && (this.defaultFloor == that.defaultFloor || (this.defaultFloor != null && this.defaultFloor.equals(that.defaultFloor)))
      && (this.defaultRegion == that.defaultRegion || (this.defaultRegion != null && this.defaultRegion.equals(that.defaultRegion)))
      && (this.hideSearchBar == that.hideSearchBar || (this.hideSearchBar != null && this.hideSearchBar.equals(that.hideSearchBar)))
      && (this.textOverlayButton == that.textOverlayButton || (this.textOverlayButton != null && this.textOverlayButton.equals(that.textOverlayButton)))
      && (this.supportsOffline == that.supportsOffline || (this.supportsOffline != null && this.supportsOffline.equals(that.supportsOffline)));
  }

  @Override
  public int hashCode() {
    // Each field's hash is XORed in and then multiplied by 0x811c9dc5, with int overflow wrapping.
    // A null optional field XORs 0 but still triggers the multiply, so position matters. For
    // example, swapping the values of hideSearchBar and supportsOffline changes the result. Fields
    // that are equal under equals give equal hashes.
    int code = 16777619;
    code ^= this.statusCode.hashCode();
    code *= 0x811c9dc5;
    code ^= this.layers.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.defaultLayers == null) ? 0 : this.defaultLayers.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.floorNames == null) ? 0 : this.floorNames.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.defaultFloor == null) ? 0 : this.defaultFloor.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.defaultRegion == null) ? 0 : this.defaultRegion.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.hideSearchBar == null) ? 0 : this.hideSearchBar.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.textOverlayButton == null) ? 0 : this.textOverlayButton.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.supportsOffline == null) ? 0 : this.supportsOffline.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    return "MapLayersResponse2{"
      + "statusCode=" + statusCode
      + ", layers=" + layers
      + ", defaultLayers=" + defaultLayers
      + ", floorNames=" + floorNames
      + ", defaultFloor=" + defaultFloor
      + ", defaultRegion=" + defaultRegion
      + ", hideSearchBar=" + hideSearchBar
      + ", textOverlayButton=" + textOverlayButton
      + ", supportsOffline=" + supportsOffline
      + "}";
  }

  /**
   * Thrift serialization goes through the shared adapter so that both entry points produce the
   * same bytes.
   */
  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  /**
   * Used by Android to rebuild instances from a Parcel and to allocate typed arrays of them.
   */
  public static final Creator<MapLayersResponse2> CREATOR = new Creator<MapLayersResponse2>() {
    @Override
    public MapLayersResponse2 createFromParcel(Parcel source) {
      return new MapLayersResponse2(source);
    }

    @Override
    public MapLayersResponse2[] newArray(int size) {
      return new MapLayersResponse2[size];
    }
  };

  private static final class MapLayersResponse2Adapter implements Adapter<MapLayersResponse2, Builder> {
    @Override
    public void write(Protocol protocol, MapLayersResponse2 struct) throws IOException {
      protocol.writeStructBegin("MapLayersResponse2");
      // statusCode is always written as the enum's numeric value, and the reader maps it back with
      // findByValue.
      protocol.writeFieldBegin("statusCode", 1, TType.I32);
      protocol.writeI32(struct.statusCode.value);
      protocol.writeFieldEnd();
      // layers is always emitted, even when empty, in which case it is written as a list header of
      // size 0.
      protocol.writeFieldBegin("layers", 2, TType.LIST);
      protocol.writeListBegin(TType.STRUCT, struct.layers.size());
      for (MapLayer2 _item : struct.layers) {
        MapLayer2.ADAPTER.write(protocol, _item);
      }
      protocol.writeListEnd();
      protocol.writeFieldEnd();
      // Each optional field is written only when non-null, so the reader leaves it unset and it
      // comes back as null.
      if (struct.defaultLayers != null) {
        protocol.writeFieldBegin("defaultLayers", 3, TType.SET);
        protocol.writeSetBegin(TType.STRING, struct.defaultLayers.size());
        for (String _item : struct.defaultLayers) {
          protocol.writeString(_item);
        }
        protocol.writeSetEnd();
        protocol.writeFieldEnd();
      }
      if (struct.floorNames != null) {
        protocol.writeFieldBegin("floorNames", 4, TType.MAP);
        // Entries are written key then value; writeI32 unboxes the key, so every key must be
        // non-null.
        protocol.writeMapBegin(TType.I32, TType.STRING, struct.floorNames.size());
        for (Map.Entry<Integer, String> _item : struct.floorNames.entrySet()) {
          Integer _key = _item.getKey();
          String _value = _item.getValue();
          protocol.writeI32(_key);
          protocol.writeString(_value);
        }
        protocol.writeMapEnd();
        protocol.writeFieldEnd();
      }
      if (struct.defaultFloor != null) {
        protocol.writeFieldBegin("defaultFloor", 5, TType.I32);
        protocol.writeI32(struct.defaultFloor);
        protocol.writeFieldEnd();
      }
      if (struct.defaultRegion != null) {
        protocol.writeFieldBegin("defaultRegion", 6, TType.STRUCT);
        MapBBox.ADAPTER.write(protocol, struct.defaultRegion);
        protocol.writeFieldEnd();
      }
      if (struct.hideSearchBar != null) {
        protocol.writeFieldBegin("hideSearchBar", 7, TType.BOOL);
        protocol.writeBool(struct.hideSearchBar);
        protocol.writeFieldEnd();
      }
      if (struct.textOverlayButton != null) {
        protocol.writeFieldBegin("textOverlayButton", 8, TType.STRUCT);
        MapBanner.ADAPTER.write(protocol, struct.textOverlayButton);
        protocol.writeFieldEnd();
      }
      if (struct.supportsOffline != null) {
        protocol.writeFieldBegin("supportsOffline", 9, TType.BOOL);
        protocol.writeBool(struct.supportsOffline);
        protocol.writeFieldEnd();
      }
      // The STOP marker ends the struct, and the read loop breaks when it sees it.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapLayersResponse2 read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      // Reads field headers one at a time until STOP; fields may arrive in any order.
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        // A known id with an unexpected wire type is skipped and leaves that builder field
        // untouched. Unrecognised ids are also consumed with skip, so the stream stays aligned.
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.I32) {
              int enumValue_statusCode = protocol.readI32();
              MapStatusCode enumResult_statusCode = MapStatusCode.findByValue(enumValue_statusCode);
              // An i32 that maps to no enum constant raises a protocol error instead of storing
              // null in a required field.
              if (enumResult_statusCode == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type MapStatusCode: " + enumValue_statusCode);
              }
              builder.statusCode(enumResult_statusCode);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.LIST) {
              ListMetadata list = protocol.readListBegin();
              // The list is presized from the declared count, and each element is decoded by
              // MapLayer2's adapter in stream order.
              List<MapLayer2> _result_layers = new ArrayList<>(list.size);
              for (int i = 0; i < list.size; i++) {
                MapLayer2 _item_layers = MapLayer2.ADAPTER.read(protocol);
                _result_layers.add(_item_layers);
              }
              protocol.readListEnd();
              builder.layers(_result_layers);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.SET) {
              SetMetadata set = protocol.readSetBegin();
              // Duplicate strings collapse in the HashSet; a declared size of 2 holding the same
              // name twice yields a one-element set.
              Set<String> _result_defaultLayers = new HashSet<>(set.size);
              for (int i = 0; i < set.size; i++) {
                String _item_defaultLayers = protocol.readString();
                _result_defaultLayers.add(_item_defaultLayers);
              }
              protocol.readSetEnd();
              builder.defaultLayers(_result_defaultLayers);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == TType.MAP) {
              MapMetadata map = protocol.readMapBegin();
              // When a key repeats, the later put overwrites the earlier value, so the map can end
              // up smaller than the declared size.
              Map<Integer, String> _result_floorNames = new HashMap<>(map.size);
              for (int i = 0; i < map.size; i++) {
                int _key_floorNames = protocol.readI32();
                String _value_floorNames = protocol.readString();
                _result_floorNames.put(_key_floorNames, _value_floorNames);
              }
              protocol.readMapEnd();
              builder.floorNames(_result_floorNames);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 5:
            if (field.typeId == TType.I32) {
              builder.defaultFloor(protocol.readI32());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 6:
            if (field.typeId == TType.STRUCT) {
              builder.defaultRegion(MapBBox.ADAPTER.read(protocol));
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 7:
            if (field.typeId == TType.BOOL) {
              builder.hideSearchBar(protocol.readBool());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 8:
            if (field.typeId == TType.STRUCT) {
              builder.textOverlayButton(MapBanner.ADAPTER.read(protocol));
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 9:
            if (field.typeId == TType.BOOL) {
              builder.supportsOffline(protocol.readBool());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        // Called after every field, including skipped ones, to keep protocol framing balanced.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // If field 1 or 2 was missing or carried the wrong type, build() throws
      // IllegalStateException here.
      return builder.build();
    }

    /**
     * Uses a fresh Builder on each call, so no state leaks between reads.
     */
    @Override
    public MapLayersResponse2 read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }

  /**
   * Mutable accumulator for one struct. Setters for required fields reject null immediately, and
   * build() rejects required fields that were never set.
   */
  public static final class Builder implements StructBuilder<MapLayersResponse2> {
    private MapStatusCode statusCode;

    private List<MapLayer2> layers;

    private Set<String> defaultLayers;

    private Map<Integer, String> floorNames;

    private Integer defaultFloor;

    private MapBBox defaultRegion;

    private Boolean hideSearchBar;

    private MapBanner textOverlayButton;

    private Boolean supportsOffline;

    public Builder() {
    }

    /**
     * Copies references, not contents; the collections taken from an existing struct are its
     * read-only views, so they can be replaced through the setters but not changed in place.
     */
    public Builder(MapLayersResponse2 struct) {
      this.statusCode = struct.statusCode;
      this.layers = struct.layers;
      this.defaultLayers = struct.defaultLayers;
      this.floorNames = struct.floorNames;
      this.defaultFloor = struct.defaultFloor;
      this.defaultRegion = struct.defaultRegion;
      this.hideSearchBar = struct.hideSearchBar;
      this.textOverlayButton = struct.textOverlayButton;
      this.supportsOffline = struct.supportsOffline;
    }

    /**
     * Null is rejected at set time with NullPointerException, whereas an unset value is caught
     * later by build().
     */
    public Builder statusCode(MapStatusCode statusCode) {
      if (statusCode == null) {
        throw new NullPointerException("Required field 'statusCode' cannot be null");
      }
      this.statusCode = statusCode;
      return this;
    }

    public Builder layers(List<MapLayer2> layers) {
      if (layers == null) {
        throw new NullPointerException("Required field 'layers' cannot be null");
      }
      this.layers = layers;
      return this;
    }

    /**
     * Optional setters accept null, which clears a previously set value so the field is omitted on
     * write.
     */
    public Builder defaultLayers(Set<String> defaultLayers) {
      this.defaultLayers = defaultLayers;
      return this;
    }

    public Builder floorNames(Map<Integer, String> floorNames) {
      this.floorNames = floorNames;
      return this;
    }

    public Builder defaultFloor(Integer defaultFloor) {
      this.defaultFloor = defaultFloor;
      return this;
    }

    public Builder defaultRegion(MapBBox defaultRegion) {
      this.defaultRegion = defaultRegion;
      return this;
    }

    public Builder hideSearchBar(Boolean hideSearchBar) {
      this.hideSearchBar = hideSearchBar;
      return this;
    }

    public Builder textOverlayButton(MapBanner textOverlayButton) {
      this.textOverlayButton = textOverlayButton;
      return this;
    }

    public Builder supportsOffline(Boolean supportsOffline) {
      this.supportsOffline = supportsOffline;
      return this;
    }

    @Override
    public MapLayersResponse2 build() {
      if (statusCode == null) {
        throw new IllegalStateException("Required field 'statusCode' is missing");
      }
      if (layers == null) {
        throw new IllegalStateException("Required field 'layers' is missing");
      }
      return new MapLayersResponse2(this);
    }

    @Override
    public void reset() {
      this.statusCode = null;
      this.layers = null;
      this.defaultLayers = null;
      this.floorNames = null;
      this.defaultFloor = null;
      this.defaultRegion = null;
      this.hideSearchBar = null;
      this.textOverlayButton = null;
      this.supportsOffline = null;
    }
  }
}
