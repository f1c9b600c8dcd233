/*
 * Holds a required MapLine segment and an optional Boolean remove flag. The flag is sent through
 * Thrift via ADAPTER and through Android parcels via CREATOR. When writing to Thrift, segment is
 * always written and remove only when it is non-null, so an unset flag stays distinct from false.
 * Reading fills a Builder and ends in build, which throws if no struct-typed segment arrived.
 * Builder rejects a null segment but accepts a null remove, and equals and hashCode follow that
 * split.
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

public final class MapSaveSegmentRequest implements Struct, Parcelable {
    /**
     * Shared stateless adapter used by write and by every Thrift read of this type.
     */
    public static final Adapter<MapSaveSegmentRequest, Builder> ADAPTER = new MapSaveSegmentRequestAdapter();

    public final MapLine segment;

    public final Boolean remove;

    private MapSaveSegmentRequest(Builder builder) {
        this.segment = builder.segment;
        this.remove = builder.remove;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof MapSaveSegmentRequest)) return false;
        MapSaveSegmentRequest that = (MapSaveSegmentRequest) other;
        // remove may be null, so it is compared by reference first (both null, or the same Boolean
        // object) and only then with equals. segment is dereferenced directly because build
        // requires it.
        return (this.segment == that.segment || this.segment.equals(that.segment))
            && (this.remove == that.remove || (this.remove != null && this.remove.equals(that.remove)));
    }

    @Override
    public int hashCode() {
        // Folds the fields in order: XOR in each hash, then multiply, with int overflow wrapping.
        // A null remove contributes 0 before its multiply, so the field still shifts the result.
        int hashCode = 16777619;
        hashCode ^= segment.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= (remove == null) ? 0 : remove.hashCode();
        hashCode *= 0x811c9dc5;
        return hashCode;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("MapSaveSegmentRequest");
        builder.append("{");
        builder.append("segment=").append(segment);
        builder.append(", ").append("remove=").append(remove);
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
        dest.writeValue(this.segment);
        // This order must match the reads in the Parcel constructor. A null remove is written as a
        // tagged null and read back as null.
        dest.writeValue(this.remove);
    }

    public static final Creator<MapSaveSegmentRequest> CREATOR = new Creator<MapSaveSegmentRequest>() {
        @Override
        public MapSaveSegmentRequest createFromParcel(Parcel source) {
            return new MapSaveSegmentRequest(source);
        }

        @Override
        public MapSaveSegmentRequest[] newArray(int size) {
            return new MapSaveSegmentRequest[size];
        }
    };

    private static final ClassLoader CLASS_LOADER = MapSaveSegmentRequest.class.getClassLoader();

    private MapSaveSegmentRequest(Parcel source) {
        this.segment = (MapLine) source.readValue(CLASS_LOADER);
        // The cast holds null as well, so a request parceled without a flag comes back without
        // one.
        this.remove = (Boolean) source.readValue(CLASS_LOADER);
    }

    private static final class MapSaveSegmentRequestAdapter implements Adapter<MapSaveSegmentRequest, Builder> {
        @Override
        public void write(Protocol protocol, MapSaveSegmentRequest struct) throws IOException {
            protocol.writeStructBegin("MapSaveSegmentRequest");
            // Field id 1 with Thrift type code 12 (struct). segment is always present because
            // build enforces it.
            protocol.writeFieldBegin("segment", 1, (byte) 12);
            MapLine.ADAPTER.write(protocol, struct.segment);
            protocol.writeFieldEnd();
            // Skipping a null remove keeps absence distinct from false after a round trip. It also
            // keeps writeBool from unboxing null.
            if (struct.remove != null) {
                protocol.writeFieldBegin("remove", 2, (byte) 2);
                protocol.writeBool(struct.remove);
                protocol.writeFieldEnd();
            }
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public MapSaveSegmentRequest read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == 0) {
                    break;
                }
                switch (field.fieldId) {
                    case 1:
                        // A wrong-typed field 1 is skipped, which leaves segment unset so that
                        // build fails with "Required field 'segment' is missing".
                        if (field.typeId == 12) {
                            builder.segment(MapLine.ADAPTER.read(protocol));
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 2:
                        // Type code 2 is Thrift's bool. A field 2 carrying any other type is
                        // skipped, leaving remove as it was.
                        if (field.typeId == 2) {
                            builder.remove(protocol.readBool());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    // Unknown field ids are skipped so that fields added by newer writers do not
                    // break this reader.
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
        public MapSaveSegmentRequest read(Protocol protocol) throws IOException {
            return read(protocol, new Builder());
        }
    }

    public static final class Builder implements StructBuilder<MapSaveSegmentRequest> {
        private MapLine segment;

        private Boolean remove;

        public Builder() {
        }

        public Builder(MapSaveSegmentRequest struct) {
            this.segment = struct.segment;
            this.remove = struct.remove;
        }

        public Builder segment(MapLine segment) {
            if (segment == null) {
                throw new NullPointerException("Required field 'segment' cannot be null");
            }
            this.segment = segment;
            return this;
        }

        /**
         * There is no null check here, because null is the valid "not set" state of this optional
         * flag.
         */
        public Builder remove(Boolean remove) {
            this.remove = remove;
            return this;
        }

        @Override
        public MapSaveSegmentRequest build() {
            // Only segment is checked. A request with remove left null builds normally.
            if (this.segment == null) {
                throw new IllegalStateException("Required field 'segment' is missing");
            }
            return new MapSaveSegmentRequest(this);
        }

        @Override
        public void reset() {
            // Clears both fields, so build fails until segment is set again.
            this.segment = null;
            this.remove = null;
        }
    }
}
