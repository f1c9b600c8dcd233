/*
 * Holds a station as an immutable pair of strings, id and name, and carries it over Thrift through
 * the nested adapter and across Android components as a Parcelable. Instances come either from
 * Builder, whose build requires both fields, or from a parcel, which reads the two values back in
 * the order writeToParcel wrote them. The adapter's read fills a Builder from fields 1 and 2 and
 * ends with build, so a struct lacking either field fails instead of yielding a partial station.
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
 * A station, known by its id (the key of TransportStationDetailRequest). Equal
 * stations have the same id and name.
 */
@SuppressWarnings("all")
public final class TransportStation implements Struct, Parcelable {
  /**
   * Given to Parcel.readValue when the two strings are read back.
   */
  private static final ClassLoader CLASS_LOADER = TransportStation.class.getClassLoader();

  public final String id;

  public final String name;

  private TransportStation(Builder builder) {
    this.id = builder.id;
    this.name = builder.name;
  }

  public static final Creator<TransportStation> CREATOR = new Creator<TransportStation>() {
    @Override
    public TransportStation createFromParcel(Parcel parcel) {
      return new TransportStation(parcel);
    }

    @Override
    public TransportStation[] newArray(int size) {
      return new TransportStation[size];
    }
  };

  public static final Adapter<TransportStation, Builder> ADAPTER = new TransportStationAdapter();

  /**
   * The order must mirror writeToParcel: id first, then name.
   */
  private TransportStation(Parcel in) {
    this.id = (String) in.readValue(CLASS_LOADER);
    this.name = (String) in.readValue(CLASS_LOADER);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(id);
    dest.writeValue(name);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (o == null) return false;
    if (!(o instanceof TransportStation)) return false;
    TransportStation that = (TransportStation) o;
    // Identity first, then String.equals, which is case-sensitive: ids "A1" and "a1" make
    // different stations.
    return (this.id == that.id || this.id.equals(that.id))
        && (this.name == that.name || this.name.equals(that.name));
  }

  @Override
  public int hashCode() {
    // Xors in each field's hash and multiplies after each, in field order, wrapping on overflow;
    // two stations with id and name swapped hash differently.
    int hashCode = 16777619;
    hashCode ^= id.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= name.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "TransportStation{" +
        "id=" + id +
        ", name=" + name +
        "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class TransportStationAdapter implements Adapter<TransportStation, Builder> {
    @Override
    public void write(Protocol protocol, TransportStation struct) throws IOException {
      // read matches on ids 1 and 2, not on the names written here.
      protocol.writeStructBegin("TransportStation");
      protocol.writeFieldBegin("id", 1, TType.STRING);
      protocol.writeString(struct.id);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("name", 2, TType.STRING);
      protocol.writeString(struct.name);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public TransportStation read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      // Reads until STOP; fields with an unknown id or an unexpected type are skipped, and a
      // repeated id overwrites the earlier value in the builder.
      while (true) {
        FieldMetadata f = protocol.readFieldBegin();
        if (f.typeId == TType.STOP) {
          break;
        }
        switch (f.fieldId) {
          case 1:
            if (f.typeId == TType.STRING) {
              builder.id(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, f.typeId);
            }
            break;
          case 2:
            if (f.typeId == TType.STRING) {
              builder.name(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, f.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, f.typeId);
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throws IllegalStateException if id or name never arrived as a STRING.
      return builder.build();
    }

    @Override
    public TransportStation read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }

  public static final class Builder implements StructBuilder<TransportStation> {
    private String id;

    private String name;

    public Builder() {
    }

    /**
     * Starts from an existing station's values, so one field can be replaced and a new station
     * built.
     */
    public Builder(TransportStation struct) {
      this.id = struct.id;
      this.name = struct.name;
    }

    /**
     * Rejects null immediately; a field that is never set is only caught in build.
     */
    public Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Required field 'id' cannot be null");
      }
      this.id = id;
      return this;
    }

    public Builder name(String name) {
      if (name == null) {
        throw new NullPointerException("Required field 'name' cannot be null");
      }
      this.name = name;
      return this;
    }

    @Override
    public TransportStation build() {
      if (this.id == null) {
        throw new IllegalStateException("Required field 'id' is missing");
      }
      if (this.name == null) {
        throw new IllegalStateException("Required field 'name' is missing");
      }
      return new TransportStation(this);
    }

    /**
     * Returns the builder to empty so it can be reused.
     */
    @Override
    public void reset() {
      this.id = null;
      this.name = null;
    }
  }
}
