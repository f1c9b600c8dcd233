/*
 * Describes a request for one page of children: a required id string, an optional category and tag
 * filter, two optional string sets and a paging offset. The request converts to and from Thrift
 * structs and Android parcels. The Builder enforces only id. Every other field can stay null; it
 * is then left out of the Thrift encoding and read back as null. The nested adapter writes the six
 * fields under ids 1 to 6 and rebuilds an instance through a fresh Builder, skipping fields it
 * does not recognise. The parcel constructor and writeToParcel list the same six fields in one
 * fixed order.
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
 * The request for one page of a pool's children, in one category, filtered by tags.
 */
public final class EventPoolRequest2 implements Struct, Parcelable {
    /**
     * Passed to readValue so restored values are resolved with this class's loader.
     */
    private static final ClassLoader CLASS_LOADER = EventPoolRequest2.class.getClassLoader();

    public static final Parcelable.Creator<EventPoolRequest2> CREATOR = new Parcelable.Creator<EventPoolRequest2>() {
        @Override
        public EventPoolRequest2 createFromParcel(Parcel source) {
            return new EventPoolRequest2(source);
        }

        @Override
        public EventPoolRequest2[] newArray(int size) {
            return new EventPoolRequest2[size];
        }
    };

    public static final Adapter<EventPoolRequest2, Builder> ADAPTER = new EventPoolRequest2Adapter();

    public final String id;

    /**
     * The category (tab) asked for; null lets the server choose.
     */
    public final String categoryId;

    /**
     * Only children carrying one of these tags; null means no filter.
     */
    public final Set<String> tagIds;

    /**
     * Optional here, unlike in EventItemRequest2: its setter accepts null and build() does not
     * check it. Null omits field 4 from the wire.
     */
    public final Set<String> userTickets;

    /**
     * Sent as field 5. It gets the same handling as the other sets: wrapped unmodifiable,
     * unordered on the wire, and duplicates collapsed on read.
     */
    public final Set<String> favoriteEventItemIds;

    /**
     * Paging: the number of children already shown.
     */
    public final Integer skipFirstN;

    /**
     * The six reads match writeToParcel's order exactly. This constructor bypasses the Builder, so
     * even a null id is accepted here.
     */
    @SuppressWarnings("unchecked")
    private EventPoolRequest2(Parcel in) {
        this.id = (String) in.readValue(CLASS_LOADER);
        this.categoryId = (String) in.readValue(CLASS_LOADER);
        this.tagIds = (Set<String>) in.readValue(CLASS_LOADER);
        this.userTickets = (Set<String>) in.readValue(CLASS_LOADER);
        this.favoriteEventItemIds = (Set<String>) in.readValue(CLASS_LOADER);
        this.skipFirstN = (Integer) in.readValue(CLASS_LOADER);
    }

    private EventPoolRequest2(Builder builder) {
        this.id = builder.id;
        this.categoryId = builder.categoryId;
        // Each set is wrapped, not copied, so changes made later to the builder's sets remain
        // visible through this struct.
        this.tagIds = builder.tagIds == null ? null : Collections.unmodifiableSet(builder.tagIds);
        this.userTickets = builder.userTickets == null ? null : Collections.unmodifiableSet(builder.userTickets);
        this.favoriteEventItemIds = builder.favoriteEventItemIds == null ? null : Collections.unmodifiableSet(builder.favoriteEventItemIds);
        this.skipFirstN = builder.skipFirstN;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(categoryId);
        dest.writeValue(tagIds);
        dest.writeValue(userTickets);
        dest.writeValue(favoriteEventItemIds);
        dest.writeValue(skipFirstN);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof EventPoolRequest2)) return false;
        EventPoolRequest2 o = (EventPoolRequest2) other;
        // Every field matches when both sides are null or equal. For skipFirstN the equals
        // fallback matters because two boxed Integers of the same value need not be the same
        // object.
        return (this.id == o.id || (this.id != null && this.id.equals(o.id)))
            && (this.categoryId == o.categoryId || (this.categoryId != null && this.categoryId.equals(o.categoryId)))
            && (this.tagIds == o.tagIds || (this.tagIds != null && this.tagIds.equals(o.tagIds)))
            && (this.userTickets == o.userTickets || (this.userTickets != null && this.userTickets.equals(o.userTickets)))
            && (this.favoriteEventItemIds == o.favoriteEventItemIds || (this.favoriteEventItemIds != null && this.favoriteEventItemIds.equals(o.favoriteEventItemIds)))
            && (this.skipFirstN == o.skipFirstN || (this.skipFirstN != null && this.skipFirstN.equals(o.skipFirstN)));
    }

    @Override
    public int hashCode() {
        // XORs each field's hash (0 for null) into the running value and multiplies after each
        // field, letting int overflow wrap. The result depends on field order.
        int hashCode = 16777619;
        hashCode = (hashCode ^ (this.id == null ? 0 : this.id.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.categoryId == null ? 0 : this.categoryId.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.tagIds == null ? 0 : this.tagIds.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.userTickets == null ? 0 : this.userTickets.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.favoriteEventItemIds == null ? 0 : this.favoriteEventItemIds.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.skipFirstN == null ? 0 : this.skipFirstN.hashCode())) * 0x811c9dc5;
        return hashCode;
    }

    @Override
    public String toString() {
        return "EventPoolRequest2{"
            + "id=" + id
            + ", categoryId=" + categoryId
            + ", tagIds=" + tagIds
            + ", userTickets=" + userTickets
            + ", favoriteEventItemIds=" + favoriteEventItemIds
            + ", skipFirstN=" + skipFirstN
            + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    private static final class EventPoolRequest2Adapter implements Adapter<EventPoolRequest2, Builder> {
        @Override
        public void write(Protocol protocol, EventPoolRequest2 struct) throws IOException {
            // Writes only non-null fields under ids 1 to 6, then the stop marker. A request
            // holding only id is a single field followed by stop.
            protocol.writeStructBegin("EventPoolRequest2");
            if (struct.id != null) {
                protocol.writeFieldBegin("id", 1, TType.STRING);
                protocol.writeString(struct.id);
                protocol.writeFieldEnd();
            }
            if (struct.categoryId != null) {
                protocol.writeFieldBegin("categoryId", 2, TType.STRING);
                protocol.writeString(struct.categoryId);
                protocol.writeFieldEnd();
            }
            if (struct.tagIds != null) {
                protocol.writeFieldBegin("tagIds", 3, TType.SET);
                // The count written in each set header must equal the number of strings that
                // follow, since the reader loops exactly that many times.
                protocol.writeSetBegin(TType.STRING, struct.tagIds.size());
                for (String item : struct.tagIds) {
                    protocol.writeString(item);
                }
                protocol.writeSetEnd();
                protocol.writeFieldEnd();
            }
            if (struct.userTickets != null) {
                protocol.writeFieldBegin("userTickets", 4, TType.SET);
                protocol.writeSetBegin(TType.STRING, struct.userTickets.size());
                for (String item : struct.userTickets) {
                    protocol.writeString(item);
                }
                protocol.writeSetEnd();
                protocol.writeFieldEnd();
            }
            if (struct.favoriteEventItemIds != null) {
                protocol.writeFieldBegin("favoriteEventItemIds", 5, TType.SET);
                protocol.writeSetBegin(TType.STRING, struct.favoriteEventItemIds.size());
                for (String item : struct.favoriteEventItemIds) {
                    protocol.writeString(item);
                }
                protocol.writeSetEnd();
                protocol.writeFieldEnd();
            }
            if (struct.skipFirstN != null) {
                // Unboxing relies on the null check above, and the value goes out as a 32-bit
                // integer.
                protocol.writeFieldBegin("skipFirstN", 6, TType.I32);
                protocol.writeI32(struct.skipFirstN);
                protocol.writeFieldEnd();
            }
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public EventPoolRequest2 read(Protocol protocol) throws IOException {
            return read(protocol, new Builder());
        }

        @Override
        public EventPoolRequest2 read(Protocol protocol, Builder builder) throws IOException {
            // Reads until the stop marker. Unknown ids, or known ids with a different wire type,
            // are skipped and leave the field null.
            protocol.readStructBegin();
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
                        if (field.typeId == TType.STRING) {
                            String value_;
                            value_ = protocol.readString();
                            builder.categoryId(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 3: {
                        if (field.typeId == TType.SET) {
                            Set<String> value_;
                            SetMetadata metadata = protocol.readSetBegin();
                            // Duplicate strings on the wire collapse in the HashSet, so the set
                            // can be smaller than metadata.size.
                            value_ = new HashSet<>(metadata.size);
                            for (int i = 0; i < metadata.size; i++) {
                                String item;
                                item = protocol.readString();
                                value_.add(item);
                            }
                            protocol.readSetEnd();
                            builder.tagIds(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 4: {
                        if (field.typeId == TType.SET) {
                            Set<String> value_;
                            SetMetadata metadata = protocol.readSetBegin();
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
                    case 5: {
                        if (field.typeId == TType.SET) {
                            Set<String> value_;
                            SetMetadata metadata = protocol.readSetBegin();
                            value_ = new HashSet<>(metadata.size);
                            for (int i = 0; i < metadata.size; i++) {
                                String item;
                                item = protocol.readString();
                                value_.add(item);
                            }
                            protocol.readSetEnd();
                            builder.favoriteEventItemIds(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 6: {
                        if (field.typeId == TType.I32) {
                            Integer value_;
                            // readI32 yields a primitive int, which is boxed for the builder.
                            value_ = protocol.readI32();
                            builder.skipFirstN(value_);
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
            // Throws IllegalStateException when field 1 never arrived as a string. All other
            // fields may be absent.
            return builder.build();
        }
    }

    public static final class Builder implements StructBuilder<EventPoolRequest2> {
        private String id;

        private String categoryId;

        private Set<String> tagIds;

        private Set<String> userTickets;

        private Set<String> favoriteEventItemIds;

        private Integer skipFirstN;

        public Builder() {
        }

        /**
         * Copies references, so the builder starts with the struct's unmodifiable sets.
         */
        public Builder(EventPoolRequest2 struct) {
            this.id = struct.id;
            this.categoryId = struct.categoryId;
            this.tagIds = struct.tagIds;
            this.userTickets = struct.userTickets;
            this.favoriteEventItemIds = struct.favoriteEventItemIds;
            this.skipFirstN = struct.skipFirstN;
        }

        /**
         * The only setter that rejects null, and it throws NullPointerException at once. The other
         * setters accept null to clear a field.
         */
        public Builder id(String val) {
            if (val == null) {
                throw new NullPointerException("Required field 'id' cannot be null");
            }
            id = val;
            return this;
        }

        public Builder categoryId(String val) {
            categoryId = val;
            return this;
        }

        public Builder tagIds(Set<String> val) {
            tagIds = val;
            return this;
        }

        public Builder userTickets(Set<String> val) {
            userTickets = val;
            return this;
        }

        public Builder favoriteEventItemIds(Set<String> val) {
            favoriteEventItemIds = val;
            return this;
        }

        public Builder skipFirstN(Integer val) {
            skipFirstN = val;
            return this;
        }

        @Override
        public EventPoolRequest2 build() {
            // A builder with just id set builds a request in which every other field is null.
            if (id == null) {
                throw new IllegalStateException("Required field 'id' is missing");
            }
            return new EventPoolRequest2(this);
        }

        @Override
        public void reset() {
            // Clears all six fields so the same builder can be reused for another request.
            id = null;
            categoryId = null;
            tagIds = null;
            userTickets = null;
            favoriteEventItemIds = null;
            skipFirstN = null;
        }
    }
}
