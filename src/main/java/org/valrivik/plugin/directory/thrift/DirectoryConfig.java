/*
 * Holds one immutable directory configuration record and moves it across two encodings: an Android
 * Parcel, and a Thrift protocol stream through the nested adapter. Instances come only from the
 * private constructors. Callers either fill a Builder and call build(), which rejects a missing
 * title, placeholder, enableRecents, thumbnailStyle or buttons, or rebuild one from a Parcel
 * through CREATOR. The adapter's read loop feeds each decoded field into a Builder and finishes
 * with build(), so wire input passes the same required-field checks. pinnedItems,
 * pinnedSectionTitle, maxLinesTitle and maxLinesSubtitle are optional and may stay null.
 */
package org.valrivik.plugin.directory.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("all")
public final class DirectoryConfig implements Struct, Parcelable {
  /**
   * Shared stateless codec: write(Protocol) delegates to it, and callers decode with ADAPTER.read.
   */
  public static final Adapter<DirectoryConfig, Builder> ADAPTER = new DirectoryConfigAdapter();

  /**
   * Used by the Android framework to rebuild instances from a Parcel; newArray only allocates a
   * typed array of nulls.
   */
  public static final Creator<DirectoryConfig> CREATOR = new Creator<DirectoryConfig>() {
    @Override
    public DirectoryConfig createFromParcel(Parcel source) {
      return new DirectoryConfig(source);
    }

    @Override
    public DirectoryConfig[] newArray(int size) {
      return new DirectoryConfig[size];
    }
  };

  /**
   * Passed to every Parcel.readValue call so that nested values such as the enum and the list
   * elements resolve against this class's loader.
   */
  private static final ClassLoader CLASS_LOADER = DirectoryConfig.class.getClassLoader();

  public final String title;

  public final String placeholder;

  public final Boolean enableRecents;

  public final DirectoryThumbnailStyle thumbnailStyle;

  public final List<DirectoryEntry> pinnedItems;

  public final String pinnedSectionTitle;

  public final Integer maxLinesTitle;

  public final Integer maxLinesSubtitle;

  public final List<DirectoryButton> buttons;

  /**
   * Reads the values back in exactly the order writeToParcel wrote them. Parcel values carry no
   * names, so reordering either method shifts every later field into the wrong slot. No
   * required-field checks run on this path, and the lists are stored as returned, without the
   * unmodifiable wrapper the Builder path adds.
   */
  private DirectoryConfig(Parcel in) {
    title = (String) in.readValue(CLASS_LOADER);
    placeholder = (String) in.readValue(CLASS_LOADER);
    enableRecents = (Boolean) in.readValue(CLASS_LOADER);
    thumbnailStyle = (DirectoryThumbnailStyle) in.readValue(CLASS_LOADER);
    pinnedItems = (List<DirectoryEntry>) in.readValue(CLASS_LOADER);
    pinnedSectionTitle = (String) in.readValue(CLASS_LOADER);
    maxLinesTitle = (Integer) in.readValue(CLASS_LOADER);
    maxLinesSubtitle = (Integer) in.readValue(CLASS_LOADER);
    buttons = (List<DirectoryButton>) in.readValue(CLASS_LOADER);
  }

  /**
   * Takes values the Builder has already validated. Optional pinnedItems stays null when unset,
   * while buttons has passed build()'s null check and is wrapped directly. The wrappers are
   * read-only views over the builder's lists, so later changes made through those list objects
   * still show through here.
   */
  private DirectoryConfig(Builder builder) {
    this.title = builder.title;
    this.placeholder = builder.placeholder;
    this.enableRecents = builder.enableRecents;
    this.thumbnailStyle = builder.thumbnailStyle;
    this.pinnedItems = builder.pinnedItems == null ? null : Collections.unmodifiableList(builder.pinnedItems);
    this.pinnedSectionTitle = builder.pinnedSectionTitle;
    this.maxLinesTitle = builder.maxLinesTitle;
    this.maxLinesSubtitle = builder.maxLinesSubtitle;
    this.buttons = Collections.unmodifiableList(builder.buttons);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeValue also records nulls, so optional fields come back as null after a round trip.
    dest.writeValue(title);
    dest.writeValue(placeholder);
    dest.writeValue(enableRecents);
    dest.writeValue(thumbnailStyle);
    dest.writeValue(pinnedItems);
    dest.writeValue(pinnedSectionTitle);
    dest.writeValue(maxLinesTitle);
    dest.writeValue(maxLinesSubtitle);
    dest.writeValue(buttons);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    // Required fields are compared by identity first, then with equals called on this side.
    // Optional fields also check this side for null before calling equals. Two nulls therefore
    // match by identity, and a null against a value is unequal in either direction.
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof DirectoryConfig)) return false;
    DirectoryConfig that = (DirectoryConfig) o;
    return (this.title == that.title || this.title.equals(that.title))
        && (this.placeholder == that.placeholder || this.placeholder.equals(that.placeholder))
        && (this.enableRecents == that.enableRecents || this.enableRecents.equals(that.enableRecents))
        && (this.thumbnailStyle == that.thumbnailStyle || this.thumbnailStyle.equals(that.thumbnailStyle))
        && (this.pinnedItems == that.pinnedItems || (this.pinnedItems != null && this.pinnedItems.equals(that.pinnedItems)))
        && (this.pinnedSectionTitle == that.pinnedSectionTitle || (this.pinnedSectionTitle != null && this.pinnedSectionTitle.equals(that.pinnedSectionTitle)))
        && (this.maxLinesTitle == that.maxLinesTitle || (this.maxLinesTitle != null && this.maxLinesTitle.equals(that.maxLinesTitle)))
        && (this.maxLinesSubtitle == that.maxLinesSubtitle || (this.maxLinesSubtitle != null && this.maxLinesSubtitle.equals(that.maxLinesSubtitle)))
        && (this.buttons == that.buttons || this.buttons.equals(that.buttons));
  }

  @Override
  public int hashCode() {
    // Mixes every field into one int. Each step XORs the field's hash into the running code and
    // then multiplies by the fixed odd constant, wrapping silently on overflow. A null optional
    // field XORs in 0, but the multiply still runs, so each field keeps its own position in the
    // mix and equal structs give equal codes.
    int code = 16777619;
    code ^= this.title.hashCode();
    code *= 0x811c9dc5;
    code ^= this.placeholder.hashCode();
    code *= 0x811c9dc5;
    code ^= this.enableRecents.hashCode();
    code *= 0x811c9dc5;
    code ^= this.thumbnailStyle.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.pinnedItems == null) ? 0 : this.pinnedItems.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.pinnedSectionTitle == null) ? 0 : this.pinnedSectionTitle.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.maxLinesTitle == null) ? 0 : this.maxLinesTitle.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.maxLinesSubtitle == null) ? 0 : this.maxLinesSubtitle.hashCode();
    code *= 0x811c9dc5;
    code ^= this.buttons.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    return "DirectoryConfig{"
        + "title=" + title
        + ", placeholder=" + placeholder
        + ", enableRecents=" + enableRecents
        + ", thumbnailStyle=" + thumbnailStyle
        + ", pinnedItems=" + pinnedItems
        + ", pinnedSectionTitle=" + pinnedSectionTitle
        + ", maxLinesTitle=" + maxLinesTitle
        + ", maxLinesSubtitle=" + maxLinesSubtitle
        + ", buttons=" + buttons
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    // Goes through the shared ADAPTER, so struct-level writes and direct adapter writes produce
    // the same output.
    ADAPTER.write(protocol, this);
  }

  /**
   * Mutable, reusable collector for a DirectoryConfig. Setters for required fields reject null
   * immediately, while build() catches required fields that were never set at all.
   */
  public static final class Builder implements StructBuilder<DirectoryConfig> {
    private String title;

    private String placeholder;

    private Boolean enableRecents;

    private DirectoryThumbnailStyle thumbnailStyle;

    private List<DirectoryEntry> pinnedItems;

    private String pinnedSectionTitle;

    private Integer maxLinesTitle;

    private Integer maxLinesSubtitle;

    private List<DirectoryButton> buttons;

    public Builder() {
    }

    /**
     * Seeds the builder from an existing instance for copy-and-modify use. The lists are shared by
     * reference, so the builder holds the struct's read-only views and build() wraps them again.
     */
    public Builder(DirectoryConfig struct) {
      this.title = struct.title;
      this.placeholder = struct.placeholder;
      this.enableRecents = struct.enableRecents;
      this.thumbnailStyle = struct.thumbnailStyle;
      this.pinnedItems = struct.pinnedItems;
      this.pinnedSectionTitle = struct.pinnedSectionTitle;
      this.maxLinesTitle = struct.maxLinesTitle;
      this.maxLinesSubtitle = struct.maxLinesSubtitle;
      this.buttons = struct.buttons;
    }

    /**
     * Null is refused here, so a required field cannot be cleared through its setter; reset() is
     * the only way to clear it.
     */
    public Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Required field 'title' cannot be null");
      }
      this.title = title;
      return this;
    }

    public Builder placeholder(String placeholder) {
      if (placeholder == null) {
        throw new NullPointerException("Required field 'placeholder' cannot be null");
      }
      this.placeholder = placeholder;
      return this;
    }

    public Builder enableRecents(Boolean enableRecents) {
      if (enableRecents == null) {
        throw new NullPointerException("Required field 'enableRecents' cannot be null");
      }
      this.enableRecents = enableRecents;
      return this;
    }

    public Builder thumbnailStyle(DirectoryThumbnailStyle thumbnailStyle) {
      if (thumbnailStyle == null) {
        throw new NullPointerException("Required field 'thumbnailStyle' cannot be null");
      }
      this.thumbnailStyle = thumbnailStyle;
      return this;
    }

    /**
     * Optional: null is accepted and means the field is absent, and the adapter then omits field 6
     * on write.
     */
    public Builder pinnedItems(List<DirectoryEntry> pinnedItems) {
      this.pinnedItems = pinnedItems;
      return this;
    }

    public Builder pinnedSectionTitle(String pinnedSectionTitle) {
      this.pinnedSectionTitle = pinnedSectionTitle;
      return this;
    }

    /**
     * No range check is made: any Integer, including zero or a negative, is stored and later
     * written as an i32.
     */
    public Builder maxLinesTitle(Integer maxLinesTitle) {
      this.maxLinesTitle = maxLinesTitle;
      return this;
    }

    public Builder maxLinesSubtitle(Integer maxLinesSubtitle) {
      this.maxLinesSubtitle = maxLinesSubtitle;
      return this;
    }

    public Builder buttons(List<DirectoryButton> buttons) {
      if (buttons == null) {
        throw new NullPointerException("Required field 'buttons' cannot be null");
      }
      this.buttons = buttons;
      return this;
    }

    @Override
    public DirectoryConfig build() {
      // Checks the required fields in declaration order and reports only the first one missing.
      // For example, a builder with only title set fails on placeholder, even though
      // enableRecents, thumbnailStyle and buttons are also unset.
      if (title == null) {
        throw new IllegalStateException("Required field 'title' is missing");
      }
      if (placeholder == null) {
        throw new IllegalStateException("Required field 'placeholder' is missing");
      }
      if (enableRecents == null) {
        throw new IllegalStateException("Required field 'enableRecents' is missing");
      }
      if (thumbnailStyle == null) {
        throw new IllegalStateException("Required field 'thumbnailStyle' is missing");
      }
      if (buttons == null) {
        throw new IllegalStateException("Required field 'buttons' is missing");
      }
      return new DirectoryConfig(this);
    }

    @Override
    public void reset() {
      this.title = null;
      this.placeholder = null;
      this.enableRecents = null;
      this.thumbnailStyle = null;
      this.pinnedItems = null;
      this.pinnedSectionTitle = null;
      this.maxLinesTitle = null;
      this.maxLinesSubtitle = null;
      this.buttons = null;
    }
  }

  /**
   * Stateless Thrift codec keyed by field ids 2 through 10. No case handles id 1, so an incoming
   * id 1 falls to the default branch and is skipped.
   */
  private static final class DirectoryConfigAdapter implements Adapter<DirectoryConfig, Builder> {
    @Override
    public void write(Protocol protocol, DirectoryConfig struct) throws IOException {
      // Required fields are written unconditionally and optional fields only when non-null. A
      // field-stop marker then closes the struct, which is what ends the reader's loop.
      protocol.writeStructBegin("DirectoryConfig");
      protocol.writeFieldBegin("title", 2, TType.STRING);
      protocol.writeString(struct.title);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("placeholder", 3, TType.STRING);
      protocol.writeString(struct.placeholder);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("enableRecents", 4, TType.BOOL);
      protocol.writeBool(struct.enableRecents);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("thumbnailStyle", 5, TType.I32);
      // The enum goes on the wire as its numeric value, and read maps it back through findByValue.
      protocol.writeI32(struct.thumbnailStyle.value);
      protocol.writeFieldEnd();
      if (struct.pinnedItems != null) {
        protocol.writeFieldBegin("pinnedItems", 6, TType.LIST);
        // The list header records the element type and count before the elements, so the count
        // must equal the number of entries written by the loop.
        protocol.writeListBegin(TType.STRUCT, struct.pinnedItems.size());
        for (DirectoryEntry entry : struct.pinnedItems) {
          DirectoryEntry.ADAPTER.write(protocol, entry);
        }
        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      if (struct.pinnedSectionTitle != null) {
        protocol.writeFieldBegin("pinnedSectionTitle", 7, TType.STRING);
        protocol.writeString(struct.pinnedSectionTitle);
        protocol.writeFieldEnd();
      }
      if (struct.maxLinesTitle != null) {
        protocol.writeFieldBegin("maxLinesTitle", 8, TType.I32);
        protocol.writeI32(struct.maxLinesTitle);
        protocol.writeFieldEnd();
      }
      if (struct.maxLinesSubtitle != null) {
        protocol.writeFieldBegin("maxLinesSubtitle", 9, TType.I32);
        protocol.writeI32(struct.maxLinesSubtitle);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldBegin("buttons", 10, TType.LIST);
      protocol.writeListBegin(TType.STRUCT, struct.buttons.size());
      for (DirectoryButton button : struct.buttons) {
        DirectoryButton.ADAPTER.write(protocol, button);
      }
      protocol.writeListEnd();
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public DirectoryConfig read(Protocol protocol) throws IOException {
      // A fresh Builder is created on each call, so no field state carries over between reads.
      return read(protocol, new Builder());
    }

    @Override
    public DirectoryConfig read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 2: {
            if (field.typeId == TType.STRING) {
              String title = protocol.readString();
              builder.title(title);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 3: {
            if (field.typeId == TType.STRING) {
              String placeholder = protocol.readString();
              builder.placeholder(placeholder);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 4: {
            if (field.typeId == TType.BOOL) {
              Boolean enableRecents = protocol.readBool();
              builder.enableRecents(enableRecents);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 5: {
            if (field.typeId == TType.I32) {
              int value = protocol.readI32();
              // An i32 with no matching enum constant fails the whole read with a protocol error,
              // unlike a wrong wire type, which is only skipped.
              DirectoryThumbnailStyle thumbnailStyle = DirectoryThumbnailStyle.findByValue(value);
              if (thumbnailStyle != null) {
                builder.thumbnailStyle(thumbnailStyle);
              } else {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type DirectoryThumbnailStyle: " + value);
              }
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 6: {
            if (field.typeId == TType.LIST) {
              List<DirectoryEntry> pinnedItems;
              {
                ListMetadata listMetadata = protocol.readListBegin();
                // Capacity comes from the declared list size, and each element is decoded by the
                // DirectoryEntry adapter in wire order.
                pinnedItems = new ArrayList<DirectoryEntry>(listMetadata.size);
                for (int i = 0; i < listMetadata.size; ++i) {
                  DirectoryEntry entry;
                  entry = DirectoryEntry.ADAPTER.read(protocol);
                  pinnedItems.add(entry);
                }
                protocol.readListEnd();
              }
              builder.pinnedItems(pinnedItems);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 7: {
            if (field.typeId == TType.STRING) {
              String pinnedSectionTitle = protocol.readString();
              builder.pinnedSectionTitle(pinnedSectionTitle);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 8: {
            if (field.typeId == TType.I32) {
              Integer maxLinesTitle = protocol.readI32();
              builder.maxLinesTitle(maxLinesTitle);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 9: {
            if (field.typeId == TType.I32) {
              Integer maxLinesSubtitle = protocol.readI32();
              builder.maxLinesSubtitle(maxLinesSubtitle);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 10: {
            if (field.typeId == TType.LIST) {
              List<DirectoryButton> buttons;
              {
                ListMetadata listMetadata = protocol.readListBegin();
                // Same pattern as pinnedItems; each element is decoded by the DirectoryButton
                // adapter.
                buttons = new ArrayList<DirectoryButton>(listMetadata.size);
                for (int i = 0; i < listMetadata.size; ++i) {
                  DirectoryButton button;
                  button = DirectoryButton.ADAPTER.read(protocol);
                  buttons.add(button);
                }
                protocol.readListEnd();
              }
              builder.buttons(buttons);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          default: {
            // Unrecognised field ids are skipped according to their wire type, so they do not stop
            // decoding of the remaining fields.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
          }
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Required-field validation happens only here, after the whole struct has been consumed from
      // the stream.
      return builder.build();
    }
  }
}
