/*
 * Holds one tile position as two required 32-bit integers and converts it between three forms: a
 * Thrift protocol stream through the nested adapter, an Android Parcel through writeToParcel and
 * CREATOR, and objects assembled by the Builder. A protocol read goes from the adapter to the
 * Builder setters and then to build(), which rejects a tile lacking either coordinate. The Parcel
 * path calls the private constructor directly and does no such check. A protocol write emits x as
 * field 1 and y as field 2, both I32, followed by a stop marker.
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

public final class MapTile implements Struct, Parcelable {
  /**
   * Shared stateless instance; each read call starts from its own fresh Builder, so concurrent
   * reads do not share builder state.
   */
  public static final Adapter<MapTile, Builder> ADAPTER = new MapTileAdapter();

  /**
   * Passed to Parcel.readValue so the boxed values are resolved through this class's loader.
   */
  private static final ClassLoader CLASS_LOADER = MapTile.class.getClassLoader();

  public static final Parcelable.Creator<MapTile> CREATOR = new Parcelable.Creator<MapTile>() {
    @Override
    public MapTile createFromParcel(Parcel in) {
      return new MapTile(in);
    }

    @Override
    public MapTile[] newArray(int size) {
      return new MapTile[size];
    }
  };

  public final Integer x;

  public final Integer y;

  /**
   * Reads in the same order writeToParcel writes (x, then y); changing the order on one side only
   * would swap the coordinates.
   */
  private MapTile(Parcel in) {
    this.x = (Integer) in.readValue(CLASS_LOADER);
    this.y = (Integer) in.readValue(CLASS_LOADER);
  }

  private MapTile(Builder builder) {
    this.x = builder.x;
    this.y = builder.y;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(x);
    dest.writeValue(y);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (other == null) {
      return false;
    } else if (!(other instanceof MapTile)) {
      return false;
    }
    MapTile o = (MapTile) other;
    // The reference comparison catches identical boxed objects first, and equals then compares
    // values, so two separately boxed 300s are still equal.
    return (this.x == o.x || this.x.equals(o.x))
         && (this.y == o.y || this.y.equals(o.y));
  }

  @Override
  public int hashCode() {
    // Each field's hash is XORed into the running value, and the result is multiplied by c with
    // wrapping int arithmetic. For example, x = 0 contributes Integer.hashCode 0, so the first
    // step leaves the seed unchanged before the multiply.
    int c = (int) 2166136261L;
    int hashCode = 16777619;
    hashCode = (hashCode ^ x.hashCode()) * c;
    hashCode = (hashCode ^ y.hashCode()) * c;
    return hashCode;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("MapTile{");
    builder.append("x=");
    builder.append(this.x);
    builder.append(", ");
    builder.append("y=");
    builder.append(this.y);
    builder.append("}");
    return builder.toString();
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    // Delegates to the shared adapter so Struct.write and ADAPTER.write produce identical bytes.
    ADAPTER.write(protocol, this);
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no special contents flags apply.
    return 0;
  }

  /**
   * Mutable accumulator for the two fields; setters return this so calls can be chained before
   * build().
   */
  public static final class Builder implements StructBuilder<MapTile> {
    private Integer x;

    private Integer y;

    public Builder() {
    }

    /**
     * Starts from an existing tile's values so one coordinate can be changed and the result
     * rebuilt.
     */
    public Builder(MapTile struct) {
      this.x = struct.x;
      this.y = struct.y;
    }

    /**
     * A null argument fails immediately with NullPointerException, while a setter that was never
     * called is only caught later in build().
     */
    public Builder x(Integer x) {
      if (x == null) {
        throw new NullPointerException("Required field 'x' cannot be null");
      }
      this.x = x;
      return this;
    }

    public Builder y(Integer y) {
      if (y == null) {
        throw new NullPointerException("Required field 'y' cannot be null");
      }
      this.y = y;
      return this;
    }

    @Override
    public MapTile build() {
      // Both coordinates must have been set, in any order, or no tile is created.
      if (x == null) {
        throw new IllegalStateException("Required field 'x' is missing");
      }
      if (y == null) {
        throw new IllegalStateException("Required field 'y' is missing");
      }
      return new MapTile(this);
    }

    @Override
    public void reset() {
      // Clears both fields so the builder can be reused; calling build() right after reset throws.
      this.x = null;
      this.y = null;
    }
  }

  private static final class MapTileAdapter implements Adapter<MapTile, Builder> {
    @Override
    public void write(Protocol protocol, MapTile struct) throws IOException {
      // Field ids 1 and 2 are the wire identity that read matches on, so they must stay stable;
      // the boxed values are unboxed for writeI32.
      protocol.writeStructBegin("MapTile");
      protocol.writeFieldBegin("x", 1, TType.I32);
      protocol.writeI32(struct.x);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("y", 2, TType.I32);
      protocol.writeI32(struct.y);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapTile read(Protocol protocol) throws IOException {
      // Uses a new Builder, so no values carry over between reads.
      return read(protocol, new Builder());
    }

    @Override
    public MapTile read(Protocol protocol, Builder builder) throws IOException {
      // Reads field headers until one has type id 0, the stop marker. A known id with the wrong
      // type, or an unknown id, is skipped so the stream stays aligned. If an id appears twice,
      // the later value wins. If a field is absent, build() throws.
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.I32) {
              builder.x(protocol.readI32());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.I32) {
              builder.y(protocol.readI32());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
        }
        // Called for skipped fields as well, so every readFieldBegin is paired with an end.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }
  }
}
