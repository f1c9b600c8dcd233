/*
 * Holds the three required strings of a forum post request (id, subject, message) as an immutable
 * value that can be passed through an Android Parcel and encoded with Thrifty. Instances come from
 * Builder.build(), which rejects any missing field, or from the Parcel constructor, which reads
 * values back in the order writeToParcel wrote them. The nested adapter writes the fields under
 * Thrift ids 1 to 3. On reading, the adapter feeds each decoded field through the Builder, so the
 * same required-field checks apply to wire data.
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

public final class MoodleForumAddRequest2 implements Struct, Parcelable {
    /**
     * Class loader handed to Parcel.readValue so that values are resolved with this class's loader
     * rather than the framework default.
     */
    private static final ClassLoader CLASS_LOADER = MoodleForumAddRequest2.class.getClassLoader();

    public static final Adapter<MoodleForumAddRequest2, Builder> ADAPTER = new MoodleForumAddRequest2Adapter();

    /**
     * Android calls this creator to rebuild single instances and arrays when unparcelling; it
     * relies on the private Parcel constructor.
     */
    public static final Parcelable.Creator<MoodleForumAddRequest2> CREATOR = new Creator<MoodleForumAddRequest2>() {
        @Override
        public MoodleForumAddRequest2 createFromParcel(Parcel source) {
            return new MoodleForumAddRequest2(source);
        }

        @Override
        public MoodleForumAddRequest2[] newArray(int size) {
            return new MoodleForumAddRequest2[size];
        }
    };

    
    public final String id;
    

    public final String subject;
    

    public final String message;
    

    /**
     * Copies the builder's references. build() has already checked that none of them is null, so
     * every field of an instance built this way is non-null.
     */
    private MoodleForumAddRequest2(Builder builder) {
        this.id = builder.id;
        this.subject = builder.subject;
        this.message = builder.message;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(subject);
        dest.writeValue(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private MoodleForumAddRequest2(Parcel in) {
        this.id = (String) in.readValue(CLASS_LOADER);
        this.subject = (String) in.readValue(CLASS_LOADER);
        this.message = (String) in.readValue(CLASS_LOADER);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (other == null) {
            return false;
        }

        if (!(other instanceof MoodleForumAddRequest2)) {
            return false;
        }

        MoodleForumAddRequest2 that = (MoodleForumAddRequest2) other;

        // Calls equals on this side's fields without a null check, relying on the builder's
        // guarantee that all three are set. The identity test comes first as a shortcut.
        return (this.id == that.id || this.id.equals(that.id))
            && (this.subject == that.subject || this.subject.equals(that.subject))
            && (this.message == that.message || this.message.equals(that.message));
    }

    @Override
    public int hashCode() {
        // Mixes each field's hash in turn by XOR, then multiplies, with int overflow wrapping. The
        // result therefore depends on field order: swapping the subject and message texts
        // generally changes the hash.
        int code = 16777619;
        int keys = (id.hashCode() ^ code) * -2128831035;
        keys = (keys ^ subject.hashCode()) * -2128831035;
        keys = (keys ^ message.hashCode()) * -2128831035;

        return keys;
    }

    @Override
    public String toString() {
        return "MoodleForumAddRequest2{"
            + "id=" + id
            + ", subject=" + subject
            + ", message=" + message
            + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    public static final class Builder implements StructBuilder<MoodleForumAddRequest2> {
        private String id;

        private String subject;

        private String message;

        public Builder() {
        }

        /**
         * Starts from an existing struct's values so that a copy can be changed field by field;
         * the struct itself is unaffected.
         */
        public Builder(MoodleForumAddRequest2 struct) {
            this.id = struct.id;
            this.subject = struct.subject;
            this.message = struct.message;
        }

        public Builder id(String id) {
            // Null is rejected at once, so a required field can only be cleared through reset().
            if (id == null) {
                throw new NullPointerException("Required field 'id' cannot be null");
            }
            this.id = id;
            return this;
        }

        public Builder subject(String subject) {
            if (subject == null) {
                throw new NullPointerException("Required field 'subject' cannot be null");
            }
            this.subject = subject;
            return this;
        }

        public Builder message(String message) {
            if (message == null) {
                throw new NullPointerException("Required field 'message' cannot be null");
            }
            this.message = message;
            return this;
        }

        @Override
        public MoodleForumAddRequest2 build() {
            // The checks run in field order, so when several fields are missing the exception
            // names the first one, for example 'id' before 'subject'.
            if (id == null) {
                throw new IllegalStateException("Required field 'id' is missing");
            }

            if (subject == null) {
                throw new IllegalStateException("Required field 'subject' is missing");
            }

            if (message == null) {
                throw new IllegalStateException("Required field 'message' is missing");
            }

            return new MoodleForumAddRequest2(this);
        }

        @Override
        public void reset() {
            this.id = null;
            this.subject = null;
            this.message = null;
        }
    }

    private static final class MoodleForumAddRequest2Adapter implements Adapter<MoodleForumAddRequest2, Builder> {
        @Override
        public void write(Protocol protocol, MoodleForumAddRequest2 struct) throws IOException {
            // Writes all three fields as strings under ids 1, 2 and 3, then writes a stop marker
            // that the reader's loop uses to finish.
            protocol.writeStructBegin("MoodleForumAddRequest2");
            protocol.writeFieldBegin("id", 1, TType.STRING);
            protocol.writeString(struct.id);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("subject", 2, TType.STRING);
            protocol.writeString(struct.subject);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("message", 3, TType.STRING);
            protocol.writeString(struct.message);
            protocol.writeFieldEnd();
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public MoodleForumAddRequest2 read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            // Fields may arrive in any order. Each known id with the expected type goes through
            // the matching setter, and a repeated id overwrites the earlier value. Unknown ids and
            // wrong types are skipped, so unexpected data does not stop the read.
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 1:
                        if (field.typeId == TType.STRING) {
                            builder.id(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 2:
                        if (field.typeId == TType.STRING) {
                            builder.subject(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 3:
                        if (field.typeId == TType.STRING) {
                            builder.message(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    default:
                        ProtocolUtil.skip(protocol, field.typeId);
                }
                // Called after every field, skipped ones included, to keep the protocol's field
                // framing in step.
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // Throws IllegalStateException if the stream lacked a required field, unless the
            // passed builder already held a value for it. For example, a stream with only id and
            // subject fails on 'message'.
            return builder.build();
        }

        @Override
        public MoodleForumAddRequest2 read(Protocol protocol) throws IOException {
            // A fresh builder means no values from an earlier read can fill in fields missing from
            // this one.
            return read(protocol, new Builder());
        }
    }
}
