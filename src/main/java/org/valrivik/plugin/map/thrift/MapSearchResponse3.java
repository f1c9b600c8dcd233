/*
 * Immutable Thrift struct for a search reply that pairs a status code with a list of MapEntry
 * values, usable both on the wire and inside Android Parcels. Builder collects and validates both
 * fields before construction, while CREATOR restores an instance from a Parcel. The private
 * adapter writes the struct as fields 1 and 2 and parses them back through a Builder, using
 * MapEntry.ADAPTER for each list element.
 */
package org.valrivik.plugin.map.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MapSearchResponse3 implements Struct, Parcelable {
    /**
     * Class loader passed to readValue when the Parcel constructor restores the fields.
     */
    private static final ClassLoader CLASS_LOADER = MapSearchResponse3.class.getClassLoader();

    /**
     * Parcel factory that Android locates by field name; each instance is unpacked by the private
     * Parcel constructor.
     */
    public static final Creator<MapSearchResponse3> CREATOR = new Creator<MapSearchResponse3>() {
        @Override
        public MapSearchResponse3 createFromParcel(Parcel in) {
            return new MapSearchResponse3(in);
        }

        @Override
        public MapSearchResponse3[] newArray(int size) {
            return new MapSearchResponse3[size];
        }
    };

    /**
     * Single stateless codec used by write and by readers of this struct.
     */
    public static final Adapter<MapSearchResponse3, Builder> ADAPTER = new MapSearchResponse3Adapter();

    /**
     * Guaranteed non-null when constructed through Builder, which is why equals and hashCode call
     * methods on it directly.
     */
    public final MapStatusCode statusCode;

    public final List<MapEntry> mapEntries;

    private MapSearchResponse3(Parcel in) {
        // Must mirror writeToParcel's order, status code then entries; if the two orders diverge,
        // each cast receives the other field's value.
        this.statusCode = (MapStatusCode) in.readValue(CLASS_LOADER);
        this.mapEntries = (List<MapEntry>) in.readValue(CLASS_LOADER);
    }

    private MapSearchResponse3(Builder builder) {
        this.statusCode = builder.statusCode;
        // A read-only view over the builder's list, not a copy: this struct cannot alter it, yet
        // edits to the original list by its other holders remain visible.
        this.mapEntries = Collections.unmodifiableList(builder.mapEntries);
    }

    /**
     * Writes this {@code Parcelable} object to a Parcel.
     *
     * @param dest the Parcel in which the object should be written
     * @param flags Additional flags about how the object should be written
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.statusCode);
        dest.writeValue(this.mapEntries);
    }

    /**
     * Compares this object to another.
     *
     * @param other the object to compare to this instance.
     * @return true if the given object is of the same type as this
     *         instance and is structurally equivalent; false otherwise.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (other == null) {
            return false;
        }

        if (!(other instanceof MapSearchResponse3)) {
            return false;
        }

        MapSearchResponse3 that = (MapSearchResponse3) other;
        // Reference equality is tried before equals for each field; lists match only when their
        // elements are equal position by position.
        return (this.statusCode == that.statusCode || this.statusCode.equals(that.statusCode))
            && (this.mapEntries == that.mapEntries || this.mapEntries.equals(that.mapEntries));
    }

    /**
     * Computes the hash code of this object.
     *
     * @return the integer hash code.
     */
    @Override
    public int hashCode() {
        // Combines the two fields with XOR and multiply, letting int overflow wrap, and hashes
        // exactly the fields equals compares.
        int hashCode = 16777619;
        hashCode ^= this.statusCode.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= this.mapEntries.hashCode();
        hashCode *= 0x811c9dc5;
        return hashCode;
    }

    /**
     * Returns a debug-friendly String representation of this object.
     *
     * @return a String representation of this object.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("MapSearchResponse3");
        builder.append("{");
        builder.append("statusCode=").append(this.statusCode);
        builder.append(", ").append("mapEntries=").append(this.mapEntries);
        builder.append("}");
        return builder.toString();
    }

    /**
     * Writes this object to the given protocol.
     *
     * @param protocol the protocol to write to.
     */
    @Override
    public void write(Protocol protocol) throws IOException {
        // Routes through ADAPTER so encoding logic lives only in the adapter.
        ADAPTER.write(protocol, this);
    }

    /**
     * Describes the kinds of special objects contained in this
     * Parcelable's marshaled representation.
     *
     * @return a bitmask indicating the set of special object types
     *         marshalled by the Parcelable.
     */
    @Override
    public int describeContents() {
        // Reports no special contents, since only plain values go into the Parcel.
        return 0;
    }


    /**
     * Accumulates fields for a MapSearchResponse3: null is refused by each setter, absent fields
     * are refused by build, and reset returns both fields to unset.
     */
    public static final class Builder implements StructBuilder<MapSearchResponse3> {
        private MapStatusCode statusCode;

        private List<MapEntry> mapEntries;

        public Builder() {
        }

        /**
         * Shares the struct's read-only list by reference; calling mapEntries afterwards swaps in
         * a new list instead of changing the shared one.
         */
        public Builder(MapSearchResponse3 struct) {
            this.statusCode = struct.statusCode;
            this.mapEntries = struct.mapEntries;
        }

        public Builder statusCode(MapStatusCode statusCode) {
            if (statusCode == null) {
                throw new NullPointerException("Required field 'statusCode' cannot be null");
            }
            this.statusCode = statusCode;
            return this;
        }

        public Builder mapEntries(List<MapEntry> mapEntries) {
            if (mapEntries == null) {
                throw new NullPointerException("Required field 'mapEntries' cannot be null");
            }
            this.mapEntries = mapEntries;
            return this;
        }

        @Override
        public MapSearchResponse3 build() {
            // statusCode is checked before mapEntries, so that is the error seen when both are
            // missing.
            if (this.statusCode == null) {
                throw new IllegalStateException("Required field 'statusCode' is missing");
            }

            if (this.mapEntries == null) {
                throw new IllegalStateException("Required field 'mapEntries' is missing");
            }

            return new MapSearchResponse3(this);
        }

        @Override
        public void reset() {
            this.statusCode = null;
            this.mapEntries = null;
        }
    }

    private static final class MapSearchResponse3Adapter implements Adapter<MapSearchResponse3, Builder> {
        @Override
        public void write(Protocol protocol, MapSearchResponse3 struct) throws IOException {
            // Emits field 1, then field 2, then the stop marker the reader relies on to leave its
            // loop.
            protocol.writeStructBegin("MapSearchResponse3");
            protocol.writeFieldBegin("statusCode", 1, TType.I32);
            // Sent as the enum's int value and restored on read through findByValue.
            protocol.writeI32(struct.statusCode.value);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("mapEntries", 2, TType.LIST);
            // Header holds the element type STRUCT and the count; two entries, for example, give
            // (STRUCT, 2) followed by two MapEntry encodings.
            protocol.writeListBegin(TType.STRUCT, struct.mapEntries.size());
            for (MapEntry mapEntry_item : struct.mapEntries) {
                MapEntry.ADAPTER.write(protocol, mapEntry_item);
            }
            protocol.writeListEnd();
            protocol.writeFieldEnd();
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public MapSearchResponse3 read(Protocol protocol, Builder builder) throws IOException {
            // Consumes fields until the STOP marker, branching on field id; a repeated id
            // overwrites the earlier value. Values already present on a caller-supplied builder
            // are kept when the stream lacks that field.
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 1:
                        // A matching id with an unexpected wire type is skipped instead of raising
                        // an error; build later fails if statusCode was never set.
                        if (field.typeId == TType.I32) {
                            int enumval = protocol.readI32();
                            MapStatusCode item = MapStatusCode.findByValue(enumval);
                            if (item == null) {
                                // An int with no matching MapStatusCode comes back as null and is
                                // rejected as a protocol error.
                                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type MapStatusCode: " + enumval);
                            }
                            builder.statusCode(item);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 2:
                        if (field.typeId == TType.LIST) {
                            ListMetadata list = protocol.readListBegin();
                            // Capacity comes from the header's count; entries are decoded one by
                            // one by MapEntry.ADAPTER and kept in stream order.
                            List<MapEntry> _list_result = new ArrayList<MapEntry>(list.size);
                            for (int i = 0; i < list.size; ++i) {
                                MapEntry listItem = MapEntry.ADAPTER.read(protocol);
                                _list_result.add(listItem);
                            }
                            protocol.readListEnd();
                            builder.mapEntries(_list_result);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    default:
                        // Skipping unrecognized ids lets payloads with additional fields still
                        // parse.
                        ProtocolUtil.skip(protocol, field.typeId);
                        break;
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // Raises IllegalStateException unless both fields were read successfully.
            return builder.build();
        }

        @Override
        public MapSearchResponse3 read(Protocol protocol) throws IOException {
            // Starts from an empty builder so each read is independent of earlier ones.
            return read(protocol, new Builder());
        }
    }
}
