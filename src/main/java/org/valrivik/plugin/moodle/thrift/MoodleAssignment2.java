/*
 * Holds one assignment record as an immutable value that travels two ways: through Thrift
 * protocols via the nested adapter, and between Android components via Parcel. Builder collects
 * fields and requires id and name before construction. The adapter's read fills a Builder from the
 * wire and calls build, while its write emits fields from a finished object. The Parcel
 * constructor and writeToParcel form a separate round trip that must keep the same field order.
 * dueDate, trackingId and details are optional and may be null.
 */
package org.valrivik.plugin.moodle.thrift;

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

public final class MoodleAssignment2 implements Struct, Parcelable {
  /**
   * Shared stateless adapter: write(Protocol) delegates to it, and ADAPTER.read builds instances
   * from a protocol.
   */
  public static final Adapter<MoodleAssignment2, Builder> ADAPTER = new MoodleAssignment2Adapter();

  /**
   * Passed to readValue so the boxed String and Long values are resolved with this class's loader.
   */
  private static final ClassLoader CLASS_LOADER = MoodleAssignment2.class.getClassLoader();

  public final String id;

  public final String name;

  public final Long dueDate;

  public final String trackingId;

  public final String details;

  private MoodleAssignment2(Builder builder) {
    this.id = builder.id;
    this.name = builder.name;
    this.dueDate = builder.dueDate;
    this.trackingId = builder.trackingId;
    this.details = builder.details;
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final Parcelable.Creator<MoodleAssignment2> CREATOR = new Parcelable.Creator<MoodleAssignment2>() {
    @Override
    public MoodleAssignment2 createFromParcel(Parcel in) {
      return new MoodleAssignment2(in);
    }

    @Override
    public MoodleAssignment2[] newArray(int size) {
      return new MoodleAssignment2[size];
    }
  };

  /**
   * Reads the five values in exactly the order writeToParcel writes them; reordering either side
   * shifts every field and gives wrong values or a ClassCastException. This path bypasses Builder,
   * so the required-field checks in build() are not applied here.
   */
  private MoodleAssignment2(Parcel in) {
    this.id = (String) in.readValue(CLASS_LOADER);
    this.name = (String) in.readValue(CLASS_LOADER);
    this.dueDate = (Long) in.readValue(CLASS_LOADER);
    this.trackingId = (String) in.readValue(CLASS_LOADER);
    this.details = (String) in.readValue(CLASS_LOADER);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeValue tags each value with its type, so null optional fields survive the Parcel round
    // trip.
    dest.writeValue(this.id);
    dest.writeValue(this.name);
    dest.writeValue(this.dueDate);
    dest.writeValue(this.trackingId);
    dest.writeValue(this.details);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other)
      return true;
    if (other == null)
      return false;
    if (!(other instanceof MoodleAssignment2))
      return false;
    MoodleAssignment2 that = (MoodleAssignment2) other;
    // id and name are compared with equals directly, since build() rejects a missing id or name;
    // for the optional fields, two nulls count as equal through the == check.
    return (this.id == that.id || (this.id.equals(that.id)))
         && (this.name == that.name || (this.name.equals(that.name)))
         && (this.dueDate == that.dueDate || (this.dueDate != null && this.dueDate.equals(that.dueDate)))
         && (this.trackingId == that.trackingId || (this.trackingId != null && this.trackingId.equals(that.trackingId)))
         && (this.details == that.details || (this.details != null && this.details.equals(that.details)));
  }

  @Override
  public int hashCode() {
    // Mixes each field hash in by XOR then multiply, in the same order that equals checks the
    // fields; null optional fields contribute 0 before mixing. int overflow wraps, which is fine
    // for a hash.
    int code = 16777619;
    code = (code ^ this.id.hashCode()) * -2128831035;
    code = (code ^ this.name.hashCode()) * -2128831035;
    code = (code ^ (this.dueDate == null ? 0 : this.dueDate.hashCode())) * -2128831035;
    code = (code ^ (this.trackingId == null ? 0 : this.trackingId.hashCode())) * -2128831035;
    code = (code ^ (this.details == null ? 0 : this.details.hashCode())) * -2128831035;
    return code;
  }

  @Override
  public String toString() {
    return "MoodleAssignment2{"
         + "id=" + id + ", "
         + "name=" + name + ", "
         + "dueDate=" + dueDate + ", "
         + "trackingId=" + trackingId + ", "
         + "details=" + details
         + "}";
  }

  private static final class MoodleAssignment2Adapter implements Adapter<MoodleAssignment2, Builder> {
    @Override
    public void write(Protocol protocol, MoodleAssignment2 struct) throws IOException {
      // Fields 1 and 2 are always written; optional fields are written only when non-null, so a
      // null dueDate puts no field 4 on the wire. Fields go out in the order 4, 5, 3 rather than
      // by id, which decodes correctly because read dispatches on field id, not position.
      protocol.writeStructBegin("MoodleAssignment2");
      protocol.writeFieldBegin("id", 1, TType.STRING);
      protocol.writeString(struct.id);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("name", 2, TType.STRING);
      protocol.writeString(struct.name);
      protocol.writeFieldEnd();
      if (struct.dueDate != null) {
        protocol.writeFieldBegin("dueDate", 4, TType.I64);
        protocol.writeI64(struct.dueDate);
        protocol.writeFieldEnd();
      }
      if (struct.trackingId != null) {
        protocol.writeFieldBegin("trackingId", 5, TType.STRING);
        protocol.writeString(struct.trackingId);
        protocol.writeFieldEnd();
      }
      if (struct.details != null) {
        protocol.writeFieldBegin("details", 3, TType.STRING);
        protocol.writeString(struct.details);
        protocol.writeFieldEnd();
      }
      // The stop marker ends the struct; the loop in read exits when it sees it.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MoodleAssignment2 read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      // Reads fields until STOP, matching each one by field id and expected type.
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.STRING) {
              builder.id(protocol.readString());
            } else {
              // A known id with the wrong type is skipped instead of failing, leaving that Builder
              // field unset.
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.STRING) {
              builder.name(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == TType.I64) {
              builder.dueDate(protocol.readI64());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 5:
            if (field.typeId == TType.STRING) {
              builder.trackingId(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.STRING) {
              builder.details(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            // Unknown field ids are skipped, so extra fields from other writers don't break
            // decoding.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throws IllegalStateException if the stream lacked id or name, or sent them with a type
      // other than STRING.
      return builder.build();
    }

    @Override
    public MoodleAssignment2 read(Protocol protocol) throws IOException {
      // Uses a fresh Builder for each call, so no state carries over between reads.
      return read(protocol, new Builder());
    }
  }

  public static final class Builder implements StructBuilder<MoodleAssignment2> {
    private String id;

    private String name;

    private Long dueDate;

    private String trackingId;

    private String details;

    public Builder() {
    }

    /**
     * Copies every field of an existing instance, so a modified copy can be built from it.
     */
    public Builder(MoodleAssignment2 source) {
      this.id = source.id;
      this.name = source.name;
      this.dueDate = source.dueDate;
      this.trackingId = source.trackingId;
      this.details = source.details;
    }

    public Builder id(String id) {
      // Required setters reject null at once, so a null id fails here with NullPointerException
      // rather than later in build().
      if (id == null) {
        throw new NullPointerException("Required field 'id' cannot be null");
      }
      this.id = id;
      return this;
    }

    public Builder name(String name) {
      if (name == null) {
        throw new NullPointerException("Required field 'name' cannot be null");
      }
      this.name = name;
      return this;
    }

    /**
     * Optional setters accept null, which clears the field and leaves it out of Thrift output.
     */
    public Builder dueDate(Long dueDate) {
      this.dueDate = dueDate;
      return this;
    }

    public Builder trackingId(String trackingId) {
      this.trackingId = trackingId;
      return this;
    }

    public Builder details(String details) {
      this.details = details;
      return this;
    }

    @Override
    public MoodleAssignment2 build() {
      // Catches required fields that were never set; for example, new Builder().name("x").build()
      // fails on the missing id.
      if (this.id == null) {
        throw new IllegalStateException("Required field 'id' is missing");
      }
      if (this.name == null) {
        throw new IllegalStateException("Required field 'name' is missing");
      }
      return new MoodleAssignment2(this);
    }

    @Override
    public void reset() {
      // Clears every field so the builder can be reused; build() then fails until id and name are
      // set again.
      this.id = null;
      this.name = null;
      this.dueDate = null;
      this.trackingId = null;
      this.details = null;
    }
  }
}
