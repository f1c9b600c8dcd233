/*
 * Holds one required survey form ID and moves it between three forms: Thrift fields through the
 * nested adapter, Android Parcels through writeToParcel and CREATOR, and in-memory construction
 * through the Builder. Instances made by the Builder or decoded by the adapter always have a
 * non-null formId, because the setter rejects null and build refuses to finish without it. The
 * shared static ADAPTER does all Thrift encoding and decoding, and write only delegates to it.
 */
package org.valrivik.plugin.survey.thrift;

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

/**
 * Request to get a survey form.
 */
public final class SurveyFormRequest implements Struct, Parcelable {
    /**
     * Passed to Parcel.readValue so the value written by writeValue is resolved through this
     * class's own loader.
     */
    private static final ClassLoader CLASS_LOADER
            = SurveyFormRequest.class.getClassLoader();

    /**
     * Factory Android calls to rebuild an instance from a Parcel; createFromParcel relies on the
     * private Parcel constructor reading in the same order writeToParcel writes.
     */
    public static final Creator<SurveyFormRequest> CREATOR
            = new Creator<SurveyFormRequest>() {
        @Override
        public SurveyFormRequest createFromParcel(Parcel in) {
            return new SurveyFormRequest(in);
        }

        @Override
        public SurveyFormRequest[] newArray(int size) {
            return new SurveyFormRequest[size];
        }
    };

    /**
     * The survey form ID.
     */
    public final String formId;

    /**
     * One stateless adapter shared by every instance; both encoding and decoding go through it.
     */
    public static final Adapter<SurveyFormRequest, Builder> ADAPTER = new SurveyFormRequestAdapter();

    private SurveyFormRequest(Parcel in) {
        // Must stay in step with writeToParcel, which writes exactly one value, formId.
        formId = (String) in.readValue(CLASS_LOADER);
    }

    private SurveyFormRequest(Builder builder) {
        this.formId = builder.formId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.formId);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (!(other instanceof SurveyFormRequest)) {
            return false;
        }

        SurveyFormRequest that = (SurveyFormRequest) other;

        // The identity test covers the same reference; otherwise formId is compared by value,
        // which relies on it being non-null as build enforces.
        return (this.formId == that.formId || this.formId.equals(that.formId));
    }

    @Override
    public int hashCode() {
        // Starts from a fixed seed, XORs in the formId hash and then multiplies; int overflow
        // wraps silently, so the result may be any int, negative included.
        int hashCode = 16777619;
        hashCode ^= this.formId.hashCode();
        hashCode *= -2128831035;
        return hashCode;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("SurveyFormRequest{");
        builder.append("formId=");
        builder.append(this.formId);
        builder.append("}");
        return builder.toString();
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
     * Builder for the
     * {@link org.valrivik.plugin.survey.thrift.SurveyFormRequest}.
     */
    public static final class Builder implements StructBuilder<SurveyFormRequest> {
        private String formId;

        public Builder() {
        }

        /**
         * Sets the required
         * {@link org.valrivik.plugin.survey.thrift.SurveyFormRequest#formId} field for this builder.
         *
         * @param formId The survey form ID.
         */
        public Builder formId(String formId) {
            if (formId == null) {
                throw new NullPointerException("Required field 'formId' cannot be null");
            }

            this.formId = formId;
            return this;
        }

        public Builder(SurveyFormRequest struct) {
            this.formId = struct.formId;
        }

        @Override
        public SurveyFormRequest build() {
            if (formId == null) {
                throw new IllegalStateException("Required field 'formId' is missing");
            }

            return new SurveyFormRequest(this);
        }

        @Override
        public void reset() {
            // Clears formId so the builder can be reused; build then throws until formId is set
            // again.
            this.formId = null;
        }
    }

    private static final class SurveyFormRequestAdapter implements Adapter<SurveyFormRequest, Builder> {
        @Override
        public void write(Protocol protocol, SurveyFormRequest struct) throws IOException {
            protocol.writeStructBegin("SurveyFormRequest");
            // Field id 1 with type STRING is what read matches on; the id, not the name,
            // identifies the field in the stream.
            protocol.writeFieldBegin("formId", 1, TType.STRING);
            protocol.writeString(struct.formId);
            protocol.writeFieldEnd();
            // The stop marker is what ends the reader's field loop.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public SurveyFormRequest read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 1:
                        if (field.typeId == TType.STRING) {
                            // A repeated field 1 overwrites the value read earlier.
                            builder.formId(protocol.readString());
                        } else {
                            // A field 1 of the wrong type is skipped instead of failing, which
                            // leaves formId unset and makes build throw unless the builder already
                            // held one.
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    default:
                        // Unknown ids are skipped, so streams that carry extra fields still
                        // decode.
                        ProtocolUtil.skip(protocol, field.typeId);
                        break;
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // Throws IllegalStateException if no formId was read or already present in the
            // builder.
            return builder.build();
        }

        @Override
        public SurveyFormRequest read(Protocol protocol) throws IOException {
            return read(protocol, new Builder());
        }
    }
}
