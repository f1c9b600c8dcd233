/*
 * Carries one page of a pool's children together with the settings for showing them, and converts
 * it to and from Thrift structs and Android parcels. Only childrenItems is required: its Builder
 * setter rejects null, and build() rejects a builder where it was never set. Every other field may
 * stay null and is then left off the wire. The nested adapter writes the ten fields under ids 1 to
 * 10 and reads them back through a fresh Builder. It hands each child element to
 * EventChild2.ADAPTER and the config to EventChildConfig2.ADAPTER. The parcel constructor and
 * writeToParcel list the fields in one fixed order, and that order is the parcel format.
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
import com.microsoft.thrifty.protocol.SetMetadata;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A pool of events as one tab shows it: its title, its children (one page) and how to show them.
 */
public final class EventPool2 implements Struct, Parcelable {
    /**
     * Lets readValue load the classes of restored values, such as the childrenConfig object, with
     * this class's loader.
     */
    private static final ClassLoader CLASS_LOADER = EventPool2.class.getClassLoader();

    public static final Parcelable.Creator<EventPool2> CREATOR = new Parcelable.Creator<EventPool2>() {
        @Override
        public EventPool2 createFromParcel(Parcel source) {
            return new EventPool2(source);
        }

        @Override
        public EventPool2[] newArray(int size) {
            return new EventPool2[size];
        }
    };

    public static final Adapter<EventPool2, Builder> ADAPTER = new EventPool2Adapter();

    public final String title;

    /**
     * The category these children belong to.
     */
    public final String categoryId;

    /**
     * A list, so the order is kept on the wire and equals compares it position by position.
     * Required: build() fails without it.
     */
    public final List<EventChild2> childrenItems;

    /**
     * The only struct-valued field. It is encoded inside this struct by EventChildConfig2.ADAPTER
     * under field id 4.
     */
    public final EventChildConfig2 childrenConfig;

    /**
     * The tag filters applied.
     */
    public final Set<String> tagIds;

    /**
     * Boxed so that null can mean "not sent": the adapter writes field 6 only when the value is
     * non-null, and a read that never meets field 6 leaves it null rather than false.
     */
    public final Boolean hideSearchBar;

    public final String searchUrl;

    public final String contextMenuUrl;

    /**
     * Shown when the pool has no children.
     */
    public final String noResultText;

    /**
     * Handled like hideSearchBar: it is boxed, written under field 10 only when non-null, and null
     * when absent.
     */
    public final Boolean allowReordering;

    /**
     * Ten reads in the same order as writeToParcel's ten writes. A new field must take the same
     * position on both sides. This path skips the Builder, so childrenItems is whatever the parcel
     * held, with no required check.
     */
    @SuppressWarnings("unchecked")
    private EventPool2(Parcel in) {
        this.title = (String) in.readValue(CLASS_LOADER);
        this.categoryId = (String) in.readValue(CLASS_LOADER);
        this.childrenItems = (List<EventChild2>) in.readValue(CLASS_LOADER);
        this.childrenConfig = (EventChildConfig2) in.readValue(CLASS_LOADER);
        this.tagIds = (Set<String>) in.readValue(CLASS_LOADER);
        this.hideSearchBar = (Boolean) in.readValue(CLASS_LOADER);
        this.searchUrl = (String) in.readValue(CLASS_LOADER);
        this.contextMenuUrl = (String) in.readValue(CLASS_LOADER);
        this.noResultText = (String) in.readValue(CLASS_LOADER);
        this.allowReordering = (Boolean) in.readValue(CLASS_LOADER);
    }

    private EventPool2(Builder builder) {
        this.title = builder.title;
        this.categoryId = builder.categoryId;
        // Lists and sets are wrapped, not copied. The struct reflects later changes to the
        // collections held by the builder, but they can't be changed through the struct.
        this.childrenItems = builder.childrenItems == null ? null : Collections.unmodifiableList(builder.childrenItems);
        this.childrenConfig = builder.childrenConfig;
        this.tagIds = builder.tagIds == null ? null : Collections.unmodifiableSet(builder.tagIds);
        this.hideSearchBar = builder.hideSearchBar;
        this.searchUrl = builder.searchUrl;
        this.contextMenuUrl = builder.contextMenuUrl;
        this.noResultText = builder.noResultText;
        this.allowReordering = builder.allowReordering;
    }

    /**
     * The write order here is the parcel format that the parcel constructor reads back one value
     * at a time.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(title);
        dest.writeValue(categoryId);
        dest.writeValue(childrenItems);
        dest.writeValue(childrenConfig);
        dest.writeValue(tagIds);
        dest.writeValue(hideSearchBar);
        dest.writeValue(searchUrl);
        dest.writeValue(contextMenuUrl);
        dest.writeValue(noResultText);
        dest.writeValue(allowReordering);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof EventPool2)) return false;
        EventPool2 o = (EventPool2) other;
        // childrenItems is compared in order, and tagIds regardless of order. A null Boolean is
        // not equal to false, so a pool that never set hideSearchBar differs from one that set it
        // to false.
        return (this.title == o.title || (this.title != null && this.title.equals(o.title)))
            && (this.categoryId == o.categoryId || (this.categoryId != null && this.categoryId.equals(o.categoryId)))
            && (this.childrenItems == o.childrenItems || (this.childrenItems != null && this.childrenItems.equals(o.childrenItems)))
            && (this.childrenConfig == o.childrenConfig || (this.childrenConfig != null && this.childrenConfig.equals(o.childrenConfig)))
            && (this.tagIds == o.tagIds || (this.tagIds != null && this.tagIds.equals(o.tagIds)))
            && (this.hideSearchBar == o.hideSearchBar || (this.hideSearchBar != null && this.hideSearchBar.equals(o.hideSearchBar)))
            && (this.searchUrl == o.searchUrl || (this.searchUrl != null && this.searchUrl.equals(o.searchUrl)))
            && (this.contextMenuUrl == o.contextMenuUrl || (this.contextMenuUrl != null && this.contextMenuUrl.equals(o.contextMenuUrl)))
            && (this.noResultText == o.noResultText || (this.noResultText != null && this.noResultText.equals(o.noResultText)))
            && (this.allowReordering == o.allowReordering || (this.allowReordering != null && this.allowReordering.equals(o.allowReordering)));
    }

    @Override
    public int hashCode() {
        // Same mixing as the other structs: XOR each field's hash (0 for null), then multiply,
        // field by field in declaration order. Reordering these lines changes every hash value.
        int hashCode = 16777619;
        hashCode = (hashCode ^ (this.title == null ? 0 : this.title.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.categoryId == null ? 0 : this.categoryId.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.childrenItems == null ? 0 : this.childrenItems.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.childrenConfig == null ? 0 : this.childrenConfig.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.tagIds == null ? 0 : this.tagIds.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.hideSearchBar == null ? 0 : this.hideSearchBar.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.searchUrl == null ? 0 : this.searchUrl.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.contextMenuUrl == null ? 0 : this.contextMenuUrl.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.noResultText == null ? 0 : this.noResultText.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.allowReordering == null ? 0 : this.allowReordering.hashCode())) * 0x811c9dc5;
        return hashCode;
    }

    @Override
    public String toString() {
        return "EventPool2{"
            + "title=" + title
            + ", categoryId=" + categoryId
            + ", childrenItems=" + childrenItems
            + ", childrenConfig=" + childrenConfig
            + ", tagIds=" + tagIds
            + ", hideSearchBar=" + hideSearchBar
            + ", searchUrl=" + searchUrl
            + ", contextMenuUrl=" + contextMenuUrl
            + ", noResultText=" + noResultText
            + ", allowReordering=" + allowReordering
            + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    private static final class EventPool2Adapter implements Adapter<EventPool2, Builder> {
        @Override
        public void write(Protocol protocol, EventPool2 struct) throws IOException {
            // Optional fields are omitted when null. The field ids are what readers match on, so
            // changing an id breaks data already written with the old one.
            protocol.writeStructBegin("EventPool2");
            if (struct.title != null) {
                protocol.writeFieldBegin("title", 1, TType.STRING);
                protocol.writeString(struct.title);
                protocol.writeFieldEnd();
            }
            if (struct.categoryId != null) {
                protocol.writeFieldBegin("categoryId", 2, TType.STRING);
                protocol.writeString(struct.categoryId);
                protocol.writeFieldEnd();
            }
            if (struct.childrenItems != null) {
                protocol.writeFieldBegin("childrenItems", 3, TType.LIST);
                // The list header declares struct elements and the count, and each child follows
                // as a full nested struct. An empty list still writes a header with count 0 and no
                // elements.
                protocol.writeListBegin(TType.STRUCT, struct.childrenItems.size());
                for (EventChild2 item : struct.childrenItems) {
                    EventChild2.ADAPTER.write(protocol, item);
                }
                protocol.writeListEnd();
                protocol.writeFieldEnd();
            }
            if (struct.childrenConfig != null) {
                protocol.writeFieldBegin("childrenConfig", 4, TType.STRUCT);
                // Delegated to the config's adapter between this struct's field begin and field
                // end.
                EventChildConfig2.ADAPTER.write(protocol, struct.childrenConfig);
                protocol.writeFieldEnd();
            }
            if (struct.tagIds != null) {
                protocol.writeFieldBegin("tagIds", 5, TType.SET);
                protocol.writeSetBegin(TType.STRING, struct.tagIds.size());
                for (String item : struct.tagIds) {
                    protocol.writeString(item);
                }
                protocol.writeSetEnd();
                protocol.writeFieldEnd();
            }
            if (struct.hideSearchBar != null) {
                protocol.writeFieldBegin("hideSearchBar", 6, TType.BOOL);
                // Unboxing the Boolean relies on the null check above.
                protocol.writeBool(struct.hideSearchBar);
                protocol.writeFieldEnd();
            }
            if (struct.searchUrl != null) {
                protocol.writeFieldBegin("searchUrl", 7, TType.STRING);
                protocol.writeString(struct.searchUrl);
                protocol.writeFieldEnd();
            }
            if (struct.contextMenuUrl != null) {
                protocol.writeFieldBegin("contextMenuUrl", 8, TType.STRING);
                protocol.writeString(struct.contextMenuUrl);
                protocol.writeFieldEnd();
            }
            if (struct.noResultText != null) {
                protocol.writeFieldBegin("noResultText", 9, TType.STRING);
                protocol.writeString(struct.noResultText);
                protocol.writeFieldEnd();
            }
            if (struct.allowReordering != null) {
                protocol.writeFieldBegin("allowReordering", 10, TType.BOOL);
                protocol.writeBool(struct.allowReordering);
                protocol.writeFieldEnd();
            }
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public EventPool2 read(Protocol protocol) throws IOException {
            return read(protocol, new Builder());
        }

        @Override
        public EventPool2 read(Protocol protocol, Builder builder) throws IOException {
            // Same loop as the other adapters: it reads until the stop marker and skips unknown
            // ids or unexpected types.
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
                            builder.title(value_);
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
                        if (field.typeId == TType.LIST) {
                            List<EventChild2> value_;
                            ListMetadata metadata = protocol.readListBegin();
                            // Capacity comes from the wire count. Elements are appended in wire
                            // order, so the list keeps the sender's order.
                            value_ = new ArrayList<>(metadata.size);
                            for (int i = 0; i < metadata.size; i++) {
                                EventChild2 item;
                                // Each element is a nested struct read by EventChild2.ADAPTER, and
                                // any exception it throws ends this read as well.
                                item = EventChild2.ADAPTER.read(protocol);
                                value_.add(item);
                            }
                            protocol.readListEnd();
                            builder.childrenItems(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 4: {
                        if (field.typeId == TType.STRUCT) {
                            EventChildConfig2 value_;
                            value_ = EventChildConfig2.ADAPTER.read(protocol);
                            builder.childrenConfig(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 5: {
                        if (field.typeId == TType.SET) {
                            Set<String> value_;
                            SetMetadata metadata = protocol.readSetBegin();
                            // A HashSet collapses duplicate tag strings from the wire, so the set
                            // may hold fewer than metadata.size entries.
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
                    case 6: {
                        if (field.typeId == TType.BOOL) {
                            Boolean value_;
                            // readBool returns a primitive, which is boxed into the Boolean field
                            // here.
                            value_ = protocol.readBool();
                            builder.hideSearchBar(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 7: {
                        if (field.typeId == TType.STRING) {
                            String value_;
                            value_ = protocol.readString();
                            builder.searchUrl(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 8: {
                        if (field.typeId == TType.STRING) {
                            String value_;
                            value_ = protocol.readString();
                            builder.contextMenuUrl(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 9: {
                        if (field.typeId == TType.STRING) {
                            String value_;
                            value_ = protocol.readString();
                            builder.noResultText(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 10: {
                        if (field.typeId == TType.BOOL) {
                            Boolean value_;
                            value_ = protocol.readBool();
                            builder.allowReordering(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    // Unknown field ids are skipped with their declared type, so a sender with
                    // extra fields can still be read.
                    default: {
                        ProtocolUtil.skip(protocol, field.typeId);
                    }
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // Throws IllegalStateException when field 3 never arrived. That includes field 3 sent
            // with a non-list type, because it was skipped above.
            return builder.build();
        }
    }

    public static final class Builder implements StructBuilder<EventPool2> {
        private String title;

        private String categoryId;

        private List<EventChild2> childrenItems;

        private EventChildConfig2 childrenConfig;

        private Set<String> tagIds;

        private Boolean hideSearchBar;

        private String searchUrl;

        private String contextMenuUrl;

        private String noResultText;

        private Boolean allowReordering;

        public Builder() {
        }

        /**
         * Shares references with the struct, including its unmodifiable list and set. build()
         * wraps them again without copying.
         */
        public Builder(EventPool2 struct) {
            this.title = struct.title;
            this.categoryId = struct.categoryId;
            this.childrenItems = struct.childrenItems;
            this.childrenConfig = struct.childrenConfig;
            this.tagIds = struct.tagIds;
            this.hideSearchBar = struct.hideSearchBar;
            this.searchUrl = struct.searchUrl;
            this.contextMenuUrl = struct.contextMenuUrl;
            this.noResultText = struct.noResultText;
            this.allowReordering = struct.allowReordering;
        }

        public Builder title(String val) {
            title = val;
            return this;
        }

        public Builder categoryId(String val) {
            categoryId = val;
            return this;
        }

        /**
         * The only setter that rejects null. The others accept null, which clears a value, for
         * example childrenConfig(null).
         */
        public Builder childrenItems(List<EventChild2> val) {
            if (val == null) {
                throw new NullPointerException("Required field 'childrenItems' cannot be null");
            }
            childrenItems = val;
            return this;
        }

        public Builder childrenConfig(EventChildConfig2 val) {
            childrenConfig = val;
            return this;
        }

        public Builder tagIds(Set<String> val) {
            tagIds = val;
            return this;
        }

        public Builder hideSearchBar(Boolean val) {
            hideSearchBar = val;
            return this;
        }

        public Builder searchUrl(String val) {
            searchUrl = val;
            return this;
        }

        public Builder contextMenuUrl(String val) {
            contextMenuUrl = val;
            return this;
        }

        public Builder noResultText(String val) {
            noResultText = val;
            return this;
        }

        public Builder allowReordering(Boolean val) {
            allowReordering = val;
            return this;
        }

        @Override
        public EventPool2 build() {
            // Only childrenItems is checked. A pool with every other field null builds without
            // error.
            if (childrenItems == null) {
                throw new IllegalStateException("Required field 'childrenItems' is missing");
            }
            return new EventPool2(this);
        }

        @Override
        public void reset() {
            // Clears every field so the builder can be reused. Left over values would otherwise
            // leak into the next struct.
            title = null;
            categoryId = null;
            childrenItems = null;
            childrenConfig = null;
            tagIds = null;
            hideSearchBar = null;
            searchUrl = null;
            contextMenuUrl = null;
            noResultText = null;
            allowReordering = null;
        }
    }
}
