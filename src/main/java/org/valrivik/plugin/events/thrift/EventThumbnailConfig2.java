/*
 * Holds three required thumbnail settings, a style enum, a double width percentage and an integer
 * maximum dimension, as an immutable value that can travel through a Thrift protocol or an Android
 * Parcel. Instances are made by the Builder, whose setters reject null and whose build refuses to
 * finish until all three fields are set. The nested adapter writes the fields as ids 1 to 3 and
 * reads them back through that same Builder. The Parcel path skips the Builder and restores fields
 * by position, in the order writeToParcel wrote them.
 */
package org.valrivik.plugin.events.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

public final class EventThumbnailConfig2 implements Struct, Parcelable {
  /**
   * Class loader handed to Parcel.readValue so it can resolve the types of the values it reads
   * back.
   */
  private static final ClassLoader CLASS_LOADER = EventThumbnailConfig2.class.getClassLoader();

  public static final Parcelable.Creator<EventThumbnailConfig2> CREATOR = new Parcelable.Creator<EventThumbnailConfig2>() {
    @Override
    public EventThumbnailConfig2 createFromParcel(Parcel in) {
      return new EventThumbnailConfig2(in);
    }

    @Override
    public EventThumbnailConfig2[] newArray(int size) {
      return new EventThumbnailConfig2[size];
    }
  };

  /**
   * Shared codec with no state of its own; write(Protocol) delegates here, and callers decode with
   * ADAPTER.read.
   */
  public static final Adapter<EventThumbnailConfig2, Builder> ADAPTER = new EventThumbnailConfig2Adapter();

  public final EventThumbnailStyle thumbnailStyle;

  public final Double widthPercentage;

  public final Integer maxDimension;

  /**
   * Reads values in exactly the order writeToParcel writes them, so changing the order on one side
   * only would mix up the fields. Values are taken as stored, without the Builder's required-field
   * checks.
   */
  private EventThumbnailConfig2(Parcel in) {
    this.thumbnailStyle = (EventThumbnailStyle) in.readValue(CLASS_LOADER);
    this.widthPercentage = (Double) in.readValue(CLASS_LOADER);
    this.maxDimension = (Integer) in.readValue(CLASS_LOADER);
  }

  private EventThumbnailConfig2(Builder builder) {
    this.thumbnailStyle = builder.thumbnailStyle;
    this.widthPercentage = builder.widthPercentage;
    this.maxDimension = builder.maxDimension;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeValue(this.thumbnailStyle);
    out.writeValue(this.widthPercentage);
    out.writeValue(this.maxDimension);
  }

  @Override
  public int describeContents() {
    // Zero signals that the parcel carries no file descriptors.
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof EventThumbnailConfig2)) return false;
    EventThumbnailConfig2 that = (EventThumbnailConfig2) other;
    // Reference equality is checked first, so identical or shared values short-circuit; otherwise
    // equals is called on this instance's field.
    return (this.thumbnailStyle == that.thumbnailStyle || this.thumbnailStyle.equals(that.thumbnailStyle))
        && (this.widthPercentage == that.widthPercentage || this.widthPercentage.equals(that.widthPercentage))
        && (this.maxDimension == that.maxDimension || this.maxDimension.equals(that.maxDimension));
  }

  @Override
  public int hashCode() {
    // Starts from a fixed seed and, for each field in declaration order, XORs in the field's hash
    // and then multiplies by a fixed constant. The result therefore depends on field order as well
    // as on the values, and int overflow simply wraps.
    int hashCode = 16777619;
    hashCode ^= this.thumbnailStyle.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= this.widthPercentage.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= this.maxDimension.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "EventThumbnailConfig2{"
        + "thumbnailStyle=" + thumbnailStyle
        + ", widthPercentage=" + widthPercentage
        + ", maxDimension=" + maxDimension
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  /**
   * Mutable staging area for the struct's values; the adapter's read also fills it field by field
   * before calling build.
   */
  public static final class Builder implements StructBuilder<EventThumbnailConfig2> {
    private EventThumbnailStyle thumbnailStyle;

    private Double widthPercentage;

    private Integer maxDimension;

    public Builder() {
    }

    /**
     * Seeds the builder from an existing struct so a copy can be changed one field at a time.
     */
    public Builder(EventThumbnailConfig2 struct) {
      this.thumbnailStyle = struct.thumbnailStyle;
      this.widthPercentage = struct.widthPercentage;
      this.maxDimension = struct.maxDimension;
    }

    /**
     * Setters throw NullPointerException at once, so a null is caught where it is passed rather
     * than later in build.
     */
    public Builder thumbnailStyle(EventThumbnailStyle thumbnailStyle) {
      if (thumbnailStyle == null) {
        throw new NullPointerException("Required field 'thumbnailStyle' cannot be null");
      }
      this.thumbnailStyle = thumbnailStyle;
      return this;
    }

    public Builder widthPercentage(Double widthPercentage) {
      if (widthPercentage == null) {
        throw new NullPointerException("Required field 'widthPercentage' cannot be null");
      }
      this.widthPercentage = widthPercentage;
      return this;
    }

    public Builder maxDimension(Integer maxDimension) {
      if (maxDimension == null) {
        throw new NullPointerException("Required field 'maxDimension' cannot be null");
      }
      this.maxDimension = maxDimension;
      return this;
    }

    @Override
    public EventThumbnailConfig2 build() {
      if (this.thumbnailStyle == null) {
        throw new IllegalStateException("Required field 'thumbnailStyle' is missing");
      }
      if (this.widthPercentage == null) {
        throw new IllegalStateException("Required field 'widthPercentage' is missing");
      }
      if (this.maxDimension == null) {
        throw new IllegalStateException("Required field 'maxDimension' is missing");
      }
      return new EventThumbnailConfig2(this);
    }

    @Override
    public void reset() {
      this.thumbnailStyle = null;
      this.widthPercentage = null;
      this.maxDimension = null;
    }
  }

  private static final class EventThumbnailConfig2Adapter implements Adapter<EventThumbnailConfig2, Builder> {
    @Override
    public void write(Protocol protocol, EventThumbnailConfig2 struct) throws IOException {
      // Writes all three fields without checks because build guarantees they are present; the
      // style goes out as its numeric value, not its name.
      protocol.writeStructBegin("EventThumbnailConfig2");
      protocol.writeFieldBegin("thumbnailStyle", 1, TType.I32);
      protocol.writeI32(struct.thumbnailStyle.value);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("widthPercentage", 2, TType.DOUBLE);
      protocol.writeDouble(struct.widthPercentage);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("maxDimension", 3, TType.I32);
      protocol.writeI32(struct.maxDimension);
      protocol.writeFieldEnd();
      // The stop marker ends the field list, and the reader's loop exits when it sees it.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public EventThumbnailConfig2 read(Protocol protocol, Builder builder) throws IOException {
      // Loops until the stop marker and matches fields by id rather than by position, so field
      // order on the wire does not matter.
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1: {
            // A field with the right id but the wrong wire type is skipped rather than treated as
            // an error, so it counts as absent and build fails later if no valid value arrives.
            if (field.typeId == TType.I32) {
              int thumbnailStyleValue = protocol.readI32();
              EventThumbnailStyle temp = EventThumbnailStyle.findByValue(thumbnailStyleValue);
              // An enum number with no matching constant is rejected as a protocol error instead
              // of leaving the field unset.
              if (temp == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type EventThumbnailStyle: " + thumbnailStyleValue);
              }
              builder.thumbnailStyle(temp);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 2: {
            if (field.typeId == TType.DOUBLE) {
              builder.widthPercentage(protocol.readDouble());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 3: {
            if (field.typeId == TType.I32) {
              builder.maxDimension(protocol.readI32());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          // Unknown field ids are skipped, so fields this reader does not know about do not break
          // decoding.
          default: {
            ProtocolUtil.skip(protocol, field.typeId);
            break;
          }
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // The builder is not cleared before reading, so when a caller passes a reused builder, any
      // field missing from this message keeps its earlier value.
      return builder.build();
    }

    @Override
    public EventThumbnailConfig2 read(Protocol protocol) throws IOException {
      // Starting from a fresh builder keeps each read independent of earlier ones.
      return read(protocol, new Builder());
    }
  }
}
