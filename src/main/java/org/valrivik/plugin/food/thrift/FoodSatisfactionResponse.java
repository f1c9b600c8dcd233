/*
 * Wraps a single status code as an immutable value that can be serialised through Thrift protocols
 * with the nested adapter or passed through Android parcels. The adapter writes the status as i32
 * field 1 followed by a stop marker. On reading, it fills a Builder field by field and skips
 * anything else, and then build() checks that the status is present.
 */
package org.valrivik.plugin.food.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

public final class FoodSatisfactionResponse implements Struct, Parcelable {
    public static final Adapter<FoodSatisfactionResponse, Builder> ADAPTER = new FoodSatisfactionResponseAdapter();

    public final FoodStatusCode status;

    private FoodSatisfactionResponse(Builder builder) {
        this.status = builder.status;
    }

    /**
     * Mirrors writeToParcel, which writes only the status value.
     */
    private FoodSatisfactionResponse(Parcel in) {
        status = (FoodStatusCode) in.readValue(CLASS_LOADER);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(status);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<FoodSatisfactionResponse> CREATOR
            = new Parcelable.Creator<FoodSatisfactionResponse>() {
        public FoodSatisfactionResponse createFromParcel(Parcel in) {
            return new FoodSatisfactionResponse(in);
        }

        public FoodSatisfactionResponse[] newArray(int size) {
            return new FoodSatisfactionResponse[size];
        }
    };

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof FoodSatisfactionResponse)) return false;
        FoodSatisfactionResponse o = (FoodSatisfactionResponse) other;
        // Relies on status being non-null, as build() guarantees; enum constants compare by
        // identity, so the reference check alone settles equal values.
        return this.status == o.status || this.status.equals(o.status);
    }

    @Override
    public int hashCode() {
        // One round of XOR then multiply by a constant, with int overflow wrapping; equal statuses
        // give equal hashes.
        int hashCode = 16777619;
        hashCode ^= status.hashCode();
        hashCode *= 0x811c9dc5;
        return hashCode;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("FoodSatisfactionResponse{");
        builder.append("status=").append(status);
        return builder.append('}').toString();
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by the parcel constructor so readValue can resolve FoodStatusCode.
     */
    private static final ClassLoader CLASS_LOADER = FoodSatisfactionResponse.class.getClassLoader();

    public static final class Builder implements StructBuilder<FoodSatisfactionResponse> {
        private FoodStatusCode status;

        public Builder() {
        }

        public Builder(FoodSatisfactionResponse source) {
            this.status = source.status;
        }

        /**
         * Null is refused here, so a null status is caught at the call that passed it instead of
         * later in build().
         */
        public Builder status(FoodStatusCode status) {
            if (status == null) {
                throw new NullPointerException("Required field 'status' cannot be null");
            }
            this.status = status;
            return this;
        }

        @Override
        public FoodSatisfactionResponse build() {
            // Catches a builder never given a status, such as one filled from a stream lacking
            // field 1.
            if (status == null) {
                throw new IllegalStateException("Required field 'status' is missing");
            }
            return new FoodSatisfactionResponse(this);
        }

        @Override
        public void reset() {
            // Clears the status so the builder can be reused.
            this.status = null;
        }
    }

    private static final class FoodSatisfactionResponseAdapter implements Adapter<FoodSatisfactionResponse, Builder> {
        @Override
        public void write(Protocol protocol, FoodSatisfactionResponse struct) throws IOException {
            protocol.writeStructBegin("FoodSatisfactionResponse");
            // Field id 1 with type code 8 (i32), carrying the enum's numeric value.
            protocol.writeFieldBegin("status", 1, (byte) 8);
            protocol.writeI32(struct.status.value);
            protocol.writeFieldEnd();
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public FoodSatisfactionResponse read(Protocol protocol, Builder builder) throws IOException {
            FieldMetadata _field;
            protocol.readStructBegin();
            while (true) {
                _field = protocol.readFieldBegin();
                // Type 0 is the stop marker ending the field loop.
                if (_field.typeId == 0) {
                    break;
                }
                switch (_field.fieldId) {
                    case 1:
                        if (_field.typeId == 8) {
                            int value = protocol.readI32();
                            // A numeric value with no matching constant aborts with a protocol
                            // error.
                            FoodStatusCode temp = FoodStatusCode.findByValue(value);
                            if (temp == null) {
                                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type FoodStatusCode: " + value);
                            }
                            builder.status(temp);
                        } else {
                            // A field 1 of the wrong type is skipped, leaving status unset for
                            // build() to report.
                            ProtocolUtil.skip(protocol, _field.typeId);
                        }
                        break;
                    default:
                        // Any other id is skipped whole, so extra fields do not break decoding.
                        ProtocolUtil.skip(protocol, _field.typeId);
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            return builder.build();
        }

        @Override
        public FoodSatisfactionResponse read(Protocol protocol) throws IOException {
            // Starts from a fresh Builder so no state carries over between reads.
            return read(protocol, new Builder());
        }
    }
}
