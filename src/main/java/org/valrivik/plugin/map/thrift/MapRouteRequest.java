/*
 * Asks for a route from a starting MapNode to a destination named by a string, and encodes that
 * pair to an Android Parcel or a Thrift-style Protocol. Both fields are required. The builder
 * setters reject null, build() rejects a missing field, and every read through the adapter ends in
 * build(). The adapter writes source as struct field 1 through MapNode's adapter and the
 * identifier as string field 2. On reading it skips unknown ids and any field whose wire type does
 * not match.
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

public final class MapRouteRequest implements Struct, Parcelable {
  public static final Parcelable.Creator<MapRouteRequest> CREATOR = new Parcelable.Creator<MapRouteRequest>() {
    @Override
    public MapRouteRequest createFromParcel(Parcel in) {
      return new MapRouteRequest(in);
    }

    @Override
    public MapRouteRequest[] newArray(int size) {
      return new MapRouteRequest[size];
    }
  };

  public static final Adapter<MapRouteRequest, Builder> ADAPTER = new MapRouteRequestAdapter();

  private static final ClassLoader CLASS_LOADER = MapRouteRequest.class.getClassLoader();

  public final MapNode source;

  public final String destinationItemId;

  private MapRouteRequest(Parcel in) {
    // The values must be read in the order writeToParcel wrote them: source first, then the
    // identifier.
    this.source = (MapNode) in.readValue(CLASS_LOADER);
    this.destinationItemId = (String) in.readValue(CLASS_LOADER);
  }

  private MapRouteRequest(Builder builder) {
    // Both values are stored by reference exactly as the builder held them.
    this.source = builder.source;
    this.destinationItemId = builder.destinationItemId;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.source);
    dest.writeValue(this.destinationItemId);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof MapRouteRequest)) return false;
    MapRouteRequest that = (MapRouteRequest) o;
    // Both fields must match, each by identity or by equals.
    return (this.source == that.source || this.source.equals(that.source))
        && (this.destinationItemId == that.destinationItemId || this.destinationItemId.equals(that.destinationItemId));
  }

  @Override
  public int hashCode() {
    // source is folded in first and destinationItemId second, each by XOR and then a multiply that
    // wraps on int overflow. Swapping the two fields' values would therefore change the hash.
    int h = 0x01000193;

    h ^= this.source.hashCode();
    h *= 0x811C9DC5;

    h ^= this.destinationItemId.hashCode();
    h *= 0x811C9DC5;

    return h;
  }

  @Override
  public String toString() {
    return "MapRouteRequest{"
        + "source=" + this.source
        + ", " + "destinationItemId=" + this.destinationItemId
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

  public static final class Builder implements StructBuilder<MapRouteRequest> {
    private MapNode source;

    private String destinationItemId;

    public Builder() {
    }

    /**
     * Copies both references so that a single field can be replaced before calling build() again.
     */
    public Builder(MapRouteRequest struct) {
      this.source = struct.source;
      this.destinationItemId = struct.destinationItemId;
    }

    public Builder source(MapNode source) {
      if (source == null) {
        throw new NullPointerException("Required field 'source' cannot be null");
      }
      this.source = source;
      return this;
    }

    public Builder destinationItemId(String destinationItemId) {
      if (destinationItemId == null) {
        throw new NullPointerException("Required field 'destinationItemId' cannot be null");
      }
      this.destinationItemId = destinationItemId;
      return this;
    }

    @Override
    public MapRouteRequest build() {
      if (this.source == null) {
        throw new IllegalStateException("Required field 'source' is missing");
      }
      if (this.destinationItemId == null) {
        throw new IllegalStateException("Required field 'destinationItemId' is missing");
      }
      return new MapRouteRequest(this);
    }

    @Override
    public void reset() {
      this.source = null;
      this.destinationItemId = null;
    }
  }

  private static final class MapRouteRequestAdapter implements Adapter<MapRouteRequest, Builder> {
    @Override
    public void write(Protocol protocol, MapRouteRequest struct) throws IOException {
      protocol.writeStructBegin("MapRouteRequest");
      protocol.writeFieldBegin("source", 1, TType.STRUCT);
      // The nested node is written inline, between this field's header and its end, by MapNode's
      // own adapter.
      MapNode.ADAPTER.write(protocol, struct.source);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("destinationItemId", 2, TType.STRING);
      protocol.writeString(struct.destinationItemId);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapRouteRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata fieldMetadata = protocol.readFieldBegin();
        if (fieldMetadata.typeId == TType.STOP) {
          protocol.readStructEnd();
          return builder.build();
        }

        switch (fieldMetadata.fieldId) {
          case 1:
            if (fieldMetadata.typeId == TType.STRUCT) {
              // Decodes the whole nested node before the loop reads the next field header. A
              // repeated field 1 replaces the earlier source.
              builder.source(MapNode.ADAPTER.read(protocol));
            } else {
              ProtocolUtil.skip(protocol, fieldMetadata.typeId);
            }
            break;

          case 2:
            if (fieldMetadata.typeId == TType.STRING) {
              // A field 2 that is not a string is skipped below, which leaves the identifier unset
              // and makes build() throw.
              builder.destinationItemId(protocol.readString());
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
    public MapRouteRequest read(Protocol protocol) throws IOException {
      // Both fields must be present in the stream, because the builder starts empty.
      return read(protocol, new Builder());
    }
  }
}
