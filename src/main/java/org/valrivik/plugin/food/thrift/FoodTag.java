/*
 * An immutable Thrift struct with a required id and name and an optional thumbnailUri, which is
 * also Parcelable for Android. Values are assembled in Builder, whose build() rejects a missing id
 * or name. The nested adapter writes a struct to a Protocol and reads one back by filling a fresh
 * Builder, so decoded data passes the same required-field checks. The Parcel path writes the three
 * fields in a fixed order and reads them straight into a private constructor.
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
public final class FoodTag implements Struct, Parcelable {
  public final String id;

  public final String name;

  /**
   * Optional
   */
  public final String thumbnailUri;

  /**
   * A single stateless adapter shared by all instances; write(Protocol) delegates to it.
   */
  public static final Adapter<FoodTag, Builder> ADAPTER = new FoodTagAdapter();

  /**
   * Stores the values as given; the required-field checks happen in Builder.build() before this is
   * called.
   */
  private FoodTag(String id, String name, String thumbnailUri) {
    this.id = id;
    this.name = name;
    this.thumbnailUri = thumbnailUri;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null) {
      return false;
    }
    if (!(o instanceof FoodTag)) {
      return false;
    }
    FoodTag other = (FoodTag) o;
    // id and name are compared with equals directly, while the optional thumbnailUri matches only
    // when both sides are null or the strings are equal.
    return ((this.id == other.id) || (this.id.equals(other.id)))
     && ((this.name == other.name) || (this.name.equals(other.name)))
     && ((this.thumbnailUri == other.thumbnailUri) || (this.thumbnailUri != null && this.thumbnailUri.equals(other.thumbnailUri)));
  }

  @Override
  public int hashCode() {
    // Each field is XORed into the running value, which is then multiplied by a constant, with int
    // overflow wrapping; a null thumbnailUri contributes 0, so equal structs hash equally.
    int hashCode = 0x1000193;
    hashCode = (hashCode ^ id.hashCode()) * 0x811c9dc5;
    hashCode = (hashCode ^ name.hashCode()) * 0x811c9dc5;
    hashCode = (hashCode ^ (thumbnailUri == null ? 0 : thumbnailUri.hashCode())) * 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "FoodTag{"
         + "id=" + id
         + ", name=" + name
         + ", thumbnailUri=" + thumbnailUri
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
    // writeValue stores a type tag with each value, so a null thumbnailUri survives the round
    // trip; this order must match the Parcel constructor.
    out.writeValue(id);
    out.writeValue(name);
    out.writeValue(thumbnailUri);
  }

  public static final Parcelable.Creator<FoodTag> CREATOR = new Parcelable.Creator<FoodTag>() {
    @Override
    public FoodTag createFromParcel(Parcel in) {
      return new FoodTag(in);
    }

    @Override
    public FoodTag[] newArray(int size) {
      return new FoodTag[size];
    }
  };

  private static final ClassLoader CLASS_LOADER = FoodTag.class.getClassLoader();

  /**
   * Reads in exactly the order writeToParcel wrote; reordering either side would swap the strings
   * between fields.
   */
  private FoodTag(Parcel in) {
    this.id = (String) in.readValue(CLASS_LOADER);
    this.name = (String) in.readValue(CLASS_LOADER);
    this.thumbnailUri = (String) in.readValue(CLASS_LOADER);
  }

  private static final class FoodTagAdapter implements Adapter<FoodTag, Builder> {
    @Override
    public void write(Protocol protocol, FoodTag struct) throws IOException {
      protocol.writeStructBegin("FoodTag");
      protocol.writeFieldBegin("id", 1, TType.STRING);
      protocol.writeString(struct.id);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("name", 2, TType.STRING);
      protocol.writeString(struct.name);
      protocol.writeFieldEnd();
      // A null thumbnailUri is left out entirely, so a reader sees field 3 as absent and the
      // builder keeps it null.
      if (struct.thumbnailUri != null) {
        protocol.writeFieldBegin("thumbnailUri", 3, TType.STRING);
        protocol.writeString(struct.thumbnailUri);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public FoodTag read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      // Fields may arrive in any order. A recognized id with STRING type sets the builder, a
      // repeated id overwrites the earlier value, and anything else is skipped.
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
          case 3: {
            if (field.typeId == TType.STRING) {
              builder.thumbnailUri(protocol.readString());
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
      // Throws IllegalStateException if field 1 or field 2 never appeared in the input.
      return builder.build();
    }

    @Override
    public FoodTag read(Protocol protocol) throws IOException {
      // Uses a fresh builder on every read, so no values carry over from a previous struct.
      return read(protocol, new Builder());
    }
  }

  public static final class Builder implements StructBuilder<FoodTag> {
    private String id;
    private String name;
    private String thumbnailUri;

    public Builder() {
    }

    /**
     * Copies an existing struct so one field can be changed and a new instance built.
     */
    public Builder(FoodTag struct) {
      this.id = struct.id;
      this.name = struct.name;
      this.thumbnailUri = struct.thumbnailUri;
    }

    public Builder id(String id) {
      // A required field fails fast on null here, and again at build() time if it was never set.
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

    /**
     * Optional
     */
    public Builder thumbnailUri(String thumbnailUri) {
      // null is accepted and clears the optional value.
      this.thumbnailUri = thumbnailUri;
      return this;
    }

    @Override
    public FoodTag build() {
      if (id == null) {
        throw new IllegalStateException("Required field 'id' is missing");
      }
      if (name == null) {
        throw new IllegalStateException("Required field 'name' is missing");
      }
      return new FoodTag(id, name, thumbnailUri);
    }

    @Override
    public void reset() {
      this.id = null;
      this.name = null;
      this.thumbnailUri = null;
    }
  }
}
