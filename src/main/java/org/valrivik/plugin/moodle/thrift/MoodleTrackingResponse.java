/*
 * An empty struct: it carries no data, so every instance equals every other and all share one
 * hash. Thrift encoding writes only the struct begin, stop marker and end, and decoding skips
 * whatever fields arrive before building. The Parcel form writes nothing, so createFromParcel
 * consumes nothing from the Parcel.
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

public final class MoodleTrackingResponse implements Struct, Parcelable {
    public static final Adapter<MoodleTrackingResponse, Builder> ADAPTER = new MoodleTrackingResponseAdapter();

    public static final Creator<MoodleTrackingResponse> CREATOR = new Creator<MoodleTrackingResponse>() {
        @Override
        public MoodleTrackingResponse createFromParcel(final Parcel in) {
            return new MoodleTrackingResponse(in);
        }

        @Override
        public MoodleTrackingResponse[] newArray(final int size) {
            return new MoodleTrackingResponse[size];
        }
    };

    private static final ClassLoader CLASS_LOADER = MoodleTrackingResponse.class.getClassLoader();


    /**
     * Reads nothing because writeToParcel writes nothing; the two must stay in step if fields are
     * ever added.
     */
    private MoodleTrackingResponse(final Parcel in) {
    }

    private MoodleTrackingResponse(final Builder builder) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }

        if (other == null) {
            return false;
        }

        // With no fields to compare, any instance of this type equals any other.
        return other instanceof MoodleTrackingResponse;
    }

    @Override
    public int hashCode() {
        // The seed is returned as is because there are no fields to mix in, so all instances share
        // this hash, consistent with equals.
        int hashCode = 0x01000193;

        return hashCode;
    }

    @Override
    public String toString() {
        return "MoodleTrackingResponse{}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    public static final class Builder implements StructBuilder<MoodleTrackingResponse> {
        public Builder() {
        }

        public Builder(final MoodleTrackingResponse struct) {
        }

        @Override
        public MoodleTrackingResponse build() {
            // No required fields, so build() has nothing to check and does not throw.
            return new MoodleTrackingResponse(this);
        }

        @Override
        public void reset() {
        }
    }

    private static final class MoodleTrackingResponseAdapter implements Adapter<MoodleTrackingResponse, Builder> {
        @Override
        public void write(Protocol protocol, MoodleTrackingResponse struct) throws IOException {
            protocol.writeStructBegin("MoodleTrackingResponse");
            // Only the stop marker is written between begin and end, which is what the reader's
            // loop stops on.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public MoodleTrackingResponse read(Protocol protocol) throws IOException {
            return read(protocol, new Builder());
        }

        @Override
        public MoodleTrackingResponse read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();

            while (true) {
                final FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }

                // Every field is skipped whatever its id or type, so a message carrying unknown
                // fields still decodes to an empty instance.
                ProtocolUtil.skip(protocol, field.typeId);
                protocol.readFieldEnd();
            }

            protocol.readStructEnd();

            return builder.build();
        }
    }
}
