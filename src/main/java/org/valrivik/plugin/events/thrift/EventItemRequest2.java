/*
 * Holds an item request made of an id string and a set of ticket strings, and converts it to and
 * from Thrift structs and Android parcels. Callers fill a Builder, and its build() refuses an
 * instance unless both values are set. The nested adapter reads incoming fields into a fresh
 * Builder, so a struct that lacks either value fails at build() only after the whole struct has
 * been read. The parcel constructor and writeToParcel handle the two values in the same fixed
 * order, and that order is the parcel format.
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
 * The request for one event item.
 */
public final class EventItemRequest2 implements Struct, Parcelable {
    /**
     * Passed to every readValue so the parcel restores its values with this class's loader.
     */
    private static final ClassLoader CLASS_LOADER = EventItemRequest2.class.getClassLoader();

    public static final Parcelable.Creator<EventItemRequest2> CREATOR = new Parcelable.Creator<EventItemRequest2>() {
        @Override
        public EventItemRequest2 createFromParcel(Parcel source) {
            return new EventItemRequest2(source);
        }

        @Override
        public EventItemRequest2[] newArray(int size) {
            return new EventItemRequest2[size];
        }
    };

    public static final Adapter<EventItemRequest2, Builder> ADAPTER = new EventItemRequest2Adapter();

    public final String id;

    public final Set<String> userTickets;

    /**
     * Reads the values in exactly the order writeToParcel writes them, so changing one side
     * without the other puts a value into the wrong field or fails the cast. This path does not go
     * through the Builder, so no required-field check runs here.
     */
    @SuppressWarnings("unchecked")
    private EventItemRequest2(Parcel in) {
        this.id = (String) in.readValue(CLASS_LOADER);
        this.userTickets = (Set<String>) in.readValue(CLASS_LOADER);
    }

    private EventItemRequest2(Builder builder) {
        this.id = builder.id;
        // Wraps the set rather than copying it: later changes to the set handed to the builder
        // still show through this struct, but the set can't be changed through this struct.
        this.userTickets = builder.userTickets == null ? null : Collections.unmodifiableSet(builder.userTickets);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(userTickets);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof EventItemRequest2)) return false;
        EventItemRequest2 o = (EventItemRequest2) other;
        // Each field matches when both sides are null or equal. Set equality ignores iteration
        // order, so {"a","b"} equals {"b","a"}.
        return (this.id == o.id || (this.id != null && this.id.equals(o.id)))
            && (this.userTickets == o.userTickets || (this.userTickets != null && this.userTickets.equals(o.userTickets)));
    }

    @Override
    public int hashCode() {
        // Mixes in each field in turn: XOR its hash (0 for null) into the running value, then
        // multiply, letting int overflow wrap. Because a multiply comes between fields, swapping
        // the two values usually changes the result.
        int hashCode = 16777619;
        hashCode = (hashCode ^ (this.id == null ? 0 : this.id.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.userTickets == null ? 0 : this.userTickets.hashCode())) * 0x811c9dc5;
        return hashCode;
    }

    @Override
    public String toString() {
        return "EventItemRequest2{"
            + "id=" + id
            + ", userTickets=" + userTickets
            + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    private static final class EventItemRequest2Adapter implements Adapter<EventItemRequest2, Builder> {
        @Override
        public void write(Protocol protocol, EventItemRequest2 struct) throws IOException {
            // Writes only non-null fields, each tagged with its field id and wire type, then the
            // stop marker that the reader's loop waits for.
            protocol.writeStructBegin("EventItemRequest2");
            if (struct.id != null) {
                protocol.writeFieldBegin("id", 1, TType.STRING);
                protocol.writeString(struct.id);
                protocol.writeFieldEnd();
            }
            if (struct.userTickets != null) {
                protocol.writeFieldBegin("userTickets", 2, TType.SET);
                // The header carries the element type and the count, and the reader loops exactly
                // that many times. The count must therefore equal the number of strings written
                // after it.
                protocol.writeSetBegin(TType.STRING, struct.userTickets.size());
                for (String item : struct.userTickets) {
                    protocol.writeString(item);
                }
                protocol.writeSetEnd();
                protocol.writeFieldEnd();
            }
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public EventItemRequest2 read(Protocol protocol) throws IOException {
            return read(protocol, new Builder());
        }

        @Override
        public EventItemRequest2 read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            // Reads fields until the stop marker. An unknown field id, or a known id with an
            // unexpected wire type, is skipped so the stream stays aligned.
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 1: {
                        if (field.typeId == TType.STRING) {
                            String value_;
                            value_ = protocol.readString();
                            builder.id(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 2: {
                        if (field.typeId == TType.SET) {
                            Set<String> value_;
                            SetMetadata metadata = protocol.readSetBegin();
                            // Duplicate strings on the wire collapse here, so the set can be
                            // smaller than metadata.size. For example, entries "a","a","b" give a
                            // set of two.
                            value_ = new HashSet<>(metadata.size);
                            for (int i = 0; i < metadata.size; i++) {
                                String item;
                                item = protocol.readString();
                                value_.add(item);
                            }
                            protocol.readSetEnd();
                            builder.userTickets(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    default: {
                        ProtocolUtil.skip(protocol, field.typeId);
                    }
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // Throws IllegalStateException if either field never arrived or was skipped for a
            // wrong type.
            return builder.build();
        }
    }

    public static final class Builder implements StructBuilder<EventItemRequest2> {
        private String id;

        private Set<String> userTickets;

        public Builder() {
        }

        /**
         * Copies references only, so the builder starts from the struct's unmodifiable set, which
         * build() wraps again.
         */
        public Builder(EventItemRequest2 struct) {
            this.id = struct.id;
            this.userTickets = struct.userTickets;
        }

        /**
         * Rejects null at once with NullPointerException. A field that was never set is caught
         * separately by build().
         */
        public Builder id(String val) {
            if (val == null) {
                throw new NullPointerException("Required field 'id' cannot be null");
            }
            id = val;
            return this;
        }

        public Builder userTickets(Set<String> val) {
            if (val == null) {
                throw new NullPointerException("Required field 'userTickets' cannot be null");
            }
            userTickets = val;
            return this;
        }

        @Override
        public EventItemRequest2 build() {
            // Checked in this order, so a builder missing both fields reports id.
            if (id == null) {
                throw new IllegalStateException("Required field 'id' is missing");
            }
            if (userTickets == null) {
                throw new IllegalStateException("Required field 'userTickets' is missing");
            }
            return new EventItemRequest2(this);
        }

        @Override
        public void reset() {
            // Clears both fields so the same builder can collect another struct.
            id = null;
            userTickets = null;
        }
    }
}
