/*
 * An immutable message holding a required status code plus optional event pool, category list,
 * category width bounds, tag list and tag-button strings, moved across the Thrift wire and between
 * Android components. Instances come from the nested Builder, from the Thrift adapter's read
 * (which fills a Builder field by field and calls build), or from a Parcel. The Parcel constructor
 * and writeToParcel must handle the fields in the same order. Thrift serialization writes only
 * non-null optional fields, and reading skips unknown or mistyped fields. Build rejects a missing
 * status on every path that goes through it.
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

public final class EventPoolReply2 implements Struct, Parcelable {
    /**
     * Handed to Parcel.readValue so nested values written by writeValue, such as the event pool
     * and list elements, can be resolved to their classes when unparcelling.
     */
    private static final ClassLoader CLASS_LOADER = EventPoolReply2.class.getClassLoader();
    public static final Parcelable.Creator<EventPoolReply2> CREATOR = new Parcelable.Creator<EventPoolReply2>() {
        @Override
        public EventPoolReply2 createFromParcel(Parcel source) {
            return new EventPoolReply2(source);
        }

        @Override
        public EventPoolReply2[] newArray(int size) {
            return new EventPoolReply2[size];
        }
    };

    public static final Adapter<EventPoolReply2, Builder> ADAPTER = new EventPoolReply2Adapter();

    public final EventsStatusCode status;

    public final EventPool2 eventPool;

    public final List<EventCateg2> categories;

    public final Integer categoryMinWidth;

    public final Integer categoryMaxWidth;

    public final List<EventTag2> tags;

    public final String tagsButtonText;

    public final String tagsButtonOverrideLink;

    /**
     * Reads the eight values back in exactly the order writeToParcel writes them; reordering
     * either side shifts every later field into the wrong slot and fails its cast. This path does
     * not go through Builder.build, so the required-status check is not applied here.
     */
    private EventPoolReply2(Parcel in) {
        this.status = (EventsStatusCode) in.readValue(CLASS_LOADER);
        this.eventPool = (EventPool2) in.readValue(CLASS_LOADER);
        this.categories = (List<EventCateg2>) in.readValue(CLASS_LOADER);
        this.categoryMinWidth = (Integer) in.readValue(CLASS_LOADER);
        this.categoryMaxWidth = (Integer) in.readValue(CLASS_LOADER);
        this.tags = (List<EventTag2>) in.readValue(CLASS_LOADER);
        this.tagsButtonText = (String) in.readValue(CLASS_LOADER);
        this.tagsButtonOverrideLink = (String) in.readValue(CLASS_LOADER);
    }

    private EventPoolReply2(Builder builder) {
        this.status = builder.status;
        this.eventPool = builder.eventPool;
        // Collections.unmodifiableList wraps the builder's list as a read-only view rather than a
        // copy, so later changes made through the builder's original list reference still show
        // through this field.
        this.categories = builder.categories == null ? null : Collections.unmodifiableList(builder.categories);
        this.categoryMinWidth = builder.categoryMinWidth;
        this.categoryMaxWidth = builder.categoryMaxWidth;
        this.tags = builder.tags == null ? null : Collections.unmodifiableList(builder.tags);
        this.tagsButtonText = builder.tagsButtonText;
        this.tagsButtonOverrideLink = builder.tagsButtonOverrideLink;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(status);
        dest.writeValue(eventPool);
        dest.writeValue(categories);
        dest.writeValue(categoryMinWidth);
        dest.writeValue(categoryMaxWidth);
        dest.writeValue(tags);
        dest.writeValue(tagsButtonText);
        dest.writeValue(tagsButtonOverrideLink);
    }

    @Override
    public int describeContents() {
        // Zero means the parcelled contents hold no file descriptors or other special objects.
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof EventPoolReply2)) return false;
        EventPoolReply2 o = (EventPoolReply2) other;
        // Status is compared without a null guard. Every other field counts as equal when both
        // references are identical, including both null, or when this side is non-null and equals
        // the other side's value.
        return (this.status == o.status || this.status.equals(o.status))
            && (this.eventPool == o.eventPool || (this.eventPool != null && this.eventPool.equals(o.eventPool)))
            && (this.categories == o.categories || (this.categories != null && this.categories.equals(o.categories)))
            && (this.categoryMinWidth == o.categoryMinWidth || (this.categoryMinWidth != null && this.categoryMinWidth.equals(o.categoryMinWidth)))
            && (this.categoryMaxWidth == o.categoryMaxWidth || (this.categoryMaxWidth != null && this.categoryMaxWidth.equals(o.categoryMaxWidth)))
            && (this.tags == o.tags || (this.tags != null && this.tags.equals(o.tags)))
            && (this.tagsButtonText == o.tagsButtonText || (this.tagsButtonText != null && this.tagsButtonText.equals(o.tagsButtonText)))
            && (this.tagsButtonOverrideLink == o.tagsButtonOverrideLink || (this.tagsButtonOverrideLink != null && this.tagsButtonOverrideLink.equals(o.tagsButtonOverrideLink)));
    }

    @Override
    public int hashCode() {
        // Each field's hash is XORed into the running value, which is then multiplied by the
        // constant with int overflow, so field order affects the result. A null field mixes in 0,
        // so a null field hashes the same as a value whose own hash is 0.
        int hashCode = 16777619;
        hashCode = (hashCode ^ this.status.hashCode()) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.eventPool == null ? 0 : this.eventPool.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.categories == null ? 0 : this.categories.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.categoryMinWidth == null ? 0 : this.categoryMinWidth.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.categoryMaxWidth == null ? 0 : this.categoryMaxWidth.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.tags == null ? 0 : this.tags.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.tagsButtonText == null ? 0 : this.tagsButtonText.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.tagsButtonOverrideLink == null ? 0 : this.tagsButtonOverrideLink.hashCode())) * 0x811c9dc5;
        return hashCode;
    }

    @Override
    public String toString() {
        return "EventPoolReply2{"
            + "status=" + status
            + ", eventPool=" + eventPool
            + ", categories=" + categories
            + ", categoryMinWidth=" + categoryMinWidth
            + ", categoryMaxWidth=" + categoryMaxWidth
            + ", tags=" + tags
            + ", tagsButtonText=" + tagsButtonText
            + ", tagsButtonOverrideLink=" + tagsButtonOverrideLink
            + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        // Delegates to the shared adapter so Struct.write and ADAPTER.write produce identical
        // output.
        ADAPTER.write(protocol, this);
    }

    /**
     * Stateless, so one shared ADAPTER instance serves all reads and writes.
     */
    private static final class EventPoolReply2Adapter implements Adapter<EventPoolReply2, Builder> {
        @Override
        public void write(Protocol protocol, EventPoolReply2 struct) throws IOException {
            // Status is written unconditionally as its enum's int value, while each optional field
            // is written only when non-null, so an absent field leaves no trace in the output.
            protocol.writeStructBegin("EventPoolReply2");
            protocol.writeFieldBegin("status", 1, TType.I32);
            protocol.writeI32(struct.status.value);
            protocol.writeFieldEnd();
            if (struct.eventPool != null) {
                protocol.writeFieldBegin("eventPool", 2, TType.STRUCT);
                EventPool2.ADAPTER.write(protocol, struct.eventPool);
                protocol.writeFieldEnd();
            }
            if (struct.categories != null) {
                // Field ids are emitted in the order 1, 2, 4, 10, 11, 8, 6, 7 rather than
                // numerically; the reader dispatches on id, so this order does not affect
                // decoding.
                protocol.writeFieldBegin("categories", 4, TType.LIST);
                // The list header declares the element type and count before the elements. A
                // reader pre-sizes its list from this count and reads exactly that many items.
                protocol.writeListBegin(TType.STRUCT, struct.categories.size());
                for (EventCateg2 item_categories_iter0 : struct.categories) {
                    EventCateg2.ADAPTER.write(protocol, item_categories_iter0);
                }
                protocol.writeListEnd();
                protocol.writeFieldEnd();
            }
            if (struct.categoryMinWidth != null) {
                protocol.writeFieldBegin("categoryMinWidth", 10, TType.I32);
                protocol.writeI32(struct.categoryMinWidth);
                protocol.writeFieldEnd();
            }
            if (struct.categoryMaxWidth != null) {
                protocol.writeFieldBegin("categoryMaxWidth", 11, TType.I32);
                protocol.writeI32(struct.categoryMaxWidth);
                protocol.writeFieldEnd();
            }
            if (struct.tags != null) {
                protocol.writeFieldBegin("tags", 8, TType.LIST);
                protocol.writeListBegin(TType.STRUCT, struct.tags.size());
                for (EventTag2 item_tags_iter0 : struct.tags) {
                    EventTag2.ADAPTER.write(protocol, item_tags_iter0);
                }
                protocol.writeListEnd();
                protocol.writeFieldEnd();
            }
            if (struct.tagsButtonText != null) {
                protocol.writeFieldBegin("tagsButtonText", 6, TType.STRING);
                protocol.writeString(struct.tagsButtonText);
                protocol.writeFieldEnd();
            }
            if (struct.tagsButtonOverrideLink != null) {
                protocol.writeFieldBegin("tagsButtonOverrideLink", 7, TType.STRING);
                protocol.writeString(struct.tagsButtonOverrideLink);
                protocol.writeFieldEnd();
            }
            // The stop marker ends the field sequence; the read loop depends on it to exit.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public EventPoolReply2 read(Protocol protocol) throws IOException {
            // A fresh Builder guarantees no values left over from another message can leak into
            // the result.
            return read(protocol, new Builder());
        }

        @Override
        public EventPoolReply2 read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                // The loop runs until the STOP marker written by write, consuming one field per
                // pass and calling readFieldEnd after each.
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 1: {
                        if (field.typeId == TType.I32) {
                            int temp = protocol.readI32();
                            EventsStatusCode findByValue = EventsStatusCode.findByValue(temp);
                            // An int with no matching enum constant aborts the whole read with a
                            // protocol error instead of being skipped, unlike fields with an
                            // unexpected wire type.
                            if (findByValue == null) {
                                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type EventsStatusCode: " + temp);
                            }
                            builder.status(findByValue);
                        } else {
                            // When a known id arrives with an unexpected wire type, the value is
                            // skipped instead of misread, leaving status unset; build then fails
                            // unless status came from elsewhere.
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 2: {
                        if (field.typeId == TType.STRUCT) {
                            builder.eventPool(EventPool2.ADAPTER.read(protocol));
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 4: {
                        if (field.typeId == TType.LIST) {
                            ListMetadata temp_categories = protocol.readListBegin();
                            // Capacity comes from the wire count; elements are decoded one by one
                            // through the element adapter, and then readListEnd closes the list.
                            // For example, a count of 3 yields three EventCateg2.ADAPTER.read
                            // calls.
                            List<EventCateg2> _list_categories = new ArrayList<EventCateg2>(temp_categories.size);
                            for (int _i_categories = 0; _i_categories < temp_categories.size; ++_i_categories) {
                                EventCateg2 _item_categories;
                                 _item_categories = EventCateg2.ADAPTER.read(protocol);
                                _list_categories.add(_item_categories);
                            }
                            protocol.readListEnd();
                            builder.categories(_list_categories);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 10: {
                        if (field.typeId == TType.I32) {
                            builder.categoryMinWidth(protocol.readI32());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 11: {
                        if (field.typeId == TType.I32) {
                            builder.categoryMaxWidth(protocol.readI32());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 8: {
                        if (field.typeId == TType.LIST) {
                            ListMetadata temp_tags = protocol.readListBegin();
                            List<EventTag2> _list_tags = new ArrayList<EventTag2>(temp_tags.size);
                            for (int _i_tags = 0; _i_tags < temp_tags.size; ++_i_tags) {
                                EventTag2 _item_tags;
                                 _item_tags = EventTag2.ADAPTER.read(protocol);
                                _list_tags.add(_item_tags);
                            }
                            protocol.readListEnd();
                            builder.tags(_list_tags);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 6: {
                        if (field.typeId == TType.STRING) {
                            builder.tagsButtonText(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 7: {
                        if (field.typeId == TType.STRING) {
                            builder.tagsButtonOverrideLink(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    // Ids this struct does not define are skipped by their wire type, so messages
                    // carrying extra fields still decode.
                    default: {
                        ProtocolUtil.skip(protocol, field.typeId);
                    }
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // Throws IllegalStateException if no valid status field was read, turning a missing
            // required field into a failure at the end of parsing.
            return builder.build();
        }
    }

    /**
     * Mutable, unsynchronized accumulator; a null in any field means absent. The only check
     * happens in build and the status setter.
     */
    public static final class Builder implements StructBuilder<EventPoolReply2> {
        private EventsStatusCode status;

        private EventPool2 eventPool;

        private List<EventCateg2> categories;

        private Integer categoryMinWidth;

        private Integer categoryMaxWidth;

        private List<EventTag2> tags;

        private String tagsButtonText;

        private String tagsButtonOverrideLink;

        public Builder() {
        }

        /**
         * Copies field references, not contents, so lists taken from an existing instance stay
         * unmodifiable views; build wraps them again.
         */
        public Builder(EventPoolReply2 struct) {
            this.status = struct.status;
            this.eventPool = struct.eventPool;
            this.categories = struct.categories;
            this.categoryMinWidth = struct.categoryMinWidth;
            this.categoryMaxWidth = struct.categoryMaxWidth;
            this.tags = struct.tags;
            this.tagsButtonText = struct.tagsButtonText;
            this.tagsButtonOverrideLink = struct.tagsButtonOverrideLink;
        }

        /**
         * Status is the only setter that rejects null, failing immediately with
         * NullPointerException instead of at build time.
         */
        public Builder status(EventsStatusCode val) {
            if (val == null) {
                throw new NullPointerException("Required field 'status' cannot be null");
            }
            status = val;
            return this;
        }

        public Builder eventPool(EventPool2 val) {
            eventPool = val;
            return this;
        }

        public Builder categories(List<EventCateg2> val) {
            categories = val;
            return this;
        }

        public Builder categoryMinWidth(Integer val) {
            categoryMinWidth = val;
            return this;
        }

        public Builder categoryMaxWidth(Integer val) {
            categoryMaxWidth = val;
            return this;
        }

        public Builder tags(List<EventTag2> val) {
            tags = val;
            return this;
        }

        public Builder tagsButtonText(String val) {
            tagsButtonText = val;
            return this;
        }

        public Builder tagsButtonOverrideLink(String val) {
            tagsButtonOverrideLink = val;
            return this;
        }

        @Override
        public EventPoolReply2 build() {
            // Guards the one required field before construction; all other fields may stay null.
            if (status == null) {
                throw new IllegalStateException("Required field 'status' is missing");
            }
            return new EventPoolReply2(this);
        }

        @Override
        public void reset() {
            status = null;
            eventPool = null;
            categories = null;
            categoryMinWidth = null;
            categoryMaxWidth = null;
            tags = null;
            tagsButtonText = null;
            tagsButtonOverrideLink = null;
        }
    }

}
