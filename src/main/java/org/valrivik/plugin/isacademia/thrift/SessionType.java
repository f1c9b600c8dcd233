/*
 * Describes a kind of session by a required id, name and integer color. It is built only through
 * Builder, which rejects nulls in its setters and missing values in build(); the Thrift adapter
 * writes the three fields as ids 1 to 3 and reads them back in any order into a Builder. The
 * Parcelable side writes and reads the same three values in a fixed order.
 */
package org.valrivik.plugin.isacademia.thrift;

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

public final class SessionType implements Struct, Parcelable {
    private static final ClassLoader CLASS_LOADER = SessionType.class.getClassLoader();

    public static final Parcelable.Creator<SessionType> CREATOR = new Parcelable.Creator<SessionType>() {
        @Override
        public SessionType createFromParcel(Parcel parcel) {
            return new SessionType(parcel);
        }

        @Override
        public SessionType[] newArray(int size) {
            return new SessionType[size];
        }
    };

    public static final Adapter<SessionType, Builder> ADAPTER = new SessionTypeAdapter();

    public final String id;

    public final String name;

    /**
     * Boxed so the builder can tell an unset color (null) from any real int; the adapter unboxes
     * it to write an I32.
     */
    public final Integer color;

    /**
     * Reads in the order writeToParcel writes, and skips the builder's required-field checks.
     */
    private SessionType(Parcel parcel) {
        this.id = (String) parcel.readValue(CLASS_LOADER);
        this.name = (String) parcel.readValue(CLASS_LOADER);
        this.color = (Integer) parcel.readValue(CLASS_LOADER);
    }

    private SessionType(Builder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.color = builder.color;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(name);
        dest.writeValue(color);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof SessionType)) return false;
        SessionType o = (SessionType) other;
        // For color, == compares Integer references, and two boxes of an equal value such as 300
        // can be distinct, so equals decides; fields are dereferenced directly because build()
        // requires all of them.
        return (this.id == o.id || this.id.equals(o.id))
                && (this.name == o.name || this.name.equals(o.name))
                && (this.color == o.color || this.color.equals(o.color));
    }

    @Override
    public int hashCode() {
        // Same mixing as the other structs: XOR each field hash into the running value in
        // declaration order, then multiply by a fixed constant, wrapping on overflow.
        int hashCode = 16777619;
        hashCode ^= id.hashCode();
        hashCode *= -2128831035;
        hashCode ^= name.hashCode();
        hashCode *= -2128831035;
        hashCode ^= color.hashCode();
        hashCode *= -2128831035;
        return hashCode;
    }

    @Override
    public String toString() {
        return "SessionType{"
                + "id=" + id
                + ", name=" + name
                + ", color=" + color
                + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    public static final class Builder implements StructBuilder<SessionType> {
        private String id;
        private String name;
        private Integer color;

        public Builder() {
        }

        public Builder(SessionType source) {
            this.id = source.id;
            this.name = source.name;
            this.color = source.color;
        }

        public Builder id(String id) {
            if (id == null) {
                throw new NullPointerException("Required field 'id' cannot be null");
            }
            this.id = id;
            return this;
        }

        public Builder name(String name) {
            if (name == null) {
                throw new NullPointerException("Required field 'name' cannot be null");
            }
            this.name = name;
            return this;
        }

        /**
         * Any int, including 0 or a negative value, is accepted; only null is rejected.
         */
        public Builder color(Integer color) {
            if (color == null) {
                throw new NullPointerException("Required field 'color' cannot be null");
            }
            this.color = color;
            return this;
        }

        @Override
        public SessionType build() {
            if (id == null) {
                throw new IllegalStateException("Required field 'id' is missing");
            }
            if (name == null) {
                throw new IllegalStateException("Required field 'name' is missing");
            }
            if (color == null) {
                throw new IllegalStateException("Required field 'color' is missing");
            }
            return new SessionType(this);
        }

        @Override
        public void reset() {
            this.id = null;
            this.name = null;
            this.color = null;
        }
    }

    private static final class SessionTypeAdapter implements Adapter<SessionType, Builder> {
        @Override
        public void write(Protocol protocol, SessionType struct) throws IOException {
            protocol.writeStructBegin("SessionType");
            protocol.writeFieldBegin("id", 1, TType.STRING);
            protocol.writeString(struct.id);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("name", 2, TType.STRING);
            protocol.writeString(struct.name);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("color", 3, TType.I32);
            // Auto-unboxes color, which build() guarantees is set.
            protocol.writeI32(struct.color);
            protocol.writeFieldEnd();
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public SessionType read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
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
                            builder.name(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 3:
                        if (field.typeId == TType.I32) {
                            // The read int is boxed into the setter, so a color of 0 counts as
                            // present.
                            builder.color(protocol.readI32());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    default:
                        ProtocolUtil.skip(protocol, field.typeId);
                        break;
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            return builder.build();
        }

        @Override
        public SessionType read(Protocol protocol) throws IOException {
            // A fresh Builder keeps values from earlier reads out of this one.
            return read(protocol, new Builder());
        }
    }
}
