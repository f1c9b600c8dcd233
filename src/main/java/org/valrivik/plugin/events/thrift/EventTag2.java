/*
 * Holds one tag of an event pool as an immutable value that can travel two ways: as an Android
 * Parcel through CREATOR and writeToParcel, or over Thrift through the nested adapter. Children
 * make it a tree, and each child is written and read recursively through the same adapter. The
 * Builder is the only path that enforces the two required fields: both its setters and build()
 * reject a missing id or value. Equality and hashing compare all five fields, so two trees are
 * equal only when every node matches.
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
 * A tag to filter a pool by; a tag with children is a group of tags.
 */
public final class EventTag2 implements Struct, Parcelable {
    /**
     * Class loader handed to Parcel.readValue, so a children list read back can recreate its
     * EventTag2 elements.
     */
    private static final ClassLoader CLASS_LOADER = EventTag2.class.getClassLoader();

    public static final Parcelable.Creator<EventTag2> CREATOR = new Parcelable.Creator<EventTag2>() {
        @Override
        public EventTag2 createFromParcel(Parcel source) {
            // Delegates to the private Parcel constructor, which reads the five values in the
            // order writeToParcel wrote them.
            return new EventTag2(source);
        }

        @Override
        public EventTag2[] newArray(int size) {
            return new EventTag2[size];
        }
    };

    public static final Adapter<EventTag2, Builder> ADAPTER = new EventTag2Adapter();

    public final String id;

    public final String value;

    /**
     * Null for a tag that can be selected.
     */
    public final List<EventTag2> children;

    public final String thumbnailId;

    public final String moreInfoUrl;

    /**
     * The read order must match writeToParcel exactly. Children come back as whatever List the
     * Parcel builds, and this path does not go through Builder.build().
     */
    @SuppressWarnings("unchecked")
    private EventTag2(Parcel in) {
        this.id = (String) in.readValue(CLASS_LOADER);
        this.value = (String) in.readValue(CLASS_LOADER);
        this.children = (List<EventTag2>) in.readValue(CLASS_LOADER);
        this.thumbnailId = (String) in.readValue(CLASS_LOADER);
        this.moreInfoUrl = (String) in.readValue(CLASS_LOADER);
    }

    private EventTag2(Builder builder) {
        this.id = builder.id;
        this.value = builder.value;
        // Wraps the builder's list in a read-only view, so the struct's children cannot be changed
        // through this field; null stays null.
        this.children = builder.children == null ? null : Collections.unmodifiableList(builder.children);
        this.thumbnailId = builder.thumbnailId;
        this.moreInfoUrl = builder.moreInfoUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each value is written with writeValue, which also records nulls. The children list is
        // written element by element as Parcelables, which recurses through the tree.
        dest.writeValue(id);
        dest.writeValue(value);
        dest.writeValue(children);
        dest.writeValue(thumbnailId);
        dest.writeValue(moreInfoUrl);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof EventTag2)) return false;
        EventTag2 o = (EventTag2) other;
        // Null-safe field-by-field comparison: two nulls match, and null never matches a non-null
        // value. Children are compared with List.equals, which descends recursively into every
        // child tag.
        return (this.id == o.id || (this.id != null && this.id.equals(o.id)))
            && (this.value == o.value || (this.value != null && this.value.equals(o.value)))
            && (this.children == o.children || (this.children != null && this.children.equals(o.children)))
            && (this.thumbnailId == o.thumbnailId || (this.thumbnailId != null && this.thumbnailId.equals(o.thumbnailId)))
            && (this.moreInfoUrl == o.moreInfoUrl || (this.moreInfoUrl != null && this.moreInfoUrl.equals(o.moreInfoUrl)));
    }

    @Override
    public int hashCode() {
        // Starts from a fixed seed, then for each field in order XORs in the field's hash (0 for
        // null) and multiplies by a constant. Field order therefore matters, and an all-null
        // struct always yields the same value. Children hash through List.hashCode, which stays
        // consistent with equals.
        int hashCode = 16777619;
        hashCode = (hashCode ^ (this.id == null ? 0 : this.id.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.value == null ? 0 : this.value.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.children == null ? 0 : this.children.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.thumbnailId == null ? 0 : this.thumbnailId.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.moreInfoUrl == null ? 0 : this.moreInfoUrl.hashCode())) * 0x811c9dc5;
        return hashCode;
    }

    @Override
    public String toString() {
        // Children print through List.toString, which nests each child's own toString.
        return "EventTag2{"
            + "id=" + id
            + ", value=" + value
            + ", children=" + children
            + ", thumbnailId=" + thumbnailId
            + ", moreInfoUrl=" + moreInfoUrl
            + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        // Thrift serialization goes through the shared stateless ADAPTER.
        ADAPTER.write(protocol, this);
    }

    private static final class EventTag2Adapter implements Adapter<EventTag2, Builder> {
        @Override
        public void write(Protocol protocol, EventTag2 struct) throws IOException {
            // Only non-null fields are written, each under its fixed field id from 1 to 5. An
            // absent optional field is simply missing from the stream, not sent as null.
            protocol.writeStructBegin("EventTag2");
            if (struct.id != null) {
                protocol.writeFieldBegin("id", 1, TType.STRING);
                protocol.writeString(struct.id);
                protocol.writeFieldEnd();
            }
            if (struct.value != null) {
                protocol.writeFieldBegin("value", 2, TType.STRING);
                protocol.writeString(struct.value);
                protocol.writeFieldEnd();
            }
            if (struct.children != null) {
                protocol.writeFieldBegin("children", 3, TType.LIST);
                // The list header declares struct elements and the element count, and each child
                // is then written by this same adapter.
                protocol.writeListBegin(TType.STRUCT, struct.children.size());
                for (EventTag2 item : struct.children) {
                    EventTag2.ADAPTER.write(protocol, item);
                }
                protocol.writeListEnd();
                protocol.writeFieldEnd();
            }
            if (struct.thumbnailId != null) {
                protocol.writeFieldBegin("thumbnailId", 4, TType.STRING);
                protocol.writeString(struct.thumbnailId);
                protocol.writeFieldEnd();
            }
            if (struct.moreInfoUrl != null) {
                protocol.writeFieldBegin("moreInfoUrl", 5, TType.STRING);
                protocol.writeString(struct.moreInfoUrl);
                protocol.writeFieldEnd();
            }
            // The stop marker ends the field sequence; read() loops until it sees this marker.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public EventTag2 read(Protocol protocol) throws IOException {
            // Starts from an empty Builder. The two-argument overload instead fills a caller's
            // builder, so values already set there survive when the stream omits them.
            return read(protocol, new Builder());
        }

        @Override
        public EventTag2 read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                // STOP ends the struct; any other field is handled by id, and its own header is
                // closed by readFieldEnd below.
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
                            // A known id arriving with an unexpected type is skipped instead of
                            // failing, as is every unknown id in the default branch. This keeps
                            // streams with other field layouts readable.
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 2: {
                        if (field.typeId == TType.STRING) {
                            String value_;
                            value_ = protocol.readString();
                            builder.value(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 3: {
                        if (field.typeId == TType.LIST) {
                            List<EventTag2> value_;
                            ListMetadata metadata = protocol.readListBegin();
                            // Pre-sizes the list to the count from the list header, then reads
                            // exactly that many child structs recursively.
                            value_ = new ArrayList<>(metadata.size);
                            for (int i = 0; i < metadata.size; i++) {
                                EventTag2 item;
                                item = EventTag2.ADAPTER.read(protocol);
                                value_.add(item);
                            }
                            protocol.readListEnd();
                            builder.children(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 4: {
                        if (field.typeId == TType.STRING) {
                            String value_;
                            value_ = protocol.readString();
                            builder.thumbnailId(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 5: {
                        if (field.typeId == TType.STRING) {
                            String value_;
                            value_ = protocol.readString();
                            builder.moreInfoUrl(value_);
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
            // Throws IllegalStateException if the stream carried no id or no value.
            return builder.build();
        }
    }

    public static final class Builder implements StructBuilder<EventTag2> {
        private String id;

        private String value;

        private List<EventTag2> children;

        private String thumbnailId;

        private String moreInfoUrl;

        public Builder() {
        }

        /**
         * Copies the struct's fields as they are. The children list is the struct's read-only
         * view, and build() wraps it once more.
         */
        public Builder(EventTag2 struct) {
            this.id = struct.id;
            this.value = struct.value;
            this.children = struct.children;
            this.thumbnailId = struct.thumbnailId;
            this.moreInfoUrl = struct.moreInfoUrl;
        }

        public Builder id(String val) {
            // Required fields fail at once on null with NullPointerException; build() also checks
            // them in case they were never set.
            if (val == null) {
                throw new NullPointerException("Required field 'id' cannot be null");
            }
            id = val;
            return this;
        }

        public Builder value(String val) {
            if (val == null) {
                throw new NullPointerException("Required field 'value' cannot be null");
            }
            value = val;
            return this;
        }

        public Builder children(List<EventTag2> val) {
            children = val;
            return this;
        }

        public Builder thumbnailId(String val) {
            thumbnailId = val;
            return this;
        }

        public Builder moreInfoUrl(String val) {
            moreInfoUrl = val;
            return this;
        }

        /**
         * Checks the two required fields before construction. Optional fields may stay null.
         */
        @Override
        public EventTag2 build() {
            if (id == null) {
                throw new IllegalStateException("Required field 'id' is missing");
            }
            if (value == null) {
                throw new IllegalStateException("Required field 'value' is missing");
            }
            return new EventTag2(this);
        }

        @Override
        public void reset() {
            // Clears every field so the builder can be reused for another struct.
            id = null;
            value = null;
            children = null;
            thumbnailId = null;
            moreInfoUrl = null;
        }
    }
}
