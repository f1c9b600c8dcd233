/*
 * Carries a response made of a required list of courses, an optional selected list id and an
 * optional list of course lists, and serializes it both as a Thrift struct and as an Android
 * Parcelable. The Builder's build requires courses and then wraps the lists in read-only views;
 * the optional fields may stay null the whole way through. The adapter always writes courses and
 * writes the optional fields only when they are non-null. On read it hands each list element to
 * the element type's own ADAPTER, so nested structs are fully decoded before the outer builder is
 * built.
 */
package org.valrivik.plugin.moodle.thrift;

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

public final class MoodleCourseListResponse implements Struct, Parcelable {
    private static final ClassLoader CLASS_LOADER = MoodleCourseListResponse.class.getClassLoader();

    public static final Creator<MoodleCourseListResponse> CREATOR = new Creator<MoodleCourseListResponse>() {
        @Override
        public MoodleCourseListResponse createFromParcel(Parcel in) {
            return new MoodleCourseListResponse(in);
        }

        @Override
        public MoodleCourseListResponse[] newArray(int size) {
            return new MoodleCourseListResponse[size];
        }
    };
    public static final Adapter<MoodleCourseListResponse, Builder> ADAPTER = new MoodleCourseListResponseAdapter();

    /**
     * Never null for builder-made instances; a read-only view over the list the builder held.
     */
    public final List<MoodleCourse> courses;

    /**
     * Optional; null means the field was absent, and the field is then left out on the wire.
     */
    public final String selectedListId;

    /**
     * Optional. Null is not the same as an empty list: null leaves field 3 out entirely, while an
     * empty list writes a list of length zero.
     */
    public final List<MoodleCourseList> courseLists;

    /**
     * Must read in the same order as writeToParcel. The lists come back as whatever list
     * Parcel.readValue produces, without the read-only wrapper that the builder path applies.
     */
    private MoodleCourseListResponse(Parcel in) {
        this.courses = (List<MoodleCourse>) in.readValue(CLASS_LOADER);
        this.selectedListId = (String) in.readValue(CLASS_LOADER);
        this.courseLists = (List<MoodleCourseList>) in.readValue(CLASS_LOADER);
    }

    private MoodleCourseListResponse(Builder builder) {
        // unmodifiableList wraps the builder's list without copying it, so the struct and the
        // builder refer to the same list object.
        this.courses = Collections.unmodifiableList(builder.courses);
        this.selectedListId = builder.selectedListId;
        // Null is kept as null here because unmodifiableList throws on a null argument.
        this.courseLists = builder.courseLists == null ? null : Collections.unmodifiableList(builder.courseLists);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(courses);
        dest.writeValue(selectedListId);
        dest.writeValue(courseLists);
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof MoodleCourseListResponse)) return false;
        MoodleCourseListResponse o = (MoodleCourseListResponse) other;
        // courses is compared without a null guard because builder-made instances always have it.
        // The optional fields are guarded: two nulls match through ==, and a single null makes the
        // result false.
        return (this.courses == o.courses || this.courses.equals(o.courses))
            && (this.selectedListId == o.selectedListId || (this.selectedListId != null && this.selectedListId.equals(o.selectedListId)))
            && (this.courseLists == o.courseLists || (this.courseLists != null && this.courseLists.equals(o.courseLists)));
    }

    /**
     * Null optional fields contribute 0 instead of calling hashCode on null; every step wraps on
     * int overflow.
     */
    public int hashCode() {
        int h = 16777619;
        h = (h ^ courses.hashCode()) * -2128831035;
        h = (h ^ (selectedListId == null ? 0 : selectedListId.hashCode())) * -2128831035;
        h = (h ^ (courseLists == null ? 0 : courseLists.hashCode())) * -2128831035;
        return h;
    }

    public String toString() {
        return "MoodleCourseListResponse{"
            + "courses=" + courses
            + ", selectedListId=" + selectedListId
            + ", courseLists=" + courseLists
            + "}";
    }

    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    public int describeContents() {
        return 0;
    }

    private static final class MoodleCourseListResponseAdapter implements Adapter<MoodleCourseListResponse, Builder> {
        public void write(Protocol protocol, MoodleCourseListResponse struct) throws IOException {
            protocol.writeStructBegin("MoodleCourseListResponse");
            // Field 1 is always written. The size in the list header must equal the number of
            // elements that follow, which holds because both come from the same list.
            protocol.writeFieldBegin("courses", 1, TType.LIST);
            {
                protocol.writeListBegin(TType.STRUCT, struct.courses.size());
                for (MoodleCourse courses_item : struct.courses) {
                    MoodleCourse.ADAPTER.write(protocol, courses_item);
                }
                protocol.writeListEnd();
            }
            protocol.writeFieldEnd();
            // An absent optional field is left out entirely rather than written empty; the reader
            // then leaves the builder value null.
            if (struct.selectedListId != null) {
                protocol.writeFieldBegin("selectedListId", 2, TType.STRING);
                protocol.writeString(struct.selectedListId);
                protocol.writeFieldEnd();
            }
            if (struct.courseLists != null) {
                protocol.writeFieldBegin("courseLists", 3, TType.LIST);
                {
                    protocol.writeListBegin(TType.STRUCT, struct.courseLists.size());
                    for (MoodleCourseList courseLists_item : struct.courseLists) {
                        MoodleCourseList.ADAPTER.write(protocol, courseLists_item);
                    }
                    protocol.writeListEnd();
                }
                protocol.writeFieldEnd();
            }
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        public MoodleCourseListResponse read(Protocol protocol) throws IOException {
          return read(protocol, new Builder());
        }

        public MoodleCourseListResponse read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            // Reads fields until STOP, in whatever order they arrive; an unknown id, or a known id
            // with an unexpected type, is skipped.
            while (true) {
              FieldMetadata field = protocol.readFieldBegin();
              if (field.typeId == TType.STOP) {
                break;
              }
              switch (field.fieldId) {
                case 1:
                  if (field.typeId == TType.LIST) {
                    {
                        // Pre-sizes the list to the declared count and then reads exactly that
                        // many elements through MoodleCourse's adapter; an exception from any
                        // element aborts the whole read.
                        ListMetadata metadata = protocol.readListBegin();
                        List<MoodleCourse> _list = new ArrayList<MoodleCourse>(metadata.size);
                        for (int _i = 0; _i < metadata.size; _i++) {
                            MoodleCourse _item;
                            _item = MoodleCourse.ADAPTER.read(protocol);
                            _list.add(_item);
                        }
                        protocol.readListEnd();
                        // If field 1 appears twice in the stream, the later list replaces the
                        // earlier one, because the setter overwrites.
                        builder.courses(_list);
                    }
                  } else {
                    ProtocolUtil.skip(protocol, field.typeId);
                  }
                  break;
                case 2:
                  if (field.typeId == TType.STRING) {
                    builder.selectedListId(protocol.readString());
                  } else {
                    ProtocolUtil.skip(protocol, field.typeId);
                  }
                  break;
                case 3:
                  if (field.typeId == TType.LIST) {
                    {
                        // Reads course lists the same way as the courses list; each element passes
                        // through MoodleCourseList's builder checks before it is added.
                        ListMetadata metadata = protocol.readListBegin();
                        List<MoodleCourseList> _list = new ArrayList<MoodleCourseList>(metadata.size);
                        for (int _i = 0; _i < metadata.size; _i++) {
                            MoodleCourseList _item;
                            _item = MoodleCourseList.ADAPTER.read(protocol);
                            _list.add(_item);
                        }
                        protocol.readListEnd();
                        builder.courseLists(_list);
                    }
                  } else {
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
            // Fails only if no field 1 of type LIST was seen. An empty list in field 1 satisfies
            // the check and yields an empty courses list.
            return builder.build();
        }
    }

    public static final class Builder implements StructBuilder<MoodleCourseListResponse> {
        private List<MoodleCourse> courses;
        private String selectedListId;
        private List<MoodleCourseList> courseLists;

        public Builder() {
        }

        /**
         * Copies references, including the read-only views, so building again wraps those views a
         * second time.
         */
        public Builder(MoodleCourseListResponse struct) {
            this.courses = struct.courses;
            this.selectedListId = struct.selectedListId;
            this.courseLists = struct.courseLists;
        }

        /**
         * Required field initializer.
         */
        public Builder courses(List<MoodleCourse> courses) {
            // Rejects null when the value is set; courses is the only field that build requires.
            if (courses == null) {
                throw new NullPointerException("Required field 'courses' cannot be null");
            }
            this.courses = courses;
            return this;
        }

        /**
         * Optional setters accept null, which clears the value, and the field is then not written.
         */
        public Builder selectedListId(String selectedListId) {
            this.selectedListId = selectedListId;
            return this;
        }

        public Builder courseLists(List<MoodleCourseList> courseLists) {
            this.courseLists = courseLists;
            return this;
        }

        /**
         * Only courses is checked; both selectedListId and courseLists may still be null here.
         */
        public MoodleCourseListResponse build() {
            if (this.courses == null) {
                throw new IllegalStateException("Required field 'courses' is missing");
            }
            return new MoodleCourseListResponse(this);
        }

        /**
         * Clears every field; build fails afterwards until courses is set again.
         */
        public void reset() {
            this.courses = null;
            this.selectedListId = null;
            this.courseLists = null;
        }
    }

}
