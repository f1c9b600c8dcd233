/*
 * Immutable Thrift struct for a bounding box given by four required double coordinates and an
 * optional name. Values are made through Builder, which enforces the required fields. They are
 * serialized either by the nested adapter to a Thrift Protocol or by the Parcelable methods across
 * Android parcels. Reading a Protocol fills a Builder field by field and then calls build(), so a
 * message missing any coordinate fails there; equals and hashCode both cover all five fields.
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

/**
 * Bounding box
 * @uml.annotations equals=["leftLongitude", "bottomLatitude", "rightLongitude", "topLatitude", "name"]
 * hashCode=["leftLongitude", "bottomLatitude", "rightLongitude", "topLatitude", "name"]
 */
@SuppressWarnings("all")
public final class MapBBox implements Struct, Parcelable {
  /**
   * Western border of a bounding box
   */
  public final Double leftLongitude;

  /**
   * Southern border of a bounding box
   */
  public final Double bottomLatitude;

  /**
   * Eastern border of a bounding box
   */
  public final Double rightLongitude;

  /**
   * Northern border of a bounding box
   */
  public final Double topLatitude;

  /**
   * Name of the map corresponding to a bounding box
   */
  public final String name;

  /**
   * Copies the builder values; only build() calls this, after checking the four coordinates.
   */
  private MapBBox(Builder builder) {
    this.leftLongitude = builder.leftLongitude;
    this.bottomLatitude = builder.bottomLatitude;
    this.rightLongitude = builder.rightLongitude;
    this.topLatitude = builder.topLatitude;
    this.name = builder.name;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null) {
      return false;
    }
    if (other instanceof MapBBox) {
      MapBBox that = (MapBBox) other;
      // Coordinates are compared with Double.equals, so NaN equals NaN and 0.0 does not equal
      // -0.0; they are dereferenced without a null check, relying on build() having set them,
      // while name is compared null-safely.
      return (this.leftLongitude == that.leftLongitude || this.leftLongitude.equals(that.leftLongitude))
          && (this.bottomLatitude == that.bottomLatitude || this.bottomLatitude.equals(that.bottomLatitude))
          && (this.rightLongitude == that.rightLongitude || this.rightLongitude.equals(that.rightLongitude))
          && (this.topLatitude == that.topLatitude || this.topLatitude.equals(that.topLatitude))
          && (this.name == that.name || (this.name != null && this.name.equals(that.name)));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts from a fixed seed, then for each field XORs in the field's hash and multiplies by a
    // second constant. Int overflow wraps silently, and the fixed field order is part of the
    // result.
    int code = 16777619;
    code ^= leftLongitude.hashCode();
    code *= 0x811c9dc5;
    code ^= bottomLatitude.hashCode();
    code *= 0x811c9dc5;
    code ^= rightLongitude.hashCode();
    code *= 0x811c9dc5;
    code ^= topLatitude.hashCode();
    code *= 0x811c9dc5;
    // A null name adds 0 before the multiply, matching equals, which treats two null names as
    // equal.
    code ^= (name == null) ? 0 : name.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    return "MapBBox{"
        + "leftLongitude=" + leftLongitude + ", "
        + "bottomLatitude=" + bottomLatitude + ", "
        + "rightLongitude=" + rightLongitude + ", "
        + "topLatitude=" + topLatitude + ", "
        + "name=" + name
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    // Delegates to ADAPTER so Protocol serialization has a single implementation.
    ADAPTER.write(protocol, this);
  }

  /**
   * The adapter class has no fields, so this one shared instance serves every read and write.
   */
  public static final Adapter<MapBBox, Builder> ADAPTER = new MapBBoxAdapter();

  /**
   * Android uses CREATOR to rebuild instances from a Parcel through the private Parcel
   * constructor.
   */
  public static final Parcelable.Creator<MapBBox> CREATOR = new Parcelable.Creator<MapBBox>() {
    @Override
    public MapBBox createFromParcel(Parcel in) {
        return new MapBBox(in);
    }

    @Override
    public MapBBox[] newArray(int size) {
        return new MapBBox[size];
    }
  };

  /**
   * Passed to readValue so that values are loaded with this class's loader.
   */
  private static final ClassLoader CLASS_LOADER = MapBBox.class.getClassLoader();

  /**
   * Reads the five values in exactly the order writeToParcel writes them; swapping either side
   * would put values in the wrong fields or fail the casts. This path bypasses Builder, so the
   * coordinate checks of build() do not run here.
   */
  private MapBBox(Parcel in) {
    leftLongitude =  (Double) in.readValue(CLASS_LOADER);
    bottomLatitude =  (Double) in.readValue(CLASS_LOADER);
    rightLongitude =  (Double) in.readValue(CLASS_LOADER);
    topLatitude =  (Double) in.readValue(CLASS_LOADER);
    name =  (String) in.readValue(CLASS_LOADER);
  }

  @Override
  public int describeContents() {
    // Returns 0 because no file descriptors are written to the parcel.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeValue tags each value with its type, which readValue uses to restore it; it also
    // accepts a null name.
    dest.writeValue(leftLongitude);
    dest.writeValue(bottomLatitude);
    dest.writeValue(rightLongitude);
    dest.writeValue(topLatitude);
    dest.writeValue(name);
  }

  /**
   * Mutable staging object whose setters return this for chaining; build() produces the immutable
   * MapBBox.
   */
  public static final class Builder implements StructBuilder<MapBBox> {
    private Double leftLongitude;

    private Double bottomLatitude;

    private Double rightLongitude;

    private Double topLatitude;

    private String name;

    public Builder() {
    }

    /**
     * Starts from an existing instance so that a copy with some fields changed can be built.
     */
    public Builder(MapBBox source) {
      this.leftLongitude = source.leftLongitude;
      this.bottomLatitude = source.bottomLatitude;
      this.rightLongitude = source.rightLongitude;
      this.topLatitude = source.topLatitude;
      this.name = source.name;
    }

    public Builder leftLongitude(Double leftLongitude) {
      // Rejects null at once, so a required field can only become null again through reset().
      if (leftLongitude == null) {
        throw new NullPointerException("Required field 'leftLongitude' cannot be null");
      }
      this.leftLongitude = leftLongitude;
      return this;
    }

    public Builder bottomLatitude(Double bottomLatitude) {
      if (bottomLatitude == null) {
        throw new NullPointerException("Required field 'bottomLatitude' cannot be null");
      }
      this.bottomLatitude = bottomLatitude;
      return this;
    }

    public Builder rightLongitude(Double rightLongitude) {
      if (rightLongitude == null) {
        throw new NullPointerException("Required field 'rightLongitude' cannot be null");
      }
      this.rightLongitude = rightLongitude;
      return this;
    }

    public Builder topLatitude(Double topLatitude) {
      if (topLatitude == null) {
        throw new NullPointerException("Required field 'topLatitude' cannot be null");
      }
      this.topLatitude = topLatitude;
      return this;
    }

    public Builder name(String name) {
      // Name is optional, so null is accepted and leaves it unset.
      this.name = name;
      return this;
    }

    @Override
    public MapBBox build() {
      // Checks fields in declaration order and throws for the first missing one; a builder with
      // only name set reports leftLongitude.
      if (leftLongitude == null) {
          throw new IllegalStateException("Required field 'leftLongitude' is missing");
      }
      if (bottomLatitude == null) {
          throw new IllegalStateException("Required field 'bottomLatitude' is missing");
      }
      if (rightLongitude == null) {
          throw new IllegalStateException("Required field 'rightLongitude' is missing");
      }
      if (topLatitude == null) {
          throw new IllegalStateException("Required field 'topLatitude' is missing");
      }
      return new MapBBox(this);
    }

    @Override
    public void reset() {
      // Clears every field so the builder can be reused; build() after reset fails until all four
      // coordinates are set again.
      this.leftLongitude = null;
      this.bottomLatitude = null;
      this.rightLongitude = null;
      this.topLatitude = null;
      this.name = null;
    }
  }

  private static final class MapBBoxAdapter implements Adapter<MapBBox, Builder> {
    @Override
    public void write(Protocol protocol, MapBBox struct) throws IOException {
      // Writes fields 1 to 4 as DOUBLE, unboxing the coordinates, and writes field 5 only when
      // name is non-null, so a null name is absent from the output.
      protocol.writeStructBegin("MapBBox");
      protocol.writeFieldBegin("leftLongitude", 1, TType.DOUBLE);
      protocol.writeDouble(struct.leftLongitude);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("bottomLatitude", 2, TType.DOUBLE);
      protocol.writeDouble(struct.bottomLatitude);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("rightLongitude", 3, TType.DOUBLE);
      protocol.writeDouble(struct.rightLongitude);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("topLatitude", 4, TType.DOUBLE);
      protocol.writeDouble(struct.topLatitude);
      protocol.writeFieldEnd();
      if (struct.name != null) {
        protocol.writeFieldBegin("name", 5, TType.STRING);
        protocol.writeString(struct.name);
        protocol.writeFieldEnd();
      }
      // The STOP marker ends the struct; read() relies on it to leave its loop.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapBBox read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    @Override
    public MapBBox read(Protocol protocol, Builder builder) throws IOException {
      // Reads fields until STOP and dispatches on the field id. A known id with an unexpected
      // type, or an unknown id, is skipped so the rest of the struct still parses. A repeated
      // field id overwrites the earlier value through the setter.
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.DOUBLE) {
              // The primitive double is boxed when it is passed to the setter, so the setter's
              // null check never fires on this path.
              double leftLongitude = protocol.readDouble();
              builder.leftLongitude(leftLongitude);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.DOUBLE) {
              double bottomLatitude = protocol.readDouble();
              builder.bottomLatitude(bottomLatitude);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.DOUBLE) {
              double rightLongitude = protocol.readDouble();
              builder.rightLongitude(rightLongitude);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == TType.DOUBLE) {
              double topLatitude = protocol.readDouble();
              builder.topLatitude(topLatitude);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 5:
            if (field.typeId == TType.STRING) {
              String name = protocol.readString();
              builder.name(name);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        // Closes each field, including skipped ones, before the next header is read.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Coordinates that never arrived make build() throw IllegalStateException; for example, a
      // message carrying only fields 1, 2 and 3 fails with topLatitude missing.
      return builder.build();
    }
  }
}
