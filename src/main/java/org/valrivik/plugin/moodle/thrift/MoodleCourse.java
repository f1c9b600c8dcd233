/*
 * Represents a course with a required id and title and an optional subtitle and tracking id, all
 * strings. It converts to and from Thrift protocols and Android parcels. Instances come only from
 * Builder: its setters reject null for the two required fields, and build() refuses to finish
 * while either is missing. The adapter always writes fields 1 and 2 and writes 3 and 4 only when
 * non-null. Its read loop fills a fresh or supplied Builder by field id, skipping anything unknown
 * or mistyped, then calls build().
 */
package org.valrivik.plugin.moodle.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

/**
 * The course object.
 */
public final class MoodleCourse implements Struct, Parcelable {
    /**
     * A single shared adapter used by write() and for decoding, so the field ids and types are
     * defined in one place.
     */
    public static final Adapter<MoodleCourse, Builder> ADAPTER = new MoodleCourseAdapter();
    /**
     * Class loader passed to Parcel.readValue when rebuilding the four string fields.
     */
    private static final ClassLoader CLASS_LOADER = MoodleCourse.class.getClassLoader();
    /** The ID of the course */
    public final String id;

    /** The title of the course */
    public final String title;

    public final String subtitle;

    public final String trackingId;

    /**
     * Copies the builder's values; reached only through build(), which has already checked id and
     * title.
     */
    private MoodleCourse(Builder builder) {
        this.id = builder.id;
        this.title = builder.title;
        this.subtitle = builder.subtitle;
        this.trackingId = builder.trackingId;
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    /**
     * Android uses this to rebuild courses from parcels, including arrays of them through
     * newArray.
     */
    public static final Parcelable.Creator<MoodleCourse> CREATOR = new Parcelable.Creator<MoodleCourse>() {
        public MoodleCourse createFromParcel(Parcel source) {
            return new MoodleCourse(source);
        }

        @Override
        public MoodleCourse[] newArray(int size) {
            return new MoodleCourse[size];
        }
    };

    /**
     * Reads in the fixed order id, title, subtitle, trackingId, casting each value to String; this
     * order must match writeToParcel exactly.
     */
    private MoodleCourse(Parcel in) {
        this.id = (String)in.readValue(CLASS_LOADER);
        this.title = (String)in.readValue(CLASS_LOADER);
        this.subtitle = (String)in.readValue(CLASS_LOADER);
        this.trackingId = (String)in.readValue(CLASS_LOADER);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps nulls, so optional fields round-trip as null through the parcel.
        dest.writeValue(id);
        dest.writeValue(title);
        dest.writeValue(subtitle);
        dest.writeValue(trackingId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof MoodleCourse)) return false;
        MoodleCourse o = (MoodleCourse)other;
        // id and title are compared directly; subtitle and trackingId may be null, so identity
        // covers both-null and the null check guards the call. For example, two courses with equal
        // id and title, one with subtitle null and one with subtitle "A", are unequal.
        return (this.id == o.id || this.id.equals(o.id))
                && (this.title == o.title || this.title.equals(o.title))
                && (this.subtitle == o.subtitle || this.subtitle != null && this.subtitle.equals(o.subtitle))
                && (this.trackingId == o.trackingId || this.trackingId != null && this.trackingId.equals(o.trackingId));
    }

    @Override
    public int hashCode() {
        // Each field is XORed in and then multiplied by a fixed constant. A null optional field
        // contributes 0, matching equals, and because order matters, swapping the subtitle and
        // trackingId values generally changes the hash.
        int hashCode = 16777619;
        hashCode = (hashCode ^ id.hashCode()) * (int) 2166136261L;
        hashCode = (hashCode ^ title.hashCode()) * (int) 2166136261L;
        hashCode = (hashCode ^ (subtitle == null ? 0 : subtitle.hashCode())) * (int) 2166136261L;
        hashCode = (hashCode ^ (trackingId == null ? 0 : trackingId.hashCode())) * (int) 2166136261L;
        return hashCode;
    }

    @Override
    public String toString() {
        return "MoodleCourse{"
                + "id=" + id
                + ", title=" + title
                + ", subtitle=" + subtitle
                + ", trackingId=" + trackingId
                + "}";
    }

    public static final class Builder implements StructBuilder<MoodleCourse> {
        private String id;

        private String title;

        private String subtitle;

        private String trackingId;

        public Builder() {
        }

        /**
         * Copies all four values so a caller can change one and rebuild.
         */
        public Builder(MoodleCourse toCopy) {
            this.id = toCopy.id;
            this.title = toCopy.title;
            this.subtitle = toCopy.subtitle;
            this.trackingId = toCopy.trackingId;

        }

        /**
         * Null is rejected when set, so a required field can only go back to null through reset().
         */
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

        /**
         * Optional; null is accepted and means field 3 is left out on write.
         */
        public Builder subtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        /**
         * Optional; null means field 4 is left out on write.
         */
        public Builder trackingId(String trackingId) {
            this.trackingId = trackingId;
            return this;
        }

        @Override
        public MoodleCourse build() {
            // Checks run in field order, so a builder missing both id and title reports id.
            if (this.id == null) {
                throw new IllegalStateException("Required field 'id' is missing");
            }
            if (this.title == null) {
                throw new IllegalStateException("Required field 'title' is missing");
            }
            return new MoodleCourse(this);
        }

        @Override
        public void reset() {
            this.id = null;
            this.title = null;
            this.subtitle = null;
            this.trackingId = null;
        }
    }

    private static final class MoodleCourseAdapter implements Adapter<MoodleCourse, Builder> {
        @Override
        public void write(Protocol protocol, MoodleCourse struct) throws IOException {
            protocol.writeStructBegin("MoodleCourse");
            // Type 11 is the Thrift string type; id and title are written unconditionally because
            // build() guarantees they are non-null.
            protocol.writeFieldBegin("id", 1, (byte) 11);
            protocol.writeString(struct.id);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("title", 2, (byte) 11);
            protocol.writeString(struct.title);
            protocol.writeFieldEnd();
            // Optional strings are written only when present, so when read into a fresh Builder a
            // missing field decodes back to null.
            if (struct.subtitle != null) {
                protocol.writeFieldBegin("subtitle", 3, (byte) 11);
                protocol.writeString(struct.subtitle);
                protocol.writeFieldEnd();
            }
            if (struct.trackingId != null) {
                protocol.writeFieldBegin("trackingId", 4, (byte) 11);
                protocol.writeString(struct.trackingId);
                protocol.writeFieldEnd();
            }
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public MoodleCourse read(Protocol protocol) throws IOException {
            // A new Builder means no earlier values carry over. The two-argument form reads into
            // whatever the caller's builder already holds, and fields absent from the stream keep
            // those values.
            return read(protocol, new Builder());
        }

        @Override
        public MoodleCourse read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            // Loops one field at a time until the stop marker (type 0); fields may come in any
            // order.
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == 0) {
                    break;
                }
                switch (field.fieldId) {
                    case 1:
                        // A field 1 whose type is not string is skipped, leaving id unset, so
                        // build() fails unless a string field 1 also arrives.
                        if (field.typeId == 11) {
                            String temp1 = protocol.readString();
                            builder.id(temp1);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 2:
                        if (field.typeId == 11) {
                            String temp2 = protocol.readString();
                            builder.title(temp2);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 3:
                        // A mistyped subtitle, such as one sent as an i32, is skipped and the
                        // builder's subtitle stays as it was.
                        if (field.typeId == 11) {
                            String temp3 = protocol.readString();
                            builder.subtitle(temp3);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 4:
                        if (field.typeId == 11) {
                            String temp4 = protocol.readString();
                            builder.trackingId(temp4);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    // Ids other than 1 to 4 are skipped, so extra fields in the stream do not stop
                    // decoding.
                    default:
                        ProtocolUtil.skip(protocol, field.typeId);
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // Throws IllegalStateException if the stream never supplied a valid id or title.
            return builder.build();
        }
    }
}
