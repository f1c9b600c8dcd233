/*
 * An immutable Thrift struct with a required id and name, which can also travel in an Android
 * Parcel. Builder collects values and build() rejects a missing id or name. The nested adapter
 * writes fields 1 and 2 as strings and reads them back into a fresh Builder, so decoding hits the
 * same checks. writeToParcel and the Parcel constructor move the two strings in a fixed order
 * without going through Builder.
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

@SuppressWarnings("unused")
public final class FoodType implements Struct, Parcelable {
  public final String id;

  public final String name;

  /**
   * A single stateless adapter shared by all instances; write(Protocol) delegates to it.
   */
  public static final Adapter<FoodType, Builder> ADAPTER = new FoodTypeAdapter();

  /**
   * Stores the values as given; validation happens in Builder.build() before this is called.
   */
  private FoodType(String id, String name) {
    this.id = id;
    this.name = name;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null) {
      return false;
    }
    if (!(o instanceof FoodType)) {
      return false;
    }
    FoodType other = (FoodType) o;
    // Both fields are required, so they are compared with equals without null checks.
    return ((this.id == other.id) || (this.id.equals(other.id)))
     && ((this.name == other.name) || (this.name.equals(other.name)));
  }

  @Override
  public int hashCode() {
    // Mixes id and then name by XOR followed by a multiply, with int overflow wrapping; swapping
    // the two strings changes the result.
    int hashCode = 0x1000193;
    hashCode = (hashCode ^ id.hashCode()) * 0x811c9dc5;
    hashCode = (hashCode ^ name.hashCode()) * 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "FoodType{"
         + "id=" + id
         + ", name=" + name
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The order here must match the Parcel constructor, which reads id first and then name.
    out.writeValue(id);
    out.writeValue(name);
  }

  public static final Parcelable.Creator<FoodType> CREATOR = new Parcelable.Creator<FoodType>() {
    @Override
    public FoodType createFromParcel(Parcel in) {
      return new FoodType(in);
    }

    @Override
    public FoodType[] newArray(int size) {
      return new FoodType[size];
    }
  };

  private static final ClassLoader CLASS_LOADER = FoodType.class.getClassLoader();

  /**
   * Reads in the same order writeToParcel wrote; a mismatch would swap id and name.
   */
  private FoodType(Parcel in) {
    this.id = (String) in.readValue(CLASS_LOADER);
    this.name = (String) in.readValue(CLASS_LOADER);
  }

  private static final class FoodTypeAdapter implements Adapter<FoodType, Builder> {
    @Override
    public void write(Protocol protocol, FoodType struct) throws IOException {
      // Both fields are written every time, as field 1 and field 2, then a stop marker closes the
      // struct.
      protocol.writeStructBegin("FoodType");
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
    public FoodType read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      // Reads until STOP. Ids 1 and 2 with STRING type set the builder, a repeated id keeps the
      // last value, and wrong types or unknown ids are skipped.
      while (true)
      {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1: {
            if (field.typeId == TType.STRING) {
              builder.id(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 2: {
            if (field.typeId == TType.STRING) {
              builder.name(protocol.readString());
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
      // Throws IllegalStateException if either required field was missing from the input.
      return builder.build();
    }

    @Override
    public FoodType read(Protocol protocol) throws IOException {
      // Uses a new builder per read, so earlier reads leave no state behind.
      return read(protocol, new Builder());
    }
  }

  public static final class Builder implements StructBuilder<FoodType> {
    private String id;
    private String name;

    public Builder() {
    }

    /**
     * Starts from an existing struct's values so a modified copy can be built.
     */
    public Builder(FoodType struct) {
      this.id = struct.id;
      this.name = struct.name;
    }

    public Builder id(String id) {
      // Null fails immediately here, and an unset field fails later in build().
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
    public FoodType build() {
      // Both checks run before construction, so a FoodType built this way always has a non-null id
      // and name.
      if (id == null) {
        throw new IllegalStateException("Required field 'id' is missing");
      }
      if (name == null) {
        throw new IllegalStateException("Required field 'name' is missing");
      }
      return new FoodType(id, name);
    }

    @Override
    public void reset() {
      this.id = null;
      this.name = null;
    }
  }
}
