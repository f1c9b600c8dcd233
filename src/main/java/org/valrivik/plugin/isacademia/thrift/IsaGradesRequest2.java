/*
 * A Thrift struct with no fields, used as the argument of the grades call. It is written as an
 * empty struct, read back by skipping every field it meets, and parcelled with no data. As a
 * result, all instances carry the same content and compare equal.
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
 * Request of the grades call. No field of it is set by the app.
 */
public final class IsaGradesRequest2 implements Struct, Parcelable {
  public static final Adapter<IsaGradesRequest2, Builder> ADAPTER = new IsaGradesRequest2Adapter();

  public static final Parcelable.Creator<IsaGradesRequest2> CREATOR = new Parcelable.Creator<IsaGradesRequest2>() {
    @Override
    public IsaGradesRequest2 createFromParcel(Parcel in) {
      return new IsaGradesRequest2(in);
    }

    @Override
    public IsaGradesRequest2[] newArray(int size) {
      return new IsaGradesRequest2[size];
    }
  };

  /**
   * This reads nothing from the parcel, matching writeToParcel, which writes nothing; the two must
   * change together if fields are ever added.
   */
  private IsaGradesRequest2(Parcel in) {
  }

  private IsaGradesRequest2(Builder builder) {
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
    // Having no fields, any other instance of this class counts as equal.
    return other instanceof IsaGradesRequest2;
  }

  @Override
  public int hashCode() {
    // The constant hash keeps hashCode consistent with equals, since all instances are equal.
    return 16777619;
  }

  @Override
  public String toString() {
    return "IsaGradesRequest2{}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<IsaGradesRequest2> {
    public Builder() {
    }

    /**
     * There is nothing to copy from the source, so this builds the same empty request as the
     * no-argument constructor.
     */
    public Builder(IsaGradesRequest2 source) {
    }

    @Override
    public IsaGradesRequest2 build() {
      return new IsaGradesRequest2(this);
    }

    @Override
    public void reset() {
    }
  }

  private static final class IsaGradesRequest2Adapter implements Adapter<IsaGradesRequest2, Builder> {
    @Override
    public void write(Protocol protocol, IsaGradesRequest2 struct) throws IOException {
      protocol.writeStructBegin("IsaGradesRequest2");
      // Only the stop marker goes on the wire, so the struct is empty.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public IsaGradesRequest2 read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        // Fields of a newer server are skipped.
        ProtocolUtil.skip(protocol, field.typeId);
        // The field end is read after each skip, so the loop stays aligned until the stop marker.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // The builder holds nothing from the stream, so the result is always an empty request.
      return builder.build();
    }

    @Override
    public IsaGradesRequest2 read(Protocol protocol) throws IOException {
      // A fresh Builder is used, so no state is carried over between reads.
      return read(protocol, new Builder());
    }
  }
}
