/*
 * A Thrift struct with no fields, so every form it takes carries no data. The adapter writes only
 * a struct frame with a stop marker and, when reading, skips whatever fields arrive. The Parcel
 * side writes and reads nothing. The Builder needs nothing before build, so all instances are
 * interchangeable.
 */
package org.valrivik.plugin.cloudprint.thrift;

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
 * Print jobs of the user.
 */
public final class PrintJobsResponse implements Struct, Parcelable {
  private static final ClassLoader CLASS_LOADER = PrintJobsResponse.class.getClassLoader();

  private PrintJobsResponse(Builder builder) {
  }

  /**
   * Nothing is written, which keeps this in step with the Parcel constructor, which reads nothing.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
  }

  public static final Parcelable.Creator<PrintJobsResponse> CREATOR = new Parcelable.Creator<PrintJobsResponse>() {
    @Override
    public PrintJobsResponse createFromParcel(Parcel source) {
      return new PrintJobsResponse(source);
    }

    @Override
    public PrintJobsResponse[] newArray(int size) {
      return new PrintJobsResponse[size];
    }
  };

  private PrintJobsResponse(Parcel source) {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null)
      return false;
    if (!(o instanceof PrintJobsResponse))
      return false;
    // Any two instances are equal, since there is no state to compare.
    return true;
  }

  @Override
  public int hashCode() {
    // A constant hash, consistent with equals treating every instance as equal.
    int hashCode = 16777619;
    return hashCode;
  }

  @Override
  public String toString() {
    return "PrintJobsResponse{"
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final Adapter<PrintJobsResponse, Builder> ADAPTER = new PrintJobsResponseAdapter();

  public static final class Builder implements StructBuilder<PrintJobsResponse> {
    public Builder() {
    }

    public Builder(PrintJobsResponse source) {
    }

    @Override
    public PrintJobsResponse build() {
      return new PrintJobsResponse(this);
    }

    @Override
    public void reset() {
    }
  }

  private static final class PrintJobsResponseAdapter implements Adapter<PrintJobsResponse, Builder> {
    @Override
    public void write(Protocol protocol, PrintJobsResponse struct) throws IOException {
      protocol.writeStructBegin("PrintJobsResponse");
      // Only the stop marker is written, so the encoded struct is empty.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public PrintJobsResponse read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          // Every field id is unknown here and skipped whole, so data that carries fields still
          // reads into an empty instance.
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // build has no required fields to check, so it cannot fail here.
      return builder.build();
    }

    @Override
    public PrintJobsResponse read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }
}
