/*
 * Holds an immutable badge of eleven optional values (strings, integers, a flag, a double and a
 * nested FoodType) and moves it between two encodings. A Builder collects the values, and build()
 * copies them into final fields. The nested adapter writes the non-null fields to a Thrift
 * protocol and reads them back by field id into a Builder. Separately, writeToParcel and the
 * Parcel constructor pass the same fields through an Android Parcel in one fixed order that both
 * sides must keep. Each value may be null.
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

public final class FoodBadge implements Struct, Parcelable {
  /**
   * Handed to every readValue call for resolving the classes of any Parcelable or Serializable
   * values read back from the Parcel.
   */
  private static final ClassLoader CLASS_LOADER = FoodBadge.class.getClassLoader();

  /**
   * Lets Android rebuild badges from a Parcel by delegating to the private Parcel constructor,
   * which reads the fields in the order writeToParcel wrote them.
   */
  public static final Parcelable.Creator<FoodBadge> CREATOR = new Parcelable.Creator<FoodBadge>() {
    public FoodBadge createFromParcel(Parcel in) {
      return new FoodBadge(in);
    }

    public FoodBadge[] newArray(int size) {
      return new FoodBadge[size];
    }
  };

  /**
   * Shared adapter with no state, used by write() and by callers that decode badges from a Thrift
   * protocol.
   */
  public static final Adapter<FoodBadge, Builder> ADAPTER = new FoodBadgeAdapter();

  /**
   * Every field is a reference type so that null can mark a value that was never set; the adapter
   * leaves such fields out of the encoded struct.
   */
  public final String thumbnailId;

  public final String text;

  public final String altText;

  public final Boolean showAboveMealPicture;

  public final String onTapUrl;

  public final Integer thumbnailWidth;

  public final Integer thumbnailHeight;

  public final FoodType sortingType;

  public final Double sortingOrder;

  public final Integer backgroundColor;

  public final Integer darkModeBackgroundColor;

  /**
   * Copies the builder's current values, so later changes to the builder do not affect this
   * instance.
   */
  private FoodBadge(Builder builder) {
    this.thumbnailId = builder.thumbnailId;
    this.text = builder.text;
    this.altText = builder.altText;
    this.showAboveMealPicture = builder.showAboveMealPicture;
    this.onTapUrl = builder.onTapUrl;
    this.thumbnailWidth = builder.thumbnailWidth;
    this.thumbnailHeight = builder.thumbnailHeight;
    this.sortingType = builder.sortingType;
    this.sortingOrder = builder.sortingOrder;
    this.backgroundColor = builder.backgroundColor;
    this.darkModeBackgroundColor = builder.darkModeBackgroundColor;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeValue stores a type tag before each value, so nulls survive the round trip; the order
    // here must match the Parcel constructor exactly, because fields are read back by position.
    dest.writeValue(thumbnailId);
    dest.writeValue(text);
    dest.writeValue(altText);
    dest.writeValue(showAboveMealPicture);
    dest.writeValue(onTapUrl);
    dest.writeValue(thumbnailWidth);
    dest.writeValue(thumbnailHeight);
    dest.writeValue(sortingType);
    dest.writeValue(sortingOrder);
    dest.writeValue(backgroundColor);
    dest.writeValue(darkModeBackgroundColor);
  }

  private FoodBadge(Parcel in) {
    // Reads in the same order as writeToParcel; the casts depend on that order, so swapping two
    // writes of different types would throw ClassCastException here.
    this.thumbnailId = (String) in.readValue(CLASS_LOADER);
    this.text = (String) in.readValue(CLASS_LOADER);
    this.altText = (String) in.readValue(CLASS_LOADER);
    this.showAboveMealPicture = (Boolean) in.readValue(CLASS_LOADER);
    this.onTapUrl = (String) in.readValue(CLASS_LOADER);
    this.thumbnailWidth = (Integer) in.readValue(CLASS_LOADER);
    this.thumbnailHeight = (Integer) in.readValue(CLASS_LOADER);
    this.sortingType = (FoodType) in.readValue(CLASS_LOADER);
    this.sortingOrder = (Double) in.readValue(CLASS_LOADER);
    this.backgroundColor = (Integer) in.readValue(CLASS_LOADER);
    this.darkModeBackgroundColor = (Integer) in.readValue(CLASS_LOADER);
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are reported.
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (o == null) {
      return false;
    }

    if (!(o instanceof FoodBadge)) {
      return false;
    }

    FoodBadge that = (FoodBadge) o;

    // A field matches when both references are identical (including both null) or when this side
    // is non-null and equals the other. Boxed numbers therefore compare by value through the
    // equals branch: thumbnailWidth 300 held in two distinct Integer objects fails == but passes
    // equals. Double.equals treats NaN as equal to NaN and 0.0 as different from -0.0.
    return ((this.thumbnailId == that.thumbnailId) || (this.thumbnailId != null && this.thumbnailId.equals(that.thumbnailId)))
             && ((this.text == that.text) || (this.text != null && this.text.equals(that.text)))
             && ((this.altText == that.altText) || (this.altText != null && this.altText.equals(that.altText)))
             && ((this.showAboveMealPicture == that.showAboveMealPicture) || (this.showAboveMealPicture != null && this.showAboveMealPicture.equals(that.showAboveMealPicture)))
             && ((this.onTapUrl == that.onTapUrl) || (this.onTapUrl != null && this.onTapUrl.equals(that.onTapUrl)))
             && ((this.thumbnailWidth == that.thumbnailWidth) || (this.thumbnailWidth != null && this.thumbnailWidth.equals(that.thumbnailWidth)))
             && ((this.thumbnailHeight == that.thumbnailHeight) || (this.thumbnailHeight != null && this.thumbnailHeight.equals(that.thumbnailHeight)))
             && ((this.sortingType == that.sortingType) || (this.sortingType != null && this.sortingType.equals(that.sortingType)))
             && ((this.sortingOrder == that.sortingOrder) || (this.sortingOrder != null && this.sortingOrder.equals(that.sortingOrder)))
             && ((this.backgroundColor == that.backgroundColor) || (this.backgroundColor != null && this.backgroundColor.equals(that.backgroundColor)))
             && ((this.darkModeBackgroundColor == that.darkModeBackgroundColor) || (this.darkModeBackgroundColor != null && this.darkModeBackgroundColor.equals(that.darkModeBackgroundColor)));
  }

  @Override
  public int hashCode() {
    // Starts from a fixed seed, then for each field in declaration order XORs in the field's hash
    // (0 for null) and multiplies by a fixed constant, with int overflow wrapping. The multiply
    // after each step makes the result depend on which field holds a value. It stays consistent
    // with equals because both use the same eleven fields and the same null handling.
    int code = 16777619;
    code ^= (this.thumbnailId == null) ? 0 : this.thumbnailId.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.text == null) ? 0 : this.text.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.altText == null) ? 0 : this.altText.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.showAboveMealPicture == null) ? 0 : this.showAboveMealPicture.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.onTapUrl == null) ? 0 : this.onTapUrl.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.thumbnailWidth == null) ? 0 : this.thumbnailWidth.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.thumbnailHeight == null) ? 0 : this.thumbnailHeight.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.sortingType == null) ? 0 : this.sortingType.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.sortingOrder == null) ? 0 : this.sortingOrder.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.backgroundColor == null) ? 0 : this.backgroundColor.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.darkModeBackgroundColor == null) ? 0 : this.darkModeBackgroundColor.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    // Null fields print as the text null through string concatenation.
    return "FoodBadge{"
             + "thumbnailId=" + thumbnailId + ", "
             + "text=" + text + ", "
             + "altText=" + altText + ", "
             + "showAboveMealPicture=" + showAboveMealPicture + ", "
             + "onTapUrl=" + onTapUrl + ", "
             + "thumbnailWidth=" + thumbnailWidth + ", "
             + "thumbnailHeight=" + thumbnailHeight + ", "
             + "sortingType=" + sortingType + ", "
             + "sortingOrder=" + sortingOrder + ", "
             + "backgroundColor=" + backgroundColor + ", "
             + "darkModeBackgroundColor=" + darkModeBackgroundColor
             + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    // Delegates to the shared adapter, so Struct.write and ADAPTER.write produce the same output.
    ADAPTER.write(protocol, this);
  }

  /**
   * Mutable collector for badge values; setters return this for chaining and none of them
   * validates, so build() can produce a badge whose fields are all null.
   */
  public static final class Builder implements StructBuilder<FoodBadge> {
    private String thumbnailId;

    private String text;

    private String altText;

    private Boolean showAboveMealPicture;

    private String onTapUrl;

    private Integer thumbnailWidth;

    private Integer thumbnailHeight;

    private FoodType sortingType;

    private Double sortingOrder;

    private Integer backgroundColor;

    private Integer darkModeBackgroundColor;

    public Builder() {
    }

    /**
     * Starts from an existing badge so a caller can change a few fields and build a modified copy;
     * values are shared by reference, not cloned.
     */
    public Builder(FoodBadge source) {
      this.thumbnailId = source.thumbnailId;
      this.text = source.text;
      this.altText = source.altText;
      this.showAboveMealPicture = source.showAboveMealPicture;
      this.onTapUrl = source.onTapUrl;
      this.thumbnailWidth = source.thumbnailWidth;
      this.thumbnailHeight = source.thumbnailHeight;
      this.sortingType = source.sortingType;
      this.sortingOrder = source.sortingOrder;
      this.backgroundColor = source.backgroundColor;
      this.darkModeBackgroundColor = source.darkModeBackgroundColor;
    }

    public Builder thumbnailId(String thumbnailId) {
      this.thumbnailId = thumbnailId;
      return this;
    }

    public Builder text(String text) {
      this.text = text;
      return this;
    }

    public Builder altText(String altText) {
      this.altText = altText;
      return this;
    }

    public Builder showAboveMealPicture(Boolean showAboveMealPicture) {
      this.showAboveMealPicture = showAboveMealPicture;
      return this;
    }

    public Builder onTapUrl(String onTapUrl) {
      this.onTapUrl = onTapUrl;
      return this;
    }

    public Builder thumbnailWidth(Integer thumbnailWidth) {
      this.thumbnailWidth = thumbnailWidth;
      return this;
    }

    public Builder thumbnailHeight(Integer thumbnailHeight) {
      this.thumbnailHeight = thumbnailHeight;
      return this;
    }

    public Builder sortingType(FoodType sortingType) {
      this.sortingType = sortingType;
      return this;
    }

    public Builder sortingOrder(Double sortingOrder) {
      this.sortingOrder = sortingOrder;
      return this;
    }

    public Builder backgroundColor(Integer backgroundColor) {
      this.backgroundColor = backgroundColor;
      return this;
    }

    public Builder darkModeBackgroundColor(Integer darkModeBackgroundColor) {
      this.darkModeBackgroundColor = darkModeBackgroundColor;
      return this;
    }

    @Override
    public FoodBadge build() {
      // Performs no checks, since no field is required.
      return new FoodBadge(this);
    }

    @Override
    public void reset() {
      // Clears every field so the builder can be reused; without this, values from a previous
      // badge would carry into the next build.
      this.thumbnailId = null;
      this.text = null;
      this.altText = null;
      this.showAboveMealPicture = null;
      this.onTapUrl = null;
      this.thumbnailWidth = null;
      this.thumbnailHeight = null;
      this.sortingType = null;
      this.sortingOrder = null;
      this.backgroundColor = null;
      this.darkModeBackgroundColor = null;
    }
  }

  /**
   * Encodes and decodes the badge as a Thrift struct, keyed by the numeric field ids rather than
   * by declaration order.
   */
  private static final class FoodBadgeAdapter implements Adapter<FoodBadge, Builder> {
    @Override
    public void write(Protocol protocol, FoodBadge struct) throws IOException {
      protocol.writeStructBegin("FoodBadge");
      // Null fields are omitted entirely rather than written as empty values, so a reader sees
      // them as absent.
      if (struct.thumbnailId != null) {
        protocol.writeFieldBegin("thumbnailId", 1, TType.STRING);
        protocol.writeString(struct.thumbnailId);
        protocol.writeFieldEnd();
      }
      if (struct.text != null) {
        protocol.writeFieldBegin("text", 2, TType.STRING);
        protocol.writeString(struct.text);
        protocol.writeFieldEnd();
      }
      if (struct.altText != null) {
        // altText carries id 12 although it is written third; readers match on the id, so its
        // position in the stream does not matter.
        protocol.writeFieldBegin("altText", 12, TType.STRING);
        protocol.writeString(struct.altText);
        protocol.writeFieldEnd();
      }
      if (struct.showAboveMealPicture != null) {
        protocol.writeFieldBegin("showAboveMealPicture", 3, TType.BOOL);
        protocol.writeBool(struct.showAboveMealPicture);
        protocol.writeFieldEnd();
      }
      if (struct.onTapUrl != null) {
        protocol.writeFieldBegin("onTapUrl", 4, TType.STRING);
        protocol.writeString(struct.onTapUrl);
        protocol.writeFieldEnd();
      }
      if (struct.thumbnailWidth != null) {
        protocol.writeFieldBegin("thumbnailWidth", 5, TType.I32);
        protocol.writeI32(struct.thumbnailWidth);
        protocol.writeFieldEnd();
      }
      if (struct.thumbnailHeight != null) {
        protocol.writeFieldBegin("thumbnailHeight", 6, TType.I32);
        protocol.writeI32(struct.thumbnailHeight);
        protocol.writeFieldEnd();
      }
      if (struct.sortingType != null) {
        // sortingType (id 9) is written before sortingOrder (id 8); the nested FoodType encodes
        // itself through its own adapter between this field's begin and end markers.
        protocol.writeFieldBegin("sortingType", 9, TType.STRUCT);
        FoodType.ADAPTER.write(protocol, struct.sortingType);
        protocol.writeFieldEnd();
      }
      if (struct.sortingOrder != null) {
        protocol.writeFieldBegin("sortingOrder", 8, TType.DOUBLE);
        protocol.writeDouble(struct.sortingOrder);
        protocol.writeFieldEnd();
      }
      if (struct.backgroundColor != null) {
        protocol.writeFieldBegin("backgroundColor", 10, TType.I32);
        protocol.writeI32(struct.backgroundColor);
        protocol.writeFieldEnd();
      }
      if (struct.darkModeBackgroundColor != null) {
        protocol.writeFieldBegin("darkModeBackgroundColor", 11, TType.I32);
        protocol.writeI32(struct.darkModeBackgroundColor);
        protocol.writeFieldEnd();
      }
      // The stop marker tells readers the struct has no more fields; read() loops until it sees
      // it.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public FoodBadge read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      // Fields may arrive in any order, and a repeated id overwrites the earlier value in the
      // builder.
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // A known id with an unexpected wire type is skipped instead of failing, so that field
            // keeps whatever the builder already held. For example, id 5 arriving as STRING is
            // skipped, and thumbnailWidth stays null on a fresh builder.
            if (field.typeId == TType.STRING) {
              String thumbnailId = protocol.readString();
              builder.thumbnailId(thumbnailId);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.STRING) {
              String text = protocol.readString();
              builder.text(text);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 12:
            if (field.typeId == TType.STRING) {
              String altText = protocol.readString();
              builder.altText(altText);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.BOOL) {
              Boolean showAboveMealPicture = protocol.readBool();
              builder.showAboveMealPicture(showAboveMealPicture);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == TType.STRING) {
              String onTapUrl = protocol.readString();
              builder.onTapUrl(onTapUrl);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 5:
            if (field.typeId == TType.I32) {
              Integer thumbnailWidth = protocol.readI32();
              builder.thumbnailWidth(thumbnailWidth);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 6:
            if (field.typeId == TType.I32) {
              Integer thumbnailHeight = protocol.readI32();
              builder.thumbnailHeight(thumbnailHeight);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 9:
            if (field.typeId == TType.STRUCT) {
              // Reads the nested struct through FoodType's own adapter, which consumes that
              // struct's fields up to its own stop marker.
              FoodType sortingType = FoodType.ADAPTER.read(protocol);
              builder.sortingType(sortingType);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 8:
            if (field.typeId == TType.DOUBLE) {
              Double sortingOrder = protocol.readDouble();
              builder.sortingOrder(sortingOrder);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 10:
            if (field.typeId == TType.I32) {
              Integer backgroundColor = protocol.readI32();
              builder.backgroundColor(backgroundColor);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 11:
            if (field.typeId == TType.I32) {
              Integer darkModeBackgroundColor = protocol.readI32();
              builder.darkModeBackgroundColor(darkModeBackgroundColor);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          // Unknown ids are skipped using their wire type, so extra fields do not stop the rest
          // from decoding.
          default:
            ProtocolUtil.skip(protocol, field.typeId);
        }
        // Closes the field in every branch, including skips.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // The builder is not reset here, so any value set on it before the call persists for a field
      // the stream omits.
      return builder.build();
    }

    @Override
    public FoodBadge read(Protocol protocol) throws IOException {
      // A fresh builder ensures that only values from this stream appear in the result.
      return read(protocol, new Builder());
    }
  }
}
