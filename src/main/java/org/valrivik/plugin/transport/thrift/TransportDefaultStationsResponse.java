/*
 * Holds the server's default stations, an optional list, and a status code that must be present.
 * The adapter writes and reads it as a Thrift struct, with field 1 for the list and field 2 for
 * the code. The Parcelable half carries the same two fields between Android components. The
 * Builder gathers both fields while the adapter reads, and its build() refuses a missing status
 * code, so a struct made through it always has one.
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

/**
 * The server's default stations, the list the user's displayed stations start from and are reset
 * to. Same fields as TransportStationSearchResponse.
 */
@SuppressWarnings("all")
public final class TransportDefaultStationsResponse implements Struct, Parcelable {
  private static final ClassLoader CLASS_LOADER = TransportDefaultStationsResponse.class.getClassLoader();

  public final List<TransportStation> stations;

  public final TransportStatusCode statusCode;

  private TransportDefaultStationsResponse(Builder builder) {
    // The list is wrapped, not copied, so the struct cannot change it, but later changes to the
    // list handed to the builder still show through.
    this.stations = builder.stations == null ? null : Collections.unmodifiableList(builder.stations);
    this.statusCode = builder.statusCode;
  }

  public static final Creator<TransportDefaultStationsResponse> CREATOR = new Creator<TransportDefaultStationsResponse>() {
    @Override
    public TransportDefaultStationsResponse createFromParcel(Parcel parcel) {
      return new TransportDefaultStationsResponse(parcel);
    }

    @Override
    public TransportDefaultStationsResponse[] newArray(int size) {
      return new TransportDefaultStationsResponse[size];
    }
  };

  public static final Adapter<TransportDefaultStationsResponse, Builder> ADAPTER = new TransportDefaultStationsResponseAdapter();

  @SuppressWarnings("unchecked")
  private TransportDefaultStationsResponse(Parcel in) {
    // The fields are read in the order writeToParcel writes them, stations then statusCode, and
    // the class loader lets the station structs and the enum be rebuilt.
    this.stations = (List<TransportStation>) in.readValue(CLASS_LOADER);
    this.statusCode = (TransportStatusCode) in.readValue(CLASS_LOADER);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(stations);
    dest.writeValue(statusCode);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (o == null) return false;
    if (!(o instanceof TransportDefaultStationsResponse)) return false;
    TransportDefaultStationsResponse that = (TransportDefaultStationsResponse) o;
    // Two null lists count as equal, and the status codes are compared by identity before equals.
    return (this.stations == that.stations || (this.stations != null && this.stations.equals(that.stations)))
        && (this.statusCode == that.statusCode || this.statusCode.equals(that.statusCode));
  }

  @Override
  public int hashCode() {
    // Each field's hash is xored in and then multiplied, so the order of the fields matters, and a
    // null list adds 0.
    int hashCode = 16777619;
    hashCode ^= (stations == null) ? 0 : stations.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= statusCode.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "TransportDefaultStationsResponse{" +
        "stations=" + stations +
        ", statusCode=" + statusCode +
        "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class TransportDefaultStationsResponseAdapter implements Adapter<TransportDefaultStationsResponse, Builder> {
    @Override
    public void write(Protocol protocol, TransportDefaultStationsResponse struct) throws IOException {
      protocol.writeStructBegin("TransportDefaultStationsResponse");
      // A null list is left out of the message, so reading it back gives null rather than an empty
      // list.
      if (struct.stations != null) {
        protocol.writeFieldBegin("stations", 1, TType.LIST);
        // The element type and the count come before the elements, so the reader knows how many
        // structs follow.
        protocol.writeListBegin(TType.STRUCT, struct.stations.size());
        for (TransportStation station : struct.stations) {
          TransportStation.ADAPTER.write(protocol, station);
        }
        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      // The status code is always written, as its enum number.
      protocol.writeFieldBegin("statusCode", 2, TType.I32);
      protocol.writeI32(struct.statusCode.value);
      protocol.writeFieldEnd();
      // The stop marker ends the reader's field loop.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public TransportDefaultStationsResponse read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      // Fields may arrive in any order, and the loop runs until the stop marker.
      while (true) {
        FieldMetadata f = protocol.readFieldBegin();
        if (f.typeId == TType.STOP) {
          break;
        }
        switch (f.fieldId) {
          case 1:
            // A field with the expected id but another type is skipped, not rejected.
            if (f.typeId == TType.LIST) {
              final ListMetadata listMetadata = protocol.readListBegin();
              // The list is sized from the count on the wire. A count of 3 reads exactly three
              // station structs.
              final List<TransportStation> result = new ArrayList<TransportStation>(listMetadata.size);
              for (int i = 0; i < listMetadata.size; ++i) {
                final TransportStation element;
                element = TransportStation.ADAPTER.read(protocol);
                result.add(element);
              }
              protocol.readListEnd();
              builder.stations(result);
            } else {
              ProtocolUtil.skip(protocol, f.typeId);
            }
            break;
          case 2:
            if (f.typeId == TType.I32) {
              final int enumValue = protocol.readI32();
              final TransportStatusCode enumResult = TransportStatusCode.findByValue(enumValue);
              // An unknown number fails the whole read, so the required field is never left empty.
              if (enumResult == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type TransportStatusCode: " + enumValue);
              }
              builder.statusCode(enumResult);
            } else {
              ProtocolUtil.skip(protocol, f.typeId);
            }
            break;
          // Unknown field ids are skipped, so extra fields from the server do not break reading.
          default:
            ProtocolUtil.skip(protocol, f.typeId);
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // This throws IllegalStateException when no valid field 2 arrived.
      return builder.build();
    }

    @Override
    public TransportDefaultStationsResponse read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }

  public static final class Builder implements StructBuilder<TransportDefaultStationsResponse> {
    private List<TransportStation> stations;

    private TransportStatusCode statusCode;

    public Builder() {
    }

    /**
     * The builder takes the struct's references, so it shares the struct's unmodifiable list.
     */
    public Builder(TransportDefaultStationsResponse struct) {
      this.stations = struct.stations;
      this.statusCode = struct.statusCode;
    }

    public Builder stations(List<TransportStation> stations) {
      this.stations = stations;
      return this;
    }

    public Builder statusCode(TransportStatusCode statusCode) {
      // A null is rejected at once, so the failure points at the caller and not at build().
      if (statusCode == null) {
        throw new NullPointerException("Required field 'statusCode' cannot be null");
      }
      this.statusCode = statusCode;
      return this;
    }

    @Override
    public TransportDefaultStationsResponse build() {
      // This is the only check of the required field for a builder that was never given a status
      // code.
      if (this.statusCode == null) {
        throw new IllegalStateException("Required field 'statusCode' is missing");
      }
      return new TransportDefaultStationsResponse(this);
    }

    @Override
    public void reset() {
      this.stations = null;
      this.statusCode = null;
    }
  }
}
