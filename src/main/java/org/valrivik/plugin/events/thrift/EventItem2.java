/*
 * Models one event item as an immutable value of seventeen fields: nine strings, two nested
 * structs, two lists of nested structs, two flags and two reminder durations. Only id, details and
 * childrenPools are required: their builder setters reject null and Builder.build refuses to
 * finish without them. The item moves through an Android Parcel in one fixed order, or through a
 * Thrift protocol via ADAPTER, which writes fields 1 to 17 and hands nested values to the adapters
 * of EventThumbnailConfig2, EventItemDetails2, EventChild2 and EventChildConfig2. Lists set
 * through the builder are exposed as unmodifiable views.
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
 * An event item: its head, picture, details, body and child pools.
 */
public final class EventItem2 implements Struct, Parcelable {
    /**
     * Given to each readValue so the Parcel can find the classes of the nested structs and of the
     * list elements while restoring them.
     */
    private static final ClassLoader CLASS_LOADER = EventItem2.class.getClassLoader();

    /**
     * Rebuilds items through the private Parcel constructor; newArray only sizes an empty array.
     */
    public static final Parcelable.Creator<EventItem2> CREATOR = new Parcelable.Creator<EventItem2>() {
        @Override
        public EventItem2 createFromParcel(Parcel source) {
            return new EventItem2(source);
        }

        @Override
        public EventItem2[] newArray(int size) {
            return new EventItem2[size];
        }
    };

    /**
     * A single stateless codec for the Thrift form; write below delegates to it and readers call
     * its read methods.
     */
    public static final Adapter<EventItem2, Builder> ADAPTER = new EventItem2Adapter();

    /**
     * Required: the builder's setter and build both reject null, so any item from the builder has
     * one.
     */
    public final String id;

    public final String title;

    public final String subtitle;

    public final String barTitle;

    public final String thumbnailId;

    /**
     * Optional nested struct, encoded by its own adapter as field 6.
     */
    public final EventThumbnailConfig2 thumbnailConfig;

    public final String pictureId;

    /**
     * Required list, never null after build; it may be empty, since only null is rejected.
     */
    public final List<EventItemDetails2> details;

    public final String htmlBody;

    /**
     * Required like details, with EventChild2 elements; an empty list is accepted.
     */
    public final List<EventChild2> childrenPools;

    /**
     * Encoded through EventChildConfig2.ADAPTER as field 11 and left null when not sent.
     */
    public final EventChildConfig2 childrenConfig;

    /**
     * Null means not sent, which is distinct from false; unboxing a null flag throws
     * NullPointerException.
     */
    public final Boolean allowReordering;

    public final Boolean allowMarkFavorite;

    public final String searchUrl;

    public final String contextMenuUrl;

    /**
     * Set when the item can have a reminder.
     */
    public final Long reminderLimitInSeconds;

    /**
     * The reminder set for this user, in seconds before the start.
     */
    public final Long scheduledReminderInSeconds;

    /**
     * The List casts are unchecked, which the annotation silences; element types are not verified
     * while reading.
     */
    @SuppressWarnings("unchecked")
    private EventItem2(Parcel in) {
        // Restores the seventeen values in writeToParcel's order; adding a field means inserting
        // it at the same position in both places, or every later value lands in the wrong field.
        this.id = (String) in.readValue(CLASS_LOADER);
        this.title = (String) in.readValue(CLASS_LOADER);
        this.subtitle = (String) in.readValue(CLASS_LOADER);
        this.barTitle = (String) in.readValue(CLASS_LOADER);
        this.thumbnailId = (String) in.readValue(CLASS_LOADER);
        this.thumbnailConfig = (EventThumbnailConfig2) in.readValue(CLASS_LOADER);
        this.pictureId = (String) in.readValue(CLASS_LOADER);
        this.details = (List<EventItemDetails2>) in.readValue(CLASS_LOADER);
        this.htmlBody = (String) in.readValue(CLASS_LOADER);
        this.childrenPools = (List<EventChild2>) in.readValue(CLASS_LOADER);
        this.childrenConfig = (EventChildConfig2) in.readValue(CLASS_LOADER);
        this.allowReordering = (Boolean) in.readValue(CLASS_LOADER);
        this.allowMarkFavorite = (Boolean) in.readValue(CLASS_LOADER);
        this.searchUrl = (String) in.readValue(CLASS_LOADER);
        this.contextMenuUrl = (String) in.readValue(CLASS_LOADER);
        this.reminderLimitInSeconds = (Long) in.readValue(CLASS_LOADER);
        this.scheduledReminderInSeconds = (Long) in.readValue(CLASS_LOADER);
    }

    /**
     * Copies the builder's values into final fields; the two lists are wrapped, everything else is
     * taken as is.
     */
    private EventItem2(Builder builder) {
        this.id = builder.id;
        this.title = builder.title;
        this.subtitle = builder.subtitle;
        this.barTitle = builder.barTitle;
        this.thumbnailId = builder.thumbnailId;
        this.thumbnailConfig = builder.thumbnailConfig;
        this.pictureId = builder.pictureId;
        // unmodifiableList is a view over the builder's list, not a copy: callers cannot add or
        // remove through the item, but changes made to the original list object afterwards still
        // show through it.
        this.details = builder.details == null ? null : Collections.unmodifiableList(builder.details);
        this.htmlBody = builder.htmlBody;
        this.childrenPools = builder.childrenPools == null ? null : Collections.unmodifiableList(builder.childrenPools);
        this.childrenConfig = builder.childrenConfig;
        this.allowReordering = builder.allowReordering;
        this.allowMarkFavorite = builder.allowMarkFavorite;
        this.searchUrl = builder.searchUrl;
        this.contextMenuUrl = builder.contextMenuUrl;
        this.reminderLimitInSeconds = builder.reminderLimitInSeconds;
        this.scheduledReminderInSeconds = builder.scheduledReminderInSeconds;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here is the contract with the Parcel constructor. writeValue tags each value with
        // its type, so nested Parcelable structs, lists and nulls all round-trip.
        dest.writeValue(id);
        dest.writeValue(title);
        dest.writeValue(subtitle);
        dest.writeValue(barTitle);
        dest.writeValue(thumbnailId);
        dest.writeValue(thumbnailConfig);
        dest.writeValue(pictureId);
        dest.writeValue(details);
        dest.writeValue(htmlBody);
        dest.writeValue(childrenPools);
        dest.writeValue(childrenConfig);
        dest.writeValue(allowReordering);
        dest.writeValue(allowMarkFavorite);
        dest.writeValue(searchUrl);
        dest.writeValue(contextMenuUrl);
        dest.writeValue(reminderLimitInSeconds);
        dest.writeValue(scheduledReminderInSeconds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        // A field matches when both sides are null or equals agrees. Lists compare element by
        // element in order, so the same details in another order make two items unequal, while an
        // unmodifiable view equals a plain list holding the same elements.
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof EventItem2)) return false;
        EventItem2 o = (EventItem2) other;
        return (this.id == o.id || (this.id != null && this.id.equals(o.id)))
            && (this.title == o.title || (this.title != null && this.title.equals(o.title)))
            && (this.subtitle == o.subtitle || (this.subtitle != null && this.subtitle.equals(o.subtitle)))
            && (this.barTitle == o.barTitle || (this.barTitle != null && this.barTitle.equals(o.barTitle)))
            && (this.thumbnailId == o.thumbnailId || (this.thumbnailId != null && this.thumbnailId.equals(o.thumbnailId)))
            && (this.thumbnailConfig == o.thumbnailConfig || (this.thumbnailConfig != null && this.thumbnailConfig.equals(o.thumbnailConfig)))
            && (this.pictureId == o.pictureId || (this.pictureId != null && this.pictureId.equals(o.pictureId)))
            && (this.details == o.details || (this.details != null && this.details.equals(o.details)))
            && (this.htmlBody == o.htmlBody || (this.htmlBody != null && this.htmlBody.equals(o.htmlBody)))
            && (this.childrenPools == o.childrenPools || (this.childrenPools != null && this.childrenPools.equals(o.childrenPools)))
            && (this.childrenConfig == o.childrenConfig || (this.childrenConfig != null && this.childrenConfig.equals(o.childrenConfig)))
            && (this.allowReordering == o.allowReordering || (this.allowReordering != null && this.allowReordering.equals(o.allowReordering)))
            && (this.allowMarkFavorite == o.allowMarkFavorite || (this.allowMarkFavorite != null && this.allowMarkFavorite.equals(o.allowMarkFavorite)))
            && (this.searchUrl == o.searchUrl || (this.searchUrl != null && this.searchUrl.equals(o.searchUrl)))
            && (this.contextMenuUrl == o.contextMenuUrl || (this.contextMenuUrl != null && this.contextMenuUrl.equals(o.contextMenuUrl)))
            && (this.reminderLimitInSeconds == o.reminderLimitInSeconds || (this.reminderLimitInSeconds != null && this.reminderLimitInSeconds.equals(o.reminderLimitInSeconds)))
            && (this.scheduledReminderInSeconds == o.scheduledReminderInSeconds || (this.scheduledReminderInSeconds != null && this.scheduledReminderInSeconds.equals(o.scheduledReminderInSeconds)));
    }

    @Override
    public int hashCode() {
        // Folds all seventeen fields in order: XOR each field's hash in, null as 0, then multiply
        // with wrapping. List hashes depend on element order, matching equals, and an empty list
        // hashes to 1, not 0, so an empty details list and a null one give different hashes.
        int hashCode = 16777619;
        hashCode = (hashCode ^ (this.id == null ? 0 : this.id.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.title == null ? 0 : this.title.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.subtitle == null ? 0 : this.subtitle.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.barTitle == null ? 0 : this.barTitle.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.thumbnailId == null ? 0 : this.thumbnailId.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.thumbnailConfig == null ? 0 : this.thumbnailConfig.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.pictureId == null ? 0 : this.pictureId.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.details == null ? 0 : this.details.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.htmlBody == null ? 0 : this.htmlBody.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.childrenPools == null ? 0 : this.childrenPools.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.childrenConfig == null ? 0 : this.childrenConfig.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.allowReordering == null ? 0 : this.allowReordering.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.allowMarkFavorite == null ? 0 : this.allowMarkFavorite.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.searchUrl == null ? 0 : this.searchUrl.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.contextMenuUrl == null ? 0 : this.contextMenuUrl.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.reminderLimitInSeconds == null ? 0 : this.reminderLimitInSeconds.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.scheduledReminderInSeconds == null ? 0 : this.scheduledReminderInSeconds.hashCode())) * 0x811c9dc5;
        return hashCode;
    }

    @Override
    public String toString() {
        // Nested structs and lists print through their own toString, and htmlBody is included in
        // full, so the string can grow as large as the item.
        return "EventItem2{"
            + "id=" + id
            + ", title=" + title
            + ", subtitle=" + subtitle
            + ", barTitle=" + barTitle
            + ", thumbnailId=" + thumbnailId
            + ", thumbnailConfig=" + thumbnailConfig
            + ", pictureId=" + pictureId
            + ", details=" + details
            + ", htmlBody=" + htmlBody
            + ", childrenPools=" + childrenPools
            + ", childrenConfig=" + childrenConfig
            + ", allowReordering=" + allowReordering
            + ", allowMarkFavorite=" + allowMarkFavorite
            + ", searchUrl=" + searchUrl
            + ", contextMenuUrl=" + contextMenuUrl
            + ", reminderLimitInSeconds=" + reminderLimitInSeconds
            + ", scheduledReminderInSeconds=" + scheduledReminderInSeconds
            + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        // Serialization lives in the adapter; the instance only hands itself over.
        ADAPTER.write(protocol, this);
    }

    /**
     * Writes each field only when it is non-null and reads fields back by id; ids 1 to 17 and
     * their wire types must agree in both directions, because the reader skips any field whose
     * type differs.
     */
    private static final class EventItem2Adapter implements Adapter<EventItem2, Builder> {
        @Override
        public void write(Protocol protocol, EventItem2 struct) throws IOException {
            protocol.writeStructBegin("EventItem2");
            // id is guarded like the optional fields, but build guarantees it, so items from the
            // builder always carry field 1.
            if (struct.id != null) {
                protocol.writeFieldBegin("id", 1, TType.STRING);
                protocol.writeString(struct.id);
                protocol.writeFieldEnd();
            }
            if (struct.title != null) {
                protocol.writeFieldBegin("title", 2, TType.STRING);
                protocol.writeString(struct.title);
                protocol.writeFieldEnd();
            }
            if (struct.subtitle != null) {
                protocol.writeFieldBegin("subtitle", 3, TType.STRING);
                protocol.writeString(struct.subtitle);
                protocol.writeFieldEnd();
            }
            if (struct.barTitle != null) {
                protocol.writeFieldBegin("barTitle", 4, TType.STRING);
                protocol.writeString(struct.barTitle);
                protocol.writeFieldEnd();
            }
            if (struct.thumbnailId != null) {
                protocol.writeFieldBegin("thumbnailId", 5, TType.STRING);
                protocol.writeString(struct.thumbnailId);
                protocol.writeFieldEnd();
            }
            if (struct.thumbnailConfig != null) {
                // Nested struct: this side writes only the field header, and the inner adapter
                // writes the body, including its own STOP marker.
                protocol.writeFieldBegin("thumbnailConfig", 6, TType.STRUCT);
                EventThumbnailConfig2.ADAPTER.write(protocol, struct.thumbnailConfig);
                protocol.writeFieldEnd();
            }
            if (struct.pictureId != null) {
                protocol.writeFieldBegin("pictureId", 7, TType.STRING);
                protocol.writeString(struct.pictureId);
                protocol.writeFieldEnd();
            }
            if (struct.details != null) {
                // A list is framed by its element type and a count taken from size(), then each
                // element goes through the element adapter, so the reader knows how many structs
                // follow. An empty list still writes a header with count 0, and the reader gets an
                // empty list rather than a missing field.
                protocol.writeFieldBegin("details", 8, TType.LIST);
                protocol.writeListBegin(TType.STRUCT, struct.details.size());
                for (EventItemDetails2 item : struct.details) {
                    EventItemDetails2.ADAPTER.write(protocol, item);
                }
                protocol.writeListEnd();
                protocol.writeFieldEnd();
            }
            if (struct.htmlBody != null) {
                protocol.writeFieldBegin("htmlBody", 9, TType.STRING);
                protocol.writeString(struct.htmlBody);
                protocol.writeFieldEnd();
            }
            if (struct.childrenPools != null) {
                protocol.writeFieldBegin("childrenPools", 10, TType.LIST);
                // Same framing as details, with EventChild2 elements.
                protocol.writeListBegin(TType.STRUCT, struct.childrenPools.size());
                for (EventChild2 item : struct.childrenPools) {
                    EventChild2.ADAPTER.write(protocol, item);
                }
                protocol.writeListEnd();
                protocol.writeFieldEnd();
            }
            if (struct.childrenConfig != null) {
                // Nested like thumbnailConfig, with EventChildConfig2's adapter writing the body.
                protocol.writeFieldBegin("childrenConfig", 11, TType.STRUCT);
                EventChildConfig2.ADAPTER.write(protocol, struct.childrenConfig);
                protocol.writeFieldEnd();
            }
            if (struct.allowReordering != null) {
                // Written only when set, so false goes out as a real field, distinct from absent.
                protocol.writeFieldBegin("allowReordering", 12, TType.BOOL);
                protocol.writeBool(struct.allowReordering);
                protocol.writeFieldEnd();
            }
            if (struct.allowMarkFavorite != null) {
                protocol.writeFieldBegin("allowMarkFavorite", 13, TType.BOOL);
                protocol.writeBool(struct.allowMarkFavorite);
                protocol.writeFieldEnd();
            }
            if (struct.searchUrl != null) {
                protocol.writeFieldBegin("searchUrl", 14, TType.STRING);
                protocol.writeString(struct.searchUrl);
                protocol.writeFieldEnd();
            }
            if (struct.contextMenuUrl != null) {
                protocol.writeFieldBegin("contextMenuUrl", 15, TType.STRING);
                protocol.writeString(struct.contextMenuUrl);
                protocol.writeFieldEnd();
            }
            if (struct.reminderLimitInSeconds != null) {
                // Both reminder values go out as 64-bit I64 fields, so second counts beyond the
                // int range are kept intact.
                protocol.writeFieldBegin("reminderLimitInSeconds", 16, TType.I64);
                protocol.writeI64(struct.reminderLimitInSeconds);
                protocol.writeFieldEnd();
            }
            if (struct.scheduledReminderInSeconds != null) {
                protocol.writeFieldBegin("scheduledReminderInSeconds", 17, TType.I64);
                protocol.writeI64(struct.scheduledReminderInSeconds);
                protocol.writeFieldEnd();
            }
            // The STOP marker ends the field list and is what ends the reader's loop.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public EventItem2 read(Protocol protocol) throws IOException {
            // A fresh Builder means nothing carries over from an earlier read.
            return read(protocol, new Builder());
        }

        @Override
        public EventItem2 read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            // Reads fields until STOP, in any order, routing each by id; a mismatched type or
            // unknown id is skipped with ProtocolUtil.skip, and a repeated id replaces the earlier
            // value. A builder passed in by a caller keeps its own values for ids the stream
            // omits.
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 1: {
                        // A field 1 sent with any other type is skipped, which leaves id unset and
                        // makes build fail at the end.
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
                            builder.title(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 3: {
                        if (field.typeId == TType.STRING) {
                            String value_;
                            value_ = protocol.readString();
                            builder.subtitle(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 4: {
                        if (field.typeId == TType.STRING) {
                            String value_;
                            value_ = protocol.readString();
                            builder.barTitle(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 5: {
                        if (field.typeId == TType.STRING) {
                            String value_;
                            value_ = protocol.readString();
                            builder.thumbnailId(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 6: {
                        if (field.typeId == TType.STRUCT) {
                            EventThumbnailConfig2 value_;
                            // The inner adapter reads the nested struct through its own STOP
                            // marker, so this loop next sees the following field header of the
                            // item.
                            value_ = EventThumbnailConfig2.ADAPTER.read(protocol);
                            builder.thumbnailConfig(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 7: {
                        if (field.typeId == TType.STRING) {
                            String value_;
                            value_ = protocol.readString();
                            builder.pictureId(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 8: {
                        if (field.typeId == TType.LIST) {
                            List<EventItemDetails2> value_;
                            // readListBegin gives the element count, and the loop reads exactly
                            // that many elements, e.g. count 3 means three EventItemDetails2
                            // reads. A negative count makes the ArrayList constructor throw
                            // IllegalArgumentException.
                            ListMetadata metadata = protocol.readListBegin();
                            value_ = new ArrayList<>(metadata.size);
                            for (int i = 0; i < metadata.size; i++) {
                                EventItemDetails2 item;
                                item = EventItemDetails2.ADAPTER.read(protocol);
                                value_.add(item);
                            }
                            protocol.readListEnd();
                            // The list goes to the builder as is, and build wraps it as an
                            // unmodifiable view.
                            builder.details(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 9: {
                        if (field.typeId == TType.STRING) {
                            String value_;
                            value_ = protocol.readString();
                            builder.htmlBody(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 10: {
                        if (field.typeId == TType.LIST) {
                            List<EventChild2> value_;
                            // Same count-driven loop as details, reading EventChild2 elements
                            // through their adapter.
                            ListMetadata metadata = protocol.readListBegin();
                            value_ = new ArrayList<>(metadata.size);
                            for (int i = 0; i < metadata.size; i++) {
                                EventChild2 item;
                                item = EventChild2.ADAPTER.read(protocol);
                                value_.add(item);
                            }
                            protocol.readListEnd();
                            builder.childrenPools(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 11: {
                        if (field.typeId == TType.STRUCT) {
                            EventChildConfig2 value_;
                            // Decoded in full by EventChildConfig2's adapter, which fails the
                            // whole read if its thumbnail style value is unknown.
                            value_ = EventChildConfig2.ADAPTER.read(protocol);
                            builder.childrenConfig(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 12: {
                        if (field.typeId == TType.BOOL) {
                            Boolean value_;
                            // Written only when set, so a false read here is a real value, not a
                            // default.
                            value_ = protocol.readBool();
                            builder.allowReordering(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 13: {
                        if (field.typeId == TType.BOOL) {
                            Boolean value_;
                            value_ = protocol.readBool();
                            builder.allowMarkFavorite(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 14: {
                        if (field.typeId == TType.STRING) {
                            String value_;
                            value_ = protocol.readString();
                            builder.searchUrl(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 15: {
                        if (field.typeId == TType.STRING) {
                            String value_;
                            value_ = protocol.readString();
                            builder.contextMenuUrl(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 16: {
                        if (field.typeId == TType.I64) {
                            Long value_;
                            // Any 64-bit value, negative included, is taken as sent.
                            value_ = protocol.readI64();
                            builder.reminderLimitInSeconds(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 17: {
                        if (field.typeId == TType.I64) {
                            Long value_;
                            value_ = protocol.readI64();
                            builder.scheduledReminderInSeconds(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    default: {
                        // Unknown ids are skipped whole, so the next field header is read from the
                        // right place.
                        ProtocolUtil.skip(protocol, field.typeId);
                    }
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // build enforces id, details and childrenPools, so a stream missing field 1, 8 or 10
            // ends in IllegalStateException; one that sent those fields with a wrong type fails
            // the same way, since they were skipped.
            return builder.build();
        }
    }

    /**
     * Holds mutable state before build; lists are kept by reference, not copied.
     */
    public static final class Builder implements StructBuilder<EventItem2> {
        private String id;

        private String title;

        private String subtitle;

        private String barTitle;

        private String thumbnailId;

        private EventThumbnailConfig2 thumbnailConfig;

        private String pictureId;

        private List<EventItemDetails2> details;

        private String htmlBody;

        private List<EventChild2> childrenPools;

        private EventChildConfig2 childrenConfig;

        private Boolean allowReordering;

        private Boolean allowMarkFavorite;

        private String searchUrl;

        private String contextMenuUrl;

        private Long reminderLimitInSeconds;

        private Long scheduledReminderInSeconds;

        public Builder() {
        }

        /**
         * Copies every reference; the lists are the item's unmodifiable views, so to change them
         * pass new lists to details or childrenPools. build then wraps the view once more.
         */
        public Builder(EventItem2 struct) {
            this.id = struct.id;
            this.title = struct.title;
            this.subtitle = struct.subtitle;
            this.barTitle = struct.barTitle;
            this.thumbnailId = struct.thumbnailId;
            this.thumbnailConfig = struct.thumbnailConfig;
            this.pictureId = struct.pictureId;
            this.details = struct.details;
            this.htmlBody = struct.htmlBody;
            this.childrenPools = struct.childrenPools;
            this.childrenConfig = struct.childrenConfig;
            this.allowReordering = struct.allowReordering;
            this.allowMarkFavorite = struct.allowMarkFavorite;
            this.searchUrl = struct.searchUrl;
            this.contextMenuUrl = struct.contextMenuUrl;
            this.reminderLimitInSeconds = struct.reminderLimitInSeconds;
            this.scheduledReminderInSeconds = struct.scheduledReminderInSeconds;
        }

        /**
         * Required: null fails at once with NullPointerException, an earlier and more direct error
         * than build's check.
         */
        public Builder id(String val) {
            if (val == null) {
                throw new NullPointerException("Required field 'id' cannot be null");
            }
            id = val;
            return this;
        }

        /**
         * Optional setters accept null, which clears the field and keeps it out of the Thrift
         * output.
         */
        public Builder title(String val) {
            title = val;
            return this;
        }

        public Builder subtitle(String val) {
            subtitle = val;
            return this;
        }

        public Builder barTitle(String val) {
            barTitle = val;
            return this;
        }

        public Builder thumbnailId(String val) {
            thumbnailId = val;
            return this;
        }

        public Builder thumbnailConfig(EventThumbnailConfig2 val) {
            thumbnailConfig = val;
            return this;
        }

        public Builder pictureId(String val) {
            pictureId = val;
            return this;
        }

        /**
         * Required list: an empty list passes, and only null is rejected.
         */
        public Builder details(List<EventItemDetails2> val) {
            if (val == null) {
                throw new NullPointerException("Required field 'details' cannot be null");
            }
            details = val;
            return this;
        }

        public Builder htmlBody(String val) {
            htmlBody = val;
            return this;
        }

        /**
         * Required like details, with the same null rule.
         */
        public Builder childrenPools(List<EventChild2> val) {
            if (val == null) {
                throw new NullPointerException("Required field 'childrenPools' cannot be null");
            }
            childrenPools = val;
            return this;
        }

        public Builder childrenConfig(EventChildConfig2 val) {
            childrenConfig = val;
            return this;
        }

        public Builder allowReordering(Boolean val) {
            allowReordering = val;
            return this;
        }

        public Builder allowMarkFavorite(Boolean val) {
            allowMarkFavorite = val;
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

        /**
         * Optional; null removes field 16 from the written struct.
         */
        public Builder reminderLimitInSeconds(Long val) {
            reminderLimitInSeconds = val;
            return this;
        }

        public Builder scheduledReminderInSeconds(Long val) {
            scheduledReminderInSeconds = val;
            return this;
        }

        @Override
        public EventItem2 build() {
            // Checks run in field order, so with all three missing the message names id.
            if (id == null) {
                throw new IllegalStateException("Required field 'id' is missing");
            }
            if (details == null) {
                throw new IllegalStateException("Required field 'details' is missing");
            }
            if (childrenPools == null) {
                throw new IllegalStateException("Required field 'childrenPools' is missing");
            }
            return new EventItem2(this);
        }

        @Override
        public void reset() {
            // Clears everything, required fields included, so build fails until id, details and
            // childrenPools are set again; items already built keep their own values.
            id = null;
            title = null;
            subtitle = null;
            barTitle = null;
            thumbnailId = null;
            thumbnailConfig = null;
            pictureId = null;
            details = null;
            htmlBody = null;
            childrenPools = null;
            childrenConfig = null;
            allowReordering = null;
            allowMarkFavorite = null;
            searchUrl = null;
            contextMenuUrl = null;
            reminderLimitInSeconds = null;
            scheduledReminderInSeconds = null;
        }
    }
}
