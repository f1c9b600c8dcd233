/*
 * Holds one optional tile set id and carries it over two channels: Thrift protocols through the
 * nested adapter, and Android parcels through CREATOR and writeToParcel. Instances are immutable
 * and are made only by the Builder, which the adapter also fills while reading. Reading walks the
 * fields until the stop marker and keeps field 1 only when it holds a string. It skips any other
 * field, so unknown or mistyped fields do not fail the read. A null id is left out on write and
 * stays null on read.
 */
package org.valrivik.plugin.map.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

/**
 * A request to get a tile set
 */


public final class MapTileSetRequest implements Struct, Parcelable {
  /**
   * Stateless and shared; the instance write method just delegates here.
   */
  public static final Adapter<MapTileSetRequest, Builder> ADAPTER = new MapTileSetRequestAdapter();

  public static final Creator<MapTileSetRequest> CREATOR = new Creator<MapTileSetRequest>() {
    @Override
    public MapTileSetRequest createFromParcel(Parcel in) {
      return new MapTileSetRequest(in);
    }

    @Override
    public MapTileSetRequest[] newArray(int size) {
      return new MapTileSetRequest[size];
    }
  };


  /**
   * Passed to readValue so the parcel can resolve the class of the value it stored.
   */
  private static final ClassLoader CLASS_LOADER = MapTileSetRequest.class.getClassLoader();

  /**
   * The id of the desired tile set.
   */
  public final String baseTileSetId;

  
  private MapTileSetRequest(Builder builder) {
    this.baseTileSetId = builder.baseTileSetId;
  }

  
  private MapTileSetRequest(Parcel in) {
          // readValue and writeValue store a type tag with the value, so a null id round-trips as
          // null; the read order must mirror writeToParcel.
          this.baseTileSetId = (String) in.readValue(CLASS_LOADER);
        }


  @Override
  public void writeToParcel(Parcel out, int flags) {
          out.writeValue(baseTileSetId);
        }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof MapTileSetRequest)) return false;
    MapTileSetRequest that = (MapTileSetRequest) o;

            // The reference check covers both ids being null; otherwise String.equals decides, and
            // a null id never equals a non-null one.
            return this.baseTileSetId == that.baseTileSetId
                || (this.baseTileSetId != null && this.baseTileSetId.equals(that.baseTileSetId));
  }

  @Override
  public int hashCode() {
    // Seeds, XORs in the id's hash (0 for null), then multiplies, so ids that are equal under
    // equals give equal hash codes.
    int hashCode = 16777619;
            hashCode ^= (baseTileSetId == null ? 0 : baseTileSetId.hashCode());
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "MapTileSetRequest{"
            + "baseTileSetId=" + baseTileSetId
            + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<MapTileSetRequest> {
    private String baseTileSetId;

    public Builder() {
    }

    public Builder(MapTileSetRequest struct) {
      // Copies the id so a changed copy of an existing request can be built.
      this.baseTileSetId = struct.baseTileSetId;
    }

    /**
     * The id of the desired tile set.
     */
    public Builder baseTileSetId(String baseTileSetId) {
      this.baseTileSetId = baseTileSetId;
      return this;
    }

    @Override
    public MapTileSetRequest build() {
      return new MapTileSetRequest(this);
    }

    @Override
    public void reset() {
      // Clears the id so the builder can be reused for another read without keeping the old value.
      this.baseTileSetId = null;
    }
  }

  private static final class MapTileSetRequestAdapter implements Adapter<MapTileSetRequest, Builder> {
    @Override
    public void write(Protocol protocol, MapTileSetRequest struct) throws IOException {
      protocol.writeStructBegin("MapTileSetRequest");
      // A null id writes no field at all, and the reader then leaves it null.
      if (struct.baseTileSetId != null) {
        // Field id 1 and type 11 (string) must match what read checks for.
        protocol.writeFieldBegin("baseTileSetId", 1, (byte) 11);
        protocol.writeString(struct.baseTileSetId);
        protocol.writeFieldEnd();
      }
      // The stop field ends the struct; read breaks when it sees type 0.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapTileSetRequest read(Protocol protocol) throws IOException {
      // A fresh builder per read keeps values from earlier reads out.
      Builder builder = new Builder();
      return read(protocol, builder);
    }

    @Override
    public MapTileSetRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      // Each loop consumes one field and its end marker until the stop field arrives.
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        // type 0 marks the end of the struct
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // type 11 is a string
            if (field.typeId == 11) {
              String baseTileSetId = protocol.readString();
              builder.baseTileSetId(baseTileSetId);
            } else {
              // Field 1 with a type other than string is skipped, and the id stays unset.
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            // Unrecognised field ids are skipped, so extra fields from a peer do not break
            // reading.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }
  }
}
