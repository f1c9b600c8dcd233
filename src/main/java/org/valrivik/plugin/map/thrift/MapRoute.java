/*
 * Holds a route as three required collections: a list of MapLine edges, a map from string keys to
 * MapNode nodes and a list of MapInstruction instructions. It serializes them either to an Android
 * Parcel or to a Thrift-style Protocol. The adapter writes the fields as ids 1, 2 and 3 in that
 * order and hands each element to that element type's own ADAPTER, so nested structs are encoded
 * inline. Reading accepts the fields in any order and skips unknown or mistyped ones. Validation
 * waits for Builder.build(), which rejects a route missing any of the three.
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
import com.microsoft.thrifty.protocol.MapMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MapRoute implements Struct, Parcelable {
  public static final Parcelable.Creator<MapRoute> CREATOR = new Parcelable.Creator<MapRoute>() {
    @Override
    public MapRoute createFromParcel(Parcel in) {
      return new MapRoute(in);
    }

    @Override
    public MapRoute[] newArray(int size) {
      return new MapRoute[size];
    }
  };

  public static final Adapter<MapRoute, Builder> ADAPTER = new MapRouteAdapter();

  private static final ClassLoader CLASS_LOADER = MapRoute.class.getClassLoader();

  public final List<MapLine> edges;

  public final Map<String, MapNode> nodes;

  public final List<MapInstruction> instructions;

  /**
   * These three readValue calls must stay in the same order as the writeValue calls in
   * writeToParcel, because a Parcel is read back in sequence.
   */
  private MapRoute(Parcel in) {
    this.edges = (List<MapLine>) in.readValue(CLASS_LOADER);
    this.nodes = (Map<String, MapNode>) in.readValue(CLASS_LOADER);
    this.instructions = (List<MapInstruction>) in.readValue(CLASS_LOADER);
  }

  /**
   * Each collection is wrapped as a read-only view over the builder's object, not a copy.
   */
  private MapRoute(Builder builder) {
    this.edges = Collections.unmodifiableList(builder.edges);
    this.nodes = Collections.unmodifiableMap(builder.nodes);
    this.instructions = Collections.unmodifiableList(builder.instructions);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.edges);
    dest.writeValue(this.nodes);
    dest.writeValue(this.instructions);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof MapRoute)) return false;
    MapRoute that = (MapRoute) o;
    // Each field is compared by identity first and then by equals. Map equality ignores entry
    // order; list equality does not.
    return (this.edges == that.edges || this.edges.equals(that.edges))
        && (this.nodes == that.nodes || this.nodes.equals(that.nodes))
        && (this.instructions == that.instructions || this.instructions.equals(that.instructions));
  }

  @Override
  public int hashCode() {
    // The fields are folded in turn, each by XOR and then a wrapping multiply, so the result
    // depends on field order. An empty nodes map has hashCode 0, which leaves h unchanged by its
    // XOR.
    int h = 0x01000193;

    h ^= this.edges.hashCode();
    h *= 0x811C9DC5;

    h ^= this.nodes.hashCode();
    h *= 0x811C9DC5;

    h ^= this.instructions.hashCode();
    h *= 0x811C9DC5;

    return h;
  }

  @Override
  public String toString() {
    return "MapRoute{"
        + "edges=" + this.edges
        + ", " + "nodes=" + this.nodes
        + ", " + "instructions=" + this.instructions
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

  public static final class Builder implements StructBuilder<MapRoute> {
    private List<MapLine> edges;

    private Map<String, MapNode> nodes;

    private List<MapInstruction> instructions;

    public Builder() {
    }

    /**
     * Takes the instance's read-only views as they are. Calling build() without changes wraps them
     * again rather than copying them.
     */
    public Builder(MapRoute struct) {
      this.edges = struct.edges;
      this.nodes = struct.nodes;
      this.instructions = struct.instructions;
    }

    /**
     * Keeps the caller's list reference, so the built route sees later changes the caller makes to
     * that list.
     */
    public Builder edges(List<MapLine> edges) {
      if (edges == null) {
        throw new NullPointerException("Required field 'edges' cannot be null");
      }
      this.edges = edges;
      return this;
    }

    public Builder nodes(Map<String, MapNode> nodes) {
      if (nodes == null) {
        throw new NullPointerException("Required field 'nodes' cannot be null");
      }
      this.nodes = nodes;
      return this;
    }

    public Builder instructions(List<MapInstruction> instructions) {
      if (instructions == null) {
        throw new NullPointerException("Required field 'instructions' cannot be null");
      }
      this.instructions = instructions;
      return this;
    }

    @Override
    public MapRoute build() {
      if (this.edges == null) {
        throw new IllegalStateException("Required field 'edges' is missing");
      }
      if (this.nodes == null) {
        throw new IllegalStateException("Required field 'nodes' is missing");
      }
      if (this.instructions == null) {
        throw new IllegalStateException("Required field 'instructions' is missing");
      }
      return new MapRoute(this);
    }

    @Override
    public void reset() {
      this.edges = null;
      this.nodes = null;
      this.instructions = null;
    }
  }

  private static final class MapRouteAdapter implements Adapter<MapRoute, Builder> {
    @Override
    public void write(Protocol protocol, MapRoute struct) throws IOException {
      protocol.writeStructBegin("MapRoute");
      protocol.writeFieldBegin("edges", 1, TType.LIST);
      protocol.writeListBegin(TType.STRUCT, struct.edges.size());
      for (MapLine item : struct.edges) {
        MapLine.ADAPTER.write(protocol, item);
      }
      protocol.writeListEnd();

      protocol.writeFieldEnd();
      protocol.writeFieldBegin("nodes", 2, TType.MAP);
      // The map header declares the key and value types and the entry count. Entries go out in the
      // map's own iteration order, each key string directly followed by its node struct.
      protocol.writeMapBegin(TType.STRING, TType.STRUCT, struct.nodes.size());
      for (Map.Entry<String, MapNode> entry : struct.nodes.entrySet()) {
        protocol.writeString(entry.getKey());
        MapNode.ADAPTER.write(protocol, entry.getValue());
      }
      protocol.writeMapEnd();

      protocol.writeFieldEnd();
      protocol.writeFieldBegin("instructions", 3, TType.LIST);
      protocol.writeListBegin(TType.STRUCT, struct.instructions.size());
      for (MapInstruction item : struct.instructions) {
        MapInstruction.ADAPTER.write(protocol, item);
      }
      protocol.writeListEnd();

      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapRoute read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata fieldMetadata = protocol.readFieldBegin();
        if (fieldMetadata.typeId == TType.STOP) {
          protocol.readStructEnd();
          return builder.build();
        }

        switch (fieldMetadata.fieldId) {
          case 1:
            if (fieldMetadata.typeId == TType.LIST) {
              ListMetadata listMetadata = protocol.readListBegin();
              // The list is sized from the stream's count. Each element is a full nested MapLine
              // decoded by its adapter, and an IOException from any element aborts the whole read.
              final List<MapLine> _list = new ArrayList(listMetadata.size);
              for (int _i = 0; _i < listMetadata.size; ++_i) {
                _list.add(MapLine.ADAPTER.read(protocol));
              }
              protocol.readListEnd();
              builder.edges(_list);
            } else {
              ProtocolUtil.skip(protocol, fieldMetadata.typeId);
            }
            break;

          case 2:
            if (fieldMetadata.typeId == TType.MAP) {
              MapMetadata mapMetadata = protocol.readMapBegin();
              // A key repeated in the stream replaces the earlier node, so the map can end up
              // smaller than the declared count.
              final Map<String, MapNode> _map = new HashMap<String, MapNode>(mapMetadata.size);
              for (int _i = 0; _i < mapMetadata.size; ++_i) {
                // Java evaluates the arguments left to right, so the key string is read before its
                // node struct, matching the order the writer used.
                _map.put(protocol.readString(), MapNode.ADAPTER.read(protocol));
              }
              protocol.readMapEnd();
              builder.nodes(_map);
            } else {
              // A mistyped field 2 is skipped and stays unset, so build() then fails unless the
              // builder already held nodes.
              ProtocolUtil.skip(protocol, fieldMetadata.typeId);
            }
            break;

          case 3:
            if (fieldMetadata.typeId == TType.LIST) {
              ListMetadata listMetadata = protocol.readListBegin();
              final List<MapInstruction> _list = new ArrayList(listMetadata.size);
              for (int _i = 0; _i < listMetadata.size; ++_i) {
                _list.add(MapInstruction.ADAPTER.read(protocol));
              }
              protocol.readListEnd();
              builder.instructions(_list);
            } else {
              ProtocolUtil.skip(protocol, fieldMetadata.typeId);
            }
            break;

          default:
            ProtocolUtil.skip(protocol, fieldMetadata.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
    }

    @Override
    public MapRoute read(Protocol protocol) throws IOException {
      // A fresh builder means all three collections must come from the stream.
      return read(protocol, new Builder());
    }
  }
}
