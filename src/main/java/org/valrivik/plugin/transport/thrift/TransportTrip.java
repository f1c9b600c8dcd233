/*
 * Holds one trip between two stations: departure and arrival times as longs, plus an ordered list
 * of TransportConnection parts. It converts to and from Thrift through the nested adapter, and to
 * and from Android Parcels through writeToParcel and CREATOR. Instances come from Builder, whose
 * setters reject null and whose build() throws until all five fields are set. The adapter's read
 * feeds decoded fields into a Builder and ends with build(), so the same checks guard decoding.
 * Thrift field ids 1 to 5 are shared by write and read, and the Parcel write and read order must
 * also match.
 */
package org.valrivik.plugin.transport.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TransportTrip implements Struct, Parcelable {
  public static final Adapter<TransportTrip, Builder> ADAPTER = new TransportTripAdapter();

  /**
   * Passed to readValue so the Parcel can resolve Parcelable classes in this package, such as
   * TransportStation, while restoring fields.
   */
  private static final ClassLoader CLASS_LOADER = org.valrivik.plugin.transport.thrift.TransportTrip.class.getClassLoader();

  public final Long departureTime;

  public final Long arrivalTime;

  public final TransportStation fromStation;

  public final TransportStation toStation;

  public final List<TransportConnection> parts;

  /**
   * Reads values in exactly the order writeToParcel writes them; swapping any two would cast a
   * value to the wrong type.
   */
  private TransportTrip(Parcel in) {
    this.departureTime =  (Long) in.readValue(CLASS_LOADER);
    this.arrivalTime =  (Long) in.readValue(CLASS_LOADER);
    this.fromStation =  (TransportStation) in.readValue(CLASS_LOADER);
    this.toStation =  (TransportStation) in.readValue(CLASS_LOADER);
    this.parts =  (List<TransportConnection>) in.readValue(CLASS_LOADER);
  }

  private TransportTrip(Builder builder) {
    this.departureTime = builder.departureTime;
    this.arrivalTime = builder.arrivalTime;
    this.fromStation = builder.fromStation;
    this.toStation = builder.toStation;
    // Wraps the builder's list in an unmodifiable view rather than copying it, so callers cannot
    // change parts through the trip, but later changes to the list handed to the builder still
    // show through.
    this.parts = Collections.unmodifiableList(builder.parts);
  }

  public static final Parcelable.Creator<TransportTrip> CREATOR = new Parcelable.Creator<TransportTrip>() {
    public TransportTrip createFromParcel(Parcel in) {
      return new TransportTrip(in);
    }

    public TransportTrip[] newArray(int size) {
      return new TransportTrip[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeValue tags each value with its type so readValue in the Parcel constructor can restore
    // it; the order here is the contract with that constructor.
    dest.writeValue(departureTime);
    dest.writeValue(arrivalTime);
    dest.writeValue(fromStation);
    dest.writeValue(toStation);
    dest.writeValue(parts);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof TransportTrip)) return false;
    TransportTrip other = (TransportTrip) o;
    // Each field is compared by reference first, then by equals; all five must match, and hashCode
    // combines the same five fields so equal trips hash alike.
    return (this.departureTime == other.departureTime || this.departureTime.equals(other.departureTime))
      && (this.arrivalTime == other.arrivalTime || this.arrivalTime.equals(other.arrivalTime))
      && (this.fromStation == other.fromStation || this.fromStation.equals(other.fromStation))
      && (this.toStation == other.toStation || this.toStation.equals(other.toStation))
      && (this.parts == other.parts || this.parts.equals(other.parts));
  }

  @Override
  public int hashCode() {
    // For each field in turn, xor its hash into the running value, then multiply by a constant,
    // with int overflow wrapping silently; because a multiply sits between fields, swapping two
    // values, such as the from and to stations, generally changes the hash.
    int hashCode = 16777619;
    hashCode ^= this.departureTime.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= this.arrivalTime.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= this.fromStation.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= this.toStation.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= this.parts.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("TransportTrip{");
    sb.append("departureTime=");
    sb.append(this.departureTime);
    sb.append(", arrivalTime=");
    sb.append(this.arrivalTime);
    sb.append(", fromStation=");
    sb.append(this.fromStation);
    sb.append(", toStation=");
    sb.append(this.toStation);
    sb.append(", parts=");
    sb.append(this.parts);
    sb.append("}");
    return sb.toString();
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<TransportTrip> {
    private Long departureTime;

    private Long arrivalTime;

    private TransportStation fromStation;

    private TransportStation toStation;

    private List<TransportConnection> parts;

    public Builder() {
    }

    /**
     * Copies references only, so the new builder shares the source trip's station objects and its
     * parts list.
     */
    public Builder(TransportTrip struct) {
      this.departureTime = struct.departureTime;
      this.arrivalTime = struct.arrivalTime;
      this.fromStation = struct.fromStation;
      this.toStation = struct.toStation;
      this.parts = struct.parts;
    }

    /**
     * Null is refused here with NullPointerException, so a missing field can only come from never
     * calling the setter; build() reports that case with IllegalStateException instead.
     */
    public Builder departureTime(Long departureTime) {
      if (departureTime == null) {
        throw new NullPointerException("Required field 'departureTime' cannot be null");
      }
      this.departureTime = departureTime;
      return this;
    }

    public Builder arrivalTime(Long arrivalTime) {
      if (arrivalTime == null) {
        throw new NullPointerException("Required field 'arrivalTime' cannot be null");
      }
      this.arrivalTime = arrivalTime;
      return this;
    }

    public Builder fromStation(TransportStation fromStation) {
      if (fromStation == null) {
        throw new NullPointerException("Required field 'fromStation' cannot be null");
      }
      this.fromStation = fromStation;
      return this;
    }

    public Builder toStation(TransportStation toStation) {
      if (toStation == null) {
        throw new NullPointerException("Required field 'toStation' cannot be null");
      }
      this.toStation = toStation;
      return this;
    }

    public Builder parts(List<TransportConnection> parts) {
      if (parts == null) {
        throw new NullPointerException("Required field 'parts' cannot be null");
      }
      this.parts = parts;
      return this;
    }

    /**
     * Checks fields in declaration order and names the first missing one; an empty parts list
     * passes, only null fails.
     */
    public TransportTrip build() {
      if (departureTime == null) {
        throw new IllegalStateException("Required field 'departureTime' is missing");
      }
      if (arrivalTime == null) {
        throw new IllegalStateException("Required field 'arrivalTime' is missing");
      }
      if (fromStation == null) {
        throw new IllegalStateException("Required field 'fromStation' is missing");
      }
      if (toStation == null) {
        throw new IllegalStateException("Required field 'toStation' is missing");
      }
      if (parts == null) {
        throw new IllegalStateException("Required field 'parts' is missing");
      }
      return new TransportTrip(this);
    }

    @Override
    public void reset() {
      this.departureTime = null;
      this.arrivalTime = null;
      this.fromStation = null;
      this.toStation = null;
      // After reset every field must be set again before build() succeeds; a reused builder that
      // is not reset keeps the previous values.
      this.parts = null;
    }
  }

  private static final class TransportTripAdapter implements Adapter<TransportTrip, Builder> {
    @Override
    public void write(Protocol protocol, TransportTrip struct) throws IOException {
      // Writes fields 1 to 5 in order, each framed by writeFieldBegin and writeFieldEnd, with
      // nested stations and connections written by their own adapters inside that frame, then a
      // stop marker.
      protocol.writeStructBegin("TransportTrip");
      protocol.writeFieldBegin("departureTime", 1, TType.I64);
      protocol.writeI64(struct.departureTime);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("arrivalTime", 2, TType.I64);
      protocol.writeI64(struct.arrivalTime);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("fromStation", 3, TType.STRUCT);
      TransportStation.ADAPTER.write(protocol, struct.fromStation);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("toStation", 4, TType.STRUCT);
      TransportStation.ADAPTER.write(protocol, struct.toStation);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("parts", 5, TType.LIST);
      // The list header carries the element type and count, so a reader knows that parts.size()
      // STRUCT elements follow.
      protocol.writeListBegin(TType.STRUCT, struct.parts.size());
      for (TransportConnection _item : struct.parts) {
        TransportConnection.ADAPTER.write(protocol, _item);
      }
      protocol.writeListEnd();
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public TransportTrip read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      // Reads field headers until the STOP marker; fields may arrive in any order, and a repeated
      // id overwrites the earlier value in the builder.
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1: {
            if (field.typeId == TType.I64) {
              Long departureTime = protocol.readI64();
              builder.departureTime(departureTime);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 2: {
            if (field.typeId == TType.I64) {
              Long arrivalTime = protocol.readI64();
              builder.arrivalTime(arrivalTime);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 3: {
            // A matching id with the wrong wire type is skipped, not decoded: for example, field 3
            // sent as I64 is skipped, fromStation stays null and build() throws "Required field
            // 'fromStation' is missing".
            if (field.typeId == TType.STRUCT) {
              TransportStation fromStation = TransportStation.ADAPTER.read(protocol);
              builder.fromStation(fromStation);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 4: {
            if (field.typeId == TType.STRUCT) {
              TransportStation toStation = TransportStation.ADAPTER.read(protocol);
              builder.toStation(toStation);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 5: {
            if (field.typeId == TType.LIST) {
              ListMetadata _list = protocol.readListBegin();
              // The header's size sets both the capacity and the loop count; a size of 0 yields an
              // empty, non-null list, which build() accepts.
              List<TransportConnection> parts = new ArrayList<>(_list.size);
              for (int _i = 0; _i < _list.size; _i++) {
                TransportConnection _listItem = TransportConnection.ADAPTER.read(protocol);
                parts.add(_listItem);
              }
              protocol.readListEnd();
              builder.parts(parts);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          default: {
            // Ids this struct does not define are skipped, so data carrying extra fields still
            // decodes.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
          }
        }
        // Every field, including a skipped one, is closed here, which keeps the protocol's field
        // framing balanced.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }

    @Override
    public TransportTrip read(Protocol protocol) throws IOException {
      // A fresh Builder per call means no values from an earlier read carry over.
      return read(protocol, new Builder());
    }
  }
}
