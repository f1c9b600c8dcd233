/*
 * Immutable Thrift struct pairing a required title with an optional url, which can be encoded
 * through Thrifty protocols or Android Parcels. The Builder enforces the title rule twice: its
 * setter rejects null, and build() rejects a title that was never set. Both direct construction
 * and the adapter's read therefore fail without a title. The adapter writes title as field 1 and
 * url as field 2, leaves out a null url, and reads fields in any order, skipping unknown ids.
 */
package org.valrivik.plugin.isacademia.thrift;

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

public final class IsaTapableText implements Struct, Parcelable {
  public static final Adapter<IsaTapableText, Builder> ADAPTER = new IsaTapableTextAdapter();

  private static final ClassLoader CLASS_LOADER = IsaTapableText.class.getClassLoader();

  public static final Parcelable.Creator<IsaTapableText> CREATOR = new Parcelable.Creator<IsaTapableText>() {
    @Override
    public IsaTapableText createFromParcel(Parcel in) {
      return new IsaTapableText(in);
    }

    @Override
    public IsaTapableText[] newArray(int size) {
      return new IsaTapableText[size];
    }
  };

  public final String title;

  public final String url;

  /**
   * Must read title and then url, the same order writeToParcel writes them.
   */
  private IsaTapableText(Parcel in) {
    ClassLoader classLoader = CLASS_LOADER;

    title = (String) in.readValue(classLoader);
    url = (String) in.readValue(classLoader);
  }

  private IsaTapableText(Builder builder) {
    this.title = builder.title;
    this.url = builder.url;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(title);
    dest.writeValue(url);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof IsaTapableText)) return false;
    IsaTapableText that = (IsaTapableText) other;
    // Title is compared without a null guard because build() never yields a null title; the url
    // comparison is null-tolerant.
    return (this.title == that.title || this.title.equals(that.title))
      && (this.url == that.url || (this.url != null && this.url.equals(that.url)));
  }

  @Override
  public int hashCode() {
    int code = 16777619;
    // Title is hashed without a null check for the same reason as in equals, while a null url
    // contributes 0 before the multiply.
    code ^= this.title.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.url == null) ? 0 : this.url.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    return "IsaTapableText{"
      + "title=" + title + ", "
      + "url=" + url
      + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<IsaTapableText> {
    private String title;

    private String url;

    public Builder() {
    }

    public Builder(IsaTapableText source) {
      this.title = source.title;
      this.url = source.url;
    }

    public Builder title(String title) {
      // Fails fast on null so the required field cannot be cleared through the setter; reset() is
      // the only way back to null.
      if (title == null) {
        throw new NullPointerException("Required field 'title' cannot be null");
      }
      this.title = title;
      return this;
    }

    public Builder url(String url) {
      this.url = url;
      return this;
    }

    @Override
    public IsaTapableText build() {
      // Catches a builder whose title was never set, for example a decoded struct whose field 1
      // was absent, or had a non-string type and was skipped.
      if (title == null) {
        throw new IllegalStateException("Required field 'title' is missing");
      }
      return new IsaTapableText(this);
    }

    @Override
    public void reset() {
      this.title = null;
      this.url = null;
    }
  }

  private static final class IsaTapableTextAdapter implements Adapter<IsaTapableText, Builder> {
    @Override
    public void write(Protocol protocol, IsaTapableText struct) throws IOException {
      protocol.writeStructBegin("IsaTapableText");
      // Title is written every time because it is required; url follows only when it is non-null.
      protocol.writeFieldBegin("title", 1, TType.STRING);
      protocol.writeString(struct.title);
      protocol.writeFieldEnd();
      if (struct.url != null) {
        protocol.writeFieldBegin("url", 2, TType.STRING);
        protocol.writeString(struct.url);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public IsaTapableText read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 2: {
            if (field.typeId == TType.STRING) {
              String _result = protocol.readString();
              builder.url(_result);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 1: {
            if (field.typeId == TType.STRING) {
              String _result = protocol.readString();
              builder.title(_result);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
          }
          break;
          default: {
            ProtocolUtil.skip(protocol, field.typeId);
            break;
          }
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throws IllegalStateException when no usable title was read, so a missing required field
      // fails the decode.
      return builder.build();
    }

    @Override
    public IsaTapableText read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }
}
