/*
 * Represents a restaurant record: required id and name, optional satisfactionText and mapUrl, and
 * an optional list of FoodBadge structs. Like the other structs here, it is built only through its
 * Builder, through a Parcel, or by the nested adapter. The adapter reads fields by id into a
 * Builder and finishes with build(), which rejects a missing id or name. Badges are encoded as a
 * Thrift list whose elements are read and written through FoodBadge.ADAPTER, so this struct's wire
 * form depends on that adapter's format.
 */
package org.valrivik.plugin.food.thrift;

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

public final class FoodRestaurant implements Struct, Parcelable {
  /**
   * Shared single instance; it keeps no per-call state, so one object serves all reads and writes.
   */
  public static final Adapter<FoodRestaurant, Builder> ADAPTER = new FoodRestaurantAdapter();

  public static final Creator<FoodRestaurant> CREATOR = new Creator<FoodRestaurant>() {
    @Override
    public FoodRestaurant createFromParcel(Parcel source) {
        return new FoodRestaurant(source);
    }

    @Override
    public FoodRestaurant[] newArray(int size) {
        return new FoodRestaurant[size];
    }
  };

  private static final ClassLoader CLASS_LOADER = FoodRestaurant.class.getClassLoader();

  public final String id;

  public final String name;

  public final String satisfactionText;

  public final String mapUrl;

  public final List<FoodBadge> badges;

  /**
   * Reads the values in the same order writeToParcel writes them (id, name, satisfactionText,
   * mapUrl, badges), so the two methods must change together. This path applies none of the
   * required-field checks that build() does.
   */
  private FoodRestaurant(Parcel in) {
    this.id = (String) in.readValue(CLASS_LOADER);
    this.name = (String) in.readValue(CLASS_LOADER);
    this.satisfactionText = (String) in.readValue(CLASS_LOADER);
    this.mapUrl = (String) in.readValue(CLASS_LOADER);
    // readValue returns an untyped List, so the element type rests on what writeToParcel stored.
    this.badges = (List<FoodBadge>) in.readValue(CLASS_LOADER);
  }

  private FoodRestaurant(Builder builder) {
    this.id = builder.id;
    this.name = builder.name;
    this.satisfactionText = builder.satisfactionText;
    this.mapUrl = builder.mapUrl;
    // Wraps the builder's own list in a read-only view rather than copying it, and keeps null as
    // null. That keeps an absent badges field distinct from an empty one when the struct is
    // written.
    this.badges = builder.badges == null ? null : Collections.unmodifiableList(builder.badges);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.id);
    dest.writeValue(this.name);
    dest.writeValue(this.satisfactionText);
    dest.writeValue(this.mapUrl);
    dest.writeValue(this.badges);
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
    if (!(other instanceof FoodRestaurant)) return false;
    FoodRestaurant that = (FoodRestaurant) other;
    // id and name, which build() requires, are compared with equals directly. For the three
    // optional values, identical references, including two nulls, count as equal before equals is
    // tried.
    return (this.id == that.id || this.id.equals(that.id))
      && (this.name == that.name || this.name.equals(that.name))
      && ((this.satisfactionText == that.satisfactionText) || (this.satisfactionText != null && this.satisfactionText.equals(that.satisfactionText)))
      && ((this.mapUrl == that.mapUrl) || (this.mapUrl != null && this.mapUrl.equals(that.mapUrl)))
      && ((this.badges == that.badges) || (this.badges != null && this.badges.equals(that.badges)));
  }

  @Override
  public int hashCode() {
    // Folds each field's hash in by XOR and then multiplies by a constant, in declaration order. A
    // null optional field contributes 0, so equal objects give equal codes.
    int code = 16777619;
    code ^= this.id.hashCode();
    code *= 0x811c9dc5;
    code ^= this.name.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.satisfactionText == null) ? 0 : this.satisfactionText.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.mapUrl == null) ? 0 : this.mapUrl.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.badges == null) ? 0 : this.badges.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    return "FoodRestaurant{"
      + "id=" + id
      + ", name=" + name
      + ", satisfactionText=" + satisfactionText
      + ", mapUrl=" + mapUrl
      + ", badges=" + badges
      + "}";
  }

  public static final class Builder implements StructBuilder<FoodRestaurant> {
    private String id;

    private String name;

    private String satisfactionText;

    private String mapUrl;

    /**
     * Held as given; it is not wrapped until build().
     */
    private List<FoodBadge> badges;

    public Builder() {
    }

    /**
     * Copies references only. badges therefore holds the source's read-only list, and a later
     * build() wraps that list again rather than copying it.
     */
    public Builder(FoodRestaurant source) {
      this.id = source.id;
      this.name = source.name;
      this.satisfactionText = source.satisfactionText;
      this.mapUrl = source.mapUrl;
      this.badges = source.badges;
    }

    /**
     * Required setters throw at once on null, so the error appears where the value is set, not
     * later in build().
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

    public Builder satisfactionText(String satisfactionText) {
      this.satisfactionText = satisfactionText;
      return this;
    }

    public Builder mapUrl(String mapUrl) {
      this.mapUrl = mapUrl;
      return this;
    }

    /**
     * Stores the list object itself. The built struct views this list, so changes made to it after
     * build() are visible through the struct.
     */
    public Builder badges(List<FoodBadge> badges) {
      this.badges = badges;
      return this;
    }

    @Override
    public FoodRestaurant build() {
      // Both required values are checked, id first, so a record missing both reports id.
      if (this.id == null) throw new IllegalStateException("Required field 'id' is missing");
      if (this.name == null) throw new IllegalStateException("Required field 'name' is missing");
      return new FoodRestaurant(this);
    }

    @Override
    public void reset() {
      // Clears every value, so the builder can assemble another record; build() fails until id and
      // name are set again.
      this.id = null;
      this.name = null;
      this.satisfactionText = null;
      this.mapUrl = null;
      this.badges = null;
    }
  }

  private static final class FoodRestaurantAdapter implements Adapter<FoodRestaurant, Builder> {
    @Override
    public FoodRestaurant read(Protocol protocol) throws IOException {
      // A fresh Builder per call keeps values from an earlier read out of this one.
      return read(protocol, new Builder());
    }

    @Override
    public FoodRestaurant read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        // Fields are consumed until the STOP marker and dispatched by id, so their order in the
        // stream does not matter.
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1: {
            // A known id with the wrong wire type is skipped. For example, id sent as an I32
            // leaves id unset, and the final build() throws IllegalStateException.
            if (field.typeId == TType.STRING) {
              String s;
              s = protocol.readString();
              builder.id(s);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
          } break;
          case 2: {
            if (field.typeId == TType.STRING) {
              String s;
              s = protocol.readString();
              builder.name(s);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
          } break;
          case 3: {
            if (field.typeId == TType.STRING) {
              String s;
              s = protocol.readString();
              builder.satisfactionText(s);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
          } break;
          case 4: {
            if (field.typeId == TType.STRING) {
              String s;
              s = protocol.readString();
              builder.mapUrl(s);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
          } break;
          case 5: {
            if (field.typeId == TType.LIST) {
              List<FoodBadge> l;
              {
                // The header gives the element count, used to presize the list and to bound the
                // loop. A header of size 3 yields three FoodBadge structs, each decoded in turn by
                // FoodBadge's adapter.
                ListMetadata listMetadata = protocol.readListBegin();
                l = new ArrayList<FoodBadge>(listMetadata.size);
                for (int i = 0; i < listMetadata.size; i++) {
                  FoodBadge listItem;
                  listItem = FoodBadge.ADAPTER.read(protocol);
                  l.add(listItem);
                }
                protocol.readListEnd();
              }
              // A present but empty list still reaches the builder as an empty list, not null.
              builder.badges(l);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
          } break;
          // Unknown ids are skipped so newer fields do not break reading.
          default: {
            ProtocolUtil.skip(protocol, field.typeId);
          }
        }
        protocol.readFieldEnd();
      }

      protocol.readStructEnd();
      // Enforces the required id and name only after the whole struct has been consumed.
      return builder.build();
    }

    @Override
    public void write(Protocol protocol, FoodRestaurant struct) throws IOException {
      protocol.writeStructBegin("FoodRestaurant");
      // id and name are always written; the optional values that follow are written only when
      // non-null.
      protocol.writeFieldBegin("id", 1, TType.STRING);
      protocol.writeString(struct.id);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("name", 2, TType.STRING);
      protocol.writeString(struct.name);
      protocol.writeFieldEnd();
      if (struct.satisfactionText != null) {
        protocol.writeFieldBegin("satisfactionText", 3, TType.STRING);
        protocol.writeString(struct.satisfactionText);
        protocol.writeFieldEnd();
      }
      if (struct.mapUrl != null) {
        protocol.writeFieldBegin("mapUrl", 4, TType.STRING);
        protocol.writeString(struct.mapUrl);
        protocol.writeFieldEnd();
      }
      // A null list is omitted entirely, while an empty list still writes field 5 with a zero-size
      // header. The header declares STRUCT elements, matching how read decodes each item through
      // FoodBadge.ADAPTER.
      if (struct.badges != null) {
        protocol.writeFieldBegin("badges", 5, TType.LIST);
        {
          protocol.writeListBegin(TType.STRUCT, struct.badges.size());
          for (FoodBadge badge : struct.badges) {
            FoodBadge.ADAPTER.write(protocol, badge);
          }
          protocol.writeListEnd();
        }
        protocol.writeFieldEnd();
      }
      // The stop marker ends the receiver's field loop; without it, read would keep consuming
      // bytes past this struct.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }
  }
}
