/*
 * Holds one optional document id for a request about which printing options apply, and carries it
 * through an Android Parcel or a Thrifty Protocol. The Builder collects the id, build() fixes it
 * into the immutable struct, and the shared ADAPTER writes the struct to a protocol or reads one
 * back by filling a Builder. writeToParcel and the Parcel constructor must handle documentId in
 * the same position. No field is required, so an empty Builder builds a request whose id is null.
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
 * Asks for the printing options available for a document (0 for none yet).
 */
public final class CloudPrintAvailableConfigRequest implements Struct, Parcelable {
  /**
   * Class loader passed to Parcel.readValue so values are rebuilt with this package's classes.
   */
  private static final ClassLoader CLASS_LOADER = CloudPrintAvailableConfigRequest.class.getClassLoader();

  /**
   * The uploaded document, or 0 before any upload.
   */
  public final Long documentId;

  /**
   * Copies the builder's id as is; a null id stays null and is then left out of the protocol form.
   */
  private CloudPrintAvailableConfigRequest(Builder builder) {
    this.documentId = builder.documentId;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeValue tags the value with its type, so a null id comes back as null from readValue in
    // the Parcel constructor.
    dest.writeValue(documentId);
  }

  public static final Parcelable.Creator<CloudPrintAvailableConfigRequest> CREATOR = new Parcelable.Creator<CloudPrintAvailableConfigRequest>() {
    @Override
    public CloudPrintAvailableConfigRequest createFromParcel(Parcel source) {
      return new CloudPrintAvailableConfigRequest(source);
    }

    @Override
    public CloudPrintAvailableConfigRequest[] newArray(int size) {
      return new CloudPrintAvailableConfigRequest[size];
    }
  };

  /**
   * Reads back what writeToParcel wrote, in the same order; the cast expects a Long or null.
   */
  private CloudPrintAvailableConfigRequest(Parcel source) {
    this.documentId = (Long) source.readValue(CLASS_LOADER);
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
    if (!(o instanceof CloudPrintAvailableConfigRequest))
      return false;
    CloudPrintAvailableConfigRequest other = (CloudPrintAvailableConfigRequest) o;
    // Null-safe comparison: two null ids match through ==, and a non-null id is compared by value,
    // so two separately boxed 5L ids are equal.
    return (this.documentId == other.documentId || (this.documentId != null && this.documentId.equals(other.documentId)));
  }

  @Override
  public int hashCode() {
    // Starts from a fixed seed, XORs in the id's hash (0 when null) and multiplies; every request
    // with a null id therefore gets the same hash.
    int hashCode = 16777619;
    hashCode ^= (documentId == null) ? 0 : documentId.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "CloudPrintAvailableConfigRequest{"
        + "documentId=" + documentId
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final Adapter<CloudPrintAvailableConfigRequest, Builder> ADAPTER = new CloudPrintAvailableConfigRequestAdapter();

  public static final class Builder implements StructBuilder<CloudPrintAvailableConfigRequest> {
    private Long documentId;

    public Builder() {
    }

    public Builder(CloudPrintAvailableConfigRequest source) {
      this.documentId = source.documentId;
    }

    public Builder documentId(Long documentId) {
      this.documentId = documentId;
      return this;
    }

    @Override
    public CloudPrintAvailableConfigRequest build() {
      return new CloudPrintAvailableConfigRequest(this);
    }

    @Override
    public void reset() {
      this.documentId = null;
    }
  }

  private static final class CloudPrintAvailableConfigRequestAdapter implements Adapter<CloudPrintAvailableConfigRequest, Builder> {
    @Override
    public void write(Protocol protocol, CloudPrintAvailableConfigRequest struct) throws IOException {
      protocol.writeStructBegin("CloudPrintAvailableConfigRequest");
      // The id is optional: when null no field 1 is written, so a reader leaves its builder's id
      // unset.
      if (struct.documentId != null) {
        protocol.writeFieldBegin("documentId", 1, TType.I64);
        protocol.writeI64(struct.documentId);
        protocol.writeFieldEnd();
      }
      // The stop marker ends the field list; read() loops until it meets it.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public CloudPrintAvailableConfigRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        // Field 1 is taken as the id only when tagged I64; a field 1 of any other type, and any
        // unknown field id, is skipped so the reader stays in step with the stream.
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.I64) {
              builder.documentId(protocol.readI64());
            } else {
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
      return builder.build();
    }

    @Override
    public CloudPrintAvailableConfigRequest read(Protocol protocol) throws IOException {
      // Uses a fresh Builder; the two-argument read keeps whatever a passed-in Builder already
      // holds for fields absent from the stream.
      return read(protocol, new Builder());
    }
  }
}
