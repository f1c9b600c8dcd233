/*
 * Holds an immutable record of eight strings and converts it between Android Parcels and Thrift
 * protocols. Two of the strings, id and title, are required; the other six are optional. Parcel
 * writing and reading copy all eight in one fixed order, nulls included. The nested adapter always
 * writes id and title as Thrift fields and writes each optional field only when it is non-null,
 * tagged with ids 1 to 7 and 33. Reading gathers tagged fields in any order into a Builder whose
 * build() demands id and title. equals and hashCode treat two null optional fields as matching.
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

public final class EventChild2 implements Struct, Parcelable {
    public final String id;
    public final String title;
    public final String subtitle;
    public final String thumbnailId;
    public final String thumbnailUri;
    public final String overrideLink;

    public final String searchable;

    public final String contextMenuUrl;

    /**
     * Loader passed to every Parcel.readValue call in the Parcel constructor.
     */
    private static final ClassLoader CLASS_LOADER = EventChild2.class.getClassLoader();

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel; newArray only allocates
     * an empty array of the given size.
     */
    public static final Creator<EventChild2> CREATOR = new Creator<EventChild2>() {
        @Override
        public EventChild2 createFromParcel(Parcel in) {
            return new EventChild2(in);
        }

        @Override
        public EventChild2[] newArray(int size) {
            return new EventChild2[size];
        }
    };

    /**
     * Reads the eight values in exactly the order writeToParcel writes them, so a change of order
     * on one side must be mirrored on the other or values land in the wrong fields. This path
     * bypasses the Builder, so build()'s required-field checks are not applied.
     */
    private EventChild2(Parcel in) {
        this.id = (String) in.readValue(CLASS_LOADER);
        this.title = (String) in.readValue(CLASS_LOADER);
        this.subtitle = (String) in.readValue(CLASS_LOADER);
        this.thumbnailId = (String) in.readValue(CLASS_LOADER);
        this.thumbnailUri = (String) in.readValue(CLASS_LOADER);
        this.overrideLink = (String) in.readValue(CLASS_LOADER);
        this.searchable = (String) in.readValue(CLASS_LOADER);
        this.contextMenuUrl = (String) in.readValue(CLASS_LOADER);
    }

    private EventChild2(Builder builder) {
        this.id = builder.id;
        this.title = builder.title;
        this.subtitle = builder.subtitle;
        this.thumbnailId = builder.thumbnailId;
        this.thumbnailUri = builder.thumbnailUri;
        this.overrideLink = builder.overrideLink;
        this.searchable = builder.searchable;
        this.contextMenuUrl = builder.contextMenuUrl;
    }

    @Override
    public int describeContents() {
        // Only strings are written and no file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records a null marker for a null string, so optional fields come back as null
        // after the round trip.
        dest.writeValue(id);
        dest.writeValue(title);
        dest.writeValue(subtitle);
        dest.writeValue(thumbnailId);
        dest.writeValue(thumbnailUri);
        dest.writeValue(overrideLink);
        dest.writeValue(searchable);
        dest.writeValue(contextMenuUrl);
    }

    public static final Adapter<EventChild2, Builder> ADAPTER = new EventChild2Adapter();

    private static final class EventChild2Adapter implements Adapter<EventChild2, Builder> {
        @Override
        public void write(Protocol protocol, EventChild2 struct) throws IOException {
            // id and title are written with no null check, while each optional field below is
            // guarded.
            protocol.writeStructBegin("EventChild2");
            protocol.writeFieldBegin("id", 1, TType.STRING);
            protocol.writeString(struct.id);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("title", 2, TType.STRING);
            protocol.writeString(struct.title);
            protocol.writeFieldEnd();
            // An absent optional field is simply left out of the stream, and the reader then
            // leaves it unset in the builder.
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
            if (struct.thumbnailUri != null) {
                // thumbnailUri carries id 7 yet is written before ids 5 and 6. read() switches on
                // the id, so this write order has no effect on decoding.
                protocol.writeFieldBegin("thumbnailUri", 7, TType.STRING);
                protocol.writeString(struct.thumbnailUri);
                protocol.writeFieldEnd();
            }
            if (struct.overrideLink != null) {
                protocol.writeFieldBegin("overrideLink", 5, TType.STRING);
                protocol.writeString(struct.overrideLink);
                protocol.writeFieldEnd();
            }
            if (struct.searchable != null) {
                protocol.writeFieldBegin("searchable", 6, TType.STRING);
                protocol.writeString(struct.searchable);
                protocol.writeFieldEnd();
            }
            if (struct.contextMenuUrl != null) {
                // Field ids need not be contiguous: contextMenuUrl uses 33, and read() has a
                // matching case for it.
                protocol.writeFieldBegin("contextMenuUrl", 33, TType.STRING);
                protocol.writeString(struct.contextMenuUrl);
                protocol.writeFieldEnd();
            }
            // The stop marker is the only thing that ends the loop in read().
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public EventChild2 read(Protocol protocol) throws IOException {
            // A fresh Builder guarantees no values leak in from an earlier read.
            return read(protocol, new Builder());
        }

        @Override
        public EventChild2 read(Protocol protocol, Builder builder)
                throws IOException {
            protocol.readStructBegin();
            // Each pass reads one field header. For example, a stream with ids 2, then 1, then
            // stop fills title and id, and build() succeeds. A stream lacking id 2 reaches build()
            // without a title and throws IllegalStateException.
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 1: {
                        // A known id with an unexpected wire type is skipped rather than read,
                        // leaving this builder field unchanged.
                        if (field.typeId == TType.STRING) {
                            String id = protocol.readString();
                            builder.id(id);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    case 2: {
                        if (field.typeId == TType.STRING) {
                            String title = protocol.readString();
                            builder.title(title);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    case 3: {
                        if (field.typeId == TType.STRING) {
                            String subtitle = protocol.readString();
                            builder.subtitle(subtitle);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    case 4: {
                        if (field.typeId == TType.STRING) {
                            String thumbnailId = protocol.readString();
                            builder.thumbnailId(thumbnailId);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    case 7: {
                        if (field.typeId == TType.STRING) {
                            String thumbnailUri = protocol.readString();
                            builder.thumbnailUri(thumbnailUri);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    case 5: {
                        if (field.typeId == TType.STRING) {
                            String overrideLink = protocol.readString();
                            builder.overrideLink(overrideLink);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    case 6: {
                        if (field.typeId == TType.STRING) {
                            String searchable = protocol.readString();
                            builder.searchable(searchable);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    case 33: {
                        if (field.typeId == TType.STRING) {
                            String contextMenuUrl = protocol.readString();
                            builder.contextMenuUrl(contextMenuUrl);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    // ProtocolUtil.skip consumes the whole value of the given type, so the next
                    // field header is read from the right position.
                    default: {
                        ProtocolUtil.skip(protocol, field.typeId);
                        break;
                    }
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            return builder.build();
        }
    }

    /**
     * Mutable staging area for a new instance. The setters for id and title reject null, while the
     * optional setters accept null to clear a field.
     */
    public static final class Builder implements StructBuilder<EventChild2> {
        private String id;
        private String title;
        private String subtitle;
        private String thumbnailId;
        private String thumbnailUri;
        private String overrideLink;
        private String searchable;
        private String contextMenuUrl;

        public Builder() {
        }

        /**
         * Copies all eight fields, so one value can be changed and the struct rebuilt.
         */
        public Builder(EventChild2 struct) {
            this.id = struct.id;
            this.title = struct.title;
            this.subtitle = struct.subtitle;
            this.thumbnailId = struct.thumbnailId;
            this.thumbnailUri = struct.thumbnailUri;
            this.overrideLink = struct.overrideLink;
            this.searchable = struct.searchable;
            this.contextMenuUrl = struct.contextMenuUrl;
        }

        public Builder id(String id) {
            // Null is refused at once; build() separately catches a required field that was never
            // set.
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
            // Null is allowed here and means the adapter will leave field 3 out when writing.
            this.subtitle = subtitle;
            return this;
        }

        public Builder thumbnailId(String thumbnailId) {
            this.thumbnailId = thumbnailId;
            return this;
        }

        public Builder thumbnailUri(String thumbnailUri) {
            this.thumbnailUri = thumbnailUri;
            return this;
        }

        public Builder overrideLink(String overrideLink) {
            this.overrideLink = overrideLink;
            return this;
        }

        public Builder searchable(String searchable) {
            this.searchable = searchable;
            return this;
        }

        public Builder contextMenuUrl(String contextMenuUrl) {
            this.contextMenuUrl = contextMenuUrl;
            return this;
        }

        @Override
        public EventChild2 build() {
            // Only id and title are checked; the six optional fields may remain null.
            if (this.id == null) {
                throw new IllegalStateException("Required field 'id' is missing");
            }
            if (this.title == null) {
                throw new IllegalStateException("Required field 'title' is missing");
            }
            return new EventChild2(this);
        }

        @Override
        public void reset() {
            // Clears all eight fields so the builder can be passed to read(protocol, builder)
            // again without keeping values from a previous struct. read(protocol) does not need
            // this because it creates its own builder.
            this.id = null;
            this.title = null;
            this.subtitle = null;
            this.thumbnailId = null;
            this.thumbnailUri = null;
            this.overrideLink = null;
            this.searchable = null;
            this.contextMenuUrl = null;
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof EventChild2)) return false;

        EventChild2 that = (EventChild2) other;
        // Required fields are compared directly. Each optional field matches when both references
        // are the same, which covers both being null, or when this side is non-null and equal. For
        // example, subtitle null on both sides matches, while null against "a" does not.
        return (this.id == that.id || this.id.equals(that.id))
            && (this.title == that.title || this.title.equals(that.title))
            && (this.subtitle == that.subtitle || (this.subtitle != null && this.subtitle.equals(that.subtitle)))
            && (this.thumbnailId == that.thumbnailId || (this.thumbnailId != null && this.thumbnailId.equals(that.thumbnailId)))
            && (this.thumbnailUri == that.thumbnailUri || (this.thumbnailUri != null && this.thumbnailUri.equals(that.thumbnailUri)))
            && (this.overrideLink == that.overrideLink || (this.overrideLink != null && this.overrideLink.equals(that.overrideLink)))
            && (this.searchable == that.searchable || (this.searchable != null && this.searchable.equals(that.searchable)))
            && (this.contextMenuUrl == that.contextMenuUrl || (this.contextMenuUrl != null && this.contextMenuUrl.equals(that.contextMenuUrl)));
    }

    @Override
    public int hashCode() {
        // Seed, then for each field XOR its hash and multiply by a fixed constant, with a null
        // optional field contributing 0. equals compares the same eight fields, so equal objects
        // get equal hashes. The multiply between steps means that swapping two field values
        // usually changes the result.
        int code = 16777619;
        code ^= this.id.hashCode();
        code *= 0x811c9dc5;
        code ^= this.title.hashCode();
        code *= 0x811c9dc5;
        code ^= (this.subtitle == null) ? 0 : this.subtitle.hashCode();
        code *= 0x811c9dc5;
        code ^= (this.thumbnailId == null) ? 0 : this.thumbnailId.hashCode();
        code *= 0x811c9dc5;
        code ^= (this.thumbnailUri == null) ? 0 : this.thumbnailUri.hashCode();
        code *= 0x811c9dc5;
        code ^= (this.overrideLink == null) ? 0 : this.overrideLink.hashCode();
        code *= 0x811c9dc5;
        code ^= (this.searchable == null) ? 0 : this.searchable.hashCode();
        code *= 0x811c9dc5;
        code ^= (this.contextMenuUrl == null) ? 0 : this.contextMenuUrl.hashCode();
        code *= 0x811c9dc5;
        return code;
    }

    @Override
    public String toString() {
        // String concatenation prints a null optional field as the text null.
        return "EventChild2{"
            + "id=" + id
            + ", title=" + title
            + ", subtitle=" + subtitle
            + ", thumbnailId=" + thumbnailId
            + ", thumbnailUri=" + thumbnailUri
            + ", overrideLink=" + overrideLink
            + ", searchable=" + searchable
            + ", contextMenuUrl=" + contextMenuUrl
            + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        // Delegates to the shared ADAPTER, so optional-field omission and field ids follow the
        // adapter's rules.
        ADAPTER.write(protocol, this);
    }
}
