/*
 * Carries the outcome of a transfer: a required status code plus an optional reference and error
 * message. Builder enforces only the status code in build(). The adapter writes the code as i32
 * field 1, writes fields 2 and 3 only when they are non-null, then a stop marker, and read()
 * reverses this into a fresh Builder. The Parcel path writes and reads the three fields in one
 * fixed order and bypasses Builder.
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
 * Represents a response from the transfer request.
 */
public final class PrintAccountTransferResponse implements Struct, Parcelable {
  /**
   * Used by readValue to resolve the CloudPrintStatusCode value stored in the Parcel.
   */
  private static final ClassLoader CLASS_LOADER = PrintAccountTransferResponse.class.getClassLoader();

  /**
   * The status of the transaction.
   */
  public final CloudPrintStatusCode statusCode;

  /**
   * A way to identify this transaction.
   */
  public final String reference;

  /**
   * An error message if the transfer was unsuccessful.
   */
  public final String errorMessage;

  private PrintAccountTransferResponse(Builder builder) {
    this.statusCode = builder.statusCode;
    this.reference = builder.reference;
    this.errorMessage = builder.errorMessage;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The order statusCode, reference, errorMessage must match the Parcel constructor, since
    // readValue sees only values, not field names.
    dest.writeValue(statusCode);
    dest.writeValue(reference);
    dest.writeValue(errorMessage);
  }

  public static final Parcelable.Creator<PrintAccountTransferResponse> CREATOR = new Parcelable.Creator<PrintAccountTransferResponse>() {
    @Override
    public PrintAccountTransferResponse createFromParcel(Parcel source) {
      return new PrintAccountTransferResponse(source);
    }

    @Override
    public PrintAccountTransferResponse[] newArray(int size) {
      return new PrintAccountTransferResponse[size];
    }
  };

  private PrintAccountTransferResponse(Parcel source) {
    // The casts rely on the Parcel having been filled by writeToParcel of this class; no
    // required-field check runs on this path.
    this.statusCode = (CloudPrintStatusCode) source.readValue(CLASS_LOADER);
    this.reference = (String) source.readValue(CLASS_LOADER);
    this.errorMessage = (String) source.readValue(CLASS_LOADER);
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
    if (!(o instanceof PrintAccountTransferResponse))
      return false;
    PrintAccountTransferResponse other = (PrintAccountTransferResponse) o;
    // statusCode is compared by identity, then equals; reference and errorMessage count as equal
    // when both are null or when the first is non-null and equals the second.
    return (this.statusCode == other.statusCode || this.statusCode.equals(other.statusCode))
     && (this.reference == other.reference || (this.reference != null && this.reference.equals(other.reference)))
     && (this.errorMessage == other.errorMessage || (this.errorMessage != null && this.errorMessage.equals(other.errorMessage)));
  }

  @Override
  public int hashCode() {
    int hashCode = 16777619;
    // Each field is XORed in and then multiplied, so field order affects the result; a null
    // optional field mixes in 0, matching equals treating two nulls as equal.
    hashCode ^= statusCode.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (reference == null) ? 0 : reference.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (errorMessage == null) ? 0 : errorMessage.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "PrintAccountTransferResponse{"
        + "statusCode=" + statusCode
        + ", reference=" + reference
        + ", errorMessage=" + errorMessage
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final Adapter<PrintAccountTransferResponse, Builder> ADAPTER = new PrintAccountTransferResponseAdapter();

  public static final class Builder implements StructBuilder<PrintAccountTransferResponse> {
    private CloudPrintStatusCode statusCode;

    private String reference;

    private String errorMessage;

    public Builder() {
    }

    public Builder(PrintAccountTransferResponse source) {
      this.statusCode = source.statusCode;
      this.reference = source.reference;
      this.errorMessage = source.errorMessage;
    }

    /**
     * The status of the transaction.
     */
    public Builder statusCode(CloudPrintStatusCode statusCode) {
      // Only statusCode rejects null in its setter; reference and errorMessage accept null so they
      // can stay unset.
      if (statusCode == null) {
        throw new NullPointerException("Required field 'statusCode' cannot be null");
      }
      this.statusCode = statusCode;
      return this;
    }

    /**
     * A way to identify this transaction.
     */
    public Builder reference(String reference) {
      this.reference = reference;
      return this;
    }

    /**
     * An error message if the transfer was unsuccessful.
     */
    public Builder errorMessage(String errorMessage) {
      this.errorMessage = errorMessage;
      return this;
    }

    @Override
    public PrintAccountTransferResponse build() {
      // The only required-field check, so a response carrying just a status code is valid.
      if (statusCode == null) {
        throw new IllegalStateException("Required field 'statusCode' is missing");
      }
      return new PrintAccountTransferResponse(this);
    }

    @Override
    public void reset() {
      this.statusCode = null;
      this.reference = null;
      this.errorMessage = null;
    }
  }

  private static final class PrintAccountTransferResponseAdapter implements Adapter<PrintAccountTransferResponse, Builder> {
    @Override
    public void write(Protocol protocol, PrintAccountTransferResponse struct) throws IOException {
      protocol.writeStructBegin("PrintAccountTransferResponse");
      protocol.writeFieldBegin("statusCode", 1, TType.I32);
      // Written unconditionally because build() guarantees a non-null statusCode; the enum's
      // numeric value goes on the wire, not its name.
      protocol.writeI32(struct.statusCode.value);
      protocol.writeFieldEnd();
      // Null optional fields are left out entirely rather than written empty, so a reader never
      // sees them and its builder keeps them null.
      if (struct.reference != null) {
        protocol.writeFieldBegin("reference", 2, TType.STRING);
        protocol.writeString(struct.reference);
        protocol.writeFieldEnd();
      }
      if (struct.errorMessage != null) {
        protocol.writeFieldBegin("errorMessage", 3, TType.STRING);
        protocol.writeString(struct.errorMessage);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public PrintAccountTransferResponse read(Protocol protocol, Builder builder) throws IOException {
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
              // When findByValue yields null for the received number, the read stops with a
              // PROTOCOL_ERROR instead of building a response without a status.
              if (tempEnum == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type CloudPrintStatusCode: " + temp);
              }
              builder.statusCode(tempEnum);
            } else {
              // A field 1 of the wrong type is skipped, which leaves statusCode unset and makes
              // build() throw at the end.
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.STRING) {
              builder.reference(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.STRING) {
              builder.errorMessage(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            // Unknown ids are skipped, so extra fields from the sender do not break decoding.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // build() runs only after the stop marker, so a stream that never delivered a valid field 1
      // fails here with IllegalStateException.
      return builder.build();
    }

    @Override
    public PrintAccountTransferResponse read(Protocol protocol) throws IOException {
      // A fresh Builder keeps values from an earlier read out of this result.
      return read(protocol, new Builder());
    }
  }
}
