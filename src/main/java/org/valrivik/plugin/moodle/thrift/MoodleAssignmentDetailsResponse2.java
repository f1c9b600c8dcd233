/*
 * Holds the result of an assignment-details request: a required status code and optional details.
 * It converts to and from Thrift protocols through the static adapter, and to and from Android
 * parcels through CREATOR and writeToParcel. Instances come only from Builder, whose build()
 * refuses a missing status code. The adapter's read loop fills a Builder field by field and then
 * calls build(). On write, field 1 is always emitted as an i32 enum value, and field 2 is emitted
 * as a nested struct only when details is non-null.
 */
package org.valrivik.plugin.moodle.thrift;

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

public final class MoodleAssignmentDetailsResponse2 implements Struct, Parcelable {
    /**
     * A single shared adapter that write() and decoding both go through, so the wire layout is
     * defined in one place.
     */
    public static final Adapter<MoodleAssignmentDetailsResponse2, Builder> ADAPTER = new MoodleAssignmentDetailsResponse2Adapter();
    /**
     * Passed to Parcel.readValue so the nested enum and struct types can be resolved when an
     * instance is unparcelled.
     */
    private static final ClassLoader CLASS_LOADER = MoodleAssignmentDetailsResponse2.class.getClassLoader();
    /** The outcome of the request */
    public final MoodleStatusCode2 statusCode;

    public final MoodleAssignmentDetails2 details;

    /**
     * Copies the builder's values as they stand; only build() calls this, after checking that
     * statusCode is set.
     */
    private MoodleAssignmentDetailsResponse2(Builder builder) {
        this.statusCode = builder.statusCode;
        this.details = builder.details;
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    /**
     * Android uses this to rebuild an instance from a parcel; it delegates to the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<MoodleAssignmentDetailsResponse2> CREATOR = new Parcelable.Creator<MoodleAssignmentDetailsResponse2>() {
        public MoodleAssignmentDetailsResponse2 createFromParcel(Parcel source) {
            return new MoodleAssignmentDetailsResponse2(source);
        }

        @Override
        public MoodleAssignmentDetailsResponse2[] newArray(int size) {
            return new MoodleAssignmentDetailsResponse2[size];
        }
    };

    /**
     * Reads values in the order writeToParcel wrote them, statusCode then details; changing one
     * order without the other makes the casts fail.
     */
    private MoodleAssignmentDetailsResponse2(Parcel in) {
        this.statusCode = (MoodleStatusCode2)in.readValue(CLASS_LOADER);
        this.details = (MoodleAssignmentDetails2)in.readValue(CLASS_LOADER);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor's read order.
        dest.writeValue(statusCode);
        dest.writeValue(details);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof MoodleAssignmentDetailsResponse2)) return false;
        MoodleAssignmentDetailsResponse2 o = (MoodleAssignmentDetailsResponse2)other;
        // details may be null on either side: the identity test covers both-null, and the null
        // check keeps equals from being called on null.
        return (this.statusCode == o.statusCode || this.statusCode.equals(o.statusCode))
                && (this.details == o.details || this.details != null && this.details.equals(o.details));
    }

    @Override
    public int hashCode() {
        // Each field's hash is XORed in and then multiplied by a fixed constant, so field order
        // affects the result; a null details contributes 0, matching equals treating two nulls as
        // equal.
        int hashCode = 16777619;
        hashCode = (hashCode ^ statusCode.hashCode()) * (int) 2166136261L;
        hashCode = (hashCode ^ (details == null ? 0 : details.hashCode())) * (int) 2166136261L;
        return hashCode;
    }

    @Override
    public String toString() {
        return "MoodleAssignmentDetailsResponse2{"
                + "statusCode=" + statusCode
                + ", details=" + details
                + "}";
    }

    public static final class Builder implements StructBuilder<MoodleAssignmentDetailsResponse2> {
        private MoodleStatusCode2 statusCode;

        private MoodleAssignmentDetails2 details;

        public Builder() {
        }

        /**
         * Starts from an existing instance's values so a caller can change one field and rebuild.
         */
        public Builder(MoodleAssignmentDetailsResponse2 toCopy) {
            this.statusCode = toCopy.statusCode;
            this.details = toCopy.details;

        }

        /**
         * Rejects null at once, so the required field can only return to null through reset().
         */
        public Builder statusCode(MoodleStatusCode2 statusCode) {
            if (statusCode == null) {
                throw new NullPointerException("Required field 'statusCode' cannot be null");
            }
            this.statusCode = statusCode;
            return this;
        }

        /**
         * Optional; null leaves details unset, and write then omits field 2.
         */
        public Builder details(MoodleAssignmentDetails2 details) {
            this.details = details;
            return this;
        }

        @Override
        public MoodleAssignmentDetailsResponse2 build() {
            // Catches a builder whose statusCode was never set, for example one filled from a
            // stream with no valid field 1.
            if (this.statusCode == null) {
                throw new IllegalStateException("Required field 'statusCode' is missing");
            }
            return new MoodleAssignmentDetailsResponse2(this);
        }

        @Override
        public void reset() {
            this.statusCode = null;
            this.details = null;
        }
    }

    private static final class MoodleAssignmentDetailsResponse2Adapter implements Adapter<MoodleAssignmentDetailsResponse2, Builder> {
        @Override
        public void write(Protocol protocol, MoodleAssignmentDetailsResponse2 struct) throws IOException {
            protocol.writeStructBegin("MoodleAssignmentDetailsResponse2");
            protocol.writeFieldBegin("statusCode", 1, (byte) 8);
            // Writes the enum's numeric value as an i32 (Thrift type 8); read maps it back with
            // findByValue.
            protocol.writeI32(struct.statusCode.value);
            protocol.writeFieldEnd();
            if (struct.details != null) {
                protocol.writeFieldBegin("details", 2, (byte) 12);
                MoodleAssignmentDetails2.ADAPTER.write(protocol, struct.details);
                protocol.writeFieldEnd();
            }
            // Stop marker; the reader's loop ends when it sees type id 0.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public MoodleAssignmentDetailsResponse2 read(Protocol protocol) throws IOException {
            return read(protocol, new Builder());
        }

        @Override
        public MoodleAssignmentDetailsResponse2 read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            // Fields may arrive in any order, and each pass handles one until the stop marker.
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == 0) {
                    break;
                }
                switch (field.fieldId) {
                    case 1:
                        if (field.typeId == 8) {
                            int temp1 = protocol.readI32();
                            MoodleStatusCode2 value1 = MoodleStatusCode2.findByValue(temp1);
                            // A number with no matching enum constant is rejected as a protocol
                            // error instead of being stored as null.
                            if (value1 == null) {
                                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type MoodleStatusCode2: " + temp1);
                            }
                            builder.statusCode(value1);
                        } else {
                            // Field 1 with the wrong type is skipped, leaving statusCode unset, so
                            // build() fails unless a correctly typed field 1 also arrives.
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 2:
                        if (field.typeId == 12) {
                            MoodleAssignmentDetails2 temp2 = MoodleAssignmentDetails2.ADAPTER.read(protocol);
                            builder.details(temp2);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    // Any id other than 1 or 2 is skipped, so extra fields in the stream do not
                    // break decoding.
                    default:
                        ProtocolUtil.skip(protocol, field.typeId);
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // Throws IllegalStateException if no valid status code was read.
            return builder.build();
        }
    }
}
