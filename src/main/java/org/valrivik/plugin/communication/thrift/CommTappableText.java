/*
 * Immutable Thrift struct holding a required text plus optional secondary text, url, button style
 * and icon, which can move through both Thrift protocols and Android parcels. Instances come from
 * Builder, which requires text on build. The nested adapter writes the fields to a Protocol and
 * reads them back into a Builder. writeToParcel and CREATOR carry the same five fields through a
 * Parcel in a fixed order.
 */
package org.valrivik.plugin.communication.thrift;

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

public final class CommTappableText implements Struct, Parcelable {
  /**
   * Class loader handed to every readValue call when a struct is rebuilt from a parcel.
   */
  private static final ClassLoader CLASS_LOADER = CommTappableText.class.getClassLoader();

  public final String text;

  public final String secondaryText;

  public final String url;

  public final CommButtonStyle style;

  public final CommActionIcon icon;

  private CommTappableText(Builder builder) {
    this.text = builder.text;
    this.secondaryText = builder.secondaryText;
    this.url = builder.url;
    this.style = builder.style;
    this.icon = builder.icon;
  }

  /**
   * Reads the five values in exactly the order writeToParcel writes them; reordering either side
   * would shift values into the wrong fields and break the casts.
   */
  private CommTappableText(Parcel in) {
    this.text = (String) in.readValue(CLASS_LOADER);
    this.secondaryText = (String) in.readValue(CLASS_LOADER);
    this.url = (String) in.readValue(CLASS_LOADER);
    this.style = (CommButtonStyle) in.readValue(CLASS_LOADER);
    this.icon = (CommActionIcon) in.readValue(CLASS_LOADER);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(text);
    dest.writeValue(secondaryText);
    dest.writeValue(url);
    dest.writeValue(style);
    dest.writeValue(icon);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  @SuppressWarnings("deprecation")
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof CommTappableText)) return false;
    CommTappableText that  = (CommTappableText) other;
    // Each optional field matches when both sides hold the same reference, including both null, or
    // when equals holds; text has no null guard here.
    return ( (this.text == that.text) || this.text.equals(that.text))
        && ( (this.secondaryText == that.secondaryText) || (this.secondaryText != null && this.secondaryText.equals(that.secondaryText)))
        && ( (this.url == that.url) || (this.url != null && this.url.equals(that.url)))
        && ( (this.style == that.style) || (this.style != null && this.style.equals(that.style)))
        && ( (this.icon == that.icon) || (this.icon != null && this.icon.equals(that.icon)));
  }

  @Override
  public int hashCode() {
    // Folds in each field's hash in turn by XORing it into the running value and then multiplying
    // by the constant, with int overflow wrapping. A null optional field adds 0. For example, with
    // only text set, the result is (16777619 ^ text.hashCode()) multiplied by the constant five
    // times.
    int hashCode = 16777619;
    hashCode ^= text.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (secondaryText == null) ? 0 : secondaryText.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (url == null) ? 0 : url.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (style == null) ? 0 : style.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (icon == null) ? 0 : icon.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("CommTappableText{");
    builder.append("text=").append(text);
    builder.append(", secondaryText=").append(secondaryText);
    builder.append(", url=").append(url);
    builder.append(", style=").append(style);
    builder.append(", icon=").append(icon);
    builder.append("}");
    return builder.toString();
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    // Delegates to the shared ADAPTER so Thrift serialization has a single implementation.
    ADAPTER.write(protocol, this);
  }

  public static final Adapter<CommTappableText, Builder> ADAPTER = new CommTappableTextAdapter();

  public static final Parcelable.Creator<CommTappableText> CREATOR = new Parcelable.Creator<CommTappableText>() {
    @Override
    public CommTappableText createFromParcel(Parcel in) {
      return new CommTappableText(in);
    }

    @Override
    public CommTappableText[] newArray(int size) {
      return new CommTappableText[size];
    }
  };

  public static final class Builder implements StructBuilder<CommTappableText> {
    private String text;

    private String secondaryText;

    private String url;

    private CommButtonStyle style;

    private CommActionIcon icon;

    public Builder() {
    }

    /**
     * Seeds a builder from an existing struct so a modified copy can be built; field references
     * are shared, not cloned.
     */
    public Builder(CommTappableText struct) {
      this.text = struct.text;
      this.secondaryText = struct.secondaryText;
      this.url = struct.url;
      this.style = struct.style;
      this.icon = struct.icon;
    }

    public Builder text(String text) {
      // Rejects null when the value is set, so a null text fails here with NullPointerException
      // rather than later in build.
      if (text == null) {
        throw new NullPointerException("Required field 'text' cannot be null");
      }
      this.text = text;
      return this;
    }

    public Builder secondaryText(String secondaryText) {
      this.secondaryText = secondaryText;
      return this;
    }

    public Builder url(String url) {
      this.url = url;
      return this;
    }

    public Builder style(CommButtonStyle style) {
      this.style = style;
      return this;
    }

    public Builder icon(CommActionIcon icon) {
      this.icon = icon;
      return this;
    }

    @Override
    public CommTappableText build() {
      // Covers text never having been set, or having been cleared by reset.
      if (text == null) {
        throw new IllegalStateException("Required field 'text' is missing");
      }
      return new CommTappableText(this);
    }

    @Override
    public void reset() {
      this.text = null;
      this.secondaryText = null;
      this.url = null;
      this.style = null;
      this.icon = null;
    }
  }

  private static final class CommTappableTextAdapter implements Adapter<CommTappableText, Builder> {
    @Override
    public void write(Protocol protocol, CommTappableText struct) throws IOException {
      // Text is always written as field 1, while each optional field is written only when
      // non-null, so absent values take no bytes. Ids do not follow declaration order: url is id 2
      // and secondaryText is id 3. The reader matches fields by id, not by position.
      protocol.writeStructBegin("CommTappableText");
      protocol.writeFieldBegin("text", 1, TType.STRING);
      protocol.writeString(struct.text);
      protocol.writeFieldEnd();
      if (struct.secondaryText != null) {
        protocol.writeFieldBegin("secondaryText", 3, TType.STRING);
        protocol.writeString(struct.secondaryText);
        protocol.writeFieldEnd();
      }
      if (struct.url != null) {
        protocol.writeFieldBegin("url", 2, TType.STRING);
        protocol.writeString(struct.url);
        protocol.writeFieldEnd();
      }
      if (struct.style != null) {
        protocol.writeFieldBegin("style", 4, TType.I32);
        // Enums go on the wire as their int value and are turned back into constants through
        // findByValue in read.
        protocol.writeI32(struct.style.value);
        protocol.writeFieldEnd();
      }
      if (struct.icon != null) {
        protocol.writeFieldBegin("icon", 5, TType.I32);
        protocol.writeI32(struct.icon.value);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public CommTappableText read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      // Loops until the STOP marker. If a field id appears twice, the builder keeps the last
      // value, because each setter overwrites.
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        // A known id with an unexpected wire type, and any unknown id, is skipped, so unrecognised
        // fields do not stop the read.
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.STRING) {
              String text = protocol.readString();
              builder.text(text);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.STRING) {
              String secondaryText = protocol.readString();
              builder.secondaryText(secondaryText);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.STRING) {
              String url = protocol.readString();
              builder.url(url);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == TType.I32) {
              int value = protocol.readI32();
              CommButtonStyle style = CommButtonStyle.findByValue(value);
              // An int that matches no CommButtonStyle is raised as a protocol error rather than
              // dropped.
              if (style == null) {
                  throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type CommButtonStyle: " + value);
              }
              builder.style(style);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 5:
            if (field.typeId == TType.I32) {
              int value = protocol.readI32();
              CommActionIcon icon = CommActionIcon.findByValue(value);
              if (icon == null) {
                  throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type CommActionIcon: " + value);
              }
              builder.icon(icon);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // build throws IllegalStateException if no field 1 string was read.
      return builder.build();
    }

    @Override
    public CommTappableText read(Protocol protocol) throws IOException {
      // Reads into a fresh Builder. With the two-argument form, values left in a reused builder
      // from an earlier read persist unless reset is called.
      return read(protocol, new Builder());
    }
  }
}
