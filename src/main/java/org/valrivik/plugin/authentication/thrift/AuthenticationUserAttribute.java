/*
 * Models one user attribute as a required name and value pair, carried over Thrift and Android
 * `Parcel`. `Builder` rejects null for either field, both in its setters and in `build()`.
 * `ADAPTER` always writes both strings as fields 1 and 2, and reads them back by id through a
 * `Builder`. `writeToParcel` and the `Parcel` constructor share one field order, name then value.
 */
package org.valrivik.plugin.authentication.thrift;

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

/**
 * Any instance made through `Builder` has both fields non-null, and `equals` and `hashCode` rely
 * on that.
 */
public final class AuthenticationUserAttribute implements Struct, Parcelable {
    public static final Parcelable.Creator<AuthenticationUserAttribute> CREATOR = new Parcelable.Creator<AuthenticationUserAttribute>() {
        @Override
        public AuthenticationUserAttribute createFromParcel(Parcel in) {
            return new AuthenticationUserAttribute(in);
        }

        @Override
        public AuthenticationUserAttribute[] newArray(int size) {
            return new AuthenticationUserAttribute[size];
        }
    };

    /**
     * A shared, stateless adapter used by `write(Protocol)` and by any code that decodes
     * attributes from a protocol.
     */
    public static final Adapter<AuthenticationUserAttribute, Builder> ADAPTER = new AuthenticationUserAttributeAdapter();

    /**
     * The name of the attribute.
     */
    public final String name;

    /**
     * The value of the attribute.
     */
    public final String value;

    private AuthenticationUserAttribute(Builder builder) {
        this.name = builder.name;
        this.value = builder.value;
    }

    /**
     * Reads name first, then value, matching `writeToParcel`; the two orders must change together.
     */
    private AuthenticationUserAttribute(Parcel in) {
        ClassLoader loader = CLASS_LOADER;

        this.name = (String) in.readValue(loader);
        this.value = (String) in.readValue(loader);
    }

    /**
     * Static, so it is set when the class loads, before any `Parcel` constructor call that reads
     * it.
     */
    private static final ClassLoader CLASS_LOADER = AuthenticationUserAttribute.class.getClassLoader();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.name);
        dest.writeValue(this.value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof AuthenticationUserAttribute)) return false;

        AuthenticationUserAttribute that = (AuthenticationUserAttribute) other;
        // Calls `equals` on this side's fields without a null guard, because `Builder.build()`
        // never lets either field be null.
        return (this.name == that.name || this.name.equals(that.name))
            && (this.value == that.value || this.value.equals(that.value));
    }

    @Override
    public int hashCode() {
        // Same mixing scheme as the other structs: the seed is XORed with each field's hash and
        // then multiplied, with `int` overflow wrapping. Equal name and value strings always give
        // equal hashes.
        int h = 0x1000193;
        h = (h ^ name.hashCode()) * 0x811c9dc5;
        h = (h ^ value.hashCode()) * 0x811c9dc5;
        return h;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("AuthenticationUserAttribute{");
        sb.append("name=").append(name);
        sb.append(", value=").append(value);
        sb.append("}");
        return sb.toString();
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    public static final class Builder implements StructBuilder<AuthenticationUserAttribute> {
        private String name;
        private String value;

        public Builder() {
        }

        public Builder(AuthenticationUserAttribute struct) {
            this.name = struct.name;
            this.value = struct.value;
        }

        /**
         * The name of the attribute.
         *
         * This field is required.
         */
        public Builder name(String name) {
            // Null is refused here, so a decoded attribute can only lack a name if field 1 never
            // arrived.
            if (name == null) {
                throw new NullPointerException("Required field 'name' cannot be null");
            }
            this.name = name;
            return this;
        }

        /**
         * The value of the attribute.
         *
         * This field is required.
         */
        public Builder value(String value) {
            if (value == null) {
                throw new NullPointerException("Required field 'value' cannot be null");
            }
            this.value = value;
            return this;
        }

        /**
         * Checks name before value, so when both are missing the exception names `name`.
         */
        public AuthenticationUserAttribute build() {
            if (name == null) throw new IllegalStateException("Required field 'name' is missing");
            if (value == null) throw new IllegalStateException("Required field 'value' is missing");
            return new AuthenticationUserAttribute(this);
        }

        @Override
        public void reset() {
            // Clears both fields so the builder can be reused; a reused builder must be given both
            // fields again before `build()`.
            this.name = null;
            this.value = null;
        }
    }

    private static final class AuthenticationUserAttributeAdapter implements Adapter<AuthenticationUserAttribute, Builder> {
        @Override
        public void write(Protocol protocol, AuthenticationUserAttribute struct) throws IOException {
            protocol.writeStructBegin("AuthenticationUserAttribute");
            // Both fields are written on every call, with no null check, since a built attribute
            // always has both.
            protocol.writeFieldBegin("name", 1, TType.STRING);
            protocol.writeString(struct.name);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("value", 2, TType.STRING);
            protocol.writeString(struct.value);
            protocol.writeFieldEnd();
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public AuthenticationUserAttribute read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            while (true) {
                // Reads fields until the stop marker, in any order; a repeated id replaces the
                // earlier value.
                FieldMetadata metadata = protocol.readFieldBegin();
                if (metadata.typeId == TType.STOP) {
                    break;
                }
                switch (metadata.fieldId) {
                case 1:
                    if (metadata.typeId == TType.STRING) {
                        builder.name(protocol.readString());
                    } else {
                        // A name sent with a non-string wire type is skipped, and `build()` then
                        // fails for the missing name.
                        ProtocolUtil.skip(protocol, metadata.typeId);
                    }
                    break;
                case 2:
                    if (metadata.typeId == TType.STRING) {
                        builder.value(protocol.readString());
                    } else {
                        ProtocolUtil.skip(protocol, metadata.typeId);
                    }
                    break;
                default:
                    // Unknown field ids are consumed and discarded, so extra fields do not stop
                    // decoding.
                    ProtocolUtil.skip(protocol, metadata.typeId);
                    break;
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // Throws `IllegalStateException` if either field 1 or field 2 was absent or had the
            // wrong type.
            return builder.build();
        }

        @Override
        public AuthenticationUserAttribute read(Protocol protocol) throws IOException {
            return read(protocol, new Builder());
        }
    }
}
