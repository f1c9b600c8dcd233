/*
 * Holds one optional string identifier as an immutable value that can be encoded on a Thrift
 * protocol through the nested adapter and copied through an Android Parcel with writeToParcel and
 * CREATOR. Instances come only from the Builder or from the Parcel constructor. The adapter's read
 * fills a Builder field by field and then calls build. Because id may be absent, each path accepts
 * null: the field is left off the wire, compared null-safely and hashed as 0.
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

public final class MoodleOptionalIdRequest implements Struct, Parcelable {
    /**
     * One shared, stateless codec. write(Protocol) delegates to it, and callers decode with
     * ADAPTER.read.
     */
    public static final Adapter<MoodleOptionalIdRequest, Builder> ADAPTER = new MoodleOptionalIdRequestAdapter();

    /**
     * Passed to Parcel.readValue so it can resolve any class that the parcel records.
     */
    private static final ClassLoader CLASS_LOADER = MoodleOptionalIdRequest.class.getClassLoader();

    public final String id;

    private MoodleOptionalIdRequest(Builder builder) {
        this.id = builder.id;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof MoodleOptionalIdRequest)) return false;
        MoodleOptionalIdRequest that = (MoodleOptionalIdRequest) other;
        // Two null ids count as equal. A null id never equals a non-null one, because the second
        // test requires this.id to be non-null and String.equals(null) is false.
        return (this.id == that.id) || (this.id != null && this.id.equals(that.id));
    }

    @Override
    public int hashCode() {
        // Start from a seed, XOR in the field's hash, then multiply with 32-bit wraparound. A null
        // id contributes 0, so every request without an id hashes the same.
        int hashCode = 16777619;
        hashCode ^= (id == null) ? 0 : id.hashCode();
        hashCode *= 0x811c9dc5;
        return hashCode;
    }

    @Override
    public String toString() {
        return "MoodleOptionalIdRequest{"
                + "id=" + id
                + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The parcel holds exactly one value, and the Parcel constructor must read exactly one.
        out.writeValue(this.id);
    }

    private MoodleOptionalIdRequest(Parcel in) {
        this.id = (String) in.readValue(CLASS_LOADER);
    }

    public static final Creator<MoodleOptionalIdRequest> CREATOR = new Creator<MoodleOptionalIdRequest>() {
        @Override
        public MoodleOptionalIdRequest createFromParcel(Parcel in) {
            return new MoodleOptionalIdRequest(in);
        }

        @Override
        public MoodleOptionalIdRequest[] newArray(int size) {
            return new MoodleOptionalIdRequest[size];
        }
    };

    private static final class MoodleOptionalIdRequestAdapter implements Adapter<MoodleOptionalIdRequest, Builder> {
        @Override
        public void write(Protocol protocol, MoodleOptionalIdRequest struct) throws IOException {
            protocol.writeStructBegin("MoodleOptionalIdRequest");
            // A null id is written as nothing at all, so a reader sees only the stop marker and
            // leaves id unset.
            if (struct.id != null) {
                protocol.writeFieldBegin("id", 1, TType.STRING);
                protocol.writeString(struct.id);
                protocol.writeFieldEnd();
            }
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public MoodleOptionalIdRequest read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            while(true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 1:
                        // Both the id and the type tag must match. For example, field 1 arriving
                        // as an I32 is skipped, and id keeps whatever the builder already held.
                        if (field.typeId == TType.STRING) {
                            builder.id(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    default:
                        // Unknown field ids are skipped according to their type, so a stream with
                        // extra fields still decodes.
                        ProtocolUtil.skip(protocol, field.typeId);
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // build cannot fail here because id is optional. A stream without field 1 yields a
            // null id, unless a reused builder already held one.
            return builder.build();
        }

        @Override
        public MoodleOptionalIdRequest read(Protocol protocol) throws IOException {
            return read(protocol, new Builder());
        }
    }

    /**
     * Mutable staging area. It does no validation because its only field is optional.
     */
    public static final class Builder implements StructBuilder<MoodleOptionalIdRequest> {
        private String id;

        public Builder() {
        }

        public Builder(MoodleOptionalIdRequest struct) {
            this.id = struct.id;
        }

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        @Override
        public void reset() {
            // Returns the builder to its empty state so it can be used for another read.
            this.id = null;
        }

        @Override
        public MoodleOptionalIdRequest build() {
            return new MoodleOptionalIdRequest(this);
        }
    }
}
