/*
 * Holds a link's display text and optional url as an immutable value that travels two ways:
 * through a Thrift protocol via the nested adapter, and through an Android Parcel via CREATOR and
 * writeToParcel. Instances come from Builder.build or the Parcel constructor; build refuses to
 * finish without text. The adapter writes text as field 1 and url as field 2 only when present,
 * and its read loop fills a Builder field by field before building.
 */
package org.valrivik.plugin.events.thrift;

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
 * Represents a link of an event item.
 */
public final class EventItemLink2 implements Struct, Parcelable {
  /**
   * Class loader handed to Parcel.readValue when the fields are read back.
   */
  private static final ClassLoader CLASS_LOADER = EventItemLink2.class
      .getClassLoader();

  /**
   * Shared, stateless serializer used by write(Protocol) and by any struct that nests a link.
   */
  public static final Adapter<EventItemLink2, Builder> ADAPTER = new EventItemLink2Adapter();

  public static final Parcelable.Creator<EventItemLink2> CREATOR = new Parcelable.Creator<EventItemLink2>() {
    @Override
    public EventItemLink2 createFromParcel(Parcel parcel) {
      return new EventItemLink2(parcel);
    }

    @Override
    public EventItemLink2[] newArray(int size) {
      return new EventItemLink2[size];
    }
  };

  /**
   * The display text of the link.
   */
  public final String text;

  /**
   * The url of the link. Can be null.
   */
  public final String url;

  /**
   * Reads fields in the order writeToParcel wrote them, text then url; swapping either side would
   * put the url into text.
   */
  private EventItemLink2(Parcel in) {
    this.text = (String) in.readValue(CLASS_LOADER);
    this.url = (String) in.readValue(CLASS_LOADER);
  }

  private EventItemLink2(Builder builder) {
    this.text = builder.text;
    this.url = builder.url;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(text);
    dest.writeValue(url);
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof EventItemLink2)) return false;
    EventItemLink2 that = (EventItemLink2) o;
    // A url counts as equal only when both are null or both strings match.
    return (this.text == that.text || this.text.equals(that.text))
         && (this.url == that.url || (this.url != null && this.url.equals(that.url)));
  }

  /**
   * XORs each field's hash into the running value and multiplies by the constant, text first, with
   * int overflow wrapping. A null url adds 0, so that step is only the multiply.
   */
  @Override public int hashCode() {
    int hashCode = 16777619;
    hashCode ^= text.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (url == null) ? 0 : url.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override public String toString() {
    return "EventItemLink2{text=" + text + ", url=" + url + "}";
  }

  @Override public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  @Override public int describeContents() {
    return 0;
  }

  private static final class EventItemLink2Adapter implements Adapter<EventItemLink2, Builder> {
    @Override
    public void write(Protocol protocol, EventItemLink2 struct) throws IOException {
      // Text is always written as field 1; url goes out as field 2 only when non-null, so a reader
      // finds it absent rather than empty.
      protocol.writeStructBegin("EventItemLink2");
      protocol.writeFieldBegin("text", 1, TType.STRING);
      protocol.writeString(struct.text);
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
    public EventItemLink2 read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata metadata = protocol.readFieldBegin();
        if (metadata.typeId == TType.STOP) {
          break;
        }
        switch (metadata.fieldId) {
          case 1: {
            if (metadata.typeId == TType.STRING) {
              String _result = protocol.readString();
              builder.text(_result);
            } else {
              ProtocolUtil.skip(protocol, metadata.typeId);
            }
            break;
          }
          case 2: {
            if (metadata.typeId == TType.STRING) {
              String _result = protocol.readString();
              builder.url(_result);
            } else {
              ProtocolUtil.skip(protocol, metadata.typeId);
            }
            break;
          }
          default: {
            ProtocolUtil.skip(protocol, metadata.typeId);
          }
        }
        // Each field, kept or skipped, is closed before the next header is read.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }

    @Override
    public EventItemLink2 read(Protocol protocol) throws IOException {
      // A fresh builder keeps values from earlier reads out.
      return read(protocol, new Builder());
    }
  }

  public static final class Builder implements StructBuilder<EventItemLink2> {
    private String text;

    private String url;

    public Builder() {
    }

    /**
     * Seeds the builder from an existing link so one field can change before building a new one.
     */
    public Builder(EventItemLink2 struct) {
      this.text = struct.text;
      this.url = struct.url;
    }

    /**
     * Required field
     */
    public Builder text(String text) {
      // Rejects null here, so a missing text shows at the setter rather than at build.
      if (text == null) {
        throw new NullPointerException("Required field 'text' cannot be null");
      }
      this.text = text;
      return this;
    }

    public Builder url(String url) {
      this.url = url;
      return this;
    }

    @Override
    public EventItemLink2 build() {
      // Catches a builder whose text was never set, e.g. after reset or when the stream lacked
      // field 1.
      if (text == null) {
        throw new IllegalStateException("Required field 'text' is missing");
      }
      return new EventItemLink2(this);
    }

    @Override
    public void reset() {
      // Clears both fields for reuse; build fails until text is set again.
      this.text = null;
      this.url = null;
    }
  }
}
