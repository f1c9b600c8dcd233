/*
 * Holds four request values: a required page number and optional languageId, restaurantId and
 * typeId strings. The object is immutable and can travel two ways: through a Thrift protocol via
 * the nested adapter, or between Android components as a Parcelable. Both constructors are
 * private, so instances come only from Builder or from a Parcel. The adapter's read fills a
 * Builder field by field and finishes with build(), which rejects a missing page. Its write emits
 * page as field 1 and each non-null string as fields 2 to 4.
 */
package org.valrivik.plugin.food.thrift;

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

public final class FoodMealsRequest implements Struct, Parcelable {
  /**
   * Shared single instance; it keeps no per-call state, so one object serves every read and write,
   * and write(Protocol) below delegates to it.
   */
  public static final Adapter<FoodMealsRequest, Builder> ADAPTER = new FoodMealsRequestAdapter();

  public static final Creator<FoodMealsRequest> CREATOR = new Creator<FoodMealsRequest>() {
    @Override
    public FoodMealsRequest createFromParcel(Parcel source) {
        return new FoodMealsRequest(source);
    }

    @Override
    public FoodMealsRequest[] newArray(int size) {
        return new FoodMealsRequest[size];
    }
  };

  /**
   * Handed to readValue so the boxed values are resolved with this class's loader.
   */
  private static final ClassLoader CLASS_LOADER = FoodMealsRequest.class.getClassLoader();

  public final String restaurantId;

  public final String typeId;

  public final String languageId;

  public final Integer page;

  /**
   * Reads the values in exactly the order writeToParcel writes them: page, languageId,
   * restaurantId, typeId. That order differs from the field declarations, so both methods must
   * change together. No required-field check runs on this path, unlike Builder.build().
   */
  private FoodMealsRequest(Parcel in) {
    this.page = (Integer) in.readValue(CLASS_LOADER);
    this.languageId = (String) in.readValue(CLASS_LOADER);
    this.restaurantId = (String) in.readValue(CLASS_LOADER);
    this.typeId = (String) in.readValue(CLASS_LOADER);
  }

  private FoodMealsRequest(Builder builder) {
    this.page = builder.page;
    this.languageId = builder.languageId;
    this.restaurantId = builder.restaurantId;
    this.typeId = builder.typeId;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.page);
    dest.writeValue(this.languageId);
    dest.writeValue(this.restaurantId);
    dest.writeValue(this.typeId);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof FoodMealsRequest)) return false;
    FoodMealsRequest that = (FoodMealsRequest) other;
    // Compares field by field, treating identical references as equal before calling equals; for
    // the optional strings this makes two nulls equal.
    return (this.page == that.page || this.page.equals(that.page))
      && ((this.languageId == that.languageId) || (this.languageId != null && this.languageId.equals(that.languageId)))
      && ((this.restaurantId == that.restaurantId) || (this.restaurantId != null && this.restaurantId.equals(that.restaurantId)))
      && ((this.typeId == that.typeId) || (this.typeId != null && this.typeId.equals(that.typeId)));
  }

  @Override
  public int hashCode() {
    // Starts from a fixed seed and, for each field in turn, XORs in that field's hash and then
    // multiplies by a constant, so the same values in different fields give different codes. A
    // null optional field contributes 0, matching equals, which treats two nulls as equal.
    int code = 16777619;
    code ^= this.page.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.languageId == null) ? 0 : this.languageId.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.restaurantId == null) ? 0 : this.restaurantId.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.typeId == null) ? 0 : this.typeId.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    return "FoodMealsRequest{"
      + "page=" + page
      + ", languageId=" + languageId
      + ", restaurantId=" + restaurantId
      + ", typeId=" + typeId
      + "}";
  }

  /**
   * Mutable collector whose setters return this for chaining; after reset() it can assemble
   * another request.
   */
  public static final class Builder implements StructBuilder<FoodMealsRequest> {
    private Integer page;

    private String restaurantId;

    private String typeId;

    private String languageId;

    public Builder() {
    }

    public Builder(FoodMealsRequest source) {
      this.page = source.page;
      this.languageId = source.languageId;
      this.restaurantId = source.restaurantId;
      this.typeId = source.typeId;
    }

    /**
     * Rejects null at the call site so a missing page shows up where it was set; the optional
     * setters accept null to clear a value.
     */
    public Builder page(Integer page) {
      if (page == null) {
        throw new NullPointerException("Required field 'page' cannot be null");
      }
      this.page = page;
      return this;
    }

    public Builder languageId(String languageId) {
      this.languageId = languageId;
      return this;
    }

    public Builder restaurantId(String restaurantId) {
      this.restaurantId = restaurantId;
      return this;
    }

    public Builder typeId(String typeId) {
      this.typeId = typeId;
      return this;
    }

    @Override
    public FoodMealsRequest build() {
      // page is the only required value; the three strings may stay null.
      if (this.page == null) throw new IllegalStateException("Required field 'page' is missing");
      return new FoodMealsRequest(this);
    }

    @Override
    public void reset() {
      // Clears every value, so build() fails again until page is set anew.
      this.page = null;
      this.languageId = null;
      this.restaurantId = null;
      this.typeId = null;
    }
  }

  private static final class FoodMealsRequestAdapter implements Adapter<FoodMealsRequest, Builder> {
    @Override
    public FoodMealsRequest read(Protocol protocol) throws IOException {
      // Each call gets a fresh Builder, so nothing from an earlier read leaks into this one.
      return read(protocol, new Builder());
    }

    @Override
    public FoodMealsRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        // Fields are consumed until the STOP marker and routed by id, so the order in which they
        // arrive does not matter.
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1: {
            // A known id with the wrong wire type is skipped, not treated as an error. For
            // example, field 1 sent as a STRING leaves page unset, and the final build() then
            // throws IllegalStateException.
            if (field.typeId == TType.I32) {
              int i;
              i = protocol.readI32();
              builder.page(i);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
          } break;
          case 2: {
            if (field.typeId == TType.STRING) {
              String s;
              s = protocol.readString();
              builder.languageId(s);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
          } break;
          case 3: {
            if (field.typeId == TType.STRING) {
              String s;
              s = protocol.readString();
              builder.restaurantId(s);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
          } break;
          case 4: {
            if (field.typeId == TType.STRING) {
              String s;
              s = protocol.readString();
              builder.typeId(s);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
          } break;
          // Unknown ids, such as a field 7, are skipped so the rest of the struct still reads.
          default: {
            ProtocolUtil.skip(protocol, field.typeId);
          }
        }
        protocol.readFieldEnd();
      }

      protocol.readStructEnd();
      // Checks for the required page only after every field has been consumed.
      return builder.build();
    }

    @Override
    public void write(Protocol protocol, FoodMealsRequest struct) throws IOException {
      protocol.writeStructBegin("FoodMealsRequest");
      // page is always written. Each optional string is written only when non-null, so page=2 with
      // all strings null yields field 1 followed by the stop marker.
      protocol.writeFieldBegin("page", 1, TType.I32);
      protocol.writeI32(struct.page);
      protocol.writeFieldEnd();
      if (struct.languageId != null) {
        protocol.writeFieldBegin("languageId", 2, TType.STRING);
        protocol.writeString(struct.languageId);
        protocol.writeFieldEnd();
      }
      if (struct.restaurantId != null) {
        protocol.writeFieldBegin("restaurantId", 3, TType.STRING);
        protocol.writeString(struct.restaurantId);
        protocol.writeFieldEnd();
      }
      if (struct.typeId != null) {
        protocol.writeFieldBegin("typeId", 4, TType.STRING);
        protocol.writeString(struct.typeId);
        protocol.writeFieldEnd();
      }
      // The stop marker is what ends the read loop on the receiving side.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }
  }
}
