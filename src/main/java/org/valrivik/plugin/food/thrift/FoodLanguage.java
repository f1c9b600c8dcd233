/*
 * An immutable value holding two required strings, id and name, that can travel across Android
 * parcels and Thrift protocols. Code outside builds it through Builder, whose setters reject null
 * and whose build() demands both fields. The nested adapter writes fields 1 and 2 as strings and
 * then a stop marker. It reads fields in any order into a Builder, skipping unknown ids and
 * mismatched types.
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

public final class FoodLanguage implements Struct, Parcelable {
  /**
   * Passed to readValue so values can be resolved while unparceling.
   */
  private static final ClassLoader CLASS_LOADER = FoodLanguage.class.getClassLoader();

  public static final Parcelable.Creator<FoodLanguage> CREATOR = new Parcelable.Creator<FoodLanguage>() {
    // Delegates to the parcel constructor, which relies on writeToParcel's field order.
    public FoodLanguage createFromParcel(Parcel source) {
      return new FoodLanguage(source);
    }

    public FoodLanguage[] newArray(int size) {
      return new FoodLanguage[size];
    }
  };

  public static final Adapter<FoodLanguage, Builder> ADAPTER = new FoodLanguageAdapter();

  public final String id;

  public final String name;

  private FoodLanguage(Parcel in) {
    // Reads id then name, the same order writeToParcel writes them; changing the order on one side
    // alone would swap the two fields.
    this.id = (String) in.readValue(CLASS_LOADER);
    this.name = (String) in.readValue(CLASS_LOADER);
  }

  private FoodLanguage(Builder builder) {
    this.id = builder.id;
    this.name = builder.name;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.id);
    dest.writeValue(this.name);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof FoodLanguage)) return false;
    FoodLanguage o = (FoodLanguage) other;
    // The reference comparison short-circuits for identical references; otherwise each field is
    // compared with equals.
    return (this.id == o.id || this.id.equals(o.id)) && (this.name == o.name || this.name.equals(o.name));

  }

  @Override
  public int hashCode() {
    // Mixes the fields FNV-style: XOR in each field's hash, then multiply by the constant, so
    // swapping id and name gives a different result.
    int hashCode = 16777619;
    hashCode ^= this.id.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= this.name.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "FoodLanguage{"
     + "id=" + this.id + ", "
     + "name=" + this.name
    + "}";
  }

  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class FoodLanguageAdapter implements Adapter<FoodLanguage, Builder> {
    @Override
    public void write(Protocol protocol, FoodLanguage struct) throws IOException {
      protocol.writeStructBegin("FoodLanguage");
      // The ids 1 and 2 and the STRING type must match the cases in read(), or the reader will
      // skip the field.
      protocol.writeFieldBegin("id", 1, TType.STRING);
      protocol.writeString(struct.id);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("name", 2, TType.STRING);
      protocol.writeString(struct.name);
      protocol.writeFieldEnd();
      // The stop marker is what ends the reader's field loop.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public FoodLanguage read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      // Fields may arrive in any order; a repeated id overwrites the earlier value, since each
      // setter replaces the stored value.
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1: {
            if (field.typeId == TType.STRING) {
              String _id = protocol.readString();
              builder.id(_id);
            } else {
              // A field with the wrong type is skipped and stays unset, so build() then throws
              // IllegalStateException for it.
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 2: {
            if (field.typeId == TType.STRING) {
              String _name = protocol.readString();
              builder.name(_name);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          default: {
            // Ids other than 1 and 2 are skipped, so input carrying extra fields still reads.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
          }
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }

    @Override
    public FoodLanguage read(Protocol protocol) throws IOException {
      // Uses a fresh Builder so no values carry over from an earlier read.
      return read(protocol, new Builder());
    }
  }

  public static final class Builder implements StructBuilder<FoodLanguage> {
    private String id;

    private String name;

    public Builder() {
    }

    public Builder(FoodLanguage struct) {
      this.id = struct.id;
      this.name = struct.name;
    }

    public Builder id(String id) {
      // Null is rejected at once with NullPointerException, while an unset field is only caught in
      // build().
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
    public FoodLanguage build() {
      // Both fields are required; a builder that never received one fails here instead of
      // producing a half-filled struct.
      if (this.id == null) {
        throw new IllegalStateException("Required field 'id' is missing");
      }
      if (this.name == null) {
        throw new IllegalStateException("Required field 'name' is missing");
      }
      return new FoodLanguage(this);
    }

    @Override
    public void reset() {
      // Clears both fields for reuse; build() then fails until id and name are set again.
      this.id = null;
      this.name = null;
    }
  }
}
