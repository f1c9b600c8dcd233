/*
 * Describes a named link with a required name and url and an optional trackingId that may be null.
 * The Builder's name and url setters throw on null, build() checks both again, and trackingId
 * passes through unchecked. The adapter writes field 3 only when trackingId is set, and the reader
 * fills a Builder field by field, skipping unknown ids or mismatched types, then builds after
 * STOP. The Parcel form writes the three values in a fixed order that the Parcel constructor reads
 * back in the same order; equals and hashCode treat trackingId as nullable.
 */
package org.valrivik.plugin.moodle.thrift;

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

public final class MoodleUrl2 implements Struct, Parcelable {
    public static final Adapter<MoodleUrl2, Builder> ADAPTER = new MoodleUrl2Adapter();

    public static final Creator<MoodleUrl2> CREATOR = new Creator<MoodleUrl2>() {
        @Override
        public MoodleUrl2 createFromParcel(final Parcel in) {
            return new MoodleUrl2(in);
        }

        @Override
        public MoodleUrl2[] newArray(final int size) {
            return new MoodleUrl2[size];
        }
    };

    private static final ClassLoader CLASS_LOADER = MoodleUrl2.class.getClassLoader();


    public final String name;

    public final String url;

    public final String trackingId;

    /**
     * The order must match writeToParcel: name, url, trackingId; a mismatch would silently put
     * values in the wrong fields.
     */
    private MoodleUrl2(final Parcel in) {
        this.name = (String) in.readValue(CLASS_LOADER);
        this.url = (String) in.readValue(CLASS_LOADER);
        this.trackingId = (String) in.readValue(CLASS_LOADER);
    }

    private MoodleUrl2(final Builder builder) {
        this.name = builder.name;
        this.url = builder.url;
        this.trackingId = builder.trackingId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeValue(name);
        dest.writeValue(url);
        dest.writeValue(trackingId);
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }

        if (other == null) {
            return false;
        }

        if (!(other instanceof MoodleUrl2)) {
            return false;
        }

        final MoodleUrl2 that = (MoodleUrl2) other;

        // name and url use plain equals; trackingId adds a null guard, so two nulls match through
        // ==, and a null on only one side gives false either way.
        return (this.name == that.name || this.name.equals(that.name))
                && (this.url == that.url || this.url.equals(that.url))
                && (this.trackingId == that.trackingId || (this.trackingId != null && this.trackingId.equals(that.trackingId)));
    }

    @Override
    public int hashCode() {
        // Each field's hash is XORed in and then multiplied, so field order affects the result; a
        // null trackingId contributes 0 before the last multiply.
        int hashCode = 0x01000193;

        hashCode ^= this.name.hashCode();
        hashCode *= 0x811c9dc5;

        hashCode ^= this.url.hashCode();
        hashCode *= 0x811c9dc5;

        hashCode ^= (this.trackingId == null ? 0 : this.trackingId.hashCode());
        hashCode *= 0x811c9dc5;

        return hashCode;
    }

    @Override
    public String toString() {
        return "MoodleUrl2{name=" + name + ", url=" + url + ", trackingId=" + trackingId + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    public static final class Builder implements StructBuilder<MoodleUrl2> {
        private String name;

        private String url;

        private String trackingId;

        public Builder() {
        }

        /**
         * Copies all three fields, including a null trackingId, so a modified copy keeps whatever
         * was absent.
         */
        public Builder(final MoodleUrl2 struct) {
            this.name = struct.name;
            this.url = struct.url;
            this.trackingId = struct.trackingId;
        }

        public Builder name(final String name) {
            if (name == null) {
                throw new NullPointerException("Required field 'name' cannot be null");
            }

            this.name = name;
            return this;
        }

        public Builder url(final String url) {
            if (url == null) {
                throw new NullPointerException("Required field 'url' cannot be null");
            }

            this.url = url;
            return this;
        }

        /**
         * No null check because trackingId is optional; passing null clears a value set earlier.
         */
        public Builder trackingId(final String trackingId) {
            this.trackingId = trackingId;
            return this;
        }

        @Override
        public MoodleUrl2 build() {
            // Only name and url are required; a missing trackingId is accepted.
            if (name == null) {
                throw new IllegalStateException("Required field 'name' is missing");
            }

            if (url == null) {
                throw new IllegalStateException("Required field 'url' is missing");
            }

            return new MoodleUrl2(this);
        }

        @Override
        public void reset() {
            this.name = null;
            this.url = null;
            this.trackingId = null;
        }
    }

    private static final class MoodleUrl2Adapter implements Adapter<MoodleUrl2, Builder> {
        @Override
        public void write(Protocol protocol, MoodleUrl2 struct) throws IOException {
            protocol.writeStructBegin("MoodleUrl2");
            protocol.writeFieldBegin("name", 1, TType.STRING);
            protocol.writeString(struct.name);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("url", 2, TType.STRING);
            protocol.writeString(struct.url);
            protocol.writeFieldEnd();
            // Field 3 is omitted when trackingId is null, so a reader sees no field 3 and its
            // Builder leaves trackingId null.
            if (struct.trackingId != null) {
                protocol.writeFieldBegin("trackingId", 3, TType.STRING);
                protocol.writeString(struct.trackingId);
                protocol.writeFieldEnd();
            }
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public MoodleUrl2 read(Protocol protocol) throws IOException {
            return read(protocol, new Builder());
        }

        @Override
        public MoodleUrl2 read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();

            while (true) {
                final FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }

                // For example, a message with string fields 1 and 2 plus an unknown id 4 yields
                // name and url set, id 4 skipped and trackingId null.
                switch (field.fieldId) {
                    case 1: {
                        if (field.typeId == TType.STRING) {
                            final String name = protocol.readString();
                            builder.name(name);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }

                    case 2: {
                        if (field.typeId == TType.STRING) {
                            final String url = protocol.readString();
                            builder.url(url);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }

                    // Optional field: if it is absent or has the wrong type, trackingId simply
                    // stays null and build() still succeeds.
                    case 3: {
                        if (field.typeId == TType.STRING) {
                            final String trackingId = protocol.readString();
                            builder.trackingId(trackingId);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }

                    default: {
                        // Skips unknown ids so the next readFieldBegin starts at a real header.
                        ProtocolUtil.skip(protocol, field.typeId);
                        break;
                    }
                }

                protocol.readFieldEnd();
            }

            protocol.readStructEnd();

            // Throws IllegalStateException if a string field 1 or 2 never arrived before STOP.
            return builder.build();
        }
    }
}
