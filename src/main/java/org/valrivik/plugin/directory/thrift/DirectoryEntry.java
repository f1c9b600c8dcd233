/*
 * Holds one directory entry as a Thrift struct with three required strings (id, title, url) and
 * three optional ones (subtitle, thumbnailId, thumbnailUri), using field ids 1 to 6 in that order.
 * Builder enforces the required fields both in its setters and in build. The private adapter
 * serializes the entry through a Thrift protocol and rebuilds it through Builder, so parsed data
 * meets the same checks. The Parcel constructor and writeToParcel move the six fields in one fixed
 * order.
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
 * One result of a directory search, pinned item or recent entry; url is what a tap opens, and the thumbnail comes from thumbnailUri when set, else from thumbnailId.
 */
public final class DirectoryEntry implements Struct, Parcelable {
  /**
   * Shared, stateless serializer; code that stores or sends entries goes through this instance,
   * for example DirectoryGenericMainStorage's ThriftyStorage.
   */
  public static final Adapter<DirectoryEntry, Builder> ADAPTER = new DirectoryEntryAdapter();

  /**
   * Used by Android to rebuild entries and arrays from a Parcel; it delegates to the private
   * Parcel constructor.
   */
  public static final Creator<DirectoryEntry> CREATOR = new Creator<DirectoryEntry>() {
    @Override
    public DirectoryEntry createFromParcel(Parcel source) {
      return new DirectoryEntry(source);
    }

    @Override
    public DirectoryEntry[] newArray(int size) {
      return new DirectoryEntry[size];
    }
  };

  /**
   * Class loader passed to readValue when reading values back from a Parcel.
   */
  private static final ClassLoader CLASS_LOADER = DirectoryEntry.class.getClassLoader();

  public final String id;

  public final String title;

  public final String subtitle;

  public final String url;

  public final String thumbnailId;

  public final String thumbnailUri;

  /**
   * Reads in exactly the order writeToParcel writes: id, title, subtitle, url, thumbnailId,
   * thumbnailUri. Changing one side without the other shifts every later value into the wrong
   * field.
   */
  @SuppressWarnings("unchecked")
  private DirectoryEntry(Parcel in) {
    this.id = (String) in.readValue(CLASS_LOADER);
    this.title = (String) in.readValue(CLASS_LOADER);
    this.subtitle = (String) in.readValue(CLASS_LOADER);
    this.url = (String) in.readValue(CLASS_LOADER);
    this.thumbnailId = (String) in.readValue(CLASS_LOADER);
    this.thumbnailUri = (String) in.readValue(CLASS_LOADER);
  }

  private DirectoryEntry(Builder builder) {
    this.id = builder.id;
    this.title = builder.title;
    this.subtitle = builder.subtitle;
    this.url = builder.url;
    this.thumbnailId = builder.thumbnailId;
    this.thumbnailUri = builder.thumbnailUri;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeValue tags each value with its type, so an optional field that is null comes back as
    // null from readValue.
    dest.writeValue(id);
    dest.writeValue(title);
    dest.writeValue(subtitle);
    dest.writeValue(url);
    dest.writeValue(thumbnailId);
    dest.writeValue(thumbnailUri);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof DirectoryEntry)) return false;
    DirectoryEntry that = (DirectoryEntry) other;
    // The required fields are compared directly. The optional ones are null-safe, and two nulls
    // count as equal. All six fields must match: two entries with the same id but different titles
    // are not equal.
    return (this.id == that.id || this.id.equals(that.id))
        && (this.title == that.title || this.title.equals(that.title))
        && (this.subtitle == that.subtitle || (this.subtitle != null && this.subtitle.equals(that.subtitle)))
        && (this.url == that.url || this.url.equals(that.url))
        && (this.thumbnailId == that.thumbnailId || (this.thumbnailId != null && this.thumbnailId.equals(that.thumbnailId)))
        && (this.thumbnailUri == that.thumbnailUri || (this.thumbnailUri != null && this.thumbnailUri.equals(that.thumbnailUri)));
  }

  @Override
  public int hashCode() {
    // Each field's hash is XORed in and then multiplied, in field order, with null optional fields
    // contributing 0. Equal entries therefore hash alike, matching equals.
    int code = 16777619;
    code ^= this.id.hashCode();
    code *= 0x811c9dc5;
    code ^= this.title.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.subtitle == null) ? 0 : this.subtitle.hashCode();
    code *= 0x811c9dc5;
    code ^= this.url.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.thumbnailId == null) ? 0 : this.thumbnailId.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.thumbnailUri == null) ? 0 : this.thumbnailUri.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    return "DirectoryEntry{"
        + "id=" + id
        + ", title=" + title
        + ", subtitle=" + subtitle
        + ", url=" + url
        + ", thumbnailId=" + thumbnailId
        + ", thumbnailUri=" + thumbnailUri
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  /**
   * Collects field values before an entry is built. Setters for required fields throw
   * NullPointerException on null at once, while optional setters accept null to clear a value.
   */
  public static final class Builder implements StructBuilder<DirectoryEntry> {
    private String id;

    private String title;

    private String subtitle;

    private String url;

    private String thumbnailId;

    private String thumbnailUri;

    public Builder() {
    }

    /**
     * Copies all six fields, so one field can be changed and a new entry built without touching
     * the original.
     */
    public Builder(DirectoryEntry struct) {
      this.id = struct.id;
      this.title = struct.title;
      this.subtitle = struct.subtitle;
      this.url = struct.url;
      this.thumbnailId = struct.thumbnailId;
      this.thumbnailUri = struct.thumbnailUri;
    }

    public Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Required field 'id' cannot be null");
      }
      this.id = id;
      return this;
    }

    public Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Required field 'title' cannot be null");
      }
      this.title = title;
      return this;
    }

    public Builder subtitle(String subtitle) {
      this.subtitle = subtitle;
      return this;
    }

    public Builder url(String url) {
      if (url == null) {
        throw new NullPointerException("Required field 'url' cannot be null");
      }
      this.url = url;
      return this;
    }

    public Builder thumbnailId(String thumbnailId) {
      this.thumbnailId = thumbnailId;
      return this;
    }

    public Builder thumbnailUri(String thumbnailUri) {
      this.thumbnailUri = thumbnailUri;
      return this;
    }

    /**
     * The checks run in the order id, title, url, so when several are missing, only the first one
     * is reported.
     */
    @Override
    public DirectoryEntry build() {
      if (this.id == null) {
        throw new IllegalStateException("Required field 'id' is missing");
      }
      if (this.title == null) {
        throw new IllegalStateException("Required field 'title' is missing");
      }
      if (this.url == null) {
        throw new IllegalStateException("Required field 'url' is missing");
      }
      return new DirectoryEntry(this);
    }

    /**
     * Clears every field so the builder can be reused; build then fails until id, title and url
     * are set again.
     */
    @Override
    public void reset() {
      this.id = null;
      this.title = null;
      this.subtitle = null;
      this.url = null;
      this.thumbnailId = null;
      this.thumbnailUri = null;
    }
  }

  private static final class DirectoryEntryAdapter implements Adapter<DirectoryEntry, Builder> {
    @Override
    public void write(Protocol protocol, DirectoryEntry struct) throws IOException {
      protocol.writeStructBegin("DirectoryEntry");
      protocol.writeFieldBegin("id", 1, TType.STRING);
      protocol.writeString(struct.id);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("title", 2, TType.STRING);
      protocol.writeString(struct.title);
      protocol.writeFieldEnd();
      if (struct.subtitle != null) {
        protocol.writeFieldBegin("subtitle", 3, TType.STRING);
        protocol.writeString(struct.subtitle);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldBegin("url", 4, TType.STRING);
      protocol.writeString(struct.url);
      protocol.writeFieldEnd();
      if (struct.thumbnailId != null) {
        protocol.writeFieldBegin("thumbnailId", 5, TType.STRING);
        protocol.writeString(struct.thumbnailId);
        protocol.writeFieldEnd();
      }
      if (struct.thumbnailUri != null) {
        protocol.writeFieldBegin("thumbnailUri", 6, TType.STRING);
        protocol.writeString(struct.thumbnailUri);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public DirectoryEntry read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    /**
     * Loops over fields until STOP, placing each known id with type STRING into the builder and
     * skipping everything else. For example, if field 4 arrives as an I32, it is skipped, url
     * stays null, and build fails with "Required field 'url' is missing".
     */
    @Override
    public DirectoryEntry read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1: {
            if (field.typeId == TType.STRING) {
              // Goes through the builder's checking setter, the same path code that builds entries
              // directly uses.
              builder.id(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 2: {
            if (field.typeId == TType.STRING) {
              builder.title(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 3: {
            if (field.typeId == TType.STRING) {
              builder.subtitle(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 4: {
            if (field.typeId == TType.STRING) {
              builder.url(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 5: {
            if (field.typeId == TType.STRING) {
              builder.thumbnailId(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 6: {
            if (field.typeId == TType.STRING) {
              builder.thumbnailUri(protocol.readString());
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
        // Called after every field, including skipped ones, so the protocol stays aligned for the
        // next readFieldBegin.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Validation happens only here, after all fields are read, so the order of fields in the
      // stream does not matter.
      return builder.build();
    }
  }
}
