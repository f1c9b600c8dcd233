/*
 * Holds one survey submission: a form id, a map of answers keyed by string, and optional button
 * and question ids. It moves that submission between the Thrift wire format and Android parcels.
 * Outside the parcel path, instances come from Builder, whose setters and build() reject a null or
 * missing formId or answers, so builder-made instances always carry both. The nested adapter reads
 * wire fields into a Builder and writes them back out, and write() delegates to it. writeToParcel
 * and the Parcel constructor handle the four fields by position, so their orders must agree.
 */
package org.valrivik.plugin.survey.thrift;

public final class SurveySubmissionRequest implements com.microsoft.thrifty.Struct, android.os.Parcelable{
    public static final com.microsoft.thrifty.Adapter<SurveySubmissionRequest, SurveySubmissionRequest.Builder> ADAPTER = new SurveySubmissionRequestAdapter();

    public final String formId;

    /**
     * Values are SurveyAnswer structs. The builder-based constructor stores this as a read-only
     * view, so nothing can put or remove entries through this field.
     */
    public final java.util.Map<String, SurveyAnswer> answers;

    /**
     * Optional, like questionId: it may be null, and the adapter's write leaves it off the wire
     * entirely when it is.
     */
    public final String buttonId;

    public final String questionId;

    private SurveySubmissionRequest(SurveySubmissionRequest.Builder builder) {
        this.formId = builder.formId;
        // unmodifiableMap wraps rather than copies the builder's map, and it throws on null, which
        // build() prevents by checking answers first.
        this.answers = java.util.Collections.unmodifiableMap(builder.answers);
        this.buttonId = builder.buttonId;
        this.questionId = builder.questionId;
    }

    @Override
    public void write(com.microsoft.thrifty.protocol.Protocol protocol) throws java.io.IOException {
        ADAPTER.write(protocol, this);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof SurveySubmissionRequest)) return false;
        SurveySubmissionRequest that = (SurveySubmissionRequest) other;
        // formId and answers are dereferenced without a null test because builder-made instances
        // always have them. The two optional ids need the extra null test, and two nulls compare
        // equal through the == branch.
        return (this.formId == that.formId || this.formId.equals(that.formId))
            && (this.answers == that.answers || this.answers.equals(that.answers))
            && (this.buttonId == that.buttonId || (this.buttonId != null && this.buttonId.equals(that.buttonId)))
            && (this.questionId == that.questionId || (this.questionId != null && this.questionId.equals(that.questionId)));
    }

    @Override
    public int hashCode() {
        // Mixes the fields in order: XOR in a field's hash, then multiply by the constant, so
        // equal values in different fields give different results. A null optional field XORs 0
        // and only the multiply changes the value. Overflow wraps as int arithmetic does.
        int hashCode = 16777619;
        hashCode ^= this.formId.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= this.answers.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= this.buttonId == null ? 0 : this.buttonId.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= this.questionId == null ? 0 : this.questionId.hashCode();
        hashCode *= 0x811c9dc5;
        return hashCode;
    }

    @Override
    public String toString() {
        return "SurveySubmissionRequest{"
            + "formId=" + formId
            + ", answers=" + answers
            + ", buttonId=" + buttonId
            + ", questionId=" + questionId
            + "}";
    }

    public static final android.os.Parcelable.Creator<SurveySubmissionRequest> CREATOR = new android.os.Parcelable.Creator<SurveySubmissionRequest>() {
        public SurveySubmissionRequest createFromParcel(android.os.Parcel in) {
            return new SurveySubmissionRequest(in);
        }

        public SurveySubmissionRequest[] newArray(int size) {
            return new SurveySubmissionRequest[size];
        }
    };

    private static final ClassLoader CLASS_LOADER = SurveySubmissionRequest.class.getClassLoader();

    private SurveySubmissionRequest(android.os.Parcel in) {
        // Reads the values back in exactly the order writeToParcel wrote them, passing this
        // class's loader so readValue can resolve this app's classes. This path does not go
        // through Builder, so its null checks do not run here.
        this.formId = (java.lang.String) in.readValue(CLASS_LOADER);
        this.answers = (java.util.Map<java.lang.String, SurveyAnswer>) in.readValue(CLASS_LOADER);
        this.buttonId = (java.lang.String) in.readValue(CLASS_LOADER);
        this.questionId = (java.lang.String) in.readValue(CLASS_LOADER);
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // The order must match the Parcel constructor. Changing one without the other shifts every
        // later field.
        dest.writeValue(this.formId);
        dest.writeValue(this.answers);
        dest.writeValue(this.buttonId);
        dest.writeValue(this.questionId);
    }

    @Override
    public int describeContents() { return 0; }

    private static final class SurveySubmissionRequestAdapter implements com.microsoft.thrifty.Adapter<SurveySubmissionRequest, SurveySubmissionRequest.Builder> {
        @Override
        public SurveySubmissionRequest read(com.microsoft.thrifty.protocol.Protocol protocol) throws java.io.IOException {
            // Starts from an empty Builder, so a stream lacking formId or answers fails in
            // build().
            return read(protocol, new Builder());
        }

        // Thrift type ids: 0 = stop, 11 = string, 12 = struct, 13 = map
        @Override
        public SurveySubmissionRequest read(com.microsoft.thrifty.protocol.Protocol protocol,
                SurveySubmissionRequest.Builder builder) throws java.io.IOException {
            protocol.readStructBegin();

            // Loops over field headers until the stop marker. Each case reads a value only when
            // the wire type matches the expected one and skips it otherwise. Unknown field ids are
            // skipped too, so a sender with extra fields still parses.
            while (true) {
                com.microsoft.thrifty.protocol.FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == 0) {
                    break;
                }

                switch (field.fieldId) {
                    case 1:
                        if (field.typeId == 11) {
                            String formId = protocol.readString();
                            builder.formId(formId);
                        } else {
                            com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 2:
                        if (field.typeId == 13) {
                            com.microsoft.thrifty.protocol.MapMetadata thriftMap22 = protocol.readMapBegin();
                            // Presized to the declared entry count. Each entry is a string key
                            // followed by a SurveyAnswer struct, and a repeated key keeps the last
                            // value read. For example, a header of size 2 reads key, answer, key,
                            // answer, then readMapEnd.
                            java.util.Map<String, SurveyAnswer> answers = new java.util.HashMap<String, SurveyAnswer>(thriftMap22.size);
                            for (int i_answers = 0; i_answers < thriftMap22.size; i_answers++) {
                                String map_answers_items1 = protocol.readString();
                                SurveyAnswer map_answers_items2 = SurveyAnswer.ADAPTER.read(protocol);
                                answers.put(map_answers_items1, map_answers_items2);
                            }
                            protocol.readMapEnd();
                            builder.answers(answers);
                        } else {
                            com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 3:
                        if (field.typeId == 11) {
                            String buttonId = protocol.readString();
                            builder.buttonId(buttonId);
                        } else {
                            com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 4:
                        if (field.typeId == 11) {
                            String questionId = protocol.readString();
                            builder.questionId(questionId);
                        } else {
                            com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    default:
                        com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, field.typeId);
                        break;
                }
                // Runs after every field, read or skipped, to close the header opened by
                // readFieldBegin.
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();

            // Throws IllegalStateException if field 1 or 2 never arrived or was skipped for a
            // wrong type. For example, field 2 sent as a string is skipped, answers stays null,
            // and build() fails.
            return builder.build();
        }

        @Override
        public void write(com.microsoft.thrifty.protocol.Protocol protocol,
                SurveySubmissionRequest struct) throws java.io.IOException {
            protocol.writeStructBegin("SurveySubmissionRequest");

            // formId and answers are written unconditionally, relying on the builder's guarantee
            // that both are non-null.
            protocol.writeFieldBegin("formId", 1, (byte) 11);
            protocol.writeString(struct.formId);
            protocol.writeFieldEnd();

            protocol.writeFieldBegin("answers", 2, (byte) 13);
            // The header declares string keys (11), struct values (12) and the entry count, which
            // becomes the reader's loop bound.
            protocol.writeMapBegin((byte) 11, (byte) 12, struct.answers.size());
            for (java.util.Map.Entry<String, SurveyAnswer> entry_struct_answers1 : struct.answers.entrySet()) {
                String entry_struct_answers_key = entry_struct_answers1.getKey();
                SurveyAnswer entry_struct_answers_value = entry_struct_answers1.getValue();
                protocol.writeString(entry_struct_answers_key);
                SurveyAnswer.ADAPTER.write(protocol, entry_struct_answers_value);
            }
            protocol.writeMapEnd();
            protocol.writeFieldEnd();

            // An optional field is omitted when null, so the reader leaves it null in the builder.
            if (struct.buttonId != null) {
                protocol.writeFieldBegin("buttonId", 3, (byte) 11);
                protocol.writeString(struct.buttonId);
                protocol.writeFieldEnd();
            }

            if (struct.questionId != null) {
                protocol.writeFieldBegin("questionId", 4, (byte) 11);
                protocol.writeString(struct.questionId);
                protocol.writeFieldEnd();
            }

            // This marker is what ends the reader's while loop. Without it, read would run past
            // the struct.
            protocol.writeFieldStop();

            protocol.writeStructEnd();
        }
    }

    /**
     * Mutable staging for a request. The two required setters throw at call time on null, while
     * build() catches fields that were never set.
     */
    public static final class Builder implements com.microsoft.thrifty.StructBuilder<SurveySubmissionRequest> {
        private String formId;

        private java.util.Map<String, SurveyAnswer> answers;

        private String buttonId;

        private String questionId;

        public Builder() {
        }

        /**
         * Copies references, not contents, so the new builder shares the struct's read-only
         * answers map.
         */
        public Builder(SurveySubmissionRequest struct) {
            this.formId = struct.formId;
            this.answers = struct.answers;
            this.buttonId = struct.buttonId;
            this.questionId = struct.questionId;
        }

        public SurveySubmissionRequest.Builder formId(String formId) {
            if (formId == null) {
                throw new NullPointerException("Required field 'formId' cannot be null");
            }
            this.formId = formId;
            return this;
        }

        public SurveySubmissionRequest.Builder answers(java.util.Map<String, SurveyAnswer> answers) {
            if (answers == null) {
                throw new NullPointerException("Required field 'answers' cannot be null");
            }
            this.answers = answers;
            return this;
        }

        public SurveySubmissionRequest.Builder buttonId(String buttonId) {
            // No null check here: passing null clears this optional field.
            this.buttonId = buttonId;
            return this;
        }

        public SurveySubmissionRequest.Builder questionId(String questionId) {
            this.questionId = questionId;
            return this;
        }

        @Override
        public SurveySubmissionRequest build() {
            if (this.formId == null) {
                throw new IllegalStateException("Required field 'formId' is missing");
            }
            if (this.answers == null) {
                throw new IllegalStateException("Required field 'answers' is missing");
            }
            return new SurveySubmissionRequest(this);
        }

        @Override
        public void reset() {
            // Returns the builder to its empty state for reuse. After this, build() fails until
            // formId and answers are set again.
            this.formId = null;
            this.answers = null;
            this.buttonId = null;
            this.questionId = null;
        }
    }
}
