/*
 * Holds a region report and moves it in two ways: through a Thrift protocol via the shared
 * ADAPTER, and between Android components as a Parcelable. Instances come only from the Builder,
 * whose build requires region, or from a Parcel. The adapter's read fills a fresh Builder field by
 * field and then calls build. Both fields are final, so to change a request, copy it with
 * Builder(struct), edit the copy and build again.
 */
package org.valrivik.plugin.beacons.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.protocol.SetMetadata;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Report of a region entered or left. region is required (only its id is set); userActivities is
 * sent only for regions that require them.
 */
public final class BeaconDiscoveryRequest implements Struct, Parcelable {
  private static final ClassLoader CLASS_LOADER = BeaconDiscoveryRequest.class.getClassLoader();

  public static final Parcelable.Creator<BeaconDiscoveryRequest> CREATOR = new Parcelable.Creator<BeaconDiscoveryRequest>() {
    @Override
    public BeaconDiscoveryRequest createFromParcel(Parcel source) {
      return new BeaconDiscoveryRequest(source);
    }

    @Override
    public BeaconDiscoveryRequest[] newArray(int size) {
      return new BeaconDiscoveryRequest[size];
    }
  };

  public final BeaconRegion region;

  /**
   * The user's activities detected since monitoring began
   */
  public final Set<DetectedUserActivity> userActivities;

  /**
   * Stateless, so one shared instance serves every write and read.
   */
  public static final Adapter<BeaconDiscoveryRequest, Builder> ADAPTER = new BeaconDiscoveryRequestAdapter();

  private BeaconDiscoveryRequest(Builder builder) {
    this.region = builder.region;
    // Wraps the builder's set in a read-only view, not a copy, so the caller should not change
    // that set after build. A null set stays null and means the field is left off the wire.
    this.userActivities = builder.userActivities == null ? null : Collections.unmodifiableSet(builder.userActivities);
  }

  private BeaconDiscoveryRequest(Parcel in) {
    // Reads must follow writeToParcel's order exactly: region first, then userActivities.
    this.region = (BeaconRegion) in.readValue(CLASS_LOADER);
    this.userActivities = (Set<DetectedUserActivity>) in.readValue(CLASS_LOADER);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.region);
    dest.writeValue(this.userActivities);
  }

  @Override
  public int describeContents() {
      return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof BeaconDiscoveryRequest)) return false;
    BeaconDiscoveryRequest other = (BeaconDiscoveryRequest) o;
    // region is set on every instance built through the Builder, so it is dereferenced without a
    // guard. userActivities may be null on either side, and two nulls count as equal.
    return (this.region == other.region || this.region.equals(other.region))
        && (this.userActivities == other.userActivities || (this.userActivities != null && this.userActivities.equals(other.userActivities)));
  }

  @Override
  public int hashCode() {
    // XORs each field's hash into the running code and then multiplies, letting int overflow wrap.
    // A null userActivities contributes 0, which matches equals.
    int code = 16777619;
    code ^= this.region.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.userActivities == null) ? 0 : this.userActivities.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    return "BeaconDiscoveryRequest{region=" + this.region + ", userActivities=" + this.userActivities + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<BeaconDiscoveryRequest> {
    private BeaconRegion region;

    private Set<DetectedUserActivity> userActivities;

    public Builder() {
    }

    public Builder(BeaconDiscoveryRequest struct) {
      this.region = struct.region;
      this.userActivities = struct.userActivities;
    }

    /**
     * Rejects null at once, so the mistake surfaces here rather than at build.
     */
    public Builder region(BeaconRegion region) {
      if (region == null) {
        throw new NullPointerException("Required field 'region' cannot be null");
      }
      this.region = region;
      return this;
    }

    public Builder userActivities(Set<DetectedUserActivity> userActivities) {
      this.userActivities = userActivities;
      return this;
    }

    @Override
    public BeaconDiscoveryRequest build() {
      // Catches a Builder that never got a region, including one left that way by reset or by a
      // read whose input lacked a usable field 1.
      if (this.region == null) {
        throw new IllegalStateException("Required field 'region' is missing");
      }
      return new BeaconDiscoveryRequest(this);
    }

    @Override
    public void reset() {
      this.region = null;
      this.userActivities = null;
    }
  }

  private static final class BeaconDiscoveryRequestAdapter implements Adapter<BeaconDiscoveryRequest, Builder> {
    @Override
    public void write(Protocol protocol, BeaconDiscoveryRequest struct) throws IOException {
      protocol.writeStructBegin("BeaconDiscoveryRequest");
      // Field 1 is always written because region is required.
      protocol.writeFieldBegin("region", 1, TType.STRUCT);
      BeaconRegion.ADAPTER.write(protocol, struct.region);
      protocol.writeFieldEnd();
      // Left out entirely when null, so a reader sees the field as absent, not as an empty set.
      if (struct.userActivities != null) {
        protocol.writeFieldBegin("userActivities", 2, TType.SET);
        protocol.writeSetBegin(TType.I32, struct.userActivities.size());
        for (DetectedUserActivity activity : struct.userActivities) {
          // Each activity goes on the wire as its enum's integer value, not its name.
          protocol.writeI32(activity.value);
        }
        protocol.writeSetEnd();
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public BeaconDiscoveryRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        // Reads field headers until the STOP marker. Fields may arrive in any order, and each
        // value replaces whatever the builder already held.
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.STRUCT) {
              builder.region(BeaconRegion.ADAPTER.read(protocol));
            } else {
              // A field 1 of the wrong type is skipped, leaving region unset, so build throws.
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.SET) {
              SetMetadata metadata = protocol.readSetBegin();
              Set<DetectedUserActivity> activities = new HashSet<DetectedUserActivity>(metadata.size);
              for (int i = 0; i < metadata.size; i++) {
                int value = protocol.readI32();
                DetectedUserActivity activity = DetectedUserActivity.findByValue(value);
                if (activity == null) {
                  // An integer with no matching constant fails the whole read; for example, 7
                  // raises a PROTOCOL_ERROR.
                  throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type DetectedUserActivity: " + value);
                }
                activities.add(activity);
              }
              protocol.readSetEnd();
              builder.userActivities(activities);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            // Unknown field ids are skipped, so input carrying newer fields still reads.
            ProtocolUtil.skip(protocol, field.typeId);
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }

    @Override
    public BeaconDiscoveryRequest read(Protocol protocol) throws IOException {
      // Starts from an empty Builder. A Builder passed to the two-argument form keeps old values
      // for any field the input lacks unless it is reset first.
      return read(protocol, new Builder());
    }
  }
}
