/*
 * Wraps the result of a trip search: an optional list of TransportTrip values and a required
 * TransportStatusCode, with Thrift and Parcel conversion. A null trips list is left out of the
 * Thrift output, while statusCode is always written as its integer value. Decoding rebuilds the
 * trips one by one through TransportTrip's adapter and maps the status integer back to the enum,
 * failing on integers with no match. Values made with the Builder or decoded from Thrift pass
 * through build(), which checks only statusCode.
 */
package org.valrivik.plugin.transport.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TransportTripSearchResponse implements Struct, Parcelable {
  public static final Adapter<TransportTripSearchResponse, Builder> ADAPTER = new TransportTripSearchResponseAdapter();

  /**
   * Passed to readValue when the Parcel constructor restores the trip list and the status code.
   */
  private static final ClassLoader CLASS_LOADER = org.valrivik.plugin.transport.thrift.TransportTripSearchResponse.class.getClassLoader();

  public final List<TransportTrip> trips;

  public final TransportStatusCode statusCode;

  /**
   * Reads trips then statusCode, the order writeToParcel uses; both sides must change together.
   */
  private TransportTripSearchResponse(Parcel in) {
    this.trips =  (List<TransportTrip>) in.readValue(CLASS_LOADER);
    this.statusCode =  (TransportStatusCode) in.readValue(CLASS_LOADER);
  }

  private TransportTripSearchResponse(Builder builder) {
    // A null list stays null to mark trips as absent; a non-null list becomes an unmodifiable view
    // over the builder's list, not a copy.
    this.trips = builder.trips == null ? null : Collections.unmodifiableList(builder.trips);
    this.statusCode = builder.statusCode;
  }

  public static final Parcelable.Creator<TransportTripSearchResponse> CREATOR = new Parcelable.Creator<TransportTripSearchResponse>() {
    public TransportTripSearchResponse createFromParcel(Parcel in) {
      return new TransportTripSearchResponse(in);
    }

    public TransportTripSearchResponse[] newArray(int size) {
      return new TransportTripSearchResponse[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(trips);
    dest.writeValue(statusCode);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof TransportTripSearchResponse)) return false;
    TransportTripSearchResponse other = (TransportTripSearchResponse) o;
    // Trips match when both are null or the lists are equal; if only this side is null, the &&
    // short-circuits to false, so null trips and an empty list are not equal.
    return (this.trips == other.trips || this.trips != null && this.trips.equals(other.trips))
      && (this.statusCode == other.statusCode || this.statusCode.equals(other.statusCode));
  }

  @Override
  public int hashCode() {
    int hashCode = 16777619;
    // A null list contributes 0, while an empty list's hash is 1 by the List contract, so absent
    // and empty trips also hash differently.
    hashCode ^= (this.trips == null) ? 0 : this.trips.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= this.statusCode.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("TransportTripSearchResponse{");
    sb.append("trips=");
    sb.append(this.trips);
    sb.append(", statusCode=");
    sb.append(this.statusCode);
    sb.append("}");
    return sb.toString();
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<TransportTripSearchResponse> {
    private List<TransportTrip> trips;

    private TransportStatusCode statusCode;

    public Builder() {
    }

    public Builder(TransportTripSearchResponse struct) {
      this.trips = struct.trips;
      this.statusCode = struct.statusCode;
    }

    public Builder trips(List<TransportTrip> trips) {
      // Unlike the statusCode setter, this one accepts null, which puts trips back to absent.
      this.trips = trips;
      return this;
    }

    public Builder statusCode(TransportStatusCode statusCode) {
      if (statusCode == null) {
        throw new NullPointerException("Required field 'statusCode' cannot be null");
      }
      this.statusCode = statusCode;
      return this;
    }

    /**
     * Only statusCode is required, so a response without any trips builds successfully.
     */
    public TransportTripSearchResponse build() {
      if (statusCode == null) {
        throw new IllegalStateException("Required field 'statusCode' is missing");
      }
      return new TransportTripSearchResponse(this);
    }

    @Override
    public void reset() {
      this.trips = null;
      this.statusCode = null;
    }
  }

  private static final class TransportTripSearchResponseAdapter implements Adapter<TransportTripSearchResponse, Builder> {
    @Override
    public void write(Protocol protocol, TransportTripSearchResponse struct) throws IOException {
      protocol.writeStructBegin("TransportTripSearchResponse");
      // With null trips, field 1 is omitted, and a reader leaves its builder's trips null; an
      // empty list is written with a count of 0 and decodes as empty, not null.
      if (struct.trips != null) {
        protocol.writeFieldBegin("trips", 1, TType.LIST);
        protocol.writeListBegin(TType.STRUCT, struct.trips.size());
        for (TransportTrip _item : struct.trips) {
          TransportTrip.ADAPTER.write(protocol, _item);
        }
        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      protocol.writeFieldBegin("statusCode", 2, TType.I32);
      // The enum's numeric value is what goes on the wire, and read turns it back into the enum
      // with findByValue.
      protocol.writeI32(struct.statusCode.value);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public TransportTripSearchResponse read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1: {
            if (field.typeId == TType.LIST) {
              ListMetadata _list = protocol.readListBegin();
              List<TransportTrip> trips = new ArrayList<>(_list.size);
              for (int _i = 0; _i < _list.size; _i++) {
                // Each element is decoded by TransportTrip's adapter, whose build() must succeed;
                // one trip lacking a required field aborts the read of the whole response.
                TransportTrip _listItem = TransportTrip.ADAPTER.read(protocol);
                trips.add(_listItem);
              }
              protocol.readListEnd();
              builder.trips(trips);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 2: {
            if (field.typeId == TType.I32) {
              int _enumValue = protocol.readI32();
              TransportStatusCode statusCode = TransportStatusCode.findByValue(_enumValue);
              // A status integer that findByValue cannot map is a protocol error that stops the
              // read, whereas unknown field ids are only skipped.
              if (statusCode == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type TransportStatusCode: " + _enumValue);
              }
              builder.statusCode(statusCode);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          default: {
            // Ids this struct does not define are skipped, so extra fields do not stop decoding.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
          }
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throws only when field 2 never arrived or came with a non-I32 type and was skipped.
      return builder.build();
    }

    @Override
    public TransportTripSearchResponse read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }
}
