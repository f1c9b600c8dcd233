/*
 * Carries a required set of group ID strings, sent to Thrift as field 1 of type SET holding STRING
 * elements and to Android Parcels as one value. Builder rejects a null set and refuses to build
 * without one. build wraps the set in a read-only view. The adapter's read collects the strings
 * into a new HashSet and hands it to the builder, so a stream lacking field 1 ends in the same
 * build-time error.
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
import com.microsoft.thrifty.protocol.SetMetadata;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class BeaconRegionRequest implements Struct, Parcelable {
  private static final ClassLoader CLASS_LOADER = BeaconRegionRequest.class.getClassLoader();

  public static final Parcelable.Creator<BeaconRegionRequest> CREATOR = new Parcelable.Creator<BeaconRegionRequest>() {
    @Override
    public BeaconRegionRequest createFromParcel(Parcel source) {
      return new BeaconRegionRequest(source);
    }

    @Override
    public BeaconRegionRequest[] newArray(int size) {
      return new BeaconRegionRequest[size];
    }
  };

  /**
   * IDs of the groups of Beacons that are to be monitored
   */
  public final Set<String> beaconGroupIds;

  public static final Adapter<BeaconRegionRequest, Builder> ADAPTER = new BeaconRegionRequestAdapter();

  private BeaconRegionRequest(Builder builder) {
    // Collections.unmodifiableSet gives a read-only view backed by the builder's set, not a copy,
    // so later changes to that set still show through this field.
    this.beaconGroupIds = Collections.unmodifiableSet(builder.beaconGroupIds);
  }

  private BeaconRegionRequest(Parcel in) {
    // The single value from writeToParcel is cast back to a raw Set; element types are not checked
    // here.
    this.beaconGroupIds = (Set) in.readValue(CLASS_LOADER);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.beaconGroupIds);
  }

  @Override
  public int describeContents() {
      return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof BeaconRegionRequest)) return false;
    BeaconRegionRequest other = (BeaconRegionRequest) o;
    // Set equality compares contents, so two requests with the same IDs in any order are equal.
    return (this.beaconGroupIds == other.beaconGroupIds || this.beaconGroupIds.equals(other.beaconGroupIds));
  }

  @Override
  public int hashCode() {
    int code = 16777619;
    code ^= this.beaconGroupIds.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("BeaconRegionRequest{");
    builder.append("beaconGroupIds=").append(this.beaconGroupIds);
    return builder.append('}').toString();
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<BeaconRegionRequest> {
    private Set<String> beaconGroupIds;

    public Builder() {
    }

    public Builder(BeaconRegionRequest struct) {
      // Takes the struct's read-only view as is; building again wraps it in a second view.
      this.beaconGroupIds = struct.beaconGroupIds;
    }

    /**
     * IDs of the groups of Beacons that are to be monitored
     */
    public Builder beaconGroupIds(Set<String> beaconGroupIds) {
      if (beaconGroupIds == null) {
        throw new NullPointerException("Required field 'beaconGroupIds' cannot be null");
      }
      this.beaconGroupIds = beaconGroupIds;
      return this;
    }

    @Override
    public BeaconRegionRequest build() {
      if (this.beaconGroupIds == null) {
        // An empty set passes this check; only a missing one fails.
        throw new IllegalStateException("Required field 'beaconGroupIds' is missing");
      }
      return new BeaconRegionRequest(this);
    }

    @Override
    public void reset() {
      this.beaconGroupIds = null;
    }
  }

  private static final class BeaconRegionRequestAdapter implements Adapter<BeaconRegionRequest, Builder> {
    @Override
    public void write(Protocol protocol, BeaconRegionRequest struct) throws IOException {
      protocol.writeStructBegin("BeaconRegionRequest");
      protocol.writeFieldBegin("beaconGroupIds", 1, TType.SET);
      // The element count is written before the elements, so it must match what the loop writes;
      // an empty set writes a count of 0 and no strings.
      protocol.writeSetBegin(TType.STRING, struct.beaconGroupIds.size());
      for (String groupId : struct.beaconGroupIds) {
        protocol.writeString(groupId);
      }
      protocol.writeSetEnd();
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public BeaconRegionRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata tag = protocol.readFieldBegin();
        if (tag.typeId == TType.STOP) {
          break;
        }
        switch (tag.fieldId) {
          case 1:
            if (tag.typeId == TType.SET) {
              SetMetadata metadata = protocol.readSetBegin();
              // Sized from the header count; duplicate strings on the wire collapse, so three
              // elements with two equal yield a set of two.
              Set<String> temp = new HashSet<String>(metadata.size);
              for (int i = 0; i < metadata.size; i++) {
                temp.add(protocol.readString());
              }
              protocol.readSetEnd();
              // Only reached with a fully read set; a field 1 of another type is skipped instead,
              // and build then throws.
              builder.beaconGroupIds(temp);
            } else {
              ProtocolUtil.skip(protocol, tag.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, tag.typeId);
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }

    @Override
    public BeaconRegionRequest read(Protocol protocol) throws IOException {
      // Starts from an empty builder, so the request builds only if the stream held field 1 as a
      // SET.
      return read(protocol, new Builder());
    }
  }
}
