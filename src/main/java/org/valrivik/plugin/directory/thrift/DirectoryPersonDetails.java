/*
 * Holds one immutable group of a person's entries: a required type string and a required list of
 * DirectoryPersonField values. Builder collects and checks the two values. The nested adapter
 * writes type as field 1 and the list as field 2, encoding each element with
 * DirectoryPersonField.ADAPTER, and reads them back through the Builder. The Parcel constructor
 * restores the two values in writeToParcel order. DirectoryPerson's adapter calls ADAPTER once for
 * each element of its details list.
 */
package org.valrivik.plugin.directory.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A group of a person's details: type is one of the Constants.DIRECTORY_FIELD_* keys or a free title.
 */
public final class DirectoryPersonDetails implements Struct, Parcelable {
  public static final Adapter<DirectoryPersonDetails, Builder> ADAPTER = new DirectoryPersonDetailsAdapter();

  public static final Creator<DirectoryPersonDetails> CREATOR = new Creator<DirectoryPersonDetails>() {
    @Override
    public DirectoryPersonDetails createFromParcel(Parcel source) {
      return new DirectoryPersonDetails(source);
    }

    @Override
    public DirectoryPersonDetails[] newArray(int size) {
      return new DirectoryPersonDetails[size];
    }
  };

  private static final ClassLoader CLASS_LOADER = DirectoryPersonDetails.class.getClassLoader();

  public final String type;

  /**
   * When built, this is an unmodifiable view of the builder's list, in the order the entries were
   * read or supplied.
   */
  public final List<DirectoryPersonField> fields;

  @SuppressWarnings("unchecked")
  private DirectoryPersonDetails(Parcel in) {
    this.type = (String) in.readValue(CLASS_LOADER);
    this.fields = (List<DirectoryPersonField>) in.readValue(CLASS_LOADER);
  }

  private DirectoryPersonDetails(Builder builder) {
    this.type = builder.type;
    this.fields = Collections.unmodifiableList(builder.fields);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(type);
    dest.writeValue(fields);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof DirectoryPersonDetails)) return false;
    DirectoryPersonDetails that = (DirectoryPersonDetails) other;
    // Both fields are dereferenced without null checks, since build() rejects a null type or
    // fields. List equality is ordered, so the same fields in another order compare unequal.
    return (this.type == that.type || this.type.equals(that.type))
        && (this.fields == that.fields || this.fields.equals(that.fields));
  }

  @Override
  public int hashCode() {
    int code = 16777619;
    code ^= this.type.hashCode();
    code *= 0x811c9dc5;
    code ^= this.fields.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    return "DirectoryPersonDetails{"
        + "type=" + type
        + ", fields=" + fields
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  /**
   * Both values are required. The setters throw NullPointerException on null, and build() throws
   * IllegalStateException if either was never set.
   */
  public static final class Builder implements StructBuilder<DirectoryPersonDetails> {
    private String type;

    private List<DirectoryPersonField> fields;

    public Builder() {
    }

    /**
     * Reuses the struct's unmodifiable list. build() wraps it once more, and the result still
     * refuses changes.
     */
    public Builder(DirectoryPersonDetails struct) {
      this.type = struct.type;
      this.fields = struct.fields;
    }

    public Builder type(String type) {
      if (type == null) {
        throw new NullPointerException("Required field 'type' cannot be null");
      }
      this.type = type;
      return this;
    }

    public Builder fields(List<DirectoryPersonField> fields) {
      if (fields == null) {
        throw new NullPointerException("Required field 'fields' cannot be null");
      }
      this.fields = fields;
      return this;
    }

    @Override
    public DirectoryPersonDetails build() {
      if (this.type == null) {
        throw new IllegalStateException("Required field 'type' is missing");
      }
      if (this.fields == null) {
        throw new IllegalStateException("Required field 'fields' is missing");
      }
      return new DirectoryPersonDetails(this);
    }

    @Override
    public void reset() {
      this.type = null;
      this.fields = null;
    }
  }

  private static final class DirectoryPersonDetailsAdapter implements Adapter<DirectoryPersonDetails, Builder> {
    @Override
    public void write(Protocol protocol, DirectoryPersonDetails struct) throws IOException {
      // Both fields are written every time, since an instance from build() always has them. An
      // empty fields list is written as a list header with count 0 and no elements.
      protocol.writeStructBegin("DirectoryPersonDetails");
      protocol.writeFieldBegin("type", 1, TType.STRING);
      protocol.writeString(struct.type);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("fields", 2, TType.LIST);
      protocol.writeListBegin(TType.STRUCT, struct.fields.size());
      for (DirectoryPersonField item : struct.fields) {
        DirectoryPersonField.ADAPTER.write(protocol, item);
      }
      protocol.writeListEnd();
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public DirectoryPersonDetails read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    @Override
    public DirectoryPersonDetails read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1: {
            if (field.typeId == TType.STRING) {
              builder.type(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 2: {
            if (field.typeId == TType.LIST) {
              ListMetadata listMetadata = protocol.readListBegin();
              // Sized from the header count. Each iteration consumes one whole nested
              // DirectoryPersonField struct.
              List<DirectoryPersonField> fields = new ArrayList<DirectoryPersonField>(listMetadata.size);
              for (int i = 0; i < listMetadata.size; ++i) {
                fields.add(DirectoryPersonField.ADAPTER.read(protocol));
              }
              protocol.readListEnd();
              builder.fields(fields);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          default: {
            ProtocolUtil.skip(protocol, field.typeId);
            break;
          }
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }
  }
}
