/*
 * Holds one immutable directory entry made of three strings: an optional label, a required value
 * and an optional overrideLink. Builder enforces the required value. The nested adapter writes ids
 * 1 to 3, leaving out null optional strings, and reads them back through the Builder. The Parcel
 * constructor restores the three strings in writeToParcel order. DirectoryPersonDetails.ADAPTER
 * uses ADAPTER for every element of its fields list.
 */
package org.valrivik.plugin.directory.thrift;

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
 * One detail of a person: an optional label, the value, and an optional link that replaces the one made from the value.
 */
public final class DirectoryPersonField implements Struct, Parcelable {
  public static final Adapter<DirectoryPersonField, Builder> ADAPTER = new DirectoryPersonFieldAdapter();

  public static final Creator<DirectoryPersonField> CREATOR = new Creator<DirectoryPersonField>() {
    @Override
    public DirectoryPersonField createFromParcel(Parcel source) {
      return new DirectoryPersonField(source);
    }

    @Override
    public DirectoryPersonField[] newArray(int size) {
      return new DirectoryPersonField[size];
    }
  };

  /**
   * Passed to each readValue call, as the Parcel API expects; every value stored here is a string
   * or null.
   */
  private static final ClassLoader CLASS_LOADER = DirectoryPersonField.class.getClassLoader();

  public final String label;

  public final String value;

  public final String overrideLink;

  @SuppressWarnings("unchecked")
  private DirectoryPersonField(Parcel in) {
    this.label = (String) in.readValue(CLASS_LOADER);
    this.value = (String) in.readValue(CLASS_LOADER);
    this.overrideLink = (String) in.readValue(CLASS_LOADER);
  }

  private DirectoryPersonField(Builder builder) {
    this.label = builder.label;
    this.value = builder.value;
    this.overrideLink = builder.overrideLink;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(label);
    dest.writeValue(value);
    dest.writeValue(overrideLink);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof DirectoryPersonField)) return false;
    DirectoryPersonField that = (DirectoryPersonField) other;
    // label and overrideLink use a null-aware comparison. value is dereferenced directly, since
    // build() never leaves it null. For example, two entries with value "x" compare unequal when
    // one has label null and the other label "x".
    return (this.label == that.label || (this.label != null && this.label.equals(that.label)))
        && (this.value == that.value || this.value.equals(that.value))
        && (this.overrideLink == that.overrideLink || (this.overrideLink != null && this.overrideLink.equals(that.overrideLink)));
  }

  @Override
  public int hashCode() {
    int code = 16777619;
    code ^= (this.label == null) ? 0 : this.label.hashCode();
    code *= 0x811c9dc5;
    code ^= this.value.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.overrideLink == null) ? 0 : this.overrideLink.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    return "DirectoryPersonField{"
        + "label=" + label
        + ", value=" + value
        + ", overrideLink=" + overrideLink
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  /**
   * Only value is required. The label and overrideLink setters accept null, which later means that
   * field is left out of the wire form.
   */
  public static final class Builder implements StructBuilder<DirectoryPersonField> {
    private String label;

    private String value;

    private String overrideLink;

    public Builder() {
    }

    public Builder(DirectoryPersonField struct) {
      this.label = struct.label;
      this.value = struct.value;
      this.overrideLink = struct.overrideLink;
    }

    public Builder label(String label) {
      this.label = label;
      return this;
    }

    public Builder value(String value) {
      // Rejects null immediately. A value that was never set is reported by build() instead.
      if (value == null) {
        throw new NullPointerException("Required field 'value' cannot be null");
      }
      this.value = value;
      return this;
    }

    public Builder overrideLink(String overrideLink) {
      this.overrideLink = overrideLink;
      return this;
    }

    @Override
    public DirectoryPersonField build() {
      if (this.value == null) {
        throw new IllegalStateException("Required field 'value' is missing");
      }
      return new DirectoryPersonField(this);
    }

    @Override
    public void reset() {
      this.label = null;
      this.value = null;
      this.overrideLink = null;
    }
  }

  private static final class DirectoryPersonFieldAdapter implements Adapter<DirectoryPersonField, Builder> {
    @Override
    public void write(Protocol protocol, DirectoryPersonField struct) throws IOException {
      protocol.writeStructBegin("DirectoryPersonField");
      if (struct.label != null) {
        protocol.writeFieldBegin("label", 1, TType.STRING);
        protocol.writeString(struct.label);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldBegin("value", 2, TType.STRING);
      protocol.writeString(struct.value);
      protocol.writeFieldEnd();
      if (struct.overrideLink != null) {
        protocol.writeFieldBegin("overrideLink", 3, TType.STRING);
        protocol.writeString(struct.overrideLink);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public DirectoryPersonField read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    @Override
    public DirectoryPersonField read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1: {
            if (field.typeId == TType.STRING) {
              builder.label(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 2: {
            if (field.typeId == TType.STRING) {
              builder.value(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 3: {
            if (field.typeId == TType.STRING) {
              builder.overrideLink(protocol.readString());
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
