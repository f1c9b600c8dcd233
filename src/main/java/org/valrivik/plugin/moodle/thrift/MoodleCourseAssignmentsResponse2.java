/*
 * Holds a course's assignment lists along with a status code and an optional title. Converts them
 * to and from the Thrift protocol and Android parcels. Built instances come from Builder.build,
 * which demands the status and both lists. The adapter reads fields by id into a builder, skipping
 * unknown ids and wrongly typed fields. It writes fields in id order and leaves out a null title.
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
 * Response to getAssignments: the course title and the course's assignments, split into past and upcoming ones by due date.
 */
public final class MoodleCourseAssignmentsResponse2 implements Struct, Parcelable {
    /**
     * The class's own loader lets Parcel.readValue resolve the enum and assignment types when
     * unparcelling.
     */
    private static final ClassLoader CLASS_LOADER = MoodleCourseAssignmentsResponse2.class.getClassLoader();

    public static final Adapter<MoodleCourseAssignmentsResponse2, Builder> ADAPTER = new MoodleCourseAssignmentsResponse2Adapter();

    public static final Parcelable.Creator<MoodleCourseAssignmentsResponse2> CREATOR = new Creator<MoodleCourseAssignmentsResponse2>() {
        @Override
        public MoodleCourseAssignmentsResponse2 createFromParcel(Parcel source) {
            return new MoodleCourseAssignmentsResponse2(source);
        }

        @Override
        public MoodleCourseAssignmentsResponse2[] newArray(int size) {
            return new MoodleCourseAssignmentsResponse2[size];
        }
    };

    public final MoodleStatusCode2 statusCode;

    /**
     * The only optional field; when it is null the adapter omits it from the stream.
     */
    public final String courseTitle;

    /**
     * Required and non-null once built; it may be empty.
     */
    public final List<MoodleAssignment2> pastAssignments;

    public final List<MoodleAssignment2> upcomingAssignments;

    private MoodleCourseAssignmentsResponse2(Builder builder) {
        this.statusCode = builder.statusCode;
        this.courseTitle = builder.courseTitle;
        // Collections.unmodifiableList wraps without copying, so a caller still holding the list
        // given to the builder can change what this instance shows.
        this.pastAssignments = Collections.unmodifiableList(builder.pastAssignments);
        this.upcomingAssignments = Collections.unmodifiableList(builder.upcomingAssignments);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The values go in a fixed order that the parcel constructor reads back in the same order,
        // so a new field must be added to both.
        dest.writeValue(statusCode);
        dest.writeValue(courseTitle);
        dest.writeValue(pastAssignments);
        dest.writeValue(upcomingAssignments);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unchecked")
    private MoodleCourseAssignmentsResponse2(Parcel in) {
        // Reads back in writeToParcel's order; each cast assumes the value at that position has
        // that type.
        this.statusCode = (MoodleStatusCode2) in.readValue(CLASS_LOADER);
        this.courseTitle = (String) in.readValue(CLASS_LOADER);
        this.pastAssignments = (List<MoodleAssignment2>) in.readValue(CLASS_LOADER);
        this.upcomingAssignments = (List<MoodleAssignment2>) in.readValue(CLASS_LOADER);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MoodleCourseAssignmentsResponse2)) {
            return false;
        }
        MoodleCourseAssignmentsResponse2 that = (MoodleCourseAssignmentsResponse2) other;
        // Each field is first checked for identity, then with equals. Only courseTitle is
        // null-checked, as the optional field.
        return (this.statusCode == that.statusCode || this.statusCode.equals(that.statusCode))
            && (this.courseTitle == that.courseTitle || (this.courseTitle != null && this.courseTitle.equals(that.courseTitle)))
            && (this.pastAssignments == that.pastAssignments || this.pastAssignments.equals(that.pastAssignments))
            && (this.upcomingAssignments == that.upcomingAssignments || this.upcomingAssignments.equals(that.upcomingAssignments));
    }

    @Override
    public int hashCode() {
        // Mixes the fields in declaration order, starting from 16777619. For each field it XORs in
        // the field's hash and multiplies by -2128831035, with int overflow wrapping. A null title
        // XORs in 0, so only the multiply changes the value at that step.
        int code = 16777619;
        code ^= statusCode.hashCode();
        code *= -2128831035;
        code ^= (courseTitle == null ? 0 : courseTitle.hashCode());
        code *= -2128831035;
        code ^= pastAssignments.hashCode();
        code *= -2128831035;
        code ^= upcomingAssignments.hashCode();
        code *= -2128831035;
        return code;
    }

    @Override
    public String toString() {
        return "MoodleCourseAssignmentsResponse2{"
            + "statusCode=" + statusCode
            + ", courseTitle=" + courseTitle
            + ", pastAssignments=" + pastAssignments
            + ", upcomingAssignments=" + upcomingAssignments
            + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    /**
     * Fields can be set in any order; setters return the builder for chaining, and build checks
     * the required fields once at the end.
     */
    public static final class Builder implements StructBuilder<MoodleCourseAssignmentsResponse2> {
        private MoodleStatusCode2 statusCode;

        private String courseTitle;

        private List<MoodleAssignment2> pastAssignments;

        private List<MoodleAssignment2> upcomingAssignments;

        public Builder() {
        }

        /**
         * Takes the struct's references, so the builder starts with the same list objects rather
         * than copies.
         */
        public Builder(MoodleCourseAssignmentsResponse2 struct) {
            this.statusCode = struct.statusCode;
            this.courseTitle = struct.courseTitle;
            this.pastAssignments = struct.pastAssignments;
            this.upcomingAssignments = struct.upcomingAssignments;
        }

        public Builder statusCode(MoodleStatusCode2 statusCode) {
            // Required setters reject null at once with NullPointerException. A field that was
            // never set is caught later by build with IllegalStateException.
            if (statusCode == null) {
                throw new NullPointerException("Required field 'statusCode' cannot be null");
            }
            this.statusCode = statusCode;
            return this;
        }

        /**
         * Accepts null, which clears a title set earlier.
         */
        public Builder courseTitle(String courseTitle) {
            this.courseTitle = courseTitle;
            return this;
        }

        public Builder pastAssignments(List<MoodleAssignment2> pastAssignments) {
            if (pastAssignments == null) {
                throw new NullPointerException("Required field 'pastAssignments' cannot be null");
            }
            this.pastAssignments = pastAssignments;
            return this;
        }

        public Builder upcomingAssignments(List<MoodleAssignment2> upcomingAssignments) {
            if (upcomingAssignments == null) {
                throw new NullPointerException("Required field 'upcomingAssignments' cannot be null");
            }
            this.upcomingAssignments = upcomingAssignments;
            return this;
        }

        @Override
        public MoodleCourseAssignmentsResponse2 build() {
            // courseTitle is not checked, so a response without a title still builds.
            if (this.statusCode == null) {
                throw new IllegalStateException("Required field 'statusCode' is missing");
            }
            if (this.pastAssignments == null) {
                throw new IllegalStateException("Required field 'pastAssignments' is missing");
            }
            if (this.upcomingAssignments == null) {
                throw new IllegalStateException("Required field 'upcomingAssignments' is missing");
            }
            return new MoodleCourseAssignmentsResponse2(this);
        }

        @Override
        public void reset() {
            // Clearing every field lets one builder be reused; a build straight after reset fails
            // on statusCode.
            this.statusCode = null;
            this.courseTitle = null;
            this.pastAssignments = null;
            this.upcomingAssignments = null;
        }
    }

    private static final class MoodleCourseAssignmentsResponse2Adapter implements Adapter<MoodleCourseAssignmentsResponse2, Builder> {
        @Override
        public void write(Protocol protocol, MoodleCourseAssignmentsResponse2 struct) throws IOException {
            protocol.writeStructBegin("MoodleCourseAssignmentsResponse2");
            // The enum goes over the wire as its int value under field id 1.
            protocol.writeFieldBegin("statusCode", 1, TType.I32);
            protocol.writeI32(struct.statusCode.value);
            protocol.writeFieldEnd();
            // A null title is left out of the stream entirely, and a reader then gets null back.
            if (struct.courseTitle != null) {
                protocol.writeFieldBegin("courseTitle", 2, TType.STRING);
                protocol.writeString(struct.courseTitle);
                protocol.writeFieldEnd();
            }
            protocol.writeFieldBegin("pastAssignments", 3, TType.LIST);
            // The list header gives the element type and count, for example STRUCT and 3 for three
            // past assignments, followed by each element written by MoodleAssignment2's adapter.
            protocol.writeListBegin(TType.STRUCT, struct.pastAssignments.size());
            for (MoodleAssignment2 element : struct.pastAssignments) {
                MoodleAssignment2.ADAPTER.write(protocol, element);
            }
            protocol.writeListEnd();
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("upcomingAssignments", 4, TType.LIST);
            protocol.writeListBegin(TType.STRUCT, struct.upcomingAssignments.size());
            for (MoodleAssignment2 element : struct.upcomingAssignments) {
                MoodleAssignment2.ADAPTER.write(protocol, element);
            }
            protocol.writeListEnd();
            protocol.writeFieldEnd();
            // The stop marker ends the struct; the read loop below runs until it meets it.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public MoodleCourseAssignmentsResponse2 read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            while (true) {
                // Each iteration reads one field header, and the loop ends only at the stop
                // marker.
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                // Fields are matched by id, not by position, so they may arrive in any order. A
                // known id with an unexpected type is skipped rather than failing.
                switch (field.fieldId) {
                    case 1:
                        if (field.typeId == TType.I32) {
                            int value = protocol.readI32();
                            // An int that findByValue does not map stops reading with a
                            // PROTOCOL_ERROR, unlike an unknown field, which is skipped.
                            MoodleStatusCode2 statusCode = MoodleStatusCode2.findByValue(value);
                            if (statusCode == null) {
                                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type MoodleStatusCode2: " + value);
                            }
                            builder.statusCode(statusCode);
                        } else {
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
                            // The list is presized to the count declared in its header and filled
                            // with exactly that many elements.
                            List<MoodleAssignment2> list = new ArrayList<MoodleAssignment2>(metadata.size);
                            for (int i = 0; i < metadata.size; ++i) {
                                list.add(MoodleAssignment2.ADAPTER.read(protocol));
                            }
                            protocol.readListEnd();
                            // A repeated field id overwrites the earlier value, so the last
                            // occurrence wins.
                            builder.pastAssignments(list);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 4:
                        if (field.typeId == TType.LIST) {
                            ListMetadata metadata = protocol.readListBegin();
                            List<MoodleAssignment2> list = new ArrayList<MoodleAssignment2>(metadata.size);
                            for (int i = 0; i < metadata.size; ++i) {
                                list.add(MoodleAssignment2.ADAPTER.read(protocol));
                            }
                            protocol.readListEnd();
                            builder.upcomingAssignments(list);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    default:
                        // Unknown field ids are skipped whole, so a reply carrying extra fields
                        // still decodes.
                        ProtocolUtil.skip(protocol, field.typeId);
                }
                // readFieldEnd runs after every field, whether it was read, skipped or unknown.
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // build throws IllegalStateException if the stream lacked statusCode or either list,
            // or carried one with the wrong type, since those were skipped.
            return builder.build();
        }

        @Override
        public MoodleCourseAssignmentsResponse2 read(Protocol protocol) throws IOException {
            // Starts from a fresh builder so no value from an earlier read carries over.
            return read(protocol, new Builder());
        }
    }
}
