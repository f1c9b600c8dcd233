/*
 * Describes a request to save one map node, with an optional remove flag, and converts it to and
 * from a Thrift Protocol and an Android Parcel. Values enter only through Builder, whose build()
 * refuses a missing node. The adapter writes node as struct field 1 through MapNode.ADAPTER, and
 * writes remove as bool field 2 only when it is set. Decoding runs the reverse path: a loop fills
 * a Builder by field id until STOP, then build() produces the immutable request.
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

public final class MapSaveNodeRequest implements Struct, Parcelable {
  /**
   * Single shared codec instance; write(Protocol) delegates to it.
   */
  public static final Adapter<MapSaveNodeRequest, Builder> ADAPTER = new MapSaveNodeRequestAdapter();

  /**
   * Required by Parcelable; newArray only allocates an array of nulls.
   */
  public static final Parcelable.Creator<MapSaveNodeRequest> CREATOR = new Parcelable.Creator<MapSaveNodeRequest>() {
    @Override
    public MapSaveNodeRequest createFromParcel(Parcel in) {
      return new MapSaveNodeRequest(in);
    }

    @Override
    public MapSaveNodeRequest[] newArray(int size) {
      return new MapSaveNodeRequest[size];
    }
  };

  private static final ClassLoader CLASS_LOADER = MapSaveNodeRequest.class.getClassLoader();

  /**
   * The node to save
   */
  public final MapNode node;

  public final Boolean remove;

  private MapSaveNodeRequest(Builder builder) {
    this.node = builder.node;
    this.remove = builder.remove;
  }

  private MapSaveNodeRequest(Parcel in) {
    // Reads node and then remove, mirroring writeToParcel; the casts rely on that order.
    node = (MapNode) in.readValue(CLASS_LOADER);
    remove = (Boolean) in.readValue(CLASS_LOADER);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(node);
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
    if (!(o instanceof MapSaveNodeRequest)) return false;
    MapSaveNodeRequest that = (MapSaveNodeRequest) o;
    // node is compared by identity first and then by equals.
    return (this.node == that.node || this.node.equals(that.node))
        && (this.remove == that.remove || (this.remove != null && this.remove.equals(that.remove)));
  }

  @Override
  public int hashCode() {
    int hashCode = 16777619;
    // Hashes node and then remove with the same XOR-and-multiply step, so the field order affects
    // the result.
    hashCode ^= node.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (remove == null) ? 0 : remove.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "MapSaveNodeRequest{"
        + "node=" + node
        + ", remove=" + remove
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<MapSaveNodeRequest> {
    private MapNode node;

    private Boolean remove;

    public Builder() {
    }

    /**
     * Copies references, so the builder and the source request share the same node object.
     */
    public Builder(MapSaveNodeRequest request) {
      this.node = request.node;
      this.remove = request.remove;
    }

    @Override
    public MapSaveNodeRequest build() {
      if (node == null) {
        throw new IllegalStateException("Required field 'node' is missing");
      }
      return new MapSaveNodeRequest(this);
    }

    /**
     * The node to save
     */
    public Builder node(MapNode node) {
      // Fails fast at the call site instead of leaving the error to build().
      if (node == null) throw new NullPointerException("Required field 'node' cannot be null");
      this.node = node;
      return this;
    }

    public Builder remove(Boolean remove) {
      this.remove = remove;
      return this;
    }

    @Override
    public void reset() {
      // Returns the builder to its empty state so it can be reused for another request.
      this.node = null;
      this.remove = null;
    }
  }

  private static final class MapSaveNodeRequestAdapter implements Adapter<MapSaveNodeRequest, Builder> {
    @Override
    public void write(Protocol protocol, MapSaveNodeRequest struct) throws IOException {
      protocol.writeStructBegin("MapSaveNodeRequest");
      protocol.writeFieldBegin("node", 1, TType.STRUCT);
      MapNode.ADAPTER.write(protocol, struct.node);
      protocol.writeFieldEnd();
      // Leaving field 2 out when remove is null lets the reader tell "unset" apart from false.
      if (struct.remove != null) {
        protocol.writeFieldBegin("remove", 2, TType.BOOL);
        protocol.writeBool(struct.remove);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapSaveNodeRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // A node field with the wrong type tag is skipped rather than treated as an error.
            if (field.typeId == TType.STRUCT) {
              MapNode node = MapNode.ADAPTER.read(protocol);
              builder.node(node);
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
            // Any id other than 1 or 2 is consumed whole by ProtocolUtil.skip, so its payload does
            // not corrupt the next field header.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // If the stream held no usable node, this throws IllegalStateException instead of returning
      // a partial request.
      return builder.build();
    }

    @Override
    public MapSaveNodeRequest read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }
}
