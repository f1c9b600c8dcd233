/*
 * Holds an immutable response with a status code, a list of restaurants and a picture style, and
 * moves it across two encodings: Thrift protocols through the nested adapter, and Android parcels
 * through writeToParcel and CREATOR. Instances come from Builder.build(), which refuses to produce
 * one until all three fields are set, or from the parcel constructor. The adapter writes fields 1
 * to 3 in order. It reads them in any order into a Builder, delegating each list element to
 * FoodRestaurant.ADAPTER, and then calls build(), so a stream lacking a required field fails
 * instead of yielding a partial object.
 */
package org.valrivik.plugin.food.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FoodRestaurantsResponse implements Struct, Parcelable {
    /**
     * Shared codec that holds no state; write(Protocol) below and any caller decoding a response
     * go through it.
     */
    public static final Adapter<FoodRestaurantsResponse, Builder> ADAPTER = new FoodRestaurantsResponseAdapter();

    public final FoodStatusCode status;

    public final List<FoodRestaurant> restaurants;

    public final FoodPictureStyle pictureStyle;

    private FoodRestaurantsResponse(Builder builder) {
        this.status = builder.status;
        // Wraps the builder's list as a read-only view without copying it, so the list handed to
        // Builder.restaurants should not be changed after build.
        this.restaurants = Collections.unmodifiableList(builder.restaurants);
        this.pictureStyle = builder.pictureStyle;
    }

    /**
     * Reads the three values in the same order writeToParcel writes them; reordering either side
     * would cast the wrong value.
     */
    private FoodRestaurantsResponse(Parcel in) {
        status = (FoodStatusCode) in.readValue(CLASS_LOADER);
        restaurants = (List) in.readValue(CLASS_LOADER);
        pictureStyle = (FoodPictureStyle) in.readValue(CLASS_LOADER);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(status);
        dest.writeValue(restaurants);
        dest.writeValue(pictureStyle);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<FoodRestaurantsResponse> CREATOR
            = new Parcelable.Creator<FoodRestaurantsResponse>() {
        public FoodRestaurantsResponse createFromParcel(Parcel in) {
            return new FoodRestaurantsResponse(in);
        }

        public FoodRestaurantsResponse[] newArray(int size) {
            return new FoodRestaurantsResponse[size];
        }
    };

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof FoodRestaurantsResponse)) return false;
        FoodRestaurantsResponse o = (FoodRestaurantsResponse) other;
        // Compares field by field, with the reference check short-circuiting identical values;
        // otherwise equals on this object's fields decides, which relies on the non-null fields
        // that build() guarantees.
        return (this.status == o.status || this.status.equals(o.status))
            && (this.restaurants == o.restaurants || this.restaurants.equals(o.restaurants))
            && (this.pictureStyle == o.pictureStyle || this.pictureStyle.equals(o.pictureStyle));
    }

    @Override
    public int hashCode() {
        // Starts from a fixed seed, then for each field XORs in its hash and multiplies by a
        // second constant, letting int overflow wrap, so field order affects the result.
        int hashCode = 16777619;
        hashCode ^= status.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= restaurants.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= pictureStyle.hashCode();
        hashCode *= 0x811c9dc5;
        return hashCode;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("FoodRestaurantsResponse{");
        builder.append("status=").append(status);
        builder.append(", restaurants=").append(restaurants);
        builder.append(", pictureStyle=").append(pictureStyle);
        return builder.append('}').toString();
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        // Thrift serialisation is delegated to the shared ADAPTER, so the wire layout lives in one
        // place.
        ADAPTER.write(protocol, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by the parcel constructor so readValue can resolve the classes of the enum and list
     * element values.
     */
    private static final ClassLoader CLASS_LOADER = FoodRestaurantsResponse.class.getClassLoader();

    /**
     * Mutable staging area for a response: setters reject null immediately and build() rejects any
     * field left unset.
     */
    public static final class Builder implements StructBuilder<FoodRestaurantsResponse> {
        private FoodStatusCode status;

        private List<FoodRestaurant> restaurants;

        private FoodPictureStyle pictureStyle;

        public Builder() {
        }

        /**
         * Copies references from an existing response, so the new builder starts with its
         * read-only restaurants list; passing a new list through restaurants(...) replaces it.
         */
        public Builder(FoodRestaurantsResponse source) {
            this.status = source.status;
            this.restaurants = source.restaurants;
            this.pictureStyle = source.pictureStyle;
        }

        public Builder status(FoodStatusCode status) {
            if (status == null) {
                throw new NullPointerException("Required field 'status' cannot be null");
            }
            this.status = status;
            return this;
        }

        public Builder restaurants(List<FoodRestaurant> restaurants) {
            if (restaurants == null) {
                throw new NullPointerException("Required field 'restaurants' cannot be null");
            }
            this.restaurants = restaurants;
            return this;
        }

        public Builder pictureStyle(FoodPictureStyle pictureStyle) {
            if (pictureStyle == null) {
                throw new NullPointerException("Required field 'pictureStyle' cannot be null");
            }
            this.pictureStyle = pictureStyle;
            return this;
        }

        /**
         * Checks run in field order, so with several fields missing the message names status
         * first, then restaurants, then pictureStyle.
         */
        @Override
        public FoodRestaurantsResponse build() {
            if (status == null) {
                throw new IllegalStateException("Required field 'status' is missing");
            }
            if (restaurants == null) {
                throw new IllegalStateException("Required field 'restaurants' is missing");
            }
            if (pictureStyle == null) {
                throw new IllegalStateException("Required field 'pictureStyle' is missing");
            }
            return new FoodRestaurantsResponse(this);
        }

        @Override
        public void reset() {
            this.status = null;
            this.restaurants = null;
            this.pictureStyle = null;
        }
    }

    private static final class FoodRestaurantsResponseAdapter implements Adapter<FoodRestaurantsResponse, Builder> {
        @Override
        public void write(Protocol protocol, FoodRestaurantsResponse struct) throws IOException {
            // Writes field ids 1, 2 and 3 with Thrift type codes 8 (i32), 15 (list) and 8, with
            // the enums as their int value, then a stop marker that ends the struct for the
            // reader.
            protocol.writeStructBegin("FoodRestaurantsResponse");
            protocol.writeFieldBegin("status", 1, (byte) 8);
            protocol.writeI32(struct.status.value);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("restaurants", 2, (byte) 15);
            // List header carries element type 12 (struct) and the count; for two restaurants it
            // announces size 2 and the loop writes exactly two nested structs.
            protocol.writeListBegin((byte) 12, struct.restaurants.size());
            for (FoodRestaurant _item : struct.restaurants) {
                FoodRestaurant.ADAPTER.write(protocol, _item);
            }
            protocol.writeListEnd();
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("pictureStyle", 3, (byte) 8);
            protocol.writeI32(struct.pictureStyle.value);
            protocol.writeFieldEnd();
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public FoodRestaurantsResponse read(Protocol protocol, Builder builder) throws IOException {
            FieldMetadata _field;
            protocol.readStructBegin();
            while (true) {
                _field = protocol.readFieldBegin();
                // Type 0 is the Thrift stop marker written by writeFieldStop, ending the field
                // loop.
                if (_field.typeId == 0) {
                    break;
                }
                // Fields may arrive in any order; a repeated id calls the setter again and the
                // later value wins.
                switch (_field.fieldId) {
                    case 1:
                        if (_field.typeId == 8) {
                            int value = protocol.readI32();
                            // An i32 that maps to no enum constant aborts decoding with a protocol
                            // error instead of leaving status null.
                            FoodStatusCode temp = FoodStatusCode.findByValue(value);
                            if (temp == null) {
                                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type FoodStatusCode: " + value);
                            }
                            builder.status(temp);
                        } else {
                            // A known id with an unexpected type is skipped, so the field stays
                            // unset and build() later reports it missing.
                            ProtocolUtil.skip(protocol, _field.typeId);
                        }
                        break;
                    case 2:
                        if (_field.typeId == 15) {
                            ListMetadata _list = protocol.readListBegin();
                            // Presizes from the declared count; for size 3 it reads three
                            // FoodRestaurant structs in sequence before the list end marker.
                            List<FoodRestaurant> _result = new ArrayList<>(_list.size);
                            for (int i = 0; i < _list.size; ++i) {
                                _result.add(FoodRestaurant.ADAPTER.read(protocol));
                            }
                            protocol.readListEnd();
                            builder.restaurants(_result);
                        } else {
                            ProtocolUtil.skip(protocol, _field.typeId);
                        }
                        break;
                    case 3:
                        if (_field.typeId == 8) {
                            int value = protocol.readI32();
                            FoodPictureStyle temp = FoodPictureStyle.findByValue(value);
                            if (temp == null) {
                                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type FoodPictureStyle: " + value);
                            }
                            builder.pictureStyle(temp);
                        } else {
                            ProtocolUtil.skip(protocol, _field.typeId);
                        }
                        break;
                    default:
                        // Unknown field ids are skipped whole, so input carrying extra fields
                        // still decodes.
                        ProtocolUtil.skip(protocol, _field.typeId);
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // Throws IllegalStateException if the stream never supplied one of the three required
            // fields.
            return builder.build();
        }

        @Override
        public FoodRestaurantsResponse read(Protocol protocol) throws IOException {
            return read(protocol, new Builder());
        }
    }
}
