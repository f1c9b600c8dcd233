/*
 * Wraps a single required MapLine segment so it can travel through Thrift protocols via ADAPTER or
 * through Android parcels via CREATOR. A Thrift read runs the adapter's field loop into a Builder
 * and finishes with build, so a stream without a struct-typed field 1 is rejected there. Builder
 * refuses a null segment both in its setter and in build. equals and hashCode count on that
 * non-null segment.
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

public final class MapSaveSegmentResponse implements Struct, Parcelable {
    /**
     * Shared stateless adapter; write and every Thrift read of this type go through it.
     */
    public static final Adapter<MapSaveSegmentResponse, Builder> ADAPTER = new MapSaveSegmentResponseAdapter();

    public final MapLine segment;

    private MapSaveSegmentResponse(Builder builder) {
        this.segment = builder.segment;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof MapSaveSegmentResponse)) return false;
        MapSaveSegmentResponse that = (MapSaveSegmentResponse) other;
        // A reference match covers both sides holding the same MapLine. Otherwise equals is called
        // on this.segment, which must not be null.
        return (this.segment == that.segment || this.segment.equals(that.segment));
    }

    @Override
    public int hashCode() {
        // Fixed seed, XOR with the segment's hash, then one multiply. Overflow wraps silently in
        // int arithmetic.
        int hashCode = 16777619;
        hashCode ^= segment.hashCode();
        hashCode *= 0x811c9dc5;
        return hashCode;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("MapSaveSegmentResponse");
        builder.append("{");
        builder.append("segment=").append(segment);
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
        // The single value written here is read back by the Parcel constructor, so any new field
        // must be added in the same position on both sides.
        dest.writeValue(this.segment);
    }

    public static final Creator<MapSaveSegmentResponse> CREATOR = new Creator<MapSaveSegmentResponse>() {
        @Override
        public MapSaveSegmentResponse createFromParcel(Parcel source) {
            return new MapSaveSegmentResponse(source);
        }

        @Override
        public MapSaveSegmentResponse[] newArray(int size) {
            return new MapSaveSegmentResponse[size];
        }
    };

    /**
     * Lets readValue resolve MapLine through this class's loader.
     */
    private static final ClassLoader CLASS_LOADER = MapSaveSegmentResponse.class.getClassLoader();

    private MapSaveSegmentResponse(Parcel source) {
        this.segment = (MapLine) source.readValue(CLASS_LOADER);
    }

    private static final class MapSaveSegmentResponseAdapter implements Adapter<MapSaveSegmentResponse, Builder> {
        @Override
        public void write(Protocol protocol, MapSaveSegmentResponse struct) throws IOException {
            protocol.writeStructBegin("MapSaveSegmentResponse");
            // Field id 1 with Thrift type code 12 (struct). It is written unconditionally because
            // build never yields a null segment.
            protocol.writeFieldBegin("segment", 1, (byte) 12);
            MapLine.ADAPTER.write(protocol, struct.segment);
            protocol.writeFieldEnd();
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public MapSaveSegmentResponse read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                // Type 0 is the stop marker from writeFieldStop and ends the loop.
                if (field.typeId == 0) {
                    break;
                }
                switch (field.fieldId) {
                    case 1:
                        // A field 1 of any type other than struct is skipped. If no struct-typed
                        // field 1 follows, build throws "Required field 'segment' is missing".
                        if (field.typeId == 12) {
                            builder.segment(MapLine.ADAPTER.read(protocol));
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    // Unrecognised ids are skipped so the reader tolerates fields it does not
                    // know.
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
        public MapSaveSegmentResponse read(Protocol protocol) throws IOException {
            // A fresh Builder per call keeps reads independent of one another.
            return read(protocol, new Builder());
        }
    }

    public static final class Builder implements StructBuilder<MapSaveSegmentResponse> {
        private MapLine segment;

        public Builder() {
        }

        /**
         * Starts from an existing response's segment so a copy can be altered and rebuilt.
         */
        public Builder(MapSaveSegmentResponse struct) {
            this.segment = struct.segment;
        }

        public Builder segment(MapLine segment) {
            if (segment == null) {
                throw new NullPointerException("Required field 'segment' cannot be null");
            }
            this.segment = segment;
            return this;
        }

        @Override
        public MapSaveSegmentResponse build() {
            // Fires when segment was never set or was cleared by reset.
            if (this.segment == null) {
                throw new IllegalStateException("Required field 'segment' is missing");
            }
            return new MapSaveSegmentResponse(this);
        }

        @Override
        public void reset() {
            this.segment = null;
        }
    }
}
