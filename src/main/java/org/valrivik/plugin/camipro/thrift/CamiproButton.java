/*
 * Describes a button with a required title and url, an optional icon and an optional
 * showOnMainScreen flag, and converts it between the Thrift wire format and Android Parcels.
 * Builder checks the required pair both in its setters and in build(), and the adapter's read
 * passes every decoded field through those setters. The optional fields are boxed (Boolean rather
 * than boolean) so that unset can be told apart from false, and they are written only when
 * non-null. The Parcel layout is four values in a fixed order, which the Parcel constructor reads
 * back in the same order.
 */
package org.valrivik.plugin.camipro.thrift;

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

public final class CamiproButton implements Struct, Parcelable {
  /**
   * Class loader given to Parcel.readValue for each of the four fields.
   */
  private static final ClassLoader CLASS_LOADER = CamiproButton.class.getClassLoader();

  public static final Parcelable.Creator<CamiproButton> CREATOR = new Parcelable.Creator<CamiproButton>() {
    @Override
    public CamiproButton createFromParcel(Parcel in) {
      return new CamiproButton(in);
    }

    @Override
    public CamiproButton[] newArray(int size) {
      return new CamiproButton[size];
    }
  };

  public static final Adapter<CamiproButton, Builder> ADAPTER = new CamiproButtonAdapter();

  public final String title;

  public final String url;

  public final String icon;

  /**
   * Boxed so that null can mean unset, distinct from an explicit false; the writer leaves field 4
   * out when it is null.
   */
  public final Boolean showOnMainScreen;

  private CamiproButton(Builder builder) {
    this.title = builder.title;
    this.url = builder.url;
    this.icon = builder.icon;
    this.showOnMainScreen = builder.showOnMainScreen;
  }

  /**
   * The order must match writeToParcel exactly (title, url, icon, showOnMainScreen); swapping two
   * writes would cast values into the wrong fields.
   */
  private CamiproButton(Parcel in) {
    this.title = (String) in.readValue(CLASS_LOADER);
    this.url = (String) in.readValue(CLASS_LOADER);
    this.icon = (String) in.readValue(CLASS_LOADER);
    this.showOnMainScreen = (Boolean) in.readValue(CLASS_LOADER);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(title);
    dest.writeValue(url);
    dest.writeValue(icon);
    dest.writeValue(showOnMainScreen);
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
    if (!(o instanceof CamiproButton)) {
      return false;
    }
    CamiproButton that = (CamiproButton) o;
    // title and url are compared without null guards, since Builder requires them; icon and
    // showOnMainScreen accept null on both sides. Two buttons that differ only in showOnMainScreen
    // being null versus false are unequal: null is not the same reference as Boolean.FALSE, and
    // the null side never calls equals.
    return (this.title == that.title || this.title.equals(that.title))
        && (this.url == that.url || this.url.equals(that.url))
        && (this.icon == that.icon || (this.icon != null && this.icon.equals(that.icon)))
        && (this.showOnMainScreen == that.showOnMainScreen || (this.showOnMainScreen != null && this.showOnMainScreen.equals(that.showOnMainScreen)));
  }

  @Override
  public int hashCode() {
    // Folds the four fields in declaration order, each as an XOR followed by a multiply, so
    // reordering these steps changes every hash. A null optional field contributes 0 before its
    // multiply.
    int result = 16777619;
    result ^= title.hashCode();
    result *= 0x811c9dc5;
    result ^= url.hashCode();
    result *= 0x811c9dc5;
    result ^= (icon == null) ? 0 : icon.hashCode();
    result *= 0x811c9dc5;
    result ^= (showOnMainScreen == null) ? 0 : showOnMainScreen.hashCode();
    result *= 0x811c9dc5;
    return result;
  }

  @Override
  public String toString() {
    return "CamiproButton{"
         + "title=" + title
         + ", url=" + url
         + ", icon=" + icon
         + ", showOnMainScreen=" + showOnMainScreen
         + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<CamiproButton> {
    private String title;

    private String url;

    private String icon;

    private Boolean showOnMainScreen;

    public Builder() {
    }

    public Builder(CamiproButton source) {
      this.title = source.title;
      this.url = source.url;
      this.icon = source.icon;
      this.showOnMainScreen = source.showOnMainScreen;
    }

    /**
     * Rejects null at once, so a missing title can only come from never calling this setter.
     */
    public Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Required field 'title' cannot be null");
      }
      this.title = title;
      return this;
    }

    public Builder url(String url) {
      if (url == null) {
        throw new NullPointerException("Required field 'url' cannot be null");
      }
      this.url = url;
      return this;
    }

    public Builder icon(String icon) {
      this.icon = icon;
      return this;
    }

    /**
     * Accepts null, which clears the flag back to unset.
     */
    public Builder showOnMainScreen(Boolean showOnMainScreen) {
      this.showOnMainScreen = showOnMainScreen;
      return this;
    }

    @Override
    public CamiproButton build() {
      // Checked in field order, so a builder missing both required fields reports title first.
      if (title == null) {
        throw new IllegalStateException("Required field 'title' is missing");
      }
      if (url == null) {
        throw new IllegalStateException("Required field 'url' is missing");
      }
      return new CamiproButton(this);
    }

    @Override
    public void reset() {
      // Clears the required fields too, so build() fails until title and url are set again.
      this.title = null;
      this.url = null;
      this.icon = null;
      this.showOnMainScreen = null;
    }
  }

  private static final class CamiproButtonAdapter implements Adapter<CamiproButton, Builder> {
    @Override
    public void write(Protocol protocol, CamiproButton struct) throws IOException {
      protocol.writeStructBegin("CamiproButton");
      // Required fields 1 and 2 are written unconditionally; the optional fields below are written
      // only when non-null.
      protocol.writeFieldBegin("title", 1, TType.STRING);
      protocol.writeString(struct.title);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("url", 2, TType.STRING);
      protocol.writeString(struct.url);
      protocol.writeFieldEnd();
      if (struct.icon != null) {
        protocol.writeFieldBegin("icon", 3, TType.STRING);
        protocol.writeString(struct.icon);
        protocol.writeFieldEnd();
      }
      if (struct.showOnMainScreen != null) {
        protocol.writeFieldBegin("showOnMainScreen", 4, TType.BOOL);
        // Unboxes the Boolean; the enclosing null check keeps a null away from this call.
        protocol.writeBool(struct.showOnMainScreen);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public CamiproButton read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          // Each case checks the wire type before reading; a mismatch skips the value and leaves
          // that field as it already was in the builder.
          case 1:
            if (field.typeId == TType.STRING) {
              String _result = protocol.readString();
              builder.title(_result);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.STRING) {
              String _result = protocol.readString();
              builder.url(_result);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.STRING) {
              String _result = protocol.readString();
              builder.icon(_result);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == TType.BOOL) {
              // The primitive from readBool is boxed for the builder, so a decoded field 4 is
              // never null.
              Boolean _result = protocol.readBool();
              builder.showOnMainScreen(_result);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            // Unknown field ids are skipped, so extra fields still decode.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throws IllegalStateException if title or url never arrived, even when icon and the flag
      // did.
      return builder.build();
    }

    @Override
    public CamiproButton read(Protocol protocol) throws IOException {
      // Fresh builder, so required fields must come from this input alone.
      return read(protocol, new Builder());
    }
  }
}
