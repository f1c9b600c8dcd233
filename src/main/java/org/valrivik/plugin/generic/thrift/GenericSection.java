/*
 * Holds one immutable section record with a required id, an optional title label, a markdown
 * subtitle, an item list and two display flags, and converts it to and from two forms. Thrift
 * encoding goes through the nested adapter. Its write emits each non-null field with its field
 * number and type code. Its read loops over incoming fields into a Builder, whose build call
 * enforces the id. Android parceling goes through writeToParcel and the private Parcel
 * constructor, which must handle the six values in the same order. Outside callers get instances
 * only through the Builder, the adapter or CREATOR.
 */
package org.valrivik.plugin.generic.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A section: a block with an optional title and subtitle and a list of items.
 */
public final class GenericSection implements Struct, Parcelable {
  /**
   * Passed to every readValue call so that nested Parcelable values such as GenericLabel can be
   * resolved when unparceling.
   */
  private static final ClassLoader CLASS_LOADER = GenericSection.class.getClassLoader();

  /**
   * Android uses this to rebuild sections from a Parcel; newArray supplies typed arrays for
   * parceled collections.
   */
  public static final Parcelable.Creator<GenericSection> CREATOR = new Parcelable.Creator<GenericSection>() {
    @Override
    public GenericSection createFromParcel(Parcel parcel) {
      return new GenericSection(parcel);
    }

    @Override
    public GenericSection[] newArray(int size) {
      return new GenericSection[size];
    }
  };

  /**
   * One shared adapter instance; it holds no state, so the same instance serves every read and
   * write.
   */
  public static final Adapter<GenericSection, Builder> ADAPTER = new GenericSectionAdapter();

  /**
   * Non-null for instances made by Builder.build, which rejects a missing id; equals and hashCode
   * call methods on it without a null check.
   */
  public final String id;

  /**
   * The label to display when rendering the section header
   */
  public final GenericLabel titleLabel;

  public final String subtitleMd;

  /**
   * When built, this is an unmodifiable view of the builder's list, so later changes to that list
   * still show through; null when the field was absent.
   */
  public final List<GenericSectionItem> items;

  /**
   * Whether the items can be scrolled horizontally.
   */
  public final Boolean horizontalScrollingEnabled;

  /**
   * Whether the section can use multiple columns.
   */
  public final Boolean allowMultiColumn;

  /**
   * Reads the six values in exactly the order writeToParcel writes them; reordering either side
   * puts values in the wrong fields and breaks the casts. Unlike the builder path, the list read
   * here is not wrapped as unmodifiable.
   */
  private GenericSection(Parcel parcel) {
    this.id = (String) parcel.readValue(CLASS_LOADER);
    this.titleLabel = (GenericLabel) parcel.readValue(CLASS_LOADER);
    this.subtitleMd = (String) parcel.readValue(CLASS_LOADER);
    this.items = (List) parcel.readValue(CLASS_LOADER);
    this.horizontalScrollingEnabled = (Boolean) parcel.readValue(CLASS_LOADER);
    this.allowMultiColumn = (Boolean) parcel.readValue(CLASS_LOADER);
  }

  private GenericSection(Builder builder) {
    this.id = builder.id;
    this.titleLabel = builder.titleLabel;
    this.subtitleMd = builder.subtitleMd;
    this.items = builder.items == null ? null : Collections.unmodifiableList(builder.items);
    this.horizontalScrollingEnabled = builder.horizontalScrollingEnabled;
    this.allowMultiColumn = builder.allowMultiColumn;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // The order here must stay in step with the Parcel constructor.
    parcel.writeValue(id);
    parcel.writeValue(titleLabel);
    parcel.writeValue(subtitleMd);
    parcel.writeValue(items);
    parcel.writeValue(horizontalScrollingEnabled);
    parcel.writeValue(allowMultiColumn);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (!(obj instanceof GenericSection)) return false;
    GenericSection other = (GenericSection) obj;
    // Optional fields match when both hold the same reference (including both null) or the left
    // one is non-null and equal. The id is compared directly because built instances always have
    // one.
    return (this.id == other.id || this.id.equals(other.id))
        && (this.titleLabel == other.titleLabel || (this.titleLabel != null && this.titleLabel.equals(other.titleLabel)))
        && (this.subtitleMd == other.subtitleMd || (this.subtitleMd != null && this.subtitleMd.equals(other.subtitleMd)))
        && (this.items == other.items || (this.items != null && this.items.equals(other.items)))
        && (this.horizontalScrollingEnabled == other.horizontalScrollingEnabled || (this.horizontalScrollingEnabled != null && this.horizontalScrollingEnabled.equals(other.horizontalScrollingEnabled)))
        && (this.allowMultiColumn == other.allowMultiColumn || (this.allowMultiColumn != null && this.allowMultiColumn.equals(other.allowMultiColumn)));
  }

  @Override
  public int hashCode() {
    // Starts from a fixed seed and, for each field in declaration order, XORs in its hash (0 for
    // null) and then multiplies. Field order therefore changes the result, and int overflow simply
    // wraps.
    int code = 16777619;
    code ^= this.id.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.titleLabel == null) ? 0 : this.titleLabel.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.subtitleMd == null) ? 0 : this.subtitleMd.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.items == null) ? 0 : this.items.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.horizontalScrollingEnabled == null) ? 0 : this.horizontalScrollingEnabled.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.allowMultiColumn == null) ? 0 : this.allowMultiColumn.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    return "GenericSection{"
        + "id=" + id
        + ", titleLabel=" + titleLabel
        + ", subtitleMd=" + subtitleMd
        + ", items=" + items
        + ", horizontalScrollingEnabled=" + horizontalScrollingEnabled
        + ", allowMultiColumn=" + allowMultiColumn
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    // Delegates to ADAPTER so Struct.write and direct adapter calls share one encoding.
    ADAPTER.write(protocol, this);
  }

  private static final class GenericSectionAdapter implements Adapter<GenericSection, Builder> {
    @Override
    public void write(Protocol protocol, GenericSection struct) throws IOException {
      protocol.writeStructBegin("GenericSection");

      // Always written with no null check, as Thrift field 1 with the string type code 11; the
      // reader accepts field 1 only with that code.
      protocol.writeFieldBegin("id", 1, (byte) 11);
      protocol.writeString(struct.id);
      protocol.writeFieldEnd();

      // Null optional fields are left out entirely, so on reading they keep whatever value the
      // builder already held.
      if (struct.titleLabel != null) {
        protocol.writeFieldBegin("titleLabel", 2, (byte) 12);
        GenericLabel.ADAPTER.write(protocol, struct.titleLabel);
        protocol.writeFieldEnd();
      }
      if (struct.subtitleMd != null) {
        protocol.writeFieldBegin("subtitleMd", 3, (byte) 11);
        protocol.writeString(struct.subtitleMd);
        protocol.writeFieldEnd();
      }
      if (struct.items != null) {
        protocol.writeFieldBegin("items", 4, (byte) 15);
        // The list header carries the element type code 12 (struct) and the count. For example,
        // three items write the header and then three item structs back to back.
        protocol.writeListBegin((byte) 12, struct.items.size());
        for (GenericSectionItem item : struct.items) {
          GenericSectionItem.ADAPTER.write(protocol, item);
        }

        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      if (struct.horizontalScrollingEnabled != null) {
        protocol.writeFieldBegin("horizontalScrollingEnabled", 5, (byte) 2);
        protocol.writeBool(struct.horizontalScrollingEnabled);
        protocol.writeFieldEnd();
      }
      if (struct.allowMultiColumn != null) {
        protocol.writeFieldBegin("allowMultiColumn", 6, (byte) 2);
        protocol.writeBool(struct.allowMultiColumn);
        protocol.writeFieldEnd();
      }
      // The stop marker ends the struct; the read loop breaks when it sees type id 0.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public GenericSection read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // Each known field is decoded only if its type code matches the one write uses.
            // Otherwise it is skipped, so a mismatched schema cannot misread bytes.
            if (field.typeId == 11) {
              String id = protocol.readString();
              // Builder.id throws NullPointerException if the protocol yields null. If field 1
              // appears twice, the later value overwrites the earlier one, as with every field.
              builder.id(id);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == 12) {
              GenericLabel titleLabel = GenericLabel.ADAPTER.read(protocol);
              builder.titleLabel(titleLabel);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == 11) {
              String subtitleMd = protocol.readString();
              builder.subtitleMd(subtitleMd);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == 15) {
              ListMetadata listMetadata = protocol.readListBegin();
              // Presized to the declared count, and the loop reads exactly that many item structs
              // before the list end.
              List<GenericSectionItem> items = new ArrayList<GenericSectionItem>(listMetadata.size);
              for (int i = 0; i < listMetadata.size; i++) {
                GenericSectionItem item = GenericSectionItem.ADAPTER.read(protocol);
                items.add(item);
              }
              protocol.readListEnd();
              builder.items(items);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 5:
            if (field.typeId == 2) {
              Boolean horizontalScrollingEnabled = protocol.readBool();
              builder.horizontalScrollingEnabled(horizontalScrollingEnabled);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 6:
            if (field.typeId == 2) {
              Boolean allowMultiColumn = protocol.readBool();
              builder.allowMultiColumn(allowMultiColumn);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          // Unknown field numbers are skipped, so data carrying extra fields still decodes.
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throws IllegalStateException if no id arrived in the stream and the builder held none
      // beforehand.
      return builder.build();
    }

    @Override
    public GenericSection read(Protocol protocol) throws IOException {
      // A fresh builder ensures no values left over from earlier reads leak into this struct.
      return read(protocol, new Builder());
    }
  }

  /**
   * Builder class for {@link GenericSection}.
   */
  public static final class Builder implements StructBuilder<GenericSection> {
    private String id;

    private GenericLabel titleLabel;

    private String subtitleMd;

    private List<GenericSectionItem> items;

    private Boolean horizontalScrollingEnabled;

    private Boolean allowMultiColumn;

    public Builder() {
    }

    /**
     * Copies references only; items receives the struct's unmodifiable list, which build then
     * wraps once more.
     */
    public Builder(GenericSection struct) {
      this.id = struct.id;
      this.titleLabel = struct.titleLabel;
      this.subtitleMd = struct.subtitleMd;
      this.items = struct.items;
      this.horizontalScrollingEnabled = struct.horizontalScrollingEnabled;
      this.allowMultiColumn = struct.allowMultiColumn;
    }

    /**
     * Required identifier of the section.
     */
    public Builder id(String id) {
      // Fails at once on null. build checks again in case this setter was never called.
      if (id == null) {
        throw new NullPointerException("Required field 'id' cannot be null");
      }
      this.id = id;
      return this;
    }

    /**
     * The label to display when rendering the section header
     */
    public Builder titleLabel(GenericLabel titleLabel) {
      this.titleLabel = titleLabel;
      return this;
    }

    public Builder subtitleMd(String subtitleMd) {
      this.subtitleMd = subtitleMd;
      return this;
    }

    /**
     * The list is stored by reference, not copied, so the caller should not change it after build.
     */
    public Builder items(List<GenericSectionItem> items) {
      this.items = items;
      return this;
    }

    /**
     * Whether the items can be scrolled horizontally.
     */
    public Builder horizontalScrollingEnabled(Boolean horizontalScrollingEnabled) {
      this.horizontalScrollingEnabled = horizontalScrollingEnabled;
      return this;
    }

    /**
     * Whether the section can use multiple columns.
     */
    public Builder allowMultiColumn(Boolean allowMultiColumn) {
      this.allowMultiColumn = allowMultiColumn;
      return this;
    }

    @Override
    public GenericSection build() {
      // The id is the only required field; every other field may stay null.
      if (id == null) {
        throw new IllegalStateException("Required field 'id' is missing");
      }
      return new GenericSection(this);
    }

    @Override
    public void reset() {
      // Clears every field so a reused builder carries nothing into the next read or build.
      this.id = null;
      this.titleLabel = null;
      this.subtitleMd = null;
      this.items = null;
      this.horizontalScrollingEnabled = null;
      this.allowMultiColumn = null;
    }
  }
}
