/*
 * Builds an immutable card record with four required fields (id, title, status, enableBlock) and
 * four optional ones, and converts it three ways: through the Builder, through an Android Parcel,
 * and through a Thrift Protocol via the nested adapter. The adapter's read walks the incoming
 * fields until the stop marker and hands each recognised id and type pair to a Builder. It then
 * calls build, which rejects a record missing any required field. Its write emits the required
 * fields unconditionally and the optional ones only when non-null. The Parcel path writes and
 * reads all eight fields in one fixed order and does not go through the Builder, so none of the
 * required-field checks run there.
 */
package org.valrivik.plugin.camipro.thrift;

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

public final class CamiproCard implements Struct, Parcelable {
  /**
   * One shared, stateless adapter instance. write(Protocol) delegates to it, and the card-list
   * reply uses it to encode and decode each list element.
   */
  public static final Adapter<CamiproCard, Builder> ADAPTER = new CamiproCardAdapter();

  /**
   * Passed to Parcel.readValue so the Parcel can resolve classes through the loader that loaded
   * this record.
   */
  private static final ClassLoader CLASS_LOADER = CamiproCard.class.getClassLoader();

  public final String id;

  public final String title;

  public final String subtitle;

  public final String status;

  /**
   * Boxed rather than primitive, so the Builder can tell a value that was never set (null) from
   * false.
   */
  public final Boolean enableBlock;

  public final Boolean enableUnblock;

  public final Integer color;

  public final Integer darkModeColor;

  /**
   * Only used by parcelable.
   */
  private CamiproCard(Parcel in) {
    // These reads must stay in exactly the order writeToParcel writes the fields; swapping two
    // lines would put values into the wrong fields or fail the casts.
    this.id = (String) in.readValue(CLASS_LOADER);
    this.title = (String) in.readValue(CLASS_LOADER);
    this.subtitle = (String) in.readValue(CLASS_LOADER);
    this.status = (String) in.readValue(CLASS_LOADER);
    this.enableBlock = (Boolean) in.readValue(CLASS_LOADER);
    this.enableUnblock = (Boolean) in.readValue(CLASS_LOADER);
    this.color = (Integer) in.readValue(CLASS_LOADER);
    this.darkModeColor = (Integer) in.readValue(CLASS_LOADER);
  }

  private CamiproCard(Builder builder) {
    this.id = builder.id;
    this.title = builder.title;
    this.subtitle = builder.subtitle;
    this.status = builder.status;
    this.enableBlock = builder.enableBlock;
    this.enableUnblock = builder.enableUnblock;
    this.color = builder.color;
    this.darkModeColor = builder.darkModeColor;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeValue tags each value with its type, so a null optional field is written as a null
    // marker and read back as null by the Parcel constructor.
    dest.writeValue(this.id);
    dest.writeValue(this.title);
    dest.writeValue(this.subtitle);
    dest.writeValue(this.status);
    dest.writeValue(this.enableBlock);
    dest.writeValue(this.enableUnblock);
    dest.writeValue(this.color);
    dest.writeValue(this.darkModeColor);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null) {
      return false;
    }
    if (!(other instanceof CamiproCard)) {
      return false;
    }
    CamiproCard that = (CamiproCard) other;
    // Two nulls match through the == test. Required fields are compared by calling equals on this
    // instance's value directly, while optional fields are checked for null first.
    return (this.id == that.id || this.id.equals(that.id))
        && (this.title == that.title || this.title.equals(that.title))
        && (this.subtitle == that.subtitle || (this.subtitle != null && this.subtitle.equals(that.subtitle)))
        && (this.status == that.status || this.status.equals(that.status))
        && (this.enableBlock == that.enableBlock || this.enableBlock.equals(that.enableBlock))
        && (this.enableUnblock == that.enableUnblock || (this.enableUnblock != null && this.enableUnblock.equals(that.enableUnblock)))
        && (this.color == that.color || (this.color != null && this.color.equals(that.color)))
        && (this.darkModeColor == that.darkModeColor || (this.darkModeColor != null && this.darkModeColor.equals(that.darkModeColor)));
  }

  @Override
  public int hashCode() {
    // Starts from a seed and, for each field in declaration order, XORs in the field's hash and
    // then multiplies by a second constant with int wrap-around. A null optional field contributes
    // 0, but the multiply still runs, so each field's position still affects the result.
    int hashCode = 16777619;
    hashCode ^= this.id.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= this.title.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= this.subtitle == null ? 0 : this.subtitle.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= this.status.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= this.enableBlock.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= this.enableUnblock == null ? 0 : this.enableUnblock.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= this.color == null ? 0 : this.color.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= this.darkModeColor == null ? 0 : this.darkModeColor.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    // Absent optional fields print as the text null.
    return "CamiproCard{"
        + "id=" + this.id 
        + ", title=" + this.title 
        + ", subtitle=" + this.subtitle 
        + ", status=" + this.status 
        + ", enableBlock=" + this.enableBlock 
        + ", enableUnblock=" + this.enableUnblock 
        + ", color=" + this.color 
        + ", darkModeColor=" + this.darkModeColor 
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  @Override
  public int describeContents() {
    // Returns 0 because none of the written values carry file descriptors.
    return 0;
  }

  /**
   * Parcelable requires this static field; createFromParcel rebuilds a card through the private
   * Parcel constructor.
   */
  public static final Creator<CamiproCard> CREATOR = new Creator<CamiproCard>() {
    @Override
    public CamiproCard createFromParcel(Parcel in) {
      return new CamiproCard(in);
    }

    @Override
    public CamiproCard[] newArray(int size) {
      return new CamiproCard[size];
    }
  };

  private static final class CamiproCardAdapter implements Adapter<CamiproCard, Builder> {
    @Override
    public void write(Protocol protocol, CamiproCard struct) throws IOException {
      // Fields are written in ascending id order 1, 2, 3, 4, 5, 7, 8, 9; no id 6 is written.
      protocol.writeStructBegin("CamiproCard");
      // The type byte given for each field must match the TType constant that read checks for the
      // same id (STRING for ids 1 to 4, BOOL for 5 and 7, I32 for 8 and 9). If they differ, read
      // skips the field, and for a required field build then fails.
      protocol.writeFieldBegin("id", 1, (byte) 11);
      protocol.writeString(struct.id);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("title", 2, (byte) 11);
      protocol.writeString(struct.title);
      protocol.writeFieldEnd();
      // A null optional field is left out of the stream entirely, so a reader sees it as absent
      // rather than as an empty value.
      if (struct.subtitle != null) {
        protocol.writeFieldBegin("subtitle", 3, (byte) 11);
        protocol.writeString(struct.subtitle);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldBegin("status", 4, (byte) 11);
      protocol.writeString(struct.status);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("enableBlock", 5, (byte) 2);
      protocol.writeBool(struct.enableBlock);
      protocol.writeFieldEnd();
      if (struct.enableUnblock != null) {
        protocol.writeFieldBegin("enableUnblock", 7, (byte) 2);
        protocol.writeBool(struct.enableUnblock);
        protocol.writeFieldEnd();
      }
      if (struct.color != null) {
        protocol.writeFieldBegin("color", 8, (byte) 8);
        protocol.writeI32(struct.color);
        protocol.writeFieldEnd();
      }
      if (struct.darkModeColor != null) {
        protocol.writeFieldBegin("darkModeColor", 9, (byte) 8);
        protocol.writeI32(struct.darkModeColor);
        protocol.writeFieldEnd();
      }
      // The stop marker is what ends the read loop on the receiving side.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public CamiproCard read(Protocol protocol, CamiproCard.Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        // Each known id is accepted only with its expected type. A type mismatch or an unknown id,
        // such as 6, is skipped, so the stream stays aligned and reading continues.
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.STRING) {
              String id = protocol.readString();
              builder.id(id);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.STRING) {
              String title = protocol.readString();
              builder.title(title);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.STRING) {
              String subtitle = protocol.readString();
              builder.subtitle(subtitle);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == TType.STRING) {
              String status = protocol.readString();
              builder.status(status);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 5:
            if (field.typeId == TType.BOOL) {
              Boolean enableBlock = protocol.readBool();
              builder.enableBlock(enableBlock);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 7:
            if (field.typeId == TType.BOOL) {
              Boolean enableUnblock = protocol.readBool();
              builder.enableUnblock(enableUnblock);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 8:
            if (field.typeId == TType.I32) {
              Integer color = protocol.readI32();
              builder.color(color);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 9:
            if (field.typeId == TType.I32) {
              Integer darkModeColor = protocol.readI32();
              builder.darkModeColor(darkModeColor);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
        }
        // Runs after every field, including skipped ones, to keep the protocol's field framing
        // balanced.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throws IllegalStateException if a required field never arrived; for example, a stream
      // carrying only ids 1 and 2 fails with status reported as missing.
      return builder.build();
    }

    @Override
    public CamiproCard read(Protocol protocol) throws IOException {
      // Uses a fresh Builder each call. The two-argument form does not reset the Builder it is
      // given, so values set earlier remain unless the stream overrides them.
      return read(protocol, new CamiproCard.Builder());
    }
  }

  /**
   * A mutable accumulator. Setters for required fields throw NullPointerException on null, while
   * setters for optional fields accept null to clear them.
   */
  public static final class Builder implements StructBuilder<CamiproCard> {
    private String id;

    private String title;

    private String subtitle;

    private String status;

    private Boolean enableBlock;

    private Boolean enableUnblock;

    private Integer color;

    private Integer darkModeColor;

    public Builder() {
    }

    /**
     * Copies every field from an existing card, so one field can be changed and a new card built.
     */
    public Builder(CamiproCard struct) {
      this.id = struct.id;
      this.title = struct.title;
      this.subtitle = struct.subtitle;
      this.status = struct.status;
      this.enableBlock = struct.enableBlock;
      this.enableUnblock = struct.enableUnblock;
      this.color = struct.color;
      this.darkModeColor = struct.darkModeColor;
    }

    public Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Required field 'id' cannot be null");
      }
      this.id = id;
      return this;
    }

    public Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Required field 'title' cannot be null");
      }
      this.title = title;
      return this;
    }

    /**
     * Optional, so null is allowed and means the field is left out when the card is written.
     */
    public Builder subtitle(String subtitle) {
      this.subtitle = subtitle;
      return this;
    }

    public Builder status(String status) {
      if (status == null) {
        throw new NullPointerException("Required field 'status' cannot be null");
      }
      this.status = status;
      return this;
    }

    public Builder enableBlock(Boolean enableBlock) {
      if (enableBlock == null) {
        throw new NullPointerException("Required field 'enableBlock' cannot be null");
      }
      this.enableBlock = enableBlock;
      return this;
    }

    public Builder enableUnblock(Boolean enableUnblock) {
      this.enableUnblock = enableUnblock;
      return this;
    }

    public Builder color(Integer color) {
      this.color = color;
      return this;
    }

    public Builder darkModeColor(Integer darkModeColor) {
      this.darkModeColor = darkModeColor;
      return this;
    }

    @Override
    public CamiproCard build() {
      // Checks run in the order id, title, status, enableBlock, and only the first missing field
      // is reported.
      if (this.id == null) {
        throw new IllegalStateException("Required field 'id' is missing");
      }
      if (this.title == null) {
        throw new IllegalStateException("Required field 'title' is missing");
      }
      if (this.status == null) {
        throw new IllegalStateException("Required field 'status' is missing");
      }
      if (this.enableBlock == null) {
        throw new IllegalStateException("Required field 'enableBlock' is missing");
      }
      return new CamiproCard(this);
    }

    @Override
    public void reset() {
      this.id = null;
      this.title = null;
      this.subtitle = null;
      this.status = null;
      this.enableBlock = null;
      this.enableUnblock = null;
      this.color = null;
      this.darkModeColor = null;
    }
  }
}
