/*
 * Holds four required doubles (translateX, translateY, globalScale, rotationAngle) in an immutable
 * value that can travel through an Android Parcel or a Thrift protocol stream. Builder collects
 * the values, rejects nulls and checks that all four are set before build() makes an instance. The
 * adapter's read fills a Builder field by field from the stream and then calls build(), so a
 * stream lacking any of the four fields ends in IllegalStateException. The Parcel constructor and
 * writeToParcel must agree on field order, and the adapter's write and read must agree on field
 * ids 1, 2, 4 and 5.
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
 * Defines the parameters required to translate/rotate/scale a map.
 *
 * @param translateX The X of the translation
 * @param translateY The Y of the translation
 * @param globalScale The global scale
 * @param rotationAngle The angle of rotation by which the map is to be rotated
 */
public final class MapBuildingParameters implements Struct, Parcelable {
  /**
   * Class loader handed to Parcel.readValue when the fields are read back.
   */
  private static final ClassLoader CLASS_LOADER = MapBuildingParameters.class.getClassLoader();
  /**
   * Android calls this creator to rebuild instances from a Parcel; it passes the Parcel to the
   * private constructor below.
   */
  public static final Parcelable.Creator<MapBuildingParameters> CREATOR = new Parcelable.Creator<MapBuildingParameters>() {
    @Override
    public MapBuildingParameters createFromParcel(Parcel in) {
      return new MapBuildingParameters(in);
    }

    @Override
    public MapBuildingParameters[] newArray(int size) {
      return new MapBuildingParameters[size];
    }
  };

  /**
   * The adapter class holds no fields, so one shared instance serves every read and write.
   */
  public static final Adapter<MapBuildingParameters, Builder> ADAPTER = new MapBuildingParametersAdapter();

  public final Double translateX;

  public final Double translateY;

  public final Double globalScale;

  public final Double rotationAngle;

  /**
   * Reads the four values in exactly the order writeToParcel wrote them; reordering only one side
   * would swap values silently, for example translateX and translateY would trade places.
   */
  private MapBuildingParameters(Parcel in) {
    this.translateX = (Double) in.readValue(CLASS_LOADER);
    this.translateY = (Double) in.readValue(CLASS_LOADER);
    this.globalScale = (Double) in.readValue(CLASS_LOADER);
    this.rotationAngle = (Double) in.readValue(CLASS_LOADER);
  }

  /**
   * Copies the builder's values; build() has already checked that none of them is null.
   */
  private MapBuildingParameters(Builder builder) {
    this.translateX = builder.translateX;
    this.translateY = builder.translateY;
    this.globalScale = builder.globalScale;
    this.rotationAngle = builder.rotationAngle;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // writeValue stores a type tag with each value, which lets readValue hand back a Double for
    // the casts in the Parcel constructor.
    out.writeValue(this.translateX);
    out.writeValue(this.translateY);
    out.writeValue(this.globalScale);
    out.writeValue(this.rotationAngle);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof MapBuildingParameters)) return false;
        MapBuildingParameters o = (MapBuildingParameters) other;
    // A field matches when both sides hold the same object or Double.equals reports equal values;
    // Double.equals compares bit patterns, so 0.0 and -0.0 differ while two NaN values match.
    if (this.translateX != o.translateX && !this.translateX.equals(o.translateX)) return false;
    if (this.translateY != o.translateY && !this.translateY.equals(o.translateY)) return false;
    if (this.globalScale != o.globalScale && !this.globalScale.equals(o.globalScale)) return false;
    if (this.rotationAngle != o.rotationAngle && !this.rotationAngle.equals(o.rotationAngle)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Starts from a fixed seed, then for each field XORs in its hash and multiplies by a fixed
    // constant, so the result depends on field order as well as on the values; int overflow wraps
    // around.
    int hash = 16777619;
    hash = (hash ^ translateX.hashCode()) * 0x811c9dc5;
    hash = (hash ^ translateY.hashCode()) * 0x811c9dc5;
    hash = (hash ^ globalScale.hashCode()) * 0x811c9dc5;
    hash = (hash ^ rotationAngle.hashCode()) * 0x811c9dc5;
    return hash;
  }

  @Override
  public String toString() {
    // Produces text such as MapBuildingParameters{translateX=1.0, translateY=2.0, globalScale=0.5,
    // rotationAngle=90.0}.
    StringBuilder sb = new StringBuilder();
    sb.append("MapBuildingParameters{");
    sb.append("translateX=").append(translateX);
    sb.append(", translateY=").append(translateY);
    sb.append(", globalScale=").append(globalScale);
    sb.append(", rotationAngle=").append(rotationAngle);
    sb.append("}");
    return sb.toString();
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    // Delegates to the shared adapter so the encoding is defined in a single place.
    ADAPTER.write(protocol, this);
  }

  @Override
  public int describeContents() {
    // Returns 0 because the contents are plain Double values with no file descriptors.
    return 0;
  }

  /**
   * Converts instances to and from a Thrift Protocol stream; each field id written here must match
   * a case in read.
   */
  private static final class MapBuildingParametersAdapter implements Adapter<MapBuildingParameters, Builder> {
    @Override
    public void write(Protocol protocol, MapBuildingParameters struct) throws IOException {
      // Writes a struct header, then a begin, value and end step for each field, then the stop
      // marker that read's loop waits for.
      protocol.writeStructBegin("MapBuildingParameters");

      protocol.writeFieldBegin("translateX", 1, TType.DOUBLE);
      // writeDouble takes a primitive double, so the Double field is unboxed here.
      protocol.writeDouble(struct.translateX);
      protocol.writeFieldEnd();

      protocol.writeFieldBegin("translateY", 2, TType.DOUBLE);
      protocol.writeDouble(struct.translateY);
      protocol.writeFieldEnd();

      // The ids here are 4 and 5, not 3 and 4; read switches on these same numbers, so renumbering
      // only one side would make read skip the field.
      protocol.writeFieldBegin("globalScale", 4, TType.DOUBLE);
      protocol.writeDouble(struct.globalScale);
      protocol.writeFieldEnd();

      protocol.writeFieldBegin("rotationAngle", 5, TType.DOUBLE);
      protocol.writeDouble(struct.rotationAngle);
      protocol.writeFieldEnd();

      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapBuildingParameters read(Protocol protocol, Builder builder) throws IOException {
      // Reads fields in whatever order the stream gives until a STOP marker. A known id with
      // DOUBLE type goes into the builder. A known id with another type, or any unknown id, is
      // skipped, so extra fields do not stop decoding.
      protocol.readStructBegin();

      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }

        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.DOUBLE) {
              Double _result = protocol.readDouble();
              builder.translateX(_result);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.DOUBLE) {
              Double _result = protocol.readDouble();
              builder.translateY(_result);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == TType.DOUBLE) {
              Double _result = protocol.readDouble();
              builder.globalScale(_result);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 5:
            if (field.typeId == TType.DOUBLE) {
              Double _result = protocol.readDouble();
              builder.rotationAngle(_result);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // build() throws IllegalStateException if any of the four ids never arrived; for example, a
      // stream carrying only ids 1 and 2 fails here.
      return builder.build();
    }

    @Override
    public MapBuildingParameters read(Protocol protocol) throws IOException {
      // Starts from a fresh Builder so no values carry over from an earlier read.
      return read(protocol, new Builder());
    }
  }

  /**
   * Mutable holder whose setters refuse null and whose build() refuses unset fields, so every
   * instance it builds has all four values.
   */
  public static final class Builder implements StructBuilder<MapBuildingParameters> {
    private Double translateX;

    private Double translateY;

    private Double globalScale;

    private Double rotationAngle;

    public Builder() {
    }

    /**
     * Seeds the builder with an existing instance's values, so a caller can change one field and
     * build a copy.
     */
    public Builder(MapBuildingParameters struct) {
      this.translateX = struct.translateX;
      this.translateY = struct.translateY;
      this.globalScale = struct.globalScale;
      this.rotationAngle = struct.rotationAngle;
    }

    /**
     * Throws NullPointerException instead of storing null, so a field stays null only if its
     * setter was never called.
     */
    public Builder translateX(Double translateX) {
      if (translateX == null) {
        throw new NullPointerException("Required field 'translateX' cannot be null");
      }
      this.translateX = translateX;
      return this;
    }

    public Builder translateY(Double translateY) {
      if (translateY == null) {
        throw new NullPointerException("Required field 'translateY' cannot be null");
      }
      this.translateY = translateY;
      return this;
    }

    public Builder globalScale(Double globalScale) {
      if (globalScale == null) {
        throw new NullPointerException("Required field 'globalScale' cannot be null");
      }
      this.globalScale = globalScale;
      return this;
    }

    public Builder rotationAngle(Double rotationAngle) {
      if (rotationAngle == null) {
        throw new NullPointerException("Required field 'rotationAngle' cannot be null");
      }
      this.rotationAngle = rotationAngle;
      return this;
    }

    @Override
    public MapBuildingParameters build() {
      if (translateX == null) {
        throw new IllegalStateException("Required field 'translateX' is missing");
      }
      if (translateY == null) {
        throw new IllegalStateException("Required field 'translateY' is missing");
      }
      if (globalScale == null) {
        throw new IllegalStateException("Required field 'globalScale' is missing");
      }
      if (rotationAngle == null) {
        throw new IllegalStateException("Required field 'rotationAngle' is missing");
      }
      return new MapBuildingParameters(this);
    }

    @Override
    public void reset() {
      this.translateX = null;
      this.translateY = null;
      this.globalScale = null;
      this.rotationAngle = null;
    }
  }
}
