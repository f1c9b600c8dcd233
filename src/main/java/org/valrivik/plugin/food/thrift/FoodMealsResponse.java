/*
 * Holds one immutable response record (a status, meals, banners, picture settings, a page title
 * and index range, languages, an optional restaurant and type, two string-to-string name maps, two
 * ordering lists and tags) and converts it between three forms: the Thrift protocol, an Android
 * Parcel and a mutable Builder. The nested adapter writes each field under a fixed numeric id and
 * reads ids back into a Builder. The Builder's build() insists that twelve of the seventeen fields
 * are set before calling the private constructor. The Parcel path stores all seventeen values by
 * position, so writeToParcel and the Parcel constructor must keep the same order.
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
import com.microsoft.thrifty.protocol.MapMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("all")
public final class FoodMealsResponse implements Struct, Parcelable {
  /**
   * Class loader handed to Parcel.readValue so that nested Parcelable values such as meals,
   * banners or tags can be re-created while unparceling.
   */
  private static final ClassLoader CLASS_LOADER = FoodMealsResponse.class.getClassLoader();

  /**
   * Android calls createFromParcel when this object crosses a Parcel boundary, and it delegates to
   * the positional Parcel constructor below; newArray only allocates an empty array of the
   * requested size.
   */
  public static final Parcelable.Creator<FoodMealsResponse> CREATOR = new Parcelable.Creator<FoodMealsResponse>() {
    @Override
    public FoodMealsResponse createFromParcel(Parcel parcel) {
      return new FoodMealsResponse(parcel);
    }

    @Override
    public FoodMealsResponse[] newArray(int size) {
      return new FoodMealsResponse[size];
    }
  };

  /**
   * Single shared adapter used by write(Protocol) and by any caller decoding this struct; it keeps
   * no per-call state, so one instance serves every read and write.
   */
  public static final Adapter<FoodMealsResponse, Builder> ADAPTER = new FoodMealsResponseAdapter();

  /**
   * Required; travels on the wire as the enum's int value under field id 1, and an unknown int is
   * rejected on read rather than stored.
   */
  public final FoodStatusCode status;

  /**
   * Required; built instances hold an unmodifiable view of the builder's list (field id 2).
   */
  public final List<FoodMeal> meals;

  public final List<FoodBanner> banners;

  /**
   * Required boxed flag (field id 11); the Builder rejects null, so instances built through it
   * never hold null here.
   */
  public final Boolean hasMainPicture;

  /**
   * Required enum sent as its int value under field id 12, validated on read like status.
   */
  public final FoodPictureStyle mealsPictureStyle;

  public final String pageTitle;

  /**
   * Required (field id 22), and so is maxPageIndex (field id 23); nothing in this class checks
   * that min is not greater than max.
   */
  public final Integer minPageIndex;

  public final Integer maxPageIndex;

  public final List<FoodLanguage> languages;

  public final String languageId;

  /**
   * Optional (field id 41): stays null when absent, and the adapter then leaves the field out of
   * the output entirely.
   */
  public final FoodRestaurant restaurant;

  public final FoodType type;

  /**
   * Required string-to-string map (field id 51), exposed as an unmodifiable view; typeNames below
   * follows the same rules under id 52.
   */
  public final Map<String, String> restaurantNames;

  public final Map<String, String> typeNames;

  /**
   * List of default order for restaurants
   */
  public final List<String> defaultRestaurantsOrder;

  /**
   * List of default order for meal types
   */
  public final List<String> defaultTypesOrder;

  /**
   * Optional list (field id 61); null means "not sent", which differs from an empty list, and an
   * empty list is still written with size 0.
   */
  public final List<FoodTag> tags;

  /**
   * Reads the seventeen values in exactly the order writeToParcel wrote them; adding, removing or
   * moving a field in only one of the two methods shifts every later value into the wrong field or
   * cast. No required-field check runs on this path.
   */
  private FoodMealsResponse(Parcel in) {
    this.status = (FoodStatusCode) in.readValue(CLASS_LOADER);
    this.meals = (List<FoodMeal>) in.readValue(CLASS_LOADER);
    this.banners = (List<FoodBanner>) in.readValue(CLASS_LOADER);
    this.hasMainPicture = (Boolean) in.readValue(CLASS_LOADER);
    this.mealsPictureStyle = (FoodPictureStyle) in.readValue(CLASS_LOADER);
    this.pageTitle = (String) in.readValue(CLASS_LOADER);
    this.minPageIndex = (Integer) in.readValue(CLASS_LOADER);
    this.maxPageIndex = (Integer) in.readValue(CLASS_LOADER);
    this.languages = (List<FoodLanguage>) in.readValue(CLASS_LOADER);
    this.languageId = (String) in.readValue(CLASS_LOADER);
    this.restaurant = (FoodRestaurant) in.readValue(CLASS_LOADER);
    this.type = (FoodType) in.readValue(CLASS_LOADER);
    this.restaurantNames = (Map<String, String>) in.readValue(CLASS_LOADER);
    this.typeNames = (Map<String, String>) in.readValue(CLASS_LOADER);
    this.defaultRestaurantsOrder = (List<String>) in.readValue(CLASS_LOADER);
    this.defaultTypesOrder = (List<String>) in.readValue(CLASS_LOADER);
    this.tags = (List<FoodTag>) in.readValue(CLASS_LOADER);
  }

  /**
   * Only build() calls this, after checking required fields, so the unconditional unmodifiableList
   * and unmodifiableMap calls below get non-null arguments; the views wrap the builder's
   * collections rather than copying them.
   */
  private FoodMealsResponse(Builder builder) {
    this.status = builder.status;
    this.meals = Collections.unmodifiableList(builder.meals);
    this.banners = Collections.unmodifiableList(builder.banners);
    this.hasMainPicture = builder.hasMainPicture;
    this.mealsPictureStyle = builder.mealsPictureStyle;
    this.pageTitle = builder.pageTitle;
    this.minPageIndex = builder.minPageIndex;
    this.maxPageIndex = builder.maxPageIndex;
    this.languages = Collections.unmodifiableList(builder.languages);
    this.languageId = builder.languageId;
    this.restaurant = builder.restaurant;
    this.type = builder.type;
    this.restaurantNames = Collections.unmodifiableMap(builder.restaurantNames);
    this.typeNames = Collections.unmodifiableMap(builder.typeNames);
    // Optional lists need the null guard because build() lets them stay null, and unmodifiable
    // wrappers cannot wrap null; the last three fields follow this pattern.
    this.defaultRestaurantsOrder = builder.defaultRestaurantsOrder == null ? null : Collections.unmodifiableList(builder.defaultRestaurantsOrder);
    this.defaultTypesOrder = builder.defaultTypesOrder == null ? null : Collections.unmodifiableList(builder.defaultTypesOrder);
    this.tags = builder.tags == null ? null : Collections.unmodifiableList(builder.tags);
  }

  /**
   * Writes fields positionally with writeValue, which records a type tag before each value so the
   * reader's readValue can restore nulls and boxed types; the order here is a contract with the
   * Parcel constructor.
   */
  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeValue(status);
    out.writeValue(meals);
    out.writeValue(banners);
    out.writeValue(hasMainPicture);
    out.writeValue(mealsPictureStyle);
    out.writeValue(pageTitle);
    out.writeValue(minPageIndex);
    out.writeValue(maxPageIndex);
    out.writeValue(languages);
    out.writeValue(languageId);
    out.writeValue(restaurant);
    out.writeValue(type);
    out.writeValue(restaurantNames);
    out.writeValue(typeNames);
    out.writeValue(defaultRestaurantsOrder);
    out.writeValue(defaultTypesOrder);
    out.writeValue(tags);
  }

  /**
   * Returns 0 because no field needs special Parcel content handling such as file descriptors.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Compares all seventeen fields; identity is checked first for each one, so two nulls in the
   * same optional field count as equal.
   */
  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof FoodMealsResponse)) return false;
    FoodMealsResponse that = (FoodMealsResponse) other;
    // Required fields are dereferenced directly on the assumption they are non-null, while the
    // five optional fields use an explicit null check before equals.
    return (this.status == that.status || this.status.equals(that.status))
      && (this.meals == that.meals || this.meals.equals(that.meals))
      && (this.banners == that.banners || this.banners.equals(that.banners))
      && (this.hasMainPicture == that.hasMainPicture || this.hasMainPicture.equals(that.hasMainPicture))
      && (this.mealsPictureStyle == that.mealsPictureStyle || this.mealsPictureStyle.equals(that.mealsPictureStyle))
      && (this.pageTitle == that.pageTitle || this.pageTitle.equals(that.pageTitle))
      && (this.minPageIndex == that.minPageIndex || this.minPageIndex.equals(that.minPageIndex))
      && (this.maxPageIndex == that.maxPageIndex || this.maxPageIndex.equals(that.maxPageIndex))
      && (this.languages == that.languages || this.languages.equals(that.languages))
      && (this.languageId == that.languageId || this.languageId.equals(that.languageId))
      && (this.restaurant == that.restaurant || (this.restaurant != null && this.restaurant.equals(that.restaurant)))
      && (this.type == that.type || (this.type != null && this.type.equals(that.type)))
      && (this.restaurantNames == that.restaurantNames || this.restaurantNames.equals(that.restaurantNames))
      && (this.typeNames == that.typeNames || this.typeNames.equals(that.typeNames))
      && (this.defaultRestaurantsOrder == that.defaultRestaurantsOrder || (this.defaultRestaurantsOrder != null && this.defaultRestaurantsOrder.equals(that.defaultRestaurantsOrder)))
      && (this.defaultTypesOrder == that.defaultTypesOrder || (this.defaultTypesOrder != null && this.defaultTypesOrder.equals(that.defaultTypesOrder)))
      && (this.tags == that.tags || (this.tags != null && this.tags.equals(that.tags)));
  }

  /**
   * Mixes every field into one int so that instances equal under equals() hash the same; the
   * optional fields contribute 0 when null.
   */
  @Override
  public int hashCode() {
    // Each step XORs in a field's hash and then multiplies by a fixed odd constant, so field order
    // affects the result; the multiplication wraps around on int overflow, as Java int arithmetic
    // does.
    int code = 16777619;
    code ^= status.hashCode();
    code *= 0x811c9dc5;
    code ^= meals.hashCode();
    code *= 0x811c9dc5;
    code ^= banners.hashCode();
    code *= 0x811c9dc5;
    code ^= hasMainPicture.hashCode();
    code *= 0x811c9dc5;
    code ^= mealsPictureStyle.hashCode();
    code *= 0x811c9dc5;
    code ^= pageTitle.hashCode();
    code *= 0x811c9dc5;
    code ^= minPageIndex.hashCode();
    code *= 0x811c9dc5;
    code ^= maxPageIndex.hashCode();
    code *= 0x811c9dc5;
    code ^= languages.hashCode();
    code *= 0x811c9dc5;
    code ^= languageId.hashCode();
    code *= 0x811c9dc5;
    // Optional fields fold in 0 instead of calling hashCode on null; required fields above are
    // dereferenced directly.
    code ^= (restaurant == null) ? 0 : restaurant.hashCode();
    code *= 0x811c9dc5;
    code ^= (type == null) ? 0 : type.hashCode();
    code *= 0x811c9dc5;
    code ^= restaurantNames.hashCode();
    code *= 0x811c9dc5;
    code ^= typeNames.hashCode();
    code *= 0x811c9dc5;
    code ^= (defaultRestaurantsOrder == null) ? 0 : defaultRestaurantsOrder.hashCode();
    code *= 0x811c9dc5;
    code ^= (defaultTypesOrder == null) ? 0 : defaultTypesOrder.hashCode();
    code *= 0x811c9dc5;
    code ^= (tags == null) ? 0 : tags.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  /**
   * Prints every field, including null optionals as "null", in declaration order.
   */
  @Override
  public String toString() {
    return "FoodMealsResponse{"
      + "status=" + status
      + ", meals=" + meals
      + ", banners=" + banners
      + ", hasMainPicture=" + hasMainPicture
      + ", mealsPictureStyle=" + mealsPictureStyle
      + ", pageTitle=" + pageTitle
      + ", minPageIndex=" + minPageIndex
      + ", maxPageIndex=" + maxPageIndex
      + ", languages=" + languages
      + ", languageId=" + languageId
      + ", restaurant=" + restaurant
      + ", type=" + type
      + ", restaurantNames=" + restaurantNames
      + ", typeNames=" + typeNames
      + ", defaultRestaurantsOrder=" + defaultRestaurantsOrder
      + ", defaultTypesOrder=" + defaultTypesOrder
      + ", tags=" + tags
      + "}";
  }

  /**
   * Delegates to the shared adapter, so protocol serialization has one implementation whether the
   * caller starts from the struct or from ADAPTER.
   */
  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  /**
   * Reads and writes the struct in Thrift field form: write emits fields in id order and ends with
   * a stop marker, and read loops over incoming fields until that marker, filling a Builder.
   */
  private static final class FoodMealsResponseAdapter implements Adapter<FoodMealsResponse, Builder> {
    @Override
    public void write(Protocol protocol, FoodMealsResponse struct) throws IOException {
      // The twelve required fields are written unconditionally, while the five optional ones are
      // written only when non-null; absent optionals leave no trace on the wire.
      protocol.writeStructBegin("FoodMealsResponse");
      protocol.writeFieldBegin("status", 1, TType.I32);
      // Enums are sent as their int value field; findByValue maps that int back to an enum
      // constant on read.
      protocol.writeI32(struct.status.value);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("meals", 2, TType.LIST);
      // A list is sent with its element type and count up front, so the reader can presize its
      // ArrayList and knows exactly how many elements to read.
      protocol.writeListBegin(TType.STRUCT, struct.meals.size());
      for (FoodMeal _item : struct.meals) {
        FoodMeal.ADAPTER.write(protocol, _item);
      }
      protocol.writeListEnd();
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("banners", 3, TType.LIST);
      protocol.writeListBegin(TType.STRUCT, struct.banners.size());
      for (FoodBanner _item : struct.banners) {
        FoodBanner.ADAPTER.write(protocol, _item);
      }
      protocol.writeListEnd();
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("hasMainPicture", 11, TType.BOOL);
      // Auto-unboxes the Boolean; that works because the required field is always set on instances
      // built through the Builder.
      protocol.writeBool(struct.hasMainPicture);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("mealsPictureStyle", 12, TType.I32);
      protocol.writeI32(struct.mealsPictureStyle.value);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("pageTitle", 21, TType.STRING);
      protocol.writeString(struct.pageTitle);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("minPageIndex", 22, TType.I32);
      protocol.writeI32(struct.minPageIndex);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("maxPageIndex", 23, TType.I32);
      protocol.writeI32(struct.maxPageIndex);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("languages", 31, TType.LIST);
      protocol.writeListBegin(TType.STRUCT, struct.languages.size());
      for (FoodLanguage _item : struct.languages) {
        FoodLanguage.ADAPTER.write(protocol, _item);
      }
      protocol.writeListEnd();
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("languageId", 32, TType.STRING);
      protocol.writeString(struct.languageId);
      protocol.writeFieldEnd();
      // An optional struct field is written only when present, so a reader sees no field 41 and
      // leaves restaurant null in its builder.
      if (struct.restaurant != null) {
        protocol.writeFieldBegin("restaurant", 41, TType.STRUCT);
        FoodRestaurant.ADAPTER.write(protocol, struct.restaurant);
        protocol.writeFieldEnd();
      }
      if (struct.type != null) {
        protocol.writeFieldBegin("type", 42, TType.STRUCT);
        FoodType.ADAPTER.write(protocol, struct.type);
        protocol.writeFieldEnd();
      }
      // Maps are written as a key type, a value type and an entry count, then alternating key and
      // value strings in the map's own iteration order, which for a HashMap is not insertion
      // order.
      protocol.writeFieldBegin("restaurantNames", 51, TType.MAP);
      protocol.writeMapBegin(TType.STRING, TType.STRING, struct.restaurantNames.size());
      for (Map.Entry<String, String> _item : struct.restaurantNames.entrySet()) {
        String _k = _item.getKey();
        String _v = _item.getValue();
        protocol.writeString(_k);
        protocol.writeString(_v);
      }
      protocol.writeMapEnd();
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("typeNames", 52, TType.MAP);
      protocol.writeMapBegin(TType.STRING, TType.STRING, struct.typeNames.size());
      for (Map.Entry<String, String> _item : struct.typeNames.entrySet()) {
        String _k = _item.getKey();
        String _v = _item.getValue();
        protocol.writeString(_k);
        protocol.writeString(_v);
      }
      protocol.writeMapEnd();
      protocol.writeFieldEnd();
      // An absent optional list is omitted, but a present empty list is still written with size 0,
      // so the reader gets an empty list rather than null.
      if (struct.defaultRestaurantsOrder != null) {
        protocol.writeFieldBegin("defaultRestaurantsOrder", 53, TType.LIST);
        protocol.writeListBegin(TType.STRING, struct.defaultRestaurantsOrder.size());
        for (String _item : struct.defaultRestaurantsOrder) {
          protocol.writeString(_item);
        }
        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      if (struct.defaultTypesOrder != null) {
        protocol.writeFieldBegin("defaultTypesOrder", 54, TType.LIST);
        protocol.writeListBegin(TType.STRING, struct.defaultTypesOrder.size());
        for (String _item : struct.defaultTypesOrder) {
          protocol.writeString(_item);
        }
        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      if (struct.tags != null) {
        protocol.writeFieldBegin("tags", 61, TType.LIST);
        protocol.writeListBegin(TType.STRUCT, struct.tags.size());
        for (FoodTag _item : struct.tags) {
          FoodTag.ADAPTER.write(protocol, _item);
        }
        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      // The stop marker ends the field sequence; read's loop depends on it to know when the struct
      // is finished.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    /**
     * Fills the given builder without resetting it, so a reused builder keeps any fields it
     * already held unless the stream overwrites them. A field id that appears twice is read twice,
     * and the later value replaces the earlier one through the setter.
     */
    @Override
    public FoodMealsResponse read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      // Loops field by field with no count, because Thrift structs are terminated by a stop marker
      // rather than prefixed with a length.
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        // STOP ends the loop before the switch, so readFieldEnd is not called for the stop marker.
        if (field.typeId == TType.STOP) {
          break;
        }
        // Every case checks that the wire type matches the expected type and otherwise skips the
        // value. For example, field 22 sent as a STRING is skipped, so minPageIndex stays unset
        // and build() then throws IllegalStateException unless a correctly typed field 22 also
        // arrives.
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.I32) {
              int _temp = protocol.readI32();
              // findByValue returns null for an int with no matching constant; that is turned into
              // a PROTOCOL_ERROR instead of leaving the required field unset.
              FoodStatusCode value = FoodStatusCode.findByValue(_temp);
              if (value == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type FoodStatusCode: " + _temp);
              }
              builder.status(value);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.LIST) {
              ListMetadata listMetadata = protocol.readListBegin();
              // Presizes from the declared count and then reads that many nested structs through
              // FoodMeal's adapter; a count of 0 gives an empty but non-null list.
              final List<FoodMeal> _list = new ArrayList<FoodMeal>(listMetadata.size);
              for (int _i = 0; _i < listMetadata.size; _i++) {
                FoodMeal _item = FoodMeal.ADAPTER.read(protocol);
                _list.add(_item);
              }
              protocol.readListEnd();
              builder.meals(_list);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.LIST) {
              ListMetadata listMetadata = protocol.readListBegin();
              final List<FoodBanner> _list1 = new ArrayList<FoodBanner>(listMetadata.size);
              for (int _i1 = 0; _i1 < listMetadata.size; _i1++) {
                FoodBanner _item1 = FoodBanner.ADAPTER.read(protocol);
                _list1.add(_item1);
              }
              protocol.readListEnd();
              builder.banners(_list1);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 11:
            if (field.typeId == TType.BOOL) {
              // The value goes through the setter, which boxes it; setters for required fields
              // throw on null, but protocol reads of primitives never produce null.
              builder.hasMainPicture(protocol.readBool());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 12:
            if (field.typeId == TType.I32) {
              int _temp1 = protocol.readI32();
              FoodPictureStyle value = FoodPictureStyle.findByValue(_temp1);
              if (value == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type FoodPictureStyle: " + _temp1);
              }
              builder.mealsPictureStyle(value);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 21:
            if (field.typeId == TType.STRING) {
              builder.pageTitle(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 22:
            if (field.typeId == TType.I32) {
              builder.minPageIndex(protocol.readI32());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 23:
            if (field.typeId == TType.I32) {
              builder.maxPageIndex(protocol.readI32());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 31:
            if (field.typeId == TType.LIST) {
              ListMetadata listMetadata = protocol.readListBegin();
              final List<FoodLanguage> _list2 = new ArrayList<FoodLanguage>(listMetadata.size);
              for (int _i2 = 0; _i2 < listMetadata.size; _i2++) {
                FoodLanguage _item2 = FoodLanguage.ADAPTER.read(protocol);
                _list2.add(_item2);
              }
              protocol.readListEnd();
              builder.languages(_list2);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 32:
            if (field.typeId == TType.STRING) {
              builder.languageId(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 41:
            if (field.typeId == TType.STRUCT) {
              // Nested structs are decoded by their own type's adapter, which consumes the whole
              // inner field sequence including its stop marker.
              builder.restaurant(FoodRestaurant.ADAPTER.read(protocol));
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 42:
            if (field.typeId == TType.STRUCT) {
              builder.type(FoodType.ADAPTER.read(protocol));
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 51:
            if (field.typeId == TType.MAP) {
              MapMetadata mapMetadata = protocol.readMapBegin();
              // Keys and values are read in pairs; a repeated key in the stream overwrites the
              // earlier entry, so the map can end up smaller than the declared size.
              final Map<String, String> _map = new HashMap<String, String>(mapMetadata.size);
              for (int _i3 = 0; _i3 < mapMetadata.size; _i3++) {
                String _key = protocol.readString();
                String _value = protocol.readString();
                _map.put(_key, _value);
              }
              protocol.readMapEnd();
              builder.restaurantNames(_map);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 52:
            if (field.typeId == TType.MAP) {
              MapMetadata mapMetadata = protocol.readMapBegin();
              final Map<String, String> _map1 = new HashMap<String, String>(mapMetadata.size);
              for (int _i4 = 0; _i4 < mapMetadata.size; _i4++) {
                String _key1 = protocol.readString();
                String _value1 = protocol.readString();
                _map1.put(_key1, _value1);
              }
              protocol.readMapEnd();
              builder.typeNames(_map1);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 53:
            if (field.typeId == TType.LIST) {
              ListMetadata listMetadata = protocol.readListBegin();
              final List<String> _list3 = new ArrayList<String>(listMetadata.size);
              for (int _i5 = 0; _i5 < listMetadata.size; _i5++) {
                String _item3 = protocol.readString();
                _list3.add(_item3);
              }
              protocol.readListEnd();
              builder.defaultRestaurantsOrder(_list3);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 54:
            if (field.typeId == TType.LIST) {
              ListMetadata listMetadata = protocol.readListBegin();
              final List<String> _list4 = new ArrayList<String>(listMetadata.size);
              for (int _i6 = 0; _i6 < listMetadata.size; _i6++) {
                String _item4 = protocol.readString();
                _list4.add(_item4);
              }
              protocol.readListEnd();
              builder.defaultTypesOrder(_list4);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 61:
            if (field.typeId == TType.LIST) {
              ListMetadata listMetadata = protocol.readListBegin();
              final List<FoodTag> _list5 = new ArrayList<FoodTag>(listMetadata.size);
              for (int _i7 = 0; _i7 < listMetadata.size; _i7++) {
                FoodTag _item5 = FoodTag.ADAPTER.read(protocol);
                _list5.add(_item5);
              }
              protocol.readListEnd();
              builder.tags(_list5);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          // Unknown field ids are skipped by type, so data from a sender with newer fields still
          // decodes.
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        // Called after every non-stop field, whether it was read, skipped or rejected by a type
        // mismatch, to keep the protocol's field framing balanced.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // build() performs the required-field check, so a stream missing any of the twelve required
      // fields fails here with IllegalStateException rather than producing a partial struct.
      return builder.build();
    }

    /**
     * Convenience overload that decodes into a fresh builder, so no earlier state can leak into
     * the result.
     */
    @Override
    public FoodMealsResponse read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }

  /**
   * Mutable staging area for a FoodMealsResponse: setters for required fields reject null
   * immediately, optional setters accept null to clear, and build() checks that every required
   * field was set.
   */
  public static final class Builder implements StructBuilder<FoodMealsResponse> {
    private FoodStatusCode status;

    private List<FoodMeal> meals;

    private List<FoodBanner> banners;

    private Boolean hasMainPicture;

    private FoodPictureStyle mealsPictureStyle;

    private String pageTitle;

    private Integer minPageIndex;

    private Integer maxPageIndex;

    private List<FoodLanguage> languages;

    private String languageId;

    private FoodRestaurant restaurant;

    private FoodType type;

    private Map<String, String> restaurantNames;

    private Map<String, String> typeNames;

    private List<String> defaultRestaurantsOrder;

    private List<String> defaultTypesOrder;

    private List<FoodTag> tags;

    /**
     * Starts with all fields null; at least the twelve required setters must be called before
     * build() succeeds.
     */
    public Builder() {
    }

    /**
     * Copies field references from an existing instance, including its unmodifiable collections,
     * so build() then wraps those views once more instead of copying their contents.
     */
    public Builder(FoodMealsResponse struct) {
      this.status = struct.status;
      this.meals = struct.meals;
      this.banners = struct.banners;
      this.hasMainPicture = struct.hasMainPicture;
      this.mealsPictureStyle = struct.mealsPictureStyle;
      this.pageTitle = struct.pageTitle;
      this.minPageIndex = struct.minPageIndex;
      this.maxPageIndex = struct.maxPageIndex;
      this.languages = struct.languages;
      this.languageId = struct.languageId;
      this.restaurant = struct.restaurant;
      this.type = struct.type;
      this.restaurantNames = struct.restaurantNames;
      this.typeNames = struct.typeNames;
      this.defaultRestaurantsOrder = struct.defaultRestaurantsOrder;
      this.defaultTypesOrder = struct.defaultTypesOrder;
      this.tags = struct.tags;
    }

    /**
     * Rejects null with NullPointerException at the point of the call; the other required setters
     * behave the same way, while build() reports a field that was never set with
     * IllegalStateException.
     */
    public Builder status(FoodStatusCode status) {
      if (status == null) {
        throw new NullPointerException("Required field 'status' cannot be null");
      }
      this.status = status;
      return this;
    }

    public Builder meals(List<FoodMeal> meals) {
      if (meals == null) {
        throw new NullPointerException("Required field 'meals' cannot be null");
      }
      this.meals = meals;
      return this;
    }

    public Builder banners(List<FoodBanner> banners) {
      if (banners == null) {
        throw new NullPointerException("Required field 'banners' cannot be null");
      }
      this.banners = banners;
      return this;
    }

    public Builder hasMainPicture(Boolean hasMainPicture) {
      if (hasMainPicture == null) {
        throw new NullPointerException("Required field 'hasMainPicture' cannot be null");
      }
      this.hasMainPicture = hasMainPicture;
      return this;
    }

    public Builder mealsPictureStyle(FoodPictureStyle mealsPictureStyle) {
      if (mealsPictureStyle == null) {
        throw new NullPointerException("Required field 'mealsPictureStyle' cannot be null");
      }
      this.mealsPictureStyle = mealsPictureStyle;
      return this;
    }

    public Builder pageTitle(String pageTitle) {
      if (pageTitle == null) {
        throw new NullPointerException("Required field 'pageTitle' cannot be null");
      }
      this.pageTitle = pageTitle;
      return this;
    }

    public Builder minPageIndex(Integer minPageIndex) {
      if (minPageIndex == null) {
        throw new NullPointerException("Required field 'minPageIndex' cannot be null");
      }
      this.minPageIndex = minPageIndex;
      return this;
    }

    public Builder maxPageIndex(Integer maxPageIndex) {
      if (maxPageIndex == null) {
        throw new NullPointerException("Required field 'maxPageIndex' cannot be null");
      }
      this.maxPageIndex = maxPageIndex;
      return this;
    }

    public Builder languages(List<FoodLanguage> languages) {
      if (languages == null) {
        throw new NullPointerException("Required field 'languages' cannot be null");
      }
      this.languages = languages;
      return this;
    }

    public Builder languageId(String languageId) {
      if (languageId == null) {
        throw new NullPointerException("Required field 'languageId' cannot be null");
      }
      this.languageId = languageId;
      return this;
    }

    /**
     * Optional: null is accepted and clears the field, after which the adapter omits field 41 on
     * write.
     */
    public Builder restaurant(FoodRestaurant restaurant) {
      this.restaurant = restaurant;
      return this;
    }

    public Builder type(FoodType type) {
      this.type = type;
      return this;
    }

    public Builder restaurantNames(Map<String, String> restaurantNames) {
      if (restaurantNames == null) {
        throw new NullPointerException("Required field 'restaurantNames' cannot be null");
      }
      this.restaurantNames = restaurantNames;
      return this;
    }

    public Builder typeNames(Map<String, String> typeNames) {
      if (typeNames == null) {
        throw new NullPointerException("Required field 'typeNames' cannot be null");
      }
      this.typeNames = typeNames;
      return this;
    }

    /**
     * List of default order for restaurants
     */
    public Builder defaultRestaurantsOrder(List<String> defaultRestaurantsOrder) {
      this.defaultRestaurantsOrder = defaultRestaurantsOrder;
      return this;
    }

    /**
     * List of default order for meal types
     */
    public Builder defaultTypesOrder(List<String> defaultTypesOrder) {
      this.defaultTypesOrder = defaultTypesOrder;
      return this;
    }

    /**
     * Optional; passing null clears any earlier tags, which the adapter then omits, while an empty
     * list is kept and written with size 0.
     */
    public Builder tags(List<FoodTag> tags) {
      this.tags = tags;
      return this;
    }

    /**
     * Checks the twelve required fields in declaration order and reports only the first missing
     * one; the five optional fields may stay null.
     */
    @Override
    public FoodMealsResponse build() {
      if (status == null) {
        throw new IllegalStateException("Required field 'status' is missing");
      }
      if (meals == null) {
        throw new IllegalStateException("Required field 'meals' is missing");
      }
      if (banners == null) {
        throw new IllegalStateException("Required field 'banners' is missing");
      }
      if (hasMainPicture == null) {
        throw new IllegalStateException("Required field 'hasMainPicture' is missing");
      }
      if (mealsPictureStyle == null) {
        throw new IllegalStateException("Required field 'mealsPictureStyle' is missing");
      }
      if (pageTitle == null) {
        throw new IllegalStateException("Required field 'pageTitle' is missing");
      }
      if (minPageIndex == null) {
        throw new IllegalStateException("Required field 'minPageIndex' is missing");
      }
      if (maxPageIndex == null) {
        throw new IllegalStateException("Required field 'maxPageIndex' is missing");
      }
      if (languages == null) {
        throw new IllegalStateException("Required field 'languages' is missing");
      }
      if (languageId == null) {
        throw new IllegalStateException("Required field 'languageId' is missing");
      }
      if (restaurantNames == null) {
        throw new IllegalStateException("Required field 'restaurantNames' is missing");
      }
      if (typeNames == null) {
        throw new IllegalStateException("Required field 'typeNames' is missing");
      }
      // The builder's collections are passed on without copying, so mutating a list given to a
      // setter after build() is visible through the built instance's unmodifiable view.
      return new FoodMealsResponse(this);
    }

    /**
     * Sets all seventeen fields back to null so the builder can be reused; read(Protocol, Builder)
     * does not call this itself.
     */
    @Override
    public void reset() {
      this.status = null;
      this.meals = null;
      this.banners = null;
      this.hasMainPicture = null;
      this.mealsPictureStyle = null;
      this.pageTitle = null;
      this.minPageIndex = null;
      this.maxPageIndex = null;
      this.languages = null;
      this.languageId = null;
      this.restaurant = null;
      this.type = null;
      this.restaurantNames = null;
      this.typeNames = null;
      this.defaultRestaurantsOrder = null;
      this.defaultTypesOrder = null;
      this.tags = null;
    }
  }
}
