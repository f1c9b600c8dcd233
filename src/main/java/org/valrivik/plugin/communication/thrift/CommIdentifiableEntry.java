/*
 * Describes one entry with a required id and title, optional display fields, a status, a disabled
 * flag and a list of child entries of the same type, so entries form a tree. Instances come only
 * from the Builder, which the nested adapter also fills while reading Thrift data, and build()
 * rejects a missing id or title. The adapter calls the same ADAPTER for each child when writing
 * and when reading, so a tree travels depth first as nested structs. Parcel support writes all
 * eight fields with writeValue and reads them back in the same order through CREATOR.
 */
package org.valrivik.plugin.communication.thrift;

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

public final class CommIdentifiableEntry implements Struct, Parcelable {
    /**
     * Passed to every readValue so the parcel can load the classes of nested values such as child
     * entries and the status enum.
     */
    private static final ClassLoader CLASS_LOADER = CommIdentifiableEntry.class.getClassLoader();

    public final String id;

    public final String title;

    public final String subtitle;

    public final String thumbnailId;

    /**
     * Boxed so an absent timestamp is null rather than 0; disabled works the same way. On the
     * wire, absence is shown by leaving the field out.
     */
    public final Long timestamp;

    public final CommMessageStatus status;

    /**
     * Null means no field 7 on the wire, while an empty list is written as a list header with zero
     * elements, so the two stay distinct.
     */
    public final List<CommIdentifiableEntry> children;

    public final Boolean disabled;

    private CommIdentifiableEntry(Builder builder) {
        this.id = builder.id;
        this.title = builder.title;
        this.subtitle = builder.subtitle;
        this.thumbnailId = builder.thumbnailId;
        this.timestamp = builder.timestamp;
        this.status = builder.status;
        // Null is kept as null rather than wrapped, which preserves the absent versus empty
        // difference; a non-null list is wrapped read-only.
        this.children = builder.children == null ? null : Collections.unmodifiableList(builder.children);
        this.disabled = builder.disabled;
    }

    public static final Adapter<CommIdentifiableEntry, Builder> ADAPTER = new CommIdentifiableEntryAdapter();

    public static final Parcelable.Creator<CommIdentifiableEntry> CREATOR = new Parcelable.Creator<CommIdentifiableEntry>() {
        @Override
        public CommIdentifiableEntry createFromParcel(Parcel source) {
            return new CommIdentifiableEntry(source);
        }

        @Override
        public CommIdentifiableEntry[] newArray(int size) {
            return new CommIdentifiableEntry[size];
        }
    };

    /**
     * Each readValue must match writeToParcel's order exactly, because every cast depends on the
     * value found at that position.
     */
    private CommIdentifiableEntry(Parcel in) {
        this.id = (String) in.readValue(CLASS_LOADER);
        this.title = (String) in.readValue(CLASS_LOADER);
        this.subtitle = (String) in.readValue(CLASS_LOADER);
        this.thumbnailId = (String) in.readValue(CLASS_LOADER);
        this.timestamp = (Long) in.readValue(CLASS_LOADER);
        this.status = (CommMessageStatus) in.readValue(CLASS_LOADER);
        this.children = (List<CommIdentifiableEntry>) in.readValue(CLASS_LOADER);
        this.disabled = (Boolean) in.readValue(CLASS_LOADER);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeValue(this.title);
        dest.writeValue(this.subtitle);
        dest.writeValue(this.thumbnailId);
        dest.writeValue(this.timestamp);
        dest.writeValue(this.status);
        dest.writeValue(this.children);
        dest.writeValue(this.disabled);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof CommIdentifiableEntry)) return false;
        CommIdentifiableEntry o = (CommIdentifiableEntry) other;
        // id and title are compared without null checks because build() requires both; the other
        // fields may be null, and null equals only null. children uses List.equals, which calls
        // each child's equals in turn and so compares whole subtrees.
        return (this.id == o.id || this.id.equals(o.id))
                && (this.title == o.title || this.title.equals(o.title))
                && (this.subtitle == o.subtitle || (this.subtitle != null && this.subtitle.equals(o.subtitle)))
                && (this.thumbnailId == o.thumbnailId || (this.thumbnailId != null && this.thumbnailId.equals(o.thumbnailId)))
                && (this.timestamp == o.timestamp || (this.timestamp != null && this.timestamp.equals(o.timestamp)))
                && (this.status == o.status || (this.status != null && this.status.equals(o.status)))
                && (this.children == o.children || (this.children != null && this.children.equals(o.children)))
                && (this.disabled == o.disabled || (this.disabled != null && this.disabled.equals(o.disabled)));
    }

    @Override
    public int hashCode() {
        // Same mixing as the group request: XOR in a field hash, then multiply. A null field adds
        // 0 but still gets a multiply, so subtitle null with thumbnailId "x" hashes differently
        // from subtitle "x" with thumbnailId null. The children hash walks the whole subtree.
        int h = 0x01000193;
        h ^= this.id.hashCode();
        h *= 0x811c9dc5;
        h ^= this.title.hashCode();
        h *= 0x811c9dc5;
        h ^= this.subtitle == null ? 0 : this.subtitle.hashCode();
        h *= 0x811c9dc5;
        h ^= this.thumbnailId == null ? 0 : this.thumbnailId.hashCode();
        h *= 0x811c9dc5;
        h ^= this.timestamp == null ? 0 : this.timestamp.hashCode();
        h *= 0x811c9dc5;
        h ^= this.status == null ? 0 : this.status.hashCode();
        h *= 0x811c9dc5;
        h ^= this.children == null ? 0 : this.children.hashCode();
        h *= 0x811c9dc5;
        h ^= this.disabled == null ? 0 : this.disabled.hashCode();
        h *= 0x811c9dc5;
        return h;
    }

    @Override
    public String toString() {
        // children prints through each child's toString, so the output grows with the size of the
        // tree.
        return "CommIdentifiableEntry{"
                + "id=" + id + ", "
                + "title=" + title + ", "
                + "subtitle=" + subtitle + ", "
                + "thumbnailId=" + thumbnailId + ", "
                + "timestamp=" + timestamp + ", "
                + "status=" + status + ", "
                + "children=" + children + ", "
                + "disabled=" + disabled
                + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    /**
     * Mutable staging area for callers and for the adapter's read(). id and title are guarded
     * twice: their setters refuse null, and build() refuses values that were never set.
     */
    public static final class Builder implements StructBuilder<CommIdentifiableEntry> {
        private String id;

        private String title;

        private String subtitle;

        private String thumbnailId;

        private Long timestamp;

        private CommMessageStatus status;

        private List<CommIdentifiableEntry> children;

        private Boolean disabled;

        public Builder() {
        }

        /**
         * Copies references, so children stays the source's read-only list until children()
         * replaces it.
         */
        public Builder(CommIdentifiableEntry source) {
            this.id = source.id;
            this.title = source.title;
            this.subtitle = source.subtitle;
            this.thumbnailId = source.thumbnailId;
            this.timestamp = source.timestamp;
            this.status = source.status;
            this.children = source.children;
            this.disabled = source.disabled;
        }

        public Builder id(String id) {
            if (id == null) {
                throw new NullPointerException("Required field 'id' cannot be null");
            }
            this.id = id;
            return this;
        }

        public Builder title(String title) {
            if (title == null) {
                throw new NullPointerException("Required field 'title' cannot be null");
            }
            this.title = title;
            return this;
        }

        public Builder subtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder thumbnailId(String thumbnailId) {
            this.thumbnailId = thumbnailId;
            return this;
        }

        public Builder timestamp(Long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder status(CommMessageStatus status) {
            this.status = status;
            return this;
        }

        /**
         * Stored as given; the entry wraps it read-only only when build() runs.
         */
        public Builder children(List<CommIdentifiableEntry> children) {
            this.children = children;
            return this;
        }

        public Builder disabled(Boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        @Override
        public CommIdentifiableEntry build() {
            // id is checked before title, so when both are missing the message names id.
            if (id == null) throw new IllegalStateException("Required field 'id' is missing");
            if (title == null) throw new IllegalStateException("Required field 'title' is missing");
            return new CommIdentifiableEntry(this);
        }

        @Override
        public void reset() {
            // Clears every field so the builder can be reused; build() then fails until id and
            // title are set again.
            this.id = null;
            this.title = null;
            this.subtitle = null;
            this.thumbnailId = null;
            this.timestamp = null;
            this.status = null;
            this.children = null;
            this.disabled = null;
        }
    }

    private static final class CommIdentifiableEntryAdapter implements Adapter<CommIdentifiableEntry, Builder> {
        @Override
        public void write(Protocol protocol, CommIdentifiableEntry struct) throws IOException {
            protocol.writeStructBegin("CommIdentifiableEntry");
            // id and title are always written as fields 1 and 2, and each optional field follows
            // only when it is non-null, in field-number order.
            protocol.writeFieldBegin("id", 1, TType.STRING);
            protocol.writeString(struct.id);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("title", 2, TType.STRING);
            protocol.writeString(struct.title);
            protocol.writeFieldEnd();
            if (struct.subtitle != null) {
                protocol.writeFieldBegin("subtitle", 3, TType.STRING);
                protocol.writeString(struct.subtitle);
                protocol.writeFieldEnd();
            }
            if (struct.thumbnailId != null) {
                protocol.writeFieldBegin("thumbnailId", 4, TType.STRING);
                protocol.writeString(struct.thumbnailId);
                protocol.writeFieldEnd();
            }
            if (struct.timestamp != null) {
                protocol.writeFieldBegin("timestamp", 5, TType.I64);
                protocol.writeI64(struct.timestamp);
                protocol.writeFieldEnd();
            }
            if (struct.status != null) {
                protocol.writeFieldBegin("status", 6, TType.I32);
                // The enum travels as its int value, which read() maps back through findByValue.
                protocol.writeI32(struct.status.value);
                protocol.writeFieldEnd();
            }
            if (struct.children != null) {
                protocol.writeFieldBegin("children", 7, TType.LIST);
                // The header gives STRUCT as the element type and the count; each child is then
                // written as a full nested struct, with its own stop marker, through this same
                // adapter, so recursion goes as deep as the tree.
                protocol.writeListBegin(TType.STRUCT, struct.children.size());
                for (CommIdentifiableEntry _item : struct.children) {
                    CommIdentifiableEntry.ADAPTER.write(protocol, _item);
                }
                protocol.writeListEnd();
                protocol.writeFieldEnd();
            }
            if (struct.disabled != null) {
                protocol.writeFieldBegin("disabled", 8, TType.BOOL);
                protocol.writeBool(struct.disabled);
                protocol.writeFieldEnd();
            }
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public CommIdentifiableEntry read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            // Fields may arrive in any order; a repeated field id overwrites the earlier value.
            while (true) {
                FieldMetadata schemeField = protocol.readFieldBegin();
                if (schemeField.typeId == TType.STOP) {
                    break;
                }
                switch (schemeField.fieldId) {
                    case 1: {
                        // A wrong type is skipped, not rejected; for id or title this leaves the
                        // field unset, so build() throws at the end.
                        if (schemeField.typeId == TType.STRING) {
                            String id = protocol.readString();
                            builder.id(id);
                        } else {
                            ProtocolUtil.skip(protocol, schemeField.typeId);
                        }
                        break;
                    }
                    case 2: {
                        if (schemeField.typeId == TType.STRING) {
                            String title = protocol.readString();
                            builder.title(title);
                        } else {
                            ProtocolUtil.skip(protocol, schemeField.typeId);
                        }
                        break;
                    }
                    case 3: {
                        if (schemeField.typeId == TType.STRING) {
                            String subtitle = protocol.readString();
                            builder.subtitle(subtitle);
                        } else {
                            ProtocolUtil.skip(protocol, schemeField.typeId);
                        }
                        break;
                    }
                    case 4: {
                        if (schemeField.typeId == TType.STRING) {
                            String thumbnailId = protocol.readString();
                            builder.thumbnailId(thumbnailId);
                        } else {
                            ProtocolUtil.skip(protocol, schemeField.typeId);
                        }
                        break;
                    }
                    case 5: {
                        if (schemeField.typeId == TType.I64) {
                            // Read as a primitive and boxed when passed to the setter.
                            long timestamp = protocol.readI64();
                            builder.timestamp(timestamp);
                        } else {
                            ProtocolUtil.skip(protocol, schemeField.typeId);
                        }
                        break;
                    }
                    case 6: {
                        if (schemeField.typeId == TType.I32) {
                            int temp = protocol.readI32();
                            CommMessageStatus findValue = CommMessageStatus.findByValue(temp);
                            // An int with no matching status fails the whole read instead of
                            // leaving the status null.
                            if (findValue == null) {
                                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type CommMessageStatus: " + temp);
                            }
                            builder.status(findValue);
                        } else {
                            ProtocolUtil.skip(protocol, schemeField.typeId);
                        }
                        break;
                    }
                    case 7: {
                        if (schemeField.typeId == TType.LIST) {
                            final ListMetadata list = protocol.readListBegin();
                            final List<CommIdentifiableEntry> _list = new ArrayList<>(list.size);
                            for (int listItemsI1 = 0; listItemsI1 < list.size; ++listItemsI1) {
                                CommIdentifiableEntry _listItem;
                                // Each child goes through the one-argument read, which makes a
                                // fresh Builder per child; a child missing id or title throws from
                                // its build() and aborts the parent's read as well.
                                _listItem = CommIdentifiableEntry.ADAPTER.read(protocol);
                                _list.add(_listItem);
                            }
                            protocol.readListEnd();
                            // A zero-length list on the wire becomes an empty, non-null children
                            // list, kept apart from a missing field 7.
                            builder.children(_list);
                        } else {
                            ProtocolUtil.skip(protocol, schemeField.typeId);
                        }
                        break;
                    }
                    case 8: {
                        if (schemeField.typeId == TType.BOOL) {
                            boolean disabled = protocol.readBool();
                            builder.disabled(disabled);
                        } else {
                            ProtocolUtil.skip(protocol, schemeField.typeId);
                        }
                        break;
                    }
                    default: {
                        // Unknown field ids are skipped, so data carrying extra fields still
                        // reads.
                        ProtocolUtil.skip(protocol, schemeField.typeId);
                        break;
                    }
                }
                // Called after every field, skipped ones included, to keep the protocol's framing
                // in step.
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // Throws IllegalStateException unless usable fields 1 and 2 arrived.
            return builder.build();
        }

        @Override
        public CommIdentifiableEntry read(Protocol protocol) throws IOException {
            // Starts from a fresh Builder; the child reads in field 7 rely on this so that no
            // values leak between siblings.
            return read(protocol, new Builder());
        }
    }
}
