/*
 * Wraps a single required MapRoute as a response and encodes it to an Android Parcel or a
 * Thrift-style Protocol. The adapter writes the route as struct field 1 through MapRoute.ADAPTER,
 * so the whole payload of edges, nodes and instructions sits inline in this struct. Reading does
 * the reverse and then calls build(), which throws IllegalStateException if no struct-typed field
 * 1 was seen.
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

public final class MapRouteResponse implements Struct, Parcelable {
  public static final Parcelable.Creator<MapRouteResponse> CREATOR = new Parcelable.Creator<MapRouteResponse>() {
    @Override
    public MapRouteResponse createFromParcel(Parcel in) {
      return new MapRouteResponse(in);
    }

    @Override
    public MapRouteResponse[] newArray(int size) {
      return new MapRouteResponse[size];
    }
  };

  public static final Adapter<MapRouteResponse, Builder> ADAPTER = new MapRouteResponseAdapter();

  private static final ClassLoader CLASS_LOADER = MapRouteResponse.class.getClassLoader();

  public final MapRoute route;

  private MapRouteResponse(Parcel in) {
    // writeValue records the route's Parcelable class name, and readValue uses CLASS_LOADER to
    // find that class's CREATOR.
    this.route = (MapRoute) in.readValue(CLASS_LOADER);
  }

  private MapRouteResponse(Builder builder) {
    this.route = builder.route;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.route);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof MapRouteResponse)) return false;
    MapRouteResponse that = (MapRouteResponse) o;
    return (this.route == that.route || this.route.equals(that.route));
  }

  @Override
  public int hashCode() {
    int h = 0x01000193;

    // The seed is XORed with the route's own hash and then multiplied, with int overflow wrapping
    // the product.
    h ^= this.route.hashCode();
    h *= 0x811C9DC5;

    return h;
  }

  @Override
  public String toString() {
    return "MapRouteResponse{"
        + "route=" + this.route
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

  public static final class Builder implements StructBuilder<MapRouteResponse> {
    private MapRoute route;

    public Builder() {
    }

    /**
     * Copies the route reference so that a response can be rebuilt with a different route.
     */
    public Builder(MapRouteResponse struct) {
      this.route = struct.route;
    }

    public Builder route(MapRoute route) {
      if (route == null) {
        throw new NullPointerException("Required field 'route' cannot be null");
      }
      this.route = route;
      return this;
    }

    @Override
    public MapRouteResponse build() {
      if (this.route == null) {
        throw new IllegalStateException("Required field 'route' is missing");
      }
      return new MapRouteResponse(this);
    }

    @Override
    public void reset() {
      this.route = null;
    }
  }

  private static final class MapRouteResponseAdapter implements Adapter<MapRouteResponse, Builder> {
    @Override
    public void write(Protocol protocol, MapRouteResponse struct) throws IOException {
      protocol.writeStructBegin("MapRouteResponse");
      protocol.writeFieldBegin("route", 1, TType.STRUCT);
      // Delegates the entire nested encoding, including the route's own field-stop marker, to
      // MapRoute's adapter.
      MapRoute.ADAPTER.write(protocol, struct.route);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapRouteResponse read(Protocol protocol, Builder builder) throws IOException {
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
              // Reading the nested MapRoute also runs MapRoute's own build(), so a route missing
              // any of its collections fails here, before this response is built.
              builder.route(MapRoute.ADAPTER.read(protocol));
            } else {
              // A field 1 that is not a struct is skipped, which leaves the route unset so that
              // build() throws.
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
    public MapRouteResponse read(Protocol protocol) throws IOException {
      // A fresh builder means the route must come from the stream.
      return read(protocol, new Builder());
    }
  }
}
