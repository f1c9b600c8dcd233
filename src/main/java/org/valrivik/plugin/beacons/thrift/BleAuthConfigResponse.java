/*
 * Holds two optional strings, masterKey and userIdentifier, and converts them to and from the
 * Thrift wire format and an Android Parcel. A Builder collects the values and build() copies them
 * into the final fields. The shared ADAPTER writes each non-null string under ids 2 and 3 and
 * reads them back into a Builder, skipping unknown ids and wrong types. The Parcel constructor
 * reads values in the same order writeToParcel writes them.
 */
package org.valrivik.plugin.beacons.thrift;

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

@SuppressWarnings("all")
public final class BleAuthConfigResponse implements Struct, Parcelable {
  /**
   * Passed to readValue so the Parcel can resolve value classes when reading.
   */
  private static final ClassLoader CLASS_LOADER = BleAuthConfigResponse.class.getClassLoader();

  /**
   * Android locates this static field by name to rebuild instances from a Parcel.
   */
  public static final Parcelable.Creator<BleAuthConfigResponse> CREATOR = new Parcelable.Creator<BleAuthConfigResponse>() {
    @Override
    public BleAuthConfigResponse createFromParcel(Parcel in) {
      return new BleAuthConfigResponse(in);
    }

    @Override
    public BleAuthConfigResponse[] newArray(int size) {
      return new BleAuthConfigResponse[size];
    }
  };

  /**
   * One stateless adapter shared by write() and by the service client's receive code.
   */
  public static final Adapter<BleAuthConfigResponse, Builder> ADAPTER = new BleAuthConfigResponseAdapter();

  /**
   * Null when field 2 was missing or not a string on the wire.
   */
  public final String masterKey;

  public final String userIdentifier;

  private BleAuthConfigResponse(Parcel in) {
    // Reads masterKey then userIdentifier, matching the order of writeToParcel; swapping either
    // side would swap the two values.
    this.masterKey = (java.lang.String) in.readValue(CLASS_LOADER);
    this.userIdentifier = (java.lang.String) in.readValue(CLASS_LOADER);
  }

  private BleAuthConfigResponse(Builder builder) {
    this.masterKey = builder.masterKey;
    this.userIdentifier = builder.userIdentifier;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.masterKey);
    dest.writeValue(this.userIdentifier);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (o == null) {
      return false;
    }

    if (!(o instanceof BleAuthConfigResponse)) {
      return false;
    }

    BleAuthConfigResponse that = (BleAuthConfigResponse) o;
    // A field matches when both values are null or when equals holds.
    return (this.masterKey == that.masterKey
        || this.masterKey != null && this.masterKey.equals(that.masterKey))
        && (this.userIdentifier == that.userIdentifier
        || this.userIdentifier != null && this.userIdentifier.equals(that.userIdentifier));
  }

  @Override
  public int hashCode() {
    // Same scheme as BeaconRegionResponse: fixed seed, then XOR in each field's hash (0 for null)
    // and multiply, with int overflow wrapping.
    int __result = 16777619;
    __result ^= this.masterKey == null ? 0 : this.masterKey.hashCode();
    __result *= 0x811c9dc5;
    __result ^= this.userIdentifier == null ? 0 : this.userIdentifier.hashCode();
    __result *= 0x811c9dc5;
    return __result;
  }

  @Override
  public String toString() {
    return "BleAuthConfigResponse"
        + "{"
        + "masterKey=" + this.masterKey
        + ", userIdentifier=" + this.userIdentifier
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  /**
   * Both fields start null; reset() returns them to null, so a builder can be reused for another
   * read.
   */
  public static final class Builder implements StructBuilder<BleAuthConfigResponse> {
    private String masterKey;

    private String userIdentifier;

    public Builder() {
    }

    public Builder(BleAuthConfigResponse struct) {
      this.masterKey = struct.masterKey;
      this.userIdentifier = struct.userIdentifier;
    }

    public Builder masterKey(String masterKey) {
      this.masterKey = masterKey;
      return this;
    }

    public Builder userIdentifier(String userIdentifier) {
      this.userIdentifier = userIdentifier;
      return this;
    }

    @Override
    public BleAuthConfigResponse build() {
      return new BleAuthConfigResponse(this);
    }

    @Override
    public void reset() {
      this.masterKey = null;
      this.userIdentifier = null;
    }
  }

  private static final class BleAuthConfigResponseAdapter implements Adapter<BleAuthConfigResponse, Builder> {
    @Override
    public void write(Protocol protocol, BleAuthConfigResponse struct) throws IOException {
      // A null field is left out of the output entirely, so the reader rebuilds it as null.
      protocol.writeStructBegin("BleAuthConfigResponse");
      if (struct.masterKey != null) {
        protocol.writeFieldBegin("masterKey", 2, TType.STRING);
        protocol.writeString(struct.masterKey);
        protocol.writeFieldEnd();
      }
      if (struct.userIdentifier != null) {
        protocol.writeFieldBegin("userIdentifier", 3, TType.STRING);
        protocol.writeString(struct.userIdentifier);
        protocol.writeFieldEnd();
      }
      // The STOP marker ends the reader's field loop.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public BleAuthConfigResponse read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 2:
            // A wrong type for id 2 is skipped, leaving masterKey at the builder's current value.
            if (field.typeId == TType.STRING) {
              builder.masterKey(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.STRING) {
              builder.userIdentifier(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          // Unknown ids are skipped so extra fields from the sender do not stop decoding.
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        // Runs after every field, including skipped ones, to keep the protocol's field framing in
        // step.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Fields missing from the wire keep whatever the passed builder held, null for a fresh one.
      return builder.build();
    }

    @Override
    public BleAuthConfigResponse read(Protocol protocol) throws IOException {
      // A fresh builder makes absent fields come out as null.
      return read(protocol, new Builder());
    }
  }
}
