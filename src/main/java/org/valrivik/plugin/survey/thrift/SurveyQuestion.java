/*
 * Holds one survey question as an immutable value that can travel in two forms: as a Thrift struct
 * through the nested adapter, and as an Android Parcel through writeToParcel and CREATOR.
 * Instances come either from Builder.build(), which demands id, title and type, or from the Parcel
 * constructor. The adapter writes each non-null field under its numeric Thrift id, and reads
 * fields back in any order into a Builder, skipping unknown ids and mismatched wire types, then
 * builds. Subquestions are themselves SurveyQuestion values, so writing and reading recurse
 * through the same adapter at every nesting level.
 */
package org.valrivik.plugin.survey.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Datastructure representing a question in a Survey.
 */
public final class SurveyQuestion implements Struct, Parcelable {
    /**
     * Shared, stateless codec used by write() and by any code that reads or writes this struct,
     * including the recursive subquestion lists.
     */
    public static final Adapter<SurveyQuestion, Builder> ADAPTER = new SurveyQuestionAdapter();
    /**
     * The question's id.
     */
    public final String id;

    /**
     * Text of the question.
     */
    public final String title;

    /**
     * Text of the subtitle; a secondary (usually smaller) text displayed under the title.
     */
    public final String subtitle;

    /**
     * Html version of subtitle.
     */
    public final String subtitleHtml;

    /**
     * Type of question.
     */
    public final SurveyQuestionType type;

    /**
     * Options other than free text. null if none.
     */
    public final List<SurveyQuestionOption> options;

    /**
     * Placeholder text for 'free text' type questions.
     */
    public final String placeholder;

    /**
     * Whether it's possible to answer questions.
     */
    public final Boolean disabled;

    /**
     * Subquestions of this question.
     */
    public final List<SurveyQuestion> subquestions;

    /**
     * Url representing some more information for the question.
     */
    public final String moreInfoUrl;

    /**
     * Type of text input, if this is a text-based question.
     */
    public final SurveyTextInputType inputType;

    /**
     * Whether this question has an "autre" field.
     */
    public final Boolean allowOther;

    /**
     * Copies each builder field. The two lists are wrapped in unmodifiable views so holders of the
     * public fields cannot add or remove entries through them, while a null list stays null to
     * mark the field absent. The views sit over the builder's own lists, so later changes to those
     * lists by whoever holds them still show through.
     */
    private SurveyQuestion(final Builder builder) {
        this.id = builder.id;
        this.title = builder.title;
        this.subtitle = builder.subtitle;
        this.subtitleHtml = builder.subtitleHtml;
        this.type = builder.type;
        this.options = builder.options == null ? null : Collections.unmodifiableList(builder.options);
        this.placeholder = builder.placeholder;
        this.disabled = builder.disabled;
        this.subquestions = builder.subquestions == null ? null : Collections.unmodifiableList(builder.subquestions);
        this.moreInfoUrl = builder.moreInfoUrl;
        this.inputType = builder.inputType;
        this.allowOther = builder.allowOther;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof SurveyQuestion)) return false;
        // id, title and type are compared with a direct equals call because Builder.build()
        // refuses to create an instance without them. Every other field is optional, so the
        // reference test first accepts two nulls and the null check keeps a null field from
        // matching a non-null one. Lists compare element by element, which for subquestions
        // recurses into this method.
        SurveyQuestion that = (SurveyQuestion) other;
        return (this.id == that.id || this.id.equals(that.id))
            && (this.title == that.title || this.title.equals(that.title))
            && (this.subtitle == that.subtitle || (this.subtitle != null && this.subtitle.equals(that.subtitle)))
            && (this.subtitleHtml == that.subtitleHtml || (this.subtitleHtml != null && this.subtitleHtml.equals(that.subtitleHtml)))
            && (this.type == that.type || this.type.equals(that.type))
            && (this.options == that.options || (this.options != null && this.options.equals(that.options)))
            && (this.placeholder == that.placeholder || (this.placeholder != null && this.placeholder.equals(that.placeholder)))
            && (this.disabled == that.disabled || (this.disabled != null && this.disabled.equals(that.disabled)))
            && (this.subquestions == that.subquestions || (this.subquestions != null && this.subquestions.equals(that.subquestions)))
            && (this.moreInfoUrl == that.moreInfoUrl || (this.moreInfoUrl != null && this.moreInfoUrl.equals(that.moreInfoUrl)))
            && (this.inputType == that.inputType || (this.inputType != null && this.inputType.equals(that.inputType)))
            && (this.allowOther == that.allowOther || (this.allowOther != null && this.allowOther.equals(that.allowOther)));
    }

    @Override
    public int hashCode() {
        // Mixes the fields in a fixed order: each step XORs one field's hash into the running
        // value, then multiplies by a constant, letting int overflow wrap. A null optional field
        // contributes 0, so the XOR leaves the value unchanged but the multiply still runs. This
        // keeps later fields at distinct positions, so the same value placed in two different
        // fields usually yields different codes. Because it uses the same fields as equals, equal
        // questions get equal codes.
        int code = 16777619;
        code ^= this.id.hashCode();
        code *= 0x811C9DC5;
        code ^= this.title.hashCode();
        code *= 0x811C9DC5;
        code ^= (this.subtitle == null ? 0 : this.subtitle.hashCode());
        code *= 0x811C9DC5;
        code ^= (this.subtitleHtml == null ? 0 : this.subtitleHtml.hashCode());
        code *= 0x811C9DC5;
        code ^= this.type.hashCode();
        code *= 0x811C9DC5;
        code ^= (this.options == null ? 0 : this.options.hashCode());
        code *= 0x811C9DC5;
        code ^= (this.placeholder == null ? 0 : this.placeholder.hashCode());
        code *= 0x811C9DC5;
        code ^= (this.disabled == null ? 0 : this.disabled.hashCode());
        code *= 0x811C9DC5;
        code ^= (this.subquestions == null ? 0 : this.subquestions.hashCode());
        code *= 0x811C9DC5;
        code ^= (this.moreInfoUrl == null ? 0 : this.moreInfoUrl.hashCode());
        code *= 0x811C9DC5;
        code ^= (this.inputType == null ? 0 : this.inputType.hashCode());
        code *= 0x811C9DC5;
        code ^= (this.allowOther == null ? 0 : this.allowOther.hashCode());
        code *= 0x811C9DC5;
        return code;
    }

    @Override
    public String toString() {
        // Lists of options and subquestions print through their own toString, so nested
        // subquestions appear in full; null fields print as the word null.
        return "SurveyQuestion{"
            + "id=" + this.id
            + ", title=" + this.title
            + ", subtitle=" + this.subtitle
            + ", subtitleHtml=" + this.subtitleHtml
            + ", type=" + this.type
            + ", options=" + this.options
            + ", placeholder=" + this.placeholder
            + ", disabled=" + this.disabled
            + ", subquestions=" + this.subquestions
            + ", moreInfoUrl=" + this.moreInfoUrl
            + ", inputType=" + this.inputType
            + ", allowOther=" + this.allowOther
            + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        // Thrift serialization goes through the shared adapter, so this method and ADAPTER.write
        // produce the same output.
        ADAPTER.write(protocol, this);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes all twelve fields in a fixed order that the Parcel constructor must read back in
        // exactly the same order. Adding, removing or reordering a field here without the same
        // change there shifts every later value and breaks the casts. writeValue records the kind
        // of each value with it, so nulls in optional fields survive the round trip.
        out.writeValue(this.id);
        out.writeValue(this.title);
        out.writeValue(this.subtitle);
        out.writeValue(this.subtitleHtml);
        out.writeValue(this.type);
        out.writeValue(this.options);
        out.writeValue(this.placeholder);
        out.writeValue(this.disabled);
        out.writeValue(this.subquestions);
        out.writeValue(this.moreInfoUrl);
        out.writeValue(this.inputType);
        out.writeValue(this.allowOther);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Entry point the Android framework uses to rebuild instances from a Parcel; newArray only
     * allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<SurveyQuestion> CREATOR
            = new Parcelable.Creator<SurveyQuestion>() {
        @Override
        public SurveyQuestion createFromParcel(Parcel in) {
            return new SurveyQuestion(in);
        }

        @Override
        public SurveyQuestion[] newArray(int size) {
            return new SurveyQuestion[size];
        }
    };

    /**
     * Reads the values in the order writeToParcel wrote them and casts each back to its field
     * type. This path does not go through Builder, so neither the required-field checks nor the
     * unmodifiable wrapping of the two lists is applied here.
     */
    private SurveyQuestion(Parcel in) {
        this.id = (String) in.readValue(CLASS_LOADER);
        this.title = (String) in.readValue(CLASS_LOADER);
        this.subtitle = (String) in.readValue(CLASS_LOADER);
        this.subtitleHtml = (String) in.readValue(CLASS_LOADER);
        this.type = (SurveyQuestionType) in.readValue(CLASS_LOADER);
        this.options = (List<SurveyQuestionOption>) in.readValue(CLASS_LOADER);
        this.placeholder = (String) in.readValue(CLASS_LOADER);
        this.disabled = (Boolean) in.readValue(CLASS_LOADER);
        this.subquestions = (List<SurveyQuestion>) in.readValue(CLASS_LOADER);
        this.moreInfoUrl = (String) in.readValue(CLASS_LOADER);
        this.inputType = (SurveyTextInputType) in.readValue(CLASS_LOADER);
        this.allowOther = (Boolean) in.readValue(CLASS_LOADER);
    }

    /**
     * Class loader passed to readValue so it can resolve this package's classes, such as the
     * option and subquestion objects inside the lists. As a static final field it is set during
     * class initialization, before createFromParcel can run.
     */
    private static final ClassLoader CLASS_LOADER = SurveyQuestion.class.getClassLoader();

    /**
     * Thrift codec with no state of its own; every call works only on the protocol and the struct
     * or builder it is given.
     */
    private static final class SurveyQuestionAdapter implements Adapter<SurveyQuestion, Builder> {
        @Override
        public void write(Protocol protocol, SurveyQuestion struct) throws IOException {
            // Required fields id, title and type are written unconditionally. Each optional field
            // is written only when non-null, so absence on the wire means null after reading.
            // Field ids are fixed and need not follow write order: subtitleHtml uses 15 but is
            // written right after subtitle, and readers match on the id, not the position.
            protocol.writeStructBegin("SurveyQuestion");
            protocol.writeFieldBegin("id", 1, TType.STRING);
            protocol.writeString(struct.id);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("title", 2, TType.STRING);
            protocol.writeString(struct.title);
            protocol.writeFieldEnd();
            if (struct.subtitle != null) {
                protocol.writeFieldBegin("subtitle", 3, TType.STRING);
                protocol.writeString(struct.subtitle);
                protocol.writeFieldEnd();
            }
            if (struct.subtitleHtml != null) {
                protocol.writeFieldBegin("subtitleHtml", 15, TType.STRING);
                protocol.writeString(struct.subtitleHtml);
                protocol.writeFieldEnd();
            }
            protocol.writeFieldBegin("type", 4, TType.I32);
            // Enums travel as their int value; read maps it back with findByValue.
            protocol.writeI32(struct.type.value);
            protocol.writeFieldEnd();
            if (struct.options != null) {
                protocol.writeFieldBegin("options", 5, TType.LIST);
                // The list header carries the element type and the count, so a reader can
                // preallocate and knows how many structs follow. Each element is then written by
                // its own adapter.
                protocol.writeListBegin(TType.STRUCT, struct.options.size());
                for (SurveyQuestionOption struct_options_item : struct.options) {
                    SurveyQuestionOption.ADAPTER.write(protocol, struct_options_item);
                }
                protocol.writeListEnd();
                protocol.writeFieldEnd();
            }
            if (struct.placeholder != null) {
                protocol.writeFieldBegin("placeholder", 9, TType.STRING);
                protocol.writeString(struct.placeholder);
                protocol.writeFieldEnd();
            }
            if (struct.disabled != null) {
                protocol.writeFieldBegin("disabled", 10, TType.BOOL);
                protocol.writeBool(struct.disabled);
                protocol.writeFieldEnd();
            }
            if (struct.subquestions != null) {
                protocol.writeFieldBegin("subquestions", 11, TType.LIST);
                protocol.writeListBegin(TType.STRUCT, struct.subquestions.size());
                for (SurveyQuestion struct_subquestions_item : struct.subquestions) {
                    // Recurses into this same adapter, so a subquestion's own subquestions are
                    // written nested within it, to any depth.
                    SurveyQuestion.ADAPTER.write(protocol, struct_subquestions_item);
                }
                protocol.writeListEnd();
                protocol.writeFieldEnd();
            }
            if (struct.moreInfoUrl != null) {
                protocol.writeFieldBegin("moreInfoUrl", 12, TType.STRING);
                protocol.writeString(struct.moreInfoUrl);
                protocol.writeFieldEnd();
            }
            if (struct.inputType != null) {
                protocol.writeFieldBegin("inputType", 13, TType.I32);
                protocol.writeI32(struct.inputType.value);
                protocol.writeFieldEnd();
            }
            if (struct.allowOther != null) {
                protocol.writeFieldBegin("allowOther", 14, TType.BOOL);
                protocol.writeBool(struct.allowOther);
                protocol.writeFieldEnd();
            }
            // The stop marker ends the field sequence; read loops until it sees it.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public SurveyQuestion read(Protocol protocol) throws IOException {
            // Starts from an empty builder so no values carry over from earlier reads.
            return read(protocol, new Builder());
        }

        @Override
        public SurveyQuestion read(Protocol protocol, Builder builder) throws IOException {
            // Fills the given builder field by field until the stop marker, then builds. Fields
            // missing from the stream keep whatever the builder already held, so a reused builder
            // must be reset first. A field id seen twice keeps its last value.
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                // Each known id is accepted only with its expected wire type; any other type, and
                // any unknown id, is skipped whole, so data with extra or changed fields can still
                // be read. For example, a field 7 of type STRING falls to the default branch and
                // is discarded. A field 2 sent as I32 is skipped, leaving title unset, so build()
                // later fails unless a proper field 2 also arrived.
                switch (field.fieldId) {
                    case 1:
                        if (field.typeId == TType.STRING) {
                            String id = protocol.readString();
                            builder.id(id);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 2:
                        if (field.typeId == TType.STRING) {
                            String title = protocol.readString();
                            builder.title(title);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 3:
                        if (field.typeId == TType.STRING) {
                            String subtitle = protocol.readString();
                            builder.subtitle(subtitle);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 15:
                        if (field.typeId == TType.STRING) {
                            String subtitleHtml = protocol.readString();
                            builder.subtitleHtml(subtitleHtml);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 4:
                        if (field.typeId == TType.I32) {
                            int value = protocol.readI32();
                            SurveyQuestionType type = SurveyQuestionType.findByValue(value);
                            // An int with no matching enum constant is not skipped the way a wrong
                            // wire type would be; it aborts the whole read with a protocol error.
                            if (type == null) {
                                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type SurveyQuestionType: " + value);
                            } else {
                                builder.type(type);
                            }
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 5:
                        if (field.typeId == TType.LIST) {
                            final List<SurveyQuestionOption> options;
                            final ListMetadata _list_options = protocol.readListBegin();
                            // Preallocates with the count from the list header, then reads exactly
                            // that many structs.
                            options = new ArrayList<SurveyQuestionOption>(_list_options.size);
                            for (int _i_options = 0; _i_options < _list_options.size; _i_options++) {
                                SurveyQuestionOption option = SurveyQuestionOption.ADAPTER.read(protocol);
                                options.add(option);
                            }
                            protocol.readListEnd();
                            builder.options(options);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 9:
                        if (field.typeId == TType.STRING) {
                            String placeholder = protocol.readString();
                            builder.placeholder(placeholder);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 10:
                        if (field.typeId == TType.BOOL) {
                            Boolean disabled = protocol.readBool();
                            builder.disabled(disabled);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 11:
                        if (field.typeId == TType.LIST) {
                            final List<SurveyQuestion> subquestions;
                            final ListMetadata _list_subquestions = protocol.readListBegin();
                            subquestions = new ArrayList<SurveyQuestion>(_list_subquestions.size);
                            for (int _i_subquestions = 0; _i_subquestions < _list_subquestions.size; _i_subquestions++) {
                                // Recursive read of a nested question. Each one must itself carry
                                // id, title and type, or its build() throws and the outer read
                                // fails too.
                                SurveyQuestion subquestion = SurveyQuestion.ADAPTER.read(protocol);
                                subquestions.add(subquestion);
                            }
                            protocol.readListEnd();
                            builder.subquestions(subquestions);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 12:
                        if (field.typeId == TType.STRING) {
                            String moreInfoUrl = protocol.readString();
                            builder.moreInfoUrl(moreInfoUrl);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 13:
                        if (field.typeId == TType.I32) {
                            int value = protocol.readI32();
                            SurveyTextInputType type = SurveyTextInputType.findByValue(value);
                            // Same rule as for the question type: an unknown input type value
                            // fails the read.
                            if (type == null) {
                                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type SurveyTextInputType: " + value);
                            } else {
                                builder.inputType(type);
                            }
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 14:
                        if (field.typeId == TType.BOOL) {
                            Boolean allowOther = protocol.readBool();
                            builder.allowOther(allowOther);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    default:
                        ProtocolUtil.skip(protocol, field.typeId);
                        break;
                }
                // Closes every field, including skipped and unknown ones, before the next header
                // is read.
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // Throws IllegalStateException if id, title or type never arrived with the right wire
            // type.
            return builder.build();
        }
    }

    /**
     * Mutable staging area for a SurveyQuestion. Nothing is checked until build(), except that the
     * three required setters refuse null. Setters return this for chaining.
     */
    public static final class Builder implements StructBuilder<SurveyQuestion> {
        private String id;

        private String title;

        private String subtitle;

        private String subtitleHtml;

        private SurveyQuestionType type;

        private List<SurveyQuestionOption> options;

        private String placeholder;

        private Boolean disabled;

        private List<SurveyQuestion> subquestions;

        private String moreInfoUrl;

        private SurveyTextInputType inputType;

        private Boolean allowOther;

        public Builder() {
        }

        /**
         * Starts from an existing question, for example to change one field and build a new one.
         * The lists are taken as the same unmodifiable views, so they cannot be edited through
         * this builder; pass a new list to replace one.
         */
        public Builder(final SurveyQuestion struct) {
            this.id = struct.id;
            this.title = struct.title;
            this.subtitle = struct.subtitle;
            this.subtitleHtml = struct.subtitleHtml;
            this.type = struct.type;
            this.options = struct.options;
            this.placeholder = struct.placeholder;
            this.disabled = struct.disabled;
            this.subquestions = struct.subquestions;
            this.moreInfoUrl = struct.moreInfoUrl;
            this.inputType = struct.inputType;
            this.allowOther = struct.allowOther;
        }

        /**
         * The question's id.
         */
        public Builder id(String id) {
            // Required fields reject null at once, so a required value cannot be cleared through
            // its setter; only reset() clears it.
            if (id == null) {
                throw new NullPointerException("Required field 'id' cannot be null");
            }
            this.id = id;
            return this;
        }

        /**
         * Text of the question.
         */
        public Builder title(String title) {
            if (title == null) {
                throw new NullPointerException("Required field 'title' cannot be null");
            }
            this.title = title;
            return this;
        }

        /**
         * Text of the subtitle; a secondary (usually smaller) text displayed under the title.
         */
        public Builder subtitle(String subtitle) {
            // Optional setters accept null, which removes the field: it is left out of Thrift
            // output and counts as absent in equals.
            this.subtitle = subtitle;
            return this;
        }

        /**
         * Html version of subtitle.
         */
        public Builder subtitleHtml(String subtitleHtml) {
            this.subtitleHtml = subtitleHtml;
            return this;
        }

        /**
         * Type of question.
         */
        public Builder type(SurveyQuestionType type) {
            if (type == null) {
                throw new NullPointerException("Required field 'type' cannot be null");
            }
            this.type = type;
            return this;
        }

        /**
         * Options other than free text. null if none.
         */
        public Builder options(List<SurveyQuestionOption> options) {
            // The list is kept by reference. build() wraps it in an unmodifiable view rather than
            // copying it, so changes made to it afterwards show through in the built question.
            this.options = options;
            return this;
        }

        /**
         * Placeholder text for 'free text' type questions.
         */
        public Builder placeholder(String placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        /**
         * Whether it's possible to answer questions.
         */
        public Builder disabled(Boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        /**
         * Subquestions of this question.
         */
        public Builder subquestions(List<SurveyQuestion> subquestions) {
            this.subquestions = subquestions;
            return this;
        }

        /**
         * Url representing some more information for the question.
         */
        public Builder moreInfoUrl(String moreInfoUrl) {
            this.moreInfoUrl = moreInfoUrl;
            return this;
        }

        /**
         * Type of text input, if this is a text-based question.
         */
        public Builder inputType(SurveyTextInputType inputType) {
            this.inputType = inputType;
            return this;
        }

        /**
         * Whether this question has an "autre" field.
         */
        public Builder allowOther(Boolean allowOther) {
            this.allowOther = allowOther;
            return this;
        }

        @Override
        public SurveyQuestion build() {
            // Checks run in the order id, title, type, so when several are missing only the first
            // is reported.
            if (this.id == null)
                throw new IllegalStateException("Required field 'id' is missing");
            if (this.title == null)
                throw new IllegalStateException("Required field 'title' is missing");
            if (this.type == null)
                throw new IllegalStateException("Required field 'type' is missing");
            return new SurveyQuestion(this);
        }

        @Override
        public void reset() {
            // Clears every field back to unset so the builder can be reused, for example before
            // passing it again to the adapter's read(protocol, builder).
            this.id = null;
            this.title = null;
            this.subtitle = null;
            this.subtitleHtml = null;
            this.type = null;
            this.options = null;
            this.placeholder = null;
            this.disabled = null;
            this.subquestions = null;
            this.moreInfoUrl = null;
            this.inputType = null;
            this.allowOther = null;
        }
    }
}
