/*
 * Holds a label with a required string id and optional title, icon and tap URL, and moves it
 * between a Thrift protocol stream and an Android Parcel. The Builder's id setter and build()
 * reject a null id, while the other three fields may stay null. The adapter always writes field 1
 * and writes fields 2 to 4 only when they are set. Reading a parcel depends on the order in which
 * writeToParcel wrote the four values.
 */
package org.valrivik.plugin.generic.thrift;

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

public final class GenericLabel implements Struct, Parcelable {
  private static final ClassLoader CLASS_LOADER = GenericLabel.class.getClassLoader();

  /**
   * Unique identifier of the label.
   */
  public final String id;

  /**
   * Title of the label.
   */
  public final String title;

  /**
   * Name of the icon.
   */
  public final String icon;

  /**
   * URL to open when the label is tapped.
   */
  public final String onTapUrl;

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  /**
   * Takes the builder's values as they are; build() has already made sure id is non-null.
   */
  private GenericLabel(Builder builder) {
      this.id = builder.id;
      this.title = builder.title;
      this.icon = builder.icon;
      this.onTapUrl = builder.onTapUrl;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof GenericLabel)) return false;
    GenericLabel that = (GenericLabel) other;
    // id is compared with equals() directly because build() guarantees it is non-null. Each
    // optional string needs a null check first, and null equals only null.
    return (this.id == that.id || this.id.equals(that.id))
      && (this.title == that.title || (this.title != null && this.title.equals(that.title)))
      && (this.icon == that.icon || (this.icon != null && this.icon.equals(that.icon)))
      && (this.onTapUrl == that.onTapUrl || (this.onTapUrl != null && this.onTapUrl.equals(that.onTapUrl)));
  }

  @Override
  @SuppressWarnings("PMD")
  public int hashCode() {
    // id is hashed directly, while an optional string mixes in 0 when null; each step then
    // multiplies by the fixed constant with wrapping overflow, and the field order matters.
    int hashCode = 16777619;
    hashCode ^= id.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (title == null ? 0 : title.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (icon == null ? 0 : icon.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (onTapUrl == null ? 0 : onTapUrl.hashCode());
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  @SuppressWarnings("PMD")
  public String toString() {
    return "GenericLabel{"
      + "id=" + id
      + ", title=" + title
      + ", icon=" + icon
      + ", onTapUrl=" + onTapUrl
      + "}";
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
      // Values are read back by position in the Parcel constructor, so this order is fixed for
      // both methods.
      dest.writeValue(id);
      dest.writeValue(title);
      dest.writeValue(icon);
      dest.writeValue(onTapUrl);
  }

  public static final Parcelable.Creator<GenericLabel> CREATOR
      = new Parcelable.Creator<GenericLabel>() {

      @Override
      public GenericLabel createFromParcel(Parcel source) {
          return new GenericLabel(source);
      }

      @Override
      public GenericLabel[] newArray(int size) {
          return new GenericLabel[size];
      }
  };

  private GenericLabel(Parcel in) {
      this.id = (String) in.readValue(CLASS_LOADER);
      this.title = (String) in.readValue(CLASS_LOADER);
      this.icon = (String) in.readValue(CLASS_LOADER);
      this.onTapUrl = (String) in.readValue(CLASS_LOADER);
  }

  public static final Adapter<GenericLabel, Builder> ADAPTER = new GenericLabelAdapter();

  private static final class GenericLabelAdapter implements Adapter<GenericLabel, Builder> {
    @Override
    public void write(Protocol protocol, GenericLabel struct) throws IOException {
      protocol.writeStructBegin("GenericLabel");

      // id is always written as field 1, and the optional fields follow only when non-null. A
      // label holding just an id yields field 1 followed by the stop marker.
      protocol.writeFieldBegin("id", 1, TType.STRING);
      protocol.writeString(struct.id);
      protocol.writeFieldEnd();

      if (struct.title != null) {
        protocol.writeFieldBegin("title", 2, TType.STRING);
        protocol.writeString(struct.title);
        protocol.writeFieldEnd();
      }

      if (struct.icon != null) {
        protocol.writeFieldBegin("icon", 3, TType.STRING);
        protocol.writeString(struct.icon);
        protocol.writeFieldEnd();
      }

      if (struct.onTapUrl != null) {
        protocol.writeFieldBegin("onTapUrl", 4, TType.STRING);
        protocol.writeString(struct.onTapUrl);
        protocol.writeFieldEnd();
      }

      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public GenericLabel read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    @Override
    public GenericLabel read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        // Reads headers until STOP. A field whose wire type is not STRING is skipped instead of
        // failing, and so is an unknown id.
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1: {
            if (field.typeId == TType.STRING) {
              String id;
              id = protocol.readString();
              builder.id(id);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 2: {
            if (field.typeId == TType.STRING) {
              String title;
              title = protocol.readString();
              builder.title(title);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 3: {
            if (field.typeId == TType.STRING) {
              String icon;
              icon = protocol.readString();
              builder.icon(icon);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 4: {
            if (field.typeId == TType.STRING) {
              String onTapUrl;
              onTapUrl = protocol.readString();
              builder.onTapUrl(onTapUrl);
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
      // Example: a stream carrying field 1 as an I32 and field 2 as a string skips field 1 and
      // sets title; build() then throws IllegalStateException because id never arrived.
      return builder.build();
    }
  }

  public static final class Builder implements StructBuilder<GenericLabel> {
    private String id;

    private String title;

    private String icon;

    private String onTapUrl;

    public Builder() {
    }

    /**
     * Copies all four references so that a changed copy can be built from an existing label.
     */
    public Builder(GenericLabel struct) {
      this.id = struct.id;
      this.title = struct.title;
      this.icon = struct.icon;
      this.onTapUrl = struct.onTapUrl;
    }

    /**
     * Unique identifier of the label.
     */
    public Builder id(String id) {
      // Rejecting null here reports a missing id at the call site rather than later at build().
      if (id == null) {
        throw new NullPointerException("Required field 'id' cannot be null");
      }
      this.id = id;
      return this;
    }

    /**
     * Title of the label.
     */
    public Builder title(String title) {
      // Null is accepted and clears the title, which is then left out of the stream.
      this.title = title;
      return this;
    }

    /**
     * Name of the icon.
     */
    public Builder icon(String icon) {
      this.icon = icon;
      return this;
    }

    /**
     * URL to open when the label is tapped.
     */
    public Builder onTapUrl(String onTapUrl) {
      this.onTapUrl = onTapUrl;
      return this;
    }

    @Override
    public GenericLabel build() {
      // Only id is checked, because every other field is optional.
      if (this.id == null) {
        throw new IllegalStateException("Required field 'id' is missing");
      }
      return new GenericLabel(this);
    }

    @Override
    public void reset() {
      // Clearing id means build() throws until id is set again.
      this.id = null;
      this.title = null;
      this.icon = null;
      this.onTapUrl = null;
    }
  }
}
