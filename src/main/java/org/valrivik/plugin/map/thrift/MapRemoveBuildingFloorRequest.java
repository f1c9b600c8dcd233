/*
 * Carries a required list of string identifiers and moves it in two ways: through an Android
 * Parcel, using CREATOR and writeToParcel, and through a Thrift-style Protocol, using the nested
 * adapter exposed as ADAPTER. Instances come from the Builder or from either decoder. The builder
 * rejects a null list, and build() will not finish without one. The adapter writes the list as
 * field 1. It reads fields in any order, skips unknown or mistyped ones and then calls build(), so
 * a stream without a valid field 1 fails with IllegalStateException.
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

public final class MapRemoveBuildingFloorRequest implements Struct, Parcelable {
  public static final Parcelable.Creator<MapRemoveBuildingFloorRequest> CREATOR = new Parcelable.Creator<MapRemoveBuildingFloorRequest>() {
    @Override
    public MapRemoveBuildingFloorRequest createFromParcel(Parcel in) {
      return new MapRemoveBuildingFloorRequest(in);
    }

    @Override
    public MapRemoveBuildingFloorRequest[] newArray(int size) {
      return new MapRemoveBuildingFloorRequest[size];
    }
  };

  public static final Adapter<MapRemoveBuildingFloorRequest, Builder> ADAPTER = new MapRemoveBuildingFloorRequestAdapter();

  /**
   * Passed to Parcel.readValue so that classes of values read back are resolved through the loader
   * that loaded this class.
   */
  private static final ClassLoader CLASS_LOADER = MapRemoveBuildingFloorRequest.class.getClassLoader();

  public final List<String> buildingFloorId;

  /**
   * Reads back the single value that writeToParcel wrote; this path does not wrap the list in an
   * unmodifiable view.
   */
  private MapRemoveBuildingFloorRequest(Parcel in) {
    this.buildingFloorId = (List<String>) in.readValue(CLASS_LOADER);
  }

  private MapRemoveBuildingFloorRequest(Builder builder) {
    // unmodifiableList gives a read-only view over the builder's list, not a copy, so later
    // changes to the list the caller handed in still show through.
    this.buildingFloorId = Collections.unmodifiableList(builder.buildingFloorId);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.buildingFloorId);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof MapRemoveBuildingFloorRequest)) return false;
    MapRemoveBuildingFloorRequest that = (MapRemoveBuildingFloorRequest) o;
    return (this.buildingFloorId == that.buildingFloorId || this.buildingFloorId.equals(that.buildingFloorId));
  }

  @Override
  public int hashCode() {
    // The list hash is folded into a fixed seed by XOR and then multiply, and int overflow wraps
    // the product. For an empty list, whose hashCode is 1, h is 0x01000192 before the multiply.
    int h = 0x01000193;

    h ^= this.buildingFloorId.hashCode();
    h *= 0x811C9DC5;

    return h;
  }

  @Override
  public String toString() {
    return "MapRemoveBuildingFloorRequest{"
        + "buildingFloorId=" + this.buildingFloorId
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

  public static final class Builder implements StructBuilder<MapRemoveBuildingFloorRequest> {
    private List<String> buildingFloorId;

    public Builder() {
    }

    public Builder(MapRemoveBuildingFloorRequest struct) {
      this.buildingFloorId = struct.buildingFloorId;
    }

    public Builder buildingFloorId(List<String> buildingFloorId) {
      if (buildingFloorId == null) {
        throw new NullPointerException("Required field 'buildingFloorId' cannot be null");
      }
      this.buildingFloorId = buildingFloorId;
      return this;
    }

    @Override
    public MapRemoveBuildingFloorRequest build() {
      if (this.buildingFloorId == null) {
        throw new IllegalStateException("Required field 'buildingFloorId' is missing");
      }
      return new MapRemoveBuildingFloorRequest(this);
    }

    @Override
    public void reset() {
      this.buildingFloorId = null;
    }
  }

  private static final class MapRemoveBuildingFloorRequestAdapter implements Adapter<MapRemoveBuildingFloorRequest, Builder> {
    @Override
    public void write(Protocol protocol, MapRemoveBuildingFloorRequest struct) throws IOException {
      protocol.writeStructBegin("MapRemoveBuildingFloorRequest");
      protocol.writeFieldBegin("buildingFloorId", 1, TType.LIST);
      // The element count goes out before the elements, and the reader relies on it to know how
      // many strings follow.
      protocol.writeListBegin(TType.STRING, struct.buildingFloorId.size());
      for (String item : struct.buildingFloorId) {
        protocol.writeString(item);
      }
      protocol.writeListEnd();

      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapRemoveBuildingFloorRequest read(Protocol protocol, Builder builder) throws IOException {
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
              // Capacity comes from the count in the stream, and exactly that many strings are
              // read, so the count must match what the writer emitted.
              final List<String> _list = new ArrayList(listMetadata.size);
              for (int _i = 0; _i < listMetadata.size; ++_i) {
                _list.add(protocol.readString());
              }
              protocol.readListEnd();
              builder.buildingFloorId(_list);
            } else {
              // Field 1 with a non-list type is skipped rather than failing. The field stays
              // unset, so build() throws unless the builder already held a list.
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
    public MapRemoveBuildingFloorRequest read(Protocol protocol) throws IOException {
      // With a fresh builder, the required list must come from the stream. The two-argument form
      // can instead start from a prefilled builder, whose value stands unless the stream overrides
      // it.
      return read(protocol, new Builder());
    }
  }
}
