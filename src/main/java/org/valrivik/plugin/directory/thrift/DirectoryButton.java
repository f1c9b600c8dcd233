/*
 * Holds a directory button made of a required title and url, and moves it between Thrift protocols
 * and Android parcels. Builder collects the two fields, rejects nulls in its setters and checks
 * both are present in build. DirectoryButtonAdapter writes title and url as string fields 1 and 2,
 * and reads them back through a Builder, skipping unknown ids and fields of the wrong type. The
 * parcel path writes and reads the same two values in the same order.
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

public final class DirectoryButton implements Struct, Parcelable {
  /**
   * Shared adapter through which write() and any Thrift reader encode and decode this struct.
   */
  public static final Adapter<DirectoryButton, Builder> ADAPTER = new DirectoryButtonAdapter();

  public final String title;

  public final String url;

  /**
   * Reads title before url, matching the order in writeToParcel; changing one order without the
   * other swaps the fields.
   */
  private DirectoryButton(Parcel in) {
    ClassLoader classLoader = CLASS_LOADER;
    this.title = (String) in.readValue(classLoader);
    this.url = (String) in.readValue(classLoader);
  }

  private DirectoryButton(Builder builder) {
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

  public static final Creator<DirectoryButton> CREATOR = new Creator<DirectoryButton>() {
    @Override
    public DirectoryButton createFromParcel(Parcel in) {
      return new DirectoryButton(in);
    }

    @Override
    public DirectoryButton[] newArray(int size) {
      return new DirectoryButton[size];
    }
  };

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof DirectoryButton)) return false;
    DirectoryButton that = (DirectoryButton) other;
    // Fields are compared by reference first, then with equals on this object's value.
    return (this.title == that.title || this.title.equals(that.title))
        && (this.url == that.url || this.url.equals(that.url));
  }

  @Override
  public int hashCode() {
    // Each field is XORed in and then multiplied, in title-then-url order, so swapping the two
    // values generally changes the hash.
    int hashCode = 16777619;
    hashCode ^= title.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= url.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "DirectoryButton{"
         + "title=" + title
         + ", url=" + url
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  /**
   * Mutable and reusable through reset; build copies the current values into a new immutable
   * DirectoryButton.
   */
  public static final class Builder implements StructBuilder<DirectoryButton> {
    private String title;

    private String url;

    public Builder() {
    }

    /**
     * Copies both fields, so editing the builder leaves the source object unchanged.
     */
    public Builder(DirectoryButton source) {
      this.title = source.title;
      this.url = source.url;
    }

    /**
     * Rejects null at once with NullPointerException, so a builder filled only through these
     * setters holds either null (unset) or a real value.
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

    @Override
    public DirectoryButton build() {
      // Throws IllegalStateException naming the first missing field, title before url.
      if (title == null) {
        throw new IllegalStateException("Required field 'title' is missing");
      }
      if (url == null) {
        throw new IllegalStateException("Required field 'url' is missing");
      }
      return new DirectoryButton(this);
    }

    @Override
    public void reset() {
      // Clears both fields, so build fails until both are set again.
      this.title = null;
      this.url = null;
    }
  }

  private static final class DirectoryButtonAdapter implements Adapter<DirectoryButton, Builder> {
    @Override
    public void write(Protocol protocol, DirectoryButton struct) throws IOException {
      protocol.writeStructBegin("DirectoryButton");
      // Field ids 1 and 2 are the wire identity of title and url; readers match on these ids
      // rather than on the names.
      protocol.writeFieldBegin("title", 1, TType.STRING);
      protocol.writeString(struct.title);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("url", 2, TType.STRING);
      protocol.writeString(struct.url);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public DirectoryButton read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      // Reads fields until the STOP marker, in any order the sender wrote them.
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // A field with the right id but a non-string type is skipped, leaving that builder
            // field unset.
            if (field.typeId == TType.STRING) {
              String title = protocol.readString();
              builder.title(title);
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
            // Unknown field ids are skipped, so data carrying extra fields still decodes.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throws IllegalStateException if the input lacked either required field.
      return builder.build();
    }

    @Override
    public DirectoryButton read(Protocol protocol) throws IOException {
      // Uses a fresh Builder so no values left from an earlier read can leak in.
      return read(protocol, new Builder());
    }
  }

  /**
   * Class loader passed to Parcel.readValue in the parcel constructor.
   */
  private static final java.lang.ClassLoader CLASS_LOADER = DirectoryButton.class.getClassLoader();
}
