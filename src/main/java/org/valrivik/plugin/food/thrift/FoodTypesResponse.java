/*
 * Holds a response made of a status code, a list of food types and a picture style, all three
 * required, and moves it between a Thrift protocol stream and an Android Parcel. Instances come
 * from the Builder, whose build() rejects any missing field, or from the Parcel constructor. The
 * nested adapter writes the three fields as ids 1 to 3 and reads them back into a Builder before
 * building. writeToParcel and the Parcel constructor must keep the same field order, because the
 * parcel is read back by position.
 */
package org.valrivik.plugin.food.thrift;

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

public final class FoodTypesResponse implements Struct, Parcelable {
  /**
   * Passed to Parcel.readValue so that the enum and list element classes can be resolved when a
   * parcel is read back.
   */
  private static final ClassLoader CLASS_LOADER = FoodTypesResponse.class.getClassLoader();

  /**
   * The status code of the response.
   */
  public final FoodStatusCode status;

  /**
   * The list of types.
   */
  public final List<FoodType> types;

  /**
   * Tells how the pictures should be displayed.
   */
  public final FoodPictureStyle pictureStyle;

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  /**
   * Wraps the builder's list in a read-only view rather than copying it; build() has already made
   * sure none of the three fields is null.
   */
  private FoodTypesResponse(Builder builder) {
      this.status = builder.status;
      this.types = Collections.unmodifiableList(builder.types);
      this.pictureStyle = builder.pictureStyle;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof FoodTypesResponse)) return false;
    FoodTypesResponse that = (FoodTypesResponse) other;
    // Each field counts as equal when both references are the same or equals() holds, so identical
    // enum constants and shared lists match without a call.
    return (this.status == that.status || this.status.equals(that.status))
      && (this.types == that.types || this.types.equals(that.types))
      && (this.pictureStyle == that.pictureStyle || this.pictureStyle.equals(that.pictureStyle));
  }

  @Override
  @SuppressWarnings("PMD")
  public int hashCode() {
    // Mixes in each field in turn: XOR its hash, then multiply by the fixed constant, letting int
    // overflow wrap. The field order changes the result, and it must stay consistent with
    // equals().
    int hashCode = 16777619;
    hashCode ^= status.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= types.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= pictureStyle.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  @SuppressWarnings("PMD")
  public String toString() {
    return "FoodTypesResponse{"
      + "status=" + status
      + ", types=" + types
      + ", pictureStyle=" + pictureStyle
      + "}";
  }

  @Override
  public int describeContents() {
    // Returns 0 because no field holds a file descriptor.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
      // Parcel.writeValue tags each value with its type, and the Parcel constructor reads them
      // back in exactly this order, so adding or moving a field means changing both places.
      dest.writeValue(status);
      dest.writeValue(types);
      dest.writeValue(pictureStyle);
  }

  public static final Parcelable.Creator<FoodTypesResponse> CREATOR
      = new Parcelable.Creator<FoodTypesResponse>() {

      @Override
      public FoodTypesResponse createFromParcel(Parcel source) {
          return new FoodTypesResponse(source);
      }

      @Override
      public FoodTypesResponse[] newArray(int size) {
          return new FoodTypesResponse[size];
      }
  };

  private FoodTypesResponse(Parcel in) {
      // Reads the values by position in the order writeToParcel wrote them; the casts assume the
      // parcel was produced by writeToParcel.
      this.status = (FoodStatusCode) in.readValue(CLASS_LOADER);
      this.types = (List<FoodType>) in.readValue(CLASS_LOADER);
      this.pictureStyle = (FoodPictureStyle) in.readValue(CLASS_LOADER);
  }

  /**
   * Shared stateless adapter; write() on the struct delegates here, and enclosing structs can nest
   * this one through it.
   */
  public static final Adapter<FoodTypesResponse, Builder> ADAPTER = new FoodTypesResponseAdapter();

  private static final class FoodTypesResponseAdapter implements Adapter<FoodTypesResponse, Builder> {
    @Override
    public void write(Protocol protocol, FoodTypesResponse struct) throws IOException {
      // All three fields are written unconditionally because they are required, and each enum goes
      // out as its int value. For three types, the list header says STRUCT with size 3, and three
      // FoodType structs follow it.
      protocol.writeStructBegin("FoodTypesResponse");

      protocol.writeFieldBegin("status", 1, TType.I32);
      protocol.writeI32(struct.status.value);
      protocol.writeFieldEnd();

      protocol.writeFieldBegin("types", 2, TType.LIST);
      protocol.writeListBegin(TType.STRUCT, struct.types.size());
      for (FoodType item : struct.types) {
        FoodType.ADAPTER.write(protocol, item);
      }
      protocol.writeListEnd();
      protocol.writeFieldEnd();

      protocol.writeFieldBegin("pictureStyle", 3, TType.I32);
      protocol.writeI32(struct.pictureStyle.value);
      protocol.writeFieldEnd();

      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public FoodTypesResponse read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    @Override
    public FoodTypesResponse read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        // Reads field headers until the STOP marker. A known id is decoded only when its wire type
        // matches, otherwise its value is skipped; unknown ids are skipped too, so senders with
        // extra fields still parse.
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1: {
            if (field.typeId == TType.I32) {
              int intValue = protocol.readI32();
              // An int with no matching FoodStatusCode ends the read with a protocol error instead
              // of leaving status unset.
              FoodStatusCode enumValue = FoodStatusCode.findByValue(intValue);
              if (enumValue == null) {
                throw new ThriftException(
                  ThriftException.Kind.PROTOCOL_ERROR,
                  "Unexpected value for enum-type FoodStatusCode: " + intValue);
              }
              builder.status(enumValue);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 2: {
            if (field.typeId == TType.LIST) {
              ListMetadata listMetadata = protocol.readListBegin();
              // Capacity comes from the size in the list header, and exactly that many FoodType
              // structs are read.
              List<FoodType> result = new ArrayList<>(listMetadata.size);
              for (int i = 0; i < listMetadata.size; ++i) {
                FoodType item = FoodType.ADAPTER.read(protocol);
                result.add(item);
              }
              protocol.readListEnd();
              builder.types(result);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 3: {
            if (field.typeId == TType.I32) {
              int intValue = protocol.readI32();
              FoodPictureStyle enumValue = FoodPictureStyle.findByValue(intValue);
              if (enumValue == null) {
                throw new ThriftException(
                  ThriftException.Kind.PROTOCOL_ERROR,
                  "Unexpected value for enum-type FoodPictureStyle: " + intValue);
              }
              builder.pictureStyle(enumValue);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          default: {
            ProtocolUtil.skip(protocol, field.typeId);
            break;
          }
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // build() throws IllegalStateException if any field never arrived or arrived with the wrong
      // wire type and was skipped.
      return builder.build();
    }
  }

  public static final class Builder implements StructBuilder<FoodTypesResponse> {
    private FoodStatusCode status;

    private List<FoodType> types;

    private FoodPictureStyle pictureStyle;

    public Builder() {
    }

    /**
     * Copies the struct's field references so that a changed copy can be built; the types list is
     * the struct's read-only view.
     */
    public Builder(FoodTypesResponse struct) {
      this.status = struct.status;
      this.types = struct.types;
      this.pictureStyle = struct.pictureStyle;
    }

    /**
     * The status code of the response.
     */
    public Builder status(FoodStatusCode status) {
      // Each setter rejects null at the call site, while build() still catches fields that were
      // never set.
      if (status == null) {
        throw new NullPointerException("Required field 'status' cannot be null");
      }
      this.status = status;
      return this;
    }

    /**
     * The list of types.
     */
    public Builder types(List<FoodType> types) {
      if (types == null) {
        throw new NullPointerException("Required field 'types' cannot be null");
      }
      this.types = types;
      return this;
    }

    /**
     * Tells how the pictures should be displayed.
     */
    public Builder pictureStyle(FoodPictureStyle pictureStyle) {
      if (pictureStyle == null) {
        throw new NullPointerException("Required field 'pictureStyle' cannot be null");
      }
      this.pictureStyle = pictureStyle;
      return this;
    }

    @Override
    public FoodTypesResponse build() {
      if (this.status == null) {
        throw new IllegalStateException("Required field 'status' is missing");
      }
      if (this.types == null) {
        throw new IllegalStateException("Required field 'types' is missing");
      }
      if (this.pictureStyle == null) {
        throw new IllegalStateException("Required field 'pictureStyle' is missing");
      }
      return new FoodTypesResponse(this);
    }

    @Override
    public void reset() {
      // Clears all fields so the builder can be reused; build() then throws until all three are
      // set again.
      this.status = null;
      this.types = null;
      this.pictureStyle = null;
    }
  }
}
