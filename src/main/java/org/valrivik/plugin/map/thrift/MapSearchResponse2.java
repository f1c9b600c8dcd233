/*
 * Holds a search reply made of a status code and a list of map entries as an immutable Thrift
 * struct that can also cross Android Parcels. Instances come either from Builder, which rejects
 * null values and missing fields, or from CREATOR when a Parcel is unpacked. The nested adapter
 * turns the struct into protocol fields 1 and 2 and back again, handing each list element to
 * MapItem.ADAPTER. Its read fills a Builder one field at a time, and build validates the result at
 * the end.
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

public final class MapSearchResponse2 implements Struct, Parcelable {
    /**
     * Class loader that readValue uses to rebuild the field values in the Parcel constructor.
     */
    private static final ClassLoader CLASS_LOADER = MapSearchResponse2.class.getClassLoader();

    /**
     * Android finds this field by name when recreating instances from a Parcel; createFromParcel
     * defers to the private Parcel constructor.
     */
    public static final Creator<MapSearchResponse2> CREATOR = new Creator<MapSearchResponse2>() {
        @Override
        public MapSearchResponse2 createFromParcel(Parcel in) {
            return new MapSearchResponse2(in);
        }

        @Override
        public MapSearchResponse2[] newArray(int size) {
            return new MapSearchResponse2[size];
        }
    };

    /**
     * Stateless codec shared by write and by any code that reads this struct from a protocol.
     */
    public static final Adapter<MapSearchResponse2, Builder> ADAPTER = new MapSearchResponse2Adapter();

    /**
     * Non-null for objects made by Builder; equals and hashCode dereference both fields without
     * null checks.
     */
    public final MapStatusCode statusCode;

    public final List<MapItem> mapItems;

    private MapSearchResponse2(Parcel in) {
        // Reads in the same order writeToParcel writes, status first and then the list; changing
        // one order without the other would hand each value to the wrong field.
        this.statusCode = (MapStatusCode) in.readValue(CLASS_LOADER);
        this.mapItems = (List<MapItem>) in.readValue(CLASS_LOADER);
    }

    private MapSearchResponse2(Builder builder) {
        this.statusCode = builder.statusCode;
        // Wraps the builder's list without copying it, so callers cannot modify it through this
        // struct, but changes made to the original list by whoever still holds it show through
        // here.
        this.mapItems = Collections.unmodifiableList(builder.mapItems);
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
        dest.writeValue(this.mapItems);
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

        if (!(other instanceof MapSearchResponse2)) {
            return false;
        }

        MapSearchResponse2 that = (MapSearchResponse2) other;
        // An identity match short-circuits before equals is called; list equality compares
        // elements pairwise in order, so the same items in a different order compare unequal.
        return (this.statusCode == that.statusCode || this.statusCode.equals(that.statusCode))
            && (this.mapItems == that.mapItems || this.mapItems.equals(that.mapItems));
    }

    /**
     * Computes the hash code of this object.
     *
     * @return the integer hash code.
     */
    @Override
    public int hashCode() {
        // Mixes each field by XOR and then multiply, and int overflow wraps silently as expected
        // for a hash; it covers the same two fields equals compares, so equal objects hash alike.
        int hashCode = 16777619;
        hashCode ^= this.statusCode.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= this.mapItems.hashCode();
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
        StringBuilder builder = new StringBuilder("MapSearchResponse2");
        builder.append("{");
        builder.append("statusCode=").append(this.statusCode);
        builder.append(", ").append("mapItems=").append(this.mapItems);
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
        // Delegates to ADAPTER, so the wire layout is defined in one place.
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
        // Nothing such as a file descriptor is written to the Parcel, so no special-content flags
        // are reported.
        return 0;
    }


    /**
     * Mutable staging object: setters reject null at once, build rejects fields that were never
     * set, and reset clears both fields for reuse.
     */
    public static final class Builder implements StructBuilder<MapSearchResponse2> {
        private MapStatusCode statusCode;

        private List<MapItem> mapItems;

        public Builder() {
        }

        /**
         * Copies references, so the new builder shares the struct's unmodifiable list; a later
         * mapItems call replaces that list instead of editing it.
         */
        public Builder(MapSearchResponse2 struct) {
            this.statusCode = struct.statusCode;
            this.mapItems = struct.mapItems;
        }

        public Builder statusCode(MapStatusCode statusCode) {
            if (statusCode == null) {
                throw new NullPointerException("Required field 'statusCode' cannot be null");
            }
            this.statusCode = statusCode;
            return this;
        }

        public Builder mapItems(List<MapItem> mapItems) {
            if (mapItems == null) {
                throw new NullPointerException("Required field 'mapItems' cannot be null");
            }
            this.mapItems = mapItems;
            return this;
        }

        @Override
        public MapSearchResponse2 build() {
            // Checks run in field order, so a builder missing both fields reports statusCode
            // first.
            if (this.statusCode == null) {
                throw new IllegalStateException("Required field 'statusCode' is missing");
            }

            if (this.mapItems == null) {
                throw new IllegalStateException("Required field 'mapItems' is missing");
            }

            return new MapSearchResponse2(this);
        }

        @Override
        public void reset() {
            this.statusCode = null;
            this.mapItems = null;
        }
    }

    private static final class MapSearchResponse2Adapter implements Adapter<MapSearchResponse2, Builder> {
        @Override
        public void write(Protocol protocol, MapSearchResponse2 struct) throws IOException {
            // Fields go out in id order, 1 then 2, followed by a stop marker that ends the
            // reader's loop.
            protocol.writeStructBegin("MapSearchResponse2");
            protocol.writeFieldBegin("statusCode", 1, TType.I32);
            // The enum travels as its int value, which read maps back with findByValue.
            protocol.writeI32(struct.statusCode.value);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("mapItems", 2, TType.LIST);
            // The list header records STRUCT as the element type plus the element count; with 3
            // items the header is (STRUCT, 3), followed by three encoded MapItems.
            protocol.writeListBegin(TType.STRUCT, struct.mapItems.size());
            for (MapItem mapItem_item : struct.mapItems) {
                MapItem.ADAPTER.write(protocol, mapItem_item);
            }
            protocol.writeListEnd();
            protocol.writeFieldEnd();
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public MapSearchResponse2 read(Protocol protocol, Builder builder) throws IOException {
            // Reads field headers until STOP and dispatches on field id; the setters replace
            // earlier values, so a repeated id keeps the last one. The passed-in builder is not
            // reset first, so fields already set on it survive if the stream omits them.
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 1:
                        // A field with the right id but the wrong wire type is skipped here
                        // instead of failing; build then throws if no valid statusCode ever
                        // arrived.
                        if (field.typeId == TType.I32) {
                            int enumval = protocol.readI32();
                            MapStatusCode item = MapStatusCode.findByValue(enumval);
                            if (item == null) {
                                // An int that findByValue cannot map yields null and is rejected
                                // as a protocol error instead of being stored.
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
                            // Presized from the header count; each element is decoded by
                            // MapItem.ADAPTER in stream order.
                            List<MapItem> _list_result = new ArrayList<MapItem>(list.size);
                            for (int i = 0; i < list.size; ++i) {
                                MapItem listItem = MapItem.ADAPTER.read(protocol);
                                _list_result.add(listItem);
                            }
                            protocol.readListEnd();
                            builder.mapItems(_list_result);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    default:
                        // Unknown field ids are skipped, so a payload carrying extra fields still
                        // decodes.
                        ProtocolUtil.skip(protocol, field.typeId);
                        break;
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // Throws IllegalStateException if field 1 or field 2 never appeared with a usable
            // type.
            return builder.build();
        }

        @Override
        public MapSearchResponse2 read(Protocol protocol) throws IOException {
            // Uses a fresh builder on every call, so no state carries over between reads.
            return read(protocol, new Builder());
        }
    }
}
