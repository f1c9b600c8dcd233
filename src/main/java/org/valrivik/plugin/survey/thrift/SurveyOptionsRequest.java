/*
 * Carries the form ID and question ID that pick a question, plus an optional search query, between
 * Thrift, Android Parcels and a Builder. formId and questionId are required: their setters reject
 * null and build fails if either is unset, while searchQuery may stay null. The adapter writes the
 * two required strings under ids 1 and 2 on every call and the query under id 3 only when it is
 * non-null, so a null query and an absent field decode the same way. equals, hashCode, the Parcel
 * code and the adapter all handle the three fields in the same fixed order.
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
 * Request to get the options available for a question, with an optional search query.
 */
public final class SurveyOptionsRequest implements Struct, Parcelable {
    /**
     * Passed to each Parcel.readValue call so values resolve through this class's own loader.
     */
    private static final ClassLoader CLASS_LOADER
            = SurveyOptionsRequest.class.getClassLoader();

    /**
     * Android's factory for rebuilding requests; it depends on the private Parcel constructor
     * reading values in write order.
     */
    public static final Creator<SurveyOptionsRequest> CREATOR
            = new Creator<SurveyOptionsRequest>() {
        @Override
        public SurveyOptionsRequest createFromParcel(Parcel in) {
            return new SurveyOptionsRequest(in);
        }

        @Override
        public SurveyOptionsRequest[] newArray(int size) {
            return new SurveyOptionsRequest[size];
        }
    };

    /**
     * The survey form ID.
     */
    public final String formId;

    /**
     * The question ID for which we want the options.
     */
    public final String questionId;

    /**
     * Optional search query.
     */
    public final String searchQuery;

    /**
     * One shared stateless adapter that does every Thrift read and write for this type.
     */
    public static final Adapter<SurveyOptionsRequest, Builder> ADAPTER = new SurveyOptionsRequestAdapter();

    private SurveyOptionsRequest(Parcel in) {
        // Three readValue calls in exactly the order writeToParcel writes them; because all three
        // are strings, reordering either side would swap values silently instead of failing.
        formId = (String) in.readValue(CLASS_LOADER);
        questionId = (String) in.readValue(CLASS_LOADER);
        searchQuery = (String) in.readValue(CLASS_LOADER);
    }

    private SurveyOptionsRequest(Builder builder) {
        this.formId = builder.formId;
        this.questionId = builder.questionId;
        this.searchQuery = builder.searchQuery;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.formId);
        dest.writeValue(this.questionId);
        dest.writeValue(this.searchQuery);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (!(other instanceof SurveyOptionsRequest)) {
            return false;
        }

        SurveyOptionsRequest that = (SurveyOptionsRequest) other;

        // The two required IDs are compared directly by value; searchQuery may be null, and a null
        // on only one side makes the result false.
        return (this.formId == that.formId || this.formId.equals(that.formId))
                && (this.questionId == that.questionId || this.questionId.equals(that.questionId))
                && (this.searchQuery == that.searchQuery || (this.searchQuery != null && this.searchQuery.equals(that.searchQuery)));
    }

    @Override
    public int hashCode() {
        // Each field's hash is XORed in and followed by a multiply, so field order matters:
        // swapping the formId and questionId values generally changes the hash. A null query mixes
        // in 0.
        int hashCode = 16777619;
        hashCode ^= this.formId.hashCode();
        hashCode *= -2128831035;
        hashCode ^= this.questionId.hashCode();
        hashCode *= -2128831035;
        hashCode ^= (this.searchQuery == null ? 0 : this.searchQuery.hashCode());
        hashCode *= -2128831035;
        return hashCode;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("SurveyOptionsRequest{");
        builder.append("formId=");
        builder.append(this.formId);
        builder.append(", questionId=");
        builder.append(this.questionId);
        builder.append(", searchQuery=");
        builder.append(this.searchQuery);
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
     * {@link org.valrivik.plugin.survey.thrift.SurveyOptionsRequest}.
     */
    public static final class Builder implements StructBuilder<SurveyOptionsRequest> {
        private String formId;

        private String questionId;

        private String searchQuery;

        public Builder() {
        }

        /**
         * Sets the required
         * {@link org.valrivik.plugin.survey.thrift.SurveyOptionsRequest#formId} field for this builder.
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

        /**
         * Sets the required
         * {@link org.valrivik.plugin.survey.thrift.SurveyOptionsRequest#questionId} field for this builder.
         *
         * @param questionId The question ID for which we want the options.
         */
        public Builder questionId(String questionId) {
            if (questionId == null) {
                throw new NullPointerException("Required field 'questionId' cannot be null");
            }

            this.questionId = questionId;
            return this;
        }

        /**
         * Sets the optional
         * {@link org.valrivik.plugin.survey.thrift.SurveyOptionsRequest#searchQuery} field for this builder.
         *
         * @param searchQuery Optional search query.
         */
        public Builder searchQuery(String searchQuery) {
            // No null check: passing null clears a query set earlier.
            this.searchQuery = searchQuery;
            return this;
        }

        /**
         * Copies all three references from an existing request so a variant can be built, for
         * example the same question with a different searchQuery.
         */
        public Builder(SurveyOptionsRequest struct) {
            this.formId = struct.formId;
            this.questionId = struct.questionId;
            this.searchQuery = struct.searchQuery;
        }

        @Override
        public SurveyOptionsRequest build() {
            // Checks run in field order, so when both IDs are missing the message names formId.
            if (formId == null) {
                throw new IllegalStateException("Required field 'formId' is missing");
            }

            if (questionId == null) {
                throw new IllegalStateException("Required field 'questionId' is missing");
            }

            return new SurveyOptionsRequest(this);
        }

        @Override
        public void reset() {
            // Clears all three fields so the builder can be reused; build fails until both IDs are
            // set again.
            this.formId = null;
            this.questionId = null;
            this.searchQuery = null;
        }
    }

    private static final class SurveyOptionsRequestAdapter implements Adapter<SurveyOptionsRequest, Builder> {
        @Override
        public void write(Protocol protocol, SurveyOptionsRequest struct) throws IOException {
            protocol.writeStructBegin("SurveyOptionsRequest");
            // Both required fields are written on every call, under ids 1 and 2, before the
            // optional one.
            protocol.writeFieldBegin("formId", 1, TType.STRING);
            protocol.writeString(struct.formId);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("questionId", 2, TType.STRING);
            protocol.writeString(struct.questionId);
            protocol.writeFieldEnd();
            // A null query is omitted rather than written, so a reader leaves searchQuery as the
            // builder had it.
            if (struct.searchQuery != null) {
                protocol.writeFieldBegin("searchQuery", 3, TType.STRING);
                protocol.writeString(struct.searchQuery);
                protocol.writeFieldEnd();
            }
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public SurveyOptionsRequest read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 1:
                        if (field.typeId == TType.STRING) {
                            builder.formId(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 2:
                        if (field.typeId == TType.STRING) {
                            builder.questionId(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 3:
                        if (field.typeId == TType.STRING) {
                            // A query field in the stream overwrites any query already in the
                            // builder.
                            builder.searchQuery(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    default:
                        // Unknown ids are skipped, so streams carrying extra fields still decode.
                        ProtocolUtil.skip(protocol, field.typeId);
                        break;
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // Throws IllegalStateException if either ID was neither read as a STRING field nor
            // already in the builder, checking formId first.
            return builder.build();
        }

        @Override
        public SurveyOptionsRequest read(Protocol protocol) throws IOException {
            return read(protocol, new Builder());
        }
    }
}
