/*
 * A grade entry of seven text fields, two required (title and grade) and five optional, converted
 * to and from Android Parcels and Thrift protocols. ADAPTER reads field headers until a stop
 * marker, routes each known id into a Builder and calls build, which throws if title or grade is
 * still missing. Writing always emits title and grade, and emits each optional field only when it
 * is non-null. The Parcel path stores all seven values in a fixed order and bypasses the Builder.
 * Field ids do not follow declaration order: feedbackHtml is 7, courseContribution 6 and feedback
 * 5, and both read and write follow those ids.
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

/**
 * A grade entry
 */
public final class MoodleGrade2 implements Struct, Parcelable {
    /**
     * <code>title</code> : The title of the assignment
     */
    public final String title;

    /**
     * <code>grade</code> : The grade of the assignment, as a string
     */
    public final String grade;

    /**
     * <code>weight</code> : The weight of the assignment, as a string
     */
    public final String weight;

    /**
     * <code>range</code> : The grade range, as a string
     */
    public final String range;

    /**
     * <code>feedbackHtml</code> : The grade feedback, as an HTML string
     */
    public final String feedbackHtml;

    /**
     * Optional field with Thrift id 6; the text is stored as received, and this class imposes no
     * format on it.
     */
    public final String courseContribution;

    /**
     * Optional field with Thrift id 5; it is kept separate from feedbackHtml, which uses id 7.
     */
    public final String feedback;

    /**
     * Used by readValue to load the value classes when unparcelling.
     */
    private static final ClassLoader CLASS_LOADER =
            MoodleGrade2.class.getClassLoader();

    /**
     * Public static creator that Android looks up to rebuild a grade from a Parcel; newArray
     * returns an array filled with nulls.
     */
    public static final Parcelable.Creator<MoodleGrade2> CREATOR =
            new Parcelable.Creator<MoodleGrade2>() {
                public MoodleGrade2 createFromParcel(Parcel in) {
                    return new MoodleGrade2(in);
                }

                public MoodleGrade2[] newArray(int size) {
                    return new MoodleGrade2[size];
                }
            };

    public static final Adapter<MoodleGrade2, Builder> ADAPTER = new MoodleGrade2Adapter();

    /**
     * Reads the seven values back in the same order writeToParcel writes them; adding a field on
     * only one side shifts every later field. No required-field check runs on this path.
     */
    private MoodleGrade2(Parcel in) {
        this.title = (String) in.readValue(CLASS_LOADER);
        this.grade = (String) in.readValue(CLASS_LOADER);
        this.weight = (String) in.readValue(CLASS_LOADER);
        this.range = (String) in.readValue(CLASS_LOADER);
        this.feedbackHtml = (String) in.readValue(CLASS_LOADER);
        this.courseContribution = (String) in.readValue(CLASS_LOADER);
        this.feedback = (String) in.readValue(CLASS_LOADER);
    }

    /**
     * Takes over the builder's values; build has already checked title and grade by the time this
     * runs.
     */
    private MoodleGrade2(Builder builder) {
        this.title = builder.title;
        this.grade = builder.grade;
        this.weight = builder.weight;
        this.range = builder.range;
        this.feedbackHtml = builder.feedbackHtml;
        this.courseContribution = builder.courseContribution;
        this.feedback = builder.feedback;
    }

    /**
     * The order of these writes is the contract that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(title);
        dest.writeValue(grade);
        dest.writeValue(weight);
        dest.writeValue(range);
        dest.writeValue(feedbackHtml);
        dest.writeValue(courseContribution);
        dest.writeValue(feedback);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The adapter holds no state, so the single ADAPTER instance serves all reads and writes.
     */
    private static final class MoodleGrade2Adapter implements Adapter<MoodleGrade2, Builder> {
        @Override
        public MoodleGrade2 read(Protocol protocol) throws IOException {
            return read(protocol, new Builder());
        }

        /**
         * Builder values that the stream does not replace survive into the result; read(protocol)
         * avoids this by passing a fresh builder.
         */
        @Override
        public MoodleGrade2 read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();

            // Reads one field header per pass until the STOP marker. Fields may arrive in any
            // order, and a repeated id overwrites the earlier value.
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }

                // Dispatch goes by field id, not by name, so the case labels must match the ids
                // used in write: 1 title, 2 grade, 3 weight, 4 range, 5 feedback, 6
                // courseContribution, 7 feedbackHtml.
                switch (field.fieldId) {
                    case 1:
                        // title
                        if (field.typeId == TType.STRING) {
                            builder.title(protocol.readString());
                        } else {
                            // A value with the wrong wire type is skipped whole, so the next
                            // readFieldBegin starts at a header.
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;

                    case 2:
                        // grade
                        if (field.typeId == TType.STRING) {
                            builder.grade(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;

                    case 3:
                        // weight
                        if (field.typeId == TType.STRING) {
                            builder.weight(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;

                    case 4:
                        // range
                        if (field.typeId == TType.STRING) {
                            builder.range(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;

                    // Id 7 is listed before ids 6 and 5; the case order has no effect because a
                    // switch matches by value.
                    case 7:
                        // feedbackHtml
                        if (field.typeId == TType.STRING) {
                            builder.feedbackHtml(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;

                    case 6:
                        // courseContribution
                        if (field.typeId == TType.STRING) {
                            builder.courseContribution(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;

                    case 5:
                        // feedback
                        if (field.typeId == TType.STRING) {
                            builder.feedback(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;

                    // Unknown ids, such as fields this class does not model, are skipped instead
                    // of failing the read.
                    default:
                        ProtocolUtil.skip(protocol, field.typeId);
                        break;
                }

                // Closes the field before the next header is read, as the protocol's begin/end
                // pairing requires.
                protocol.readFieldEnd();
            }

            protocol.readStructEnd();

            // Throws IllegalStateException when title or grade never arrived; for example, a
            // stream that carries only fields 1 and 3 fails on grade.
            return builder.build();
        }

        @Override
        public void write(Protocol protocol, MoodleGrade2 struct) throws IOException {
            protocol.writeStructBegin("MoodleGrade2");

            // Title and grade are written unconditionally because a built grade always has both.
            protocol.writeFieldBegin("title", 1, TType.STRING);
            protocol.writeString(struct.title);
            protocol.writeFieldEnd();

            protocol.writeFieldBegin("grade", 2, TType.STRING);
            protocol.writeString(struct.grade);
            protocol.writeFieldEnd();

            // Each optional field is written only when it is non-null, so an absent field takes no
            // space on the wire and reads back as null.
            if (struct.weight != null) {
                protocol.writeFieldBegin("weight", 3, TType.STRING);
                protocol.writeString(struct.weight);
                protocol.writeFieldEnd();
            }

            if (struct.range != null) {
                protocol.writeFieldBegin("range", 4, TType.STRING);
                protocol.writeString(struct.range);
                protocol.writeFieldEnd();
            }

            // This field is written before ids 6 and 5, so ids go out in the order 1, 2, 3, 4, 7,
            // 6, 5; the reader matches by id and accepts this order.
            if (struct.feedbackHtml != null) {
                protocol.writeFieldBegin("feedbackHtml", 7, TType.STRING);
                protocol.writeString(struct.feedbackHtml);
                protocol.writeFieldEnd();
            }

            if (struct.courseContribution != null) {
                protocol.writeFieldBegin("courseContribution", 6, TType.STRING);
                protocol.writeString(struct.courseContribution);
                protocol.writeFieldEnd();
            }

            if (struct.feedback != null) {
                protocol.writeFieldBegin("feedback", 5, TType.STRING);
                protocol.writeString(struct.feedback);
                protocol.writeFieldEnd();
            }
            // Marks the end of the field list for the reader's loop.
            protocol.writeFieldStop();

            protocol.writeStructEnd();
        }

    }

    /**
     * Mutable, reusable staging area for a grade; the setters chain, build validates and reset
     * empties every field.
     */
    public static final class Builder implements StructBuilder<MoodleGrade2> {
        private String title;

        private String grade;

        private String weight;

        private String range;

        private String feedbackHtml;

        private String courseContribution;

        private String feedback;

        public Builder() {
        }

        /**
         * Copies all seven fields, so a caller can change one field of an existing grade and build
         * again.
         */
        public Builder(MoodleGrade2 struct) {
            this.title = struct.title;
            this.grade = struct.grade;
            this.weight = struct.weight;
            this.range = struct.range;
            this.feedbackHtml = struct.feedbackHtml;
            this.courseContribution = struct.courseContribution;
            this.feedback = struct.feedback;
        }

        /**
         * Required field The title of the assignment
         */
        public Builder title(String title) {
            // The required setters reject null at once, so build's check fires only for fields
            // that were never set.
            if (title == null) {
                throw new NullPointerException("Required field 'title' cannot be null");
            }
            this.title = title;
            return this;
        }

        /**
         * Required field The grade of the assignment, as a string
         */
        public Builder grade(String grade) {
            if (grade == null) {
                throw new NullPointerException("Required field 'grade' cannot be null");
            }
            this.grade = grade;
            return this;
        }

        /**
         * Optional field The weight of the assignment, as a string
         */
        public Builder weight(String weight) {
            // The optional setters accept null, which clears the field.
            this.weight = weight;
            return this;
        }

        /**
         * Optional field The grade range, as a string
         */
        public Builder range(String range) {
            this.range = range;
            return this;
        }

        /**
         * Optional field The grade feedback, as an HTML string
         */
        public Builder feedbackHtml(String feedbackHtml) {
            this.feedbackHtml = feedbackHtml;
            return this;
        }

        /**
         * Optional field
         */
        public Builder courseContribution(String courseContribution) {
            this.courseContribution = courseContribution;
            return this;
        }

        /**
         * Optional field
         */
        public Builder feedback(String feedback) {
            this.feedback = feedback;
            return this;
        }

        /**
         * Checks title before grade, so when both are missing the message names title.
         */
        @Override
        public MoodleGrade2 build() {
            if (this.title == null) {
                throw new IllegalStateException("Required field 'title' is missing");
            }
            if (this.grade == null) {
                throw new IllegalStateException("Required field 'grade' is missing");
            }

            return new MoodleGrade2(this);
        }

        /**
         * Clears every field so that a reused builder cannot carry values into the next build.
         */
        @Override
        public void reset() {
            this.title = null;
            this.grade = null;
            this.weight = null;
            this.range = null;
            this.feedbackHtml = null;
            this.courseContribution = null;
            this.feedback = null;
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }

        if (!(other instanceof MoodleGrade2)) {
            return false;
        }

        MoodleGrade2 o = (MoodleGrade2) other;
        // Title and grade are compared with equals directly because built instances hold both.
        // Each optional field matches when both references are the same, including both null, or
        // when the left value is non-null and equal to the right one.
        return (this.title == o.title || this.title.equals(o.title))
                && (this.grade == o.grade || this.grade.equals(o.grade))
                && (this.weight == o.weight || (this.weight != null && this.weight.equals(o.weight)))
                && (this.range == o.range || (this.range != null && this.range.equals(o.range)))
                && (this.feedbackHtml == o.feedbackHtml || (this.feedbackHtml != null && this.feedbackHtml.equals(o.feedbackHtml)))
                && (this.courseContribution == o.courseContribution || (this.courseContribution != null && this.courseContribution.equals(o.courseContribution)))
                && (this.feedback == o.feedback || (this.feedback != null && this.feedback.equals(o.feedback)));
    }

    @Override
    public int hashCode() {
        // Starts from a fixed seed, then for each field XORs in that field's hash and multiplies,
        // and int overflow wraps. Null optional fields contribute 0, so grades that are equal
        // under equals get equal codes.
        int hashCode = 0x1000193;
        hashCode = (hashCode ^ this.title.hashCode()) * 0x811c9dc5;
        hashCode = (hashCode ^ this.grade.hashCode()) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.weight == null ? 0 : this.weight.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.range == null ? 0 : this.range.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.feedbackHtml == null ? 0 : this.feedbackHtml.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.courseContribution == null ? 0 : this.courseContribution.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.feedback == null ? 0 : this.feedback.hashCode())) * 0x811c9dc5;
        return hashCode;
    }

    /**
     * Absent optional fields print as "null", and feedbackHtml is printed as raw text.
     */
    @Override
    public String toString() {
        return "MoodleGrade2{"
                + "title=" + title
                + ", grade=" + grade
                + ", weight=" + weight
                + ", range=" + range
                + ", feedbackHtml=" + feedbackHtml
                + ", courseContribution=" + courseContribution
                + ", feedback=" + feedback
                + "}";
    }

    /**
     * Delegates to the shared adapter, so this method and ADAPTER.write produce the same output.
     */
    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }
}
