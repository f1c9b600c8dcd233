/*
 * Holds a person's display name and a link as an immutable pair of required strings. The pair can
 * be encoded on a Thrift protocol through the nested adapter and copied through an Android Parcel.
 * Every Thrift decode goes through the Builder: the adapter's read stores each field it
 * recognises, then build rejects the result if either string was never set. The setters refuse
 * null right away, so a field can only be missing if its setter was never called, and build
 * catches that case. MoodlePost2 embeds this type as its author and uses ADAPTER to encode and
 * decode it.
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

public final class MoodlePerson2 implements Struct, Parcelable {
    public static final Adapter<MoodlePerson2, Builder> ADAPTER = new MoodlePerson2Adapter();

    private static final ClassLoader CLASS_LOADER = MoodlePerson2.class.getClassLoader();

    /**
     * Required. build guarantees it is non-null for instances that build creates.
     */
    public final String userFullName;

    public final String url;

    private MoodlePerson2(Builder builder) {
        this.userFullName = builder.userFullName;
        this.url = builder.url;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof MoodlePerson2)) return false;
        MoodlePerson2 that = (MoodlePerson2) other;
        // Each field matches when the references are the same or equals holds, so two people with
        // the same name and url are equal no matter how they were made.
        return (this.userFullName == that.userFullName || this.userFullName.equals(that.userFullName))
            && (this.url == that.url || this.url.equals(that.url));
    }

    @Override
    public int hashCode() {
        // Same seed, XOR and multiply fold as the other structs, applied first to userFullName and
        // then to url, so the order of the fields feeds into the result.
        int hashCode = 16777619;
        hashCode ^= userFullName.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= url.hashCode();
        hashCode *= 0x811c9dc5;
        return hashCode;
    }

    @Override
    public String toString() {
        return "MoodlePerson2{"
                + "userFullName=" + userFullName + ", "
                + "url=" + url
                + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The Parcel constructor reads userFullName first and url second, so these writes must
        // stay in this order.
        out.writeValue(this.userFullName);
        out.writeValue(this.url);
    }

    private MoodlePerson2(Parcel in) {
        this.userFullName = (String) in.readValue(CLASS_LOADER);
        this.url = (String) in.readValue(CLASS_LOADER);
    }

    public static final Creator<MoodlePerson2> CREATOR = new Creator<MoodlePerson2>() {
        @Override
        public MoodlePerson2 createFromParcel(Parcel in) {
            return new MoodlePerson2(in);
        }

        @Override
        public MoodlePerson2[] newArray(int size) {
            return new MoodlePerson2[size];
        }
    };

    private static final class MoodlePerson2Adapter implements Adapter<MoodlePerson2, Builder> {
        @Override
        public void write(Protocol protocol, MoodlePerson2 struct) throws IOException {
            protocol.writeStructBegin("MoodlePerson2");
            // Both fields are always written, with ids 1 and 2, and there is no null check here.
            // Instances from build never carry a null field.
            protocol.writeFieldBegin("userFullName", 1, TType.STRING);
            protocol.writeString(struct.userFullName);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("url", 2, TType.STRING);
            protocol.writeString(struct.url);
            protocol.writeFieldEnd();
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public MoodlePerson2 read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            while(true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                // Fields may arrive in any order. The field id, not the position, decides which
                // setter runs.
                switch (field.fieldId) {
                    case 1:
                        // The type tag must also be STRING. A field 1 that arrives with another
                        // type is skipped, which leaves userFullName unset so that build throws.
                        if (field.typeId == TType.STRING) {
                            builder.userFullName(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 2:
                        if (field.typeId == TType.STRING) {
                            builder.url(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    default:
                        // Unknown ids are skipped according to their type, so extra fields from a
                        // sender do not break decoding.
                        ProtocolUtil.skip(protocol, field.typeId);
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // Throws IllegalStateException if either field never arrived as a STRING. For example,
            // a stream holding only field 2 fails with 'userFullName' missing.
            return builder.build();
        }

        @Override
        public MoodlePerson2 read(Protocol protocol) throws IOException {
            return read(protocol, new Builder());
        }
    }

    public static final class Builder implements StructBuilder<MoodlePerson2> {
        /**
         * Stays null until its setter runs, and build treats null as missing.
         */
        private String userFullName;

        private String url;

        public Builder() {
        }

        /**
         * Copies both strings from an existing instance so one can be changed before building
         * again.
         */
        public Builder(MoodlePerson2 struct) {
            this.userFullName = struct.userFullName;
            this.url = struct.url;
        }

        public Builder userFullName(String userFullName) {
            // A null here fails at once with NullPointerException. This is separate from the
            // IllegalStateException that build throws for a field that was never set.
            if (userFullName == null) {
                throw new NullPointerException("Required field 'userFullName' cannot be null");
            }
            this.userFullName = userFullName;
            return this;
        }

        public Builder url(String url) {
            if (url == null) {
                throw new NullPointerException("Required field 'url' cannot be null");
            }
            this.url = url;
            return this;
        }

        @Override
        public void reset() {
            // Clearing both fields puts the builder back in a state that build rejects until both
            // setters run again.
            this.userFullName = null;
            this.url = null;
        }

        @Override
        public MoodlePerson2 build() {
            // Checks run in field order, so a builder missing both fields reports userFullName.
            if (this.userFullName == null) {
                throw new IllegalStateException("Required field 'userFullName' is missing");
            }
            if (this.url == null) {
                throw new IllegalStateException("Required field 'url' is missing");
            }
            return new MoodlePerson2(this);
        }
    }
}
