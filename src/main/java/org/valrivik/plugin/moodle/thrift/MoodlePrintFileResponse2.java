/*
 * Holds a print-file reply as an immutable pair of a status code and a print job id, both of which
 * are required. Builder collects the two values and refuses to build without either. The nested
 * adapter writes them as Thrift fields 1 (I32) and 2 (I64) and reads them back through Builder. As
 * a Parcelable, the value is written with Parcel.writeValue and rebuilt by the private Parcel
 * constructor in that same order.
 */
package org.valrivik.plugin.moodle.thrift;

import android.os.Parcel;
import android.os.Parcelable;
import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;
import java.io.IOException;

/**
 * Response to printFile: the id of the print job made from the file, handed on to the print settings.
 */
public final class MoodlePrintFileResponse2 implements Struct, Parcelable {
    /**
     * Class loader handed to Parcel.readValue when the enum and the Long are restored.
     */
    private static final ClassLoader CLASS_LOADER = MoodlePrintFileResponse2.class.getClassLoader();

    /**
     * Shared, stateless serializer used by write(Protocol) and by readers of this struct.
     */
    public static final Adapter<MoodlePrintFileResponse2, Builder> ADAPTER = new MoodlePrintFileResponse2Adapter();

    public static final Parcelable.Creator<MoodlePrintFileResponse2> CREATOR = new Creator<MoodlePrintFileResponse2>() {
        @Override
        public MoodlePrintFileResponse2 createFromParcel(Parcel source) {
            return new MoodlePrintFileResponse2(source);
        }

        @Override
        public MoodlePrintFileResponse2[] newArray(int size) {
            return new MoodlePrintFileResponse2[size];
        }
    };

    /**
     * Required; the Builder checks guarantee it is non-null in a built instance.
     */
    public final MoodleStatusCode2 statusCode;

    /**
     * Required, boxed id; written as an I64 and unboxed when it is written.
     */
    public final Long printJobId;

    private MoodlePrintFileResponse2(Builder builder) {
        this.statusCode = builder.statusCode;
        this.printJobId = builder.printJobId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order the Parcel constructor reads back: status first, then the id.
        dest.writeValue(statusCode);
        dest.writeValue(printJobId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private MoodlePrintFileResponse2(Parcel in) {
        this.statusCode = (MoodleStatusCode2) in.readValue(CLASS_LOADER);
        this.printJobId = (Long) in.readValue(CLASS_LOADER);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MoodlePrintFileResponse2)) {
            return false;
        }
        MoodlePrintFileResponse2 that = (MoodlePrintFileResponse2) other;
        // Each clause checks references first, so the same enum constant or the same Long object
        // matches at once; otherwise equals compares the values.
        return (this.statusCode == that.statusCode || this.statusCode.equals(that.statusCode))
            && (this.printJobId == that.printJobId || this.printJobId.equals(that.printJobId));
    }

    @Override
    public int hashCode() {
        // Fixed seed; each field's hash is XORed in and then multiplied by the constant, so the
        // status and the id each change the result.
        int code = 16777619;
        code ^= statusCode.hashCode();
        code *= -2128831035;
        code ^= printJobId.hashCode();
        code *= -2128831035;
        return code;
    }

    @Override
    public String toString() {
        return "MoodlePrintFileResponse2{"
            + "statusCode=" + statusCode
            + ", printJobId=" + printJobId
            + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    /**
     * Collects the two required values; the setters reject null and build() rejects any value that
     * was never set.
     */
    public static final class Builder implements StructBuilder<MoodlePrintFileResponse2> {
        private MoodleStatusCode2 statusCode;

        private Long printJobId;

        public Builder() {
        }

        /**
         * Starts from an existing instance's values so a caller can change one field and build
         * again.
         */
        public Builder(MoodlePrintFileResponse2 struct) {
            this.statusCode = struct.statusCode;
            this.printJobId = struct.printJobId;
        }

        public Builder statusCode(MoodleStatusCode2 statusCode) {
            if (statusCode == null) {
                throw new NullPointerException("Required field 'statusCode' cannot be null");
            }
            this.statusCode = statusCode;
            return this;
        }

        public Builder printJobId(Long printJobId) {
            if (printJobId == null) {
                throw new NullPointerException("Required field 'printJobId' cannot be null");
            }
            this.printJobId = printJobId;
            return this;
        }

        @Override
        public MoodlePrintFileResponse2 build() {
            if (this.statusCode == null) {
                throw new IllegalStateException("Required field 'statusCode' is missing");
            }
            if (this.printJobId == null) {
                throw new IllegalStateException("Required field 'printJobId' is missing");
            }
            return new MoodlePrintFileResponse2(this);
        }

        @Override
        public void reset() {
            this.statusCode = null;
            this.printJobId = null;
        }
    }

    private static final class MoodlePrintFileResponse2Adapter implements Adapter<MoodlePrintFileResponse2, Builder> {
        @Override
        public void write(Protocol protocol, MoodlePrintFileResponse2 struct) throws IOException {
            protocol.writeStructBegin("MoodlePrintFileResponse2");
            protocol.writeFieldBegin("statusCode", 1, TType.I32);
            // The status is sent as its enum number, and read() maps it back with findByValue.
            protocol.writeI32(struct.statusCode.value);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("printJobId", 2, TType.I64);
            // The Long is unboxed here; build() has already ensured it is not null.
            protocol.writeI64(struct.printJobId);
            protocol.writeFieldEnd();
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public MoodlePrintFileResponse2 read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            // Loops over field headers until STOP; any order is accepted, and a repeated id
            // overwrites the earlier value.
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 1:
                        if (field.typeId == TType.I32) {
                            int value = protocol.readI32();
                            MoodleStatusCode2 statusCode = MoodleStatusCode2.findByValue(value);
                            // An I32 that matches no enum constant is rejected as a protocol error
                            // instead of leaving the status unset.
                            if (statusCode == null) {
                                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type MoodleStatusCode2: " + value);
                            }
                            builder.statusCode(statusCode);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 2:
                        if (field.typeId == TType.I64) {
                            builder.printJobId(protocol.readI64());
                        } else {
                            // A wrong wire type for a known id is skipped whole, keeping the
                            // reader on the next field header.
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    default:
                        // Unknown ids are skipped, so extra fields from a sender do not break
                        // reading.
                        ProtocolUtil.skip(protocol, field.typeId);
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // Throws if field 1 or field 2 was absent from the stream.
            return builder.build();
        }

        @Override
        public MoodlePrintFileResponse2 read(Protocol protocol) throws IOException {
            // Reads into a fresh builder so no earlier values carry over.
            return read(protocol, new Builder());
        }
    }
}
