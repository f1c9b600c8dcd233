/*
 * Holds one cloud-print configuration response as an immutable value that can travel both as a
 * Thrift struct and as an Android Parcel. A mutable Builder collects the fields, and build()
 * rejects the result unless the four required fields (availableConfigs, printPreviewEnabled,
 * defaultConfigs, printer) are set. The nested adapter writes a struct field by field with Thrift
 * ids and reads one back into a Builder, skipping ids or types it does not expect. The Parcel path
 * is separate and relies only on writeToParcel and the Parcel constructor handling the fields in
 * the same order.
 */
package org.valrivik.plugin.cloudprint.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.MapMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.protocol.SetMetadata;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CloudPrintAvailableConfigResponse implements Struct, Parcelable {
  /**
   * Passed to every readValue call so the parcel can resolve the classes of nested values when a
   * response is unparceled.
   */
  private static final ClassLoader CLASS_LOADER = CloudPrintAvailableConfigResponse.class.getClassLoader();

  /**
   * Android looks up this static CREATOR to rebuild instances and arrays from a Parcel; it simply
   * forwards to the private Parcel constructor.
   */
  public static final Parcelable.Creator<CloudPrintAvailableConfigResponse> CREATOR = new Parcelable.Creator<CloudPrintAvailableConfigResponse>() {
    @Override
    public CloudPrintAvailableConfigResponse createFromParcel(Parcel in) {
      return new CloudPrintAvailableConfigResponse(in);
    }

    @Override
    public CloudPrintAvailableConfigResponse[] newArray(int size) {
      return new CloudPrintAvailableConfigResponse[size];
    }
  };

  /**
   * Single shared adapter used by write() below and by any code that reads this struct from a
   * protocol.
   */
  public static final Adapter<CloudPrintAvailableConfigResponse, Builder> ADAPTER = new CloudPrintAvailableConfigResponseAdapter();

  /**
   * Required, Thrift field id 1; never null on an instance produced by build().
   */
  public final Set<String> availableConfigs;

  /**
   * Optional, Thrift field id 7; null means the field was absent on the wire and is not written
   * back out.
   */
  public final Set<String> allowedMimeTypes;

  public final String supportedFormatsHelpString;

  /**
   * Optional 64-bit value, Thrift field id 9.
   */
  public final Long maxUploadFileSize;

  /**
   * Required, Thrift field id 2; equals and hashCode dereference it without a null check.
   */
  public final Boolean printPreviewEnabled;

  public final String printerOnTapUrl;

  /**
   * Required, Thrift field id 5, string keys to string values.
   */
  public final Map<String, String> defaultConfigs;

  /**
   * Optional, Thrift field id 6; each element is serialized by CloudPrintPrinter.ADAPTER.
   */
  public final List<CloudPrintPrinter> printers;

  /**
   * Required, Thrift field id 3.
   */
  public final String printer;

  /**
   * Collections are wrapped in unmodifiable views, not copied, so later changes to the builder's
   * own set, map or list objects stay visible through this instance. The optional collections are
   * null-checked first because the unmodifiable wrappers do not accept null, while the required
   * ones are known non-null after build().
   */
  private CloudPrintAvailableConfigResponse(Builder builder) {
    this.availableConfigs = Collections.unmodifiableSet(builder.availableConfigs);
    this.allowedMimeTypes = builder.allowedMimeTypes == null ? null : Collections.unmodifiableSet(builder.allowedMimeTypes);
    this.supportedFormatsHelpString = builder.supportedFormatsHelpString;
    this.maxUploadFileSize = builder.maxUploadFileSize;
    this.printPreviewEnabled = builder.printPreviewEnabled;
    this.printerOnTapUrl = builder.printerOnTapUrl;
    this.defaultConfigs = Collections.unmodifiableMap(builder.defaultConfigs);
    this.printers = builder.printers != null ? Collections.unmodifiableList(builder.printers) : null;
    this.printer = builder.printer;
  }

  @SuppressWarnings("unchecked")
  private CloudPrintAvailableConfigResponse(Parcel in) {
    this.availableConfigs = (Set<String>) in.readValue(CLASS_LOADER);
    this.allowedMimeTypes = (Set<String>) in.readValue(CLASS_LOADER);
    this.supportedFormatsHelpString = (String) in.readValue(CLASS_LOADER);
    this.maxUploadFileSize = (Long) in.readValue(CLASS_LOADER);
    this.printPreviewEnabled = (Boolean) in.readValue(CLASS_LOADER);
    this.printerOnTapUrl = (String) in.readValue(CLASS_LOADER);
    this.defaultConfigs = (Map<String, String>) in.readValue(CLASS_LOADER);
    this.printers = (List<CloudPrintPrinter>) in.readValue(CLASS_LOADER);
    this.printer = (String) in.readValue(CLASS_LOADER);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(availableConfigs);
    dest.writeValue(allowedMimeTypes);
    dest.writeValue(supportedFormatsHelpString);
    dest.writeValue(maxUploadFileSize);
    dest.writeValue(printPreviewEnabled);
    dest.writeValue(printerOnTapUrl);
    dest.writeValue(defaultConfigs);
    dest.writeValue(printers);
    dest.writeValue(printer);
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
    if (!(other instanceof CloudPrintAvailableConfigResponse)) return false;
    CloudPrintAvailableConfigResponse o = (CloudPrintAvailableConfigResponse) other;
    // Required fields call equals directly because build() guarantees they are non-null. Optional
    // fields match when both are the same reference (including both null), or when this side is
    // non-null and equal to the other.
    return (this.availableConfigs == o.availableConfigs || this.availableConfigs.equals(o.availableConfigs))
        && (this.allowedMimeTypes == o.allowedMimeTypes || (this.allowedMimeTypes != null && this.allowedMimeTypes.equals(o.allowedMimeTypes)))
        && (this.supportedFormatsHelpString == o.supportedFormatsHelpString || (this.supportedFormatsHelpString != null && this.supportedFormatsHelpString.equals(o.supportedFormatsHelpString)))
        && (this.maxUploadFileSize == o.maxUploadFileSize || (this.maxUploadFileSize != null && this.maxUploadFileSize.equals(o.maxUploadFileSize)))
        && (this.printPreviewEnabled == o.printPreviewEnabled || this.printPreviewEnabled.equals(o.printPreviewEnabled))
        && (this.printerOnTapUrl == o.printerOnTapUrl || (this.printerOnTapUrl != null && this.printerOnTapUrl.equals(o.printerOnTapUrl)))
        && (this.defaultConfigs == o.defaultConfigs || this.defaultConfigs.equals(o.defaultConfigs))
        && (this.printers == o.printers || (this.printers != null && this.printers.equals(o.printers)))
        && (this.printer == o.printer || this.printer.equals(o.printer));
  }

  @Override
  public int hashCode() {
    // Each field's hash is XORed in and then multiplied by the constant, so field order changes
    // the result. A null optional field XORs in 0, which leaves the hash unchanged before that
    // step's multiplication. Overflow simply wraps in int arithmetic.
    int hash = 16777619;
    hash ^= availableConfigs.hashCode();
    hash *= 0x811c9dc5;
    hash ^= (allowedMimeTypes == null) ? 0 : allowedMimeTypes.hashCode();
    hash *= 0x811c9dc5;
    hash ^= (supportedFormatsHelpString == null) ? 0 : supportedFormatsHelpString.hashCode();
    hash *= 0x811c9dc5;
    hash ^= (maxUploadFileSize == null) ? 0 : maxUploadFileSize.hashCode();
    hash *= 0x811c9dc5;
    hash ^= printPreviewEnabled.hashCode();
    hash *= 0x811c9dc5;
    hash ^= (printerOnTapUrl == null) ? 0 : printerOnTapUrl.hashCode();
    hash *= 0x811c9dc5;
    hash ^= defaultConfigs.hashCode();
    hash *= 0x811c9dc5;
    hash ^= (printers == null) ? 0 : printers.hashCode();
    hash *= 0x811c9dc5;
    hash ^= printer.hashCode();
    hash *= 0x811c9dc5;
    return hash;
  }

  @Override
  public String toString() {
    // Null optional fields print as "null" through string concatenation.
    return "CloudPrintAvailableConfigResponse{"
        + "availableConfigs=" + availableConfigs
        + ", allowedMimeTypes=" + allowedMimeTypes
        + ", supportedFormatsHelpString=" + supportedFormatsHelpString
        + ", maxUploadFileSize=" + maxUploadFileSize
        + ", printPreviewEnabled=" + printPreviewEnabled
        + ", printerOnTapUrl=" + printerOnTapUrl
        + ", defaultConfigs=" + defaultConfigs
        + ", printers=" + printers
        + ", printer=" + printer
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class CloudPrintAvailableConfigResponseAdapter implements Adapter<CloudPrintAvailableConfigResponse, Builder> {
    @Override
    public void write(Protocol protocol, CloudPrintAvailableConfigResponse struct) throws IOException {
      // Fields are emitted in id order 1, 7, 8, 9, 2, 4, 5, 6, 3 rather than ascending. read()
      // dispatches on the id, so this order does not matter when reading back. Required fields are
      // written unconditionally; optional ones are left out entirely when null.
      protocol.writeStructBegin("CloudPrintAvailableConfigResponse");
      protocol.writeFieldBegin("availableConfigs", 1, TType.SET);
      // The element type and count come first, then each string. An empty set writes a count of 0
      // and no elements.
      protocol.writeSetBegin(TType.STRING, struct.availableConfigs.size());
      for (String _item1 : struct.availableConfigs) {
        protocol.writeString(_item1);
      }
      protocol.writeSetEnd();
      protocol.writeFieldEnd();
      if (struct.allowedMimeTypes != null) {
        protocol.writeFieldBegin("allowedMimeTypes", 7, TType.SET);
        protocol.writeSetBegin(TType.STRING, struct.allowedMimeTypes.size());
        for (String _item1 : struct.allowedMimeTypes) {
          protocol.writeString(_item1);
        }
        protocol.writeSetEnd();
        protocol.writeFieldEnd();
      }
      if (struct.supportedFormatsHelpString != null) {
        protocol.writeFieldBegin("supportedFormatsHelpString", 8, TType.STRING);
        protocol.writeString(struct.supportedFormatsHelpString);
        protocol.writeFieldEnd();
      }
      if (struct.maxUploadFileSize != null) {
        protocol.writeFieldBegin("maxUploadFileSize", 9, TType.I64);
        protocol.writeI64(struct.maxUploadFileSize);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldBegin("printPreviewEnabled", 2, TType.BOOL);
      protocol.writeBool(struct.printPreviewEnabled);
      protocol.writeFieldEnd();
      if (struct.printerOnTapUrl != null) {
        protocol.writeFieldBegin("printerOnTapUrl", 4, TType.STRING);
        protocol.writeString(struct.printerOnTapUrl);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldBegin("defaultConfigs", 5, TType.MAP);
      // Each entry is written as its key string followed by its value string, matching the
      // pairwise reads in case 5 of read().
      protocol.writeMapBegin(TType.STRING, TType.STRING, struct.defaultConfigs.size());
      for (Map.Entry<String, String> _item1 : struct.defaultConfigs.entrySet()) {
        String _key2 = _item1.getKey();
        String _item2 = _item1.getValue();
        protocol.writeString(_key2);
        protocol.writeString(_item2);
      }
      protocol.writeMapEnd();
      protocol.writeFieldEnd();
      if (struct.printers != null) {
        protocol.writeFieldBegin("printers", 6, TType.LIST);
        // Elements are written as nested structs through the printer type's own adapter.
        protocol.writeListBegin(TType.STRUCT, struct.printers.size());
        for (CloudPrintPrinter _item1 : struct.printers) {
          CloudPrintPrinter.ADAPTER.write(protocol, _item1);
        }
        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      protocol.writeFieldBegin("printer", 3, TType.STRING);
      protocol.writeString(struct.printer);
      protocol.writeFieldEnd();
      // The stop marker ends the field sequence and is what the read loop breaks on.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public CloudPrintAvailableConfigResponse read(Protocol protocol, Builder builder) throws IOException {
      // Field headers are consumed until a STOP type appears, and each field is dispatched by its
      // id. An unknown id, or a known id with an unexpected type, is skipped with
      // ProtocolUtil.skip so the rest of the stream stays aligned. readFieldEnd closes every
      // field, whether it was read or skipped.
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.SET) {
              SetMetadata set1 = protocol.readSetBegin();
              // Capacity comes from the declared size, but duplicate strings collapse. For
              // example, a declared size of 3 holding "a", "a", "b" yields a two-element set.
              Set<String> _result1 = new HashSet<>(set1.size);
              for (int _i2 = 0; _i2 < set1.size; _i2++) {
                String _item1 = protocol.readString();
                _result1.add(_item1);
              }
              protocol.readSetEnd();
              builder.availableConfigs(_result1);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 7:
            if (field.typeId == TType.SET) {
              SetMetadata set1 = protocol.readSetBegin();
              // Built the same way as field 1; receiving this field sets the optional value, and
              // its absence leaves the builder's value as it was.
              Set<String> _result1 = new HashSet<>(set1.size);
              for (int _i2 = 0; _i2 < set1.size; _i2++) {
                String _item1 = protocol.readString();
                _result1.add(_item1);
              }
              protocol.readSetEnd();
              builder.allowedMimeTypes(_result1);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 8:
            if (field.typeId == TType.STRING) {
              String supportedFormatsHelpString = protocol.readString();
              builder.supportedFormatsHelpString(supportedFormatsHelpString);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 9:
            if (field.typeId == TType.I64) {
              // The primitive long is boxed when it is passed to the builder's Long setter.
              long maxUploadFileSize = protocol.readI64();
              builder.maxUploadFileSize(maxUploadFileSize);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.BOOL) {
              boolean printPreviewEnabled = protocol.readBool();
              builder.printPreviewEnabled(printPreviewEnabled);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == TType.STRING) {
              String printerOnTapUrl = protocol.readString();
              builder.printerOnTapUrl(printerOnTapUrl);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 5:
            if (field.typeId == TType.MAP) {
              MapMetadata map1 = protocol.readMapBegin();
              // If a key repeats, put overwrites it, so the later value wins and the map can end
              // up smaller than map1.size.
              Map<String, String> _result1 = new HashMap<>(map1.size);
              for (int _i2 = 0; _i2 < map1.size; _i2++) {
                String _key1 = protocol.readString();
                String _item1 = protocol.readString();
                _result1.put(_key1, _item1);
              }
              protocol.readMapEnd();
              builder.defaultConfigs(_result1);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 6:
            if (field.typeId == TType.LIST) {
              ListMetadata list1 = protocol.readListBegin();
              List<CloudPrintPrinter> _result1 = new ArrayList<>(list1.size);
              for (int _i2 = 0; _i2 < list1.size; _i2++) {
                // Each element consumes one full nested struct from the stream through the printer
                // adapter's own read loop.
                CloudPrintPrinter _item1 = CloudPrintPrinter.ADAPTER.read(protocol);
                _result1.add(_item1);
              }
              protocol.readListEnd();
              builder.printers(_result1);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.STRING) {
              String printer = protocol.readString();
              builder.printer(printer);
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
      // build() throws IllegalStateException if a required field never arrived. For example, a
      // stream with no field 3 fails on printer after the whole struct has been consumed.
      return builder.build();
    }

    @Override
    public CloudPrintAvailableConfigResponse read(Protocol protocol) throws IOException {
      // A fresh Builder per call keeps values from a previous read from leaking into this one.
      return read(protocol, new Builder());
    }
  }

  /**
   * A mutable, single-use-at-a-time collector. Setters for required fields reject null
   * immediately, while setters for optional fields accept null to clear them.
   */
  public static final class Builder implements StructBuilder<CloudPrintAvailableConfigResponse> {
    private Set<String> availableConfigs;

    private Set<String> allowedMimeTypes;

    private String supportedFormatsHelpString;

    private Long maxUploadFileSize;

    private Boolean printPreviewEnabled;

    private String printerOnTapUrl;

    private Map<String, String> defaultConfigs;

    private List<CloudPrintPrinter> printers;

    private String printer;

    public Builder() {
    }

    /**
     * Copies references only, so the builder starts out holding the source's unmodifiable
     * collections. Replacing them through the setters works, but they cannot be changed in place.
     */
    public Builder(CloudPrintAvailableConfigResponse source) {
      this.availableConfigs = source.availableConfigs;
      this.allowedMimeTypes = source.allowedMimeTypes;
      this.supportedFormatsHelpString = source.supportedFormatsHelpString;
      this.maxUploadFileSize = source.maxUploadFileSize;
      this.printPreviewEnabled = source.printPreviewEnabled;
      this.printerOnTapUrl = source.printerOnTapUrl;
      this.defaultConfigs = source.defaultConfigs;
      this.printers = source.printers;
      this.printer = source.printer;
    }

    /**
     * Fails fast with NullPointerException at the call site, whereas a field that is never set is
     * reported later by build() as IllegalStateException.
     */
    public Builder availableConfigs(Set<String> availableConfigs) {
      if (availableConfigs == null) {
        throw new NullPointerException("Required field 'availableConfigs' cannot be null");
      }
      this.availableConfigs = availableConfigs;
      return this;
    }

    public Builder allowedMimeTypes(Set<String> allowedMimeTypes) {
      this.allowedMimeTypes = allowedMimeTypes;
      return this;
    }

    public Builder supportedFormatsHelpString(String supportedFormatsHelpString) {
      this.supportedFormatsHelpString = supportedFormatsHelpString;
      return this;
    }

    public Builder maxUploadFileSize(Long maxUploadFileSize) {
      this.maxUploadFileSize = maxUploadFileSize;
      return this;
    }

    /**
     * Same fail-fast null rule as the other required setters.
     */
    public Builder printPreviewEnabled(Boolean printPreviewEnabled) {
      if (printPreviewEnabled == null) {
        throw new NullPointerException("Required field 'printPreviewEnabled' cannot be null");
      }
      this.printPreviewEnabled = printPreviewEnabled;
      return this;
    }

    public Builder printerOnTapUrl(String printerOnTapUrl) {
      this.printerOnTapUrl = printerOnTapUrl;
      return this;
    }

    /**
     * Same fail-fast null rule as the other required setters.
     */
    public Builder defaultConfigs(Map<String, String> defaultConfigs) {
      if (defaultConfigs == null) {
        throw new NullPointerException("Required field 'defaultConfigs' cannot be null");
      }
      this.defaultConfigs = defaultConfigs;
      return this;
    }

    public Builder printers(List<CloudPrintPrinter> printers) {
      this.printers = printers;
      return this;
    }

    /**
     * Same fail-fast null rule as the other required setters.
     */
    public Builder printer(String printer) {
      if (printer == null) {
        throw new NullPointerException("Required field 'printer' cannot be null");
      }
      this.printer = printer;
      return this;
    }

    @Override
    public CloudPrintAvailableConfigResponse build() {
      if (availableConfigs == null) {
        throw new IllegalStateException("Required field 'availableConfigs' is missing");
      }
      if (printPreviewEnabled == null) {
        throw new IllegalStateException("Required field 'printPreviewEnabled' is missing");
      }
      if (defaultConfigs == null) {
        throw new IllegalStateException("Required field 'defaultConfigs' is missing");
      }
      if (printer == null) {
        throw new IllegalStateException("Required field 'printer' is missing");
      }
      return new CloudPrintAvailableConfigResponse(this);
    }

    @Override
    public void reset() {
      this.availableConfigs = null;
      this.allowedMimeTypes = null;
      this.supportedFormatsHelpString = null;
      this.maxUploadFileSize = null;
      this.printPreviewEnabled = null;
      this.printerOnTapUrl = null;
      this.defaultConfigs = null;
      this.printers = null;
      this.printer = null;
    }
  }
}
