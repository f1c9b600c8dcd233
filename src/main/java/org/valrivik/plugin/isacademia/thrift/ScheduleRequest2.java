/*
 * Immutable Thrift struct holding two required 64-bit timestamps, which can be encoded through
 * Thrifty protocols or Android Parcels. Both fields go through Builder setters that reject null,
 * and build() throws if either was never set, so every instance made by the Builder or by the
 * adapter's read has both values. The adapter always writes startTimestamp as field 1 and
 * endTimestamp as field 2 as I64, and when reading it matches fields by id in any order and skips
 * anything else. No check relates the two timestamps to each other, so an end before the start is
 * accepted.
 */
package org.valrivik.plugin.isacademia.thrift;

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

public final class ScheduleRequest2 implements Struct, Parcelable {
  public static final Adapter<ScheduleRequest2, Builder> ADAPTER = new ScheduleRequest2Adapter();

  private static final ClassLoader CLASS_LOADER = ScheduleRequest2.class.getClassLoader();

  public static final Parcelable.Creator<ScheduleRequest2> CREATOR = new Parcelable.Creator<ScheduleRequest2>() {
    @Override
    public ScheduleRequest2 createFromParcel(Parcel in) {
      return new ScheduleRequest2(in);
    }

    @Override
    public ScheduleRequest2[] newArray(int size) {
      return new ScheduleRequest2[size];
    }
  };

  public final Long startTimestamp;

  public final Long endTimestamp;

  private ScheduleRequest2(Parcel in) {
    ClassLoader classLoader = CLASS_LOADER;

    // Reads the boxed Longs back in the order writeToParcel wrote them.
    startTimestamp = (Long) in.readValue(classLoader);
    endTimestamp = (Long) in.readValue(classLoader);
  }

  private ScheduleRequest2(Builder builder) {
    this.startTimestamp = builder.startTimestamp;
    this.endTimestamp = builder.endTimestamp;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(startTimestamp);
    dest.writeValue(endTimestamp);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof ScheduleRequest2)) return false;
    ScheduleRequest2 that = (ScheduleRequest2) other;
    // The == test compares Long references, so it only short-circuits when both sides are the same
    // object; equal values held in distinct Long objects fall through to equals and still match.
    return (this.startTimestamp == that.startTimestamp || this.startTimestamp.equals(that.startTimestamp))
      && (this.endTimestamp == that.endTimestamp || this.endTimestamp.equals(that.endTimestamp));
  }

  @Override
  public int hashCode() {
    int code = 16777619;
    // Long.hashCode folds the 64-bit value into an int, and each field is then XORed in and
    // multiplied; for example, a start of 5 turns the seed 0x01000193 into 0x01000196 before the
    // multiply.
    code ^= this.startTimestamp.hashCode();
    code *= 0x811c9dc5;
    code ^= this.endTimestamp.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    return "ScheduleRequest2{"
      + "startTimestamp=" + startTimestamp + ", "
      + "endTimestamp=" + endTimestamp
      + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<ScheduleRequest2> {
    private Long startTimestamp;

    private Long endTimestamp;

    public Builder() {
    }

    public Builder(ScheduleRequest2 source) {
      this.startTimestamp = source.startTimestamp;
      this.endTimestamp = source.endTimestamp;
    }

    public Builder startTimestamp(Long startTimestamp) {
      // Rejects null so a required timestamp cannot be unset through the setter; only reset()
      // clears it.
      if (startTimestamp == null) {
        throw new NullPointerException("Required field 'startTimestamp' cannot be null");
      }
      this.startTimestamp = startTimestamp;
      return this;
    }

    public Builder endTimestamp(Long endTimestamp) {
      if (endTimestamp == null) {
        throw new NullPointerException("Required field 'endTimestamp' cannot be null");
      }
      this.endTimestamp = endTimestamp;
      return this;
    }

    @Override
    public ScheduleRequest2 build() {
      // Fields are checked in order, so when both are missing the error names startTimestamp.
      if (startTimestamp == null) {
        throw new IllegalStateException("Required field 'startTimestamp' is missing");
      }
      if (endTimestamp == null) {
        throw new IllegalStateException("Required field 'endTimestamp' is missing");
      }
      return new ScheduleRequest2(this);
    }

    @Override
    public void reset() {
      this.startTimestamp = null;
      this.endTimestamp = null;
    }
  }

  private static final class ScheduleRequest2Adapter implements Adapter<ScheduleRequest2, Builder> {
    @Override
    public void write(Protocol protocol, ScheduleRequest2 struct) throws IOException {
      protocol.writeStructBegin("ScheduleRequest2");
      protocol.writeFieldBegin("startTimestamp", 1, TType.I64);
      // Unboxes the Long; build() guarantees the value is non-null for instances made by the
      // Builder.
      protocol.writeI64(struct.startTimestamp);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("endTimestamp", 2, TType.I64);
      protocol.writeI64(struct.endTimestamp);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public ScheduleRequest2 read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 2: {
            if (field.typeId == TType.I64) {
              // The primitive long is autoboxed into the setter, so a decoded value is never null.
              long _result = protocol.readI64();
              builder.endTimestamp(_result);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 1: {
            if (field.typeId == TType.I64) {
              long _result = protocol.readI64();
              builder.startTimestamp(_result);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
          }
          break;
          default: {
            ProtocolUtil.skip(protocol, field.typeId);
            break;
          }
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throws IllegalStateException if either field was absent or was skipped for a wrong wire
      // type; for example, a stream holding only field 1 fails on endTimestamp.
      return builder.build();
    }

    @Override
    public ScheduleRequest2 read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }
}
