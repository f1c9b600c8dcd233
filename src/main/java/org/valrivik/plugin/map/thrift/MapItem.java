/*
 * Describes a map point with a title, coordinates and several optional text fields, and moves it
 * between Thrift protocols and Android parcels. Title, latitude and longitude are required: their
 * Builder setters reject null and build() refuses to finish without them, while the other seven
 * fields may stay null. The adapter writes required fields unconditionally and optional ones only
 * when non-null, and reading matches fields by id into a Builder before calling build(). Parcel
 * transfer writes all ten values, including nulls, through writeValue and reads them back in the
 * same order. equals and hashCode treat a null optional field as a value of its own.
 */
package org.valrivik.plugin.map.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

public final class MapItem implements Struct, Parcelable
{
    /**
     * Shared, stateless adapter used by write(Protocol) and available for reading instances from a
     * protocol.
     */
    public static final Adapter<MapItem, Builder> ADAPTER = new MapItemAdapter();

    /**
     * Android finds this field by name to recreate instances from a parcel via the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<MapItem> CREATOR = new Parcelable.Creator<MapItem>() {
        @Override
        public MapItem createFromParcel(Parcel parcel) {
            return new MapItem(parcel);
        }

        @Override
        public MapItem[] newArray(int size) {
            return new MapItem[size];
        }
    };

    /**
     * Used by readValue to resolve the boxed String, Double and Integer values.
     */
    private static final ClassLoader CLASS_LOADER = MapItem.class.getClassLoader();

    public final String id;

    public final String title;

    public final Double latitude;

    public final Double longitude;

    public final Integer floor;

    public final String subtitle;

    public final String linkUri;

    public final String localId;

    public final String layerId;

    public final String details;

    /**
     * Ten values are read positionally in the same order writeToParcel writes them; adding,
     * removing or reordering a field means changing both methods together. Nulls round-trip
     * because writeValue records them, and this path does not run the Builder's required-field
     * checks.
     */
    private MapItem(Parcel in) {
        this.id = (String) in.readValue(CLASS_LOADER);
        this.title = (String) in.readValue(CLASS_LOADER);
        this.latitude = (Double) in.readValue(CLASS_LOADER);
        this.longitude = (Double) in.readValue(CLASS_LOADER);
        this.floor = (Integer) in.readValue(CLASS_LOADER);
        this.subtitle = (String) in.readValue(CLASS_LOADER);
        this.linkUri = (String) in.readValue(CLASS_LOADER);
        this.localId = (String) in.readValue(CLASS_LOADER);
        this.layerId = (String) in.readValue(CLASS_LOADER);
        this.details = (String) in.readValue(CLASS_LOADER);
    }

    private MapItem(Builder builder) {
        this.id = builder.id;
        this.title = builder.title;
        this.latitude = builder.latitude;
        this.longitude = builder.longitude;
        this.floor = builder.floor;
        this.subtitle = builder.subtitle;
        this.linkUri = builder.linkUri;
        this.localId = builder.localId;
        this.layerId = builder.layerId;
        this.details = builder.details;
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout; it must match the Parcel constructor exactly.
        dest.writeValue(id);
        dest.writeValue(title);
        dest.writeValue(latitude);
        dest.writeValue(longitude);
        dest.writeValue(floor);
        dest.writeValue(subtitle);
        dest.writeValue(linkUri);
        dest.writeValue(localId);
        dest.writeValue(layerId);
        dest.writeValue(details);
    }

    @Override
    public int describeContents() {
        // Nothing here needs special parcel handling such as file descriptors, so the flags are 0.
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof MapItem)) return false;
        MapItem o = (MapItem) other;
        // Fields are compared in declaration order and the && chain stops at the first mismatch.
        // For each optional field, the == test matches two nulls or the same reference, and the !=
        // null guard keeps equals from being called on a null value on this side. Title, latitude
        // and longitude are called directly, since build() requires them.
        return (this.id == o.id || this.id != null && this.id.equals(o.id))
            && (this.title == o.title || this.title.equals(o.title))
            && (this.latitude == o.latitude || this.latitude.equals(o.latitude))
            && (this.longitude == o.longitude || this.longitude.equals(o.longitude))
            && (this.floor == o.floor || this.floor != null && this.floor.equals(o.floor))
            && (this.subtitle == o.subtitle || this.subtitle != null && this.subtitle.equals(o.subtitle))
            && (this.linkUri == o.linkUri || this.linkUri != null && this.linkUri.equals(o.linkUri))
            && (this.localId == o.localId || this.localId != null && this.localId.equals(o.localId))
            && (this.layerId == o.layerId || this.layerId != null && this.layerId.equals(o.layerId))
            && (this.details == o.details || this.details != null && this.details.equals(o.details));
    }

    @Override
    public int hashCode() {
        // Each field is XORed in and then multiplied, with int overflow wrapping, so field order
        // affects the result.
        int hash = 16777619;
        // A null optional field contributes 0 to the XOR; for example, a null id leaves the seed
        // unchanged before the multiply, so items that differ only in null versus present fields
        // still hash differently.
        hash = (hash ^ (this.id == null ? 0 : this.id.hashCode())) * -2128831035;
        hash = (hash ^ this.title.hashCode()) * -2128831035;
        hash = (hash ^ this.latitude.hashCode()) * -2128831035;
        hash = (hash ^ this.longitude.hashCode()) * -2128831035;
        hash = (hash ^ (this.floor == null ? 0 : this.floor.hashCode())) * -2128831035;
        hash = (hash ^ (this.subtitle == null ? 0 : this.subtitle.hashCode())) * -2128831035;
        hash = (hash ^ (this.linkUri == null ? 0 : this.linkUri.hashCode())) * -2128831035;
        hash = (hash ^ (this.localId == null ? 0 : this.localId.hashCode())) * -2128831035;
        hash = (hash ^ (this.layerId == null ? 0 : this.layerId.hashCode())) * -2128831035;
        hash = (hash ^ (this.details == null ? 0 : this.details.hashCode())) * -2128831035;
        return hash;
    }

    @Override
    public String toString() {
        return "MapItem{"
            + "id=" + this.id + ", "
            + "title=" + this.title + ", "
            + "latitude=" + this.latitude + ", "
            + "longitude=" + this.longitude + ", "
            + "floor=" + this.floor + ", "
            + "subtitle=" + this.subtitle + ", "
            + "linkUri=" + this.linkUri + ", "
            + "localId=" + this.localId + ", "
            + "layerId=" + this.layerId + ", "
            + "details=" + this.details
            + "}";
    }

    private static final class MapItemAdapter implements Adapter<MapItem, Builder> {
        @Override
        public void write(Protocol protocol, MapItem struct) throws IOException {
            protocol.writeStructBegin("MapItem");
            // The id goes out first under field id 32, ahead of title's id 1. Like the other
            // optional fields it is written only when non-null, so an absent field is simply
            // missing on the wire and stays null after reading.
            if (struct.id != null) {
                protocol.writeFieldBegin("id", 32, (byte) 11);
                protocol.writeString(struct.id);
                protocol.writeFieldEnd();
            }
            // Title, latitude and longitude are written without a null check; writeDouble unboxes
            // its argument, which is non-null for any item made by build().
            protocol.writeFieldBegin("title", 1, (byte) 11);
            protocol.writeString(struct.title);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("latitude", 2, (byte) 4);
            protocol.writeDouble(struct.latitude);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("longitude", 3, (byte) 4);
            protocol.writeDouble(struct.longitude);
            protocol.writeFieldEnd();
            if (struct.floor != null) {
                protocol.writeFieldBegin("floor", 4, (byte) 8);
                protocol.writeI32(struct.floor);
                protocol.writeFieldEnd();
            }
            if (struct.subtitle != null) {
                protocol.writeFieldBegin("subtitle", 6, (byte) 11);
                protocol.writeString(struct.subtitle);
                protocol.writeFieldEnd();
            }
            if (struct.linkUri != null) {
                protocol.writeFieldBegin("linkUri", 7, (byte) 11);
                protocol.writeString(struct.linkUri);
                protocol.writeFieldEnd();
            }
            if (struct.localId != null) {
                protocol.writeFieldBegin("localId", 8, (byte) 11);
                protocol.writeString(struct.localId);
                protocol.writeFieldEnd();
            }
            if (struct.layerId != null) {
                protocol.writeFieldBegin("layerId", 9, (byte) 11);
                protocol.writeString(struct.layerId);
                protocol.writeFieldEnd();
            }
            if (struct.details != null) {
                protocol.writeFieldBegin("details", 10, (byte) 11);
                protocol.writeString(struct.details);
                protocol.writeFieldEnd();
            }
            // The stop marker tells the reader the field list has ended; the reader's loop relies
            // on it to exit.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public MapItem read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            while (true) {
                // Each field header gives its id and type id; the loop runs until the stop marker
                // written by write().
                FieldMetadata metadata = protocol.readFieldBegin();
                // type id 0 marks the end of the struct
                if (metadata.typeId == 0) {
                    break;
                }
                // Dispatch by field id makes wire order irrelevant, so id 32 arriving before or
                // after id 1 gives the same item. Ids without a case, such as 5, fall to default
                // and are skipped. A known id with an unexpected type id is also skipped, so a
                // required field sent with the wrong type leaves the builder unset and build()
                // throws.
                switch (metadata.fieldId) {
                    case 32:
                        if (metadata.typeId == 11) {
                            builder.id(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, metadata.typeId);
                        }
                        break;

                    case 1:
                        if (metadata.typeId == 11) {
                            builder.title(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, metadata.typeId);
                        }
                        break;

                    case 2:
                        // 4 is the type id the writer uses with writeDouble for both coordinates.
                        if (metadata.typeId == 4) {
                            builder.latitude(protocol.readDouble());
                        } else {
                            ProtocolUtil.skip(protocol, metadata.typeId);
                        }
                        break;

                    case 3:
                        if (metadata.typeId == 4) {
                            builder.longitude(protocol.readDouble());
                        } else {
                            ProtocolUtil.skip(protocol, metadata.typeId);
                        }
                        break;

                    case 4:
                        // 8 is the type id the writer pairs with writeI32; the int read here is
                        // boxed into the Integer field.
                        if (metadata.typeId == 8) {
                            builder.floor(protocol.readI32());
                        } else {
                            ProtocolUtil.skip(protocol, metadata.typeId);
                        }
                        break;

                    case 6:
                        // 11 is the type id the writer uses for every string field, so cases 6
                        // through 10 share this same check.
                        if (metadata.typeId == 11) {
                            builder.subtitle(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, metadata.typeId);
                        }
                        break;

                    case 7:
                        if (metadata.typeId == 11) {
                            builder.linkUri(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, metadata.typeId);
                        }
                        break;

                    case 8:
                        if (metadata.typeId == 11) {
                            builder.localId(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, metadata.typeId);
                        }
                        break;

                    case 9:
                        if (metadata.typeId == 11) {
                            builder.layerId(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, metadata.typeId);
                        }
                        break;

                    case 10:
                        if (metadata.typeId == 11) {
                            builder.details(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, metadata.typeId);
                        }
                        break;

                    default:
                        // Skipping consumes the unknown value so the next readFieldBegin starts at
                        // a field header.
                        ProtocolUtil.skip(protocol, metadata.typeId);
                        break;
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // Throws IllegalStateException if title, latitude or longitude never arrived, even
            // though every optional field may be missing.
            return builder.build();
        }

        @Override
        public MapItem read(Protocol protocol) throws IOException {
            // A new Builder per call keeps values from one read out of the next.
            return read(protocol, new Builder());
        }
    }

    /**
     * A mutable staging area; values set here are copied into the final fields only when build()
     * runs.
     */
    public static final class Builder implements StructBuilder<MapItem> {
        private String id;

        private String title;

        private Double latitude;

        private Double longitude;

        private Integer floor;

        private String subtitle;

        private String linkUri;

        private String localId;

        private String layerId;

        private String details;

        public Builder() {
        }

        /**
         * Copies all ten fields from an existing item, so a caller can change a few and build a
         * new one.
         */
        public Builder(MapItem struct) {
            this.id = struct.id;
            this.title = struct.title;
            this.latitude = struct.latitude;
            this.longitude = struct.longitude;
            this.floor = struct.floor;
            this.subtitle = struct.subtitle;
            this.linkUri = struct.linkUri;
            this.localId = struct.localId;
            this.layerId = struct.layerId;
            this.details = struct.details;
        }

        /**
         * Optional setters accept null, which clears that field and leaves it out of the next
         * write.
         */
        public Builder id(String id) {
            this.id = id;
            return this;
        }

        /**
         * Required setters fail immediately on null, so errors surface where the value is set
         * rather than later in build().
         */
        public Builder title(String title) {
            if (title == null) {
                throw new NullPointerException("Required field 'title' cannot be null");
            }
            this.title = title;
            return this;
        }

        public Builder latitude(Double latitude) {
            if (latitude == null) {
                throw new NullPointerException("Required field 'latitude' cannot be null");
            }
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(Double longitude) {
            if (longitude == null) {
                throw new NullPointerException("Required field 'longitude' cannot be null");
            }
            this.longitude = longitude;
            return this;
        }

        public Builder floor(Integer floor) {
            this.floor = floor;
            return this;
        }

        public Builder subtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder linkUri(String linkUri) {
            this.linkUri = linkUri;
            return this;
        }

        public Builder localId(String localId) {
            this.localId = localId;
            return this;
        }

        public Builder layerId(String layerId) {
            this.layerId = layerId;
            return this;
        }

        public Builder details(String details) {
            this.details = details;
            return this;
        }

        @Override
        public MapItem build() {
            // Checks run in the order title, latitude, longitude, so the exception names the first
            // missing one even when several are absent.
            if (this.title == null) {
                throw new IllegalStateException("Required field 'title' is missing");
            }
            if (this.latitude == null) {
                throw new IllegalStateException("Required field 'latitude' is missing");
            }
            if (this.longitude == null) {
                throw new IllegalStateException("Required field 'longitude' is missing");
            }
            return new MapItem(this);
        }

        @Override
        public void reset() {
            // Clears all ten fields, required and optional alike, so the Builder can be reused
            // without values left over from a previous item.
            this.id = null;
            this.title = null;
            this.latitude = null;
            this.longitude = null;
            this.floor = null;
            this.subtitle = null;
            this.linkUri = null;
            this.localId = null;
            this.layerId = null;
            this.details = null;
        }
    }
}
