/*
 * Carries one required query string, sent through Thrift via ADAPTER or through Android parcels
 * via CREATOR. The Thrift write always emits the string as field 1. The read loop accepts it only
 * when it has type 11, skips anything else, and then builds, so a stream without such a field
 * fails in build. Builder's setter and build both reject a null query, which equals and hashCode
 * rely on.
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

public final class MapSearchRequest2 implements Struct, Parcelable {
    /**
     * Shared stateless adapter used by write and by every Thrift read of this type.
     */
    public static final Adapter<MapSearchRequest2, Builder> ADAPTER = new MapSearchRequest2Adapter();

    public final String query;

    private MapSearchRequest2(Builder builder) {
        this.query = builder.query;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof MapSearchRequest2)) return false;
        MapSearchRequest2 that = (MapSearchRequest2) other;
        // Uses reference equality first, then String.equals. Two separately read copies of the
        // same text compare equal through the second check.
        return (this.query == that.query || this.query.equals(that.query));
    }

    @Override
    public int hashCode() {
        // XORs the query's String hash into a fixed seed, then multiplies, wrapping on int
        // overflow. For example, an empty query has hash 0, so the result is just the seed times
        // the multiplier.
        int hashCode = 16777619;
        hashCode ^= query.hashCode();
        hashCode *= 0x811c9dc5;
        return hashCode;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("MapSearchRequest2");
        builder.append("{");
        builder.append("query=").append(query);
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
        // Must stay in step with the single read in the Parcel constructor.
        dest.writeValue(this.query);
    }

    public static final Creator<MapSearchRequest2> CREATOR = new Creator<MapSearchRequest2>() {
        @Override
        public MapSearchRequest2 createFromParcel(Parcel source) {
            return new MapSearchRequest2(source);
        }

        @Override
        public MapSearchRequest2[] newArray(int size) {
            return new MapSearchRequest2[size];
        }
    };

    private static final ClassLoader CLASS_LOADER = MapSearchRequest2.class.getClassLoader();

    private MapSearchRequest2(Parcel source) {
        this.query = (String) source.readValue(CLASS_LOADER);
    }

    private static final class MapSearchRequest2Adapter implements Adapter<MapSearchRequest2, Builder> {
        @Override
        public void write(Protocol protocol, MapSearchRequest2 struct) throws IOException {
            protocol.writeStructBegin("MapSearchRequest2");
            // Field id 1 uses Thrift type code 11 (string). The string is always written because
            // build rejects a null query.
            protocol.writeFieldBegin("query", 1, (byte) 11);
            protocol.writeString(struct.query);
            protocol.writeFieldEnd();
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public MapSearchRequest2 read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == 0) {
                    break;
                }
                switch (field.fieldId) {
                    case 1:
                        // A field 1 with any type other than string is skipped. Without another
                        // string-typed field 1, build then throws "Required field 'query' is
                        // missing".
                        if (field.typeId == 11) {
                            builder.query(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    // Unknown ids are skipped so fields added by newer writers do not break this
                    // reader.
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
        public MapSearchRequest2 read(Protocol protocol) throws IOException {
            // Each read gets a fresh Builder.
            return read(protocol, new Builder());
        }
    }

    public static final class Builder implements StructBuilder<MapSearchRequest2> {
        private String query;

        public Builder() {
        }

        public Builder(MapSearchRequest2 struct) {
            this.query = struct.query;
        }

        public Builder query(String query) {
            // An empty string passes this check. Only null is refused.
            if (query == null) {
                throw new NullPointerException("Required field 'query' cannot be null");
            }
            this.query = query;
            return this;
        }

        @Override
        public MapSearchRequest2 build() {
            // Fires when no query was set or reset() cleared it.
            if (this.query == null) {
                throw new IllegalStateException("Required field 'query' is missing");
            }
            return new MapSearchRequest2(this);
        }

        @Override
        public void reset() {
            this.query = null;
        }
    }
}
