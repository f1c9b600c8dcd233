/*
 * Immutable record of a line between two endpoint identifiers, with an optional id, name, time,
 * distance and typeId, that can travel as an Android Parcel or through a Thrifty protocol.
 * Instances come from three places: Builder.build(), which insists that both endpoint identifiers
 * are set; the nested adapter's read, which fills a Builder field by field and then builds; and
 * CREATOR when unparcelling. write hands the work to the shared ADAPTER. The Builder(MapLine)
 * constructor copies an instance so that a changed copy can be built.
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

public final class MapLine implements Struct, Parcelable {
  /**
   * Passed to every Parcel.readValue call so that the boxed values are resolved with this class's
   * loader.
   */
  private static final ClassLoader CLASS_LOADER = MapLine.class.getClassLoader();

  /**
   * Optional field 1. Null means it was never set, and the adapter then writes nothing for it.
   * name, time, distance and typeId below follow the same rule as fields 4 to 7.
   */
  public final String id;

  /**
   * Identifiers of endpoints
   */
  public final String endPoint1Id;

  /**
   * Identifiers of endpoints
   */
  public final String endPoint2Id;

  public final String name;

  public final Integer time;

  public final Double distance;

  public final String typeId;

  /**
   * Copies the builder's values as they stand. Only build() calls this, after its endpoint checks
   * have passed.
   */
  private MapLine(Builder builder) {
    this.id = builder.id;
    this.endPoint1Id = builder.endPoint1Id;
    this.endPoint2Id = builder.endPoint2Id;
    this.name = builder.name;
    this.time = builder.time;
    this.distance = builder.distance;
    this.typeId = builder.typeId;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // writeValue tags each value with its type, so null optional fields survive the round trip.
    // The Parcel constructor must read the seven values back in exactly this order.
    out.writeValue(this.id);
    out.writeValue(this.endPoint1Id);
    out.writeValue(this.endPoint2Id);
    out.writeValue(this.name);
    out.writeValue(this.time);
    out.writeValue(this.distance);
    out.writeValue(this.typeId);
  }

  /**
   * Android uses this to rebuild instances from a Parcel. It goes through the Parcel constructor,
   * not Builder, so the checks in build() do not run on this path.
   */
  public static final Parcelable.Creator<MapLine> CREATOR = new Parcelable.Creator<MapLine>() {
    @Override
    public MapLine createFromParcel(Parcel in) {
      return new MapLine(in);
    }

    @Override
    public MapLine[] newArray(int size) {
      return new MapLine[size];
    }
  };

  private MapLine(Parcel in) {
    // Each cast must match the type that writeToParcel wrote in the same position. If either
    // method is reordered, every later field shifts, and the read fails with a ClassCastException
    // or silently swaps two strings.
    this.id = (String) in.readValue(CLASS_LOADER);
    this.endPoint1Id = (String) in.readValue(CLASS_LOADER);
    this.endPoint2Id = (String) in.readValue(CLASS_LOADER);
    this.name = (String) in.readValue(CLASS_LOADER);
    this.time = (Integer) in.readValue(CLASS_LOADER);
    this.distance = (Double) in.readValue(CLASS_LOADER);
    this.typeId = (String) in.readValue(CLASS_LOADER);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null) {
      return false;
    }
    if (!(other instanceof MapLine)) {
      return false;
    }

    MapLine that = (MapLine) other;

    // A field matches when both references are identical, including both null, or when equals
    // agrees. Boxed Integer and Double values go through equals, so two separately boxed 5s still
    // match. The endpoint fields have no null guard, since builder-made instances always hold
    // non-null endpoints.
    return (this.id == that.id || (this.id != null && this.id.equals(that.id)))
        && (this.endPoint1Id == that.endPoint1Id || this.endPoint1Id.equals(that.endPoint1Id))
        && (this.endPoint2Id == that.endPoint2Id || this.endPoint2Id.equals(that.endPoint2Id))
        && (this.name == that.name || (this.name != null && this.name.equals(that.name)))
        && (this.time == that.time || (this.time != null && this.time.equals(that.time)))
        && (this.distance == that.distance || (this.distance != null && this.distance.equals(that.distance)))
        && (this.typeId == that.typeId || (this.typeId != null && this.typeId.equals(that.typeId)));
  }

  @Override
  public int hashCode() {
    // FNV-1a style hash over all fields
    int code = 16777619;
    // A null field folds in 0, which leaves code unchanged before the multiply. The int
    // multiplication wraps on overflow instead of failing.
    code ^= (this.id == null) ? 0 : this.id.hashCode();
    code *= -2128831035;
    // No null check here, matching equals: the endpoints are expected to be non-null.
    code ^= this.endPoint1Id.hashCode();
    code *= -2128831035;
    code ^= this.endPoint2Id.hashCode();
    code *= -2128831035;
    code ^= (this.name == null) ? 0 : this.name.hashCode();
    code *= -2128831035;
    code ^= (this.time == null) ? 0 : this.time.hashCode();
    code *= -2128831035;
    code ^= (this.distance == null) ? 0 : this.distance.hashCode();
    code *= -2128831035;
    code ^= (this.typeId == null) ? 0 : this.typeId.hashCode();
    code *= -2128831035;
    return code;
  }

  @Override
  public String toString() {
    return "MapLine{"
        + "id=" + this.id
        + ", endPoint1Id=" + this.endPoint1Id
        + ", endPoint2Id=" + this.endPoint2Id
        + ", name=" + this.name
        + ", time=" + this.time
        + ", distance=" + this.distance
        + ", typeId=" + this.typeId
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    // Delegates to ADAPTER so that all Thrift writing lives in one place.
    ADAPTER.write(protocol, this);
  }

  /**
   * MapLineAdapter has no fields, so this single instance is shared by all callers.
   */
  public static final Adapter<MapLine, MapLine.Builder> ADAPTER = new MapLineAdapter();

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are reported.
    return 0;
  }

  private static final class MapLineAdapter implements Adapter<MapLine, MapLine.Builder> {
    @Override
    public void write(Protocol protocol, MapLine struct) throws IOException {
      // Emits a field only when its value is non-null, so unset optional fields are absent on the
      // wire. Field ids 1 to 7 and their wire types must stay in step with the cases in read.
      protocol.writeStructBegin("MapLine");
      if (struct.id != null) {
        protocol.writeFieldBegin("id", 1, TType.STRING);
        protocol.writeString(struct.id);
        protocol.writeFieldEnd();
      }
      // The endpoints are written unconditionally because they are the required fields.
      protocol.writeFieldBegin("endPoint1Id", 2, TType.STRING);
      protocol.writeString(struct.endPoint1Id);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("endPoint2Id", 3, TType.STRING);
      protocol.writeString(struct.endPoint2Id);
      protocol.writeFieldEnd();
      if (struct.name != null) {
        protocol.writeFieldBegin("name", 4, TType.STRING);
        protocol.writeString(struct.name);
        protocol.writeFieldEnd();
      }
      if (struct.time != null) {
        protocol.writeFieldBegin("time", 5, TType.I32);
        protocol.writeI32(struct.time);
        protocol.writeFieldEnd();
      }
      if (struct.distance != null) {
        protocol.writeFieldBegin("distance", 6, TType.DOUBLE);
        protocol.writeDouble(struct.distance);
        protocol.writeFieldEnd();
      }
      if (struct.typeId != null) {
        protocol.writeFieldBegin("typeId", 7, TType.STRING);
        protocol.writeString(struct.typeId);
        protocol.writeFieldEnd();
      }
      // The stop marker is what ends the read loop on the receiving side.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    /**
     * Values already in the passed builder survive for any field the input omits, so a reused
     * builder should be reset first.
     */
    @Override
    public MapLine read(Protocol protocol, MapLine.Builder builder) throws IOException {
      protocol.readStructBegin();
      // Reads field headers until the STOP marker and then builds. A field with an unknown id, or
      // with a wire type that does not match its id, is skipped, so its bytes are consumed and
      // reading goes on. If a field appears twice, the later value wins.
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          protocol.readStructEnd();
          // build() throws IllegalStateException here if field 2 or field 3 never arrived.
          return builder.build();
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.STRING) {
              String id = protocol.readString();
              builder.id(id);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.STRING) {
              String endPoint1Id = protocol.readString();
              builder.endPoint1Id(endPoint1Id);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.STRING) {
              String endPoint2Id = protocol.readString();
              builder.endPoint2Id(endPoint2Id);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == TType.STRING) {
              String name = protocol.readString();
              builder.name(name);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 5:
            if (field.typeId == TType.I32) {
              // readI32 returns a primitive int that is boxed here, so time is never null once
              // this case runs.
              Integer time = protocol.readI32();
              builder.time(time);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 6:
            if (field.typeId == TType.DOUBLE) {
              Double distance = protocol.readDouble();
              builder.distance(distance);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 7:
            if (field.typeId == TType.STRING) {
              String typeId = protocol.readString();
              builder.typeId(typeId);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        // Every field, whether read or skipped, is closed before the next header is read.
        protocol.readFieldEnd();
      }
    }

    @Override
    public MapLine read(Protocol protocol) throws IOException {
      // A fresh Builder keeps values from one message out of the next.
      return read(protocol, new MapLine.Builder());
    }
  }

  /**
   * Mutable, unsynchronized collector of field values. Setters return this for chaining, and only
   * the two endpoint setters reject null.
   */
  public static final class Builder implements StructBuilder<MapLine> {
    private String id;

    private String endPoint1Id;

    private String endPoint2Id;

    private String name;

    private Integer time;

    private Double distance;

    private String typeId;

    public Builder() {
    }

    /**
     * Starts from an existing instance's values so that a modified copy can be built; the struct
     * itself is not changed.
     */
    public Builder(MapLine struct) {
      this.id = struct.id;
      this.endPoint1Id = struct.endPoint1Id;
      this.endPoint2Id = struct.endPoint2Id;
      this.name = struct.name;
      this.time = struct.time;
      this.distance = struct.distance;
      this.typeId = struct.typeId;
    }

    public MapLine.Builder id(String id) {
      this.id = id;
      return this;
    }

    /**
     * Identifiers of endpoints
     */
    public MapLine.Builder endPoint1Id(String endPoint1Id) {
      // Fails at once on an explicit null. build() reports a field that was never set with
      // IllegalStateException instead.
      if (endPoint1Id == null) {
        throw new NullPointerException("Required field 'endPoint1Id' cannot be null");
      }
      this.endPoint1Id = endPoint1Id;
      return this;
    }

    /**
     * Identifiers of endpoints
     */
    public MapLine.Builder endPoint2Id(String endPoint2Id) {
      if (endPoint2Id == null) {
        throw new NullPointerException("Required field 'endPoint2Id' cannot be null");
      }
      this.endPoint2Id = endPoint2Id;
      return this;
    }

    public MapLine.Builder name(String name) {
      this.name = name;
      return this;
    }

    public MapLine.Builder time(Integer time) {
      this.time = time;
      return this;
    }

    public MapLine.Builder distance(Double distance) {
      this.distance = distance;
      return this;
    }

    public MapLine.Builder typeId(String typeId) {
      this.typeId = typeId;
      return this;
    }

    @Override
    public MapLine build() {
      // Both endpoints must be set, while every other field may stay null. Example: new
      // Builder().endPoint1Id("n1").build() passes the first check and throws at the second.
      if (endPoint1Id == null) {
        throw new IllegalStateException("Required field 'endPoint1Id' is missing");
      }
      if (endPoint2Id == null) {
        throw new IllegalStateException("Required field 'endPoint2Id' is missing");
      }
      return new MapLine(this);
    }

    @Override
    public void reset() {
      // Clears every field, so after reset() build() fails until both endpoints are set again.
      this.id = null;
      this.endPoint1Id = null;
      this.endPoint2Id = null;
      this.name = null;
      this.time = null;
      this.distance = null;
      this.typeId = null;
    }
  }
}
