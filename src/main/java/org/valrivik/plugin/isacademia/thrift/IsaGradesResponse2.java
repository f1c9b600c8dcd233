/*
 * Represents a Thrift struct with no fields that can be written to and read from a Thrift protocol
 * and passed between Android components as a Parcelable. Writing emits an empty struct, and
 * reading consumes every field in the stream but keeps none, so all instances hold the same state
 * and compare equal.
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

/**
 * Response of the grades call. The app keeps it in its cache and reads no field of it.
 */
public final class IsaGradesResponse2 implements Struct, Parcelable {
  /**
   * A shared, stateless adapter, used by write and by callers that decode this struct from a
   * protocol.
   */
  public static final Adapter<IsaGradesResponse2, Builder> ADAPTER = new IsaGradesResponse2Adapter();

  public static final Parcelable.Creator<IsaGradesResponse2> CREATOR = new Parcelable.Creator<IsaGradesResponse2>() {
    @Override
    public IsaGradesResponse2 createFromParcel(Parcel in) {
      return new IsaGradesResponse2(in);
    }

    @Override
    public IsaGradesResponse2[] newArray(int size) {
      return new IsaGradesResponse2[size];
    }
  };

  /**
   * Reads nothing from the parcel, which matches writeToParcel writing nothing.
   */
  private IsaGradesResponse2(Parcel in) {
  }

  private IsaGradesResponse2(Builder builder) {
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    // With no fields to compare, every non-null instance of this class equals every other one.
    return other instanceof IsaGradesResponse2;
  }

  @Override
  public int hashCode() {
    // A fixed value keeps hashCode consistent with equals, since all instances are equal.
    return 16777619;
  }

  @Override
  public String toString() {
    return "IsaGradesResponse2{}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<IsaGradesResponse2> {
    public Builder() {
    }

    public Builder(IsaGradesResponse2 source) {
    }

    @Override
    public IsaGradesResponse2 build() {
      return new IsaGradesResponse2(this);
    }

    @Override
    public void reset() {
    }
  }

  private static final class IsaGradesResponse2Adapter implements Adapter<IsaGradesResponse2, Builder> {
    @Override
    public void write(Protocol protocol, IsaGradesResponse2 struct) throws IOException {
      protocol.writeStructBegin("IsaGradesResponse2");
      // The stop marker follows the struct header directly because there is no field to write.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public IsaGradesResponse2 read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      // Each field is skipped whole, whatever its type, so the stream stays aligned for whatever
      // is read after this struct.
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        // Fields of a newer server are skipped.
        ProtocolUtil.skip(protocol, field.typeId);
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Building cannot fail here because the builder has no required field.
      return builder.build();
    }

    @Override
    public IsaGradesResponse2 read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }
}
