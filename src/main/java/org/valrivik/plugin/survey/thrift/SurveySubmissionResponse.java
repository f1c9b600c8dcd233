/*
 * Holds the outcome of a survey submission: a required SurveyStatus plus optional alert and url
 * strings and an optional SurveyForm. It moves that outcome between the Thrift wire format and
 * Android parcels. Builder stages the fields, and its build() rejects a missing status. The nested
 * adapter reads wire fields into a Builder and writes them back, and write() delegates to it. The
 * parcel constructor and writeToParcel handle the four fields by position, so their orders must
 * agree.
 */
package org.valrivik.plugin.survey.thrift;

public final class SurveySubmissionResponse implements com.microsoft.thrifty.Struct, android.os.Parcelable{
    public static final com.microsoft.thrifty.Adapter<SurveySubmissionResponse, SurveySubmissionResponse.Builder> ADAPTER = new SurveySubmissionResponseAdapter();

    /**
     * Required and non-null on any builder-made instance, which equals, hashCode and the adapter's
     * write all rely on.
     */
    public final SurveyStatus status;

    public final String alert;

    public final String url;

    public final SurveyForm form;

    private SurveySubmissionResponse(SurveySubmissionResponse.Builder builder) {
        this.status = builder.status;
        this.alert = builder.alert;
        this.url = builder.url;
        this.form = builder.form;
    }

    @Override
    public void write(com.microsoft.thrifty.protocol.Protocol protocol) throws java.io.IOException {
        ADAPTER.write(protocol, this);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof SurveySubmissionResponse)) return false;
        SurveySubmissionResponse that = (SurveySubmissionResponse) other;
        // status is compared without a null test because build() guarantees it. For the optional
        // fields two nulls match through ==, and form uses SurveyForm's own equals.
        return (this.status == that.status || this.status.equals(that.status))
            && (this.alert == that.alert || (this.alert != null && this.alert.equals(that.alert)))
            && (this.url == that.url || (this.url != null && this.url.equals(that.url)))
            && (this.form == that.form || (this.form != null && this.form.equals(that.form)));
    }

    @Override
    public int hashCode() {
        // Same mixing as the request: XOR in each field's hash, then multiply by the constant, in
        // field order. A null optional field XORs 0.
        int hashCode = 16777619;
        hashCode ^= this.status.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= this.alert == null ? 0 : this.alert.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= this.url == null ? 0 : this.url.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= this.form == null ? 0 : this.form.hashCode();
        hashCode *= 0x811c9dc5;
        return hashCode;
    }

    @Override
    public String toString() {
        return "SurveySubmissionResponse{"
            + "status=" + status
            + ", alert=" + alert
            + ", url=" + url
            + ", form=" + form
            + "}";
    }

    public static final android.os.Parcelable.Creator<SurveySubmissionResponse> CREATOR = new android.os.Parcelable.Creator<SurveySubmissionResponse>() {
        public SurveySubmissionResponse createFromParcel(android.os.Parcel in) {
            return new SurveySubmissionResponse(in);
        }

        public SurveySubmissionResponse[] newArray(int size) {
            return new SurveySubmissionResponse[size];
        }
    };

    private static final ClassLoader CLASS_LOADER = SurveySubmissionResponse.class.getClassLoader();

    private SurveySubmissionResponse(android.os.Parcel in) {
        // Positional reads that follow writeToParcel's order. status and form are cast back from
        // whatever readValue returns, and no Builder check runs on this path.
        this.status = (SurveyStatus) in.readValue(CLASS_LOADER);
        this.alert = (java.lang.String) in.readValue(CLASS_LOADER);
        this.url = (java.lang.String) in.readValue(CLASS_LOADER);
        this.form = (SurveyForm) in.readValue(CLASS_LOADER);
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor.
        dest.writeValue(this.status);
        dest.writeValue(this.alert);
        dest.writeValue(this.url);
        dest.writeValue(this.form);
    }

    @Override
    public int describeContents() { return 0; }

    private static final class SurveySubmissionResponseAdapter implements com.microsoft.thrifty.Adapter<SurveySubmissionResponse, SurveySubmissionResponse.Builder> {
        @Override
        public SurveySubmissionResponse read(com.microsoft.thrifty.protocol.Protocol protocol) throws java.io.IOException {
            // Uses a fresh Builder, so a stream with no valid status field ends with build()
            // throwing.
            return read(protocol, new Builder());
        }

        // Thrift type ids: 0 = stop, 8 = i32, 11 = string, 12 = struct
        @Override
        public SurveySubmissionResponse read(com.microsoft.thrifty.protocol.Protocol protocol,
                SurveySubmissionResponse.Builder builder) throws java.io.IOException {
            protocol.readStructBegin();

            // Stops at the stop marker. Fields with a mismatched wire type or an unhandled id,
            // such as 2 or 5, are skipped.
            while (true) {
                com.microsoft.thrifty.protocol.FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == 0) {
                    break;
                }

                switch (field.fieldId) {
                    case 1:
                        if (field.typeId == 8) {
                            // Status travels as an i32 and is mapped back with findByValue. An
                            // integer with no matching constant aborts the whole read with
                            // PROTOCOL_ERROR rather than being skipped. By contrast, a status sent
                            // as a string is skipped, and build() then throws
                            // IllegalStateException.
                            int intValue_status1 = protocol.readI32();
                            SurveyStatus enumValue_status1 = SurveyStatus.findByValue(intValue_status1);
                            if (enumValue_status1 != null) {
                                builder.status(enumValue_status1);
                            } else {
                                throw new com.microsoft.thrifty.ThriftException(com.microsoft.thrifty.ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type SurveyStatus: " + intValue_status1);
                            }
                        } else {
                            com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 3:
                        if (field.typeId == 11) {
                            String alert = protocol.readString();
                            builder.alert(alert);
                        } else {
                            com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 4:
                        if (field.typeId == 11) {
                            String url = protocol.readString();
                            builder.url(url);
                        } else {
                            com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 6:
                        if (field.typeId == 12) {
                            // Hands the nested struct to SurveyForm's adapter.
                            SurveyForm form_list1_item = SurveyForm.ADAPTER.read(protocol);
                            builder.form(form_list1_item);
                        } else {
                            com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    default:
                        com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, field.typeId);
                        break;
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();

            // Fails if no valid status was read.
            return builder.build();
        }

        @Override
        public void write(com.microsoft.thrifty.protocol.Protocol protocol,
                SurveySubmissionResponse struct) throws java.io.IOException {
            protocol.writeStructBegin("SurveySubmissionResponse");

            protocol.writeFieldBegin("status", 1, (byte) 8);
            // Writes the enum's numeric value, the inverse of findByValue on read. It is written
            // unconditionally since build() guarantees status.
            protocol.writeI32(struct.status.value);
            protocol.writeFieldEnd();

            // Optional fields go out only when non-null, and ids 3, 4 and 6 must match the
            // reader's cases.
            if (struct.alert != null) {
                protocol.writeFieldBegin("alert", 3, (byte) 11);
                protocol.writeString(struct.alert);
                protocol.writeFieldEnd();
            }

            if (struct.url != null) {
                protocol.writeFieldBegin("url", 4, (byte) 11);
                protocol.writeString(struct.url);
                protocol.writeFieldEnd();
            }

            if (struct.form != null) {
                protocol.writeFieldBegin("form", 6, (byte) 12);
                SurveyForm.ADAPTER.write(protocol, struct.form);
                protocol.writeFieldEnd();
            }

            // Ends the field list that the reader loops over.
            protocol.writeFieldStop();

            protocol.writeStructEnd();
        }
    }

    /**
     * Staging for a response. status(null) throws at once, while the other setters accept null to
     * clear a field.
     */
    public static final class Builder implements com.microsoft.thrifty.StructBuilder<SurveySubmissionResponse> {
        private SurveyStatus status;

        private String alert;

        private String url;

        private SurveyForm form;

        public Builder() {
        }

        /**
         * Copies references, so the new builder shares the same SurveyForm instance.
         */
        public Builder(SurveySubmissionResponse struct) {
            this.status = struct.status;
            this.alert = struct.alert;
            this.url = struct.url;
            this.form = struct.form;
        }

        public SurveySubmissionResponse.Builder status(SurveyStatus status) {
            if (status == null) {
                throw new NullPointerException("Required field 'status' cannot be null");
            }
            this.status = status;
            return this;
        }

        public SurveySubmissionResponse.Builder alert(String alert) {
            this.alert = alert;
            return this;
        }

        public SurveySubmissionResponse.Builder url(String url) {
            this.url = url;
            return this;
        }

        public SurveySubmissionResponse.Builder form(SurveyForm form) {
            this.form = form;
            return this;
        }

        @Override
        public SurveySubmissionResponse build() {
            // Builds first and checks afterwards. When status is missing, the half-built result is
            // discarded and IllegalStateException is thrown.
            SurveySubmissionResponse result = new SurveySubmissionResponse(this);
            if (result.status == null) {
                throw new IllegalStateException("Required field 'status' is missing");
            }
            return result;
        }

        @Override
        public void reset() {
            // Clears every field. After this, build() fails until status is set again.
            this.status = null;
            this.alert = null;
            this.url = null;
            this.form = null;
        }
    }
}
