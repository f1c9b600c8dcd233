/*
 * Holds a course's grades reply as an immutable value with a status code, an optional course
 * title, a list of grade items and an optional overall grade. Instances come from Builder, which
 * enforces that the status code and the grade list are set. The nested adapter writes and reads
 * the value in Thrift field order 1 to 4, and reading also goes through Builder. As a Parcelable,
 * the value is flattened with Parcel.writeValue and rebuilt by the private Parcel constructor in
 * the same field order.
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
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Response to getMoodleGrades: the course title, its grade items and, when there is one, the course's global grade.
 */
public final class MoodleCourseGradesResponse2 implements Struct, Parcelable {
    /**
     * Passed to Parcel.readValue so that the enum, list and nested grade structs can be
     * unmarshalled with this class's loader.
     */
    private static final ClassLoader CLASS_LOADER = MoodleCourseGradesResponse2.class.getClassLoader();

    /**
     * Shared, stateless serializer; write(Protocol) and reading from a protocol both go through
     * it.
     */
    public static final Adapter<MoodleCourseGradesResponse2, Builder> ADAPTER = new MoodleCourseGradesResponse2Adapter();

    /**
     * Android uses this to rebuild instances from a Parcel and to allocate typed arrays of them.
     */
    public static final Parcelable.Creator<MoodleCourseGradesResponse2> CREATOR = new Creator<MoodleCourseGradesResponse2>() {
        @Override
        public MoodleCourseGradesResponse2 createFromParcel(Parcel source) {
            return new MoodleCourseGradesResponse2(source);
        }

        @Override
        public MoodleCourseGradesResponse2[] newArray(int size) {
            return new MoodleCourseGradesResponse2[size];
        }
    };

    /**
     * Required: both Builder.statusCode and build() reject null, so a built instance always has
     * one.
     */
    public final MoodleStatusCode2 statusCode;

    /**
     * Optional; null when the sender omitted field 2.
     */
    public final String courseTitle;

    /**
     * Required and never null after build(); exposed read-only.
     */
    public final List<MoodleGrade2> grades;

    /**
     * Optional; null when field 4 is absent.
     */
    public final MoodleGrade2 globalGrade;

    private MoodleCourseGradesResponse2(Builder builder) {
        this.statusCode = builder.statusCode;
        this.courseTitle = builder.courseTitle;
        // unmodifiableList returns a view rather than a copy, so the struct shares the list the
        // builder was given.
        this.grades = Collections.unmodifiableList(builder.grades);
        this.globalGrade = builder.globalGrade;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The four values are written in the same order that the Parcel constructor reads them
        // back; changing one order without the other mismatches the fields.
        dest.writeValue(statusCode);
        dest.writeValue(courseTitle);
        dest.writeValue(grades);
        dest.writeValue(globalGrade);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unchecked")
    private MoodleCourseGradesResponse2(Parcel in) {
        this.statusCode = (MoodleStatusCode2) in.readValue(CLASS_LOADER);
        this.courseTitle = (String) in.readValue(CLASS_LOADER);
        this.grades = (List<MoodleGrade2>) in.readValue(CLASS_LOADER);
        this.globalGrade = (MoodleGrade2) in.readValue(CLASS_LOADER);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MoodleCourseGradesResponse2)) {
            return false;
        }
        MoodleCourseGradesResponse2 that = (MoodleCourseGradesResponse2) other;
        // The reference check comes first in each clause, so two null optional fields count as
        // equal; a title or overall grade that is null on this side only yields false.
        return (this.statusCode == that.statusCode || this.statusCode.equals(that.statusCode))
            && (this.courseTitle == that.courseTitle || (this.courseTitle != null && this.courseTitle.equals(that.courseTitle)))
            && (this.grades == that.grades || this.grades.equals(that.grades))
            && (this.globalGrade == that.globalGrade || (this.globalGrade != null && this.globalGrade.equals(that.globalGrade)));
    }

    @Override
    public int hashCode() {
        // Starts from a fixed seed, then for each field in declaration order XORs in its hash and
        // multiplies by a fixed constant, so both field order and content affect the result; a
        // null optional field contributes 0.
        int code = 16777619;
        code ^= statusCode.hashCode();
        code *= -2128831035;
        code ^= (courseTitle == null ? 0 : courseTitle.hashCode());
        code *= -2128831035;
        code ^= grades.hashCode();
        code *= -2128831035;
        code ^= (globalGrade == null ? 0 : globalGrade.hashCode());
        code *= -2128831035;
        return code;
    }

    @Override
    public String toString() {
        return "MoodleCourseGradesResponse2{"
            + "statusCode=" + statusCode
            + ", courseTitle=" + courseTitle
            + ", grades=" + grades
            + ", globalGrade=" + globalGrade
            + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        // Delegates to the shared adapter, so Thrift output always follows the single layout
        // defined there.
        ADAPTER.write(protocol, this);
    }

    /**
     * Mutable collector used by callers and by the adapter while reading; nothing is checked until
     * build() apart from the null checks on required setters.
     */
    public static final class Builder implements StructBuilder<MoodleCourseGradesResponse2> {
        private MoodleStatusCode2 statusCode;

        private String courseTitle;

        private List<MoodleGrade2> grades;

        private MoodleGrade2 globalGrade;

        public Builder() {
        }

        /**
         * Copies every field from an existing instance, letting a caller change a few fields and
         * build a new struct.
         */
        public Builder(MoodleCourseGradesResponse2 struct) {
            this.statusCode = struct.statusCode;
            this.courseTitle = struct.courseTitle;
            this.grades = struct.grades;
            this.globalGrade = struct.globalGrade;
        }

        public Builder statusCode(MoodleStatusCode2 statusCode) {
            if (statusCode == null) {
                // Required fields refuse null at the setter, so a missing value shows up where it
                // is set rather than later in build().
                throw new NullPointerException("Required field 'statusCode' cannot be null");
            }
            this.statusCode = statusCode;
            return this;
        }

        public Builder courseTitle(String courseTitle) {
            this.courseTitle = courseTitle;
            return this;
        }

        public Builder grades(List<MoodleGrade2> grades) {
            if (grades == null) {
                throw new NullPointerException("Required field 'grades' cannot be null");
            }
            this.grades = grades;
            return this;
        }

        public Builder globalGrade(MoodleGrade2 globalGrade) {
            this.globalGrade = globalGrade;
            return this;
        }

        @Override
        public MoodleCourseGradesResponse2 build() {
            if (this.statusCode == null) {
                throw new IllegalStateException("Required field 'statusCode' is missing");
            }
            if (this.grades == null) {
                throw new IllegalStateException("Required field 'grades' is missing");
            }
            return new MoodleCourseGradesResponse2(this);
        }

        @Override
        public void reset() {
            this.statusCode = null;
            this.courseTitle = null;
            this.grades = null;
            this.globalGrade = null;
        }
    }

    /**
     * Maps the struct to and from the Thrift field ids 1 to 4, with types I32, STRING, LIST of
     * STRUCT and STRUCT.
     */
    private static final class MoodleCourseGradesResponse2Adapter implements Adapter<MoodleCourseGradesResponse2, Builder> {
        @Override
        public void write(Protocol protocol, MoodleCourseGradesResponse2 struct) throws IOException {
            protocol.writeStructBegin("MoodleCourseGradesResponse2");
            protocol.writeFieldBegin("statusCode", 1, TType.I32);
            // The enum is written as its numeric value; read() maps that number back through
            // findByValue.
            protocol.writeI32(struct.statusCode.value);
            protocol.writeFieldEnd();
            // An optional field is written only when present, so a reader leaves it null when it
            // is absent.
            if (struct.courseTitle != null) {
                protocol.writeFieldBegin("courseTitle", 2, TType.STRING);
                protocol.writeString(struct.courseTitle);
                protocol.writeFieldEnd();
            }
            protocol.writeFieldBegin("grades", 3, TType.LIST);
            // The list header carries the element type and count before the elements, letting a
            // reader presize its list and know when to stop.
            protocol.writeListBegin(TType.STRUCT, struct.grades.size());
            for (MoodleGrade2 element : struct.grades) {
                MoodleGrade2.ADAPTER.write(protocol, element);
            }
            protocol.writeListEnd();
            protocol.writeFieldEnd();
            if (struct.globalGrade != null) {
                protocol.writeFieldBegin("globalGrade", 4, TType.STRUCT);
                MoodleGrade2.ADAPTER.write(protocol, struct.globalGrade);
                protocol.writeFieldEnd();
            }
            // The stop marker ends the field sequence; read() loops until it sees this marker.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public MoodleCourseGradesResponse2 read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            // Reads field headers until STOP; fields may arrive in any order, and a field seen
            // twice simply overwrites the earlier value in the builder.
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 1:
                        if (field.typeId == TType.I32) {
                            int value = protocol.readI32();
                            // findByValue yields null for a number that is not in the enum, which
                            // is turned into a protocol error rather than accepted as a missing
                            // status.
                            MoodleStatusCode2 statusCode = MoodleStatusCode2.findByValue(value);
                            if (statusCode == null) {
                                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type MoodleStatusCode2: " + value);
                            }
                            builder.statusCode(statusCode);
                        } else {
                            // A known id carrying an unexpected type is skipped in full, so the
                            // stream stays aligned on the next field header.
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 2:
                        if (field.typeId == TType.STRING) {
                            builder.courseTitle(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 3:
                        if (field.typeId == TType.LIST) {
                            ListMetadata metadata = protocol.readListBegin();
                            // Presized from the declared count; a count of 0 gives an empty,
                            // non-null grade list that still satisfies build().
                            List<MoodleGrade2> list = new ArrayList<MoodleGrade2>(metadata.size);
                            for (int i = 0; i < metadata.size; ++i) {
                                list.add(MoodleGrade2.ADAPTER.read(protocol));
                            }
                            protocol.readListEnd();
                            builder.grades(list);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 4:
                        if (field.typeId == TType.STRUCT) {
                            builder.globalGrade(MoodleGrade2.ADAPTER.read(protocol));
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    default:
                        // Unknown field ids are skipped, so a sender with extra fields can still
                        // be read.
                        ProtocolUtil.skip(protocol, field.typeId);
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // build() throws IllegalStateException here if field 1 or field 3 never arrived.
            return builder.build();
        }

        @Override
        public MoodleCourseGradesResponse2 read(Protocol protocol) throws IOException {
            // Uses a fresh builder, so no values leak in from an earlier read.
            return read(protocol, new Builder());
        }
    }
}
