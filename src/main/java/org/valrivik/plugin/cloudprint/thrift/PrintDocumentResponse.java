/*
 * Carries one required status code for a print request and converts it between three forms: Thrift
 * wire data through the nested adapter, an Android Parcel through writeToParcel and CREATOR, and
 * hand-built values through the Builder. The adapter's read ends in Builder.build, which refuses
 * to produce an instance without a status code. The Parcel constructor sets the field directly. On
 * the wire the status is field 1, typed I32, holding the enum's numeric value.
 */
package org.valrivik.plugin.cloudprint.thrift;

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

/**
 * Result of a print request.
 */
public final class PrintDocumentResponse implements Struct, Parcelable {
  /**
   * Passed to Parcel.readValue so the enum that writeToParcel wrote can be resolved when it is
   * read back.
   */
  private static final ClassLoader CLASS_LOADER = PrintDocumentResponse.class.getClassLoader();

  /**
   * Whether the document was filed.
   */
  public final CloudPrintStatusCode statusCode;

  private PrintDocumentResponse(Builder builder) {
    this.statusCode = builder.statusCode;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Must match the read order in the Parcel constructor, because a Parcel is read back by
    // position.
    dest.writeValue(statusCode);
  }

  public static final Parcelable.Creator<PrintDocumentResponse> CREATOR = new Parcelable.Creator<PrintDocumentResponse>() {
    @Override
    public PrintDocumentResponse createFromParcel(Parcel source) {
      return new PrintDocumentResponse(source);
    }

    @Override
    public PrintDocumentResponse[] newArray(int size) {
      return new PrintDocumentResponse[size];
    }
  };

  private PrintDocumentResponse(Parcel source) {
    this.statusCode = (CloudPrintStatusCode) source.readValue(CLASS_LOADER);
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
    if (!(o instanceof PrintDocumentResponse))
      return false;
    PrintDocumentResponse other = (PrintDocumentResponse) o;
    // The identity test already matches two references to the same enum constant, so equals is
    // reached only for different constants.
    return (this.statusCode == other.statusCode || this.statusCode.equals(other.statusCode));
  }

  @Override
  public int hashCode() {
    // Mixes the field's hash into a fixed seed by xor and then multiply, as the sibling structs
    // do, so equal status codes give equal hashes.
    int hashCode = 16777619;
    hashCode ^= statusCode.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "PrintDocumentResponse{"
        + "statusCode=" + statusCode
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final Adapter<PrintDocumentResponse, Builder> ADAPTER = new PrintDocumentResponseAdapter();

  public static final class Builder implements StructBuilder<PrintDocumentResponse> {
    private CloudPrintStatusCode statusCode;

    public Builder() {
    }

    public Builder(PrintDocumentResponse source) {
      this.statusCode = source.statusCode;
    }

    public Builder statusCode(CloudPrintStatusCode statusCode) {
      // Null is rejected at once, so the builder's status is null only before the first call or
      // after reset.
      if (statusCode == null) {
        throw new NullPointerException("Required field 'statusCode' cannot be null");
      }
      this.statusCode = statusCode;
      return this;
    }

    @Override
    public PrintDocumentResponse build() {
      if (statusCode == null) {
        throw new IllegalStateException("Required field 'statusCode' is missing");
      }
      return new PrintDocumentResponse(this);
    }

    @Override
    public void reset() {
      this.statusCode = null;
    }
  }

  private static final class PrintDocumentResponseAdapter implements Adapter<PrintDocumentResponse, Builder> {
    @Override
    public void write(Protocol protocol, PrintDocumentResponse struct) throws IOException {
      protocol.writeStructBegin("PrintDocumentResponse");
      protocol.writeFieldBegin("statusCode", 1, TType.I32);
      // Writes the enum's number, not its name; the reader maps the number back with findByValue.
      protocol.writeI32(struct.statusCode.value);
      protocol.writeFieldEnd();
      // The stop marker ends the struct; the reader loops over field headers until it meets one.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public PrintDocumentResponse read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.I32) {
              int temp = protocol.readI32();
              CloudPrintStatusCode tempEnum = CloudPrintStatusCode.findByValue(temp);
              // A number with no matching constant fails the whole read with a protocol error
              // rather than leaving the field unset.
              if (tempEnum == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type CloudPrintStatusCode: " + temp);
              }
              builder.statusCode(tempEnum);
            } else {
              // A field 1 with another wire type is skipped, so unless a valid field 1 also
              // appears, build then throws IllegalStateException.
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            // Unknown field ids are skipped, so extra fields in the data do not stop the read.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Enforces that a valid field 1 arrived; data holding only unknown fields throws
      // IllegalStateException here.
      return builder.build();
    }

    @Override
    public PrintDocumentResponse read(Protocol protocol) throws IOException {
      // The two-argument read does not reset the builder it is given, so a reused builder keeps
      // values from an earlier read for any field the new data lacks.
      return read(protocol, new Builder());
    }
  }
}
