/*
 * Represents an empty message: it has no fields, so its Parcel form and its Thrift form carry
 * nothing but structure markers. Every instance equals every other, hashes to the same constant
 * and prints as an empty pair of braces. The adapter's read accepts any incoming struct by
 * skipping all its fields up to the stop marker, so extra fields from a sender are tolerated and
 * dropped.
 */
package org.valrivik.plugin.beacons.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

public final class BeaconGroupMonitoringResponse implements Struct, Parcelable {
  private static final ClassLoader CLASS_LOADER = BeaconGroupMonitoringResponse.class.getClassLoader();

  public static final Parcelable.Creator<BeaconGroupMonitoringResponse> CREATOR = new Parcelable.Creator<BeaconGroupMonitoringResponse>() {
    @Override
    public BeaconGroupMonitoringResponse createFromParcel(Parcel source) {
      return new BeaconGroupMonitoringResponse(source);
    }

    @Override
    public BeaconGroupMonitoringResponse[] newArray(int size) {
      return new BeaconGroupMonitoringResponse[size];
    }
  };

  public static final Adapter<BeaconGroupMonitoringResponse, Builder> ADAPTER = new BeaconGroupMonitoringResponseAdapter();

  private BeaconGroupMonitoringResponse(Builder builder) {
  }

  /**
   * Reads nothing, matching writeToParcel, which writes nothing.
   */
  private BeaconGroupMonitoringResponse(Parcel in) {

  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
  }

  @Override
  public int describeContents() {
      return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof BeaconGroupMonitoringResponse)) return false;
    // With no fields to compare, any instance of this class counts as equal.
    return true;
  }

  @Override
  public int hashCode() {
    // A constant hash keeps the contract with equals, since all instances are equal.
    return 16777619;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("BeaconGroupMonitoringResponse{");
    return builder.append('}').toString();
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<BeaconGroupMonitoringResponse> {

    public Builder() {
    }

    public Builder(BeaconGroupMonitoringResponse struct) {
    }

    @Override
    public BeaconGroupMonitoringResponse build() {
      // Always succeeds; there are no required fields to check.
      return new BeaconGroupMonitoringResponse(this);
    }

    @Override
    public void reset() {
    }
  }

  private static final class BeaconGroupMonitoringResponseAdapter implements Adapter<BeaconGroupMonitoringResponse, Builder> {
    @Override
    public void write(Protocol protocol, BeaconGroupMonitoringResponse struct) throws IOException {
      protocol.writeStructBegin("BeaconGroupMonitoringResponse");
      // Only the stop marker is written, so the encoded struct is empty.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public BeaconGroupMonitoringResponse read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      byte fieldType;
      // Reads each field header until STOP; every field, whatever its ID or type, is skipped and
      // discarded.
      while ((fieldType = protocol.readFieldBegin().typeId) != TType.STOP) {
        ProtocolUtil.skip(protocol, fieldType);
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // A fresh, empty response is built whatever was read.
      return builder.build();
    }

    @Override
    public BeaconGroupMonitoringResponse read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }
}
