/*
 * Immutable Thrift struct for one leg of a trip, written and read in the Thrift protocol by the
 * nested adapter and passed between Android components as a Parcelable. Values are set on the
 * Builder, whose build() refuses a struct without both stations and both times. The adapter's read
 * fills a Builder field by field and ends with that same build(), so a decoded struct follows the
 * same rule. The Parcel form writes the five fields in a fixed order that the private Parcel
 * constructor reads back in the same order.
 */
package org.valrivik.plugin.transport.thrift;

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
 * One part of a trip: from a station to the next at the given times (ms since
 * the epoch). lineName is null for a part on foot.
 */
@SuppressWarnings("all")
public final class TransportConnection implements Struct, Parcelable {
  /**
   * Passed to readValue so that the nested TransportStation values can be found and rebuilt.
   */
  private static final ClassLoader CLASS_LOADER = TransportConnection.class.getClassLoader();

  public final TransportStation departureStation;

  public final TransportStation arrivalStation;

  /**
   * Boxed because the Builder uses null for "not set"; build() ensures it is non-null in any
   * struct it makes.
   */
  public final Long departureTime;

  public final Long arrivalTime;

  /**
   * The only optional field: it may be null, and when it is, it is left out of the Thrift output.
   */
  public final String lineName;

  private TransportConnection(Builder builder) {
    this.departureStation = builder.departureStation;
    this.arrivalStation = builder.arrivalStation;
    this.departureTime = builder.departureTime;
    this.arrivalTime = builder.arrivalTime;
    this.lineName = builder.lineName;
  }

  /**
   * Android uses this to rebuild a TransportConnection from a Parcel and to make typed arrays of
   * them.
   */
  public static final Creator<TransportConnection> CREATOR = new Creator<TransportConnection>() {
    @Override
    public TransportConnection createFromParcel(Parcel parcel) {
      return new TransportConnection(parcel);
    }

    @Override
    public TransportConnection[] newArray(int size) {
      return new TransportConnection[size];
    }
  };

  public static final Adapter<TransportConnection, Builder> ADAPTER = new TransportConnectionAdapter();

  /**
   * Reads in the order that writeToParcel writes; changing one order without the other mixes up
   * the fields.
   */
  private TransportConnection(Parcel in) {
    this.departureStation = (TransportStation) in.readValue(CLASS_LOADER);
    this.arrivalStation = (TransportStation) in.readValue(CLASS_LOADER);
    this.departureTime = (Long) in.readValue(CLASS_LOADER);
    this.arrivalTime = (Long) in.readValue(CLASS_LOADER);
    this.lineName = (String) in.readValue(CLASS_LOADER);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(departureStation);
    dest.writeValue(arrivalStation);
    dest.writeValue(departureTime);
    dest.writeValue(arrivalTime);
    dest.writeValue(lineName);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (o == null) return false;
    if (!(o instanceof TransportConnection)) return false;
    TransportConnection that = (TransportConnection) o;
    // The four required fields are compared with equals directly, since build() never lets them be
    // null; only lineName is null-checked, and two nulls count as equal.
    return (this.departureStation == that.departureStation || this.departureStation.equals(that.departureStation))
        && (this.arrivalStation == that.arrivalStation || this.arrivalStation.equals(that.arrivalStation))
        && (this.departureTime == that.departureTime || this.departureTime.equals(that.departureTime))
        && (this.arrivalTime == that.arrivalTime || this.arrivalTime.equals(that.arrivalTime))
        && (this.lineName == that.lineName || (this.lineName != null && this.lineName.equals(that.lineName)));
  }

  @Override
  public int hashCode() {
    // Each field is folded in by an xor and then a multiply by a fixed multiplier, so field order
    // matters; a null lineName adds 0 before the last multiply.
    int hashCode = 16777619;
    hashCode ^= departureStation.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= arrivalStation.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= departureTime.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= arrivalTime.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (lineName == null) ? 0 : lineName.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "TransportConnection{" +
        "departureStation=" + departureStation +
        ", arrivalStation=" + arrivalStation +
        ", departureTime=" + departureTime +
        ", arrivalTime=" + arrivalTime +
        ", lineName=" + lineName +
        "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class TransportConnectionAdapter implements Adapter<TransportConnection, Builder> {
    @Override
    public void write(Protocol protocol, TransportConnection struct) throws IOException {
      // Field ids 1 to 5 and their types must match the cases in read, which identifies fields by
      // these ids rather than by their names.
      protocol.writeStructBegin("TransportConnection");
      protocol.writeFieldBegin("departureStation", 1, TType.STRUCT);
      TransportStation.ADAPTER.write(protocol, struct.departureStation);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("arrivalStation", 2, TType.STRUCT);
      TransportStation.ADAPTER.write(protocol, struct.arrivalStation);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("departureTime", 3, TType.I64);
      // Unboxes the Long; the required-field checks in build() keep it from being null in a built
      // struct.
      protocol.writeI64(struct.departureTime);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("arrivalTime", 4, TType.I64);
      protocol.writeI64(struct.arrivalTime);
      protocol.writeFieldEnd();
      // A null lineName is sent as no field 5 at all, and a reader then leaves the builder's
      // lineName null.
      if (struct.lineName != null) {
        protocol.writeFieldBegin("lineName", 5, TType.STRING);
        protocol.writeString(struct.lineName);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public TransportConnection read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      // Reads fields in whatever order they arrive until the STOP marker; a field seen twice
      // overwrites the earlier value in the builder.
      while (true) {
        FieldMetadata f = protocol.readFieldBegin();
        if (f.typeId == TType.STOP) {
          break;
        }
        switch (f.fieldId) {
          case 1:
            if (f.typeId == TType.STRUCT) {
              builder.departureStation(TransportStation.ADAPTER.read(protocol));
            } else {
              // A known id with the wrong type is skipped, not reported; e.g. a departureTime sent
              // as I32 is skipped, and build() at the end then throws IllegalStateException for
              // the missing departureTime.
              ProtocolUtil.skip(protocol, f.typeId);
            }
            break;
          case 2:
            if (f.typeId == TType.STRUCT) {
              builder.arrivalStation(TransportStation.ADAPTER.read(protocol));
            } else {
              ProtocolUtil.skip(protocol, f.typeId);
            }
            break;
          case 3:
            if (f.typeId == TType.I64) {
              builder.departureTime(protocol.readI64());
            } else {
              ProtocolUtil.skip(protocol, f.typeId);
            }
            break;
          case 4:
            if (f.typeId == TType.I64) {
              builder.arrivalTime(protocol.readI64());
            } else {
              ProtocolUtil.skip(protocol, f.typeId);
            }
            break;
          case 5:
            if (f.typeId == TType.STRING) {
              builder.lineName(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, f.typeId);
            }
            break;
          // Unknown field ids are skipped, so extra fields in the stream are passed over.
          default:
            ProtocolUtil.skip(protocol, f.typeId);
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throws IllegalStateException if any of the four required fields never arrived.
      return builder.build();
    }

    @Override
    public TransportConnection read(Protocol protocol) throws IOException {
      // Starts from an empty Builder, so no value carries over from an earlier read.
      return read(protocol, new Builder());
    }
  }

  public static final class Builder implements StructBuilder<TransportConnection> {
    private TransportStation departureStation;

    private TransportStation arrivalStation;

    private Long departureTime;

    private Long arrivalTime;

    private String lineName;

    public Builder() {
    }

    /**
     * Copies all five fields, so a changed copy of an existing struct can be built.
     */
    public Builder(TransportConnection struct) {
      this.departureStation = struct.departureStation;
      this.arrivalStation = struct.arrivalStation;
      this.departureTime = struct.departureTime;
      this.arrivalTime = struct.arrivalTime;
      this.lineName = struct.lineName;
    }

    public Builder departureStation(TransportStation departureStation) {
      // The required setters reject null at once with NullPointerException, while build()
      // separately checks for fields that were never set.
      if (departureStation == null) {
        throw new NullPointerException("Required field 'departureStation' cannot be null");
      }
      this.departureStation = departureStation;
      return this;
    }

    public Builder arrivalStation(TransportStation arrivalStation) {
      if (arrivalStation == null) {
        throw new NullPointerException("Required field 'arrivalStation' cannot be null");
      }
      this.arrivalStation = arrivalStation;
      return this;
    }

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

    /**
     * Accepts null, which clears a line name set earlier.
     */
    public Builder lineName(String lineName) {
      this.lineName = lineName;
      return this;
    }

    @Override
    public TransportConnection build() {
      // The checks run in field order, so when several fields are missing only the first is named,
      // departureStation before arrivalStation and so on.
      if (this.departureStation == null) {
        throw new IllegalStateException("Required field 'departureStation' is missing");
      }
      if (this.arrivalStation == null) {
        throw new IllegalStateException("Required field 'arrivalStation' is missing");
      }
      if (this.departureTime == null) {
        throw new IllegalStateException("Required field 'departureTime' is missing");
      }
      if (this.arrivalTime == null) {
        throw new IllegalStateException("Required field 'arrivalTime' is missing");
      }
      return new TransportConnection(this);
    }

    @Override
    public void reset() {
      // Clears every field so the builder can be reused; build() then fails until the four
      // required fields are set again.
      this.departureStation = null;
      this.arrivalStation = null;
      this.departureTime = null;
      this.arrivalTime = null;
      this.lineName = null;
    }
  }
}
