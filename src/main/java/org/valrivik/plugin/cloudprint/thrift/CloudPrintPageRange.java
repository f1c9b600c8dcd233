/*
 * Holds an inclusive page range whose two ends are both optional, and carries it through an
 * Android Parcel or a Thrifty Protocol. The Builder sets either end, null included, and build()
 * accepts any combination, even both ends null. Each end is written to the protocol only when set
 * and read back by field id, so an absent end stays null on the receiving side. writeToParcel and
 * the Parcel constructor keep pageFrom before pageTo.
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
 * A range of pages, both ends included.
 */
public final class CloudPrintPageRange implements Struct, Parcelable {
  private static final ClassLoader CLASS_LOADER = CloudPrintPageRange.class.getClassLoader();

  /**
   * First page; the first of the document when absent.
   */
  public final Integer pageFrom;

  /**
   * Last page; the last of the document when absent.
   */
  public final Integer pageTo;

  /**
   * No check on the ends: pageFrom above pageTo, zero or negative pages pass through unchanged.
   */
  private CloudPrintPageRange(Builder builder) {
    this.pageFrom = builder.pageFrom;
    this.pageTo = builder.pageTo;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // pageFrom before pageTo, the order the Parcel constructor reads them in.
    dest.writeValue(pageFrom);
    dest.writeValue(pageTo);
  }

  public static final Parcelable.Creator<CloudPrintPageRange> CREATOR = new Parcelable.Creator<CloudPrintPageRange>() {
    @Override
    public CloudPrintPageRange createFromParcel(Parcel source) {
      return new CloudPrintPageRange(source);
    }

    @Override
    public CloudPrintPageRange[] newArray(int size) {
      return new CloudPrintPageRange[size];
    }
  };

  private CloudPrintPageRange(Parcel source) {
    this.pageFrom = (Integer) source.readValue(CLASS_LOADER);
    this.pageTo = (Integer) source.readValue(CLASS_LOADER);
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
    if (!(o instanceof CloudPrintPageRange))
      return false;
    CloudPrintPageRange other = (CloudPrintPageRange) o;
    // Null-safe for each end: a range from 3 with no end equals another from 3 with no end, but
    // not one that ends at 3.
    return (this.pageFrom == other.pageFrom || (this.pageFrom != null && this.pageFrom.equals(other.pageFrom)))
     && (this.pageTo == other.pageTo || (this.pageTo != null && this.pageTo.equals(other.pageTo)));
  }

  @Override
  public int hashCode() {
    int hashCode = 16777619;
    // An absent end adds 0, so every range with both ends null gets the same hash.
    hashCode ^= (pageFrom == null) ? 0 : pageFrom.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (pageTo == null) ? 0 : pageTo.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "CloudPrintPageRange{"
        + "pageFrom=" + pageFrom
        + ", pageTo=" + pageTo
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final Adapter<CloudPrintPageRange, Builder> ADAPTER = new CloudPrintPageRangeAdapter();

  public static final class Builder implements StructBuilder<CloudPrintPageRange> {
    private Integer pageFrom;

    private Integer pageTo;

    public Builder() {
    }

    public Builder(CloudPrintPageRange source) {
      this.pageFrom = source.pageFrom;
      this.pageTo = source.pageTo;
    }

    /**
     * Null is allowed and clears this end.
     */
    public Builder pageFrom(Integer pageFrom) {
      this.pageFrom = pageFrom;
      return this;
    }

    public Builder pageTo(Integer pageTo) {
      this.pageTo = pageTo;
      return this;
    }

    @Override
    public CloudPrintPageRange build() {
      // There are no required fields, so build() never throws.
      return new CloudPrintPageRange(this);
    }

    @Override
    public void reset() {
      this.pageFrom = null;
      this.pageTo = null;
    }
  }

  private static final class CloudPrintPageRangeAdapter implements Adapter<CloudPrintPageRange, Builder> {
    @Override
    public void write(Protocol protocol, CloudPrintPageRange struct) throws IOException {
      protocol.writeStructBegin("CloudPrintPageRange");
      // Only set ends are written; for pageFrom 3 and pageTo null the struct holds field 1 with
      // value 3 followed by the stop marker.
      if (struct.pageFrom != null) {
        protocol.writeFieldBegin("pageFrom", 1, TType.I32);
        protocol.writeI32(struct.pageFrom);
        protocol.writeFieldEnd();
      }
      if (struct.pageTo != null) {
        protocol.writeFieldBegin("pageTo", 2, TType.I32);
        protocol.writeI32(struct.pageTo);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public CloudPrintPageRange read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // Each end is read only when tagged I32; an end of another type is skipped and stays
            // whatever the builder held.
            if (field.typeId == TType.I32) {
              builder.pageFrom(protocol.readI32());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.I32) {
              builder.pageTo(protocol.readI32());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            // Unknown field ids are skipped whole so reading stays in step with the stream.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }

    @Override
    public CloudPrintPageRange read(Protocol protocol) throws IOException {
      // Starts from an empty Builder, so ends missing from the stream come out null.
      return read(protocol, new Builder());
    }
  }
}
