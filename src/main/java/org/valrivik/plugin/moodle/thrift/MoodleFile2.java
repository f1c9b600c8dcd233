/*
 * Holds one file entry as an immutable value with three required text fields (name, extension,
 * url) and five optional ones. It converts that value to and from Thrift protocols through the
 * nested adapter, and to and from Android parcels through CREATOR and writeToParcel. The adapter's
 * read loop pushes each decoded field into a Builder and finishes with build(), which rejects a
 * missing name, extension or url; write(Protocol) hands the instance to the same adapter. Parcels
 * depend on one fixed field order, and the Thrift side on field ids 1 to 8.
 */
package org.valrivik.plugin.moodle.thrift;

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

public final class MoodleFile2 implements Struct, Parcelable {
  /**
   * Single shared adapter instance; write(Protocol) below and outside callers use it to encode and
   * decode instances.
   */
  public static final Adapter<MoodleFile2, Builder> ADAPTER = new MoodleFile2Adapter();

  /**
   * Given to Parcel.readValue for resolving the values it reads back.
   */
  private static final ClassLoader CLASS_LOADER = MoodleFile2.class.getClassLoader();

  /**
   * Rebuilds instances from parcels for Android; newArray only allocates an empty array of the
   * requested size.
   */
  public static final Parcelable.Creator<MoodleFile2> CREATOR = new Parcelable.Creator<MoodleFile2>() {
    @Override
    public MoodleFile2 createFromParcel(Parcel in) {
      return new MoodleFile2(in);
    }

    @Override
    public MoodleFile2[] newArray(int size) {
      return new MoodleFile2[size];
    }
  };

  /**
   * name, extension and url are required: Builder refuses null for them, and the adapter always
   * writes them as fields 1 to 3.
   */
  public final String name;

  public final String extension;

  public final String url;

  /**
   * The remaining five fields are optional; null means absent, and each is written only when set.
   */
  public final String icon;

  public final Boolean isPrintable;

  public final Long lastModified;

  public final String insightsUrl;

  public final String trackingId;

  /**
   * Must read in the same order writeToParcel writes, one value per field; reordering either
   * method alone puts values into the wrong fields. Values read this way bypass Builder.build()
   * and its required-field checks.
   */
  private MoodleFile2(Parcel in) {
    this.name = (String) in.readValue(CLASS_LOADER);
    this.extension = (String) in.readValue(CLASS_LOADER);
    this.url = (String) in.readValue(CLASS_LOADER);
    this.icon = (String) in.readValue(CLASS_LOADER);
    this.isPrintable = (Boolean) in.readValue(CLASS_LOADER);
    this.lastModified = (Long) in.readValue(CLASS_LOADER);
    this.insightsUrl = (String) in.readValue(CLASS_LOADER);
    this.trackingId = (String) in.readValue(CLASS_LOADER);
  }

  /**
   * Copies the builder's current values; only reachable through build(), after name, extension and
   * url have been confirmed non-null.
   */
  private MoodleFile2(Builder builder) {
    this.name = builder.name;
    this.extension = builder.extension;
    this.url = builder.url;
    this.icon = builder.icon;
    this.isPrintable = builder.isPrintable;
    this.lastModified = builder.lastModified;
    this.insightsUrl = builder.insightsUrl;
    this.trackingId = builder.trackingId;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeValue(this.name);
    out.writeValue(this.extension);
    out.writeValue(this.url);
    out.writeValue(this.icon);
    out.writeValue(this.isPrintable);
    out.writeValue(this.lastModified);
    out.writeValue(this.insightsUrl);
    out.writeValue(this.trackingId);
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no special content flags are reported.
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    // Compares all eight fields; a clause passes on reference identity, which also covers two
    // nulls, or on equals. The five optional fields check this side for null first, while name,
    // extension and url rely on build() having made them non-null.
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof MoodleFile2)) return false;
    MoodleFile2 that = (MoodleFile2) other;
    return (this.name == that.name || this.name.equals(that.name))
        && (this.extension == that.extension || this.extension.equals(that.extension))
        && (this.url == that.url || this.url.equals(that.url))
        && (this.icon == that.icon || (this.icon != null && this.icon.equals(that.icon)))
        && (this.isPrintable == that.isPrintable || (this.isPrintable != null && this.isPrintable.equals(that.isPrintable)))
        && (this.lastModified == that.lastModified || (this.lastModified != null && this.lastModified.equals(that.lastModified)))
        && (this.insightsUrl == that.insightsUrl || (this.insightsUrl != null && this.insightsUrl.equals(that.insightsUrl)))
        && (this.trackingId == that.trackingId || (this.trackingId != null && this.trackingId.equals(that.trackingId)));
  }

  @Override
  public int hashCode() {
    // Mixes fields in declaration order: start from a fixed seed, then for each field XOR in its
    // hash and multiply by a fixed constant, with int overflow wrapping. A null optional field
    // adds 0 but is still followed by a multiply, so an instance with only icon set hashes
    // differently from one with only insightsUrl set to the same text.
    int code = 16777619;
    code ^= this.name.hashCode();
    code *= 0x811c9dc5;
    code ^= this.extension.hashCode();
    code *= 0x811c9dc5;
    code ^= this.url.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.icon == null) ? 0 : this.icon.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.isPrintable == null) ? 0 : this.isPrintable.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.lastModified == null) ? 0 : this.lastModified.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.insightsUrl == null) ? 0 : this.insightsUrl.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.trackingId == null) ? 0 : this.trackingId.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    // Null optional fields print as the text null.
    return "MoodleFile2{"
         + "name=" + name
         + ", extension=" + extension
         + ", url=" + url
         + ", icon=" + icon
         + ", isPrintable=" + isPrintable
         + ", lastModified=" + lastModified
         + ", insightsUrl=" + insightsUrl
         + ", trackingId=" + trackingId
         + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    // Delegates to the shared adapter so that encoding rules live in one place.
    ADAPTER.write(protocol, this);
  }

  /**
   * Mutable and reusable builder; the adapter fills it one field at a time while decoding.
   */
  public static final class Builder implements StructBuilder<MoodleFile2> {
    private String name;

    private String extension;

    private String url;

    private String icon;

    private Boolean isPrintable;

    private Long lastModified;

    private String insightsUrl;

    private String trackingId;

    public Builder() {
    }

    /**
     * Starts from an existing instance so that a copy can change some fields while keeping the
     * rest.
     */
    public Builder(MoodleFile2 source) {
      this.name = source.name;
      this.extension = source.extension;
      this.url = source.url;
      this.icon = source.icon;
      this.isPrintable = source.isPrintable;
      this.lastModified = source.lastModified;
      this.insightsUrl = source.insightsUrl;
      this.trackingId = source.trackingId;
    }

    /**
     * Required setters throw NullPointerException on null at once, so a decoded or caller-given
     * null never reaches the builder state.
     */
    public Builder name(String name) {
      if (name == null) {
        throw new NullPointerException("Required field 'name' cannot be null");
      }
      this.name = name;
      return this;
    }

    public Builder extension(String extension) {
      if (extension == null) {
        throw new NullPointerException("Required field 'extension' cannot be null");
      }
      this.extension = extension;
      return this;
    }

    public Builder url(String url) {
      if (url == null) {
        throw new NullPointerException("Required field 'url' cannot be null");
      }
      this.url = url;
      return this;
    }

    /**
     * Optional setters accept null, which clears a value set earlier.
     */
    public Builder icon(String icon) {
      this.icon = icon;
      return this;
    }

    public Builder isPrintable(Boolean isPrintable) {
      this.isPrintable = isPrintable;
      return this;
    }

    public Builder lastModified(Long lastModified) {
      this.lastModified = lastModified;
      return this;
    }

    public Builder insightsUrl(String insightsUrl) {
      this.insightsUrl = insightsUrl;
      return this;
    }

    public Builder trackingId(String trackingId) {
      this.trackingId = trackingId;
      return this;
    }

    @Override
    public MoodleFile2 build() {
      // Checks required fields in declaration order and reports only the first one missing; for
      // example, with only url set the error names name.
      if (name == null) {
        throw new IllegalStateException("Required field 'name' is missing");
      }
      if (extension == null) {
        throw new IllegalStateException("Required field 'extension' is missing");
      }
      if (url == null) {
        throw new IllegalStateException("Required field 'url' is missing");
      }
      return new MoodleFile2(this);
    }

    @Override
    public void reset() {
      // Clears all eight fields so a reused builder carries nothing over from the previous struct.
      this.name = null;
      this.extension = null;
      this.url = null;
      this.icon = null;
      this.isPrintable = null;
      this.lastModified = null;
      this.insightsUrl = null;
      this.trackingId = null;
    }
  }

  private static final class MoodleFile2Adapter implements Adapter<MoodleFile2, Builder> {
    @Override
    public void write(Protocol protocol, MoodleFile2 struct) throws IOException {
      // Fields 1 to 3 are written unconditionally; the ids and types here must match the cases in
      // read below, since decoding dispatches on id.
      protocol.writeStructBegin("MoodleFile2");
      protocol.writeFieldBegin("name", 1, TType.STRING);
      protocol.writeString(struct.name);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("extension", 2, TType.STRING);
      protocol.writeString(struct.extension);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("url", 3, TType.STRING);
      protocol.writeString(struct.url);
      protocol.writeFieldEnd();
      // Each optional field is written only when non-null, so a reader sees it as absent and
      // leaves it null.
      if (struct.icon != null) {
        protocol.writeFieldBegin("icon", 4, TType.STRING);
        protocol.writeString(struct.icon);
        protocol.writeFieldEnd();
      }
      if (struct.isPrintable != null) {
        protocol.writeFieldBegin("isPrintable", 5, TType.BOOL);
        protocol.writeBool(struct.isPrintable);
        protocol.writeFieldEnd();
      }
      if (struct.lastModified != null) {
        protocol.writeFieldBegin("lastModified", 6, TType.I64);
        // Unboxes lastModified to a primitive long for the protocol call.
        protocol.writeI64(struct.lastModified);
        protocol.writeFieldEnd();
      }
      if (struct.insightsUrl != null) {
        protocol.writeFieldBegin("insightsUrl", 7, TType.STRING);
        protocol.writeString(struct.insightsUrl);
        protocol.writeFieldEnd();
      }
      if (struct.trackingId != null) {
        protocol.writeFieldBegin("trackingId", 8, TType.STRING);
        protocol.writeString(struct.trackingId);
        protocol.writeFieldEnd();
      }
      // The stop marker closes the field list; read relies on it to end its loop.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MoodleFile2 read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      // Fields may arrive in any order; the loop dispatches each by id and stops only at a STOP
      // field.
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // A known id with an unexpected wire type is skipped, leaving its value unset; for
            // name, extension or url, build() then throws IllegalStateException. A repeated id
            // overwrites the earlier value.
            if (field.typeId == TType.STRING) {
              String name = protocol.readString();
              builder.name(name);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.STRING) {
              String extension = protocol.readString();
              builder.extension(extension);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.STRING) {
              String url = protocol.readString();
              builder.url(url);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == TType.STRING) {
              String icon = protocol.readString();
              builder.icon(icon);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 5:
            if (field.typeId == TType.BOOL) {
              Boolean isPrintable = protocol.readBool();
              builder.isPrintable(isPrintable);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 6:
            if (field.typeId == TType.I64) {
              Long lastModified = protocol.readI64();
              builder.lastModified(lastModified);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 7:
            if (field.typeId == TType.STRING) {
              String insightsUrl = protocol.readString();
              builder.insightsUrl(insightsUrl);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 8:
            if (field.typeId == TType.STRING) {
              String trackingId = protocol.readString();
              builder.trackingId(trackingId);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          // Unknown ids, such as fields added by a newer sender, are skipped whole, nested content
          // included.
          default:
            ProtocolUtil.skip(protocol, field.typeId);
        }
        // Closes every field, skipped ones included, so the protocol stays in step for the next
        // readFieldBegin.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throws IllegalStateException if name, extension or url never arrived. With a builder
      // passed in by the caller, values it already held survive for fields the stream leaves out,
      // unless reset() was called first.
      return builder.build();
    }

    @Override
    public MoodleFile2 read(Protocol protocol) throws IOException {
      // Uses a fresh builder so the result holds only what the stream supplied.
      return read(protocol, new Builder());
    }
  }
}
