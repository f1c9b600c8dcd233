/*
 * Carries one required string id as an immutable value that can cross two boundaries: Thrift
 * protocols through the static ADAPTER, and Android Parcels through CREATOR. Instances come from
 * the Builder, which rejects a null id both when it is set and again at build time, or from the
 * Parcel constructor, which reads back the one value that writeToParcel writes. The adapter's read
 * loop feeds decoded fields into a Builder and calls build once the STOP marker arrives, so a
 * message without field 1 fails with IllegalStateException. write() delegates to the same adapter,
 * so encoding and decoding share one field layout.
 */
package org.valrivik.plugin.moodle.thrift;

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

public final class MoodleSimpleIdRequest implements Struct, Parcelable {
    public static final Adapter<MoodleSimpleIdRequest, Builder> ADAPTER = new MoodleSimpleIdRequestAdapter();

    /**
     * Android uses CREATOR to rebuild instances from a Parcel; createFromParcel depends on the
     * value written by writeToParcel.
     */
    public static final Creator<MoodleSimpleIdRequest> CREATOR = new Creator<MoodleSimpleIdRequest>() {
        @Override
        public MoodleSimpleIdRequest createFromParcel(final Parcel in) {
            return new MoodleSimpleIdRequest(in);
        }

        @Override
        public MoodleSimpleIdRequest[] newArray(final int size) {
            return new MoodleSimpleIdRequest[size];
        }
    };

    /**
     * Passed to Parcel.readValue, which uses it to resolve the class of the value it reads back.
     */
    private static final ClassLoader CLASS_LOADER = MoodleSimpleIdRequest.class.getClassLoader();


    public final String id;

    /**
     * Reads the single value written by writeToParcel; this path does not go through the Builder's
     * null checks.
     */
    private MoodleSimpleIdRequest(final Parcel in) {
        this.id = (String) in.readValue(CLASS_LOADER);
    }

    private MoodleSimpleIdRequest(final Builder builder) {
        this.id = builder.id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeValue(id);
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }

        if (other == null) {
            return false;
        }

        if (!(other instanceof MoodleSimpleIdRequest)) {
            return false;
        }

        final MoodleSimpleIdRequest that = (MoodleSimpleIdRequest) other;

        // The identity check covers the same reference; otherwise the comparison falls to
        // String.equals on this instance's id.
        return (this.id == that.id || this.id.equals(that.id));
    }

    @Override
    public int hashCode() {
        // Starts from a fixed seed, XORs in the field's hash and then multiplies by a second
        // constant; with one field, the result depends only on id.hashCode().
        int hashCode = 0x01000193;

        hashCode ^= this.id.hashCode();
        hashCode *= 0x811c9dc5;

        return hashCode;
    }

    @Override
    public String toString() {
        return "MoodleSimpleIdRequest{id=" + id + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    public static final class Builder implements StructBuilder<MoodleSimpleIdRequest> {
        private String id;

        public Builder() {
        }

        public Builder(final MoodleSimpleIdRequest struct) {
            this.id = struct.id;
        }

        /**
         * Rejects null at once, so the error is raised at the call that supplied it and not later
         * in build().
         */
        public Builder id(final String id) {
            if (id == null) {
                throw new NullPointerException("Required field 'id' cannot be null");
            }

            this.id = id;
            return this;
        }

        @Override
        public MoodleSimpleIdRequest build() {
            // Catches a Builder whose setter was never called, for example a decoded message that
            // carried no field 1.
            if (id == null) {
                throw new IllegalStateException("Required field 'id' is missing");
            }

            return new MoodleSimpleIdRequest(this);
        }

        @Override
        public void reset() {
            // Clearing id lets the same Builder be reused; build() then fails until id is set
            // again.
            this.id = null;
        }
    }

    private static final class MoodleSimpleIdRequestAdapter implements Adapter<MoodleSimpleIdRequest, Builder> {
        @Override
        public void write(Protocol protocol, MoodleSimpleIdRequest struct) throws IOException {
            // Writes field 1 as a string, then the stop marker that the read loop waits for.
            protocol.writeStructBegin("MoodleSimpleIdRequest");
            protocol.writeFieldBegin("id", 1, TType.STRING);
            protocol.writeString(struct.id);
            protocol.writeFieldEnd();
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public MoodleSimpleIdRequest read(Protocol protocol) throws IOException {
            return read(protocol, new Builder());
        }

        @Override
        public MoodleSimpleIdRequest read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();

            while (true) {
                final FieldMetadata field = protocol.readFieldBegin();
                // STOP ends the struct; every other header is either consumed as field 1 or
                // skipped.
                if (field.typeId == TType.STOP) {
                    break;
                }

                switch (field.fieldId) {
                    case 1: {
                        // A field 1 with an unexpected wire type is skipped rather than rejected,
                        // so build() then reports id as missing unless a later string field 1
                        // arrives.
                        if (field.typeId == TType.STRING) {
                            final String id = protocol.readString();
                            builder.id(id);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }

                    default: {
                        // Unknown field ids are skipped, so a writer that adds fields does not
                        // break this reader.
                        ProtocolUtil.skip(protocol, field.typeId);
                        break;
                    }
                }

                protocol.readFieldEnd();
            }

            protocol.readStructEnd();

            return builder.build();
        }
    }
}
