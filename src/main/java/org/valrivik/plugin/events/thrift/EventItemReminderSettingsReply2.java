/*
 * Carries the single required status code answering a reminder-settings request, serialized
 * through Thrift by the nested adapter and through an Android Parcel. On the wire the status is
 * its enum's int value in field 1, and reading maps that int back with
 * EventsStatusCode.findByValue, failing with a protocol error for any value with no constant.
 * Builder.build requires the status, so a struct from the builder never holds a null status.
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
 * Represents the response to a EventItemReminderSettingsRequest.
 */
public final class EventItemReminderSettingsReply2 implements Struct, Parcelable {
  /**
   * Loader Parcel.readValue uses to resolve the stored status.
   */
  private static final ClassLoader CLASS_LOADER = EventItemReminderSettingsReply2.class
      .getClassLoader();

  public static final Adapter<EventItemReminderSettingsReply2, Builder> ADAPTER = new EventItemReminderSettingsReply2Adapter();

  /**
   * Recreates a reply from a Parcel filled by writeToParcel.
   */
  public static final Parcelable.Creator<EventItemReminderSettingsReply2> CREATOR = new Parcelable.Creator<EventItemReminderSettingsReply2>() {
    @Override
    public EventItemReminderSettingsReply2 createFromParcel(Parcel parcel) {
      return new EventItemReminderSettingsReply2(parcel);
    }

    @Override
    public EventItemReminderSettingsReply2[] newArray(int size) {
      return new EventItemReminderSettingsReply2[size];
    }
  };

  /**
   * The status code of this reply.
   */
  public final EventsStatusCode status;

  private EventItemReminderSettingsReply2(Parcel in) {
    // Reads back the one value writeToParcel wrote; the cast expects an EventsStatusCode at this
    // position.
    this.status = (EventsStatusCode) in.readValue(CLASS_LOADER);
  }

  private EventItemReminderSettingsReply2(Builder builder) {
    this.status = builder.status;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(status);
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof EventItemReminderSettingsReply2)) return false;
    EventItemReminderSettingsReply2 that = (EventItemReminderSettingsReply2) o;
    // The reference check decides matching constants; equals is the fallback.
    return (this.status == that.status || this.status.equals(that.status));
  }

  /**
   * One XOR-then-multiply step: the start constant is XORed with the status hash and multiplied,
   * wrapping on overflow.
   */
  @Override public int hashCode() {
    int hashCode = 16777619;
    hashCode ^= status.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override public String toString() {
    return "EventItemReminderSettingsReply2{status=" + status + "}";
  }

  @Override public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  @Override public int describeContents() {
    return 0;
  }

  private static final class EventItemReminderSettingsReply2Adapter implements Adapter<EventItemReminderSettingsReply2, Builder> {
    @Override
    public void write(Protocol protocol, EventItemReminderSettingsReply2 struct) throws IOException {
      protocol.writeStructBegin("EventItemReminderSettingsReply2");
      protocol.writeFieldBegin("status", 1, TType.I32);
      // Only the enum's int value goes on the wire, not its name, so reader and writer must agree
      // on the numbers.
      protocol.writeI32(struct.status.value);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public EventItemReminderSettingsReply2 read(Protocol protocol, Builder builder) throws IOException {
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
              // An int with no matching constant, e.g. one a peer knows and this side does not,
              // aborts the read with a PROTOCOL_ERROR instead of leaving status unset.
              if (_enumResult == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type EventsStatusCode: " + _enumValue);
              }
              builder.status(_enumResult);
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
      // Throws IllegalStateException if field 1 was absent or skipped for a wrong type.
      return builder.build();
    }

    @Override
    public EventItemReminderSettingsReply2 read(Protocol protocol) throws IOException {
      // A fresh builder per read keeps earlier results from leaking in.
      return read(protocol, new Builder());
    }
  }

  public static final class Builder implements StructBuilder<EventItemReminderSettingsReply2> {
    private EventsStatusCode status;

    public Builder() {
    }

    public Builder(EventItemReminderSettingsReply2 struct) {
      this.status = struct.status;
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

    @Override
    public EventItemReminderSettingsReply2 build() {
      // Guards against building from a new or reset builder that never received a status.
      if (status == null) {
        throw new IllegalStateException("Required field 'status' is missing");
      }
      return new EventItemReminderSettingsReply2(this);
    }

    @Override
    public void reset() {
      // Returns the builder to its empty state; build fails until status is set again.
      this.status = null;
    }
  }
}
