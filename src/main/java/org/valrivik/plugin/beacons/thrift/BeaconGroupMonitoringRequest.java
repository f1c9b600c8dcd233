/*
 * Holds one required group ID string and moves it two ways: through Android Parcels via
 * writeToParcel and CREATOR, and through a Thrift protocol via the nested adapter, which writes it
 * as field 1 of type STRING. Instances come only from Builder, whose setter rejects null and whose
 * build refuses to run until the ID is set. The adapter's read therefore fails at build when the
 * field is absent. equals, hashCode and toString look only at that one field.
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

public final class BeaconGroupMonitoringRequest implements Struct, Parcelable {
  /**
   * Passed to Parcel.readValue so the stored value is resolved with the loader that loaded this
   * class.
   */
  private static final ClassLoader CLASS_LOADER = BeaconGroupMonitoringRequest.class.getClassLoader();

  public static final Parcelable.Creator<BeaconGroupMonitoringRequest> CREATOR = new Parcelable.Creator<BeaconGroupMonitoringRequest>() {
    @Override
    public BeaconGroupMonitoringRequest createFromParcel(Parcel source) {
      return new BeaconGroupMonitoringRequest(source);
    }

    @Override
    public BeaconGroupMonitoringRequest[] newArray(int size) {
      return new BeaconGroupMonitoringRequest[size];
    }
  };

  /**
   * ID of the group requested
   */
  public final String groupId;

  public static final Adapter<BeaconGroupMonitoringRequest, Builder> ADAPTER = new BeaconGroupMonitoringRequestAdapter();

  private BeaconGroupMonitoringRequest(Builder builder) {
    this.groupId = builder.groupId;
  }

  private BeaconGroupMonitoringRequest(Parcel in) {
    // Reads back the single value written by writeToParcel; the cast assumes that value is a
    // String.
    this.groupId = (String) in.readValue(CLASS_LOADER);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.groupId);
  }

  @Override
  public int describeContents() {
      // Zero flags no special objects, such as file descriptors, in the parcelled contents.
      return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof BeaconGroupMonitoringRequest)) return false;
    BeaconGroupMonitoringRequest other = (BeaconGroupMonitoringRequest) o;
    return (this.groupId == other.groupId || this.groupId.equals(other.groupId));
  }

  @Override
  public int hashCode() {
    // Starts from a fixed seed, XORs in the ID's hash and multiplies, letting int overflow wrap;
    // equal IDs give equal codes, matching equals.
    int code = 16777619;
    code ^= this.groupId.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("BeaconGroupMonitoringRequest{");
    builder.append("groupId=").append(this.groupId);
    return builder.append('}').toString();
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<BeaconGroupMonitoringRequest> {
    private String groupId;

    public Builder() {
    }

    public Builder(BeaconGroupMonitoringRequest struct) {
      this.groupId = struct.groupId;
    }

    /**
     * ID of the group requested
     */
    public Builder groupId(String groupId) {
      // Rejects null at once, so a missing ID is reported where it was set rather than later at
      // build time.
      if (groupId == null) {
        throw new NullPointerException("Required field 'groupId' cannot be null");
      }
      this.groupId = groupId;
      return this;
    }

    @Override
    public BeaconGroupMonitoringRequest build() {
      // Catches a builder that was never given an ID, or was reset; the adapter's read relies on
      // this to reject a struct whose field 1 was absent or had the wrong type.
      if (this.groupId == null) {
        throw new IllegalStateException("Required field 'groupId' is missing");
      }
      return new BeaconGroupMonitoringRequest(this);
    }

    @Override
    public void reset() {
      this.groupId = null;
    }
  }

  private static final class BeaconGroupMonitoringRequestAdapter implements Adapter<BeaconGroupMonitoringRequest, Builder> {
    @Override
    public void write(Protocol protocol, BeaconGroupMonitoringRequest struct) throws IOException {
      protocol.writeStructBegin("BeaconGroupMonitoringRequest");
      protocol.writeFieldBegin("groupId", 1, TType.STRING);
      protocol.writeString(struct.groupId);
      protocol.writeFieldEnd();
      // The stop marker ends the struct; read loops until it sees it.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public BeaconGroupMonitoringRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata tag = protocol.readFieldBegin();
        if (tag.typeId == TType.STOP) {
          break;
        }
        switch (tag.fieldId) {
          case 1:
            if (tag.typeId == TType.STRING) {
              builder.groupId(protocol.readString());
            } else {
              // A field 1 with any type other than STRING is skipped, leaving the ID unset so
              // build later throws.
              ProtocolUtil.skip(protocol, tag.typeId);
            }
            break;
          default:
            // Unknown field IDs are skipped whole, so data carrying extra fields still parses.
            ProtocolUtil.skip(protocol, tag.typeId);
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }

    @Override
    public BeaconGroupMonitoringRequest read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }
}
