/*
 * Holds an optional title and a required list of EventItemLink2 entries as an immutable Thrift
 * struct that can also travel through an Android Parcel. The Builder gathers the field values and
 * checks them. The nested adapter encodes and decodes the Thrift wire form field by field, and it
 * decodes through a Builder. The Parcel constructor and writeToParcel carry the same two fields in
 * one fixed order.
 */
package org.valrivik.plugin.events.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One section of an item's details: an optional header and its lines.
 */
public final class EventItemDetails2 implements Struct, Parcelable {
    /**
     * Passed to readValue so the EventItemLink2 objects inside the parcelled list can be resolved
     * when the struct is rebuilt from a Parcel.
     */
    private static final ClassLoader CLASS_LOADER = EventItemDetails2.class.getClassLoader();

    public static final Parcelable.Creator<EventItemDetails2> CREATOR = new Parcelable.Creator<EventItemDetails2>() {
        @Override
        public EventItemDetails2 createFromParcel(Parcel source) {
            return new EventItemDetails2(source);
        }

        @Override
        public EventItemDetails2[] newArray(int size) {
            return new EventItemDetails2[size];
        }
    };

    public static final Adapter<EventItemDetails2, Builder> ADAPTER = new EventItemDetails2Adapter();

    public final String sectionTitle;

    public final List<EventItemLink2> links;

    @SuppressWarnings("unchecked")
    private EventItemDetails2(Parcel in) {
        this.sectionTitle = (String) in.readValue(CLASS_LOADER);
        this.links = (List<EventItemLink2>) in.readValue(CLASS_LOADER);
    }

    private EventItemDetails2(Builder builder) {
        this.sectionTitle = builder.sectionTitle;
        // The list is stored as an unmodifiable view, so callers cannot change it through the
        // struct. Because it is a view, later changes to the builder's own list still show
        // through.
        this.links = builder.links == null ? null : Collections.unmodifiableList(builder.links);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(sectionTitle);
        dest.writeValue(links);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof EventItemDetails2)) return false;
        EventItemDetails2 o = (EventItemDetails2) other;
        // A field matches when both values are null or when equals holds; lists compare element by
        // element.
        return (this.sectionTitle == o.sectionTitle || (this.sectionTitle != null && this.sectionTitle.equals(o.sectionTitle)))
            && (this.links == o.links || (this.links != null && this.links.equals(o.links)));
    }

    @Override
    public int hashCode() {
        // Each field's hash, or 0 for null, is XORed in and then multiplied; int overflow wraps
        // silently.
        int hashCode = 16777619;
        hashCode = (hashCode ^ (this.sectionTitle == null ? 0 : this.sectionTitle.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.links == null ? 0 : this.links.hashCode())) * 0x811c9dc5;
        return hashCode;
    }

    @Override
    public String toString() {
        return "EventItemDetails2{"
            + "sectionTitle=" + sectionTitle
            + ", links=" + links
            + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    private static final class EventItemDetails2Adapter implements Adapter<EventItemDetails2, Builder> {
        @Override
        public void write(Protocol protocol, EventItemDetails2 struct) throws IOException {
            protocol.writeStructBegin("EventItemDetails2");
            // A null title is left out of the wire form entirely rather than written as empty.
            if (struct.sectionTitle != null) {
                protocol.writeFieldBegin("sectionTitle", 1, TType.STRING);
                protocol.writeString(struct.sectionTitle);
                protocol.writeFieldEnd();
            }
            if (struct.links != null) {
                protocol.writeFieldBegin("links", 2, TType.LIST);
                // The list header carries the element type and the count ahead of the elements;
                // the reader loops on that count.
                protocol.writeListBegin(TType.STRUCT, struct.links.size());
                for (EventItemLink2 item : struct.links) {
                    EventItemLink2.ADAPTER.write(protocol, item);
                }
                protocol.writeListEnd();
                protocol.writeFieldEnd();
            }
            // The stop marker is what ends the reader's field loop.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public EventItemDetails2 read(Protocol protocol) throws IOException {
            return read(protocol, new Builder());
        }

        @Override
        public EventItemDetails2 read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            // Fields may arrive in any order. Unknown ids, or a known id with an unexpected type,
            // are skipped, so extra or changed fields do not break decoding.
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
                            builder.sectionTitle(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 2: {
                        if (field.typeId == TType.LIST) {
                            List<EventItemLink2> value_;
                            ListMetadata metadata = protocol.readListBegin();
                            // Presized from the header count; a header of 0 gives an empty list,
                            // which still counts as links being present.
                            value_ = new ArrayList<>(metadata.size);
                            for (int i = 0; i < metadata.size; i++) {
                                EventItemLink2 item;
                                item = EventItemLink2.ADAPTER.read(protocol);
                                value_.add(item);
                            }
                            protocol.readListEnd();
                            builder.links(value_);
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
            // Throws IllegalStateException if field 2 never appeared in the input.
            return builder.build();
        }
    }

    public static final class Builder implements StructBuilder<EventItemDetails2> {
        private String sectionTitle;

        private List<EventItemLink2> links;

        public Builder() {
        }

        public Builder(EventItemDetails2 struct) {
            this.sectionTitle = struct.sectionTitle;
            // Shares the struct's list reference rather than copying it.
            this.links = struct.links;
        }

        public Builder sectionTitle(String val) {
            sectionTitle = val;
            return this;
        }

        public Builder links(List<EventItemLink2> val) {
            // Rejects null here; build checks again to cover a builder whose links were never set.
            if (val == null) {
                throw new NullPointerException("Required field 'links' cannot be null");
            }
            links = val;
            return this;
        }

        @Override
        public EventItemDetails2 build() {
            if (links == null) {
                throw new IllegalStateException("Required field 'links' is missing");
            }
            return new EventItemDetails2(this);
        }

        @Override
        public void reset() {
            sectionTitle = null;
            links = null;
        }
    }
}
