/*
 * Holds one immutable dashboard widget entry with a required title and eleven optional values, and
 * moves it between two encodings: Thrift through the nested adapter, and Android parcels through
 * writeToParcel and the Parcel constructor. The two private constructors are reached through
 * Builder.build and through CREATOR. The adapter's read also ends in Builder.build, after filling
 * a Builder field by field. The parcel path writes and reads the twelve values by position, so
 * both sides must keep the same order. The Thrift path matches values by field id and accepts them
 * in any order. Quick actions are nested DashboardButton structs, encoded through that type's own
 * adapter.
 */
package org.valrivik.plugin.dashboard.thrift;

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

@SuppressWarnings("all")
public final class DashboardWidgetItem implements Struct, Parcelable {
  /**
   * Passed to every Parcel.readValue call so that class-based values among the parcelled data are
   * resolved with this class's loader.
   */
  private static final ClassLoader CLASS_LOADER = DashboardWidgetItem.class.getClassLoader();

  /**
   * Android finds this static field by name to rebuild instances from a parcel. createFromParcel
   * hands the parcel to the private constructor, which consumes values in writeToParcel's order.
   */
  public static final Parcelable.Creator<DashboardWidgetItem> CREATOR = new Parcelable.Creator<DashboardWidgetItem>() {
    public DashboardWidgetItem createFromParcel(Parcel in) {
      return new DashboardWidgetItem(in);
    }

    public DashboardWidgetItem[] newArray(int size) {
      return new DashboardWidgetItem[size];
    }
  };

  /**
   * Shared Thrift codec with no state of its own, used by write and by callers that decode
   * instances. Each read call gets a new Builder unless one is passed in.
   */
  public static final Adapter<DashboardWidgetItem, Builder> ADAPTER = new DashboardWidgetItemAdapter();

  /**
   * Required: the Builder rejects a null title, build fails without one, and the Thrift writer
   * always emits it as field 1.
   */
  public final String title;

  public final String subtitle;

  public final Long timestamp;

  public final String amount;

  public final String onTapUrl;

  public final String thumbnailId;

  public final String thumbnailUri;

  public final String themedColor;

  /**
   * When built through Builder, an unmodifiable view of the builder's list; when rebuilt from a
   * parcel, whatever list the parcel yields. Null means the field was absent.
   */
  public final List<DashboardButton> quickActions;

  public final Integer color;

  public final Integer darkModeColor;

  /**
   * Carried as a Thrift double in field 3, unlike amount, which is a string.
   */
  public final Double oldAmount;

  private DashboardWidgetItem(Builder builder) {
    this.title = builder.title;
    this.subtitle = builder.subtitle;
    this.timestamp = builder.timestamp;
    this.amount = builder.amount;
    this.onTapUrl = builder.onTapUrl;
    this.thumbnailId = builder.thumbnailId;
    this.thumbnailUri = builder.thumbnailUri;
    this.themedColor = builder.themedColor;
    // Collections.unmodifiableList wraps rather than copies, so the struct cannot change the list,
    // but later changes to the list the builder held still show through. Null stays null, so an
    // absent list is kept apart from an empty one.
    this.quickActions = builder.quickActions == null ? null : Collections.unmodifiableList(builder.quickActions);
    this.color = builder.color;
    this.darkModeColor = builder.darkModeColor;
    this.oldAmount = builder.oldAmount;
  }

  /**
   * Reads exactly twelve values in the order writeToParcel wrote them. Reordering either side
   * shifts every later value into the wrong field, which can fail the casts or silently swap
   * same-typed values.
   */
  private DashboardWidgetItem(Parcel in) {
    this.title = (String) in.readValue(CLASS_LOADER);
    this.subtitle = (String) in.readValue(CLASS_LOADER);
    this.timestamp = (Long) in.readValue(CLASS_LOADER);
    this.amount = (String) in.readValue(CLASS_LOADER);
    this.onTapUrl = (String) in.readValue(CLASS_LOADER);
    this.thumbnailId = (String) in.readValue(CLASS_LOADER);
    this.thumbnailUri = (String) in.readValue(CLASS_LOADER);
    this.themedColor = (String) in.readValue(CLASS_LOADER);
    this.quickActions = (List<DashboardButton>) in.readValue(CLASS_LOADER);
    this.color = (Integer) in.readValue(CLASS_LOADER);
    this.darkModeColor = (Integer) in.readValue(CLASS_LOADER);
    this.oldAmount = (Double) in.readValue(CLASS_LOADER);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.title);
    dest.writeValue(this.subtitle);
    dest.writeValue(this.timestamp);
    dest.writeValue(this.amount);
    dest.writeValue(this.onTapUrl);
    dest.writeValue(this.thumbnailId);
    dest.writeValue(this.thumbnailUri);
    dest.writeValue(this.themedColor);
    dest.writeValue(this.quickActions);
    dest.writeValue(this.color);
    dest.writeValue(this.darkModeColor);
    dest.writeValue(this.oldAmount);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof DashboardWidgetItem)) return false;
    DashboardWidgetItem o = (DashboardWidgetItem) other;
    return (this.title == o.title || (this.title.equals(o.title)))
        && ((this.subtitle == o.subtitle || (this.subtitle != null && this.subtitle.equals(o.subtitle))))
        && ((this.timestamp == o.timestamp || (this.timestamp != null && this.timestamp.equals(o.timestamp))))
        && ((this.amount == o.amount || (this.amount != null && this.amount.equals(o.amount))))
        && ((this.onTapUrl == o.onTapUrl || (this.onTapUrl != null && this.onTapUrl.equals(o.onTapUrl))))
        && ((this.thumbnailId == o.thumbnailId || (this.thumbnailId != null && this.thumbnailId.equals(o.thumbnailId))))
        && ((this.thumbnailUri == o.thumbnailUri || (this.thumbnailUri != null && this.thumbnailUri.equals(o.thumbnailUri))))
        && ((this.themedColor == o.themedColor || (this.themedColor != null && this.themedColor.equals(o.themedColor))))
        && ((this.quickActions == o.quickActions || (this.quickActions != null && this.quickActions.equals(o.quickActions))))
        && ((this.color == o.color || (this.color != null && this.color.equals(o.color))))
        && ((this.darkModeColor == o.darkModeColor || (this.darkModeColor != null && this.darkModeColor.equals(o.darkModeColor))))
        && ((this.oldAmount == o.oldAmount || (this.oldAmount != null && this.oldAmount.equals(o.oldAmount))));
  }

  @Override
  public int hashCode() {
    // Starts from one fixed constant, then for each field XORs in the field's hash (0 for null)
    // and multiplies by a second constant, so field order affects the result and int overflow
    // simply wraps. For example, a null subtitle leaves the value unchanged by the XOR and only
    // the multiply applies.
    int _h = 0x1000193;
    _h ^= title.hashCode();
    _h *= 0x811c9dc5;
    _h ^= subtitle == null ? 0 : subtitle.hashCode();
    _h *= 0x811c9dc5;
    _h ^= timestamp == null ? 0 : timestamp.hashCode();
    _h *= 0x811c9dc5;
    _h ^= amount == null ? 0 : amount.hashCode();
    _h *= 0x811c9dc5;
    _h ^= onTapUrl == null ? 0 : onTapUrl.hashCode();
    _h *= 0x811c9dc5;
    _h ^= thumbnailId == null ? 0 : thumbnailId.hashCode();
    _h *= 0x811c9dc5;
    _h ^= thumbnailUri == null ? 0 : thumbnailUri.hashCode();
    _h *= 0x811c9dc5;
    _h ^= themedColor == null ? 0 : themedColor.hashCode();
    _h *= 0x811c9dc5;
    _h ^= quickActions == null ? 0 : quickActions.hashCode();
    _h *= 0x811c9dc5;
    _h ^= color == null ? 0 : color.hashCode();
    _h *= 0x811c9dc5;
    _h ^= darkModeColor == null ? 0 : darkModeColor.hashCode();
    _h *= 0x811c9dc5;
    _h ^= oldAmount == null ? 0 : oldAmount.hashCode();
    _h *= 0x811c9dc5;
    return _h;
  }

  @Override
  public String toString() {
    return "DashboardWidgetItem{"
        + "title=" + title
        + ", subtitle=" + subtitle
        + ", timestamp=" + timestamp
        + ", amount=" + amount
        + ", onTapUrl=" + onTapUrl
        + ", thumbnailId=" + thumbnailId
        + ", thumbnailUri=" + thumbnailUri
        + ", themedColor=" + themedColor
        + ", quickActions=" + quickActions
        + ", color=" + color
        + ", darkModeColor=" + darkModeColor
        + ", oldAmount=" + oldAmount
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class DashboardWidgetItemAdapter implements Adapter<DashboardWidgetItem, Builder> {
    @Override
    public void write(Protocol protocol, DashboardWidgetItem struct) throws IOException {
      protocol.writeStructBegin("DashboardWidgetItem");
      protocol.writeFieldBegin("title", 1, TType.STRING);
      protocol.writeString(struct.title);
      protocol.writeFieldEnd();
      if (struct.subtitle != null) {
        protocol.writeFieldBegin("subtitle", 2, TType.STRING);
        protocol.writeString(struct.subtitle);
        protocol.writeFieldEnd();
      }
      if (struct.timestamp != null) {
        protocol.writeFieldBegin("timestamp", 7, TType.I64);
        protocol.writeI64(struct.timestamp);
        protocol.writeFieldEnd();
      }
      if (struct.amount != null) {
        protocol.writeFieldBegin("amount", 9, TType.STRING);
        protocol.writeString(struct.amount);
        protocol.writeFieldEnd();
      }
      if (struct.onTapUrl != null) {
        protocol.writeFieldBegin("onTapUrl", 4, TType.STRING);
        protocol.writeString(struct.onTapUrl);
        protocol.writeFieldEnd();
      }
      if (struct.thumbnailId != null) {
        protocol.writeFieldBegin("thumbnailId", 5, TType.STRING);
        protocol.writeString(struct.thumbnailId);
        protocol.writeFieldEnd();
      }
      if (struct.thumbnailUri != null) {
        protocol.writeFieldBegin("thumbnailUri", 10, TType.STRING);
        protocol.writeString(struct.thumbnailUri);
        protocol.writeFieldEnd();
      }
      if (struct.themedColor != null) {
        protocol.writeFieldBegin("themedColor", 11, TType.STRING);
        protocol.writeString(struct.themedColor);
        protocol.writeFieldEnd();
      }
      if (struct.quickActions != null) {
        protocol.writeFieldBegin("quickActions", 12, TType.LIST);
        // The list header carries element type STRUCT and the count, so the reader can size its
        // list before reading elements. Each button then writes itself through its own adapter.
        protocol.writeListBegin(TType.STRUCT, struct.quickActions.size());
        for (DashboardButton _item : struct.quickActions) {
          DashboardButton.ADAPTER.write(protocol, _item);
        }
        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      if (struct.color != null) {
        protocol.writeFieldBegin("color", 6, TType.I32);
        protocol.writeI32(struct.color);
        protocol.writeFieldEnd();
      }
      if (struct.darkModeColor != null) {
        protocol.writeFieldBegin("darkModeColor", 8, TType.I32);
        protocol.writeI32(struct.darkModeColor);
        protocol.writeFieldEnd();
      }
      if (struct.oldAmount != null) {
        protocol.writeFieldBegin("oldAmount", 3, TType.DOUBLE);
        protocol.writeDouble(struct.oldAmount);
        protocol.writeFieldEnd();
      }
      // The stop marker ends the run of fields; the reader loops until it sees it.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public DashboardWidgetItem read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        // STOP carries no field id and gets no readFieldEnd, so the loop breaks before the switch.
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.STRING) {
              String title = protocol.readString();
              builder.title(title);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.STRING) {
              String subtitle = protocol.readString();
              builder.subtitle(subtitle);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 7:
            if (field.typeId == TType.I64) {
              Long timestamp = protocol.readI64();
              builder.timestamp(timestamp);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 9:
            if (field.typeId == TType.STRING) {
              String amount = protocol.readString();
              builder.amount(amount);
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
            if (field.typeId == TType.STRING) {
              String thumbnailId = protocol.readString();
              builder.thumbnailId(thumbnailId);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 10:
            if (field.typeId == TType.STRING) {
              String thumbnailUri = protocol.readString();
              builder.thumbnailUri(thumbnailUri);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 11:
            if (field.typeId == TType.STRING) {
              String themedColor = protocol.readString();
              builder.themedColor(themedColor);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 12:
            if (field.typeId == TType.LIST) {
              ListMetadata listMetadata = protocol.readListBegin();
              // Presized with the declared count. For a header of size 2, the loop reads exactly
              // two DashboardButton structs in order, then the list end marker.
              List<DashboardButton> quickActions = new ArrayList<DashboardButton>(listMetadata.size);
              for (int _i = 0; _i < listMetadata.size; _i++) {
                DashboardButton _item;
                _item = DashboardButton.ADAPTER.read(protocol);
                quickActions.add(_item);
              }
              protocol.readListEnd();
              builder.quickActions(quickActions);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 6:
            if (field.typeId == TType.I32) {
              Integer color = protocol.readI32();
              builder.color(color);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 8:
            if (field.typeId == TType.I32) {
              Integer darkModeColor = protocol.readI32();
              builder.darkModeColor(darkModeColor);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.DOUBLE) {
              Double oldAmount = protocol.readDouble();
              builder.oldAmount(oldAmount);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
        }
        // Called after every field, skipped ones included, to keep the protocol's field framing in
        // step.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throws IllegalStateException if no field 1 of type STRING was present.
      return builder.build();
    }

    @Override
    public DashboardWidgetItem read(Protocol protocol) throws IOException {
      // Entry point that starts from a fresh builder, so no state from earlier reads leaks in.
      return read(protocol, new Builder());
    }
  }

  /**
   * Mutable staging area with no synchronization. Setters return this for chaining, and build can
   * be called more than once, each call making a new struct from the current values.
   */
  public static final class Builder implements StructBuilder<DashboardWidgetItem> {
    private String title;

    private String subtitle;

    private Long timestamp;

    private String amount;

    private String onTapUrl;

    private String thumbnailId;

    private String thumbnailUri;

    private String themedColor;

    private List<DashboardButton> quickActions;

    private Integer color;

    private Integer darkModeColor;

    private Double oldAmount;

    public Builder() {
    }

    /**
     * Copies the references of an existing struct, including the quickActions list itself, so a
     * modified copy can be derived from it.
     */
    public Builder(DashboardWidgetItem struct) {
      this.title = struct.title;
      this.subtitle = struct.subtitle;
      this.timestamp = struct.timestamp;
      this.amount = struct.amount;
      this.onTapUrl = struct.onTapUrl;
      this.thumbnailId = struct.thumbnailId;
      this.thumbnailUri = struct.thumbnailUri;
      this.themedColor = struct.themedColor;
      this.quickActions = struct.quickActions;
      this.color = struct.color;
      this.darkModeColor = struct.darkModeColor;
      this.oldAmount = struct.oldAmount;
    }

    /**
     * Rejects null at once with NullPointerException, so an unset title can only come from never
     * calling this setter or from reset.
     */
    public Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Required field 'title' cannot be null");
      }
      this.title = title;
      return this;
    }

    public Builder subtitle(String subtitle) {
      this.subtitle = subtitle;
      return this;
    }

    public Builder timestamp(Long timestamp) {
      this.timestamp = timestamp;
      return this;
    }

    public Builder amount(String amount) {
      this.amount = amount;
      return this;
    }

    public Builder onTapUrl(String onTapUrl) {
      this.onTapUrl = onTapUrl;
      return this;
    }

    public Builder thumbnailId(String thumbnailId) {
      this.thumbnailId = thumbnailId;
      return this;
    }

    public Builder thumbnailUri(String thumbnailUri) {
      this.thumbnailUri = thumbnailUri;
      return this;
    }

    public Builder themedColor(String themedColor) {
      this.themedColor = themedColor;
      return this;
    }

    /**
     * Stored as given, without copying. Null marks the field absent, while an empty list is
     * written as a zero-length list.
     */
    public Builder quickActions(List<DashboardButton> quickActions) {
      this.quickActions = quickActions;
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

    public Builder oldAmount(Double oldAmount) {
      this.oldAmount = oldAmount;
      return this;
    }

    @Override
    public DashboardWidgetItem build() {
      if (title == null) {
        throw new IllegalStateException("Required field 'title' is missing");
      }
      return new DashboardWidgetItem(this);
    }

    @Override
    public void reset() {
      this.title = null;
      this.subtitle = null;
      this.timestamp = null;
      this.amount = null;
      this.onTapUrl = null;
      this.thumbnailId = null;
      this.thumbnailUri = null;
      this.themedColor = null;
      this.quickActions = null;
      this.color = null;
      this.darkModeColor = null;
      this.oldAmount = null;
    }
  }
}
