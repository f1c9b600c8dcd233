/*
 * Holds an immutable dashboard button of three required strings and converts it to and from two
 * formats: Android Parcels, through CREATOR and writeToParcel, and Thrift protocols, through
 * ADAPTER. Thrift reading and direct construction both go through Builder, whose build checks that
 * title, icon and url are all set. The Parcel constructor fills the fields directly, without those
 * checks. The Thrift field ids 1 to 3 and the Parcel field order are what the writer and reader
 * must agree on.
 */
package org.valrivik.plugin.dashboard.thrift;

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

/** A Dashboard Button containing its name, icon and endpoint. */
public final class DashboardButton implements Struct, android.os.Parcelable {
    /**
     * Class loader passed to Parcel.readValue when rebuilding values.
     */
    private static final ClassLoader CLASS_LOADER = DashboardButton.class.getClassLoader();
    /**
     * Android uses this creator to rebuild instances from a Parcel and to allocate arrays of them.
     */
    public static final Creator<DashboardButton> CREATOR = new Creator<DashboardButton>() {
        @Override
        public DashboardButton createFromParcel(Parcel source) {
            return new DashboardButton(source);
        }

        @Override
        public DashboardButton[] newArray(int size) {
            return new DashboardButton[size];
        }
    };

    /**
     * One adapter instance holds no state, so Struct.write and any Thrift reader can share it.
     */
    public static final Adapter<DashboardButton, Builder> ADAPTER = new DashboardButtonAdapter();

    /** Name of the button. */
    public final String title;

    /** A key identifying the icon required. */
    public final String icon;

    /** An endpoint of the desired information. */
    public final String url;

    /**
     * Reads the values in the order writeToParcel writes them (title, icon, url); changing only
     * one order would swap fields. There is no null check here, unlike Builder.
     */
    private DashboardButton(Parcel in) {

        this.title = (String) in.readValue(CLASS_LOADER);

        this.icon = (String) in.readValue(CLASS_LOADER);

        this.url = (String) in.readValue(CLASS_LOADER);
    }

    /**
     * Only build calls this, after it has checked that all three values are non-null.
     */
    private DashboardButton(Builder builder) {

        this.title = builder.title;

        this.icon = builder.icon;

        this.url = builder.url;
    }

    /**
     * writeValue tags each value with its type, so readValue in the Parcel constructor can read it
     * back, null included.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {

        out.writeValue(this.title);

        out.writeValue(this.icon);

        out.writeValue(this.url);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof DashboardButton)) return false;

        DashboardButton that = (DashboardButton) other;

        // The identity test handles the same reference, including both null, before equals is
        // called.
        if (this.title != that.title
            && !this.title.equals(that.title)) {
            return false;
        }

        if (this.icon != that.icon
            && !this.icon.equals(that.icon)) {
            return false;
        }

        if (this.url != that.url
            && !this.url.equals(that.url)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Each field's hash is XORed into the running value, which is then multiplied by c; int
        // overflow wraps. The cast keeps the low 32 bits of the long constant. Because the steps
        // are chained, swapping the title and icon values generally changes the result.
        int c = (int) 2166136261L;
        int hashCode = 16777619;

        hashCode ^= this.title.hashCode();
        hashCode *= c;

        hashCode ^= this.icon.hashCode();
        hashCode *= c;

        hashCode ^= this.url.hashCode();
        hashCode *= c;

        return hashCode;
    }

    @Override
    public String toString() {
        return "DashboardButton{"
            + "title=" + this.title
            + ", icon=" + this.icon
            + ", url=" + this.url
            + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        // Delegating means Struct.write and ADAPTER.write produce identical output.
        ADAPTER.write(protocol, this);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    private static final class DashboardButtonAdapter implements Adapter<DashboardButton, Builder> {
        @Override
        public void write(Protocol protocol, DashboardButton struct) throws IOException {
            // read switches on the ids 1, 2 and 3 written here. The closing stop marker is what
            // ends read's loop.
            protocol.writeStructBegin("DashboardButton");

            protocol.writeFieldBegin("title", 1, TType.STRING);
            protocol.writeString(struct.title);
            protocol.writeFieldEnd();

            protocol.writeFieldBegin("icon", 2, TType.STRING);
            protocol.writeString(struct.icon);
            protocol.writeFieldEnd();

            protocol.writeFieldBegin("url", 3, TType.STRING);
            protocol.writeString(struct.url);
            protocol.writeFieldEnd();

            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public DashboardButton read(Protocol protocol) throws IOException {
            // A fresh Builder ensures no values carry over from an earlier read.
            return read(protocol, new Builder());
        }

        /**
         * Reads fields in any order until a STOP marker. A known id with a type other than STRING,
         * or an unknown id, is skipped rather than failing. If an id appears twice, the later
         * value wins. A passed-in builder keeps values it already held for fields absent from the
         * input. build throws IllegalStateException if a field is still missing.
         */
        @Override
        public DashboardButton read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();

            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }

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

                    case 2: {
                        if (field.typeId == TType.STRING) {
                            String icon = protocol.readString();
                            builder.icon(icon);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }

                    case 3: {
                        if (field.typeId == TType.STRING) {
                            String url = protocol.readString();
                            builder.url(url);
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
                // Each field, whether read or skipped, is closed before the next readFieldBegin.
                protocol.readFieldEnd();
            }

            protocol.readStructEnd();

            return builder.build();
        }
    }

    /**
     * Mutable collector of the three fields. The setters reject null immediately, and build
     * rejects any field that was never set.
     */
    public static final class Builder implements StructBuilder<DashboardButton> {
        private String title;
        private String icon;
        private String url;

        public Builder() {
        }

        /**
         * Starts from an existing button's values, so a copy can be changed one field at a time.
         */
        public Builder(DashboardButton struct) {
            this.title = struct.title;
            this.icon = struct.icon;
            this.url = struct.url;
        }

        /** Name of the button. */
        public Builder title(String value) {
            // Because null is rejected here, a field can only be null at build time if its setter
            // was never called.
            if (value == null) {
                throw new NullPointerException("Required field 'title' cannot be null");
            }
            this.title = value;
            return this;
        }

        /** A key identifying the icon required. */
        public Builder icon(String value) {
            if (value == null) {
                throw new NullPointerException("Required field 'icon' cannot be null");
            }
            this.icon = value;
            return this;
        }

        /** An endpoint of the desired information. */
        public Builder url(String value) {
            if (value == null) {
                throw new NullPointerException("Required field 'url' cannot be null");
            }
            this.url = value;
            return this;
        }

        @Override
        public DashboardButton build() {
            // Fields are checked in the order title, icon, url, so the message names the first
            // missing one. For example, a builder with only url set reports title.
            if (title == null) {
                throw new IllegalStateException("Required field 'title' is missing");
            }

            if (icon == null) {
                throw new IllegalStateException("Required field 'icon' is missing");
            }

            if (url == null) {
                throw new IllegalStateException("Required field 'url' is missing");
            }

            return new DashboardButton(this);
        }

        /**
         * Clears all fields so the builder can be reused. Calling build right afterwards fails on
         * title until the setters are called again.
         */
        @Override
        public void reset() {
            this.title = null;
            this.icon = null;
            this.url = null;
        }
    }
}
