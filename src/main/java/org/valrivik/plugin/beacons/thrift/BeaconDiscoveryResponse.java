/*
 * Carries the reply to a region report, which has one optional field, through Thrift via ADAPTER
 * and across Android components as a Parcelable. Its Builder checks nothing, so build always
 * succeeds and a response with a null updatedGroup is a normal value, not an error.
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

/**
 * Reply to a region report. updatedGroup, when set, is the reported region's group as the device
 * should now monitor it.
 */
public final class BeaconDiscoveryResponse implements Struct, Parcelable {
  private static final ClassLoader CLASS_LOADER = BeaconDiscoveryResponse.class.getClassLoader();

  public static final Parcelable.Creator<BeaconDiscoveryResponse> CREATOR = new Parcelable.Creator<BeaconDiscoveryResponse>() {
    @Override
    public BeaconDiscoveryResponse createFromParcel(Parcel source) {
      return new BeaconDiscoveryResponse(source);
    }

    @Override
    public BeaconDiscoveryResponse[] newArray(int size) {
      return new BeaconDiscoveryResponse[size];
    }
  };

  public final BeaconGroup updatedGroup;

  /**
   * Stateless, so one shared instance serves every write and read.
   */
  public static final Adapter<BeaconDiscoveryResponse, Builder> ADAPTER = new BeaconDiscoveryResponseAdapter();

  private BeaconDiscoveryResponse(Builder builder) {
    this.updatedGroup = builder.updatedGroup;
  }

  private BeaconDiscoveryResponse(Parcel in) {
    // Reads back the single value writeToParcel wrote; a null group survives the round trip.
    this.updatedGroup = (BeaconGroup) in.readValue(CLASS_LOADER);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.updatedGroup);
  }

  @Override
  public int describeContents() {
      return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof BeaconDiscoveryResponse)) return false;
    BeaconDiscoveryResponse other = (BeaconDiscoveryResponse) o;
    // Two responses without a group are equal; otherwise BeaconGroup.equals decides.
    return this.updatedGroup == other.updatedGroup || (this.updatedGroup != null && this.updatedGroup.equals(other.updatedGroup));
  }

  @Override
  public int hashCode() {
    int code = 16777619;
    // A null group contributes 0, so every response without a group hashes to the same code.
    code ^= (this.updatedGroup == null) ? 0 : this.updatedGroup.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    return "BeaconDiscoveryResponse{updatedGroup=" + this.updatedGroup + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<BeaconDiscoveryResponse> {
    private BeaconGroup updatedGroup;

    public Builder() {
    }

    public Builder(BeaconDiscoveryResponse struct) {
      this.updatedGroup = struct.updatedGroup;
    }

    public Builder updatedGroup(BeaconGroup updatedGroup) {
      this.updatedGroup = updatedGroup;
      return this;
    }

    @Override
    public BeaconDiscoveryResponse build() {
      // There are no required fields, so there is nothing to check here.
      return new BeaconDiscoveryResponse(this);
    }

    @Override
    public void reset() {
      // Clears the only field, leaving the Builder the same as a new one.
      this.updatedGroup = null;
    }
  }

  private static final class BeaconDiscoveryResponseAdapter implements Adapter<BeaconDiscoveryResponse, Builder> {
    @Override
    public void write(Protocol protocol, BeaconDiscoveryResponse struct) throws IOException {
      protocol.writeStructBegin("BeaconDiscoveryResponse");
      // Only a non-null group is written; a reply without one is just the STOP marker.
      if (struct.updatedGroup != null) {
        protocol.writeFieldBegin("updatedGroup", 1, TType.STRUCT);
        BeaconGroup.ADAPTER.write(protocol, struct.updatedGroup);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public BeaconDiscoveryResponse read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      // Loops over field headers until STOP. A struct under id 1 becomes updatedGroup and is built
      // by BeaconGroup's own adapter, which throws if that group lacks its required fields.
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.STRUCT) {
              builder.updatedGroup(BeaconGroup.ADAPTER.read(protocol));
            } else {
              // A field 1 of another type is skipped, so the result simply has no group.
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            // Skipping unknown ids lets senders add fields without breaking this reader.
            ProtocolUtil.skip(protocol, field.typeId);
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }

    @Override
    public BeaconDiscoveryResponse read(Protocol protocol) throws IOException {
      // Uses a fresh Builder on each call, so no state carries over between reads.
      return read(protocol, new Builder());
    }
  }
}
