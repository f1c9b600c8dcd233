/*
 * Holds one required string, fileUrl, and carries it across two encodings: Thrift through the
 * nested adapter, and Android Parcel through CREATOR and writeToParcel. Apart from Parcel
 * restoring, instances come from Builder, whose setter and build both reject a missing fileUrl, so
 * a struct made that way always has a non-null value. The adapter's read fills a Builder field by
 * field and calls build only after the stop marker, so a stream without a string field 1 ends in
 * IllegalStateException.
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

public final class MoodlePrintFileRequest2 implements Struct, Parcelable {
  /**
   * Passed to Parcel.readValue so the parcel can resolve classes while restoring the field.
   */
  private static final ClassLoader CLASS_LOADER = MoodlePrintFileRequest2.class.getClassLoader();

  public static final Adapter<MoodlePrintFileRequest2, Builder> ADAPTER = new MoodlePrintFileRequest2Adapter();

  public static final Parcelable.Creator<MoodlePrintFileRequest2> CREATOR = new Parcelable.Creator<MoodlePrintFileRequest2>() {
    public MoodlePrintFileRequest2 createFromParcel(Parcel in) {
      return new MoodlePrintFileRequest2(in);
    }

    public MoodlePrintFileRequest2[] newArray(int size) {
      return new MoodlePrintFileRequest2[size];
    }
  };

  public final String fileUrl;

  /**
   * Reads exactly one value, matching the single writeValue in writeToParcel; reads and writes
   * must stay in the same count and order. This path does not pass through Builder, so its null
   * checks are not applied here.
   */
  private MoodlePrintFileRequest2(Parcel in) {
    this.fileUrl = (String) in.readValue(CLASS_LOADER);
  }

  private MoodlePrintFileRequest2(Builder builder) {
    this.fileUrl = builder.fileUrl;
  }

  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.fileUrl);
  }

  /**
   * A null or non-MoodlePrintFileRequest2 argument returns false before the cast; otherwise
   * fileUrl is compared by reference first, then by String.equals.
   */
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof MoodlePrintFileRequest2)) return false;
    MoodlePrintFileRequest2 that = (MoodlePrintFileRequest2) other;
    return (this.fileUrl == that.fileUrl || this.fileUrl.equals(that.fileUrl));
  }

  public int hashCode() {
    // XORs the string's hash into a fixed seed, then multiplies by a fixed constant, with int
    // overflow wrapping. Equal fileUrl strings always give the same result, in line with equals.
    return ((16777619 ^ this.fileUrl.hashCode()) * -2128831035);
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("MoodlePrintFileRequest2{");
    builder.append("fileUrl=").append(this.fileUrl);
    builder.append("}");
    return builder.toString();
  }

  /**
   * Delegates to the shared ADAPTER, so Thrift output is the same whether writing starts from the
   * struct or from the adapter.
   */
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public int describeContents() {
    return 0;
  }

  private static final class MoodlePrintFileRequest2Adapter implements Adapter<MoodlePrintFileRequest2, Builder> {
    public void write(Protocol protocol, MoodlePrintFileRequest2 struct) throws IOException {
      protocol.writeStructBegin("MoodlePrintFileRequest2");
      // Written without a null check as field id 1 with string type, relying on Builder having
      // guaranteed a value.
      protocol.writeFieldBegin("fileUrl", 1, TType.STRING);
      protocol.writeString(struct.fileUrl);
      protocol.writeFieldEnd();
      // The stop marker ends the field list; read loops until it sees this marker.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    public MoodlePrintFileRequest2 read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata schemeField = protocol.readFieldBegin();
        if (schemeField.typeId == TType.STOP) {
          break;
        }
        switch (schemeField.fieldId) {
          case 1:
            // A field 1 of any other type is skipped, leaving fileUrl unset, so build throws
            // unless a later field 1 string sets it.
            if (schemeField.typeId == TType.STRING) {
              builder.fileUrl(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, schemeField.typeId);
            }
            break;
          // Unknown field ids are skipped, so data carrying extra fields still reads.
          default:
            ProtocolUtil.skip(protocol, schemeField.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }

    /**
     * Starts from a fresh Builder; the two-argument form lets a caller pass in one of its own.
     */
    public MoodlePrintFileRequest2 read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }

  public static final class Builder implements StructBuilder<MoodlePrintFileRequest2> {
    private String fileUrl;

    public Builder() {
    }

    public Builder(MoodlePrintFileRequest2 struct) {
      this.fileUrl = struct.fileUrl;
    }

    /**
     * Throws NullPointerException at once, so a null can never be stored through this setter.
     */
    public Builder fileUrl(String fileUrl) {
      if (fileUrl == null) {
        throw new NullPointerException("Required field 'fileUrl' cannot be null");
      }
      this.fileUrl = fileUrl;
      return this;
    }

    public MoodlePrintFileRequest2 build() {
      if (this.fileUrl == null) {
        throw new IllegalStateException("Required field 'fileUrl' is missing");
      }

      return new MoodlePrintFileRequest2(this);
    }

    /**
     * Clears fileUrl so the Builder can be refilled; build fails again until fileUrl is set.
     */
    public void reset() {
      this.fileUrl = null;
    }
  }
}
