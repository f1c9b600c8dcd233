/*
 * A course label with a required name and optional HTML content, converted to and from Android
 * Parcels and Thrift protocols. ADAPTER.read fills a Builder from field ids 1 and 2 until the stop
 * marker, then calls build, which throws when no name arrived. ADAPTER.write always emits the name
 * and emits html only when it is non-null. The Parcel constructor reads the two values back in the
 * order writeToParcel writes them, without the Builder's check.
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

/** MoodleLabel */
public final class MoodleLabel2
        implements Struct, Parcelable {
    /**
     * <code>name</code> : The name of the label
     */
    public final String name;

    /**
     * <code>html</code> : The HTML content
     */
    public final String html;

    /**
     * Supplies the class loader that readValue uses to resolve the stored value classes.
     */
    private static final ClassLoader CLASS_LOADER =
                MoodleLabel2.class.getClassLoader();

    /**
     * Android finds this public static field by name to unparcel labels.
     */
    public static final Parcelable.Creator<MoodleLabel2> CREATOR =
                new Parcelable.Creator<MoodleLabel2>() {
                        public MoodleLabel2 createFromParcel(Parcel in) {
                            return new MoodleLabel2(in);
                        }

                        public MoodleLabel2[] newArray(int size) {
                            return new MoodleLabel2[size];
                        }
                    };

    public static final Adapter<MoodleLabel2, Builder> ADAPTER = new MoodleLabel2Adapter();

    /**
     * Reads name then html, matching writeToParcel; reordering only one side swaps the two fields.
     */
    private MoodleLabel2(Parcel in) {
        this.name = (String) in.readValue(CLASS_LOADER);
        this.html = (String) in.readValue(CLASS_LOADER);
    }

    private MoodleLabel2(Builder builder) {
        this.name = builder.name;
        this.html = builder.html;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(name);
        dest.writeValue(html);
    }

    /**
     * Returns zero because no file descriptors are parceled.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    private static final class MoodleLabel2Adapter implements Adapter<MoodleLabel2, Builder> {
        @Override
        public MoodleLabel2 read(Protocol protocol) throws IOException {
            return read(protocol, new Builder());
        }

        /**
         * Keeps any builder value that the stream does not overwrite; read(protocol) starts from
         * an empty builder.
         */
        @Override
        public MoodleLabel2 read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();

            // Loops over field headers until STOP and matches each by id, so the order of fields
            // on the wire does not matter.
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }

                // A field with the wrong wire type or an unknown id is skipped whole, keeping the
                // reader aligned on the next header.
                switch (field.fieldId) {
                    case 1:
                        // name
                        if (field.typeId == TType.STRING) {
                            builder.name(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;

                    case 2:
                        // html
                        if (field.typeId == TType.STRING) {
                            builder.html(protocol.readString());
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

            // Throws IllegalStateException when no name was read; for example, a stream that
            // carries only field 2 fails here.
            return builder.build();
        }

        @Override
        public void write(Protocol protocol, MoodleLabel2 struct) throws IOException {
            protocol.writeStructBegin("MoodleLabel2");

            // The name is written unconditionally because a built label always has one.
            protocol.writeFieldBegin("name", 1, TType.STRING);
            protocol.writeString(struct.name);
            protocol.writeFieldEnd();

            // A null html is left out entirely and reads back as null.
            if (struct.html != null) {
                protocol.writeFieldBegin("html", 2, TType.STRING);
                protocol.writeString(struct.html);
                protocol.writeFieldEnd();
            }
            protocol.writeFieldStop();

            protocol.writeStructEnd();
        }

    }

    /**
     * Reusable builder whose setters chain; build enforces the name and reset clears both fields.
     */
    public static final class Builder implements StructBuilder<MoodleLabel2> {
        private String name;

        private String html;

        public Builder() {
        }

        public Builder(MoodleLabel2 struct) {
            this.name = struct.name;
            this.html = struct.html;
        }

        /**
         * Required field The name of the label
         */
        public Builder name(String name) {
            // Rejects null at once, so the setter cannot clear the name.
            if (name == null) {
                throw new NullPointerException("Required field 'name' cannot be null");
            }
            this.name = name;
            return this;
        }

        /**
         * Optional field The HTML content
         */
        public Builder html(String html) {
            // Accepts null, which clears the content.
            this.html = html;
            return this;
        }

        @Override
        public MoodleLabel2 build() {
            if (this.name == null) {
                throw new IllegalStateException("Required field 'name' is missing");
            }

            return new MoodleLabel2(this);
        }

        @Override
        public void reset() {
            this.name = null;
            this.html = null;
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }

        if (!(other instanceof MoodleLabel2)) {
            return false;
        }

        MoodleLabel2 o = (MoodleLabel2) other;
        // Compares name directly because built labels always have one. The html values match when
        // both references are the same, including both null, or when the left value is non-null
        // and equal to the right one.
        return (this.name == o.name || this.name.equals(o.name))
                && (this.html == o.html || (this.html != null && this.html.equals(o.html)));
    }

    @Override
    public int hashCode() {
        // Starts from a seed, XORs in each field's hash and multiplies, and int overflow wraps; a
        // null html contributes 0, so labels that are equal under equals share a code.
        int hashCode = 0x1000193;
        hashCode = (hashCode ^ this.name.hashCode()) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.html == null ? 0 : this.html.hashCode())) * 0x811c9dc5;
        return hashCode;
    }

    @Override
    public String toString() {
        return "MoodleLabel2{"
                + "name=" + name
                + ", html=" + html
                + "}";
    }

    /**
     * Uses the shared ADAPTER, so both write paths produce the same output.
     */
    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }
}
