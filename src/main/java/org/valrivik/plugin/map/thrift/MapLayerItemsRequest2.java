package org.valrivik.plugin.map.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.protocol.SetMetadata;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Carries a request for the map items of a set of layers: a required set of layer ids and an
 * optional edit-mode flag. The adapter writes the set as a Thrift SET of strings under field id 1,
 * and writes the flag under id 2 only when present. It reads them back into a Builder that insists
 * on the set. Instances are also parcelable, writing both fields with Parcel.writeValue in the
 * same order the Parcel constructor reads them.
 */
public final class MapLayerItemsRequest2 implements Struct, Parcelable {
  public static final Adapter<MapLayerItemsRequest2, Builder> ADAPTER = new MapLayerItemsRequest2Adapter();

  /**
   * The set of map layer ids for which relevant map items should be fetched.
   */
  public final Set<String> layerIds;

  public final Boolean editMode;

  private MapLayerItemsRequest2(Builder builder) {
    // Wraps the builder's set as a read-only view without copying it. Build has already ensured
    // the set is non-null, so unmodifiableSet always receives a real set here.
    this.layerIds = Collections.unmodifiableSet(builder.layerIds);
    this.editMode = builder.editMode;
  }

  private static final ClassLoader CLASS_LOADER = MapLayerItemsRequest2.class.getClassLoader();

  public static final Creator<MapLayerItemsRequest2> CREATOR = new Creator<MapLayerItemsRequest2>() {
    @Override
    public MapLayerItemsRequest2 createFromParcel(Parcel in) {
      return new MapLayerItemsRequest2(in);
    }

    @Override
    public MapLayerItemsRequest2[] newArray(int size) {
      return new MapLayerItemsRequest2[size];
    }
  };

  @SuppressWarnings({ "unchecked", "ConstantConditions" })
  private MapLayerItemsRequest2(Parcel in) {
    // Reads layerIds and then editMode, mirroring writeToParcel; the set read here is not wrapped
    // as read-only.
    this.layerIds = (Set<String>) in.readValue(CLASS_LOADER);
    this.editMode = (Boolean) in.readValue(CLASS_LOADER);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.layerIds);
    dest.writeValue(this.editMode);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }

    if (other == null) {
      return false;
    }

    if (!(other instanceof MapLayerItemsRequest2)) {
      return false;
    }

    MapLayerItemsRequest2 o = (MapLayerItemsRequest2) other;
    // layerIds is required, so it is compared directly with Set.equals, which ignores element
    // order; editMode is null-guarded.
    return (this.layerIds == o.layerIds || this.layerIds.equals(o.layerIds))
        && (this.editMode == o.editMode || (this.editMode != null && this.editMode.equals(o.editMode)));
  }

  @Override
  public int hashCode() {
    // Set.hashCode sums the element hashes, so the result does not depend on iteration order; a
    // null editMode contributes 0.
    int hashCode = 0x01000193;
    hashCode = (hashCode ^ this.layerIds.hashCode()) * 0x811c9dc5;
    hashCode = (hashCode ^ (editMode == null ? 0 : this.editMode.hashCode())) * 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "MapLayerItemsRequest2{"
        + "layerIds=" + layerIds
        + ", editMode=" + editMode
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class MapLayerItemsRequest2Adapter implements Adapter<MapLayerItemsRequest2, Builder> {
    @Override
    public void write(Protocol protocol, MapLayerItemsRequest2 struct) throws IOException {
      protocol.writeStructBegin("MapLayerItemsRequest2");
      protocol.writeFieldBegin("layerIds", 1, TType.SET);
      // The set header records STRING and the current size, and then every id follows in the set's
      // iteration order. An empty set writes a count of 0 and no elements.
      protocol.writeSetBegin(TType.STRING, struct.layerIds.size());
      for (String layerId : struct.layerIds) {
        protocol.writeString(layerId);
      }
      protocol.writeSetEnd();
      protocol.writeFieldEnd();
      // editMode is left out when null, so readers see the field as absent rather than false.
      if (struct.editMode != null) {
        protocol.writeFieldBegin("editMode", 2, TType.BOOL);
        protocol.writeBool(struct.editMode);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapLayerItemsRequest2 read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.SET) {
              {
                SetMetadata metadata = protocol.readSetBegin();
                // Capacity comes from the header count. Because a HashSet drops duplicates, a wire
                // set listing the same id twice yields fewer entries than that count.
                Set<String> set = new HashSet<String>(metadata.size);
                for (int i = 0; i < metadata.size; i++) {
                  String item;
                  item = protocol.readString();
                  set.add(item);
                }
                protocol.readSetEnd();
                builder.layerIds(set);
              }
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.BOOL) {
              builder.editMode(protocol.readBool());
            } else {
              // A SET-typed field 1 or BOOL-typed field 2 is required to be read; any other type
              // is skipped and leaves the builder value unchanged.
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          // Unknown ids are skipped whole, so the remaining fields still parse.
          default:
            ProtocolUtil.skip(protocol, field.typeId);
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throws IllegalStateException if no field 1 of type SET arrived; an empty set is accepted.
      return builder.build();
    }

    @Override
    public MapLayerItemsRequest2 read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }

  public static final class Builder implements StructBuilder<MapLayerItemsRequest2> {
    private Set<String> layerIds;

    private Boolean editMode;

    public Builder() {
    }

    /**
     * Takes the struct's read-only set reference as it is, and build wraps it again.
     */
    public Builder(MapLayerItemsRequest2 struct) {
      this.layerIds = struct.layerIds;
      this.editMode = struct.editMode;
    }

    /**
     * The set of map layer ids for which relevant map items should be fetched.
     */
    public Builder layerIds(Set<String> layerIds) {
      // Null is rejected immediately; an empty set is allowed and produces a request with no layer
      // ids.
      if (layerIds == null) {
        throw new NullPointerException("Required field 'layerIds' cannot be null");
      }
      this.layerIds = layerIds;
      return this;
    }

    /**
     * Optional; null leaves the flag out of the Thrift output.
     */
    public Builder editMode(Boolean editMode) {
      this.editMode = editMode;
      return this;
    }

    @Override
    public MapLayerItemsRequest2 build() {
      if (layerIds == null) {
        throw new IllegalStateException("Required field 'layerIds' is missing");
      }
      return new MapLayerItemsRequest2(this);
    }

    @Override
    public void reset() {
      // Clears both fields for reuse; build fails until layerIds is set again.
      this.layerIds = null;
      this.editMode = null;
    }
  }
}
