/*
 * Carries one required string, an entry id, over Thrift and across Android Parcels. Values are
 * made only through Builder, whose setter rejects null and whose build() rejects a missing id. The
 * adapter reads each field into a Builder and calls build() once the struct ends. write emits the
 * id as field 1 with wire type 11, a Thrift string. The Parcel path writes and reads the same
 * single value.
 */
package org.valrivik.plugin.communication.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

/**
 * Names one entry (a message thread) by its id.
 */
@SuppressWarnings("all")
public final class CommEntryIdRequest implements Struct, Parcelable {
  /**
   * Set by every Builder-made or adapter-read instance, because both paths end in build(), which
   * refuses null.
   */
  public final String entryId;

  private CommEntryIdRequest(Builder builder) {
    this.entryId = builder.entryId;
  }

  /**
   * Given to Parcel.readValue so that values are resolved with this class's loader.
   */
  private static final ClassLoader CLASS_LOADER = CommEntryIdRequest.class.getClassLoader();

  /**
   * The order must match the Parcel constructor.
   */
  @Override
  public void writeToParcel(Parcel out, int ignored) {
    out.writeValue(this.entryId);
  }

  public static final Creator<CommEntryIdRequest> CREATOR = new Creator<CommEntryIdRequest>() {
    @Override
    public CommEntryIdRequest createFromParcel(Parcel in) {
      return new CommEntryIdRequest(in);
    }

    @Override
    public CommEntryIdRequest[] newArray(int size) {
      return new CommEntryIdRequest[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  private CommEntryIdRequest(Parcel in) {
    this.entryId = (String) in.readValue(CLASS_LOADER);
  }

  /**
   * Holds the value until build(), which is the only place the required field is checked. reset()
   * clears it so the builder can be reused.
   */
  public static final class Builder implements StructBuilder<CommEntryIdRequest> {
    private String entryId;

    public Builder() {
    }

    public Builder(CommEntryIdRequest source) {
      this.entryId = source.entryId;
    }

    @Override
    public void reset() {
      this.entryId = null;
    }

    public Builder entryId(String entryId) {
      if (entryId == null) {
        throw new NullPointerException("Required field 'entryId' cannot be null");
      }
      this.entryId = entryId;
      return this;
    }

    @Override
    public CommEntryIdRequest build() {
      if (this.entryId == null) {
        throw new IllegalStateException("Required field 'entryId' is missing");
      }
      return new CommEntryIdRequest(this);
    }
  }

  /**
   * A single shared adapter with no fields of its own. The instance write() delegates to it.
   */
  public static final Adapter<CommEntryIdRequest, Builder> ADAPTER = new CommEntryIdRequestAdapter();

  private static final class CommEntryIdRequestAdapter implements Adapter<CommEntryIdRequest, Builder> {
    /**
     * Fills the builder it is given. A field absent from the input keeps whatever value that
     * builder already held, so a reused builder should be reset first.
     */
    @Override
    public CommEntryIdRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        // Type id 0 is Thrift's STOP marker, which closes the field list.
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }
        // Unknown ids and mismatched wire types are skipped.
        switch (field.fieldId) {
          case 1: {
            // If field 1 appears twice, the later value overwrites the earlier one.
            if (field.typeId == 11) {
              builder.entryId(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          default:
            ProtocolUtil.skip(protocol, field.typeId);
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // An input holding only STOP reaches here with no id, and build() throws
      // IllegalStateException.
      return builder.build();
    }

    @Override
    public CommEntryIdRequest read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    @Override
    public void write(Protocol protocol, CommEntryIdRequest struct) throws IOException {
      protocol.writeStructBegin("CommEntryIdRequest");
      protocol.writeFieldBegin("entryId", 1, (byte) 11);
      protocol.writeString(struct.entryId);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  @Override
  public String toString() {
    return "CommEntryIdRequest{"
        + "entryId=" + entryId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof CommEntryIdRequest)) return false;
    CommEntryIdRequest other = (CommEntryIdRequest) o;
    return (this.entryId == other.entryId || (this.entryId != null && this.entryId.equals(other.entryId)));
  }

  @Override
  public int hashCode() {
    // The field's hash is XORed in and the result multiplied, with overflow wrapping. A null id
    // contributes 0, so h is 16777619 before the multiply.
    int h = 16777619;
    h ^= (entryId == null) ? 0 : entryId.hashCode();
    h *= 0x811c9dc5;
    return h;
  }
}
