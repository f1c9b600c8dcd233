/*
 * Answers an event item request with a required status code and, optionally, the item itself, as
 * an immutable struct that moves through Thrift via the nested adapter and through Android Parcels
 * via CREATOR. The status goes on the wire as its enum's int in field 1; the item, when present,
 * is field 2, written and read by EventItem2.ADAPTER as a nested struct. Reading rebuilds the
 * struct through a Builder, whose build demands a status.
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
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

/**
 * Represents the response to an EventItemRequest.
 */
public final class EventItemReply2 implements Struct, Parcelable {
  /**
   * Loader Parcel.readValue uses to resolve the status and the nested item.
   */
  private static final ClassLoader CLASS_LOADER = EventItemReply2.class
      .getClassLoader();

  public static final Adapter<EventItemReply2, Builder> ADAPTER = new EventItemReply2Adapter();

  /**
   * Recreates a reply from a Parcel filled by writeToParcel.
   */
  public static final Parcelable.Creator<EventItemReply2> CREATOR = new Parcelable.Creator<EventItemReply2>() {
    @Override
    public EventItemReply2 createFromParcel(Parcel parcel) {
      return new EventItemReply2(parcel);
    }

    @Override
    public EventItemReply2[] newArray(int size) {
      return new EventItemReply2[size];
    }
  };

  /**
   * The status code of this reply.
   */
  public final EventsStatusCode status;

  /**
   * The event item requested. Can be null.
   */
  public final EventItem2 eventItem;

  /**
   * Reads in writeToParcel's order, status then item; the casts depend on that order.
   */
  private EventItemReply2(Parcel in) {
    this.status = (EventsStatusCode) in.readValue(CLASS_LOADER);
    this.eventItem = (EventItem2) in.readValue(CLASS_LOADER);
  }

  private EventItemReply2(Builder builder) {
    this.status = builder.status;
    this.eventItem = builder.eventItem;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(status);
    dest.writeValue(eventItem);
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof EventItemReply2)) return false;
    EventItemReply2 that = (EventItemReply2) o;
    // The item may be null and matches only when both are null or EventItem2.equals reports them
    // equal.
    return (this.status == that.status || this.status.equals(that.status))
         && (this.eventItem == that.eventItem || (this.eventItem != null && this.eventItem.equals(that.eventItem)));
  }

  /**
   * XORs each field's hash into the running value and multiplies by the constant, status first,
   * then item; a null item adds 0, so that step is only the multiply.
   */
  @Override public int hashCode() {
    int hashCode = 16777619;
    hashCode ^= status.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (eventItem == null) ? 0 : eventItem.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override public String toString() {
    return "EventItemReply2{status=" + status + ", eventItem=" + eventItem + "}";
  }

  @Override public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  @Override public int describeContents() {
    return 0;
  }

  private static final class EventItemReply2Adapter implements Adapter<EventItemReply2, Builder> {
    @Override
    public void write(Protocol protocol, EventItemReply2 struct) throws IOException {
      protocol.writeStructBegin("EventItemReply2");
      protocol.writeFieldBegin("status", 1, TType.I32);
      // Only the status's int value is sent, so reader and writer must share the enum's numbers.
      protocol.writeI32(struct.status.value);
      protocol.writeFieldEnd();
      // A null item leaves field 2 out entirely; the nested adapter writes the item's own
      // contents.
      if (struct.eventItem != null) {
        protocol.writeFieldBegin("eventItem", 2, TType.STRUCT);
        EventItem2.ADAPTER.write(protocol, struct.eventItem);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public EventItemReply2 read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata metadata = protocol.readFieldBegin();
        if (metadata.typeId == TType.STOP) {
          break;
        }
        switch (metadata.fieldId) {
          case 1: {
            if (metadata.typeId == TType.I32) {
              int _enumValue = protocol.readI32();
              EventsStatusCode _enumResult = EventsStatusCode.findByValue(_enumValue);
              // An int with no EventsStatusCode constant ends the read with a PROTOCOL_ERROR.
              if (_enumResult == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type EventsStatusCode: " + _enumValue);
              }
              builder.status(_enumResult);
            } else {
              ProtocolUtil.skip(protocol, metadata.typeId);
            }
            break;
          }
          case 2: {
            if (metadata.typeId == TType.STRUCT) {
              // Hands the same protocol to the nested adapter, which consumes the inner struct
              // before this loop reads the next header.
              EventItem2 _result = EventItem2.ADAPTER.read(protocol);
              builder.eventItem(_result);
            } else {
              ProtocolUtil.skip(protocol, metadata.typeId);
            }
            break;
          }
          default: {
            ProtocolUtil.skip(protocol, metadata.typeId);
          }
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }

    @Override
    public EventItemReply2 read(Protocol protocol) throws IOException {
      // A fresh builder per read keeps earlier values out.
      return read(protocol, new Builder());
    }
  }

  public static final class Builder implements StructBuilder<EventItemReply2> {
    private EventsStatusCode status;

    private EventItem2 eventItem;

    public Builder() {
    }

    /**
     * Copies both fields, sharing the same EventItem2 instance.
     */
    public Builder(EventItemReply2 struct) {
      this.status = struct.status;
      this.eventItem = struct.eventItem;
    }

    /**
     * Required field
     */
    public Builder status(EventsStatusCode status) {
      // Null is refused here so a missing status surfaces at the call site.
      if (status == null) {
        throw new NullPointerException("Required field 'status' cannot be null");
      }
      this.status = status;
      return this;
    }

    /**
     * Null is allowed and leaves the item out of the written form.
     */
    public Builder eventItem(EventItem2 eventItem) {
      this.eventItem = eventItem;
      return this;
    }

    @Override
    public EventItemReply2 build() {
      // Rejects a builder that never got a status, e.g. a new or reset one.
      if (status == null) {
        throw new IllegalStateException("Required field 'status' is missing");
      }
      return new EventItemReply2(this);
    }

    @Override
    public void reset() {
      // Clears both fields for reuse; build fails until status is set again.
      this.status = null;
      this.eventItem = null;
    }
  }
}
