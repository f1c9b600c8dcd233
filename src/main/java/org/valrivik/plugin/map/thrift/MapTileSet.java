/*
 * Describes a named set of map tiles as an id, two collections of tiles with the same nested shape
 * (included and excluded), and a 64-bit byte total. All four are required by the Builder. Values
 * reach an instance through the Thrift adapter or the Builder, which both go through build() and
 * its presence checks, or through the Parcel constructor, which skips those checks. Each tile
 * collection maps an int to a map from int to a list of MapTile. Each MapTile inside is serialized
 * through MapTile.ADAPTER, so the tile format is defined in one place.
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

public final class MapTileSet implements Struct, Parcelable {
  /**
   * Single stateless adapter that holds the nested map and list encoding for both tile
   * collections.
   */
  public static final Adapter<MapTileSet, Builder> ADAPTER = new MapTileSetAdapter();

  private static final ClassLoader CLASS_LOADER = MapTileSet.class.getClassLoader();

  public static final Parcelable.Creator<MapTileSet> CREATOR = new Parcelable.Creator<MapTileSet>() {
    @Override
    public MapTileSet createFromParcel(Parcel in) {
      return new MapTileSet(in);
    }

    @Override
    public MapTileSet[] newArray(int size) {
      return new MapTileSet[size];
    }
  };

  public final String id;

  /**
   * Outer int key, then inner int key, then the ordered list of tiles stored under that pair.
   */
  public final Map<Integer, Map<Integer, List<MapTile>>> includedTiles;

  /**
   * Same structure as includedTiles, written as field 3 instead of field 2.
   */
  public final Map<Integer, Map<Integer, List<MapTile>>> excludedTiles;

  public final Long totalDownloadBytes;

  /**
   * Reads in the same order as writeToParcel. The maps read here are used as they are, without the
   * unmodifiable wrapper that the Builder path adds.
   */
  private MapTileSet(Parcel in) {
    this.id = (String) in.readValue(CLASS_LOADER);
    this.includedTiles = (Map<Integer, Map<Integer, List<MapTile>>>) in.readValue(CLASS_LOADER);
    this.excludedTiles = (Map<Integer, Map<Integer, List<MapTile>>>) in.readValue(CLASS_LOADER);
    this.totalDownloadBytes = (Long) in.readValue(CLASS_LOADER);
  }

  private MapTileSet(Builder builder) {
    this.id = builder.id;
    // Collections.unmodifiableMap is a view, not a copy. Later changes to the map passed to the
    // builder still show through, and the inner maps and lists can still be changed.
    this.includedTiles = Collections.unmodifiableMap(builder.includedTiles);
    this.excludedTiles = Collections.unmodifiableMap(builder.excludedTiles);
    this.totalDownloadBytes = builder.totalDownloadBytes;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(id);
    dest.writeValue(includedTiles);
    dest.writeValue(excludedTiles);
    dest.writeValue(totalDownloadBytes);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (other == null) {
      return false;
    } else if (!(other instanceof MapTileSet)) {
      return false;
    }
    MapTileSet o = (MapTileSet) other;
    // Compares all four fields. Map equality is element-wise, so two sets with the same tiles
    // under the same keys are equal even if they are different map types.
    return (this.id == o.id || this.id.equals(o.id))
         && (this.includedTiles == o.includedTiles || this.includedTiles.equals(o.includedTiles))
         && (this.excludedTiles == o.excludedTiles || this.excludedTiles.equals(o.excludedTiles))
         && (this.totalDownloadBytes == o.totalDownloadBytes || this.totalDownloadBytes.equals(o.totalDownloadBytes));
  }

  @Override
  public int hashCode() {
    // Folds the four field hashes in a fixed order. Reordering these steps changes every hash
    // value, but not equality.
    int c = (int) 2166136261L;
    int hashCode = 16777619;
    hashCode = (hashCode ^ id.hashCode()) * c;
    hashCode = (hashCode ^ includedTiles.hashCode()) * c;
    hashCode = (hashCode ^ excludedTiles.hashCode()) * c;
    hashCode = (hashCode ^ totalDownloadBytes.hashCode()) * c;
    return hashCode;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("MapTileSet{");
    builder.append("id=");
    builder.append(this.id);
    builder.append(", ");
    builder.append("includedTiles=");
    builder.append(this.includedTiles);
    builder.append(", ");
    builder.append("excludedTiles=");
    builder.append(this.excludedTiles);
    builder.append(", ");
    builder.append("totalDownloadBytes=");
    builder.append(this.totalDownloadBytes);
    builder.append("}");
    return builder.toString();
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final class Builder implements StructBuilder<MapTileSet> {
    private String id;

    private Map<Integer, Map<Integer, List<MapTile>>> includedTiles;

    private Map<Integer, Map<Integer, List<MapTile>>> excludedTiles;

    private Long totalDownloadBytes;

    public Builder() {
    }

    /**
     * Copies references only, so the new builder shares the existing set's map views.
     */
    public Builder(MapTileSet struct) {
      this.id = struct.id;
      this.includedTiles = struct.includedTiles;
      this.excludedTiles = struct.excludedTiles;
      this.totalDownloadBytes = struct.totalDownloadBytes;
    }

    public Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Required field 'id' cannot be null");
      }
      this.id = id;
      return this;
    }

    /**
     * Stores the caller's map reference without copying; the nested maps and lists are kept as
     * given.
     */
    public Builder includedTiles(Map<Integer, Map<Integer, List<MapTile>>> includedTiles) {
      if (includedTiles == null) {
        throw new NullPointerException("Required field 'includedTiles' cannot be null");
      }
      this.includedTiles = includedTiles;
      return this;
    }

    public Builder excludedTiles(Map<Integer, Map<Integer, List<MapTile>>> excludedTiles) {
      if (excludedTiles == null) {
        throw new NullPointerException("Required field 'excludedTiles' cannot be null");
      }
      this.excludedTiles = excludedTiles;
      return this;
    }

    public Builder totalDownloadBytes(Long totalDownloadBytes) {
      if (totalDownloadBytes == null) {
        throw new NullPointerException("Required field 'totalDownloadBytes' cannot be null");
      }
      this.totalDownloadBytes = totalDownloadBytes;
      return this;
    }

    @Override
    public MapTileSet build() {
      // All four fields are checked in declaration order, so the first missing field is the one
      // named in the exception.
      if (id == null) {
        throw new IllegalStateException("Required field 'id' is missing");
      }
      if (includedTiles == null) {
        throw new IllegalStateException("Required field 'includedTiles' is missing");
      }
      if (excludedTiles == null) {
        throw new IllegalStateException("Required field 'excludedTiles' is missing");
      }
      if (totalDownloadBytes == null) {
        throw new IllegalStateException("Required field 'totalDownloadBytes' is missing");
      }
      return new MapTileSet(this);
    }

    @Override
    public void reset() {
      this.id = null;
      this.includedTiles = null;
      this.excludedTiles = null;
      this.totalDownloadBytes = null;
    }
  }

  private static final class MapTileSetAdapter implements Adapter<MapTileSet, Builder> {
    @Override
    public void write(Protocol protocol, MapTileSet struct) throws IOException {
      // Writes fields 1 to 4 in order. Each map starts with a header giving key type, value type
      // and entry count, followed by alternating keys and values. For example, {5: {3: [a, b]}}
      // writes: outer header with count 1, then 5, then inner header with count 1, then 3, then a
      // list header with count 2, then tiles a and b, then list end, inner map end and outer map
      // end.
      protocol.writeStructBegin("MapTileSet");
      protocol.writeFieldBegin("id", 1, TType.STRING);
      protocol.writeString(struct.id);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("includedTiles", 2, TType.MAP);
      // The count comes from size(), and the loop below writes exactly one key/value pair per
      // entry, so the header and the body agree.
      protocol.writeMapBegin(TType.I32, TType.MAP, struct.includedTiles.size());
      for (Map.Entry<Integer, Map<Integer, List<MapTile>>> e$ : struct.includedTiles.entrySet()) {
        Integer k$0 = e$.getKey();
        Map<Integer, List<MapTile>> v$0 = e$.getValue();
          protocol.writeI32(k$0);
        // Each inner map gets its own header, nested inside the outer value position.
        protocol.writeMapBegin(TType.I32, TType.LIST, v$0.size());
        for (Map.Entry<Integer, List<MapTile>> e$1 : v$0.entrySet()) {
          Integer k$1 = e$1.getKey();
          List<MapTile> v$1 = e$1.getValue();
            protocol.writeI32(k$1);
          protocol.writeListBegin(TType.STRUCT, v$1.size());
          for (MapTile e$2 : v$1) {
              // Each tile is written as a complete nested struct, including its own stop marker.
              MapTile.ADAPTER.write(protocol, e$2);
          }
          protocol.writeListEnd();
        }
        protocol.writeMapEnd();
      }
      protocol.writeMapEnd();
      protocol.writeFieldEnd();
      // Same encoding as includedTiles, under field id 3.
      protocol.writeFieldBegin("excludedTiles", 3, TType.MAP);
      protocol.writeMapBegin(TType.I32, TType.MAP, struct.excludedTiles.size());
      for (Map.Entry<Integer, Map<Integer, List<MapTile>>> e$3 : struct.excludedTiles.entrySet()) {
        Integer k$0 = e$3.getKey();
        Map<Integer, List<MapTile>> v$0 = e$3.getValue();
          protocol.writeI32(k$0);
        protocol.writeMapBegin(TType.I32, TType.LIST, v$0.size());
        for (Map.Entry<Integer, List<MapTile>> e$4 : v$0.entrySet()) {
          Integer k$1 = e$4.getKey();
          List<MapTile> v$1 = e$4.getValue();
            protocol.writeI32(k$1);
          protocol.writeListBegin(TType.STRUCT, v$1.size());
          for (MapTile e$5 : v$1) {
              MapTile.ADAPTER.write(protocol, e$5);
          }
          protocol.writeListEnd();
        }
        protocol.writeMapEnd();
      }
      protocol.writeMapEnd();
      protocol.writeFieldEnd();
      // The unboxed long is written as I64 under field id 4.
      protocol.writeFieldBegin("totalDownloadBytes", 4, TType.I64);
      protocol.writeI64(struct.totalDownloadBytes);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapTileSet read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    @Override
    public MapTileSet read(Protocol protocol, Builder builder) throws IOException {
      // Reads fields until the stop marker, matching by id and skipping unknown ids or wrong
      // types. A repeated field id replaces the earlier value.
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == 0) {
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
            if (field.typeId == TType.MAP) {
              // The counts from the map and list headers presize each HashMap and ArrayList, and
              // each loop runs exactly that many times.
              MapMetadata mapMetadata = protocol.readMapBegin();
              Map<Integer, Map<Integer, List<MapTile>>> includedTiles = new HashMap<>(mapMetadata.size);
              for (int i$ = 0; i$ < mapMetadata.size; i$++) {
                int k$0 = protocol.readI32();
                MapMetadata mapMetadata1 = protocol.readMapBegin();
                Map<Integer, List<MapTile>> v$0 = new HashMap<>(mapMetadata1.size);
                for (int i$1 = 0; i$1 < mapMetadata1.size; i$1++) {
                  int k$1 = protocol.readI32();
                  ListMetadata listMetadata = protocol.readListBegin();
                  List<MapTile> v$1 = new ArrayList<>(listMetadata.size);
                  for (int i$2 = 0; i$2 < listMetadata.size; i$2++) {
                    // A tile missing x or y throws from MapTile's build(), which aborts reading
                    // the whole set.
                    MapTile e$2 = MapTile.ADAPTER.read(protocol);
                    v$1.add(e$2);
                  }
                  protocol.readListEnd();
                  // If an inner key appears twice in the stream, put keeps only the later list.
                  v$0.put(k$1, v$1);
                }
                protocol.readMapEnd();
                // A duplicate outer key likewise replaces the earlier inner map.
                includedTiles.put(k$0, v$0);
              }
              protocol.readMapEnd();
              // The collection is handed to the builder only after it is fully read, so a failure
              // partway never leaves a partial map in the builder.
              builder.includedTiles(includedTiles);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            // Decodes field 3 exactly as case 2 decodes includedTiles, into separate locals.
            if (field.typeId == TType.MAP) {
              MapMetadata mapMetadata2 = protocol.readMapBegin();
              Map<Integer, Map<Integer, List<MapTile>>> excludedTiles = new HashMap<>(mapMetadata2.size);
              for (int i$3 = 0; i$3 < mapMetadata2.size; i$3++) {
                int k$2 = protocol.readI32();
                MapMetadata mapMetadata3 = protocol.readMapBegin();
                Map<Integer, List<MapTile>> v$2 = new HashMap<>(mapMetadata3.size);
                for (int i$4 = 0; i$4 < mapMetadata3.size; i$4++) {
                  int k$3 = protocol.readI32();
                  ListMetadata listMetadata1 = protocol.readListBegin();
                  List<MapTile> v$3 = new ArrayList<>(listMetadata1.size);
                  for (int i$5 = 0; i$5 < listMetadata1.size; i$5++) {
                    MapTile e$5 = MapTile.ADAPTER.read(protocol);
                    v$3.add(e$5);
                  }
                  protocol.readListEnd();
                  v$2.put(k$3, v$3);
                }
                protocol.readMapEnd();
                excludedTiles.put(k$2, v$2);
              }
              protocol.readMapEnd();
              builder.excludedTiles(excludedTiles);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == TType.I64) {
              // readI64 returns a primitive that is boxed for the builder's Long setter.
              builder.totalDownloadBytes(protocol.readI64());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throws IllegalStateException if any of the four fields never appeared in the stream.
      return builder.build();
    }
  }
}
