/*
 * Holds two optional strings, query and itemId, and moves them through Thrift via ADAPTER or
 * through Android parcels via CREATOR. Neither field is required. The Thrift write emits each one
 * only when non-null, and build accepts any combination, including both null. A stream made of
 * just the stop marker therefore reads back as an empty request. equals and hashCode treat null as
 * a value of its own in both fields.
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

public final class MapSearchRequest3 implements Struct, Parcelable {
    /**
     * Shared stateless adapter; write and every Thrift read of this type use it.
     */
    public static final Adapter<MapSearchRequest3, Builder> ADAPTER = new MapSearchRequest3Adapter();

    public final String query;

    public final String itemId;

    private MapSearchRequest3(Builder builder) {
        this.query = builder.query;
        this.itemId = builder.itemId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof MapSearchRequest3)) return false;
        MapSearchRequest3 that = (MapSearchRequest3) other;
        // Each field is null-safe: both null, or the same reference, counts as equal before equals
        // is tried. So a request with both fields null equals any other request with both fields
        // null.
        return (this.query == that.query || (this.query != null && this.query.equals(that.query)))
            && (this.itemId == that.itemId || (this.itemId != null && this.itemId.equals(that.itemId)));
    }

    @Override
    public int hashCode() {
        // Folds query and then itemId into a fixed seed by XOR and multiply, with each null
        // contributing 0. Swapping the two values generally changes the hash, because the order of
        // the steps matters.
        int hashCode = 16777619;
        hashCode ^= (query == null) ? 0 : query.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= (itemId == null) ? 0 : itemId.hashCode();
        hashCode *= 0x811c9dc5;
        return hashCode;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("MapSearchRequest3");
        builder.append("{");
        builder.append("query=").append(query);
        builder.append(", ").append("itemId=").append(itemId);
        builder.append("}");
        return builder.toString();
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
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.query);
        // Parcel values are positional: query is read first and itemId second, matching this
        // order.
        dest.writeValue(this.itemId);
    }

    public static final Creator<MapSearchRequest3> CREATOR = new Creator<MapSearchRequest3>() {
        @Override
        public MapSearchRequest3 createFromParcel(Parcel source) {
            return new MapSearchRequest3(source);
        }

        @Override
        public MapSearchRequest3[] newArray(int size) {
            return new MapSearchRequest3[size];
        }
    };

    private static final ClassLoader CLASS_LOADER = MapSearchRequest3.class.getClassLoader();

    private MapSearchRequest3(Parcel source) {
        this.query = (String) source.readValue(CLASS_LOADER);
        // Both casts accept null, so fields that were unset before parceling stay unset after.
        this.itemId = (String) source.readValue(CLASS_LOADER);
    }

    private static final class MapSearchRequest3Adapter implements Adapter<MapSearchRequest3, Builder> {
        @Override
        public void write(Protocol protocol, MapSearchRequest3 struct) throws IOException {
            protocol.writeStructBegin("MapSearchRequest3");
            // An unset query is left out of the stream rather than written as an empty string.
            // That keeps null and "" distinct across a round trip.
            if (struct.query != null) {
                protocol.writeFieldBegin("query", 1, (byte) 11);
                protocol.writeString(struct.query);
                protocol.writeFieldEnd();
            }
            // The same rule applies to itemId. With both fields null, only the stop marker and
            // struct end are written.
            if (struct.itemId != null) {
                protocol.writeFieldBegin("itemId", 2, (byte) 11);
                protocol.writeString(struct.itemId);
                protocol.writeFieldEnd();
            }
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public MapSearchRequest3 read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == 0) {
                    break;
                }
                switch (field.fieldId) {
                    case 1:
                        // Type code 11 is Thrift's string. A field 1 of another type is skipped,
                        // leaving query unset.
                        if (field.typeId == 11) {
                            builder.query(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 2:
                        // A field 2 that is not a string is skipped, leaving itemId unset.
                        if (field.typeId == 11) {
                            builder.itemId(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    // Unknown ids are skipped so the reader tolerates fields added by newer
                    // writers.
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
        public MapSearchRequest3 read(Protocol protocol) throws IOException {
            // A fresh Builder per call keeps each read independent.
            return read(protocol, new Builder());
        }
    }

    public static final class Builder implements StructBuilder<MapSearchRequest3> {
        private String query;

        private String itemId;

        public Builder() {
        }

        public Builder(MapSearchRequest3 struct) {
            this.query = struct.query;
            this.itemId = struct.itemId;
        }

        public Builder query(String query) {
            // Null is accepted, because it is the "not set" state for this optional field.
            this.query = query;
            return this;
        }

        public Builder itemId(String itemId) {
            this.itemId = itemId;
            return this;
        }

        @Override
        public MapSearchRequest3 build() {
            // There are no required fields, so this never throws, even when nothing was set.
            return new MapSearchRequest3(this);
        }

        @Override
        public void reset() {
            // After reset, build yields a request with both fields null.
            this.query = null;
            this.itemId = null;
        }
    }
}
