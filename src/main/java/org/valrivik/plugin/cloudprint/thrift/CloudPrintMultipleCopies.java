/*
 * Describes a copy request, a required copy count and an optional collate flag, and carries it
 * through an Android Parcel or a Thrifty Protocol. The Builder makes sure numberOfCopies is set,
 * since its setter rejects null and build() rejects absence, while collate may stay null. The
 * shared ADAPTER always writes the count and writes collate only when present; on reading, fields
 * are matched by id and type and anything else is skipped. writeToParcel and the Parcel
 * constructor rely on the same field order.
 */
package org.valrivik.plugin.cloudprint.thrift;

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
 * Copies of the document.
 */
public final class CloudPrintMultipleCopies implements Struct, Parcelable {
  private static final ClassLoader CLASS_LOADER = CloudPrintMultipleCopies.class.getClassLoader();

  /**
   * How many copies.
   */
  public final Integer numberOfCopies;

  /**
   * Whether copies are collated.
   */
  public final Boolean collate;

  /**
   * After build() numberOfCopies is non-null; collate may be null.
   */
  private CloudPrintMultipleCopies(Builder builder) {
    this.numberOfCopies = builder.numberOfCopies;
    this.collate = builder.collate;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Count first, then collate, matching the order the Parcel constructor reads.
    dest.writeValue(numberOfCopies);
    dest.writeValue(collate);
  }

  public static final Parcelable.Creator<CloudPrintMultipleCopies> CREATOR = new Parcelable.Creator<CloudPrintMultipleCopies>() {
    @Override
    public CloudPrintMultipleCopies createFromParcel(Parcel source) {
      return new CloudPrintMultipleCopies(source);
    }

    @Override
    public CloudPrintMultipleCopies[] newArray(int size) {
      return new CloudPrintMultipleCopies[size];
    }
  };

  private CloudPrintMultipleCopies(Parcel source) {
    this.numberOfCopies = (Integer) source.readValue(CLASS_LOADER);
    this.collate = (Boolean) source.readValue(CLASS_LOADER);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null)
      return false;
    if (!(o instanceof CloudPrintMultipleCopies))
      return false;
    CloudPrintMultipleCopies other = (CloudPrintMultipleCopies) o;
    // The count is compared without a null guard, as build() guarantees it; collate is compared
    // null-safely, so null equals only null and never Boolean.FALSE.
    return (this.numberOfCopies == other.numberOfCopies || this.numberOfCopies.equals(other.numberOfCopies))
     && (this.collate == other.collate || (this.collate != null && this.collate.equals(other.collate)));
  }

  @Override
  public int hashCode() {
    int hashCode = 16777619;
    hashCode ^= numberOfCopies.hashCode();
    hashCode *= 0x811c9dc5;
    // A null collate adds 0 while FALSE adds its own hash, keeping the hash in line with equals,
    // which treats the two as different.
    hashCode ^= (collate == null) ? 0 : collate.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "CloudPrintMultipleCopies{"
        + "numberOfCopies=" + numberOfCopies
        + ", collate=" + collate
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final Adapter<CloudPrintMultipleCopies, Builder> ADAPTER = new CloudPrintMultipleCopiesAdapter();

  public static final class Builder implements StructBuilder<CloudPrintMultipleCopies> {
    private Integer numberOfCopies;

    private Boolean collate;

    public Builder() {
    }

    public Builder(CloudPrintMultipleCopies source) {
      this.numberOfCopies = source.numberOfCopies;
      this.collate = source.collate;
    }

    /**
     * Null is refused here, but zero or negative counts are accepted as given.
     */
    public Builder numberOfCopies(Integer numberOfCopies) {
      if (numberOfCopies == null) {
        throw new NullPointerException("Required field 'numberOfCopies' cannot be null");
      }
      this.numberOfCopies = numberOfCopies;
      return this;
    }

    /**
     * Unlike the count, collate accepts null, and then the field is left out when written.
     */
    public Builder collate(Boolean collate) {
      this.collate = collate;
      return this;
    }

    @Override
    public CloudPrintMultipleCopies build() {
      // Only the count is checked; collate may be missing.
      if (numberOfCopies == null) {
        throw new IllegalStateException("Required field 'numberOfCopies' is missing");
      }
      return new CloudPrintMultipleCopies(this);
    }

    @Override
    public void reset() {
      this.numberOfCopies = null;
      this.collate = null;
    }
  }

  private static final class CloudPrintMultipleCopiesAdapter implements Adapter<CloudPrintMultipleCopies, Builder> {
    @Override
    public void write(Protocol protocol, CloudPrintMultipleCopies struct) throws IOException {
      protocol.writeStructBegin("CloudPrintMultipleCopies");
      protocol.writeFieldBegin("numberOfCopies", 1, TType.I32);
      // The count is always written as field 1; writeI32 unboxes it.
      protocol.writeI32(struct.numberOfCopies);
      protocol.writeFieldEnd();
      // collate goes out as field 2 only when non-null, so a reader sees no such field and keeps
      // its builder's collate as it was.
      if (struct.collate != null) {
        protocol.writeFieldBegin("collate", 2, TType.BOOL);
        protocol.writeBool(struct.collate);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public CloudPrintMultipleCopies read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // A known field is taken only with its expected type; a field 1 of another type is
            // skipped, and build() then fails for lack of a count.
            if (field.typeId == TType.I32) {
              builder.numberOfCopies(protocol.readI32());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.BOOL) {
              builder.collate(protocol.readBool());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            // Unknown field ids are skipped whole so the rest of the struct can still be read.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // build() applies the required-field check, so a stream without a usable count throws
      // IllegalStateException.
      return builder.build();
    }

    @Override
    public CloudPrintMultipleCopies read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }
}
