/*
 * Pairs a pages-per-sheet count with a page order, both required, and carries them through an
 * Android Parcel or a Thrifty Protocol. Values enter through the Builder, whose setters reject
 * null and whose build() rejects a missing field, then stay fixed in the struct. On the protocol
 * each enum travels as its int value and is mapped back with findByValue; an int with no matching
 * constant aborts the read with a protocol error. writeToParcel and the Parcel constructor must
 * keep nbPagesPerSheet before layout.
 */
package org.valrivik.plugin.cloudprint.thrift;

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

/**
 * Several pages on one sheet.
 */
public final class CloudPrintMultiPageConfig implements Struct, Parcelable {
  private static final ClassLoader CLASS_LOADER = CloudPrintMultiPageConfig.class.getClassLoader();

  /**
   * Pages per sheet.
   */
  public final CloudPrintNbPagesPerSheet nbPagesPerSheet;

  /**
   * Order of the pages on the sheet.
   */
  public final CloudPrintMultiPageLayout layout;

  /**
   * Takes both enums from the builder; build() has already checked that neither is null.
   */
  private CloudPrintMultiPageConfig(Builder builder) {
    this.nbPagesPerSheet = builder.nbPagesPerSheet;
    this.layout = builder.layout;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Written in this order and read back in the same order by the Parcel constructor.
    dest.writeValue(nbPagesPerSheet);
    dest.writeValue(layout);
  }

  public static final Parcelable.Creator<CloudPrintMultiPageConfig> CREATOR = new Parcelable.Creator<CloudPrintMultiPageConfig>() {
    @Override
    public CloudPrintMultiPageConfig createFromParcel(Parcel source) {
      return new CloudPrintMultiPageConfig(source);
    }

    @Override
    public CloudPrintMultiPageConfig[] newArray(int size) {
      return new CloudPrintMultiPageConfig[size];
    }
  };

  private CloudPrintMultiPageConfig(Parcel source) {
    // The casts must follow the order of writeToParcel; reading layout first would try to cast a
    // pages-per-sheet constant to the layout enum and throw ClassCastException.
    this.nbPagesPerSheet = (CloudPrintNbPagesPerSheet) source.readValue(CLASS_LOADER);
    this.layout = (CloudPrintMultiPageLayout) source.readValue(CLASS_LOADER);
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
    if (!(o instanceof CloudPrintMultiPageConfig))
      return false;
    CloudPrintMultiPageConfig other = (CloudPrintMultiPageConfig) o;
    // Both fields are set by build(), so they are compared without null guards; for enum constants
    // equals is identity, so each test amounts to ==.
    return (this.nbPagesPerSheet == other.nbPagesPerSheet || this.nbPagesPerSheet.equals(other.nbPagesPerSheet))
     && (this.layout == other.layout || this.layout.equals(other.layout));
  }

  @Override
  public int hashCode() {
    // Folds each field in a fixed order: XOR in the field's hash, then multiply; changing the
    // order of the two steps or fields changes every hash.
    int hashCode = 16777619;
    hashCode ^= nbPagesPerSheet.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= layout.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "CloudPrintMultiPageConfig{"
        + "nbPagesPerSheet=" + nbPagesPerSheet
        + ", layout=" + layout
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final Adapter<CloudPrintMultiPageConfig, Builder> ADAPTER = new CloudPrintMultiPageConfigAdapter();

  public static final class Builder implements StructBuilder<CloudPrintMultiPageConfig> {
    private CloudPrintNbPagesPerSheet nbPagesPerSheet;

    private CloudPrintMultiPageLayout layout;

    public Builder() {
    }

    public Builder(CloudPrintMultiPageConfig source) {
      this.nbPagesPerSheet = source.nbPagesPerSheet;
      this.layout = source.layout;
    }

    /**
     * Rejects null at once with NullPointerException, so a null can't sit in the builder until
     * build().
     */
    public Builder nbPagesPerSheet(CloudPrintNbPagesPerSheet nbPagesPerSheet) {
      if (nbPagesPerSheet == null) {
        throw new NullPointerException("Required field 'nbPagesPerSheet' cannot be null");
      }
      this.nbPagesPerSheet = nbPagesPerSheet;
      return this;
    }

    public Builder layout(CloudPrintMultiPageLayout layout) {
      if (layout == null) {
        throw new NullPointerException("Required field 'layout' cannot be null");
      }
      this.layout = layout;
      return this;
    }

    @Override
    public CloudPrintMultiPageConfig build() {
      // Both checks run before construction; a Builder with only nbPagesPerSheet set fails here
      // with an IllegalStateException naming layout.
      if (nbPagesPerSheet == null) {
        throw new IllegalStateException("Required field 'nbPagesPerSheet' is missing");
      }
      if (layout == null) {
        throw new IllegalStateException("Required field 'layout' is missing");
      }
      return new CloudPrintMultiPageConfig(this);
    }

    @Override
    public void reset() {
      // Clears both fields so the builder can be reused; build() right after reset fails on
      // nbPagesPerSheet first.
      this.nbPagesPerSheet = null;
      this.layout = null;
    }
  }

  private static final class CloudPrintMultiPageConfigAdapter implements Adapter<CloudPrintMultiPageConfig, Builder> {
    @Override
    public void write(Protocol protocol, CloudPrintMultiPageConfig struct) throws IOException {
      protocol.writeStructBegin("CloudPrintMultiPageConfig");
      // Both fields are always written, each as its enum's value field rather than its ordinal:
      // FOUR goes out as 4 and SIXTEEN as 16.
      protocol.writeFieldBegin("nbPagesPerSheet", 1, TType.I32);
      protocol.writeI32(struct.nbPagesPerSheet.value);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("layout", 2, TType.I32);
      protocol.writeI32(struct.layout.value);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public CloudPrintMultiPageConfig read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.I32) {
              int temp = protocol.readI32();
              // Maps the int back through findByValue: 9 yields NINE, while 5 has no constant and
              // the read throws PROTOCOL_ERROR instead of storing null.
              CloudPrintNbPagesPerSheet tempEnum = CloudPrintNbPagesPerSheet.findByValue(temp);
              if (tempEnum == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type CloudPrintNbPagesPerSheet: " + temp);
              }
              builder.nbPagesPerSheet(tempEnum);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.I32) {
              int temp = protocol.readI32();
              // Same mapping for the layout: values 1 to 4 are accepted, any other aborts the
              // read.
              CloudPrintMultiPageLayout tempEnum = CloudPrintMultiPageLayout.findByValue(temp);
              if (tempEnum == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type CloudPrintMultiPageLayout: " + temp);
              }
              builder.layout(tempEnum);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          // Fields with ids this reader doesn't know are skipped whole, so extra fields in the
          // stream don't stop the read.
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // build() enforces the required fields here: a stream that lacks field 1 or 2, or carries
      // one with a type other than I32, ends in IllegalStateException.
      return builder.build();
    }

    @Override
    public CloudPrintMultiPageConfig read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }
}
