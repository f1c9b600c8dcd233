/*
 * Carries an edge index and an instruction text between Thrift protocols and Android parcels.
 * Writing goes through the shared ADAPTER, which emits both fields, and reading goes through the
 * same adapter, which fills a Builder field by field and finishes with build(). The Builder
 * rejects nulls as values are set and again in build(), so any object built from it has both
 * fields set. Parcel transfer uses a separate constructor that reads the two values back in the
 * order writeToParcel wrote them.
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

public final class MapInstruction implements Struct, Parcelable
{
    /**
     * One shared adapter serves every instance because it keeps no state of its own;
     * write(Protocol) delegates to it.
     */
    public static final Adapter<MapInstruction, Builder> ADAPTER = new MapInstructionAdapter();

    /**
     * Android looks up this field by name to rebuild instances; each parcel is handed to the
     * private Parcel constructor.
     */
    public static final Parcelable.Creator<MapInstruction> CREATOR = new Parcelable.Creator<MapInstruction>() {
        @Override
        public MapInstruction createFromParcel(Parcel parcel) {
            return new MapInstruction(parcel);
        }

        @Override
        public MapInstruction[] newArray(int size) {
            return new MapInstruction[size];
        }
    };

    /**
     * Passed to readValue so the boxed Integer and String values are resolved with this class's
     * loader.
     */
    private static final ClassLoader CLASS_LOADER = MapInstruction.class.getClassLoader();

    public final Integer firstEdgeIndex;

    public final String instruction;

    /**
     * Reads values in the exact order writeToParcel writes them, so the two methods must change
     * together; this path bypasses the Builder, so its null checks do not run here.
     */
    private MapInstruction(Parcel in) {
        this.firstEdgeIndex = (Integer) in.readValue(CLASS_LOADER);
        this.instruction = (String) in.readValue(CLASS_LOADER);
    }

    private MapInstruction(Builder builder) {
        this.firstEdgeIndex = builder.firstEdgeIndex;
        this.instruction = builder.instruction;
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the parcel layout read back by the Parcel constructor.
        dest.writeValue(firstEdgeIndex);
        dest.writeValue(instruction);
    }

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written, so no content flags are
        // reported.
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof MapInstruction)) return false;
        MapInstruction o = (MapInstruction) other;
        // The == test covers the same reference, including two nulls; otherwise the value's own
        // equals decides.
        return (this.firstEdgeIndex == o.firstEdgeIndex || this.firstEdgeIndex.equals(o.firstEdgeIndex))
            && (this.instruction == o.instruction || this.instruction.equals(o.instruction));
    }

    @Override
    public int hashCode() {
        // Each field's hash is XORed in and then multiplied, with int overflow wrapping, so
        // swapping the two lines changes the result.
        int hash = 16777619;
        hash = (hash ^ this.firstEdgeIndex.hashCode()) * -2128831035;
        hash = (hash ^ this.instruction.hashCode()) * -2128831035;
        return hash;
    }

    @Override
    public String toString() {
        return "MapInstruction{"
            + "firstEdgeIndex=" + this.firstEdgeIndex + ", "
            + "instruction=" + this.instruction
            + "}";
    }

    private static final class MapInstructionAdapter implements Adapter<MapInstruction, Builder> {
        @Override
        public void write(Protocol protocol, MapInstruction struct) throws IOException {
            // Each field is framed by a header carrying name, id and type id, then its value, then
            // a field end; both fields are written unconditionally and a stop marker closes the
            // field list.
            protocol.writeStructBegin("MapInstruction");
            protocol.writeFieldBegin("firstEdgeIndex", 1, (byte) 8);
            protocol.writeI32(struct.firstEdgeIndex);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("instruction", 2, (byte) 11);
            protocol.writeString(struct.instruction);
            protocol.writeFieldEnd();
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public MapInstruction read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            while (true) {
                FieldMetadata metadata = protocol.readFieldBegin();
                // type id 0 marks the end of the struct
                if (metadata.typeId == 0) {
                    break;
                }
                // Fields are matched by id, so their order on the wire does not matter; a known id
                // with an unexpected type is skipped, leaving that builder field unset so build()
                // then throws.
                switch (metadata.fieldId) {
                    case 1:
                        // 8 is the same type id the writer pairs with writeI32.
                        if (metadata.typeId == 8) {
                            builder.firstEdgeIndex(protocol.readI32());
                        } else {
                            ProtocolUtil.skip(protocol, metadata.typeId);
                        }
                        break;

                    case 2:
                        if (metadata.typeId == 11) {
                            builder.instruction(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, metadata.typeId);
                        }
                        break;

                    default:
                        // Unknown field ids are skipped rather than rejected.
                        ProtocolUtil.skip(protocol, metadata.typeId);
                        break;
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // Throws IllegalStateException if either field never arrived in the stream.
            return builder.build();
        }

        @Override
        public MapInstruction read(Protocol protocol) throws IOException {
            // A fresh Builder per call keeps values from a previous read out of this one.
            return read(protocol, new Builder());
        }
    }

    public static final class Builder implements StructBuilder<MapInstruction> {
        private Integer firstEdgeIndex;

        private String instruction;

        public Builder() {
        }

        /**
         * Copies an existing instance so a changed copy can be built.
         */
        public Builder(MapInstruction struct) {
            this.firstEdgeIndex = struct.firstEdgeIndex;
            this.instruction = struct.instruction;
        }

        /**
         * Null is rejected as soon as it is set, before build() ever runs.
         */
        public Builder firstEdgeIndex(Integer firstEdgeIndex) {
            if (firstEdgeIndex == null) {
                throw new NullPointerException("Required field 'firstEdgeIndex' cannot be null");
            }
            this.firstEdgeIndex = firstEdgeIndex;
            return this;
        }

        public Builder instruction(String instruction) {
            if (instruction == null) {
                throw new NullPointerException("Required field 'instruction' cannot be null");
            }
            this.instruction = instruction;
            return this;
        }

        @Override
        public MapInstruction build() {
            // Both fields are required; a Builder that skipped a setter fails here instead of
            // producing a half-filled object.
            if (this.firstEdgeIndex == null) {
                throw new IllegalStateException("Required field 'firstEdgeIndex' is missing");
            }
            if (this.instruction == null) {
                throw new IllegalStateException("Required field 'instruction' is missing");
            }
            return new MapInstruction(this);
        }

        @Override
        public void reset() {
            // Clears both fields so the same Builder can be reused for another read.
            this.firstEdgeIndex = null;
            this.instruction = null;
        }
    }
}
