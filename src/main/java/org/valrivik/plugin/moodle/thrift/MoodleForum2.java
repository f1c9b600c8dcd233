/*
 * Describes one forum entry as an immutable value for Thrift and Android Parcel transport: a
 * required name and forum id plus an optional tracking id. Builder gathers the strings, and
 * build() requires name and forumId. The adapter writes them as string fields 1, 2 and 3 and reads
 * them back in any order, skipping fields that are unknown or have the wrong type. writeToParcel
 * and the Parcel constructor move the same three strings by position and must stay in matching
 * order.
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

public final class MoodleForum2 implements Struct, Parcelable {
  /**
   * Shared codec with no fields of its own, used by write(Protocol) and by code that decodes this
   * struct.
   */
  public static final Adapter<MoodleForum2, Builder> ADAPTER = new MoodleForum2Adapter();

  public static final Parcelable.Creator<MoodleForum2> CREATOR = new Parcelable.Creator<MoodleForum2>() {
      @Override
      public MoodleForum2 createFromParcel(Parcel in) {
        return new MoodleForum2(in);
      }

      @Override
      public MoodleForum2[] newArray(int size) {
        return new MoodleForum2[size];
      }
    };

  private static final ClassLoader CLASS_LOADER = MoodleForum2.class.getClassLoader();

  /**
   * Required, field id 1; never null when built through Builder.
   */
  public final String name;

  /**
   * Required, field id 2; never null when built through Builder.
   */
  public final String forumId;

  /**
   * Optional, field id 3; null means absent and the field is not written.
   */
  public final String trackingId;

  private MoodleForum2(Builder builder) {
    this.name = builder.name;
    this.forumId = builder.forumId;
    this.trackingId = builder.trackingId;
  }

  /**
   * Reads the strings in the same order writeToParcel writes them. This bypasses Builder, so the
   * required-field checks do not apply here.
   */
  private MoodleForum2(Parcel in) {
    this.name = (String) in.readValue(CLASS_LOADER);
    this.forumId = (String) in.readValue(CLASS_LOADER);
    this.trackingId = (String) in.readValue(CLASS_LOADER);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(name);
    dest.writeValue(forumId);
    dest.writeValue(trackingId);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof MoodleForum2)) return false;
    MoodleForum2 that = (MoodleForum2) o;
    // name and forumId are compared without null guards because build() guarantees both;
    // trackingId counts as equal when both are null.
    return (this.name == that.name || this.name.equals(that.name))
      && (this.forumId == that.forumId || this.forumId.equals(that.forumId))
      && (this.trackingId == that.trackingId || (this.trackingId != null && this.trackingId.equals(that.trackingId)));
  }

  @Override
  public int hashCode() {
    // XORs in each field's hash, then multiplies, in declaration order with wrapping int
    // arithmetic; a null trackingId contributes 0.
    int hash = (int) 16777619;
    hash ^= this.name.hashCode();
    hash *= 0x811c9dc5;

    hash ^= this.forumId.hashCode();
    hash *= 0x811c9dc5;

    hash ^= this.trackingId == null ? 0 : this.trackingId.hashCode();
    hash *= 0x811c9dc5;

    return hash;
  }

  @Override
  public String toString() {
    return "MoodleForum2{"
      + "name=" + name
      + ", forumId=" + forumId
      + ", trackingId=" + trackingId
      + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class MoodleForum2Adapter implements Adapter<MoodleForum2, Builder> {

    @Override
    public void write(Protocol protocol, MoodleForum2 struct) throws IOException {
      protocol.writeStructBegin("MoodleForum2");
      // name and forumId are always written; only trackingId depends on being non-null.
      protocol.writeFieldBegin("name", 1, TType.STRING);
      protocol.writeString(struct.name);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("forumId", 2, TType.STRING);
      protocol.writeString(struct.forumId);
      protocol.writeFieldEnd();
      if (struct.trackingId != null) {
        protocol.writeFieldBegin("trackingId", 3, TType.STRING);
        protocol.writeString(struct.trackingId);
        protocol.writeFieldEnd();
      }
      // The STOP marker is what ends the reader's loop.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MoodleForum2 read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    /**
     * Reads fields until STOP, decoding ids 1 to 3 only when they arrive as strings and skipping
     * everything else to keep the stream aligned. Fields not in the stream keep the supplied
     * builder's earlier values.
     */
    @Override
    public MoodleForum2 read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.STRING) {
              String name = protocol.readString();
              builder.name(name);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.STRING) {
              String forumId = protocol.readString();
              builder.forumId(forumId);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.STRING) {
              String trackingId = protocol.readString();
              builder.trackingId(trackingId);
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
      // Throws IllegalStateException when name or forumId never arrived, including when it arrived
      // with the wrong type and was skipped.
      return builder.build();
    }
  }

  /**
   * Mutable staging area. The two required setters reject null at once, trackingId accepts null to
   * clear it, and build() verifies that both required strings are set.
   */
  public static final class Builder implements StructBuilder<MoodleForum2> {
    private String name;

    private String forumId;

    private String trackingId;

    public Builder() {
    }

    /**
     * Copies the three strings from an existing instance, so a changed copy can be built from it.
     */
    public Builder(MoodleForum2 source) {
      this.name = source.name;
      this.forumId = source.forumId;
      this.trackingId = source.trackingId;
    }

    public Builder name(String name) {
      if (name == null) {
        throw new NullPointerException("Required field 'name' cannot be null");
      }
      this.name = name;
      return this;
    }

    public Builder forumId(String forumId) {
      if (forumId == null) {
        throw new NullPointerException("Required field 'forumId' cannot be null");
      }
      this.forumId = forumId;
      return this;
    }

    public Builder trackingId(String trackingId) {
      this.trackingId = trackingId;
      return this;
    }

    /**
     * name is checked first; for example, new Builder().forumId("7").build() fails on name, not on
     * forumId.
     */
    @Override
    public MoodleForum2 build() {
      if (name == null) {
        throw new IllegalStateException("Required field 'name' is missing");
      }
      if (forumId == null) {
        throw new IllegalStateException("Required field 'forumId' is missing");
      }
      return new MoodleForum2(this);
    }

    /**
     * Clears all three fields so the builder can be reused, for example with read(protocol,
     * builder).
     */
    @Override
    public void reset() {
      this.name = null;
      this.forumId = null;
      this.trackingId = null;
    }
  }
}
