/*
 * Holds an image url plus two required anchor coordinates, and moves them between Thrift protocols
 * and Android parcels. The nested adapter writes the fields under Thrift field ids 2, 3 and 1 and
 * reads them back into a Builder, whose build checks that both anchors are set. The Parcel
 * constructor and writeToParcel form a second, separate path that only works while both use the
 * same field order. The public write method hands off to the shared adapter instance.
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

public final class MapItemThumbnail implements Struct, Parcelable {
  /**
   * One stateless adapter serves write() here and MapLayer2's thumbnail field, which calls it
   * directly.
   */
  public static final Adapter<MapItemThumbnail, Builder> ADAPTER = new MapItemThumbnailAdapter();

  public final Double anchorPercentX;

  public final Double anchorPercentY;

  public final String url;

  /**
   * Only reached from Builder.build, which has already rejected missing anchors, so both anchors
   * are non-null here while url may be null.
   */
  private MapItemThumbnail(Builder builder) {
    this.anchorPercentX = builder.anchorPercentX;
    this.anchorPercentY = builder.anchorPercentY;
    this.url = builder.url;
  }

  /**
   * Passed to Parcel.readValue so that values read from a parcel resolve against this class's
   * loader.
   */
  private static final ClassLoader CLASS_LOADER = MapItemThumbnail.class.getClassLoader();

  public static final Creator<MapItemThumbnail> CREATOR = new Creator<MapItemThumbnail>() {
    @Override
    public MapItemThumbnail createFromParcel(Parcel in) {
      return new MapItemThumbnail(in);
    }

    @Override
    public MapItemThumbnail[] newArray(int size) {
      return new MapItemThumbnail[size];
    }
  };

  @SuppressWarnings("ConstantConditions")
  private MapItemThumbnail(Parcel in) {
    // Reads in exactly the order writeToParcel writes (X, then Y, then url); reordering either
    // side would put values into the wrong fields.
    this.anchorPercentX = (Double) in.readValue(CLASS_LOADER);
    this.anchorPercentY = (Double) in.readValue(CLASS_LOADER);
    this.url = (String) in.readValue(CLASS_LOADER);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.anchorPercentX);
    dest.writeValue(this.anchorPercentY);
    dest.writeValue(this.url);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }

    if (other == null) {
      return false;
    }

    if (!(other instanceof MapItemThumbnail)) {
      return false;
    }

    MapItemThumbnail o = (MapItemThumbnail) other;
    // Anchors are compared by identity and then equals. The url is optional, so it is null-checked
    // before equals, and two null urls count as equal through the identity test.
    return (this.anchorPercentX == o.anchorPercentX || this.anchorPercentX.equals(o.anchorPercentX))
        && (this.anchorPercentY == o.anchorPercentY || this.anchorPercentY.equals(o.anchorPercentY))
        && (this.url == o.url || (this.url != null && this.url.equals(o.url)));
  }

  @Override
  public int hashCode() {
    // Mixes each field into the running value with an XOR and then a multiply, in declaration
    // order; a null url contributes 0 before its multiply.
    int hashCode = 0x01000193;
    hashCode = (hashCode ^ this.anchorPercentX.hashCode()) * 0x811c9dc5;
    hashCode = (hashCode ^ this.anchorPercentY.hashCode()) * 0x811c9dc5;
    hashCode = (hashCode ^ (url == null ? 0 : this.url.hashCode())) * 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "MapItemThumbnail{"
        + "anchorPercentX=" + anchorPercentX
        + ", anchorPercentY=" + anchorPercentY
        + ", url=" + url
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class MapItemThumbnailAdapter implements Adapter<MapItemThumbnail, Builder> {
    @Override
    public void write(Protocol protocol, MapItemThumbnail struct) throws IOException {
      // Field ids are fixed wire keys, separate from write order. The anchors go out as 2 and 3,
      // and url goes out as 1, last, and only when non-null. A struct without a url therefore ends
      // after field 3 with the stop marker.
      protocol.writeStructBegin("MapItemThumbnail");
      protocol.writeFieldBegin("anchorPercentX", 2, TType.DOUBLE);
      protocol.writeDouble(struct.anchorPercentX);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("anchorPercentY", 3, TType.DOUBLE);
      protocol.writeDouble(struct.anchorPercentY);
      protocol.writeFieldEnd();
      if (struct.url != null) {
        protocol.writeFieldBegin("url", 1, TType.STRING);
        protocol.writeString(struct.url);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapItemThumbnail read(Protocol protocol, Builder builder) throws IOException {
      // Loops over field headers until the STOP marker. Fields may arrive in any order, and a
      // repeated id overwrites the earlier builder value.
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 2:
            // A known id with an unexpected type is skipped rather than failing. For example, id 2
            // sent as STRING leaves anchorPercentX unset, and build then throws
            // IllegalStateException.
            if (field.typeId == TType.DOUBLE) {
              builder.anchorPercentX(protocol.readDouble());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.DOUBLE) {
              builder.anchorPercentY(protocol.readDouble());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 1:
            if (field.typeId == TType.STRING) {
              builder.url(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          // Unknown ids are skipped over whole, so the rest of the struct still parses.
          default:
            ProtocolUtil.skip(protocol, field.typeId);
        }
        // Each field's end is consumed before the next header is read, matching the writeFieldEnd
        // calls on the write side.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }

    @Override
    public MapItemThumbnail read(Protocol protocol) throws IOException {
      // Each read gets a fresh builder, so no field values carry over between decoded structs.
      return read(protocol, new Builder());
    }
  }

  public static final class Builder implements StructBuilder<MapItemThumbnail> {
    private Double anchorPercentX;

    private Double anchorPercentY;

    private String url;

    public Builder() {
    }

    /**
     * Seeds the builder from an existing struct for copy-with-changes. Its anchors are already
     * non-null, so build succeeds unless reset clears them.
     */
    public Builder(MapItemThumbnail struct) {
      this.anchorPercentX = struct.anchorPercentX;
      this.anchorPercentY = struct.anchorPercentY;
      this.url = struct.url;
    }

    /**
     * Passing null fails at once with NullPointerException, whereas never setting the anchor fails
     * later in build with IllegalStateException.
     */
    public Builder anchorPercentX(Double anchorPercentX) {
      if (anchorPercentX == null) {
        throw new NullPointerException("Required field 'anchorPercentX' cannot be null");
      }
      this.anchorPercentX = anchorPercentX;
      return this;
    }

    public Builder anchorPercentY(Double anchorPercentY) {
      if (anchorPercentY == null) {
        throw new NullPointerException("Required field 'anchorPercentY' cannot be null");
      }
      this.anchorPercentY = anchorPercentY;
      return this;
    }

    /**
     * Optional; null is accepted and means the url field is left out when writing.
     */
    public Builder url(String url) {
      this.url = url;
      return this;
    }

    @Override
    public MapItemThumbnail build() {
      if (anchorPercentX == null) {
        throw new IllegalStateException("Required field 'anchorPercentX' is missing");
      }
      if (anchorPercentY == null) {
        throw new IllegalStateException("Required field 'anchorPercentY' is missing");
      }
      return new MapItemThumbnail(this);
    }

    @Override
    public void reset() {
      this.anchorPercentX = null;
      this.anchorPercentY = null;
      this.url = null;
    }
  }
}
