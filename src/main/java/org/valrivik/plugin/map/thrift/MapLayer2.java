/*
 * Describes one node in a tree of map layers: a required id and name, an optional thumbnail,
 * optional child layers of the same type, and two optional flags. The adapter writes and reads the
 * tree recursively, handing the thumbnail to MapItemThumbnail's adapter and each child to this
 * class's own adapter. Every node is built through a Builder that requires id and name. A parallel
 * Parcelable path writes and reads the six fields with Parcel.writeValue and readValue in one
 * fixed order, nesting thumbnail and children as parcelable values.
 */
package org.valrivik.plugin.map.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MapLayer2 implements Struct, Parcelable {
  /**
   * Stateless and shared; the adapter calls it again for each child, so one instance serves every
   * level of the tree.
   */
  public static final Adapter<MapLayer2, Builder> ADAPTER = new MapLayer2Adapter();

  public final String id;

  public final String name;

  /**
   * The thumbnail image, or null if no thumbnail exists.
   */
  public final MapItemThumbnail thumbnail;

  /**
   * Layers that are children of the current layer.
   */
  public final List<MapLayer2> children;

  /**
   * This should be present and true if there are no children for this layer, false or null otherwise.
   */
  public final Boolean isLeaf;

  /**
   * True if this map layer should be shown on every floor, and false otherwise.
   */
  public final Boolean showOnAllFloors;

  private MapLayer2(Builder builder) {
    this.id = builder.id;
    this.name = builder.name;
    this.thumbnail = builder.thumbnail;
    // Wraps the builder's list as a read-only view without copying it, so the struct shares that
    // list and later changes made through the builder's reference show through. A null list stays
    // null and means the field is absent.
    this.children = builder.children == null ? null : Collections.unmodifiableList(builder.children);
    this.isLeaf = builder.isLeaf;
    this.showOnAllFloors = builder.showOnAllFloors;
  }

  /**
   * Lets readValue resolve the MapItemThumbnail and MapLayer2 values nested in the parcel.
   */
  private static final ClassLoader CLASS_LOADER = MapLayer2.class.getClassLoader();

  public static final Creator<MapLayer2> CREATOR = new Creator<MapLayer2>() {
    @Override
    public MapLayer2 createFromParcel(Parcel in) {
      return new MapLayer2(in);
    }

    @Override
    public MapLayer2[] newArray(int size) {
      return new MapLayer2[size];
    }
  };

  @SuppressWarnings({ "unchecked", "ConstantConditions" })
  private MapLayer2(Parcel in) {
    // Must read in the same order writeToParcel writes: id, name, thumbnail, children, isLeaf,
    // showOnAllFloors. Children read here are not wrapped in unmodifiableList, unlike on the
    // builder path.
    this.id = (String) in.readValue(CLASS_LOADER);
    this.name = (String) in.readValue(CLASS_LOADER);
    this.thumbnail = (MapItemThumbnail) in.readValue(CLASS_LOADER);
    this.children = (List<MapLayer2>) in.readValue(CLASS_LOADER);
    this.isLeaf = (Boolean) in.readValue(CLASS_LOADER);
    this.showOnAllFloors = (Boolean) in.readValue(CLASS_LOADER);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.id);
    dest.writeValue(this.name);
    dest.writeValue(this.thumbnail);
    dest.writeValue(this.children);
    dest.writeValue(this.isLeaf);
    dest.writeValue(this.showOnAllFloors);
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

    if (!(other instanceof MapLayer2)) {
      return false;
    }

    MapLayer2 o = (MapLayer2) other;
    // id and name are compared by identity and then equals, while the four optional fields are
    // null-guarded. Children are compared element by element through List.equals, which recurses
    // into each child's equals.
    return (this.id == o.id || this.id.equals(o.id))
        && (this.name == o.name || this.name.equals(o.name))
        && (this.thumbnail == o.thumbnail || (this.thumbnail != null && this.thumbnail.equals(o.thumbnail)))
        && (this.children == o.children || (this.children != null && this.children.equals(o.children)))
        && (this.isLeaf == o.isLeaf || (this.isLeaf != null && this.isLeaf.equals(o.isLeaf)))
        && (this.showOnAllFloors == o.showOnAllFloors || (this.showOnAllFloors != null && this.showOnAllFloors.equals(o.showOnAllFloors)));
  }

  @Override
  public int hashCode() {
    // Uses the same XOR-then-multiply mixing as the thumbnail, over all six fields in order. The
    // children hash folds in each child's hashCode, so hashing walks the whole subtree, and each
    // null optional field contributes 0.
    int hashCode = 0x01000193;
    hashCode = (hashCode ^ this.id.hashCode()) * 0x811c9dc5;
    hashCode = (hashCode ^ this.name.hashCode()) * 0x811c9dc5;
    hashCode = (hashCode ^ (thumbnail == null ? 0 : this.thumbnail.hashCode())) * 0x811c9dc5;
    hashCode = (hashCode ^ (children == null ? 0 : this.children.hashCode())) * 0x811c9dc5;
    hashCode = (hashCode ^ (isLeaf == null ? 0 : this.isLeaf.hashCode())) * 0x811c9dc5;
    hashCode = (hashCode ^ (showOnAllFloors == null ? 0 : this.showOnAllFloors.hashCode())) * 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "MapLayer2{"
        + "id=" + id
        + ", name=" + name
        + ", thumbnail=" + thumbnail
        + ", children=" + children
        + ", isLeaf=" + isLeaf
        + ", showOnAllFloors=" + showOnAllFloors
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class MapLayer2Adapter implements Adapter<MapLayer2, Builder> {
    @Override
    public void write(Protocol protocol, MapLayer2 struct) throws IOException {
      protocol.writeStructBegin("MapLayer2");
      // id and name are always written, while the other four fields are written only when
      // non-null. On the wire, an absent field is therefore distinct from false or from an empty
      // list.
      protocol.writeFieldBegin("id", 1, TType.STRING);
      protocol.writeString(struct.id);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("name", 2, TType.STRING);
      protocol.writeString(struct.name);
      protocol.writeFieldEnd();
      if (struct.thumbnail != null) {
        protocol.writeFieldBegin("thumbnail", 3, TType.STRUCT);
        MapItemThumbnail.ADAPTER.write(protocol, struct.thumbnail);
        protocol.writeFieldEnd();
      }
      if (struct.children != null) {
        protocol.writeFieldBegin("children", 4, TType.LIST);
        // The list header records element type STRUCT and the count before the elements. Each
        // child is written as a full nested struct by this same adapter, so a tree of depth n
        // nests n struct encodings.
        protocol.writeListBegin(TType.STRUCT, struct.children.size());
        for (MapLayer2 child : struct.children) {
          MapLayer2.ADAPTER.write(protocol, child);
        }
        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      if (struct.isLeaf != null) {
        protocol.writeFieldBegin("isLeaf", 5, TType.BOOL);
        protocol.writeBool(struct.isLeaf);
        protocol.writeFieldEnd();
      }
      if (struct.showOnAllFloors != null) {
        protocol.writeFieldBegin("showOnAllFloors", 6, TType.BOOL);
        protocol.writeBool(struct.showOnAllFloors);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapLayer2 read(Protocol protocol, Builder builder) throws IOException {
      // Reads headers until STOP, accepting fields in any order; a repeated field id replaces the
      // earlier value in the builder.
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.STRING) {
              builder.id(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.STRING) {
              builder.name(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            // The thumbnail is decoded by its own adapter with a fresh builder. Its anchors must
            // be present, or that inner build throws and aborts this whole read.
            if (field.typeId == TType.STRUCT) {
              builder.thumbnail(MapItemThumbnail.ADAPTER.read(protocol));
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == TType.LIST) {
              {
                // Sizes the ArrayList from the header count and then reads exactly that many child
                // structs recursively. A count of 0 yields an empty list, which is still set and
                // so is written back as an empty list rather than left out.
                ListMetadata metadata = protocol.readListBegin();
                List<MapLayer2> list = new ArrayList<MapLayer2>(metadata.size);
                for (int i = 0; i < metadata.size; i++) {
                  MapLayer2 item;
                  item = MapLayer2.ADAPTER.read(protocol);
                  list.add(item);
                }
                protocol.readListEnd();
                builder.children(list);
              }
            } else {
              // A known id with a mismatched type is skipped, leaving that field at its current
              // builder value.
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 5:
            if (field.typeId == TType.BOOL) {
              builder.isLeaf(protocol.readBool());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 6:
            if (field.typeId == TType.BOOL) {
              builder.showOnAllFloors(protocol.readBool());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            // Unknown field ids are skipped whole, including any nested structs or lists, so the
            // stream stays aligned.
            ProtocolUtil.skip(protocol, field.typeId);
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Fails with IllegalStateException if id or name never arrived, even when every other field
      // was read.
      return builder.build();
    }

    @Override
    public MapLayer2 read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }

  public static final class Builder implements StructBuilder<MapLayer2> {
    private String id;

    private String name;

    private MapItemThumbnail thumbnail;

    private List<MapLayer2> children;

    private Boolean isLeaf;

    private Boolean showOnAllFloors;

    public Builder() {
    }

    /**
     * Copies references, including the already read-only children list, which build wraps again
     * without copying.
     */
    public Builder(MapLayer2 struct) {
      this.id = struct.id;
      this.name = struct.name;
      this.thumbnail = struct.thumbnail;
      this.children = struct.children;
      this.isLeaf = struct.isLeaf;
      this.showOnAllFloors = struct.showOnAllFloors;
    }

    /**
     * Null is rejected at once with NullPointerException; leaving id unset is reported only later,
     * by build.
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

    /**
     * The thumbnail image, or null if no thumbnail exists.
     */
    public Builder thumbnail(MapItemThumbnail thumbnail) {
      this.thumbnail = thumbnail;
      return this;
    }

    /**
     * Layers that are children of the current layer.
     */
    public Builder children(List<MapLayer2> children) {
      this.children = children;
      return this;
    }

    /**
     * This should be present and true if there are no children for this layer, false or null otherwise.
     */
    public Builder isLeaf(Boolean isLeaf) {
      // Stored as given, with no check against whether children is set or empty.
      this.isLeaf = isLeaf;
      return this;
    }

    /**
     * True if this map layer should be shown on every floor, and false otherwise.
     */
    public Builder showOnAllFloors(Boolean showOnAllFloors) {
      this.showOnAllFloors = showOnAllFloors;
      return this;
    }

    @Override
    public MapLayer2 build() {
      // Only id and name are required; thumbnail, children and both flags may stay null.
      if (id == null) {
        throw new IllegalStateException("Required field 'id' is missing");
      }
      if (name == null) {
        throw new IllegalStateException("Required field 'name' is missing");
      }
      return new MapLayer2(this);
    }

    @Override
    public void reset() {
      // Resets all six fields to null so the instance can be reused for another layer.
      this.id = null;
      this.name = null;
      this.thumbnail = null;
      this.children = null;
      this.isLeaf = null;
      this.showOnAllFloors = null;
    }
  }
}
