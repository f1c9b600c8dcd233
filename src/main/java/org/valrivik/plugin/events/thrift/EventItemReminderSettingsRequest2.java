/*
 * Describes a request to change reminder settings for one event item: the required item id, an
 * optional lead time in seconds and a required set of user ticket ids. It is an immutable struct
 * written and read through Thrift by the nested adapter and passed through Android Parcels.
 * Builder.build insists on both required fields and wraps the set as read-only. On the wire the id
 * is field 1, the duration field 4 (left out when null) and the string set field 3; the reader
 * matches by id, so the write order of 4 before 3 does not affect it.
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
import com.microsoft.thrifty.protocol.SetMetadata;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Represents the request to change reminder settings for the
 * provided item.
 */
public final class EventItemReminderSettingsRequest2 implements Struct, Parcelable {
  /**
   * Loader Parcel.readValue uses for the id, duration and set.
   */
  private static final ClassLoader CLASS_LOADER = EventItemReminderSettingsRequest2.class
      .getClassLoader();

  public static final Adapter<EventItemReminderSettingsRequest2, Builder> ADAPTER = new EventItemReminderSettingsRequest2Adapter();

  /**
   * Rebuilds a request from a Parcel filled by writeToParcel.
   */
  public static final Parcelable.Creator<EventItemReminderSettingsRequest2> CREATOR = new Parcelable.Creator<EventItemReminderSettingsRequest2>() {
    @Override
    public EventItemReminderSettingsRequest2 createFromParcel(Parcel parcel) {
      return new EventItemReminderSettingsRequest2(parcel);
    }

    @Override
    public EventItemReminderSettingsRequest2[] newArray(int size) {
      return new EventItemReminderSettingsRequest2[size];
    }
  };

  /**
   * The ID of the EventItem for which to modify the reminder
   * settings.
   */
  public final String eventItemId;

  /**
   * How long, in seconds, before the event start the reminder
   * should be sent. Optional.
   */
  public final Long durationInSeconds;

  /**
   * The user's ticket ids.
   **/
  public final Set<String> userTickets;

  /**
   * Reads back in writeToParcel's order, id, duration, set; the casts rely on that order.
   */
  private EventItemReminderSettingsRequest2(Parcel in) {
    this.eventItemId = (String) in.readValue(CLASS_LOADER);
    this.durationInSeconds = (Long) in.readValue(CLASS_LOADER);
    this.userTickets = (Set<String>) in.readValue(CLASS_LOADER);
  }

  private EventItemReminderSettingsRequest2(Builder builder) {
    this.eventItemId = builder.eventItemId;
    this.durationInSeconds = builder.durationInSeconds;
    // Wraps the builder's set in a read-only view, so users of the struct cannot add or remove ids
    // through it; the view still reflects the set the builder held.
    this.userTickets = Collections.unmodifiableSet(builder.userTickets);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(eventItemId);
    dest.writeValue(durationInSeconds);
    dest.writeValue(userTickets);
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof EventItemReminderSettingsRequest2)) return false;
    EventItemReminderSettingsRequest2 that = (EventItemReminderSettingsRequest2) o;
    // The reference check on durationInSeconds covers both being null; a null here against a
    // non-null there returns false. Sets compare by contents, so id order does not matter.
    return (this.eventItemId == that.eventItemId || this.eventItemId.equals(that.eventItemId))
         && (this.durationInSeconds == that.durationInSeconds || (this.durationInSeconds != null && this.durationInSeconds.equals(that.durationInSeconds)))
         && (this.userTickets == that.userTickets || this.userTickets.equals(that.userTickets));
  }

  /**
   * Folds three field hashes in order, XOR then multiply each time with wrapping int overflow; a
   * null duration adds 0. A set's hash sums its elements' hashes, so two sets with the same ids
   * hash alike whatever their iteration order.
   */
  @Override public int hashCode() {
    int hashCode = 16777619;
    hashCode ^= eventItemId.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (durationInSeconds == null) ? 0 : durationInSeconds.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= userTickets.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override public String toString() {
    return "EventItemReminderSettingsRequest2{eventItemId=" + eventItemId + ", durationInSeconds=" + durationInSeconds + ", userTickets=" + userTickets + "}";
  }

  @Override public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  @Override public int describeContents() {
    return 0;
  }

  private static final class EventItemReminderSettingsRequest2Adapter implements Adapter<EventItemReminderSettingsRequest2, Builder> {
    @Override
    public void write(Protocol protocol, EventItemReminderSettingsRequest2 struct) throws IOException {
      protocol.writeStructBegin("EventItemReminderSettingsRequest2");
      protocol.writeFieldBegin("eventItemId", 1, TType.STRING);
      protocol.writeString(struct.eventItemId);
      protocol.writeFieldEnd();
      // Duration is field 4 and written only when set; a reader then leaves it null.
      if (struct.durationInSeconds != null) {
        protocol.writeFieldBegin("durationInSeconds", 4, TType.I64);
        protocol.writeI64(struct.durationInSeconds);
        protocol.writeFieldEnd();
      }
      // Writes the set header with element type and count, then each id as a string; the count
      // must match the strings that follow for a reader to stay in step.
      protocol.writeFieldBegin("userTickets", 3, TType.SET);
      protocol.writeSetBegin(TType.STRING, struct.userTickets.size());
      for (String _item : struct.userTickets) {
        protocol.writeString(_item);
      }
      protocol.writeSetEnd();
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public EventItemReminderSettingsRequest2 read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata metadata = protocol.readFieldBegin();
        if (metadata.typeId == TType.STOP) {
          break;
        }
        switch (metadata.fieldId) {
          case 1: {
            if (metadata.typeId == TType.STRING) {
              String _result = protocol.readString();
              builder.eventItemId(_result);
            } else {
              ProtocolUtil.skip(protocol, metadata.typeId);
            }
            break;
          }
          case 4: {
            if (metadata.typeId == TType.I64) {
              long _result = protocol.readI64();
              // The primitive long is boxed into a Long for the builder.
              builder.durationInSeconds(_result);
            } else {
              ProtocolUtil.skip(protocol, metadata.typeId);
            }
            break;
          }
          case 3: {
            if (metadata.typeId == TType.SET) {
              SetMetadata _setMetadata = protocol.readSetBegin();
              // Presizes the HashSet from the header's count; duplicate ids in the stream collapse
              // into one entry, so the set can end up smaller than that count.
              Set<String> _result = new HashSet<>(_setMetadata.size);
              for (int _i = 0; _i < _setMetadata.size; _i++) {
                String _item = protocol.readString();
                _result.add(_item);
              }
              protocol.readSetEnd();
              // The setter stores this HashSet, which build later wraps read-only.
              builder.userTickets(_result);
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
    public EventItemReminderSettingsRequest2 read(Protocol protocol) throws IOException {
      // A fresh builder so each read starts empty.
      return read(protocol, new Builder());
    }
  }

  public static final class Builder implements StructBuilder<EventItemReminderSettingsRequest2> {
    private String eventItemId;
    private Long durationInSeconds;
    private Set<String> userTickets;

    public Builder() {
    }

    /**
     * Copies the fields as they are; the set is the struct's read-only view, which build wraps
     * again.
     */
    public Builder(EventItemReminderSettingsRequest2 struct) {
      this.eventItemId = struct.eventItemId;
      this.durationInSeconds = struct.durationInSeconds;
      this.userTickets = struct.userTickets;
    }

    /**
     * Required field
     */
    public Builder eventItemId(String eventItemId) {
      if (eventItemId == null) {
        throw new NullPointerException("Required field 'eventItemId' cannot be null");
      }
      this.eventItemId = eventItemId;
      return this;
    }

    /**
     * Accepts null, meaning no duration, which drops field 4 from the written form.
     */
    public Builder durationInSeconds(Long durationInSeconds) {
      this.durationInSeconds = durationInSeconds;
      return this;
    }

    /**
     * Required field
     */
    public Builder userTickets(Set<String> userTickets) {
      // Rejects null; an empty set is allowed and is written as a set of size 0.
      if (userTickets == null) {
        throw new NullPointerException("Required field 'userTickets' cannot be null");
      }
      this.userTickets = userTickets;
      return this;
    }

    @Override
    public EventItemReminderSettingsRequest2 build() {
      // The id is tested first, so a builder missing both required fields reports the id.
      if (eventItemId == null) {
        throw new IllegalStateException("Required field 'eventItemId' is missing");
      }
      if (userTickets == null) {
        throw new IllegalStateException("Required field 'userTickets' is missing");
      }
      return new EventItemReminderSettingsRequest2(this);
    }

    @Override
    public void reset() {
      // Clears all three fields for reuse; build fails until id and set are given again.
      this.eventItemId = null;
      this.durationInSeconds = null;
      this.userTickets = null;
    }
  }
}
