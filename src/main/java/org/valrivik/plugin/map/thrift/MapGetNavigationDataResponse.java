/*
 * Immutable response struct carrying three required maps keyed by string: nodes to MapNode,
 * segments to MapLine and nodeTypes to MapElementType, with both Thrift and Android Parcel forms.
 * The Builder rejects a null map in every setter, and build() refuses to finish unless all three
 * have been set, so a built response holds no null map; equals and hashCode rely on this. The
 * adapter always writes all three maps with field ids 1 to 3 and reads them back into a Builder,
 * skipping unknown or mistyped fields. If a required map is missing from the input, build() throws
 * IllegalStateException at the end of read.
 */
package org.valrivik.plugin.map.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.MapMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("all")
public final class MapGetNavigationDataResponse implements Struct, Parcelable {
  /**
   * Loader handed to Parcel.readValue when the maps and their values are rebuilt from a Parcel.
   */
  private static final ClassLoader CLASS_LOADER = MapGetNavigationDataResponse.class.getClassLoader();

  /**
   * Creates responses from a Parcel through the private Parcel constructor, whose read order must
   * match writeToParcel.
   */
  public static final Parcelable.Creator<MapGetNavigationDataResponse> CREATOR = new Parcelable.Creator<MapGetNavigationDataResponse>() {
    @Override
    public MapGetNavigationDataResponse createFromParcel(Parcel in) {
      return new MapGetNavigationDataResponse(in);
    }

    @Override
    public MapGetNavigationDataResponse[] newArray(int size) {
      return new MapGetNavigationDataResponse[size];
    }
  };

  /**
   * Stateless adapter shared by write() for Thrift serialization and parsing.
   */
  public static final Adapter<MapGetNavigationDataResponse, Builder> ADAPTER = new MapGetNavigationDataResponseAdapter();

  /**
   * Non-null in any response made by Builder.build(), where it is also wrapped read-only.
   */
  public final Map<String, MapNode> nodes;

  public final Map<String, MapLine> segments;

  public final Map<String, MapElementType> nodeTypes;

  private MapGetNavigationDataResponse(Builder builder) {
    // Collections.unmodifiableMap wraps without copying, so the struct sees later changes to a map
    // given to the Builder. build() has already checked that each map is non-null before this
    // runs.
    this.nodes = Collections.unmodifiableMap(builder.nodes);
    this.segments = Collections.unmodifiableMap(builder.segments);
    this.nodeTypes = Collections.unmodifiableMap(builder.nodeTypes);
  }

  // Parcelable

  private MapGetNavigationDataResponse(Parcel in) {
    // Reads in the same order writeToParcel writes: nodes, segments, nodeTypes. This path bypasses
    // the Builder's checks, so the maps are whatever the Parcel holds.
    this.nodes = (Map<String, MapNode>) in.readValue(CLASS_LOADER);
    this.segments = (Map<String, MapLine>) in.readValue(CLASS_LOADER);
    this.nodeTypes = (Map<String, MapElementType>) in.readValue(CLASS_LOADER);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The order here fixes the Parcel constructor's read order.
    dest.writeValue(this.nodes);
    dest.writeValue(this.segments);
    dest.writeValue(this.nodeTypes);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof MapGetNavigationDataResponse)) return false;
    MapGetNavigationDataResponse other = (MapGetNavigationDataResponse) o;
    // Calls equals on this side's maps without a null check, depending on the required-field
    // guarantee from build(); two responses match when all three maps are equal entry by entry.
    return (this.nodes == other.nodes || this.nodes.equals(other.nodes))
      && (this.segments == other.segments || this.segments.equals(other.segments))
      && (this.nodeTypes == other.nodeTypes || this.nodeTypes.equals(other.nodeTypes));
  }

  @Override
  public int hashCode() {
    // Same seed, XOR and multiply mixing as the request, applied to the three map hashes in order,
    // with no null branch because the maps are required.
    int hashCode = (int) 16777619;
    hashCode ^= this.nodes.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= this.segments.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= this.nodeTypes.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "MapGetNavigationDataResponse{"
     + "nodes=" + this.nodes
     + ", " + "segments=" + this.segments
     + ", " + "nodeTypes=" + this.nodeTypes
     + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class MapGetNavigationDataResponseAdapter implements Adapter<MapGetNavigationDataResponse, Builder> {
    @Override
    public void write(Protocol protocol, MapGetNavigationDataResponse struct) throws IOException {
      protocol.writeStructBegin("MapGetNavigationDataResponse");
      // Unlike the request, every field is written unconditionally because all three are required;
      // an empty map is sent with size 0. Each entry is a string key followed by the value struct
      // written by that type's own adapter.
      protocol.writeFieldBegin("nodes", 1, TType.MAP);
      protocol.writeMapBegin(TType.STRING, TType.STRUCT, struct.nodes.size());
      for (Map.Entry<String, MapNode> _item0 : struct.nodes.entrySet()) {
        String _k0 = _item0.getKey();
        MapNode _v0 = _item0.getValue();
        protocol.writeString(_k0);
        MapNode.ADAPTER.write(protocol, _v0);
      }
      protocol.writeMapEnd();
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("segments", 2, TType.MAP);
      protocol.writeMapBegin(TType.STRING, TType.STRUCT, struct.segments.size());
      for (Map.Entry<String, MapLine> _item0 : struct.segments.entrySet()) {
        String _k0 = _item0.getKey();
        MapLine _v0 = _item0.getValue();
        protocol.writeString(_k0);
        MapLine.ADAPTER.write(protocol, _v0);
      }
      protocol.writeMapEnd();
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("nodeTypes", 3, TType.MAP);
      protocol.writeMapBegin(TType.STRING, TType.STRUCT, struct.nodeTypes.size());
      for (Map.Entry<String, MapElementType> _item0 : struct.nodeTypes.entrySet()) {
        String _k0 = _item0.getKey();
        MapElementType _v0 = _item0.getValue();
        protocol.writeString(_k0);
        MapElementType.ADAPTER.write(protocol, _v0);
      }
      protocol.writeMapEnd();
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapGetNavigationDataResponse read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    @Override
    public MapGetNavigationDataResponse read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      // Fields may arrive in any order. Each one is used only when its id and MAP type match, and
      // a later duplicate of the same id replaces the earlier map in the Builder.
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.MAP) {
              MapMetadata mapMetadata0 = protocol.readMapBegin();
              // Capacity comes from the map header's entry count. Exactly that many entries are
              // read, key then value, and a repeated key keeps the last value put.
              Map<String, MapNode> nodes = new HashMap<String, MapNode>(mapMetadata0.size);
              for (int _i0 = 0; _i0 < mapMetadata0.size; _i0++) {
                String _key0;
                MapNode _value0;
                _key0 = protocol.readString();
                _value0 = MapNode.ADAPTER.read(protocol);
                nodes.put(_key0, _value0);
              }
              protocol.readMapEnd();
              builder.nodes(nodes);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.MAP) {
              MapMetadata mapMetadata1 = protocol.readMapBegin();
              Map<String, MapLine> segments = new HashMap<String, MapLine>(mapMetadata1.size);
              for (int _i1 = 0; _i1 < mapMetadata1.size; _i1++) {
                String _key1;
                MapLine _value1;
                _key1 = protocol.readString();
                _value1 = MapLine.ADAPTER.read(protocol);
                segments.put(_key1, _value1);
              }
              protocol.readMapEnd();
              builder.segments(segments);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.MAP) {
              MapMetadata mapMetadata2 = protocol.readMapBegin();
              Map<String, MapElementType> nodeTypes = new HashMap<String, MapElementType>(mapMetadata2.size);
              for (int _i2 = 0; _i2 < mapMetadata2.size; _i2++) {
                String _key2;
                MapElementType _value2;
                _key2 = protocol.readString();
                _value2 = MapElementType.ADAPTER.read(protocol);
                nodeTypes.put(_key2, _value2);
              }
              protocol.readMapEnd();
              builder.nodeTypes(nodeTypes);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          // Unknown ids are skipped, so input with extra fields still parses.
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throws IllegalStateException here if any of the three maps never arrived; for example,
      // input carrying only field 1 fails on 'segments'.
      return builder.build();
    }
  }

  public static final class Builder implements StructBuilder<MapGetNavigationDataResponse> {
    private Map<String, MapNode> nodes;

    private Map<String, MapLine> segments;

    private Map<String, MapElementType> nodeTypes;

    public Builder() {
    }

    /**
     * Shares the struct's read-only maps and assigns them directly, without going through the
     * setters' null checks.
     */
    public Builder(MapGetNavigationDataResponse struct) {
      this.nodes = struct.nodes;
      this.segments = struct.segments;
      this.nodeTypes = struct.nodeTypes;
    }

    /**
     * Fails fast with NullPointerException, so a null map cannot reach build() through a setter.
     */
    public Builder nodes(Map<String, MapNode> nodes) {
      if (nodes == null) {
        throw new NullPointerException("Required field 'nodes' cannot be null");
      }
      this.nodes = nodes;
      return this;
    }

    public Builder segments(Map<String, MapLine> segments) {
      if (segments == null) {
        throw new NullPointerException("Required field 'segments' cannot be null");
      }
      this.segments = segments;
      return this;
    }

    public Builder nodeTypes(Map<String, MapElementType> nodeTypes) {
      if (nodeTypes == null) {
        throw new NullPointerException("Required field 'nodeTypes' cannot be null");
      }
      this.nodeTypes = nodeTypes;
      return this;
    }

    /**
     * Checks the fields in the order nodes, segments, nodeTypes and reports the first one that is
     * missing.
     */
    @Override
    public MapGetNavigationDataResponse build() {
      if (this.nodes == null) {
        throw new IllegalStateException("Required field 'nodes' is missing");
      }
      if (this.segments == null) {
        throw new IllegalStateException("Required field 'segments' is missing");
      }
      if (this.nodeTypes == null) {
        throw new IllegalStateException("Required field 'nodeTypes' is missing");
      }
      return new MapGetNavigationDataResponse(this);
    }

    /**
     * Returns every field to null; after this, build() fails until all three maps are set again.
     */
    @Override
    public void reset() {
      this.nodes = null;
      this.segments = null;
      this.nodeTypes = null;
    }
  }
}
