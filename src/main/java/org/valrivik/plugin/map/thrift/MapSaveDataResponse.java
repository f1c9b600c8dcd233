/*
 * Carries the result of a map save: a required MapStatusCode and an optional ID of the affected
 * element, which can be converted to and from the Thrift wire format and Android Parcels. Builder
 * enforces that statusCode is present. The adapter writes the code as its int value in field 1 and
 * the ID as a string in field 2. On reading it turns the int back into MapStatusCode through
 * findByValue, fills a Builder and finishes with build(), so a response decoded from a Protocol
 * always has a status code.
 */
package org.valrivik.plugin.map.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

public final class MapSaveDataResponse implements Struct, Parcelable {
  public static final Adapter<MapSaveDataResponse, Builder> ADAPTER = new MapSaveDataResponseAdapter();

  /**
   * Lets Android recreate responses from a Parcel through the private Parcel constructor.
   */
  public static final Parcelable.Creator<MapSaveDataResponse> CREATOR = new Parcelable.Creator<MapSaveDataResponse>() {
    @Override
    public MapSaveDataResponse createFromParcel(Parcel in) {
      return new MapSaveDataResponse(in);
    }

    @Override
    public MapSaveDataResponse[] newArray(int size) {
      return new MapSaveDataResponse[size];
    }
  };

  private static final ClassLoader CLASS_LOADER = MapSaveDataResponse.class.getClassLoader();

  public final MapStatusCode statusCode;

  /**
   * Optional ID of the affected element; may be null.
   */
  public final String affectedId;

  private MapSaveDataResponse(Builder builder) {
    this.statusCode = builder.statusCode;
    this.affectedId = builder.affectedId;
  }

  private MapSaveDataResponse(Parcel in) {
    // Reads in the same order that writeToParcel writes; reordering either side would cast the
    // string into the status slot and fail.
    statusCode = (MapStatusCode) in.readValue(CLASS_LOADER);
    affectedId = (String) in.readValue(CLASS_LOADER);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(statusCode);
    dest.writeValue(affectedId);
  }

  @Override
  public int describeContents() {
    // No special Parcel contents such as file descriptors are written, so the flag set is 0.
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof MapSaveDataResponse)) return false;
    MapSaveDataResponse that = (MapSaveDataResponse) o;
    // statusCode is compared by reference first and then by equals; affectedId may be null on
    // either side, and two nulls are equal through the == check.
    return (this.statusCode == that.statusCode || this.statusCode.equals(that.statusCode))
        && (this.affectedId == that.affectedId || (this.affectedId != null && this.affectedId.equals(that.affectedId)));
  }

  @Override
  public int hashCode() {
    int hashCode = 16777619;
    hashCode ^= statusCode.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (affectedId == null) ? 0 : affectedId.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "MapSaveDataResponse{"
        + "statusCode=" + statusCode
        + ", affectedId=" + affectedId
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<MapSaveDataResponse> {
    private MapStatusCode statusCode;

    private String affectedId;

    public Builder() {
    }

    /**
     * Starts from an existing response's values, so a caller can change one field and build a new
     * response.
     */
    public Builder(MapSaveDataResponse response) {
      this.statusCode = response.statusCode;
      this.affectedId = response.affectedId;
    }

    @Override
    public MapSaveDataResponse build() {
      if (statusCode == null) {
        throw new IllegalStateException("Required field 'statusCode' is missing");
      }
      return new MapSaveDataResponse(this);
    }

    public Builder statusCode(MapStatusCode statusCode) {
      // Because null is rejected here, build() fails only when statusCode was never set.
      if (statusCode == null) throw new NullPointerException("Required field 'statusCode' cannot be null");
      this.statusCode = statusCode;
      return this;
    }

    /**
     * Optional ID of the affected element; may be null.
     */
    public Builder affectedId(String affectedId) {
      this.affectedId = affectedId;
      return this;
    }

    @Override
    public void reset() {
      this.statusCode = null;
      this.affectedId = null;
    }
  }

  private static final class MapSaveDataResponseAdapter implements Adapter<MapSaveDataResponse, Builder> {
    @Override
    public void write(Protocol protocol, MapSaveDataResponse struct) throws IOException {
      protocol.writeStructBegin("MapSaveDataResponse");
      protocol.writeFieldBegin("statusCode", 1, TType.I32);
      // The enum goes on the wire as its numeric value, not its name, so readers map it back with
      // findByValue.
      protocol.writeI32(struct.statusCode.value);
      protocol.writeFieldEnd();
      // affectedId is written only when it is non-null, so an absent field 2 reads back as null.
      if (struct.affectedId != null) {
        protocol.writeFieldBegin("affectedId", 2, TType.STRING);
        protocol.writeString(struct.affectedId);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapSaveDataResponse read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        // Unknown ids and type mismatches are skipped, so extra fields from another schema do not
        // break decoding.
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.I32) {
              int value = protocol.readI32();
              // An int with no matching MapStatusCode constant yields null, and the next line
              // stops decoding with a PROTOCOL_ERROR instead of building a response with an
              // unknown status; for example, if 7 has no constant, reading fails with "Unexpected
              // value for enum-type MapStatusCode: 7".
              MapStatusCode statusCode = MapStatusCode.findByValue(value);
              if (statusCode == null) throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type MapStatusCode: " + value);
              builder.statusCode(statusCode);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.STRING) {
              String affectedId = protocol.readString();
              builder.affectedId(affectedId);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throws IllegalStateException when no valid field 1 was read into a fresh builder.
      return builder.build();
    }

    @Override
    public MapSaveDataResponse read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }
}
