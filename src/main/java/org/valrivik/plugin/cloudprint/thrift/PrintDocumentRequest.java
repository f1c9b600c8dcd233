/*
 * Carries the options of one print or preview request as an immutable value, with an Android
 * Parcel form and a Thrift form. Only documentId is required: Builder.documentId rejects null and
 * build() fails when it was never set, while the twelve other fields stay null when unset. The
 * three nested option groups go through the adapters of CloudPrintMultipleCopies,
 * CloudPrintPageRange and CloudPrintMultiPageConfig, and the remaining option types are written as
 * their int value. ADAPTER.read rebuilds the request from those fields and fails on an option
 * number it cannot map, but it skips unknown ids and fields with the wrong wire type.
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
 * Asks to print (or preview) an uploaded document with the chosen options.
 */
public final class PrintDocumentRequest implements Struct, Parcelable {
  /**
   * readValue uses this loader to resolve the nested CloudPrint types when unparceling.
   */
  private static final ClassLoader CLASS_LOADER = PrintDocumentRequest.class.getClassLoader();

  /**
   * The uploaded document.
   */
  public final Long documentId;

  /**
   * The chosen printer, when there is a choice.
   */
  public final String printerId;

  /**
   * Number of copies.
   */
  public final CloudPrintMultipleCopies multipleCopies;

  /**
   * Pages to print; all pages when absent.
   */
  public final CloudPrintPageRange pageSelection;

  /**
   * Color or black and white.
   */
  public final CloudPrintColorConfig colorConfig;

  /**
   * Duplex binding edge; single-sided when absent.
   */
  public final CloudPrintDoubleSidedConfig doubleSided;

  /**
   * Page orientation.
   */
  public final CloudPrintOrientation orientation;

  /**
   * Pages per sheet and their layout.
   */
  public final CloudPrintMultiPageConfig multiPageConfig;

  /**
   * Stapling; none when absent.
   */
  public final CloudPrintStaplingConfig staplingConfig;

  /**
   * Hole punching; none when absent.
   */
  public final CloudPrintHolePunchingConfig holePunchingConfig;

  /**
   * Booklet; none when absent.
   */
  public final CloudPrintBookletConfig bookletConfig;

  /**
   * Paper size.
   */
  public final CloudPrintPaperSize paperSize;

  /**
   * Password of an encrypted document.
   */
  public final String decryptionPassword;

  /**
   * Takes builder values as they stand; build() has already checked documentId.
   */
  private PrintDocumentRequest(Builder builder) {
    this.documentId = builder.documentId;
    this.printerId = builder.printerId;
    this.multipleCopies = builder.multipleCopies;
    this.pageSelection = builder.pageSelection;
    this.colorConfig = builder.colorConfig;
    this.doubleSided = builder.doubleSided;
    this.orientation = builder.orientation;
    this.multiPageConfig = builder.multiPageConfig;
    this.staplingConfig = builder.staplingConfig;
    this.holePunchingConfig = builder.holePunchingConfig;
    this.bookletConfig = builder.bookletConfig;
    this.paperSize = builder.paperSize;
    this.decryptionPassword = builder.decryptionPassword;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The order must match the Parcel constructor, which reads by position. writeValue tags each
    // value with its type, so null options survive the round trip. A nested option object whose
    // type Parcel cannot write makes writeValue throw.
    dest.writeValue(documentId);
    dest.writeValue(printerId);
    dest.writeValue(multipleCopies);
    dest.writeValue(pageSelection);
    dest.writeValue(colorConfig);
    dest.writeValue(doubleSided);
    dest.writeValue(orientation);
    dest.writeValue(multiPageConfig);
    dest.writeValue(staplingConfig);
    dest.writeValue(holePunchingConfig);
    dest.writeValue(bookletConfig);
    dest.writeValue(paperSize);
    dest.writeValue(decryptionPassword);
  }

  /**
   * Android looks up this public static field by the name CREATOR to unparcel the type.
   */
  public static final Parcelable.Creator<PrintDocumentRequest> CREATOR = new Parcelable.Creator<PrintDocumentRequest>() {
    @Override
    public PrintDocumentRequest createFromParcel(Parcel source) {
      return new PrintDocumentRequest(source);
    }

    @Override
    public PrintDocumentRequest[] newArray(int size) {
      return new PrintDocumentRequest[size];
    }
  };

  /**
   * Reads in the same order writeToParcel wrote. No build() check runs here, so documentId is
   * taken as whatever the parcel holds.
   */
  private PrintDocumentRequest(Parcel source) {
    this.documentId = (Long) source.readValue(CLASS_LOADER);
    this.printerId = (String) source.readValue(CLASS_LOADER);
    this.multipleCopies = (CloudPrintMultipleCopies) source.readValue(CLASS_LOADER);
    this.pageSelection = (CloudPrintPageRange) source.readValue(CLASS_LOADER);
    this.colorConfig = (CloudPrintColorConfig) source.readValue(CLASS_LOADER);
    this.doubleSided = (CloudPrintDoubleSidedConfig) source.readValue(CLASS_LOADER);
    this.orientation = (CloudPrintOrientation) source.readValue(CLASS_LOADER);
    this.multiPageConfig = (CloudPrintMultiPageConfig) source.readValue(CLASS_LOADER);
    this.staplingConfig = (CloudPrintStaplingConfig) source.readValue(CLASS_LOADER);
    this.holePunchingConfig = (CloudPrintHolePunchingConfig) source.readValue(CLASS_LOADER);
    this.bookletConfig = (CloudPrintBookletConfig) source.readValue(CLASS_LOADER);
    this.paperSize = (CloudPrintPaperSize) source.readValue(CLASS_LOADER);
    this.decryptionPassword = (String) source.readValue(CLASS_LOADER);
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are reported.
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null)
      return false;
    if (!(o instanceof PrintDocumentRequest))
      return false;
    PrintDocumentRequest other = (PrintDocumentRequest) o;
    // documentId is dereferenced without a null check; each optional field uses the null-safe
    // form, where == also makes two nulls equal. For example, a printerId of null against "p"
    // fails ==, and the null check then yields false. Nested options compare by their own equals.
    return (this.documentId == other.documentId || this.documentId.equals(other.documentId))
     && (this.printerId == other.printerId || (this.printerId != null && this.printerId.equals(other.printerId)))
     && (this.multipleCopies == other.multipleCopies || (this.multipleCopies != null && this.multipleCopies.equals(other.multipleCopies)))
     && (this.pageSelection == other.pageSelection || (this.pageSelection != null && this.pageSelection.equals(other.pageSelection)))
     && (this.colorConfig == other.colorConfig || (this.colorConfig != null && this.colorConfig.equals(other.colorConfig)))
     && (this.doubleSided == other.doubleSided || (this.doubleSided != null && this.doubleSided.equals(other.doubleSided)))
     && (this.orientation == other.orientation || (this.orientation != null && this.orientation.equals(other.orientation)))
     && (this.multiPageConfig == other.multiPageConfig || (this.multiPageConfig != null && this.multiPageConfig.equals(other.multiPageConfig)))
     && (this.staplingConfig == other.staplingConfig || (this.staplingConfig != null && this.staplingConfig.equals(other.staplingConfig)))
     && (this.holePunchingConfig == other.holePunchingConfig || (this.holePunchingConfig != null && this.holePunchingConfig.equals(other.holePunchingConfig)))
     && (this.bookletConfig == other.bookletConfig || (this.bookletConfig != null && this.bookletConfig.equals(other.bookletConfig)))
     && (this.paperSize == other.paperSize || (this.paperSize != null && this.paperSize.equals(other.paperSize)))
     && (this.decryptionPassword == other.decryptionPassword || (this.decryptionPassword != null && this.decryptionPassword.equals(other.decryptionPassword)));
  }

  @Override
  public int hashCode() {
    // The same XOR-then-multiply fold runs over all thirteen fields, and a null optional field
    // XORs in 0. With only documentId set, the result is (16777619 ^ documentId.hashCode())
    // multiplied by the constant thirteen times in wrapping 32-bit arithmetic. Long.hashCode folds
    // the high and low 32 bits together.
    int hashCode = 16777619;
    hashCode ^= documentId.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (printerId == null) ? 0 : printerId.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (multipleCopies == null) ? 0 : multipleCopies.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (pageSelection == null) ? 0 : pageSelection.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (colorConfig == null) ? 0 : colorConfig.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (doubleSided == null) ? 0 : doubleSided.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (orientation == null) ? 0 : orientation.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (multiPageConfig == null) ? 0 : multiPageConfig.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (staplingConfig == null) ? 0 : staplingConfig.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (holePunchingConfig == null) ? 0 : holePunchingConfig.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (bookletConfig == null) ? 0 : bookletConfig.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (paperSize == null) ? 0 : paperSize.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (decryptionPassword == null) ? 0 : decryptionPassword.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "PrintDocumentRequest{"
        + "documentId=" + documentId
        + ", printerId=" + printerId
        + ", multipleCopies=" + multipleCopies
        + ", pageSelection=" + pageSelection
        + ", colorConfig=" + colorConfig
        + ", doubleSided=" + doubleSided
        + ", orientation=" + orientation
        + ", multiPageConfig=" + multiPageConfig
        + ", staplingConfig=" + staplingConfig
        + ", holePunchingConfig=" + holePunchingConfig
        + ", bookletConfig=" + bookletConfig
        + ", paperSize=" + paperSize
        + ", decryptionPassword=" + decryptionPassword
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    // Delegates to ADAPTER, so the wire layout is kept in one place.
    ADAPTER.write(protocol, this);
  }

  public static final Adapter<PrintDocumentRequest, Builder> ADAPTER = new PrintDocumentRequestAdapter();

  /**
   * Collects request fields. Only documentId is validated. The other setters accept null, which
   * clears an option, for instance to drop one copied by Builder(source).
   */
  public static final class Builder implements StructBuilder<PrintDocumentRequest> {
    private Long documentId;

    private String printerId;

    private CloudPrintMultipleCopies multipleCopies;

    private CloudPrintPageRange pageSelection;

    private CloudPrintColorConfig colorConfig;

    private CloudPrintDoubleSidedConfig doubleSided;

    private CloudPrintOrientation orientation;

    private CloudPrintMultiPageConfig multiPageConfig;

    private CloudPrintStaplingConfig staplingConfig;

    private CloudPrintHolePunchingConfig holePunchingConfig;

    private CloudPrintBookletConfig bookletConfig;

    private CloudPrintPaperSize paperSize;

    private String decryptionPassword;

    public Builder() {
    }

    /**
     * Copies references from an existing request, so a few options can be changed and rebuilt; the
     * nested option objects are shared with the source.
     */
    public Builder(PrintDocumentRequest source) {
      this.documentId = source.documentId;
      this.printerId = source.printerId;
      this.multipleCopies = source.multipleCopies;
      this.pageSelection = source.pageSelection;
      this.colorConfig = source.colorConfig;
      this.doubleSided = source.doubleSided;
      this.orientation = source.orientation;
      this.multiPageConfig = source.multiPageConfig;
      this.staplingConfig = source.staplingConfig;
      this.holePunchingConfig = source.holePunchingConfig;
      this.bookletConfig = source.bookletConfig;
      this.paperSize = source.paperSize;
      this.decryptionPassword = source.decryptionPassword;
    }

    public Builder documentId(Long documentId) {
      // An explicit null throws NullPointerException here; a documentId never set makes build()
      // throw IllegalStateException instead.
      if (documentId == null) {
        throw new NullPointerException("Required field 'documentId' cannot be null");
      }
      this.documentId = documentId;
      return this;
    }

    /**
     * Null is accepted and means no printer chosen; write then leaves out field 2.
     */
    public Builder printerId(String printerId) {
      this.printerId = printerId;
      return this;
    }

    public Builder multipleCopies(CloudPrintMultipleCopies multipleCopies) {
      this.multipleCopies = multipleCopies;
      return this;
    }

    public Builder pageSelection(CloudPrintPageRange pageSelection) {
      this.pageSelection = pageSelection;
      return this;
    }

    public Builder colorConfig(CloudPrintColorConfig colorConfig) {
      this.colorConfig = colorConfig;
      return this;
    }

    public Builder doubleSided(CloudPrintDoubleSidedConfig doubleSided) {
      this.doubleSided = doubleSided;
      return this;
    }

    public Builder orientation(CloudPrintOrientation orientation) {
      this.orientation = orientation;
      return this;
    }

    public Builder multiPageConfig(CloudPrintMultiPageConfig multiPageConfig) {
      this.multiPageConfig = multiPageConfig;
      return this;
    }

    public Builder staplingConfig(CloudPrintStaplingConfig staplingConfig) {
      this.staplingConfig = staplingConfig;
      return this;
    }

    public Builder holePunchingConfig(CloudPrintHolePunchingConfig holePunchingConfig) {
      this.holePunchingConfig = holePunchingConfig;
      return this;
    }

    public Builder bookletConfig(CloudPrintBookletConfig bookletConfig) {
      this.bookletConfig = bookletConfig;
      return this;
    }

    public Builder paperSize(CloudPrintPaperSize paperSize) {
      this.paperSize = paperSize;
      return this;
    }

    public Builder decryptionPassword(String decryptionPassword) {
      this.decryptionPassword = decryptionPassword;
      return this;
    }

    @Override
    public PrintDocumentRequest build() {
      // documentId is the only field build() insists on.
      if (documentId == null) {
        throw new IllegalStateException("Required field 'documentId' is missing");
      }
      return new PrintDocumentRequest(this);
    }

    @Override
    public void reset() {
      this.documentId = null;
      this.printerId = null;
      this.multipleCopies = null;
      this.pageSelection = null;
      this.colorConfig = null;
      this.doubleSided = null;
      this.orientation = null;
      this.multiPageConfig = null;
      this.staplingConfig = null;
      this.holePunchingConfig = null;
      this.bookletConfig = null;
      this.paperSize = null;
      this.decryptionPassword = null;
    }
  }

  private static final class PrintDocumentRequestAdapter implements Adapter<PrintDocumentRequest, Builder> {
    @Override
    public void write(Protocol protocol, PrintDocumentRequest struct) throws IOException {
      // documentId goes out unconditionally as field 1, and each later field only when non-null.
      // Ids and wire types here must match the cases in read.
      protocol.writeStructBegin("PrintDocumentRequest");
      protocol.writeFieldBegin("documentId", 1, TType.I64);
      protocol.writeI64(struct.documentId);
      protocol.writeFieldEnd();
      if (struct.printerId != null) {
        protocol.writeFieldBegin("printerId", 2, TType.STRING);
        protocol.writeString(struct.printerId);
        protocol.writeFieldEnd();
      }
      // The nested struct is written by its own adapter between field begin and end, so its fields
      // nest inside field 3.
      if (struct.multipleCopies != null) {
        protocol.writeFieldBegin("multipleCopies", 3, TType.STRUCT);
        CloudPrintMultipleCopies.ADAPTER.write(protocol, struct.multipleCopies);
        protocol.writeFieldEnd();
      }
      if (struct.pageSelection != null) {
        protocol.writeFieldBegin("pageSelection", 4, TType.STRUCT);
        CloudPrintPageRange.ADAPTER.write(protocol, struct.pageSelection);
        protocol.writeFieldEnd();
      }
      if (struct.colorConfig != null) {
        // The option is sent as its int value in an I32 field; read maps that number back through
        // findByValue.
        protocol.writeFieldBegin("colorConfig", 5, TType.I32);
        protocol.writeI32(struct.colorConfig.value);
        protocol.writeFieldEnd();
      }
      if (struct.doubleSided != null) {
        protocol.writeFieldBegin("doubleSided", 6, TType.I32);
        protocol.writeI32(struct.doubleSided.value);
        protocol.writeFieldEnd();
      }
      if (struct.orientation != null) {
        protocol.writeFieldBegin("orientation", 7, TType.I32);
        protocol.writeI32(struct.orientation.value);
        protocol.writeFieldEnd();
      }
      if (struct.multiPageConfig != null) {
        protocol.writeFieldBegin("multiPageConfig", 8, TType.STRUCT);
        CloudPrintMultiPageConfig.ADAPTER.write(protocol, struct.multiPageConfig);
        protocol.writeFieldEnd();
      }
      if (struct.staplingConfig != null) {
        protocol.writeFieldBegin("staplingConfig", 9, TType.I32);
        protocol.writeI32(struct.staplingConfig.value);
        protocol.writeFieldEnd();
      }
      if (struct.holePunchingConfig != null) {
        protocol.writeFieldBegin("holePunchingConfig", 10, TType.I32);
        protocol.writeI32(struct.holePunchingConfig.value);
        protocol.writeFieldEnd();
      }
      if (struct.bookletConfig != null) {
        protocol.writeFieldBegin("bookletConfig", 11, TType.I32);
        protocol.writeI32(struct.bookletConfig.value);
        protocol.writeFieldEnd();
      }
      if (struct.paperSize != null) {
        protocol.writeFieldBegin("paperSize", 12, TType.I32);
        protocol.writeI32(struct.paperSize.value);
        protocol.writeFieldEnd();
      }
      if (struct.decryptionPassword != null) {
        protocol.writeFieldBegin("decryptionPassword", 13, TType.STRING);
        protocol.writeString(struct.decryptionPassword);
        protocol.writeFieldEnd();
      }
      // The stop marker closes the struct and ends the read loop.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    /**
     * A caller-supplied builder keeps its earlier values for any field the input lacks, so reset
     * it first when reusing it.
     */
    @Override
    public PrintDocumentRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      // Reads field headers until STOP; fields may come in any order, and a repeated id overwrites
      // the earlier value.
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // A wrong wire type is skipped, so documentId may stay unset and build() then throws
            // IllegalStateException.
            if (field.typeId == TType.I64) {
              builder.documentId(protocol.readI64());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.STRING) {
              builder.printerId(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.STRUCT) {
              // The nested adapter reads the whole nested struct, through its own stop marker,
              // before this field ends.
              builder.multipleCopies(CloudPrintMultipleCopies.ADAPTER.read(protocol));
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == TType.STRUCT) {
              builder.pageSelection(CloudPrintPageRange.ADAPTER.read(protocol));
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 5:
            if (field.typeId == TType.I32) {
              // Any number findByValue cannot map gives null, and read aborts with a
              // PROTOCOL_ERROR ThriftException. An unknown field id, by contrast, is only skipped.
              // The later option cases follow this same pattern.
              int temp = protocol.readI32();
              CloudPrintColorConfig tempEnum = CloudPrintColorConfig.findByValue(temp);
              if (tempEnum == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type CloudPrintColorConfig: " + temp);
              }
              builder.colorConfig(tempEnum);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 6:
            if (field.typeId == TType.I32) {
              int temp = protocol.readI32();
              CloudPrintDoubleSidedConfig tempEnum = CloudPrintDoubleSidedConfig.findByValue(temp);
              if (tempEnum == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type CloudPrintDoubleSidedConfig: " + temp);
              }
              builder.doubleSided(tempEnum);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 7:
            if (field.typeId == TType.I32) {
              int temp = protocol.readI32();
              CloudPrintOrientation tempEnum = CloudPrintOrientation.findByValue(temp);
              if (tempEnum == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type CloudPrintOrientation: " + temp);
              }
              builder.orientation(tempEnum);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 8:
            if (field.typeId == TType.STRUCT) {
              builder.multiPageConfig(CloudPrintMultiPageConfig.ADAPTER.read(protocol));
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 9:
            if (field.typeId == TType.I32) {
              int temp = protocol.readI32();
              CloudPrintStaplingConfig tempEnum = CloudPrintStaplingConfig.findByValue(temp);
              if (tempEnum == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type CloudPrintStaplingConfig: " + temp);
              }
              builder.staplingConfig(tempEnum);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 10:
            if (field.typeId == TType.I32) {
              int temp = protocol.readI32();
              CloudPrintHolePunchingConfig tempEnum = CloudPrintHolePunchingConfig.findByValue(temp);
              if (tempEnum == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type CloudPrintHolePunchingConfig: " + temp);
              }
              builder.holePunchingConfig(tempEnum);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 11:
            if (field.typeId == TType.I32) {
              int temp = protocol.readI32();
              CloudPrintBookletConfig tempEnum = CloudPrintBookletConfig.findByValue(temp);
              if (tempEnum == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type CloudPrintBookletConfig: " + temp);
              }
              builder.bookletConfig(tempEnum);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 12:
            if (field.typeId == TType.I32) {
              int temp = protocol.readI32();
              CloudPrintPaperSize tempEnum = CloudPrintPaperSize.findByValue(temp);
              if (tempEnum == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type CloudPrintPaperSize: " + temp);
              }
              builder.paperSize(tempEnum);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 13:
            if (field.typeId == TType.STRING) {
              builder.decryptionPassword(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            // Unknown field ids are skipped, value included, without error.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        // Runs after every field, including skipped ones, so that protocols which frame fields
        // stay in step.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throws IllegalStateException if documentId never arrived. When an earlier option check
      // throws, the builder keeps the values read so far.
      return builder.build();
    }

    @Override
    public PrintDocumentRequest read(Protocol protocol) throws IOException {
      // A fresh Builder per call keeps values from one read out of the next.
      return read(protocol, new Builder());
    }
  }
}
