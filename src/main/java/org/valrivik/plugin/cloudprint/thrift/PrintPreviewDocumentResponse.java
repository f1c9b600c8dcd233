/*
 * Holds a required status code and an optional page count for a preview, and converts them between
 * Thrift wire data (the nested adapter), Android Parcels (writeToParcel and CREATOR) and the
 * Builder. The adapter reads into a Builder and finishes with build, which throws when the status
 * is missing. numberOfPages may stay null throughout. On the wire the status is field 1 and the
 * page count is field 2, both I32, and field 2 is written only when it is set.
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
 * Result of a preview request.
 */
public final class PrintPreviewDocumentResponse implements Struct, Parcelable {
  private static final ClassLoader CLASS_LOADER = PrintPreviewDocumentResponse.class.getClassLoader();

  /**
   * Whether the preview was generated.
   */
  public final CloudPrintStatusCode statusCode;

  /**
   * Pages of the preview, when generated.
   */
  public final Integer numberOfPages;

  private PrintPreviewDocumentResponse(Builder builder) {
    this.statusCode = builder.statusCode;
    this.numberOfPages = builder.numberOfPages;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(statusCode);
    // Order must match the Parcel constructor. writeValue also records null, so a missing page
    // count comes back as null.
    dest.writeValue(numberOfPages);
  }

  public static final Parcelable.Creator<PrintPreviewDocumentResponse> CREATOR = new Parcelable.Creator<PrintPreviewDocumentResponse>() {
    @Override
    public PrintPreviewDocumentResponse createFromParcel(Parcel source) {
      return new PrintPreviewDocumentResponse(source);
    }

    @Override
    public PrintPreviewDocumentResponse[] newArray(int size) {
      return new PrintPreviewDocumentResponse[size];
    }
  };

  private PrintPreviewDocumentResponse(Parcel source) {
    this.statusCode = (CloudPrintStatusCode) source.readValue(CLASS_LOADER);
    this.numberOfPages = (Integer) source.readValue(CLASS_LOADER);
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
    if (!(o instanceof PrintPreviewDocumentResponse))
      return false;
    PrintPreviewDocumentResponse other = (PrintPreviewDocumentResponse) o;
    // numberOfPages is optional, so its test is null-safe: two nulls match through ==, and null
    // against 5 fails. Distinct Integer objects both holding 5 match through equals.
    return (this.statusCode == other.statusCode || this.statusCode.equals(other.statusCode))
     && (this.numberOfPages == other.numberOfPages || (this.numberOfPages != null && this.numberOfPages.equals(other.numberOfPages)));
  }

  @Override
  public int hashCode() {
    int hashCode = 16777619;
    hashCode ^= statusCode.hashCode();
    hashCode *= 0x811c9dc5;
    // A null count contributes 0, the same as a count of 0, because an Integer's hash is its
    // value. Such pairs still differ under equals.
    hashCode ^= (numberOfPages == null) ? 0 : numberOfPages.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "PrintPreviewDocumentResponse{"
        + "statusCode=" + statusCode
        + ", numberOfPages=" + numberOfPages
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final Adapter<PrintPreviewDocumentResponse, Builder> ADAPTER = new PrintPreviewDocumentResponseAdapter();

  public static final class Builder implements StructBuilder<PrintPreviewDocumentResponse> {
    private CloudPrintStatusCode statusCode;

    private Integer numberOfPages;

    public Builder() {
    }

    public Builder(PrintPreviewDocumentResponse source) {
      this.statusCode = source.statusCode;
      this.numberOfPages = source.numberOfPages;
    }

    public Builder statusCode(CloudPrintStatusCode statusCode) {
      if (statusCode == null) {
        throw new NullPointerException("Required field 'statusCode' cannot be null");
      }
      this.statusCode = statusCode;
      return this;
    }

    /**
     * Accepts null, unlike statusCode, because the page count is optional.
     */
    public Builder numberOfPages(Integer numberOfPages) {
      this.numberOfPages = numberOfPages;
      return this;
    }

    @Override
    public PrintPreviewDocumentResponse build() {
      if (statusCode == null) {
        throw new IllegalStateException("Required field 'statusCode' is missing");
      }
      return new PrintPreviewDocumentResponse(this);
    }

    @Override
    public void reset() {
      // Clears both fields so the builder can be reused for another read or build.
      this.statusCode = null;
      this.numberOfPages = null;
    }
  }

  private static final class PrintPreviewDocumentResponseAdapter implements Adapter<PrintPreviewDocumentResponse, Builder> {
    @Override
    public void write(Protocol protocol, PrintPreviewDocumentResponse struct) throws IOException {
      protocol.writeStructBegin("PrintPreviewDocumentResponse");
      protocol.writeFieldBegin("statusCode", 1, TType.I32);
      protocol.writeI32(struct.statusCode.value);
      protocol.writeFieldEnd();
      // When the count is null, field 2 is left out entirely, so a reader with a fresh builder
      // leaves numberOfPages null.
      if (struct.numberOfPages != null) {
        protocol.writeFieldBegin("numberOfPages", 2, TType.I32);
        // The Integer is unboxed here; this is reached only when it is non-null.
        protocol.writeI32(struct.numberOfPages);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public PrintPreviewDocumentResponse read(Protocol protocol, Builder builder) throws IOException {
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
              // An unknown status number fails the read with a protocol error.
              if (tempEnum == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type CloudPrintStatusCode: " + temp);
              }
              builder.statusCode(tempEnum);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.I32) {
              // The int that is read is boxed to Integer for the builder and stored as it is.
              builder.numberOfPages(protocol.readI32());
            } else {
              // A field 2 with another wire type is skipped, leaving the count null.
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
      // Throws IllegalStateException when no valid field 1 arrived; a missing field 2 is accepted.
      return builder.build();
    }

    @Override
    public PrintPreviewDocumentResponse read(Protocol protocol) throws IOException {
      // Uses a fresh builder for each read, so no values carry over from an earlier read.
      return read(protocol, new Builder());
    }
  }
}
