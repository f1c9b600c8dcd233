/*
 * Immutable Thrift struct that pairs a required text with an optional url. Instances come from
 * Builder, which rejects a missing text. They move either through the nested adapter to and from a
 * Thrift Protocol or through Android parcels. Reading a Protocol fills a Builder and calls
 * build(), so a message without field 1 fails.
 */
package org.valrivik.plugin.map.thrift;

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
 * A Banner used by the POI detail
 * 
 * Holds a text and an url.
 * @uml.annotations equals=["text", "url"]
 * hashCode=["text", "url"]
 */
@SuppressWarnings("all")
public final class MapBanner implements Struct, Parcelable {
  /**
   * Required; non-null whenever the instance came from build().
   */
  public final String text;

  /**
   * Optional; null when absent, and then left out of Protocol output.
   */
  public final String url;

  private MapBanner(Builder builder) {
    this.text = builder.text;
    this.url = builder.url;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null) {
      return false;
    }
    if (other instanceof MapBanner) {
      MapBanner that = (MapBanner) other;
      // text is dereferenced without a null check, relying on build(); url is compared
      // null-safely, so two banners with equal text and null urls are equal.
      return (this.text == that.text || this.text.equals(that.text))
          && (this.url == that.url || (this.url != null && this.url.equals(that.url)));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes in text, then url, with the same XOR-and-multiply steps as MapBBox; a null url
    // contributes 0.
    int code = 16777619;
    code ^= text.hashCode();
    code *= 0x811c9dc5;
    code ^= (url == null) ? 0 : url.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    return "MapBanner{"
        + "text=" + text + ", "
        + "url=" + url
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final Adapter<MapBanner, Builder> ADAPTER = new MapBannerAdapter();

  public static final Parcelable.Creator<MapBanner> CREATOR = new Parcelable.Creator<MapBanner>() {
    @Override
    public MapBanner createFromParcel(Parcel in) {
        return new MapBanner(in);
    }

    @Override
    public MapBanner[] newArray(int size) {
        return new MapBanner[size];
    }
  };

  private static final ClassLoader CLASS_LOADER = MapBanner.class.getClassLoader();

  /**
   * Reads text, then url, the order writeToParcel writes them; this bypasses Builder, so the text
   * check of build() does not run.
   */
  private MapBanner(Parcel in) {
    text =  (String) in.readValue(CLASS_LOADER);
    url =  (String) in.readValue(CLASS_LOADER);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(text);
    dest.writeValue(url);
  }

  public static final class Builder implements StructBuilder<MapBanner> {
    private String text;

    private String url;

    public Builder() {
    }

    public Builder(MapBanner source) {
      this.text = source.text;
      this.url = source.url;
    }

    /**
     * Null is rejected here at once rather than at build().
     */
    public Builder text(String text) {
      if (text == null) {
        throw new NullPointerException("Required field 'text' cannot be null");
      }
      this.text = text;
      return this;
    }

    /**
     * Accepts null, which means no url.
     */
    public Builder url(String url) {
      this.url = url;
      return this;
    }

    @Override
    public MapBanner build() {
      // Only text is checked; a builder with only url set throws here.
      if (text == null) {
          throw new IllegalStateException("Required field 'text' is missing");
      }
      return new MapBanner(this);
    }

    @Override
    public void reset() {
      this.text = null;
      this.url = null;
    }
  }

  private static final class MapBannerAdapter implements Adapter<MapBanner, Builder> {
    @Override
    public void write(Protocol protocol, MapBanner struct) throws IOException {
      protocol.writeStructBegin("MapBanner");
      protocol.writeFieldBegin("text", 1, TType.STRING);
      protocol.writeString(struct.text);
      protocol.writeFieldEnd();
      // url (field 2) is written only when present, while text (field 1) is always written.
      if (struct.url != null) {
        protocol.writeFieldBegin("url", 2, TType.STRING);
        protocol.writeString(struct.url);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapBanner read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    @Override
    public MapBanner read(Protocol protocol, Builder builder) throws IOException {
      // Loops until STOP; field 1 or 2 with a non-STRING type, or any other id, is skipped, so
      // extra fields from a wider schema do not stop parsing.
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
              String url = protocol.readString();
              builder.url(url);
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
      // Throws IllegalStateException when no string field 1 was read.
      return builder.build();
    }
  }
}
