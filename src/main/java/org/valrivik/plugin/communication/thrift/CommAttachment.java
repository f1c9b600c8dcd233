/*
 * Holds an attachment's id, name and size in an immutable value that can be sent as a Thrift
 * struct through ADAPTER or passed between Android components as a Parcelable. Thrift reads go
 * through the adapter into a Builder, field by field, and Builder.build() then checks that all
 * three fields were set. Parcel writing and reading must use the same field order, id, name, size,
 * because values are read back by position.
 */
package org.valrivik.plugin.communication.thrift;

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

public final class CommAttachment implements Struct, Parcelable {
  /**
   * The class loader is passed to Parcel.readValue when the fields are read back.
   */
  private static final ClassLoader CLASS_LOADER = CommAttachment.class.getClassLoader();

  public final String id;

  public final String name;

  public final Long size;

  private CommAttachment(Builder builder) {
    this.id = builder.id;
    this.name = builder.name;
    this.size = builder.size;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order here must match the read order in the Parcel constructor, or fields would be
    // cast to the wrong type.
    dest.writeValue(this.id);
    dest.writeValue(this.name);
    dest.writeValue(this.size);
  }

  public static final Parcelable.Creator<CommAttachment> CREATOR = new Parcelable.Creator<CommAttachment>() {
    @Override
    public CommAttachment createFromParcel(Parcel source) {
      return new CommAttachment(source);
    }

    @Override
    public CommAttachment[] newArray(int size) {
      return new CommAttachment[size];
    }
  };

  private CommAttachment(Parcel source) {
    // The values come back boxed and are cast; size returns as a Long because it was written as
    // one.
    this.id = (String) source.readValue(CLASS_LOADER);
    this.name = (String) source.readValue(CLASS_LOADER);
    this.size = (Long) source.readValue(CLASS_LOADER);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;

    if (o == null) return false;

    if (!(o instanceof CommAttachment)) return false;

    CommAttachment other = (CommAttachment) o;
    // Each field is compared by reference first, then with equals. This assumes this side's fields
    // are non-null, which build() ensures.
    return (this.id == other.id || this.id.equals(other.id))
        && (this.name == other.name || this.name.equals(other.name))
        && (this.size == other.size || this.size.equals(other.size));
  }

  @Override
  public int hashCode() {
    // Each field's hash is XORed in and then multiplied, in the order id, name, size, so equal
    // attachments give equal hashes.
    int hashCode = 16777619;
    hashCode = (hashCode ^ this.id.hashCode()) * -2128831035;
    hashCode = (hashCode ^ this.name.hashCode()) * -2128831035;
    hashCode = (hashCode ^ this.size.hashCode()) * -2128831035;
    return hashCode;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("CommAttachment{");
    builder.append("id=").append(this.id);
    builder.append(", name=").append(this.name);
    builder.append(", size=").append(this.size);
    builder.append("}");
    return builder.toString();
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Adapter<CommAttachment, Builder> ADAPTER = new CommAttachmentAdapter();

  private static final class CommAttachmentAdapter implements Adapter<CommAttachment, Builder> {
    @Override
    public void write(Protocol protocol, CommAttachment struct) throws IOException {
      protocol.writeStructBegin("CommAttachment");
      // Field ids 1, 2 and 3 and their types must match the cases in read, or the reader will skip
      // the field.
      protocol.writeFieldBegin("id", 1, TType.STRING);
      protocol.writeString(struct.id);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("name", 2, TType.STRING);
      protocol.writeString(struct.name);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("size", 3, TType.I64);
      // Writing size unboxes the Long.
      protocol.writeI64(struct.size);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public CommAttachment read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    @Override
    public CommAttachment read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      // Fields are read until the protocol reports a STOP field.
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        // Unknown ids, and known ids with an unexpected type, are skipped. A skipped known field
        // stays unset, so build() throws unless it was set earlier.
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.STRING) {
              builder.id(protocol.readString());
              break;
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
              break;
            }
          case 2:
            if (field.typeId == TType.STRING) {
              builder.name(protocol.readString());
              break;
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
              break;
            }
          case 3:
            if (field.typeId == TType.I64) {
              builder.size(protocol.readI64());
              break;
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
              break;
            }
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        // readFieldEnd runs after every field, including skipped ones.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // build() throws IllegalStateException if the stream lacked id, name or size.
      return builder.build();
    }
  }

  public static final class Builder implements StructBuilder<CommAttachment> {
    private String id;

    private String name;

    private Long size;

    public Builder() {
    }

    /**
     * Copies an existing attachment so a changed copy can be built.
     */
    public Builder(CommAttachment struct) {
      this.id = struct.id;
      this.name = struct.name;
      this.size = struct.size;
    }

    public Builder id(String id) {
      // Setters reject null at once, so an unset field is only caught when build() is called.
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

    public Builder size(Long size) {
      if (size == null) {
        throw new NullPointerException("Required field 'size' cannot be null");
      }
      this.size = size;
      return this;
    }

    @Override
    public CommAttachment build() {
      if (this.id == null) {
        throw new IllegalStateException("Required field 'id' is missing");
      }
      if (this.name == null) {
        throw new IllegalStateException("Required field 'name' is missing");
      }
      if (this.size == null) {
        throw new IllegalStateException("Required field 'size' is missing");
      }
      return new CommAttachment(this);
    }

    @Override
    public void reset() {
      this.id = null;
      this.name = null;
      this.size = null;
    }
  }
}
