/*
 * Models a Thrift struct with no fields, used as a reply, that still carries the same Parcel,
 * equality and protocol plumbing as structs holding data. Writing emits only struct begin, stop
 * and end. Reading skips every field it meets, so any incoming struct decodes to an instance.
 */
package org.valrivik.plugin.events.thrift;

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

public final class EventsReorderReply implements Struct, Parcelable {
  private static final ClassLoader CLASS_LOADER = EventsReorderReply.class.getClassLoader();

  public static final Parcelable.Creator<EventsReorderReply> CREATOR = new Parcelable.Creator<EventsReorderReply>() {
    @Override
    public EventsReorderReply createFromParcel(Parcel in) {
      return new EventsReorderReply(in);
    }

    @Override
    public EventsReorderReply[] newArray(int size) {
      return new EventsReorderReply[size];
    }
  };

  public static final Adapter<EventsReorderReply, Builder> ADAPTER = new EventsReorderReplyAdapter();

  /**
   * Nothing is read because writeToParcel writes nothing, and the two must stay symmetric.
   */
  private EventsReorderReply(Parcel in) {

  }

  private EventsReorderReply(Builder builder) {

  }

  @Override
  public void writeToParcel(Parcel out, int flags) {

  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof EventsReorderReply)) return false;
    // With no fields to compare, any two instances are equal.
    return true;
  }

  @Override
  public int hashCode() {
    // Returns the fixed seed for every instance, which keeps hashCode consistent with equals
    // treating all instances alike.
    int hashCode = 16777619;
    return hashCode;
  }

  @Override
  public String toString() {
    return "EventsReorderReply{"
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<EventsReorderReply> {
    public Builder() {
    }

    public Builder(EventsReorderReply struct) {
    }

    @Override
    public EventsReorderReply build() {
      return new EventsReorderReply(this);
    }

    @Override
    public void reset() {
    }
  }

  private static final class EventsReorderReplyAdapter implements Adapter<EventsReorderReply, Builder> {
    @Override
    public void write(Protocol protocol, EventsReorderReply struct) throws IOException {
      protocol.writeStructBegin("EventsReorderReply");
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public EventsReorderReply read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        // Every field is skipped whatever its id, so extra fields from a peer are consumed and
        // ignored instead of failing the read.
        ProtocolUtil.skip(protocol, field.typeId);
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // build has no required fields to check, so decoding succeeds once the stop marker is
      // reached.
      return builder.build();
    }

    @Override
    public EventsReorderReply read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }
}
