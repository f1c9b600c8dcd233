/*
 * Carries one required MapNode across two channels: Thrift protocols through the shared ADAPTER,
 * and Android parcels through writeToParcel and CREATOR. On a Thrift read the adapter fills a
 * Builder one field at a time and then calls build, so a stream with no struct-typed field 1 fails
 * when it is read. Outside the parcel path, instances come only from Builder, whose setter and
 * build both reject a null node. equals and hashCode depend on that when they dereference node
 * without a null check.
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

public final class MapSaveNodeResponse implements Struct, Parcelable {
    /**
     * Shared adapter instance with no fields of its own. write below and every Thrift read of this
     * type go through it.
     */
    public static final Adapter<MapSaveNodeResponse, Builder> ADAPTER = new MapSaveNodeResponseAdapter();

    public final MapNode node;

    private MapSaveNodeResponse(Builder builder) {
        this.node = builder.node;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof MapSaveNodeResponse)) return false;
        MapSaveNodeResponse that = (MapSaveNodeResponse) other;
        // The reference check catches the case where both fields point to the same object.
        // Otherwise node is compared with equals, which needs this.node to be non-null.
        return (this.node == that.node || this.node.equals(that.node));
    }

    @Override
    public int hashCode() {
        // Seeds with a fixed constant, XORs in the node's hash, then multiplies. The int
        // multiplication wraps silently on overflow.
        int hashCode = 16777619;
        hashCode ^= node.hashCode();
        hashCode *= 0x811c9dc5;
        return hashCode;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("MapSaveNodeResponse");
        builder.append("{");
        builder.append("node=").append(node);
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
        // Parcel writes and reads are positional, so this order must match the reads in the Parcel
        // constructor. writeValue tags the value with its kind, and readValue uses that tag to
        // rebuild it.
        dest.writeValue(this.node);
    }

    public static final Creator<MapSaveNodeResponse> CREATOR = new Creator<MapSaveNodeResponse>() {
        @Override
        public MapSaveNodeResponse createFromParcel(Parcel source) {
            return new MapSaveNodeResponse(source);
        }

        @Override
        public MapSaveNodeResponse[] newArray(int size) {
            return new MapSaveNodeResponse[size];
        }
    };

    /**
     * Passed to readValue so that nested classes such as MapNode are resolved through this class's
     * loader.
     */
    private static final ClassLoader CLASS_LOADER = MapSaveNodeResponse.class.getClassLoader();

    private MapSaveNodeResponse(Parcel source) {
        this.node = (MapNode) source.readValue(CLASS_LOADER);
    }

    private static final class MapSaveNodeResponseAdapter implements Adapter<MapSaveNodeResponse, Builder> {
        @Override
        public void write(Protocol protocol, MapSaveNodeResponse struct) throws IOException {
            protocol.writeStructBegin("MapSaveNodeResponse");
            // Field id 1 uses Thrift type code 12 (struct). It is written unconditionally because
            // build never yields a null node.
            protocol.writeFieldBegin("node", 1, (byte) 12);
            MapNode.ADAPTER.write(protocol, struct.node);
            protocol.writeFieldEnd();
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public MapSaveNodeResponse read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                // Type 0 is the stop marker that writeFieldStop emits, so it ends the field loop.
                if (field.typeId == 0) {
                    break;
                }
                switch (field.fieldId) {
                    case 1:
                        // A field 1 of the wrong type is skipped rather than rejected. build()
                        // then throws "Required field 'node' is missing" unless a struct-typed
                        // field 1 also appeared.
                        if (field.typeId == 12) {
                            builder.node(MapNode.ADAPTER.read(protocol));
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    // Unknown field ids are skipped, so a writer that adds fields does not break
                    // this reader.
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
        public MapSaveNodeResponse read(Protocol protocol) throws IOException {
            // Each call gets a fresh Builder, so nothing carries over from earlier reads.
            return read(protocol, new Builder());
        }
    }

    public static final class Builder implements StructBuilder<MapSaveNodeResponse> {
        private MapNode node;

        public Builder() {
        }

        /**
         * Copies the node so a changed variant can be built from an existing response.
         */
        public Builder(MapSaveNodeResponse struct) {
            this.node = struct.node;
        }

        public Builder node(MapNode node) {
            if (node == null) {
                throw new NullPointerException("Required field 'node' cannot be null");
            }
            this.node = node;
            return this;
        }

        @Override
        public MapSaveNodeResponse build() {
            // Reached when no node was ever set or after reset(). The struct cannot exist without
            // a node.
            if (this.node == null) {
                throw new IllegalStateException("Required field 'node' is missing");
            }
            return new MapSaveNodeResponse(this);
        }

        @Override
        public void reset() {
            this.node = null;
        }
    }
}
