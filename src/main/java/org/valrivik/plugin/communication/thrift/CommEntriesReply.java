/*
 * Describes the content of a list screen in seven fields, of which only status is required, and
 * converts it between Thrift wire data, Android Parcels and a Builder. The nested adapter reads
 * field by field into a Builder. It decodes the two lists element by element through
 * CommIdentifiableEntry.ADAPTER and CommTappableText.ADAPTER, and the group through
 * CommGroupDetails.ADAPTER, then calls build, which fails when status is absent. Writing mirrors
 * this, always emitting status and emitting every other field only when it is non-null. Instances
 * built from a Builder wrap their lists in read-only views, while the Parcel constructor keeps the
 * lists that Parcel returns.
 */
package org.valrivik.plugin.communication.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list screen's content: banners, then entries (messages or groups), the add button's URL,
 * the settings URL, the thumbnails' style and, for a group's page, the group itself.
 */
@SuppressWarnings("all")
public final class CommEntriesReply implements Struct, Parcelable {
  /**
   * Required: build throws without it, and write always emits it as field 1.
   */
  public final CommStatusCode status;

  /**
   * Optional, field 2. Null means absent and is written by omitting the field, while an empty list
   * is written as a list header of size 0.
   */
  public final List<CommIdentifiableEntry> entries;

  public final List<CommTappableText> banners;

  /**
   * Optional field 4, written and read as a Thrift string.
   */
  public final String addButtonUrl;

  public final String notifSettingsUrl;

  /**
   * Optional field 6, carried on the wire as the enum's number.
   */
  public final CommThumbnailStyle thumbnailStyle;

  /**
   * Optional field 7, a nested struct handled by its own adapter.
   */
  public final CommGroupDetails groupDetails;

  private CommEntriesReply(Builder builder) {
    this.status = builder.status;
    // unmodifiableList returns a view over the builder's list rather than a copy, so later changes
    // to the list passed to entries still show through this field.
    this.entries = builder.entries == null ? null : Collections.unmodifiableList(builder.entries);
    this.banners = builder.banners == null ? null : Collections.unmodifiableList(builder.banners);
    this.addButtonUrl = builder.addButtonUrl;
    this.notifSettingsUrl = builder.notifSettingsUrl;
    this.thumbnailStyle = builder.thumbnailStyle;
    this.groupDetails = builder.groupDetails;
  }

  /**
   * Used by readValue to resolve the values read back in the Parcel constructor.
   */
  private static final ClassLoader CLASS_LOADER = CommEntriesReply.class.getClassLoader();

  /**
   * The order must match the Parcel constructor.
   */
  @Override
  public void writeToParcel(Parcel out, int ignored) {
    out.writeValue(this.status);
    out.writeValue(this.entries);
    out.writeValue(this.banners);
    out.writeValue(this.addButtonUrl);
    out.writeValue(this.notifSettingsUrl);
    out.writeValue(this.thumbnailStyle);
    out.writeValue(this.groupDetails);
  }

  public static final Creator<CommEntriesReply> CREATOR = new Creator<CommEntriesReply>() {
    @Override
    public CommEntriesReply createFromParcel(Parcel in) {
      return new CommEntriesReply(in);
    }

    @Override
    public CommEntriesReply[] newArray(int size) {
      return new CommEntriesReply[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  private CommEntriesReply(Parcel in) {
    this.status = (CommStatusCode) in.readValue(CLASS_LOADER);
    this.entries = (List<CommIdentifiableEntry>) in.readValue(CLASS_LOADER);
    this.banners = (List<CommTappableText>) in.readValue(CLASS_LOADER);
    this.addButtonUrl = (String) in.readValue(CLASS_LOADER);
    this.notifSettingsUrl = (String) in.readValue(CLASS_LOADER);
    this.thumbnailStyle = (CommThumbnailStyle) in.readValue(CLASS_LOADER);
    this.groupDetails = (CommGroupDetails) in.readValue(CLASS_LOADER);
  }

  public static final class Builder implements StructBuilder<CommEntriesReply> {
    private CommStatusCode status;

    private List<CommIdentifiableEntry> entries;

    private List<CommTappableText> banners;

    private String addButtonUrl;

    private String notifSettingsUrl;

    private CommThumbnailStyle thumbnailStyle;

    private CommGroupDetails groupDetails;

    public Builder() {
    }

    /**
     * Copies field references as they are; the lists carried over are the source's read-only
     * views, so a changed list has to be supplied as a new list through entries or banners.
     */
    public Builder(CommEntriesReply source) {
      this.status = source.status;
      this.entries = source.entries;
      this.banners = source.banners;
      this.addButtonUrl = source.addButtonUrl;
      this.notifSettingsUrl = source.notifSettingsUrl;
      this.thumbnailStyle = source.thumbnailStyle;
      this.groupDetails = source.groupDetails;
    }

    @Override
    public void reset() {
      // Returns every field to null, after which build throws until status is set again.
      this.status = null;
      this.entries = null;
      this.banners = null;
      this.addButtonUrl = null;
      this.notifSettingsUrl = null;
      this.thumbnailStyle = null;
      this.groupDetails = null;
    }

    public Builder status(CommStatusCode status) {
      if (status == null) {
        throw new NullPointerException("Required field 'status' cannot be null");
      }
      this.status = status;
      return this;
    }

    /**
     * Stores the caller's list as it is; null is allowed and means the field is absent.
     */
    public Builder entries(List<CommIdentifiableEntry> entries) {
      this.entries = entries;
      return this;
    }

    public Builder banners(List<CommTappableText> banners) {
      this.banners = banners;
      return this;
    }

    public Builder addButtonUrl(String addButtonUrl) {
      this.addButtonUrl = addButtonUrl;
      return this;
    }

    public Builder notifSettingsUrl(String notifSettingsUrl) {
      this.notifSettingsUrl = notifSettingsUrl;
      return this;
    }

    public Builder thumbnailStyle(CommThumbnailStyle thumbnailStyle) {
      this.thumbnailStyle = thumbnailStyle;
      return this;
    }

    public Builder groupDetails(CommGroupDetails groupDetails) {
      this.groupDetails = groupDetails;
      return this;
    }

    @Override
    public CommEntriesReply build() {
      // This is the only check at build time; every other field may be null.
      if (this.status == null) {
        throw new IllegalStateException("Required field 'status' is missing");
      }
      return new CommEntriesReply(this);
    }
  }

  public static final Adapter<CommEntriesReply, Builder> ADAPTER = new CommEntriesReplyAdapter();

  private static final class CommEntriesReplyAdapter implements Adapter<CommEntriesReply, Builder> {
    @Override
    public CommEntriesReply read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        // Thrift's STOP type id, 0, ends the field loop.
        if (field.typeId == 0) {
          break;
        }
        // Unknown ids and mismatched wire types are skipped.
        switch (field.fieldId) {
          case 1: {
            // 8 is the I32 wire type; the status travels as the enum's number and is mapped back
            // with findByValue.
            if (field.typeId == 8) {
              int value = protocol.readI32();
              CommStatusCode status = CommStatusCode.findByValue(value);
              // An unknown number stops the whole read with a protocol error instead of leaving
              // status unset.
              if (status == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type CommStatusCode: " + value);
              }
              builder.status(status);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 2: {
            // 15 is the list wire type. The size from the list header sets both the list's
            // capacity and the number of elements read: for example, a header of size 3 leads to
            // three entry reads.
            if (field.typeId == 15) {
              ListMetadata md = protocol.readListBegin();
              List<CommIdentifiableEntry> list = new ArrayList<CommIdentifiableEntry>(md.size);
              for (int i = 0; i < md.size; i++) {
                // Each element is decoded as a whole struct by the entry type's own adapter, and
                // nothing here catches a failure, so an error inside one element fails this whole
                // read.
                list.add(CommIdentifiableEntry.ADAPTER.read(protocol));
              }
              protocol.readListEnd();
              builder.entries(list);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 3: {
            if (field.typeId == 15) {
              ListMetadata md = protocol.readListBegin();
              List<CommTappableText> list = new ArrayList<CommTappableText>(md.size);
              for (int i = 0; i < md.size; i++) {
                list.add(CommTappableText.ADAPTER.read(protocol));
              }
              protocol.readListEnd();
              builder.banners(list);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 4: {
            // 11 is the string wire type.
            if (field.typeId == 11) {
              builder.addButtonUrl(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 5: {
            if (field.typeId == 11) {
              builder.notifSettingsUrl(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 6: {
            if (field.typeId == 8) {
              int value = protocol.readI32();
              // Same rule as for status: a number without a constant is a protocol error, even
              // though this field is optional.
              CommThumbnailStyle thumbnailStyle = CommThumbnailStyle.findByValue(value);
              if (thumbnailStyle == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type CommThumbnailStyle: " + value);
              }
              builder.thumbnailStyle(thumbnailStyle);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 7: {
            // 12 is the struct wire type.
            if (field.typeId == 12) {
              builder.groupDetails(CommGroupDetails.ADAPTER.read(protocol));
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          default:
            // Unknown field ids are skipped whole, nested values included, so the loop resumes at
            // the next field header.
            ProtocolUtil.skip(protocol, field.typeId);
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Fails with IllegalStateException when no field 1 of type 8 arrived, even if every other
      // field was read.
      return builder.build();
    }

    @Override
    public CommEntriesReply read(Protocol protocol) throws IOException {
      // Fresh builder each time; the two-argument read does not reset a builder it is given.
      return read(protocol, new Builder());
    }

    @Override
    public void write(Protocol protocol, CommEntriesReply struct) throws IOException {
      protocol.writeStructBegin("CommEntriesReply");
      protocol.writeFieldBegin("status", 1, (byte) 8);
      // Written without a null test, because build guarantees status for every instance it
      // creates.
      protocol.writeI32(struct.status.value);
      protocol.writeFieldEnd();
      if (struct.entries != null) {
        protocol.writeFieldBegin("entries", 2, (byte) 15);
        // The list header records the element type, 12 for structs, and the size, which tells the
        // reader how many elements follow.
        protocol.writeListBegin((byte) 12, struct.entries.size());
        for (CommIdentifiableEntry item : struct.entries) {
          CommIdentifiableEntry.ADAPTER.write(protocol, item);
        }
        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      if (struct.banners != null) {
        protocol.writeFieldBegin("banners", 3, (byte) 15);
        protocol.writeListBegin((byte) 12, struct.banners.size());
        for (CommTappableText item : struct.banners) {
          CommTappableText.ADAPTER.write(protocol, item);
        }
        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      if (struct.addButtonUrl != null) {
        protocol.writeFieldBegin("addButtonUrl", 4, (byte) 11);
        protocol.writeString(struct.addButtonUrl);
        protocol.writeFieldEnd();
      }
      if (struct.notifSettingsUrl != null) {
        protocol.writeFieldBegin("notifSettingsUrl", 5, (byte) 11);
        protocol.writeString(struct.notifSettingsUrl);
        protocol.writeFieldEnd();
      }
      if (struct.thumbnailStyle != null) {
        protocol.writeFieldBegin("thumbnailStyle", 6, (byte) 8);
        protocol.writeI32(struct.thumbnailStyle.value);
        protocol.writeFieldEnd();
      }
      if (struct.groupDetails != null) {
        protocol.writeFieldBegin("groupDetails", 7, (byte) 12);
        CommGroupDetails.ADAPTER.write(protocol, struct.groupDetails);
        protocol.writeFieldEnd();
      }
      // The stop marker ends the reader's field loop.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  @Override
  public String toString() {
    return "CommEntriesReply{"
        + "status=" + status
        + ", entries=" + entries
        + ", banners=" + banners
        + ", addButtonUrl=" + addButtonUrl
        + ", notifSettingsUrl=" + notifSettingsUrl
        + ", thumbnailStyle=" + thumbnailStyle
        + ", groupDetails=" + groupDetails
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof CommEntriesReply)) return false;
    CommEntriesReply other = (CommEntriesReply) o;
    // Each field is compared null-safely: two fields match when both are null or are the same
    // object, and otherwise by equals. Lists compare element by element, in order.
    return (this.status == other.status || (this.status != null && this.status.equals(other.status)))
        && (this.entries == other.entries || (this.entries != null && this.entries.equals(other.entries)))
        && (this.banners == other.banners || (this.banners != null && this.banners.equals(other.banners)))
        && (this.addButtonUrl == other.addButtonUrl || (this.addButtonUrl != null && this.addButtonUrl.equals(other.addButtonUrl)))
        && (this.notifSettingsUrl == other.notifSettingsUrl || (this.notifSettingsUrl != null && this.notifSettingsUrl.equals(other.notifSettingsUrl)))
        && (this.thumbnailStyle == other.thumbnailStyle || (this.thumbnailStyle != null && this.thumbnailStyle.equals(other.thumbnailStyle)))
        && (this.groupDetails == other.groupDetails || (this.groupDetails != null && this.groupDetails.equals(other.groupDetails)));
  }

  @Override
  public int hashCode() {
    // Folds each field's hash into a seed by xor and then multiply, in field order, with null
    // counting as 0. Because the order matters, swapping the values of two fields usually changes
    // the hash.
    int h = 16777619;
    h ^= (status == null) ? 0 : status.hashCode();
    h *= 0x811c9dc5;
    h ^= (entries == null) ? 0 : entries.hashCode();
    h *= 0x811c9dc5;
    h ^= (banners == null) ? 0 : banners.hashCode();
    h *= 0x811c9dc5;
    h ^= (addButtonUrl == null) ? 0 : addButtonUrl.hashCode();
    h *= 0x811c9dc5;
    h ^= (notifSettingsUrl == null) ? 0 : notifSettingsUrl.hashCode();
    h *= 0x811c9dc5;
    h ^= (thumbnailStyle == null) ? 0 : thumbnailStyle.hashCode();
    h *= 0x811c9dc5;
    h ^= (groupDetails == null) ? 0 : groupDetails.hashCode();
    h *= 0x811c9dc5;
    return h;
  }
}
