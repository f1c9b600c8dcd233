/*
 * Carries a required list of SurveyQuestionOption entries and converts it between Thrift, Android
 * Parcels and a Builder. Writing emits one LIST field of STRUCT elements, each encoded by
 * SurveyQuestionOption's adapter; reading rebuilds an ArrayList of exactly the announced size and
 * hands it to the builder. Instances made by the Builder expose the list through
 * Collections.unmodifiableList, so entries cannot be added or removed through the field. An empty
 * list is valid: only null is rejected.
 */
package org.valrivik.plugin.survey.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Response with the list of options for a question, filtered given an optional search query.
 */
public final class SurveyOptionsResponse implements Struct, Parcelable {
    /**
     * Passed to readValue so the parceled list and its elements resolve through this class's own
     * loader.
     */
    private static final ClassLoader CLASS_LOADER
            = SurveyOptionsResponse.class.getClassLoader();

    public static final Creator<SurveyOptionsResponse> CREATOR
            = new Creator<SurveyOptionsResponse>() {
        @Override
        public SurveyOptionsResponse createFromParcel(Parcel in) {
            return new SurveyOptionsResponse(in);
        }

        @Override
        public SurveyOptionsResponse[] newArray(int size) {
            return new SurveyOptionsResponse[size];
        }
    };

    /**
     * The list of question options,
     * filtered given the optional search query in SurveyOptionsRequest.
     */
    public final List<SurveyQuestionOption> options;

    public static final Adapter<SurveyOptionsResponse, Builder> ADAPTER = new SurveyOptionsResponseAdapter();

    private SurveyOptionsResponse(Parcel in) {
        // Reads back the single list value that writeToParcel wrote.
        options = (List<SurveyQuestionOption>) in.readValue(CLASS_LOADER);
    }

    private SurveyOptionsResponse(Builder builder) {
        // Wraps the builder's list in a read-only view; the view is not a copy, so later changes
        // to the list passed to options show through this field.
        this.options = Collections.unmodifiableList(builder.options);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.options);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (!(other instanceof SurveyOptionsResponse)) {
            return false;
        }

        SurveyOptionsResponse that = (SurveyOptionsResponse) other;

        // List equality is element by element and in order, so the same options in a different
        // order are unequal.
        return (this.options == that.options || this.options.equals(that.options));
    }

    @Override
    public int hashCode() {
        int hashCode = 16777619;
        // The list hash depends on its elements in order; an empty list hashes to 1, giving
        // (16777619 ^ 1) * -2128831035 with int wraparound.
        hashCode ^= this.options.hashCode();
        hashCode *= -2128831035;
        return hashCode;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("SurveyOptionsResponse{");
        builder.append("options=");
        builder.append(this.options);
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
     * {@link org.valrivik.plugin.survey.thrift.SurveyOptionsResponse}.
     */
    public static final class Builder implements StructBuilder<SurveyOptionsResponse> {
        private List<SurveyQuestionOption> options;

        public Builder() {
        }

        /**
         * Sets the required
         * {@link org.valrivik.plugin.survey.thrift.SurveyOptionsResponse#options} field for this builder.
         *
         * @param options The list of question options,<br/>
         *                filtered given the optional search query in SurveyOptionsRequest.
         */
        public Builder options(List<SurveyQuestionOption> options) {
            if (options == null) {
                throw new NullPointerException("Required field 'options' cannot be null");
            }

            // Stored by reference; build wraps this same list instead of copying it.
            this.options = options;
            return this;
        }

        public Builder(SurveyOptionsResponse struct) {
            // Reuses the response's read-only list, which build will wrap once more.
            this.options = struct.options;
        }

        @Override
        public SurveyOptionsResponse build() {
            if (options == null) {
                throw new IllegalStateException("Required field 'options' is missing");
            }

            return new SurveyOptionsResponse(this);
        }

        @Override
        public void reset() {
            // Clears the list so the builder can be reused; build throws until options is set
            // again.
            this.options = null;
        }
    }

    private static final class SurveyOptionsResponseAdapter implements Adapter<SurveyOptionsResponse, Builder> {
        @Override
        public void write(Protocol protocol, SurveyOptionsResponse struct) throws IOException {
            protocol.writeStructBegin("SurveyOptionsResponse");
            protocol.writeFieldBegin("options", 1, TType.LIST);
            // The list header records the element type STRUCT and the count that tells the reader
            // how many elements follow; an empty list writes a count of zero and no elements.
            protocol.writeListBegin(TType.STRUCT, struct.options.size());
            // Elements are written in list order, and read restores that same order.
            for (SurveyQuestionOption option : struct.options) {
                SurveyQuestionOption.ADAPTER.write(protocol, option);
            }
            protocol.writeListEnd();
            protocol.writeFieldEnd();
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public SurveyOptionsResponse read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 1:
                        if (field.typeId == TType.LIST) {
                            final ListMetadata listMetadata = protocol.readListBegin();
                            // Capacity comes from the announced size, and the loop then reads
                            // exactly that many elements.
                            final List<SurveyQuestionOption> list = new ArrayList<SurveyQuestionOption>(listMetadata.size);
                            for (int i = 0; i < listMetadata.size; i++) {
                                SurveyQuestionOption option = SurveyQuestionOption.ADAPTER.read(protocol);
                                list.add(option);
                            }
                            protocol.readListEnd();
                            // The list is handed over only after all elements are read; a repeated
                            // field 1 replaces the earlier list.
                            builder.options(list);
                        } else {
                            // A field 1 of the wrong type is skipped, which leaves options unset
                            // unless the builder already held a list.
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    default:
                        ProtocolUtil.skip(protocol, field.typeId);
                        break;
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // Throws IllegalStateException when no list was read or present; a list with zero
            // elements passes.
            return builder.build();
        }

        @Override
        public SurveyOptionsResponse read(Protocol protocol) throws IOException {
            return read(protocol, new Builder());
        }
    }
}
