/*
 * Carries the result of adding a forum item: a required status code and an optional creation id,
 * as an immutable value that can be parcelled on Android and encoded with Thrifty. The builder
 * makes only the status code mandatory. The adapter writes the status code as its int value and
 * omits the creation id when it is null. Reading maps the int back to a MoodleStatusCode2 and
 * builds through the same builder checks.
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

public final class MoodleForumAddResponse2 implements Struct, Parcelable {
    private static final ClassLoader CLASS_LOADER = MoodleForumAddResponse2.class.getClassLoader();

    public static final Adapter<MoodleForumAddResponse2, Builder> ADAPTER = new MoodleForumAddResponse2Adapter();

    public static final Parcelable.Creator<MoodleForumAddResponse2> CREATOR = new Creator<MoodleForumAddResponse2>() {
        @Override
        public MoodleForumAddResponse2 createFromParcel(Parcel source) {
            return new MoodleForumAddResponse2(source);
        }

        @Override
        public MoodleForumAddResponse2[] newArray(int size) {
            return new MoodleForumAddResponse2[size];
        }
    };

    
    /**
     * Never null in a built instance, because build() refuses to create one without it.
     */
    public final MoodleStatusCode2 statusCode;
    

    /**
     * May be null; the adapter, equals, hashCode and the builder all allow for that.
     */
    public final String creationId;
    

    private MoodleForumAddResponse2(Builder builder) {
        this.statusCode = builder.statusCode;
        this.creationId = builder.creationId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel order statusCode then creationId must match the Parcel constructor.
        // writeValue also records a null creationId, so it reads back as null.
        dest.writeValue(statusCode);
        dest.writeValue(creationId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private MoodleForumAddResponse2(Parcel in) {
        this.statusCode = (MoodleStatusCode2) in.readValue(CLASS_LOADER);
        this.creationId = (String) in.readValue(CLASS_LOADER);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (other == null) {
            return false;
        }

        if (!(other instanceof MoodleForumAddResponse2)) {
            return false;
        }

        MoodleForumAddResponse2 that = (MoodleForumAddResponse2) other;

        // statusCode is compared with equals directly because it is required, while creationId
        // needs the null guard. Two responses that both lack a creation id are equal through the
        // identity test.
        return (this.statusCode == that.statusCode || this.statusCode.equals(that.statusCode))
            && (this.creationId == that.creationId || (this.creationId != null && this.creationId.equals(that.creationId)));
    }

    @Override
    public int hashCode() {
        int code = 16777619;
        int keys = (statusCode.hashCode() ^ code) * -2128831035;
        // A null creationId contributes 0 to the mix, so hashing it does not fail and stays
        // consistent with equals.
        keys = (keys ^ (creationId == null ? 0 : creationId.hashCode())) * -2128831035;

        return keys;
    }

    @Override
    public String toString() {
        return "MoodleForumAddResponse2{"
            + "statusCode=" + statusCode
            + ", creationId=" + creationId
            + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    public static final class Builder implements StructBuilder<MoodleForumAddResponse2> {
        private MoodleStatusCode2 statusCode;

        private String creationId;

        public Builder() {
        }

        public Builder(MoodleForumAddResponse2 struct) {
            this.statusCode = struct.statusCode;
            this.creationId = struct.creationId;
        }

        public Builder statusCode(MoodleStatusCode2 statusCode) {
            if (statusCode == null) {
                throw new NullPointerException("Required field 'statusCode' cannot be null");
            }
            this.statusCode = statusCode;
            return this;
        }

        /**
         * Unlike statusCode, null is accepted here, which lets a copy builder clear the optional
         * id.
         */
        public Builder creationId(String creationId) {
            this.creationId = creationId;
            return this;
        }

        @Override
        public MoodleForumAddResponse2 build() {
            // Only statusCode is checked, so a response with no creation id builds normally.
            if (statusCode == null) {
                throw new IllegalStateException("Required field 'statusCode' is missing");
            }

            return new MoodleForumAddResponse2(this);
        }

        @Override
        public void reset() {
            this.statusCode = null;
            this.creationId = null;
        }
    }

    private static final class MoodleForumAddResponse2Adapter implements Adapter<MoodleForumAddResponse2, Builder> {
        @Override
        public void write(Protocol protocol, MoodleForumAddResponse2 struct) throws IOException {
            protocol.writeStructBegin("MoodleForumAddResponse2");
            protocol.writeFieldBegin("statusCode", 1, TType.I32);
            // The status is written as its numeric value field, so readers must map that int back
            // with findByValue.
            protocol.writeI32(struct.statusCode.value);
            protocol.writeFieldEnd();
            // When creationId is null the field is left out entirely, so the reader sees no field
            // 2 and the builder keeps null.
            if (struct.creationId != null) {
                protocol.writeFieldBegin("creationId", 2, TType.STRING);
                protocol.writeString(struct.creationId);
                protocol.writeFieldEnd();
            }
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public MoodleForumAddResponse2 read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 1:
                        if (field.typeId == TType.I32) {
                            int temp1 = protocol.readI32();
                            // An int with no matching constant yields null here. It is rejected at
                            // once as a protocol error rather than left unset for build() to
                            // report.
                            MoodleStatusCode2 temp2 = MoodleStatusCode2.findByValue(temp1);
                            if (temp2 == null) {
                            	throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type MoodleStatusCode2: " + temp1);
                            }
                            builder.statusCode(temp2);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 2:
                        if (field.typeId == TType.STRING) {
                            builder.creationId(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    default:
                        ProtocolUtil.skip(protocol, field.typeId);
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // A stream without field 1 fails here with IllegalStateException; one without field 2
            // builds with a null creationId.
            return builder.build();
        }

        @Override
        public MoodleForumAddResponse2 read(Protocol protocol) throws IOException {
            return read(protocol, new Builder());
        }
    }
}
