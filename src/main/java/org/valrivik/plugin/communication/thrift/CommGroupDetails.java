/*
 * Describes a group as an immutable Thrift struct that can also be placed in an Android Parcel.
 * Three fields are required: name, subscribable and subscriptionLevel. The nested Builder refuses
 * to set these to null and refuses to build without them, while the other four fields are optional
 * and may be null. Thrift encoding runs through ADAPTER, which writes the two enum fields as their
 * int value and, on reading, maps that int back with findByValue, failing on values it does not
 * recognise. The Parcel constructor and writeToParcel form a separate path that depends only on
 * both sides using the same field order.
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

public final class CommGroupDetails implements Struct, Parcelable {
  /**
   * Passed to every readValue call so the Parcel can resolve the classes it unpacks, including the
   * two enum types.
   */
  private static final ClassLoader CLASS_LOADER = CommGroupDetails.class.getClassLoader();

  /**
   * Used by the Android framework to rebuild instances. createFromParcel delegates to the private
   * Parcel constructor, and newArray only allocates.
   */
  public static final Parcelable.Creator<CommGroupDetails> CREATOR = new Parcelable.Creator<CommGroupDetails>() {
      public CommGroupDetails createFromParcel(Parcel in) {
          return new CommGroupDetails(in);
      }

      @Override
      public CommGroupDetails[] newArray(int size) {
          return new CommGroupDetails[size];
      }
  };

  /**
   * Required Thrift field 1.
   */
  public final String name;

  public final String summary;

  /**
   * Optional, and carried as Thrift field 7 even though it sits between summary (field 2) and
   * thumbnailId (field 3).
   */
  public final CommThumbnailStyle thumbnailStyle;

  public final String thumbnailId;

  /**
   * Required Thrift field 4. It is boxed so the builder can tell "not set" apart from false.
   */
  public final Boolean subscribable;

  /**
   * Required Thrift field 5, sent on the wire as its numeric value.
   */
  public final CommSubscriptionLevel subscriptionLevel;

  public final String shortName;

  /**
   * Shared codec with no fields of its own, used by write(Protocol) and by callers that decode a
   * group.
   */
  public static final Adapter<CommGroupDetails, Builder> ADAPTER = new CommGroupDetailsAdapter();

  /**
   * Copies the builder's references as they are. The three required fields were already checked in
   * Builder.build.
   */
  private CommGroupDetails(Builder builder) {
    this.name = builder.name;
    this.summary = builder.summary;
    this.thumbnailStyle = builder.thumbnailStyle;
    this.thumbnailId = builder.thumbnailId;
    this.subscribable = builder.subscribable;
    this.subscriptionLevel = builder.subscriptionLevel;
    this.shortName = builder.shortName;
  }

  /**
   * The read order must mirror writeToParcel exactly. Each enum comes back through readValue and
   * is cast to its type, and no required-field check runs on this path.
   */
  private CommGroupDetails(Parcel in) {
    this.name = (String) in.readValue(CLASS_LOADER);
    this.summary = (String) in.readValue(CLASS_LOADER);
    this.thumbnailStyle = (CommThumbnailStyle) in.readValue(CLASS_LOADER);
    this.thumbnailId = (String) in.readValue(CLASS_LOADER);
    this.subscribable = (Boolean) in.readValue(CLASS_LOADER);
    this.subscriptionLevel = (CommSubscriptionLevel) in.readValue(CLASS_LOADER);
    this.shortName = (String) in.readValue(CLASS_LOADER);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.name);
    dest.writeValue(this.summary);
    dest.writeValue(this.thumbnailStyle);
    dest.writeValue(this.thumbnailId);
    dest.writeValue(this.subscribable);
    dest.writeValue(this.subscriptionLevel);
    dest.writeValue(this.shortName);
  }

  @Override
  public int describeContents() {
    // Zero means the parcel carries no file descriptors.
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof CommGroupDetails)) return false;
    CommGroupDetails o = (CommGroupDetails) other;
    // A field matches when both references are identical, including both null, or when equals
    // holds. name, subscribable and subscriptionLevel are compared with equals directly, so they
    // are expected to be non-null.
    return (this.name == o.name || this.name.equals(o.name))
         && (this.summary == o.summary || (this.summary != null && this.summary.equals(o.summary)))
         && (this.thumbnailStyle == o.thumbnailStyle || (this.thumbnailStyle != null && this.thumbnailStyle.equals(o.thumbnailStyle)))
         && (this.thumbnailId == o.thumbnailId || (this.thumbnailId != null && this.thumbnailId.equals(o.thumbnailId)))
         && (this.subscribable == o.subscribable || this.subscribable.equals(o.subscribable))
         && (this.subscriptionLevel == o.subscriptionLevel || this.subscriptionLevel.equals(o.subscriptionLevel))
         && (this.shortName == o.shortName || (this.shortName != null && this.shortName.equals(o.shortName)))
        ;
  }

  @Override
  public int hashCode() {
    int hash = 16777619;
    // Mixes in each field in turn, XOR then multiplication by a fixed constant, wrapping on
    // overflow. Null optional fields contribute 0, while required fields are hashed directly. The
    // two enum fields use Enum.hashCode, which is identity-based, so the result can differ between
    // runs of the process.
    hash = (hash ^ this.name.hashCode()) * -2128831035;
    hash = (hash ^ (this.summary == null ? 0 : this.summary.hashCode())) * -2128831035;
    hash = (hash ^ (this.thumbnailStyle == null ? 0 : this.thumbnailStyle.hashCode())) * -2128831035;
    hash = (hash ^ (this.thumbnailId == null ? 0 : this.thumbnailId.hashCode())) * -2128831035;
    hash = (hash ^ this.subscribable.hashCode()) * -2128831035;
    hash = (hash ^ this.subscriptionLevel.hashCode()) * -2128831035;
    hash = (hash ^ (this.shortName == null ? 0 : this.shortName.hashCode())) * -2128831035;
    return hash;
  }

  @Override
  public String toString() {
    return "CommGroupDetails{"
         + "name=" + this.name
         + ", summary=" + this.summary
         + ", thumbnailStyle=" + this.thumbnailStyle
         + ", thumbnailId=" + this.thumbnailId
         + ", subscribable=" + this.subscribable
         + ", subscriptionLevel=" + this.subscriptionLevel
         + ", shortName=" + this.shortName
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    // Delegates to ADAPTER so the wire format is defined in one place.
    ADAPTER.write(protocol, this);
  }

  /**
   * Adapter for reading and writing CommGroupDetails objects.
   */
  private static final class CommGroupDetailsAdapter implements Adapter<CommGroupDetails, Builder> {
    @Override
    public void write(Protocol protocol, CommGroupDetails struct) throws IOException {
      // Required fields are written unconditionally, and optional ones only when non-null. The
      // reader matches fields by id, so field 7 being written before field 3 does not matter.
      protocol.writeStructBegin("CommGroupDetails");
      protocol.writeFieldBegin("name", 1, TType.STRING);
      protocol.writeString(struct.name);
      protocol.writeFieldEnd();
      if (struct.summary != null) {
        protocol.writeFieldBegin("summary", 2, TType.STRING);
        protocol.writeString(struct.summary);
        protocol.writeFieldEnd();
      }
      if (struct.thumbnailStyle != null) {
        // The enum goes on the wire as its value field, an I32, and not as its ordinal or name.
        protocol.writeFieldBegin("thumbnailStyle", 7, TType.I32);
        protocol.writeI32(struct.thumbnailStyle.value);
        protocol.writeFieldEnd();
      }
      if (struct.thumbnailId != null) {
        protocol.writeFieldBegin("thumbnailId", 3, TType.STRING);
        protocol.writeString(struct.thumbnailId);
        protocol.writeFieldEnd();
      }
      // Written without a null check because subscribable is required. writeBool receives the
      // unboxed value.
      protocol.writeFieldBegin("subscribable", 4, TType.BOOL);
      protocol.writeBool(struct.subscribable);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("subscriptionLevel", 5, TType.I32);
      // Like thumbnailStyle, this enum is sent as its value, which read later maps back with
      // findByValue.
      protocol.writeI32(struct.subscriptionLevel.value);
      protocol.writeFieldEnd();
      if (struct.shortName != null) {
        protocol.writeFieldBegin("shortName", 6, TType.STRING);
        protocol.writeString(struct.shortName);
        protocol.writeFieldEnd();
      }
      // The stop marker is what ends the read loop on the decoding side.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public CommGroupDetails read(Protocol protocol) throws IOException {
      // Starts from an empty builder so every optional field missing from the input decodes as
      // null.
      return read(protocol, new Builder());
    }

    @Override
    public CommGroupDetails read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        // Dispatch is on the numeric field id. A known id with an unexpected wire type is skipped
        // rather than failing the read.
        switch (field.fieldId) {
          case 1: {
            // name
            if (field.typeId == TType.STRING) {
              String name = protocol.readString();
              builder.name(name);
              break;
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
              break;
            } 
          } 
          case 2: {
            // summary
            if (field.typeId == TType.STRING) {
              String summary = protocol.readString();
              builder.summary(summary);
              break;
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
              break;
            } 
          } 
          case 7: {
            // thumbnailStyle
            if (field.typeId == TType.I32) {
              int value = protocol.readI32();
              CommThumbnailStyle thumbnailStyle = CommThumbnailStyle.findByValue(value);
              // An int with no matching constant aborts the whole read with a protocol error. This
              // differs from an unknown field id, which is merely skipped.
              if (thumbnailStyle == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type CommThumbnailStyle: " + value);
              }
              builder.thumbnailStyle(thumbnailStyle);
              break;
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
              break;
            } 
          } 
          case 3: {
            // thumbnailId
            if (field.typeId == TType.STRING) {
              String thumbnailId = protocol.readString();
              builder.thumbnailId(thumbnailId);
              break;
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
              break;
            } 
          } 
          case 4: {
            // subscribable
            if (field.typeId == TType.BOOL) {
              // readBool's primitive result is boxed here, so the setter's null check cannot trip
              // on this path.
              Boolean subscribable = protocol.readBool();
              builder.subscribable(subscribable);
              break;
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
              break;
            } 
          } 
          case 5: {
            // subscriptionLevel
            if (field.typeId == TType.I32) {
              int value = protocol.readI32();
              CommSubscriptionLevel subscriptionLevel = CommSubscriptionLevel.findByValue(value);
              // An unrecognised level aborts the read with the same kind of protocol error as an
              // unknown thumbnail style.
              if (subscriptionLevel == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type CommSubscriptionLevel: " + value);
              }
              builder.subscriptionLevel(subscriptionLevel);
              break;
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
              break;
            } 
          } 
          case 6: {
            // shortName
            if (field.typeId == TType.STRING) {
              String shortName = protocol.readString();
              builder.shortName(shortName);
              break;
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
              break;
            } 
          } 
          // Unknown ids are skipped, so input carrying extra fields still decodes.
          default: {
            ProtocolUtil.skip(protocol, field.typeId);
          } 
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // build enforces the three required fields. For example, input that carries fields 1 and 4
      // but no field 5 ends in IllegalStateException for subscriptionLevel.
      return builder.build();
    }
  }

  /**
   * Mutable accumulator for a group. Setters chain by returning this, and build is the only public
   * way to create an instance.
   */
  public static final class Builder implements StructBuilder<CommGroupDetails> {
    private String name;

    private String summary;

    private CommThumbnailStyle thumbnailStyle;

    private String thumbnailId;

    /**
     * Null means not set yet, which is how build detects a missing value.
     */
    private Boolean subscribable;

    private CommSubscriptionLevel subscriptionLevel;

    private String shortName;

    public Builder() {
    }

    /**
     * Copies an existing group so that a modified variant can be built from it.
     */
    public Builder(CommGroupDetails struct) {
      this.name = struct.name;
      this.summary = struct.summary;
      this.thumbnailStyle = struct.thumbnailStyle;
      this.thumbnailId = struct.thumbnailId;
      this.subscribable = struct.subscribable;
      this.subscriptionLevel = struct.subscriptionLevel;
      this.shortName = struct.shortName;
    }

    /**
     * Rejects null immediately, so a required field cannot be cleared through its setter; only
     * reset clears it.
     */
    public Builder name(String name) {
      if (name == null) {
        throw new NullPointerException("Required field 'name' cannot be null");
      }
      this.name = name;
      return this;
    }

    /**
     * The optional setters accept null, which unsets the field and omits it from Thrift output.
     */
    public Builder summary(String summary) {
      this.summary = summary;
      return this;
    }

    public Builder thumbnailStyle(CommThumbnailStyle thumbnailStyle) {
      this.thumbnailStyle = thumbnailStyle;
      return this;
    }

    public Builder thumbnailId(String thumbnailId) {
      this.thumbnailId = thumbnailId;
      return this;
    }

    /**
     * Same null rule as name, because subscribable is required.
     */
    public Builder subscribable(Boolean subscribable) {
      if (subscribable == null) {
        throw new NullPointerException("Required field 'subscribable' cannot be null");
      }
      this.subscribable = subscribable;
      return this;
    }

    /**
     * Same null rule as name, because subscriptionLevel is required.
     */
    public Builder subscriptionLevel(CommSubscriptionLevel subscriptionLevel) {
      if (subscriptionLevel == null) {
        throw new NullPointerException("Required field 'subscriptionLevel' cannot be null");
      }
      this.subscriptionLevel = subscriptionLevel;
      return this;
    }

    public Builder shortName(String shortName) {
      this.shortName = shortName;
      return this;
    }

    @Override
    public CommGroupDetails build() {
      // The checks run in the order name, subscribable, subscriptionLevel, so the exception
      // reports the first missing field in that order.
      if (name == null) {
        throw new IllegalStateException("Required field 'name' is missing");
      }
      if (subscribable == null) {
        throw new IllegalStateException("Required field 'subscribable' is missing");
      }
      if (subscriptionLevel == null) {
        throw new IllegalStateException("Required field 'subscriptionLevel' is missing");
      }
      return new CommGroupDetails(this);
    }

    @Override
    public void reset() {
      this.name = null;
      this.summary = null;
      this.thumbnailStyle = null;
      this.thumbnailId = null;
      this.subscribable = null;
      this.subscriptionLevel = null;
      this.shortName = null;
    }
  }
}
