/*
 * Holds an immutable pair of required strings, id and value, and converts it between Android
 * Parcels and Thrift protocols. Parcel writing and reading copy the two strings in a fixed order.
 * On the Thrift side, the nested adapter writes both as string fields 1 and 2 followed by a stop
 * marker. It reads tagged fields in any order into a Builder, whose build() refuses a missing id
 * or value. equals, hashCode and toString all look at both fields.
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

public final class EventCateg2 implements Struct, Parcelable {
    public final String id;
    public final String value;

    /**
     * Loader passed to Parcel.readValue for resolving any class it meets; both reads in the Parcel
     * constructor share it.
     */
    private static final ClassLoader CLASS_LOADER = EventCateg2.class.getClassLoader();

    public static final Creator<EventCateg2> CREATOR = new Creator<EventCateg2>() {
        @Override
        public EventCateg2 createFromParcel(Parcel in) {
            return new EventCateg2(in);
        }

        @Override
        public EventCateg2[] newArray(int size) {
            return new EventCateg2[size];
        }
    };

    /**
     * Reads id and then value, the same order writeToParcel writes them, so changing the order on
     * either side alone would swap the fields. Values come straight from the Parcel rather than
     * through the Builder, so the Builder's null checks do not run here.
     */
    private EventCateg2(Parcel in) {
        this.id = (String) in.readValue(CLASS_LOADER);
        this.value = (String) in.readValue(CLASS_LOADER);
    }

    private EventCateg2(Builder builder) {
        this.id = builder.id;
        this.value = builder.value;
    }

    @Override
    public int describeContents() {
        // Only two strings are written and no file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(value);
    }

    public static final Adapter<EventCateg2, Builder> ADAPTER = new EventCateg2Adapter();

    private static final class EventCateg2Adapter implements Adapter<EventCateg2, Builder> {
        @Override
        public void write(Protocol protocol, EventCateg2 struct) throws IOException {
            // Both fields are written without a null check. The ids 1 and 2 must stay in step with
            // the case labels in read(), because the reader matches on id, not on name.
            protocol.writeStructBegin("EventCateg2");
            protocol.writeFieldBegin("id", 1, TType.STRING);
            protocol.writeString(struct.id);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("value", 2, TType.STRING);
            protocol.writeString(struct.value);
            protocol.writeFieldEnd();
            // The stop marker ends the field list and is what breaks the loop in read().
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public EventCateg2 read(Protocol protocol) throws IOException {
            // Starts from a fresh Builder, so no values carry over from an earlier read.
            return read(protocol, new Builder());
        }

        @Override
        public EventCateg2 read(Protocol protocol, Builder builder)
                throws IOException {
            protocol.readStructBegin();
            // Fields may arrive in any order, and a repeated id overwrites the earlier value. A
            // known id with the wrong wire type, or any unknown id, is skipped, which leaves that
            // builder field as it was. If id or value is never set, build() throws
            // IllegalStateException.
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 1: {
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
                            String value = protocol.readString();
                            builder.value(value);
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
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            return builder.build();
        }
    }
    /**
     * Collects fields for a new instance. The copy constructor seeds it from an existing struct so
     * that one field can be changed and the result rebuilt.
     */
    public static final class Builder implements StructBuilder<EventCateg2> {
        private String id;
        private String value;

        public Builder() {
        }

        public Builder(EventCateg2 struct) {
            this.id = struct.id;
            this.value = struct.value;
        }

        public Builder id(String id) {
            // Refuses null at the setter, so a bad value fails here rather than later at build().
            if (id == null) {
                throw new NullPointerException("Required field 'id' cannot be null");
            }
            this.id = id;
            return this;
        }

        public Builder value(String value) {
            if (value == null) {
                throw new NullPointerException("Required field 'value' cannot be null");
            }
            this.value = value;
            return this;
        }

        @Override
        public EventCateg2 build() {
            // A Builder starts empty, so these checks catch a stream or caller that never supplied
            // field 1 or field 2.
            if (this.id == null) {
                throw new IllegalStateException("Required field 'id' is missing");
            }
            if (this.value == null) {
                throw new IllegalStateException("Required field 'value' is missing");
            }
            return new EventCateg2(this);
        }

        @Override
        public void reset() {
            // Clears both fields so the same builder can be passed to read(protocol, builder)
            // again without keeping the previous values.
            this.id = null;
            this.value = null;
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof EventCateg2)) return false;

        EventCateg2 that = (EventCateg2) other;
        // The reference test covers both sides sharing one string instance; otherwise the String
        // contents are compared.
        return (this.id == that.id || this.id.equals(that.id))
            && (this.value == that.value || this.value.equals(that.value));
    }

    @Override
    public int hashCode() {
        // Starts from a fixed seed, then for each field XORs in its hash and multiplies by a fixed
        // constant. Int overflow wraps silently, and the multiply between steps makes field order
        // matter.
        int code = 16777619;
        code ^= this.id.hashCode();
        code *= 0x811c9dc5;
        code ^= this.value.hashCode();
        code *= 0x811c9dc5;
        return code;
    }

    @Override
    public String toString() {
        return "EventCateg2{"
            + "id=" + id
            + ", value=" + value
            + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        // Delegates to the shared ADAPTER, so the output matches a direct ADAPTER.write call.
        ADAPTER.write(protocol, this);
    }
}
