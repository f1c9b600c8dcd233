/*
 * Holds two optional push-notification requirements, a set of channel names and an integer level,
 * and moves them between a Thrift protocol stream and an Android Parcel. The Builder accepts null
 * for both and build() performs no checks, so either field may be absent. The adapter writes only
 * non-null fields, and fields that are never read stay null. writeToParcel and the Parcel
 * constructor must agree on field order because the parcel is read back by position.
 */
package org.valrivik.plugin.generic.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.protocol.SetMetadata;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class GenericClientPermissionRequirements implements Struct, Parcelable {
  /**
   * Passed to Parcel.readValue so that the set and Integer values can be resolved when a parcel is
   * read back.
   */
  private static final ClassLoader CLASS_LOADER = GenericClientPermissionRequirements.class.getClassLoader();

  /**
   * Set of the required push notification channels.
   */
  public final Set<String> pushNotifChannels;

  /**
   * How critical the push notifications are.
   */
  public final Integer pushNotifCritical;

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private GenericClientPermissionRequirements(Builder builder) {
      // A null set stays null, which keeps absent distinct from empty; a non-null set is wrapped
      // in a read-only view, not copied.
      this.pushNotifChannels = builder.pushNotifChannels == null ? null : Collections.unmodifiableSet(builder.pushNotifChannels);
      this.pushNotifCritical = builder.pushNotifCritical;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof GenericClientPermissionRequirements)) return false;
    GenericClientPermissionRequirements that = (GenericClientPermissionRequirements) other;
    // Fields are equal when both are null or the same reference, or when this side is non-null and
    // equals() holds; null against non-null is unequal.
    return (this.pushNotifChannels == that.pushNotifChannels || (this.pushNotifChannels != null && this.pushNotifChannels.equals(that.pushNotifChannels)))
      && (this.pushNotifCritical == that.pushNotifCritical || (this.pushNotifCritical != null && this.pushNotifCritical.equals(that.pushNotifCritical)));
  }

  @Override
  @SuppressWarnings("PMD")
  public int hashCode() {
    int hashCode = 16777619;
    // A null field mixes in 0, and an empty set also hashes to 0, so null and empty sets hash
    // alike even though equals() tells them apart.
    hashCode ^= (pushNotifChannels == null ? 0 : pushNotifChannels.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (pushNotifCritical == null ? 0 : pushNotifCritical.hashCode());
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  @SuppressWarnings("PMD")
  public String toString() {
    return "GenericClientPermissionRequirements{"
      + "pushNotifChannels=" + pushNotifChannels
      + ", pushNotifCritical=" + pushNotifCritical
      + "}";
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
      // The Parcel constructor reads these back in this same order, so both places must change
      // together.
      dest.writeValue(pushNotifChannels);
      dest.writeValue(pushNotifCritical);
  }

  public static final Parcelable.Creator<GenericClientPermissionRequirements> CREATOR
      = new Parcelable.Creator<GenericClientPermissionRequirements>() {

      @Override
      public GenericClientPermissionRequirements createFromParcel(Parcel source) {
          return new GenericClientPermissionRequirements(source);
      }

      @Override
      public GenericClientPermissionRequirements[] newArray(int size) {
          return new GenericClientPermissionRequirements[size];
      }
  };

  private GenericClientPermissionRequirements(Parcel in) {
      this.pushNotifChannels = (Set<String>) in.readValue(CLASS_LOADER);
      this.pushNotifCritical = (Integer) in.readValue(CLASS_LOADER);
  }

  public static final Adapter<GenericClientPermissionRequirements, Builder> ADAPTER = new GenericClientPermissionRequirementsAdapter();

  private static final class GenericClientPermissionRequirementsAdapter implements Adapter<GenericClientPermissionRequirements, Builder> {
    @Override
    public void write(Protocol protocol, GenericClientPermissionRequirements struct) throws IOException {
      protocol.writeStructBegin("GenericClientPermissionRequirements");

      // Null fields are left out of the stream entirely, so a reader sees them as absent. The set
      // is written in its own iteration order, which a HashSet does not fix.
      if (struct.pushNotifChannels != null) {
        protocol.writeFieldBegin("pushNotifChannels", 1, TType.SET);
        protocol.writeSetBegin(TType.STRING, struct.pushNotifChannels.size());
        for (String item : struct.pushNotifChannels) {
          protocol.writeString(item);
        }
        protocol.writeSetEnd();
        protocol.writeFieldEnd();
      }

      if (struct.pushNotifCritical != null) {
        protocol.writeFieldBegin("pushNotifCritical", 2, TType.I32);
        // The Integer is unboxed here, which is why the null check above is needed.
        protocol.writeI32(struct.pushNotifCritical);
        protocol.writeFieldEnd();
      }

      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public GenericClientPermissionRequirements read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    @Override
    public GenericClientPermissionRequirements read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        // Reads field headers until STOP. A field with an unexpected wire type or an unknown id is
        // skipped rather than failing.
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1: {
            if (field.typeId == TType.SET) {
              SetMetadata setMetadata = protocol.readSetBegin();
              // Entries go into a HashSet, so duplicate strings collapse: a header of size 3
              // carrying a, a, b yields a two-element set.
              Set<String> result = new HashSet<>(setMetadata.size);
              for (int i = 0; i < setMetadata.size; ++i) {
                String item;
                item = protocol.readString();
                result.add(item);
              }
              protocol.readSetEnd();
              builder.pushNotifChannels(result);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 2: {
            if (field.typeId == TType.I32) {
              int pushNotifCritical;
              // Any int value is accepted; no range check applies.
              pushNotifCritical = protocol.readI32();
              builder.pushNotifCritical(pushNotifCritical);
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
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // build() checks nothing, so an empty struct, or one holding only field 2, builds with the
      // other field null.
      return builder.build();
    }
  }

  public static final class Builder implements StructBuilder<GenericClientPermissionRequirements> {
    private Set<String> pushNotifChannels;

    private Integer pushNotifCritical;

    public Builder() {
    }

    /**
     * Copies the struct's references, including its read-only set view, so that a changed copy can
     * be built.
     */
    public Builder(GenericClientPermissionRequirements struct) {
      this.pushNotifChannels = struct.pushNotifChannels;
      this.pushNotifCritical = struct.pushNotifCritical;
    }

    /**
     * Set of the required push notification channels.
     */
    public Builder pushNotifChannels(Set<String> pushNotifChannels) {
      // Null is allowed and marks the field as absent, so it is omitted when written.
      this.pushNotifChannels = pushNotifChannels;
      return this;
    }

    /**
     * How critical the push notifications are.
     */
    public Builder pushNotifCritical(Integer pushNotifCritical) {
      this.pushNotifCritical = pushNotifCritical;
      return this;
    }

    @Override
    public GenericClientPermissionRequirements build() {
      return new GenericClientPermissionRequirements(this);
    }

    @Override
    public void reset() {
      // Clears both fields; because both are optional, build() still succeeds afterwards and
      // yields an empty struct.
      this.pushNotifChannels = null;
      this.pushNotifCritical = null;
    }
  }
}
