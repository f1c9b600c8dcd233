/*
 * Describes one dashboard widget template as an immutable value with four required strings (id,
 * name, thumbnailUri, type), an optional variant string and an optional integer auto-pagination
 * interval. The nested Builder enforces the required strings twice: each setter refuses null, and
 * build throws if any was never set. The private adapter writes and reads the struct over a
 * Thrifty Protocol and matches fields by numeric id, so the order in which they appear does not
 * matter. A separate Parcelable path copies the six fields through Android Parcels in a fixed
 * order. equals and hashCode null-check only variant and autoPaginationInterval.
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

@SuppressWarnings("all")
public final class DashboardWidgetTemplate implements Struct, Parcelable {
    /**
     * Used by Parcel.readValue when unparceling; the same loader resolves the strings and the
     * boxed Integer.
     */
    private static final ClassLoader CLASS_LOADER = DashboardWidgetTemplate.class.getClassLoader();

    

    /**
     * Wire field ids are id 1, name 2, type 3, variant 4, thumbnailUri 5 and
     * autoPaginationInterval 6; the declaration order here does not follow them.
     */
    public final String id;

    public final String name;

    public final String thumbnailUri;

    public final String type;

    public final String variant;

    /**
     * Boxed so that null can mean unset; it is written as a 32-bit integer only when non-null.
     */
    public final Integer autoPaginationInterval;


    /**
     * Reads in the same order writeToParcel writes, because a Parcel holds no field names;
     * swapping two lines on one side would, for example, put the name into thumbnailUri. Values
     * are taken as read, without the Builder's checks.
     */
    private DashboardWidgetTemplate(Parcel in) {
        this.id = (String) in.readValue(CLASS_LOADER);
        this.name = (String) in.readValue(CLASS_LOADER);
        this.thumbnailUri = (String) in.readValue(CLASS_LOADER);
        this.type = (String) in.readValue(CLASS_LOADER);
        this.variant = (String) in.readValue(CLASS_LOADER);
        this.autoPaginationInterval = (Integer) in.readValue(CLASS_LOADER);
    }

    private DashboardWidgetTemplate(Builder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.thumbnailUri = builder.thumbnailUri;
        this.type = builder.type;
        this.variant = builder.variant;
        this.autoPaginationInterval = builder.autoPaginationInterval;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeValue(this.name);
        dest.writeValue(this.thumbnailUri);
        dest.writeValue(this.type);
        dest.writeValue(this.variant);
        // writeValue tags each value with its type, so a null interval comes back as null rather
        // than 0.
        dest.writeValue(this.autoPaginationInterval);
    }

    public static final Parcelable.Creator<DashboardWidgetTemplate> CREATOR = new Parcelable.Creator<DashboardWidgetTemplate>() {
        @Override
        public DashboardWidgetTemplate createFromParcel(Parcel parcel) {
            return new DashboardWidgetTemplate(parcel);
        }

        @Override
        public DashboardWidgetTemplate[] newArray(int size) {
            return new DashboardWidgetTemplate[size];
        }
    };

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (other instanceof DashboardWidgetTemplate) {
            DashboardWidgetTemplate o = (DashboardWidgetTemplate) other;
            // The four required strings are compared without null guards, relying on them being
            // set; variant and the interval also match when both are null.
            return (this.id == o.id || this.id.equals(o.id))
                && (this.name == o.name || this.name.equals(o.name))
                && (this.thumbnailUri == o.thumbnailUri || this.thumbnailUri.equals(o.thumbnailUri))
                && (this.type == o.type || this.type.equals(o.type))
                && (this.variant == o.variant || (this.variant != null && this.variant.equals(o.variant)))
                && (this.autoPaginationInterval == o.autoPaginationInterval || (this.autoPaginationInterval != null && this.autoPaginationInterval.equals(o.autoPaginationInterval)));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each of the six fields is folded in by XOR and then a multiply, in declaration order;
        // the optional fields fold in 0 when null.
        int hashCode = 0x1000193;
        hashCode ^= this.id.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= this.name.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= this.thumbnailUri.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= this.type.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= (variant == null ? 0 : this.variant.hashCode());
        hashCode *= 0x811c9dc5;
        hashCode ^= (autoPaginationInterval == null ? 0 : this.autoPaginationInterval.hashCode());
        hashCode *= 0x811c9dc5;
        return hashCode;
    }

    @Override
    public String toString() {
        return "DashboardWidgetTemplate{"
            + "id=" + id
            + ", name=" + name
            + ", thumbnailUri=" + thumbnailUri
            + ", type=" + type
            + ", variant=" + variant
            + ", autoPaginationInterval=" + autoPaginationInterval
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

    public static final Adapter<DashboardWidgetTemplate, Builder> ADAPTER = new DashboardWidgetTemplateAdapter();

    @SuppressWarnings("unused")
    private static final class DashboardWidgetTemplateAdapter implements Adapter<DashboardWidgetTemplate, Builder> {
        @Override
        public void write(Protocol protocol, DashboardWidgetTemplate struct) throws IOException {
            protocol.writeStructBegin("DashboardWidgetTemplate");
            protocol.writeFieldBegin("id", 1, TType.STRING);
            protocol.writeString(struct.id);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("name", 2, TType.STRING);
            protocol.writeString(struct.name);
            protocol.writeFieldEnd();
            // thumbnailUri, id 5, is written before type, id 3; readers dispatch on the id, so
            // this order does not affect decoding.
            protocol.writeFieldBegin("thumbnailUri", 5, TType.STRING);
            protocol.writeString(struct.thumbnailUri);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("type", 3, TType.STRING);
            protocol.writeString(struct.type);
            protocol.writeFieldEnd();
            if (struct.variant != null) {
                protocol.writeFieldBegin("variant", 4, TType.STRING);
                protocol.writeString(struct.variant);
                protocol.writeFieldEnd();
            }
            // The null check above is what lets the boxed interval be unboxed for writeI32.
            if (struct.autoPaginationInterval != null) {
                protocol.writeFieldBegin("autoPaginationInterval", 6, TType.I32);
                protocol.writeI32(struct.autoPaginationInterval);
                protocol.writeFieldEnd();
            }
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public DashboardWidgetTemplate read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            // Loops over fields until the stop marker; each known id is accepted only with its
            // expected type, otherwise the value is skipped and the builder field stays as it was.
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
                    // The case order mirrors the write order, but incoming fields are handled in
                    // any order.
                    case 5:
                        if (field.typeId == TType.STRING) {
                            builder.thumbnailUri(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 3:
                        if (field.typeId == TType.STRING) {
                            builder.type(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 4:
                        if (field.typeId == TType.STRING) {
                            builder.variant(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 6:
                        if (field.typeId == TType.I32) {
                            // readI32 yields an int that is boxed by the Integer setter; if field
                            // 6 is absent, the interval stays null.
                            builder.autoPaginationInterval(protocol.readI32());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                // Unknown ids are skipped, so payloads carrying extra fields still decode.
                default:
                    ProtocolUtil.skip(protocol, field.typeId);
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // A payload carrying only id and type fails here with a message naming 'name', the
            // first missing required field in check order.
            return builder.build();
        }

        @Override
        public DashboardWidgetTemplate read(Protocol protocol) throws IOException {
            // Builds from a fresh Builder; when a builder is passed to the two-argument form
            // instead, fields already set there survive unless the payload overrides them.
            return read(protocol, new Builder());
        }
    }

    public static final class Builder implements StructBuilder<DashboardWidgetTemplate> {
        private String id;
        private String name;
        private String thumbnailUri;
        private String type;
        private String variant;
        private Integer autoPaginationInterval;

        public Builder() {
        }

        /**
         * Starts from an existing template so chosen fields can be changed and rebuilt; the copy
         * does not repeat the null checks.
         */
        public Builder(DashboardWidgetTemplate struct) {
            this.id = struct.id;
            this.name = struct.name;
            this.thumbnailUri = struct.thumbnailUri;
            this.type = struct.type;
            this.variant = struct.variant;
            this.autoPaginationInterval = struct.autoPaginationInterval;
        }

        /**
         * Each required setter throws NullPointerException at once, so a null required field can
         * reach build only by never being set.
         */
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

        public Builder thumbnailUri(String thumbnailUri) {
            if (thumbnailUri == null) {
                throw new NullPointerException("Required field 'thumbnailUri' cannot be null");
            }
            this.thumbnailUri = thumbnailUri;
            return this;
        }

        public Builder type(String type) {
            if (type == null) {
                throw new NullPointerException("Required field 'type' cannot be null");
            }
            this.type = type;
            return this;
        }

        /**
         * Optional; passing null clears a previously set variant.
         */
        public Builder variant(String variant) {
            this.variant = variant;
            return this;
        }

        /**
         * Optional; null means no interval, and field 6 is then omitted when written.
         */
        public Builder autoPaginationInterval(Integer autoPaginationInterval) {
            this.autoPaginationInterval = autoPaginationInterval;
            return this;
        }

        /**
         * The checks run in the order id, name, thumbnailUri, type, so only the first missing
         * field is reported.
         */
        @Override
        public DashboardWidgetTemplate build() {
            if (this.id == null) {
                throw new IllegalStateException("Required field 'id' is missing");
            }
            if (this.name == null) {
                throw new IllegalStateException("Required field 'name' is missing");
            }
            if (this.thumbnailUri == null) {
                throw new IllegalStateException("Required field 'thumbnailUri' is missing");
            }
            if (this.type == null) {
                throw new IllegalStateException("Required field 'type' is missing");
            }
            return new DashboardWidgetTemplate(this);
        }

        /**
         * Returns the builder to the empty state of the no-argument constructor; build fails until
         * all four required strings are set again.
         */
        @Override
        public void reset() {
            this.id = null;
            this.name = null;
            this.thumbnailUri = null;
            this.type = null;
            this.variant = null;
            this.autoPaginationInterval = null;
        }
    }
}
