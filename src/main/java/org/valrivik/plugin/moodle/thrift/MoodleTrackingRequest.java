/*
 * Wraps one required trackingId string as an immutable request that serializes over Thrift through
 * ADAPTER and over Android Parcels through CREATOR. The Builder enforces non-null trackingId in
 * its setter and again in build(). On decode, the adapter loops over field headers until STOP,
 * passes a string field 1 to the Builder and skips everything else, then builds, so input lacking
 * that field raises IllegalStateException. The Parcel form is just the one value, read back in the
 * constructor.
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

public final class MoodleTrackingRequest implements Struct, Parcelable {
    public static final Adapter<MoodleTrackingRequest, Builder> ADAPTER = new MoodleTrackingRequestAdapter();

    /**
     * Rebuilds instances from a Parcel by reading the single value that writeToParcel wrote.
     */
    public static final Creator<MoodleTrackingRequest> CREATOR = new Creator<MoodleTrackingRequest>() {
        @Override
        public MoodleTrackingRequest createFromParcel(final Parcel in) {
            return new MoodleTrackingRequest(in);
        }

        @Override
        public MoodleTrackingRequest[] newArray(final int size) {
            return new MoodleTrackingRequest[size];
        }
    };

    /**
     * Handed to Parcel.readValue so it can resolve the class of the stored value.
     */
    private static final ClassLoader CLASS_LOADER = MoodleTrackingRequest.class.getClassLoader();


    public final String trackingId;

    private MoodleTrackingRequest(final Parcel in) {
        // Unlike the Builder path, no null check runs here; the field holds whatever the Parcel
        // yields.
        this.trackingId = (String) in.readValue(CLASS_LOADER);
    }

    private MoodleTrackingRequest(final Builder builder) {
        this.trackingId = builder.trackingId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeValue(trackingId);
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }

        if (other == null) {
            return false;
        }

        if (!(other instanceof MoodleTrackingRequest)) {
            return false;
        }

        final MoodleTrackingRequest that = (MoodleTrackingRequest) other;

        // Same reference, or both strings equal via String.equals called on this instance's
        // trackingId.
        return (this.trackingId == that.trackingId || this.trackingId.equals(that.trackingId));
    }

    @Override
    public int hashCode() {
        // Seed, XOR with trackingId's hash, then multiply; equal trackingIds therefore give equal
        // hashes, matching equals.
        int hashCode = 0x01000193;

        hashCode ^= this.trackingId.hashCode();
        hashCode *= 0x811c9dc5;

        return hashCode;
    }

    @Override
    public String toString() {
        return "MoodleTrackingRequest{trackingId=" + trackingId + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    public static final class Builder implements StructBuilder<MoodleTrackingRequest> {
        private String trackingId;

        public Builder() {
        }

        /**
         * Copies the existing value so a caller can derive a modified request from an existing
         * one.
         */
        public Builder(final MoodleTrackingRequest struct) {
            this.trackingId = struct.trackingId;
        }

        public Builder trackingId(final String trackingId) {
            // Failing here, at the point of the bad call, makes the source of a null easier to
            // find than a later build() failure.
            if (trackingId == null) {
                throw new NullPointerException("Required field 'trackingId' cannot be null");
            }

            this.trackingId = trackingId;
            return this;
        }

        @Override
        public MoodleTrackingRequest build() {
            // Reached when trackingId was never set or was cleared by reset(), for example after
            // decoding a message with no field 1.
            if (trackingId == null) {
                throw new IllegalStateException("Required field 'trackingId' is missing");
            }

            return new MoodleTrackingRequest(this);
        }

        @Override
        public void reset() {
            this.trackingId = null;
        }
    }

    private static final class MoodleTrackingRequestAdapter implements Adapter<MoodleTrackingRequest, Builder> {
        @Override
        public void write(Protocol protocol, MoodleTrackingRequest struct) throws IOException {
            protocol.writeStructBegin("MoodleTrackingRequest");
            // Field id 1 and type STRING must match what read() checks, or a peer decoding with
            // this adapter would skip the value.
            protocol.writeFieldBegin("trackingId", 1, TType.STRING);
            protocol.writeString(struct.trackingId);
            protocol.writeFieldEnd();
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public MoodleTrackingRequest read(Protocol protocol) throws IOException {
            return read(protocol, new Builder());
        }

        @Override
        public MoodleTrackingRequest read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();

            while (true) {
                final FieldMetadata field = protocol.readFieldBegin();
                // The STOP header ends the loop; without it, the reader would keep consuming
                // headers past the struct.
                if (field.typeId == TType.STOP) {
                    break;
                }

                switch (field.fieldId) {
                    case 1: {
                        // A wrong wire type for field 1 is skipped rather than rejected, leaving
                        // trackingId unset unless another valid field 1 follows.
                        if (field.typeId == TType.STRING) {
                            final String trackingId = protocol.readString();
                            builder.trackingId(trackingId);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }

                    default: {
                        // Skips fields this reader does not know, keeping the stream aligned on
                        // the next header.
                        ProtocolUtil.skip(protocol, field.typeId);
                        break;
                    }
                }

                protocol.readFieldEnd();
            }

            protocol.readStructEnd();

            // Throws IllegalStateException if no string field 1 was seen before STOP.
            return builder.build();
        }
    }
}
