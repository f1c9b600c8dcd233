/*
 * Holds one immutable Thrift record made of a title, an optional subtitle, a session type, a
 * full-day flag, start and end values, a list of session details and an optional tap URL. The
 * record can cross Android process boundaries as a Parcelable and can be written to or read from a
 * Thrifty Protocol. Builder collects the fields and rejects nulls for required ones, and build()
 * refuses to create an instance while any of them is unset. StudyPeriod2Adapter writes each field
 * under its Thrift id and reads fields back in any order into a Builder. The parcel constructor
 * and writeToParcel must keep the same field order, because parcel values are read by position.
 */
package org.valrivik.plugin.isacademia.thrift;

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

public final class StudyPeriod2 implements Struct, Parcelable {
    /**
     * Passed to Parcel.readValue so it can load the classes of the SessionType and SessionDetails
     * values it rebuilds.
     */
    private static final ClassLoader CLASS_LOADER = StudyPeriod2.class.getClassLoader();

    public final String title;

    public final String subtitle;

    public final SessionType type;

    public final Boolean fullDay;

    /**
     * Boxed so the Builder can use null to mean unset; on the wire this and eventEnd are Thrift
     * i64 values.
     */
    public final Long eventStart;

    public final Long eventEnd;

    /**
     * When built through Builder this is an unmodifiable view; when rebuilt from a Parcel it is
     * whatever list readValue returns.
     */
    public final List<SessionDetails> details;

    public final String onTapUrl;

    public static final Parcelable.Creator<StudyPeriod2> CREATOR = new Parcelable.Creator<StudyPeriod2>() {
        @Override
        public StudyPeriod2 createFromParcel(Parcel parcel) {
            return new StudyPeriod2(parcel);
        }

        @Override
        public StudyPeriod2[] newArray(int size) {
            return new StudyPeriod2[size];
        }
    };

    public static final Adapter<StudyPeriod2, Builder> ADAPTER = new StudyPeriod2Adapter();

    /**
     * Reads the eight values in exactly the order writeToParcel writes them; swapping any two on
     * one side only would put values into the wrong fields or fail a cast. Unlike Builder.build,
     * no required-field checks run here.
     */
    private StudyPeriod2(Parcel parcel) {
        this.title = (String) parcel.readValue(CLASS_LOADER);
        this.subtitle = (String) parcel.readValue(CLASS_LOADER);
        this.type = (SessionType) parcel.readValue(CLASS_LOADER);
        this.fullDay = (Boolean) parcel.readValue(CLASS_LOADER);
        this.eventStart = (Long) parcel.readValue(CLASS_LOADER);
        this.eventEnd = (Long) parcel.readValue(CLASS_LOADER);
        // Unchecked cast: readValue returns a raw List whose elements are rebuilt with
        // CLASS_LOADER.
        this.details = (List<SessionDetails>) parcel.readValue(CLASS_LOADER);
        this.onTapUrl = (String) parcel.readValue(CLASS_LOADER);
    }

    private StudyPeriod2(Builder builder) {
        this.title = builder.title;
        this.subtitle = builder.subtitle;
        this.type = builder.type;
        this.fullDay = builder.fullDay;
        this.eventStart = builder.eventStart;
        this.eventEnd = builder.eventEnd;
        // unmodifiableList returns a view, not a copy, so later changes to the list given to
        // Builder.details still show through this field.
        this.details = Collections.unmodifiableList(builder.details);
        this.onTapUrl = builder.onTapUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.title);
        dest.writeValue(this.subtitle);
        dest.writeValue(this.type);
        dest.writeValue(this.fullDay);
        dest.writeValue(this.eventStart);
        dest.writeValue(this.eventEnd);
        dest.writeValue(this.details);
        dest.writeValue(this.onTapUrl);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof StudyPeriod2)) return false;
        StudyPeriod2 that = (StudyPeriod2) other;
        // Compares field by field; the reference check on each pair first makes two nulls equal,
        // which matters for the optional subtitle and onTapUrl.
        return (this.title == that.title || this.title.equals(that.title))
            && (this.subtitle == that.subtitle || (this.subtitle != null && this.subtitle.equals(that.subtitle)))
            && (this.type == that.type || this.type.equals(that.type))
            && (this.fullDay == that.fullDay || this.fullDay.equals(that.fullDay))
            && (this.eventStart == that.eventStart || this.eventStart.equals(that.eventStart))
            && (this.eventEnd == that.eventEnd || this.eventEnd.equals(that.eventEnd))
            && (this.details == that.details || this.details.equals(that.details))
            && (this.onTapUrl == that.onTapUrl || (this.onTapUrl != null && this.onTapUrl.equals(that.onTapUrl)));
    }

    @Override
    public int hashCode() {
        // FNV-style mixing of all fields
        int code = 16777619;
        // Each step XORs in one field's hash, then multiplies by the prime, wrapping on int
        // overflow, so the same values in a different field order give a different result. A null
        // subtitle or onTapUrl contributes 0 before the multiply.
        code ^= this.title.hashCode();
        code *= 0x811c9dc5;
        code ^= (this.subtitle == null) ? 0 : this.subtitle.hashCode();
        code *= 0x811c9dc5;
        code ^= this.type.hashCode();
        code *= 0x811c9dc5;
        code ^= this.fullDay.hashCode();
        code *= 0x811c9dc5;
        code ^= this.eventStart.hashCode();
        code *= 0x811c9dc5;
        code ^= this.eventEnd.hashCode();
        code *= 0x811c9dc5;
        code ^= this.details.hashCode();
        code *= 0x811c9dc5;
        code ^= (this.onTapUrl == null) ? 0 : this.onTapUrl.hashCode();
        code *= 0x811c9dc5;
        return code;
    }

    @Override
    public String toString() {
        return "StudyPeriod2{"
            + "title=" + title
            + ", " + "subtitle=" + subtitle
            + ", " + "type=" + type
            + ", " + "fullDay=" + fullDay
            + ", " + "eventStart=" + eventStart
            + ", " + "eventEnd=" + eventEnd
            + ", " + "details=" + details
            + ", " + "onTapUrl=" + onTapUrl
            + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        // Serialization goes through the shared ADAPTER, so this and direct ADAPTER.write calls
        // produce identical output.
        ADAPTER.write(protocol, this);
    }

    /**
     * Builder class for building StudyPeriod2 objects.
     */
    public static final class Builder implements StructBuilder<StudyPeriod2> {
        /**
         * Each builder field stays null until set, and build() uses null to detect a missing
         * required field.
         */
        private String title;

        private String subtitle;

        private SessionType type;

        private Boolean fullDay;

        private Long eventStart;

        private Long eventEnd;

        private List<SessionDetails> details;

        private String onTapUrl;

        public Builder() {
        }

        /**
         * Copies the fields of an existing instance for modification; details is shared by
         * reference, so build() wraps the same list in a fresh unmodifiable view.
         */
        public Builder(StudyPeriod2 struct) {
            this.title = struct.title;
            this.subtitle = struct.subtitle;
            this.type = struct.type;
            this.fullDay = struct.fullDay;
            this.eventStart = struct.eventStart;
            this.eventEnd = struct.eventEnd;
            this.details = struct.details;
            this.onTapUrl = struct.onTapUrl;
        }

        /**
         * Required setters throw NullPointerException at once on null, while build() throws
         * IllegalStateException for a required field that was never set.
         */
        public Builder title(String title) {
            if (title == null) {
                throw new NullPointerException("Required field 'title' cannot be null");
            }
            this.title = title;
            return this;
        }

        /**
         * Optional field: null is accepted and leaves subtitle out of the Thrift output.
         */
        public Builder subtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder type(SessionType type) {
            if (type == null) {
                throw new NullPointerException("Required field 'type' cannot be null");
            }
            this.type = type;
            return this;
        }

        public Builder fullDay(Boolean fullDay) {
            if (fullDay == null) {
                throw new NullPointerException("Required field 'fullDay' cannot be null");
            }
            this.fullDay = fullDay;
            return this;
        }

        public Builder eventStart(Long eventStart) {
            if (eventStart == null) {
                throw new NullPointerException("Required field 'eventStart' cannot be null");
            }
            this.eventStart = eventStart;
            return this;
        }

        public Builder eventEnd(Long eventEnd) {
            if (eventEnd == null) {
                throw new NullPointerException("Required field 'eventEnd' cannot be null");
            }
            this.eventEnd = eventEnd;
            return this;
        }

        /**
         * Stores the caller's list without copying; an empty list is allowed and passes the
         * required check in build().
         */
        public Builder details(List<SessionDetails> details) {
            if (details == null) {
                throw new NullPointerException("Required field 'details' cannot be null");
            }
            this.details = details;
            return this;
        }

        /**
         * Optional like subtitle; null means the adapter writes no field 8.
         */
        public Builder onTapUrl(String onTapUrl) {
            this.onTapUrl = onTapUrl;
            return this;
        }

        @Override
        public StudyPeriod2 build() {
            // Checks the six required fields in declaration order and reports only the first one
            // missing; subtitle and onTapUrl are never checked.
            if (title == null) {
                throw new IllegalStateException("Required field 'title' is missing");
            }
            if (type == null) {
                throw new IllegalStateException("Required field 'type' is missing");
            }
            if (fullDay == null) {
                throw new IllegalStateException("Required field 'fullDay' is missing");
            }
            if (eventStart == null) {
                throw new IllegalStateException("Required field 'eventStart' is missing");
            }
            if (eventEnd == null) {
                throw new IllegalStateException("Required field 'eventEnd' is missing");
            }
            if (details == null) {
                throw new IllegalStateException("Required field 'details' is missing");
            }
            return new StudyPeriod2(this);
        }

        @Override
        public void reset() {
            // Clears every field so the builder can be reused; build() then fails until the
            // required fields are set again.
            this.title = null;
            this.subtitle = null;
            this.type = null;
            this.fullDay = null;
            this.eventStart = null;
            this.eventEnd = null;
            this.details = null;
            this.onTapUrl = null;
        }
    }

    private static final class StudyPeriod2Adapter implements Adapter<StudyPeriod2, Builder> {
        @Override
        public void write(Protocol protocol, StudyPeriod2 struct) throws IOException {
            // Fields are written in declaration order, not id order, which is harmless because the
            // reader matches on the field id in each header.
            protocol.writeStructBegin("StudyPeriod2");
            protocol.writeFieldBegin("title", 1, TType.STRING);
            protocol.writeString(struct.title);
            protocol.writeFieldEnd();
            // Optional fields are written only when non-null, so a reader that never sees id 7
            // leaves subtitle null.
            if (struct.subtitle != null) {
                protocol.writeFieldBegin("subtitle", 7, TType.STRING);
                protocol.writeString(struct.subtitle);
                protocol.writeFieldEnd();
            }
            protocol.writeFieldBegin("type", 2, TType.STRUCT);
            SessionType.ADAPTER.write(protocol, struct.type);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("fullDay", 3, TType.BOOL);
            protocol.writeBool(struct.fullDay);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("eventStart", 4, TType.I64);
            protocol.writeI64(struct.eventStart);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("eventEnd", 5, TType.I64);
            protocol.writeI64(struct.eventEnd);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("details", 6, TType.LIST);
            // The list header carries the element type and count before the elements, and the
            // reader relies on this count to know how many structs follow.
            protocol.writeListBegin(TType.STRUCT, struct.details.size());
            for (SessionDetails details_item_elem : struct.details) {
                SessionDetails.ADAPTER.write(protocol, details_item_elem);
            }
            protocol.writeListEnd();
            protocol.writeFieldEnd();
            if (struct.onTapUrl != null) {
                protocol.writeFieldBegin("onTapUrl", 8, TType.STRING);
                protocol.writeString(struct.onTapUrl);
                protocol.writeFieldEnd();
            }
            // The stop marker ends the reader's loop; without it read() would keep reading past
            // this struct.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public StudyPeriod2 read(Protocol protocol, Builder builder) throws IOException {
            // Reads field headers until a STOP header. Each case accepts a field only when its
            // wire type matches the expected one; otherwise it skips the value, so a stream that
            // mismatches types or carries unknown ids stays aligned.
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                // Dispatch is by id, so fields may arrive in any order. For example, a field with
                // id 9 falls to default and is skipped without error.
                switch (field.fieldId) {
                    case 1: {
                        if (field.typeId == TType.STRING) {
                            String title = protocol.readString();
                            builder.title(title);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    case 7: {
                        if (field.typeId == TType.STRING) {
                            String subtitle = protocol.readString();
                            builder.subtitle(subtitle);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    case 2: {
                        if (field.typeId == TType.STRUCT) {
                            SessionType type = SessionType.ADAPTER.read(protocol);
                            builder.type(type);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    case 3: {
                        if (field.typeId == TType.BOOL) {
                            Boolean fullDay = protocol.readBool();
                            builder.fullDay(fullDay);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    case 4: {
                        if (field.typeId == TType.I64) {
                            Long eventStart = protocol.readI64();
                            builder.eventStart(eventStart);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    case 5: {
                        if (field.typeId == TType.I64) {
                            Long eventEnd = protocol.readI64();
                            builder.eventEnd(eventEnd);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    case 6: {
                        if (field.typeId == TType.LIST) {
                            ListMetadata list = protocol.readListBegin();
                            // Pre-sizes the list with the declared count and then reads exactly
                            // that many SessionDetails structs; a count of 0 yields an empty list
                            // that still passes build().
                            List<SessionDetails> details = new ArrayList<SessionDetails>(list.size);
                            for(int i = 0; i < list.size; i += 1) {
                                details.add(SessionDetails.ADAPTER.read(protocol));
                            }
                            protocol.readListEnd();
                            builder.details(details);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    case 8: {
                        if (field.typeId == TType.STRING) {
                            String onTapUrl = protocol.readString();
                            builder.onTapUrl(onTapUrl);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    default: {
                        ProtocolUtil.skip(protocol, field.typeId);
                        break;
                    }
                }
                // Called after every field, including skipped ones, to keep the protocol's field
                // framing balanced.
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // If a required field never appeared in the stream, for example id 4, build() throws
            // IllegalStateException rather than returning a partial record.
            return builder.build();
        }

        @Override
        public StudyPeriod2 read(Protocol protocol) throws IOException {
            // Uses a new Builder on each call so no values leak in from an earlier read.
            return read(protocol, new Builder());
        }
    }
}
