/*
 * Wraps one MapTileSet together with an optional base tile set id string, for passing over Thrift
 * or through an Android Parcel. Only tileSet is required. baseTileSetId may stay null at every
 * stage: the Builder accepts null, equals and hashCode treat null specially, and the writer leaves
 * the field out of the stream when it is null. The nested set is encoded through
 * MapTileSet.ADAPTER, so its own required-field checks also apply when a reply is read.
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

public final class MapTileSetReply implements Struct, Parcelable {
  public static final Adapter<MapTileSetReply, Builder> ADAPTER = new MapTileSetReplyAdapter();

  private static final ClassLoader CLASS_LOADER = MapTileSetReply.class.getClassLoader();

  public static final Parcelable.Creator<MapTileSetReply> CREATOR = new Parcelable.Creator<MapTileSetReply>() {
    @Override
    public MapTileSetReply createFromParcel(Parcel in) {
      return new MapTileSetReply(in);
    }

    @Override
    public MapTileSetReply[] newArray(int size) {
      return new MapTileSetReply[size];
    }
  };

  /**
   * Required; build() refuses to create a reply without it.
   */
  public final MapTileSet tileSet;

  /**
   * Optional; may be null.
   */
  public final String baseTileSetId;

  /**
   * Reads the tile set and then the id, matching the write order. The nested set is read back
   * through readValue with this class's loader.
   */
  private MapTileSetReply(Parcel in) {
    this.tileSet = (MapTileSet) in.readValue(CLASS_LOADER);
    this.baseTileSetId = (String) in.readValue(CLASS_LOADER);
  }

  private MapTileSetReply(Builder builder) {
    this.tileSet = builder.tileSet;
    this.baseTileSetId = builder.baseTileSetId;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(tileSet);
    dest.writeValue(baseTileSetId);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (other == null) {
      return false;
    } else if (!(other instanceof MapTileSetReply)) {
      return false;
    }
    MapTileSetReply o = (MapTileSetReply) other;
    // A null baseTileSetId equals only another null: the == comparison covers both being null, and
    // the null guard returns false when only this side is null.
    return (this.tileSet == o.tileSet || this.tileSet.equals(o.tileSet))
         && (this.baseTileSetId == o.baseTileSetId || (this.baseTileSetId != null && this.baseTileSetId.equals(o.baseTileSetId)));
  }

  @Override
  public int hashCode() {
    int c = (int) 2166136261L;
    int hashCode = 16777619;
    hashCode = (hashCode ^ tileSet.hashCode()) * c;
    // A null id contributes 0, so it hashes without throwing.
    hashCode = (hashCode ^ (baseTileSetId == null ? 0 : baseTileSetId.hashCode())) * c;
    return hashCode;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("MapTileSetReply{");
    builder.append("tileSet=");
    builder.append(this.tileSet);
    builder.append(", ");
    builder.append("baseTileSetId=");
    builder.append(this.baseTileSetId);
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

  public static final class Builder implements StructBuilder<MapTileSetReply> {
    private MapTileSet tileSet;

    private String baseTileSetId;

    public Builder() {
    }

    public Builder(MapTileSetReply struct) {
      this.tileSet = struct.tileSet;
      this.baseTileSetId = struct.baseTileSetId;
    }

    public Builder tileSet(MapTileSet tileSet) {
      if (tileSet == null) {
        throw new NullPointerException("Required field 'tileSet' cannot be null");
      }
      this.tileSet = tileSet;
      return this;
    }

    /**
     * Unlike the tileSet setter, this one accepts null, which clears the optional id.
     */
    public Builder baseTileSetId(String baseTileSetId) {
      this.baseTileSetId = baseTileSetId;
      return this;
    }

    @Override
    public MapTileSetReply build() {
      // Only tileSet is checked; a missing baseTileSetId is allowed.
      if (tileSet == null) {
        throw new IllegalStateException("Required field 'tileSet' is missing");
      }
      return new MapTileSetReply(this);
    }

    @Override
    public void reset() {
      this.tileSet = null;
      this.baseTileSetId = null;
    }
  }

  private static final class MapTileSetReplyAdapter implements Adapter<MapTileSetReply, Builder> {
    @Override
    public void write(Protocol protocol, MapTileSetReply struct) throws IOException {
      protocol.writeStructBegin("MapTileSetReply");
      protocol.writeFieldBegin("tileSet", 1, TType.STRUCT);
      MapTileSet.ADAPTER.write(protocol, struct.tileSet);
      protocol.writeFieldEnd();
      // When the id is null, field 2 is left out entirely, so a reader finds no field 2 and leaves
      // the builder's value null.
      if (struct.baseTileSetId != null) {
        protocol.writeFieldBegin("baseTileSetId", 2, TType.STRING);
        protocol.writeString(struct.baseTileSetId);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapTileSetReply read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    @Override
    public MapTileSetReply read(Protocol protocol, Builder builder) throws IOException {
      // Reads field headers until the stop marker, skipping unknown ids or mismatched types so the
      // stream stays aligned.
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.STRUCT) {
              // The nested read enforces MapTileSet's required fields, so an incomplete set makes
              // the whole reply fail.
              builder.tileSet(MapTileSet.ADAPTER.read(protocol));
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.STRING) {
              builder.baseTileSetId(protocol.readString());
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
      // Fails with IllegalStateException only if field 1 was absent or was skipped for having the
      // wrong type.
      return builder.build();
    }
  }
}
