/*
 * Holds an immutable request naming a restaurant by string id together with a satisfaction value,
 * and carries it through Thrift protocols via the nested adapter and through Android parcels via
 * writeToParcel and CREATOR. The adapter builds every instance through Builder.build(), which
 * refuses to finish unless both fields are set. The adapter writes the id as field 1 and the
 * enum's int value as field 2. It reads fields in any order into a fresh Builder before calling
 * build().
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

public final class FoodSatisfactionRequest implements Struct, Parcelable {
    public static final Adapter<FoodSatisfactionRequest, Builder> ADAPTER = new FoodSatisfactionRequestAdapter();

    public final String restaurantId;

    public final FoodSatisfaction satisfaction;

    private FoodSatisfactionRequest(Builder builder) {
        this.restaurantId = builder.restaurantId;
        this.satisfaction = builder.satisfaction;
    }

    /**
     * Reads the id then the enum, matching the order in writeToParcel; the two sides must stay in
     * step.
     */
    private FoodSatisfactionRequest(Parcel in) {
        restaurantId = (String) in.readValue(CLASS_LOADER);
        satisfaction = (FoodSatisfaction) in.readValue(CLASS_LOADER);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(restaurantId);
        dest.writeValue(satisfaction);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<FoodSatisfactionRequest> CREATOR
            = new Parcelable.Creator<FoodSatisfactionRequest>() {
        public FoodSatisfactionRequest createFromParcel(Parcel in) {
            return new FoodSatisfactionRequest(in);
        }

        public FoodSatisfactionRequest[] newArray(int size) {
            return new FoodSatisfactionRequest[size];
        }
    };

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof FoodSatisfactionRequest)) return false;
        FoodSatisfactionRequest o = (FoodSatisfactionRequest) other;
        // Uses String.equals for the id, so two requests built from distinct but equal strings
        // compare equal; the reference check only saves work.
        return (this.restaurantId == o.restaurantId || this.restaurantId.equals(o.restaurantId))
            && (this.satisfaction == o.satisfaction || this.satisfaction.equals(o.satisfaction));
    }

    @Override
    public int hashCode() {
        // Mixes each field in turn by XOR and then a multiply by a constant, with int overflow
        // wrapping; it hashes the same two fields equals compares, so equal requests hash equally.
        int hashCode = 16777619;
        hashCode ^= restaurantId.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= satisfaction.hashCode();
        hashCode *= 0x811c9dc5;
        return hashCode;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("FoodSatisfactionRequest{");
        builder.append("restaurantId=").append(restaurantId);
        builder.append(", satisfaction=").append(satisfaction);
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
     * Lets readValue in the parcel constructor resolve the FoodSatisfaction class.
     */
    private static final ClassLoader CLASS_LOADER = FoodSatisfactionRequest.class.getClassLoader();

    /**
     * Setters reject null right away; build() rejects a builder where either setter was never
     * called.
     */
    public static final class Builder implements StructBuilder<FoodSatisfactionRequest> {
        private String restaurantId;

        private FoodSatisfaction satisfaction;

        public Builder() {
        }

        public Builder(FoodSatisfactionRequest source) {
            this.restaurantId = source.restaurantId;
            this.satisfaction = source.satisfaction;
        }

        /**
         * An empty string passes this check; only null is refused.
         */
        public Builder restaurantId(String restaurantId) {
            if (restaurantId == null) {
                throw new NullPointerException("Required field 'restaurantId' cannot be null");
            }
            this.restaurantId = restaurantId;
            return this;
        }

        public Builder satisfaction(FoodSatisfaction satisfaction) {
            if (satisfaction == null) {
                throw new NullPointerException("Required field 'satisfaction' cannot be null");
            }
            this.satisfaction = satisfaction;
            return this;
        }

        @Override
        public FoodSatisfactionRequest build() {
            // restaurantId is checked first, so a builder with neither field set reports
            // restaurantId as missing.
            if (restaurantId == null) {
                throw new IllegalStateException("Required field 'restaurantId' is missing");
            }
            if (satisfaction == null) {
                throw new IllegalStateException("Required field 'satisfaction' is missing");
            }
            return new FoodSatisfactionRequest(this);
        }

        @Override
        public void reset() {
            // Returns the builder to its empty state so it can be reused.
            this.restaurantId = null;
            this.satisfaction = null;
        }
    }

    private static final class FoodSatisfactionRequestAdapter implements Adapter<FoodSatisfactionRequest, Builder> {
        @Override
        public void write(Protocol protocol, FoodSatisfactionRequest struct) throws IOException {
            protocol.writeStructBegin("FoodSatisfactionRequest");
            // Type code 11 is the Thrift string type; 8 below is i32, used for the enum's numeric
            // value.
            protocol.writeFieldBegin("restaurantId", 1, (byte) 11);
            protocol.writeString(struct.restaurantId);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("satisfaction", 2, (byte) 8);
            protocol.writeI32(struct.satisfaction.value);
            protocol.writeFieldEnd();
            // The stop marker tells the reader's loop where this struct's fields end.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public FoodSatisfactionRequest read(Protocol protocol, Builder builder) throws IOException {
            FieldMetadata _field;
            protocol.readStructBegin();
            while (true) {
                _field = protocol.readFieldBegin();
                // Type 0 is the stop marker, ending the field loop.
                if (_field.typeId == 0) {
                    break;
                }
                switch (_field.fieldId) {
                    case 1:
                        // A field 1 with any other type is skipped and the id stays unset, which
                        // build() then reports.
                        if (_field.typeId == 11) {
                            builder.restaurantId(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, _field.typeId);
                        }
                        break;
                    case 2:
                        if (_field.typeId == 8) {
                            int value = protocol.readI32();
                            // An unknown numeric value aborts with a protocol error instead of
                            // leaving satisfaction null.
                            FoodSatisfaction temp = FoodSatisfaction.findByValue(value);
                            if (temp == null) {
                                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type FoodSatisfaction: " + value);
                            }
                            builder.satisfaction(temp);
                        } else {
                            ProtocolUtil.skip(protocol, _field.typeId);
                        }
                        break;
                    // Ids other than 1 and 2 are skipped, so extra fields do not break decoding.
                    default:
                        ProtocolUtil.skip(protocol, _field.typeId);
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // Fails with IllegalStateException if either field never arrived.
            return builder.build();
        }

        @Override
        public FoodSatisfactionRequest read(Protocol protocol) throws IOException {
            return read(protocol, new Builder());
        }
    }
}
