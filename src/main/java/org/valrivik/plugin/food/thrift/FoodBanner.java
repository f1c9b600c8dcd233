/*
 * Holds a banner made of a required text and an optional tap link, and converts it to and from an
 * Android Parcel and a Thrift protocol. The Builder enforces the text rule twice: its setter
 * rejects null, and build() rejects a builder whose text was never set. The adapter always writes
 * text as field 1 and writes onTapUrl as field 2 only when present. Decoding feeds fields into a
 * Builder, so a stream without a usable field 1 fails in build().
 */
package org.valrivik.plugin.food.thrift;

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

public final class FoodBanner implements Struct, Parcelable {
  private static final ClassLoader CLASS_LOADER = FoodBanner.class.getClassLoader();

  public static final Parcelable.Creator<FoodBanner> CREATOR = new Parcelable.Creator<FoodBanner>() {
    public FoodBanner createFromParcel(Parcel in) {
      return new FoodBanner(in);
    }

    public FoodBanner[] newArray(int size) {
      return new FoodBanner[size];
    }
  };

  public static final Adapter<FoodBanner, Builder> ADAPTER = new FoodBannerAdapter();

  public final String text;

  public final String onTapUrl;

  private FoodBanner(Builder builder) {
    this.text = builder.text;
    this.onTapUrl = builder.onTapUrl;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Order must match the Parcel constructor, which reads by position.
    dest.writeValue(text);
    dest.writeValue(onTapUrl);
  }

  private FoodBanner(Parcel in) {
    this.text = (String) in.readValue(CLASS_LOADER);
    this.onTapUrl = (String) in.readValue(CLASS_LOADER);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (o == null) {
      return false;
    }

    if (!(o instanceof FoodBanner)) {
      return false;
    }

    FoodBanner that = (FoodBanner) o;

    // text is compared with equals directly, with no null branch, since build() only creates
    // banners whose text is set; onTapUrl, which may be null, uses the null-safe form.
    return ((this.text == that.text) || (this.text.equals(that.text)))
             && ((this.onTapUrl == that.onTapUrl) || (this.onTapUrl != null && this.onTapUrl.equals(that.onTapUrl)));
  }

  @Override
  public int hashCode() {
    int code = 16777619;
    // text contributes its hash directly for the same reason, while a null onTapUrl contributes 0.
    code ^= this.text.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.onTapUrl == null) ? 0 : this.onTapUrl.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    return "FoodBanner{"
             + "text=" + text + ", "
             + "onTapUrl=" + onTapUrl
             + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<FoodBanner> {
    private String text;

    private String onTapUrl;

    public Builder() {
    }

    public Builder(FoodBanner source) {
      this.text = source.text;
      this.onTapUrl = source.onTapUrl;
    }

    public Builder text(String text) {
      // Rejects null at once, so no call to this setter leaves the builder holding a null text.
      if (text == null) {
        throw new NullPointerException("Required field 'text' cannot be null");
      }
      this.text = text;
      return this;
    }

    public Builder onTapUrl(String onTapUrl) {
      this.onTapUrl = onTapUrl;
      return this;
    }

    @Override
    public FoodBanner build() {
      // Catches the case where text(...) was never called, including a decoded stream that lacked
      // field 1 or sent it with a non-string type.
      if (text == null) {
        throw new IllegalStateException("Required field 'text' is missing");
      }
      return new FoodBanner(this);
    }

    @Override
    public void reset() {
      // Returns the builder to a state where build() fails until text is set again.
      this.text = null;
      this.onTapUrl = null;
    }
  }

  private static final class FoodBannerAdapter implements Adapter<FoodBanner, Builder> {
    @Override
    public void write(Protocol protocol, FoodBanner struct) throws IOException {
      protocol.writeStructBegin("FoodBanner");
      // Written unconditionally because text is required, while onTapUrl below is omitted when
      // null.
      protocol.writeFieldBegin("text", 1, TType.STRING);
      protocol.writeString(struct.text);
      protocol.writeFieldEnd();
      if (struct.onTapUrl != null) {
        protocol.writeFieldBegin("onTapUrl", 2, TType.STRING);
        protocol.writeString(struct.onTapUrl);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public FoodBanner read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.STRING) {
              String text = protocol.readString();
              builder.text(text);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.STRING) {
              String onTapUrl = protocol.readString();
              builder.onTapUrl(onTapUrl);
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
      // Throws IllegalStateException here if no string field 1 was read, so incomplete input is
      // rejected rather than yielding a banner without text.
      return builder.build();
    }

    @Override
    public FoodBanner read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }
}
