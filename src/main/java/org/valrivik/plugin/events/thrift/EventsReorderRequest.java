/*
 * Describes a reorder request made of an optional reorder type, optional item, pool and category
 * ids, and a required list of child ids. The Builder collects the values and checks only
 * childrenIds for null, and build wraps the list in an unmodifiable view. The nested adapter
 * writes the optional fields only when they are set, always writes the list, and reads fields by
 * Thrift id into a Builder before building. The Parcel path restores the five values by position,
 * in writeToParcel's order.
 */
package org.valrivik.plugin.events.thrift;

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

public final class EventsReorderRequest implements Struct, Parcelable {
  private static final ClassLoader CLASS_LOADER = EventsReorderRequest.class.getClassLoader();

  public static final Parcelable.Creator<EventsReorderRequest> CREATOR = new Parcelable.Creator<EventsReorderRequest>() {
    @Override
    public EventsReorderRequest createFromParcel(Parcel in) {
      return new EventsReorderRequest(in);
    }

    @Override
    public EventsReorderRequest[] newArray(int size) {
      return new EventsReorderRequest[size];
    }
  };

  public static final Adapter<EventsReorderRequest, Builder> ADAPTER = new EventsReorderRequestAdapter();

  public final EventsReorderType type;

  public final String itemId;

  public final String poolId;

  public final String categId;

  public final List<String> childrenIds;

  /**
   * Values are read back in the same order writeToParcel writes them. The list is stored as Parcel
   * returns it; only the Builder path wraps it with Collections.unmodifiableList.
   */
  private EventsReorderRequest(Parcel in) {
    this.type = (EventsReorderType) in.readValue(CLASS_LOADER);
    this.itemId = (String) in.readValue(CLASS_LOADER);
    this.poolId = (String) in.readValue(CLASS_LOADER);
    this.categId = (String) in.readValue(CLASS_LOADER);
    this.childrenIds = (List) in.readValue(CLASS_LOADER);
  }

  private EventsReorderRequest(Builder builder) {
    this.type = builder.type;
    this.itemId = builder.itemId;
    this.poolId = builder.poolId;
    this.categId = builder.categId;
    // The wrapper is a read-only view over the builder's list, not a copy, so later changes to the
    // list passed to childrenIds still show through.
    this.childrenIds = Collections.unmodifiableList(builder.childrenIds);
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeValue(this.type);
    out.writeValue(this.itemId);
    out.writeValue(this.poolId);
    out.writeValue(this.categId);
    out.writeValue(this.childrenIds);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof EventsReorderRequest)) return false;
    EventsReorderRequest that = (EventsReorderRequest) other;
    // The four optional fields are null-guarded because they may be unset; childrenIds is compared
    // directly because build requires it.
    return (this.type == that.type || (this.type != null && this.type.equals(that.type)))
        && (this.itemId == that.itemId || (this.itemId != null && this.itemId.equals(that.itemId)))
        && (this.poolId == that.poolId || (this.poolId != null && this.poolId.equals(that.poolId)))
        && (this.categId == that.categId || (this.categId != null && this.categId.equals(that.categId)))
        && (this.childrenIds == that.childrenIds || this.childrenIds.equals(that.childrenIds));
  }

  @Override
  public int hashCode() {
    int hashCode = 16777619;
    // Each optional field contributes 0 when null. The same XOR-then-multiply step is applied to
    // each field in declaration order.
    hashCode ^= this.type == null ? 0 : this.type.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= this.itemId == null ? 0 : this.itemId.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= this.poolId == null ? 0 : this.poolId.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= this.categId == null ? 0 : this.categId.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= this.childrenIds.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "EventsReorderRequest{"
        + "type=" + type
        + ", itemId=" + itemId
        + ", poolId=" + poolId
        + ", categId=" + categId
        + ", childrenIds=" + childrenIds
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<EventsReorderRequest> {
    private EventsReorderType type;

    private String itemId;

    private String poolId;

    private String categId;

    private List<String> childrenIds;

    public Builder() {
    }

    public Builder(EventsReorderRequest struct) {
      this.type = struct.type;
      this.itemId = struct.itemId;
      this.poolId = struct.poolId;
      this.categId = struct.categId;
      // The builder takes the struct's list reference, which from build is already the
      // unmodifiable view, so building again wraps that view once more. To change the ids, pass a
      // new list to childrenIds.
      this.childrenIds = struct.childrenIds;
    }

    /**
     * The optional setters accept null, which leaves the field unset and leaves it out of the
     * Thrift output.
     */
    public Builder type(EventsReorderType type) {
      this.type = type;
      return this;
    }

    public Builder itemId(String itemId) {
      this.itemId = itemId;
      return this;
    }

    public Builder poolId(String poolId) {
      this.poolId = poolId;
      return this;
    }

    public Builder categId(String categId) {
      this.categId = categId;
      return this;
    }

    /**
     * Only the list is required: null is rejected here, while an empty list is accepted and
     * written as a zero-length list.
     */
    public Builder childrenIds(List<String> childrenIds) {
      if (childrenIds == null) {
        throw new NullPointerException("Required field 'childrenIds' cannot be null");
      }
      this.childrenIds = childrenIds;
      return this;
    }

    @Override
    public EventsReorderRequest build() {
      // Catches a builder that was never given childrenIds, including one after reset or after
      // decoding a message that lacked field 3.
      if (this.childrenIds == null) {
        throw new IllegalStateException("Required field 'childrenIds' is missing");
      }
      return new EventsReorderRequest(this);
    }

    @Override
    public void reset() {
      this.type = null;
      this.itemId = null;
      this.poolId = null;
      this.categId = null;
      this.childrenIds = null;
    }
  }

  private static final class EventsReorderRequestAdapter implements Adapter<EventsReorderRequest, Builder> {
    @Override
    public void write(Protocol protocol, EventsReorderRequest struct) throws IOException {
      protocol.writeStructBegin("EventsReorderRequest");
      // Fields go out in the order 5, 1, 2, 4, 3 rather than by id, which is allowed because the
      // reader matches by id. Each optional field is written only when non-null, so on the wire a
      // null field and an absent one look the same.
      if (struct.type != null) {
        protocol.writeFieldBegin("type", 5, TType.I32);
        protocol.writeI32(struct.type.value);
        protocol.writeFieldEnd();
      }
      if (struct.itemId != null) {
        protocol.writeFieldBegin("itemId", 1, TType.STRING);
        protocol.writeString(struct.itemId);
        protocol.writeFieldEnd();
      }
      if (struct.poolId != null) {
        protocol.writeFieldBegin("poolId", 2, TType.STRING);
        protocol.writeString(struct.poolId);
        protocol.writeFieldEnd();
      }
      if (struct.categId != null) {
        protocol.writeFieldBegin("categId", 4, TType.STRING);
        protocol.writeString(struct.categId);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldBegin("childrenIds", 3, TType.LIST);
      // The element type and count are written ahead of the items; for example, ["a", "b"] writes
      // STRING and 2, then the two strings.
      protocol.writeListBegin(TType.STRING, struct.childrenIds.size());
      for (String childrenId : struct.childrenIds) {
        protocol.writeString(childrenId);
      }
      protocol.writeListEnd();
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public EventsReorderRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          // The reader's cases mirror the writer's ids. An unknown enum number throws a protocol
          // error, while a wrong wire type is skipped.
          case 5: {
            if (field.typeId == TType.I32) {
              int typeValue = protocol.readI32();
              EventsReorderType temp = EventsReorderType.findByValue(typeValue);
              if (temp == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type EventsReorderType: " + typeValue);
              }
              builder.type(temp);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 1: {
            if (field.typeId == TType.STRING) {
              builder.itemId(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 2: {
            if (field.typeId == TType.STRING) {
              builder.poolId(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 4: {
            if (field.typeId == TType.STRING) {
              builder.categId(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 3: {
            if (field.typeId == TType.LIST) {
              ListMetadata listMetadata = protocol.readListBegin();
              // Sizes the list from the declared element count before reading that many strings.
              List<String> list = new ArrayList<String>(listMetadata.size);
              for (int i = 0; i < listMetadata.size; i++) {
                list.add(protocol.readString());
              }
              protocol.readListEnd();
              // An empty list still sets the field, so a message with a zero-length field 3 builds
              // successfully.
              builder.childrenIds(list);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          // Unrecognized ids are skipped, so extra fields do not break decoding.
          default: {
            ProtocolUtil.skip(protocol, field.typeId);
            break;
          }
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // As with the other readers, a passed-in builder is not cleared first, so fields missing
      // from the message keep the builder's earlier values.
      return builder.build();
    }

    @Override
    public EventsReorderRequest read(Protocol protocol) throws IOException {
      // Starting from a new Builder makes the result depend only on the stream.
      return read(protocol, new Builder());
    }
  }
}
